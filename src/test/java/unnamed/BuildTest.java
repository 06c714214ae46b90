/*
 * Drives the construction yard's menu with key presses: a locked slot is refused, the windtrap is
 * chosen, and its placement preview is sampled from a painted frame. The windtrap is then placed
 * and ticked until finished, and the test checks that credits fall and power rises by powerUse[1].
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BuildTest {

	@Test
	public void theYardsMenuPlacesAWindtrapThatGrowsAndAddsPower() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Roster me = game.myPlayer;

		Phone.cursorTo(game, 4, 4);
		Phone.keys(game, Phone.FIRE, Phone.FIRE);
		assertEquals(0, Phone.get(game, "menuIndex"));
		// Slot 5 is the heavy factory, which needs a light factory first: FIRE is refused.
		Phone.keys(game, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Boolean.FALSE, Phone.get(game, "placing"));
		// menuIndex holds the open menu's building type, so a 0 here means the yard's menu stayed
		// open after the refusal.
		assertEquals(0, Phone.get(game, "menuIndex"));
		// Up to slot 1, the windtrap.
		Phone.keys(game, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(Boolean.TRUE, Phone.get(game, "placing"));
		assertEquals(1, Phone.get(game, "placeType"));

		// The preview is red on sand, and beside a building, and green on free rock near the base.
		assertEquals(0xff0000, previewColour(game, 0, 0));
		assertEquals(0xff0000, previewColour(game, 8, 6));
		assertEquals(0x00ff00, previewColour(game, 11, 4));

		int credits = me.getCredits();
		int power = me.getPower();
		Phone.keys(game, Phone.FIRE);
		// The windtrap takes the cursor's tile and starts in state 0, rising to state 2 within 200
		// ticks.
		Building trap = (Building) level.getObjectAt(11, 4);
		assertEquals(1, trap.getType());
		assertEquals(0, trap.getState());
		Phone.ticks(200);
		assertEquals(2, trap.getState());
		assertEquals(trap.getMaxHealth(), trap.getHealth());
		assertTrue(me.getCredits() < credits);
		assertEquals(power + Building.powerUse[1], me.getPower());
	}

	/**
	 * Paints the whole canvas into a new screen-sized image and reads the pixel 8 past the
	 * cursor's pixel position, masking the alpha byte so it compares with plain RGB values.
	 */
	private static int previewColour(GameCanvas2 game, int x, int y) throws Exception {
		Phone.cursorTo(game, x, y);
		Image frame = Image.createImage(game.screenWidth, game.screenHeight);
		game.paint(frame.getGraphics());
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, ((Integer) Phone.get(game, "cursorX")).intValue() + 8,
				((Integer) Phone.get(game, "cursorY")).intValue() + 8, 1, 1);
		return pixel[0] & 0xffffff;
	}
}
