package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SelectTest {

	@Test
	public void fireSelectsBoxSelectsAndPoundClears() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Entity tank = level.getObjectAt(8, 8);

		Phone.cursorTo(game, 8, 8);
		Phone.keys(game, Phone.FIRE);
		assertSame(tank, Phone.get(game, "selected"));
		Phone.keys(game, Canvas.KEY_POUND);
		assertNull(Phone.get(game, "selected"));

		// '1' opens a box; its end row and column are left out.
		Phone.keys(game, Canvas.KEY_NUM1);
		Phone.cursorTo(game, 11, 9);
		Phone.keys(game, Phone.FIRE);
		Entity[] group = (Entity[]) Phone.get(game, "selectedUnits");
		assertEquals(3, group.length);
		for (int i = 0; i < group.length; i++)
			assertEquals(game.myPlayer.getId(), group[i].getTeam());
		assertEquals(Boolean.TRUE, Phone.get(game, "groupMode"));
		Phone.keys(game, Canvas.KEY_POUND);
		assertNull(Phone.get(game, "selectedUnits"));

		// An enemy's unit is shown but never joins a box.
		Phone.cursorTo(game, 32, 7);
		Phone.keys(game, Canvas.KEY_NUM1);
		Phone.cursorTo(game, 35, 8);
		Phone.keys(game, Phone.FIRE);
		assertEquals(0, ((Entity[]) Phone.get(game, "selectedUnits")).length);
		assertEquals(Boolean.FALSE, Phone.get(game, "groupMode"));

		// With a building's menu open, '#' first closes the menu, then clears the selection.
		Phone.cursorTo(game, 4, 4);
		Phone.keys(game, Phone.FIRE, Phone.FIRE);
		assertEquals(0, Phone.get(game, "menuIndex"));
		Phone.keys(game, Canvas.KEY_POUND);
		assertEquals(-1, Phone.get(game, "menuIndex"));
		assertSame(level.getObjectAt(4, 4), Phone.get(game, "selected"));
		Phone.keys(game, Canvas.KEY_POUND);
		assertNull(Phone.get(game, "selected"));
	}
}
