/*
 * Deploys the starting MCV with two FIREs on its tile and checks that an own yard replaces it on
 * that tile and the selection clears.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DeployTest {

	@Test
	public void fireOnTheSelectedMcvsOwnTileDeploysAConstructionYard() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Entity mcv = level.getObjectAt(10, 11);
		assertEquals(1, mcv.getType());

		Phone.cursorTo(game, 10, 11);
		Phone.keys(game, Phone.FIRE, Phone.FIRE);
		Entity yard = level.getObjectAt(10, 11);
		assertTrue(yard instanceof Building);
		assertEquals(0, yard.getType());
		assertEquals(game.myPlayer.getId(), yard.getTeam());
		assertFalse(level.objects.contains(mcv));
		assertNull(Phone.get(game, "selected"));

		Phone.ticks(100);
		assertEquals(2, ((Building) yard).getState());
		// Two yards are counted: the scenario's yard and the deployed one, once it reaches state
		// 2.
		assertEquals(2, game.myPlayer.getTypeCount(0));
	}
}
