/*
 * Toggles edit mode with '0' and checks minimap dots by reading pixels straight from the canvas's
 * off-screen buffer.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class EditModeTest {

	private static int minimap(GameCanvas2 game, int x, int y) {
		int[] pixel = new int[1];
		// The alpha byte is masked off so results compare with plain RGB values such as 0xff0000.
		game.buffer.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	@Test
	public void zeroTogglesEditModeWhereAnOutpostShowsUnitsOnTheMinimap() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Phone.keys(game, '0', Phone.RIGHT, Phone.DOWN);
		assertEquals(Boolean.TRUE, Phone.get(game, "editMode"));
		assertEquals(5, Phone.get(game, "cursorTileX"));
		assertEquals(5, Phone.get(game, "cursorTileY"));

		// No outpost yet: no dots.
		Phone.ticks(1);
		assertEquals(0, minimap(game, 8, 8));

		// With an outpost and power, own units and enemies in sight show in their house's colour.
		Phone.add(new Building(7), game.myPlayer.getId(), 12, 4);
		Phone.add(new Unit(1), 1, 14, 14);
		// The ticks come before the pixel reads because the dots only show once the game has
		// advanced past the new outpost and unit.
		Phone.ticks(2);
		assertEquals(0xff0000, minimap(game, 8, 8));
		assertEquals(0x00ff00, minimap(game, 14, 14));

		// The cursor keeps its tile across the toggle, so RIGHT moves it from 5 to 6.
		Phone.keys(game, '0', Phone.RIGHT);
		assertEquals(Boolean.FALSE, Phone.get(game, "editMode"));
		assertEquals(6, Phone.get(game, "cursorTileX"));
	}
}
