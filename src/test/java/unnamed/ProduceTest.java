/*
 * Places a light factory at (12,4), orders a quad from its menu, and checks the credits taken on
 * one tick. After buildTimes[4] + 1 ticks, the order must have cleared and an own quad must stand
 * near the factory.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProduceTest {

	@Test
	public void aFactorysMenuOrdersAUnitThatAppearsBesideIt() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Roster me = game.myPlayer;
		Building factory = (Building) Phone.add(new Building(3), me.getId(), 12, 4);
		Phone.ticks(1);

		Phone.cursorTo(game, 12, 4);
		Phone.keys(game, Phone.FIRE, Phone.FIRE);
		// menuIndex holds the selected building's type, here 3, not a slot number.
		assertEquals(3, Phone.get(game, "menuIndex"));
		// Slot 1 of the light factory is the quad (unit 4).
		Phone.keys(game, Phone.DOWN, Phone.FIRE);
		assertTrue(factory.isOrdered());
		assertEquals(4, factory.getOrderTarget());

		// Each tick takes the unit's cost over its build time.
		int credits = me.getCredits();
		Phone.ticks(1);
		// The per-tick charge is unitCost[4] / buildTimes[4] rounded down by integer division.
		assertEquals(credits - Unit.unitCost[4] / Unit.buildTimes[4], me.getCredits());

		Phone.ticks(Unit.buildTimes[4] + 1);
		assertFalse(factory.isOrdered());
		Entity quad = null;
		for (int i = 0; i < level.objects.size(); i++) {
			Entity e = (Entity) level.objects.elementAt(i);
			// The row limit confines the search to the base's top rows near the factory.
			if (e instanceof Unit && e.getType() == 4 && e.getY() < 8)
				quad = e;
		}
		assertNotNull(quad);
		assertEquals(me.getId(), quad.getTeam());
		assertTrue(quad.getX() >= 10 && quad.getX() <= 15 && quad.getY() >= 2 && quad.getY() <= 7);
	}
}
