package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void menuWrapsAndStartsTheChosenHousesGame() throws Exception {
		Phone.start();
		// Down twice and up twice wrap around both ends back to Start Game.
		Phone.menu(Phone.DOWN, Phone.DOWN, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.menu(Phone.RIGHT);
		assertEquals(0, GameView.instance.selMenuItemV);
		Phone.menu(Phone.DOWN);
		assertEquals(1, GameView.instance.selMenuItemV);
		Phone.menu(Phone.FIRE);
		GameCanvas2 game = GameCanvas2.instance;
		for (int i = 0; i < 200 && game.bufferGraphics == null; i++)
			Thread.sleep(50);

		Level level = Level.getInstance();
		assertSame(level.players[1], game.myPlayer);
		assertEquals(48, GameMap.getInstance().getMapWidth());
		// The scenario gives the chosen house the base in the top-left corner and an MCV.
		assertEquals(1, level.getObjectAt(4, 4).getTeam());
		assertEquals(1, level.getObjectAt(10, 11).getType());
		assertEquals(1, level.getObjectAt(10, 11).getTeam());
		assertEquals(0, level.getObjectAt(40, 4).getTeam());
	}
}
