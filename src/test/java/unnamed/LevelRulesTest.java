package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scenario parsing and the Level's placement and loss rules, without the MIDlet. */
public class LevelRulesTest {
	private static Level level;
	private static int loaded;

	@BeforeClass
	public static void loadScenario() {
		level = Level.getInstance();
		level.cellSink = (x, y, code) -> { };
		new Scenario("/data/scenarios/0_1.scn", level);
		loaded = level.objects.size();
	}

	@Test
	public void aScenarioSkipsStarCommentsAndGivesTheOtherHousesAnAi() {
		assertEquals(19, loaded);
		// The first object stands after the comment: house 0's yard.
		Entity yard = (Entity) level.objects.elementAt(0);
		assertEquals(1, yard.getKind());
		assertEquals(0, yard.getType());
		assertEquals(0, yard.getTeam());
		assertSame(yard, level.getObjectAt(5, 5));
		assertEquals(Building.costs[0], yard.getHealth());
		assertNull(level.aiPlayers[0]);
		assertNotNull(level.aiPlayers[1]);
		assertNotNull(level.aiPlayers[2]);
		// Map codes: rock is cell 3, spice cell 1 with a mark of 1000.
		assertEquals(3, level.board.getCell(4, 4));
		assertEquals(1, level.board.getCell(2, 15));
		assertEquals(1000, level.board.getMark(2, 15));
	}

	@Test
	public void aBuildingGoesOnFreeRockNextToItsOwnersBaseWhenTheTechTreeAllows() {
		// House 0 has its yard at (4, 4), a windtrap at (8, 4) and a refinery at (4, 10).
		assertTrue(level.canPlace(1, 11, 4, 0, -1, true));
		assertFalse(level.canPlace(1, 10, 4, 0, -1, true));
		assertFalse(level.canPlace(1, 14, 4, 0, -1, true));
		assertTrue(level.canPlace(1, 14, 4, 0, -1, false));
		assertFalse(level.canPlace(1, 11, 4, 1, -1, true));
		assertFalse(level.canPlace(1, 2, 14, 0, -1, false));
		assertTrue(level.canPlace(3, 11, 4, 0, -1, true));
		assertFalse(level.canPlace(4, 11, 4, 0, -1, true));
	}

	@Test
	public void anMcvDeploysOnTilesOfItsTeamOrOfNone() {
		// House 0's MCV stands at (10, 11).
		assertTrue(level.canPlace(0, 10, 11, 0, 0, false));
		assertFalse(level.canPlace(0, 10, 11, 0, -1, false));
		assertFalse(level.canPlace(0, 10, 11, 1, 1, false));
	}

	@Test
	public void aBuildingsLossIsCountedOnceAndOnlyIfItWasBuilt() {
		Roster house = level.players[0];
		Building trap = new Building(1);
		trap.setHealth(Building.costs[1]);
		trap.setTeam(0);
		trap.setPosition(14, 10);
		level.addObject(trap);
		level.update();
		int traps = house.getTypeCount(1);
		int power = house.getPower();
		trap.setHealth(0);
		level.update();
		level.update();
		assertFalse(level.objects.contains(trap));
		assertEquals(traps - 1, house.getTypeCount(1));
		assertEquals(power - Building.powerUse[1], house.getPower());

		// One that never finished was never counted.
		level.placeBuilding(1, 14, 10, 0, -1, false);
		Entity site = level.getObjectAt(14, 10);
		assertEquals(0, ((Building) site).getState());
		site.setHealth(0);
		level.update();
		level.update();
		assertFalse(level.objects.contains(site));
		assertEquals(traps - 1, house.getTypeCount(1));
		assertEquals(power - Building.powerUse[1], house.getPower());
	}
}
