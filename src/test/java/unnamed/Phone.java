package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in this JVM the way the host does, and presses keys on its screens.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts main.DuneRebirth under the headless emulator and waits for its menu. */
	static void start() throws InterruptedException {
		new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "main.DuneRebirth" });
			}
		}).start();
		for (int i = 0; i < 600 && (GameView.instance == null || Assets.houseIcons[0] == null); i++)
			Thread.sleep(50);
		if (Assets.houseIcons[0] == null)
			throw new IllegalStateException("the menu did not come up");
	}

	/** Presses keys on the menu, one a frame. */
	static void menu(int... keys) throws InterruptedException {
		for (int i = 0; i < keys.length; i++) {
			GameView.instance.keyPressed(keys[i]);
			Thread.sleep(150);
		}
	}

	/**
	 * Starts the game of the given house (0 right, 1 bottom, 2 left on the house screen), waits
	 * until it runs, then ends the render loop so the test advances the game.
	 */
	static GameCanvas2 play(int house) throws InterruptedException {
		start();
		menu(FIRE, house == 0 ? RIGHT : house == 1 ? DOWN : LEFT, FIRE);
		GameCanvas2 game = GameCanvas2.instance;
		for (int i = 0; i < 200 && game.bufferGraphics == null; i++)
			Thread.sleep(50);
		Thread.sleep(300);
		game.running = false;
		Thread.sleep(200);
		return game;
	}

	/** Runs the given number of game ticks. */
	static void ticks(int n) {
		for (int i = 0; i < n; i++)
			Level.getInstance().update();
	}

	/** Presses keys on the game screen. */
	static void keys(GameCanvas2 game, int... keys) {
		for (int i = 0; i < keys.length; i++)
			game.keyPressed(keys[i]);
	}

	/** Moves the game's cursor to a tile with the arrow keys. */
	static void cursorTo(GameCanvas2 game, int x, int y) throws Exception {
		while (((Integer) get(game, "cursorTileX")).intValue() < x)
			keys(game, RIGHT);
		while (((Integer) get(game, "cursorTileX")).intValue() > x)
			keys(game, LEFT);
		while (((Integer) get(game, "cursorTileY")).intValue() < y)
			keys(game, DOWN);
		while (((Integer) get(game, "cursorTileY")).intValue() > y)
			keys(game, UP);
	}

	/** Reads a private field of the game's own state. */
	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Adds an object the way a Scenario does: at full health for a building. */
	static Entity add(Entity entity, int team, int x, int y) {
		if (entity instanceof Building)
			entity.setHealth(Building.costs[entity.getType()]);
		entity.setTeam(team);
		entity.setPosition(x, y);
		Level.getInstance().addObject(entity);
		return entity;
	}
}
