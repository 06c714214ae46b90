/*
 * Finds the player's harvester (kind 0, type 2) and ticks until credits first rise, noting whether
 * its cargo ever reached 1000.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HarvestTest {

	@Test
	public void theRefinerysHarvesterGathersSpiceAndUnloadsItForCredits() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Roster me = game.myPlayer;
		Unit harvester = null;
		for (int i = 0; i < level.objects.size(); i++) {
			Entity e = (Entity) level.objects.elementAt(i);
			if (e.getKind() == 0 && e.getType() == 2 && e.getTeam() == me.getId())
				harvester = (Unit) e;
		}

		int credits = me.getCredits();
		boolean full = false;
		// The loop stops on the first tick that pays, so exactly one unload step of 10 is checked.
		for (int i = 0; i < 3000 && me.getCredits() <= credits; i++) {
			Phone.ticks(1);
			full |= harvester.getCargo() == 1000;
		}
		assertTrue(full);
		assertEquals(credits + 10, me.getCredits());
		// It unloads on its drop-off, two tiles right of the refinery at (4, 10).
		assertEquals(6, harvester.getX());
		assertEquals(10, harvester.getY());
		// Once empty it heads for spice again.
		Phone.ticks(100);
		// At 10 per tick, the 1000 of cargo is used up within these ticks, so the total stops at
		// credits + 1000.
		assertEquals(credits + 1000, me.getCredits());
		Phone.ticks(20);
		assertEquals(0, harvester.getCargo());
		assertFalse(harvester.getX() == 6 && harvester.getY() == 10);
	}
}
