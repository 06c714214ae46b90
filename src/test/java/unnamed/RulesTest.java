/*
 * Checks rules directly on new Grid, Roster, Unit, Building and Projectile objects, so no game
 * loop or screen is involved. The map test differs: it uses the GameMap singleton and resizes it
 * twice. The unit tests drive Unit.update by hand, with a Grid holding the objects each unit looks
 * at.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The grid, roster and unit rules that the jobs rest on, without the MIDlet. */
public class RulesTest {

	@Test
	public void boundsClampTheirStartButNotTheirEnd() {
		Grid grid = new Grid(20, 20);
		// Results fit start = first - 3 clamped at 0 and end = first + third + 3 - 1. For example,
		// 1 - 3 becomes 0 and 1 + 2 + 2 gives 5; 18 + 1 + 2 gives 21, beyond the 20-cell grid.
		assertArrayEquals(new int[] { 0, 0, 5, 5 }, grid.getBounds(1, 1, 2, 2, 3));
		assertArrayEquals(new int[] { 15, 15, 21, 21 }, grid.getBounds(18, 18, 1, 1, 3));
	}

	@Test
	public void theNearestFreeSpiceCellIsFoundInGrowingRings() {
		Grid grid = new Grid(30, 30);
		assertArrayEquals(new int[] { -1, -1 }, grid.findFreeCellNear(10, 10));
		// A cell off the grid is ignored.
		grid.setCellAndMark(-1, 10, 1000);
		grid.setCellAndMark(10, 10, 1000);
		grid.setCellAndMark(13, 10, 1000);
		grid.setCellAndMark(10, 8, 1000);
		// (10,10) has spice but is not returned, so the centre is skipped: (10,8), two away, wins
		// over (13,10), three away.
		assertArrayEquals(new int[] { 10, 8 }, grid.findFreeCellNear(10, 10));
		// An occupied cell is passed over.
		grid.setObject(10, 8, new Unit(0));
		// With (10,8) occupied, the next ring out gives (13,10).
		assertArrayEquals(new int[] { 13, 10 }, grid.findFreeCellNear(10, 10));
	}

	@Test
	public void terrainAndFogReachEveryEdgeOfANonSquareMap() throws Exception {
		GameMap map = GameMap.getInstance();
		// A wide map, rock to its last row and column.
		map.setMapSize(20, 10);
		byte[][] rock = new byte[20][10];
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				rock[x][y] = 3;
		map.setTerrain(rock);
		map.revealArea(19, 9);
		// (5,15) lies below the 10-row map, and the test only goes on if this call returns
		// normally.
		map.revealArea(5, 15);
		assertEquals(1, map.revealed[19][9]);
		// A tall map: its lower rows are revealed, and a cell seen all round loses its fog edge.
		map.setMapSize(10, 20);
		// Reveals each cell of the 3x3 block centred on (5,15), so every neighbour of that cell is
		// seen.
		for (int x = 4; x <= 6; x++)
			for (int y = 14; y <= 16; y++)
				map.revealArea(x, y);
		assertEquals(9, ((byte[][]) Phone.get(map, "topTiles"))[5][15]);
	}

	@Test
	public void theTechTreeOpensWithEachBuilding() {
		Roster roster = new Roster();
		boolean[] none = roster.getAvailability();
		assertTrue(none[0]);
		for (int i = 1; i < 8; i++)
			assertFalse(none[i]);
		roster.addBuilt(0);
		roster.addBuilt(1);
		roster.addBuilt(2);
		// After the yard, windtrap and refinery, only types 4 and 6 stay closed. Type 4 opens with
		// type 3, and type 6 needs both 7 and 4.
		assertArrayEquals(new boolean[] { true, true, true, true, false, true, false, true }, roster.getAvailability());
		roster.addBuilt(3);
		assertTrue(roster.getAvailability()[4]);
		roster.addBuilt(7);
		assertFalse(roster.getAvailability()[6]);
		roster.addBuilt(4);
		assertTrue(roster.getAvailability()[6]);
	}

