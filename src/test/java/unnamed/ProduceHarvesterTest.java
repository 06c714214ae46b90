/*
 * Kills the refinery's own harvester, places a heavy factory at (12,4), and orders a harvester
 * from its menu. It then sends the new harvester onto spice at (12,16) and waits until it fills
 * and empties. The test checks that it paid the full 1000 and unloaded at (6,10).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProduceHarvesterTest {

	@Test
	public void aHarvesterFromTheHeavyFactoryUnloadsAtTheRefinery() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Roster me = game.myPlayer;
		// The refinery's own harvester would add credits too: it dies first.
		for (int i = 0; i < level.objects.size(); i++) {
			Entity e = (Entity) level.objects.elementAt(i);
			if (e.getKind() == 0 && e.getType() == 2 && e.getTeam() == me.getId())
				e.setHealth(0);
		}
		Building factory = (Building) Phone.add(new Building(4), me.getId(), 12, 4);
		// One tick lets the level take in the new factory before its menu is used.
		Phone.ticks(1);

		// Slot 3 of the heavy factory is the harvester (unit 2).
		Phone.cursorTo(game, 12, 4);
		// FIRE selects the factory, FIRE opens its menu, three DOWNs reach slot 3, and FIRE
		// orders.
		Phone.keys(game, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(2, factory.getOrderTarget());
		Phone.ticks(Unit.buildTimes[2] + 1);
		// The killed harvester has left the level by now, so this search finds the factory's new
		// one.
		Unit harvester = null;
		for (int i = 0; i < level.objects.size(); i++) {
			Entity e = (Entity) level.objects.elementAt(i);
			if (e.getKind() == 0 && e.getType() == 2 && e.getTeam() == me.getId())
				harvester = (Unit) e;
		}

		// Sent onto spice, it fills up, then unloads beside the refinery at (4, 10).
		Phone.cursorTo(game, harvester.getX(), harvester.getY());
		Phone.keys(game, Phone.FIRE);
		Phone.cursorTo(game, 12, 16);
		Phone.keys(game, Phone.FIRE);
		int credits = me.getCredits();
		// Both waits are capped at 1000 ticks, so a stuck harvester fails the assertions instead
		// of hanging the test.
		for (int i = 0; i < 1000 && harvester.getCargo() < 1000; i++)
			Phone.ticks(1);
		assertEquals(1000, harvester.getCargo());
		for (int i = 0; i < 1000 && harvester.getCargo() > 0; i++)
			Phone.ticks(1);
		assertEquals(credits + 1000, me.getCredits());
		assertEquals(6, harvester.getX());
		assertEquals(10, harvester.getY());
	}
}
