package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CursorTest {

	@Test
	public void arrowsMoveTheCursorAndScrollTheMapUpToItsEdge() throws Exception {
		GameCanvas2 game = Phone.play(0);
		GameMap map = GameMap.getInstance();
		// The 176 pixel screen shows tiles 0 to 10: the cursor moves until then, the map after.
		for (int i = 0; i < 10; i++)
			Phone.keys(game, Phone.RIGHT);
		assertEquals(10, Phone.get(game, "cursorTileX"));
		assertEquals(0, map.getScroll()[0]);
		Phone.keys(game, Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
		assertEquals(12, Phone.get(game, "cursorTileX"));
		assertEquals(1, Phone.get(game, "cursorTileY"));
		assertEquals(2, map.getScroll()[0]);
		// At the map's edge both the cursor and the scroll stop.
		for (int i = 0; i < 60; i++)
			Phone.keys(game, Phone.RIGHT, Phone.DOWN);
		assertEquals(47, Phone.get(game, "cursorTileX"));
		assertEquals(47, Phone.get(game, "cursorTileY"));
		int[] edge = map.getScroll();
		Phone.keys(game, Phone.RIGHT, Phone.DOWN);
		assertArrayEquals(edge, map.getScroll());
		// Back left: the map scrolls back once the cursor reaches the screen's left edge.
		for (int i = 0; i < 60; i++)
			Phone.keys(game, Phone.LEFT, Phone.UP);
		assertEquals(0, Phone.get(game, "cursorTileX"));
		assertEquals(0, Phone.get(game, "cursorTileY"));
		assertArrayEquals(new int[] { 0, 0 }, map.getScroll());
	}
}