	@Test
	public void damageFollowsTheMultiplierTableAndBuildingsTakeTripleFromTypesZeroAndFive() {
		Unit heavy = new Unit(3);
		// Here the first argument is the projectile type and the last its damage: 40 times 3 is
		// 120, leaving 380 of 500.
		heavy.applyDamage(new Projectile(4, 0, 0, 1, 1, 3, 40));
		assertEquals(500 - 120, heavy.getHealth());
		Building trap = new Building(1);
		trap.setHealth(500);
		// Type 5 deals triple to a building (10 becomes 30), while type 1 below deals its plain
		// 10.
		trap.applyDamage(new Projectile(5, 0, 0, 1, 1, 3, 10));
		assertEquals(470, trap.getHealth());
		trap.applyDamage(new Projectile(1, 0, 0, 1, 1, 3, 10));
		assertEquals(460, trap.getHealth());
	}

	@Test
	public void facingCountsClockwiseFromSmallerY() {
		Unit unit = new Unit(0);
		unit.setPosition(10, 10);
		// Targets go clockwise from straight above, five tiles out or three on the diagonals.
		int[][] targets = { { 10, 5 }, { 13, 7 }, { 15, 10 }, { 13, 13 }, { 10, 15 }, { 7, 13 }, { 5, 10 }, { 7, 7 } };
		for (int d = 0; d < 8; d++)
			assertEquals(d, unit.computeDirection(targets[d][0], targets[d][1]));
		// Just right of straight above is still above.
		assertEquals(0, unit.computeDirection(11, 7));
		// One column left of straight above also gives 0, so the upward sector spans both sides.
		assertEquals(0, unit.computeDirection(9, 7));
	}

	@Test
	public void aHitUnitTurnsOnItsAttackerEvenOutOfSight() {
		Grid grid = new Grid(30, 30);
		// There is one roster per team, since teams 0 and 1 are both used.
		Roster[] rosters = { new Roster(), new Roster() };
		Unit victim = new Unit(0);
		victim.setTeam(1);
		victim.setPosition(5, 5);
		// Nine tiles below: beyond the idle search, within the distance a unit strikes back at.
		Unit attacker = new Unit(0);
		attacker.setTeam(0);
		attacker.setPosition(5, 14);
		grid.setObject(5, 14, attacker);
		// With no attacker set, one update leaves the victim in state 5 at (5,5).
		victim.update(grid, rosters);
		assertEquals(5, victim.getState());
		victim.setAttacker(attacker);
		for (int i = 0; i < 20; i++)
			victim.update(grid, rosters);
		// Once told of its attacker, it moves down toward it within 20 updates.
		assertTrue(victim.getY() > 5);
	}

	@Test
	public void aFullHarvesterHeldBesideItsDropOffGoesOnToItOnceFree() {
		Grid grid = new Grid(20, 20);
		Roster[] rosters = { new Roster() };
		Building refinery = new Building(2);
		// All four tiles hold the same refinery, making a 2x2 building beside the drop-off at
		// (4,5).
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				grid.setObject(2 + i, 5 + j, refinery);
		Unit harvester = new Unit(2);
		harvester.setTeam(0);
		harvester.setPosition(4, 4);
		harvester.setDropOff(4, 5);
		grid.setCellAndMark(4, 4, 1000);
		// An MCV on the drop-off blocks it, so the full harvester must wait on row 4.
		grid.setObject(4, 5, new Unit(1));
		for (int i = 0; i < 250; i++)
			harvester.update(grid, rosters);
		assertEquals(1000, harvester.getCargo());
		assertEquals(4, harvester.getY());

		grid.setObject(4, 5, null);
		int credits = rosters[0].getCredits();
		for (int i = 0; i < 50; i++)
			harvester.update(grid, rosters);
		assertEquals(5, harvester.getY());
		// Once the tile is cleared, the harvester moves onto it and unloading raises the roster's
		// credits.
		assertTrue(rosters[0].getCredits() > credits);
	}
}
