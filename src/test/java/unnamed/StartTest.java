package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void menuWrapsAndStartsTheChosenHousesGame() throws Exception {
		Phone.start();
		// Down twice and up twice wrap around both ends back to Start Game.
		Phone.menu(Phone.DOWN, Phone.DOWN, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.menu(Phone.RIGHT);
		assertEquals(0, GameView.instance.selectedHouse);
		Phone.menu(Phone.DOWN);
		assertEquals(1, GameView.instance.selectedHouse);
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

		// Paused and resumed by the phone, the game stays on screen.
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertSame(game, Display.getDisplay(midlet).getCurrent());
	}
}
