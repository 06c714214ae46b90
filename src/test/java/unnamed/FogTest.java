/*
 * Reads map.revealed after one tick: tiles near the starting base are seen and far ones are not.
 * It then sends the tank at (8,8) to (20,20).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FogTest {

	@Test
	public void ownUnitsAndBuildingsLiftTheFogAroundThem() throws Exception {
		GameCanvas2 game = Phone.play(0);
		GameMap map = GameMap.getInstance();
		Phone.ticks(1);
		assertEquals(1, map.revealed[8][8]);
		assertEquals(1, map.revealed[3][3]);
		assertEquals(0, map.revealed[40][4]);
		assertEquals(0, map.revealed[24][24]);

		// A tank sent out lifts the fog where it goes.
		Phone.cursorTo(game, 8, 8);
		Phone.keys(game, Phone.FIRE);
		Phone.cursorTo(game, 20, 20);
		Phone.keys(game, Phone.FIRE);
		Phone.ticks(200);
		// (24,24) is now seen, while (40,4), away from the tank's path, stays hidden.
		assertEquals(1, map.revealed[24][24]);
		assertEquals(0, map.revealed[40][4]);
	}
}
