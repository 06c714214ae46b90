package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CombatTest {

	/** Adds an enemy that its AI does not hear of, so it stays where it is put. */
	private static Entity enemy(Entity entity, int team, int x, int y) {
		Level level = Level.getInstance();
		GameInput ai = level.listeners[team];
		level.listeners[team] = null;
		Phone.add(entity, team, x, y);
		level.listeners[team] = ai;
		return entity;
	}

	@Test
	public void unitsAndTurretsShootAndTheDeadAreRemoved() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		int me = game.myPlayer.getId();

		// A rocket tank in range of a heavy tank fires; the heavy tank takes half of the 50.
		Entity tank = Phone.add(new Unit(0), me, 18, 21);
		Entity heavy = enemy(new Unit(3), 1, 20, 21);
		for (int i = 0; i < 100 && heavy.getHealth() == 500; i++)
			Phone.ticks(1);
		assertEquals(475, heavy.getHealth());
		// It strikes back: 30 from its shells.
		for (int i = 0; i < 300 && tank.getHealth() == 300; i++)
			Phone.ticks(1);
		assertEquals(270, tank.getHealth());
		// The next hit kills it: it leaves the level and its tile.
		heavy.setHealth(1);
		for (int i = 0; i < 300 && level.objects.contains(heavy); i++)
			Phone.ticks(1);
		assertFalse(level.objects.contains(heavy));
		assertNotSame(heavy, level.getObjectAt(20, 21));

		// A dead devastator bursts into eight shells, one for each neighbouring tile: each kills
		// the MCV that stands there.
		Entity[] around = new Entity[8];
		for (int d = 0; d < 8; d++)
			around[d] = Phone.add(new Unit(1), me, 30 + Unit.directions[d][0], 24 + Unit.directions[d][1]);
		Entity devastator = enemy(new Unit(7), 2, 30, 24);
		devastator.setHealth(0);
		Phone.ticks(6);
		assertFalse(level.objects.contains(devastator));
		for (int d = 0; d < 8; d++)
			assertFalse(level.objects.contains(around[d]));

		// A turret shoots an enemy unit in its range.
		Entity turret = Phone.add(new Building(6), me, 4, 36);
		Entity trike = enemy(new Unit(5), 2, 4, 38);
		Phone.ticks(1);
		assertEquals(4, turret.getFacingValue());
		assertEquals(75 - 10, trike.getHealth());

		// A map rebuilt while a shell flies gives every object, the shell and those after it, a
		// sprite.
		level.addObject(new Projectile(0, 10, 20, 16, 20, 2, 50));
		Phone.add(new Unit(0), me, 12, 22);
		game.rebuildMap();
		for (int i = 0; i < level.objects.size(); i++)
			assertNotNull(game.map.getSprite(((Entity) level.objects.elementAt(i)).getSerial()));
	}
}
