package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Singleton holding the grid, every game object and per-player state; rosters, AI slots and
 * listeners are indexed by player id, so ids must be 0 to 2.
 */
public final class Level {
	public Roster[] players;
	AiPlayer[] aiPlayers;
	public Grid board;
	private boolean loaded;
	public Vector objects; // Game Objects.

	public GameInput[] listeners;
	public GameListener cellSink;

	/**
	 * Three rosters always exist, while AI and listener slots stay null until a Scenario fills
	 * them.
	 */
	private Level() {
		players = new Roster[3];
		aiPlayers = new AiPlayer[3];
		players[0] = new Roster();
		players[1] = new Roster();
		players[2] = new Roster();

		listeners = new GameInput[3];

		objects = new Vector(400);
	}

	private static Level instance;

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static Level getInstance() {
		if (instance == null) {
			instance = new Level();
		}

		return instance;
	}

	// **********************************Map Methods**************************************

	/**
	 * Loads a map from the resource at 'path'.
	 * @param path
	 * @throws IOException
	 */
	public final void loadMap(String path) throws IOException {
		// A header that fails to read leaves loaded false, so update() does nothing until a map
		// loads.
		loaded = false;

		// Remove map objects.
		objects.removeAllElements();

		// A missing resource gives a null stream, and the first readInt then throws
		// NullPointerException, not IOException.
		DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(path));

		// Keep track of grid size.
		final int xSize = inputStream.readInt();
		final int ySize = inputStream.readInt();

		board = new Grid(xSize, ySize);

		// This is set before the tiles are read, so a truncated file leaves a partly filled grid
		// that still counts as loaded.
		loaded = true;

		// Map the tile codes of the file to grid cell values.
		int tileData;

		// Tiles are read column by column (x outer, y inner): a 2x3 map is two header ints
		// followed by six tile ints.
		for (int mx = 0; mx < xSize; mx++) {
			for (int my = 0; my < ySize; my++) {
				tileData = inputStream.readInt();

				// Tile codes 0..3 become cell values 0, 1, 3 and 5; any other code leaves the cell
				// unchanged. Value 3 is the only one canPlace accepts.
				if (tileData == 0) {
					board.setCell(mx, my, 0);
				}

				else if (tileData == 1) {
					board.setCellAndMark(mx, my, 1000);
					board.setCell(mx, my, 1);
				}

				else if (tileData == 2) {
					board.setCell(mx, my, 3);
				}

				else if (tileData == 3) {
					board.setCell(mx, my, 5);
				}
			}
		}
		inputStream.close();
	}

	/**
	 * One tick runs in this order: send grid changes to the sink, update objects, remove dead
	 * ones, run the AI. Any exception ends the rest of the tick.
	 */
	public final void update() {
		try {
			// Update level.
			if (!loaded) {
				return;
			}

			// Process Changes.
			Vector changes = board.changes;
			// Each change is an int[] holding {x, y}. cellSink must be set once a map is loaded,
			// or this loop throws.
			int size = changes.size();
			int[] cell;

			for (int i = 0; i < size; i++) {
				cell = (int[]) changes.elementAt(i);

				// Tell the sink the rendered cell.
				cellSink.setCell(cell[0], cell[1], board.getCell(cell[0], cell[1]));
			}

			// Clearing after the flush sends each change to the sink exactly once.
			board.changes.removeAllElements();

			// obj.update will make changes to the world and players and will add objects
			// to our escrow. obj must communicate with our side. so give obj enough
			// information to do that.

			// Update T Objects.
			for (int i = 0; i < objects.size(); i++) {
				// The size is read again on each pass, so objects appended from escrow during this
				// loop are also updated in the same tick.
				Entity unit = (Entity) objects.elementAt(i);

				// Cal #.update & put changes into board.
				unit.update(board, players);

				// Category 1 is a Building and category 0 a Unit, as the casts here and in
				// Scenario assume.
				if (unit.getKind() == 1) {
					Building b = (Building) unit;

					// Check if ive been built and update builder.
					if (b.getState() == 1) {
						// Tell listeners im complete.
						for (int j = 0; j < listeners.length; j++) {
							if (listeners[j] != null) {
								listeners[j].onBuilt(b);
								b.markDone();
							}
						}

						// The owner gains the building's power use on every tick in which it
						// reports state 1.
						players[b.getTeam()].addPower(b.getPowerUse());
					}

					else {
						for (int j = 0; j < listeners.length; j++) {
							if (listeners[j] != null) {
								listeners[j].onUpdate(unit);
							}
						}
					}
				}

				else  {
					for (int j = 0; j < listeners.length; j++) {
						if (listeners[j] != null) {
							listeners[j].onUpdate(unit);
						}
					}
				}

				// Add Escrow to game.
				if (unit.getSpawned() != null) {
					// We have escrow...
					addObject(unit.getSpawned());
					// Clear escrow.
					unit.clearSpawned();
				}
			}

			// Remove dead objects.
			for (int i = 0; i < objects.size(); i++) {
				// Get next item.
				Entity unit = (Entity) objects.elementAt(i);

				// Test if I'm dead.
				if (unit.getHealth() <= 0) {
					// A dead object gets one last update before it is removed.
					unit.update(board, players);

					// Remove dead Object; the next one has moved into its place.
					removeObject(unit);
					i--;

					// Replace dead Units with projectiles:
					// Only applies to Units, type 7.
					if (unit.getKind() == 0 && unit.getType() == 7) {
						// A dead type 7 unit leaves eight type 4 projectiles, one aimed at each
						// neighbouring tile.
						Projectile b1 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX() - 1,
								unit.getY() - 1,
								7, 50);

						Projectile b2 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX(),
								unit.getY() - 1,
								0, 50);


						Projectile b3 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX() + 1,
								unit.getY() - 1,
								1, 50);

						Projectile b4 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX() + 1,
								unit.getY(),
								2, 50);


						Projectile b5 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX() + 1,
								unit.getY() + 1,
								3, 50);

						Projectile b6 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX(),
								unit.getY() + 1,
								4, 50);


						Projectile b7 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX() - 1,
								unit.getY() + 1,
								5, 50);

						Projectile b8 = new Projectile(4,
								unit.getX(),
								unit.getY(),
								unit.getX() - 1,
								unit.getY(),
								6, 50);

						// Add Escrow
						addObject(b1);
						addObject(b2);
						addObject(b3);
						addObject(b4);
						addObject(b5);
						addObject(b6);
						addObject(b7);
						addObject(b8);
					}

				}
			}

			// Update AI
			AiPlayer pc;
			// Every continue aiLoop ends this player's turn, so each of those branches places at
			// most one building per tick.
			aiLoop:
			for (int i = 0; i < aiPlayers.length; i++) {
				if (aiPlayers[i] != null) {
					pc = aiPlayers[i];

					// No type 0 building left: try to deploy one from an idle type 1 unit.
					if (pc.player.findEntity(1, 0, 0)[0] == null) {
						pc.selectedUnit = (Unit) pc.player.findEntity(0, 1, 0)[0];
						System.out.println(pc.selectedUnit);
						if (pc.selectedUnit != null) {
							if (pc.selectedUnit.getState() == 5) {
								if (pc.world.canPlace(0, pc.selectedUnit.getX(), pc.selectedUnit.getY(), pc.selectedUnit.getTeam(),
										pc.selectedUnit.getTeam(), false)) {
									pc.world.placeBuilding(0, pc.selectedUnit.getX(), pc.selectedUnit.getY(), pc.selectedUnit.getTeam(),
											pc.selectedUnit.getTeam(), false);
									pc.world.removeObject(pc.selectedUnit);
								}

								// Only reached when the unit stayed on the board, because a
								// successful placement removed it.
								int[] bounds = pc.board.getBounds(pc.selectedUnit.getX(), pc.selectedUnit.getY(), 1, 1, 15);

								// Move the unit to the first spot around it where it could be placed.
								for (int rx = bounds[0]; rx <= bounds[2]; rx++) {
									for (int ry = bounds[1]; ry <= bounds[3]; ry++) {
										if (pc.world.canPlace(0, rx, ry, pc.selectedUnit.getTeam(),
												pc.selectedUnit.getTeam(), false)) {
											pc.selectedUnit.setDestination(rx, ry);
											continue aiLoop;
										}
									}
								}
							}
						}

						else {
							pc.target = (Building) pc.player.findEntity(1, 4, 0)[0];
							if (pc.target != null) {
								if (!pc.target.isOrdered()) {
									pc.target.setOrder(1);
								}
							}
						}
					}


					if (pc.needsPower) {
						pc.produce(1);
						pc.needsPower = false;
					}

					// Type 2 buildings are only placed while the player has fewer than two of
					// them.
					if (pc.player.countType(2) < 2 && (pc.player.getAvailability()[2])) {
						pc.target = (Building) pc.player.findEntity(1, 0, 0)[0];

						// Try to place a type 2 building around my type 0 building.
						if (pc.target != null) {
							// Retrieve bounds around my base for placement.
							int[] bounds = pc.board.getBounds(
									pc.target.getX(),
									pc.target.getY(),
									2,
									2,
									15);

							// Loop for possible placement.
							for (int rx = bounds[0]; rx <= bounds[2]; rx++) {
								for (int ry = bounds[1]; ry <= bounds[3]; ry++) {
									if (pc.world.canPlace(2, rx, ry, pc.player.getId(), -1, true)) {
										// Place on the first possible tile around my base.
										pc.world.placeBuilding(2, rx, ry, pc.player.getId(), -1, true);
										continue aiLoop;
									}
								}
							}
						}
					}


					// Type 7 building test.
					if (pc.player.findEntity(1, 7, 0)[0] == null) {
						pc.produce(7);
					}

					// Type 3 building test.
					if (pc.player.findEntity(1, 3, 0)[0] == null) {
						if (pc.player.getAvailability()[3]) {
							pc.produce(3);
						}
					}

					// Type 4 building test.
					if (pc.player.countType(4) <= 0) {
						if (pc.player.getAvailability()[4]) {
							pc.produce(4);
						}
					}

					// Type 5 building test.
					if (pc.player.findEntity(1, 5, 0)[0] == null) {
						if (pc.player.getAvailability()[5]) {
							pc.produce(5);
						}
					}

					// Place up to 5 type 6 buildings at random spots within my base bounds.
					if (pc.turretCount < 5) {
						if (!pc.player.getAvailability()[6]) {
							// Cant make one: skip the rest for this player.
							continue aiLoop;
						}
						else {
							// Generate 1 random point in my base bounds.
							int mapWidth = pc.maxX - pc.minX;
							int mapHeight = pc.maxY - pc.minY;

							int pointX = pc.random.nextInt(mapWidth);
							int pointY = pc.random.nextInt(mapHeight);

							// Check if tile is free and the build is possible, if so build.
							if (pc.board.getObject(pc.minX + pointX, pc.minY + pointY) == null &&
							pc.board.inBounds(pc.minX + pointX, pc.minY + pointY)) {
								if (pc.world.canPlace(6, pc.minX + pointX, pc.minY + pointY, pc.player.getId(), -1, true)) {
									// The tile two to the left must be free or hold a type 2 building.
									if (pc.board.getObject(pc.minX + pointX - 2, pc.minY + pointY) == null ||
										pc.board.getObject(pc.minX + pointX - 2, pc.minY + pointY).getType() == 2) {

										pc.world.placeBuilding(6, pc.minX + pointX, pc.minY + pointY, pc.player.getId(), -1, true);
										pc.turretCount++;
									}
								}
							}
						}
					}

					// Order every type whose counts are below plan.
					int order = 0;
					for (int i2 = 0; i2 < 9; i2++) {
						// Test Trained+Queue Vs Required+Queue.
						if (pc.trainedCounts[i2] + pc.wantCounts[i2] < pc.haveCounts[i2] + pc.targetCounts[i2]) {
							order = i2;

							// Orders 4 and 5 go to the last type 3 building.
							if (order == 4 || order == 5) {
								// Each search starts just past the previous hit, so after
								// getTypeCount passes target is the last type 3 building.
								int lastIndex = -1;
								for (int i3 = 0; i3 < pc.player.getTypeCount(3); i3++) {
									Object found[] = pc.player.findEntity(1, 3, lastIndex + 1);
									pc.target = (Building)found[0];
									lastIndex = ((Integer)found[1]).intValue();
								}
							}

							// These orders go to the last type 4 building.
							if (order == 0 || order == 2 || order == 3 || order == 1 || order == 7 || order == 8) {
								int lastIndex = -1;
								for (int i3 = 0; i3 < pc.player.getTypeCount(4); i3++) {
									Object found[] = pc.player.findEntity(
											1,
											4, lastIndex + 1);

									pc.target = (Building)found[0];
									lastIndex = ((Integer)found[1]).intValue();
								}
							}

							if (order == 6) {
								pc.target = (Building)pc.player.findEntity(1, 5, 0)[0];
							}

							// If I can order, Order to.
							if (pc.target != null) {
								if (!pc.target.isOrdered()) {
									pc.target.setOrder(order);
									pc.target = null;
								}
							}
						}
					}

					// Trigger to shall we send a group of ready units yet?.
					if (pc.readyUnits.isEmpty()) {
						pc.sending = false;
					}

					// Received enough ready units to attack.
					if (pc.readyUnits.size() >= pc.unitLimit && !pc.sending) {
						System.out.println("Send Unit's");

						// Loop ready units, and send them to the nearest enemy building.
						Unit u;
						for (int i2 = 0; i2 < pc.readyUnits.size(); i2++) {
							u = (Unit)pc.readyUnits.elementAt(i2);

							if (pc.board.getObject(pc.targetX, pc.targetY) != null) {
								// Enemy is there, Kill!!.
								u.setTarget(pc.board.getObject(pc.targetX, pc.targetY));
							}
							else {
								u.setDestination(pc.targetX, pc.targetY);
							}
						}

						// Draws a new plan for the next wave and resets trainedCounts.
						pc.spreadCounts();

						pc.readyUnits.removeAllElements();

						// Only send wave when required unit quota.
						pc.sending = true;
					}
				}
			}

			System.gc();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------- Map Helper ---------------------------//

	public final Entity getObjectAt(int x, int y) {
		return board.getObject(x, y);
	}

	/**
	 * Get Only the Team that owns a tile.
	 *
	 * @param x
	 * @param y
	 *
	 */
	private int getTileTeam(int x, int y) {
		// Returns -1 when the tile is empty.
		Entity that = getObjectAt(x, y);
		if (that == null) {
			return -1; // -1 no team.
		}
		else {
			return that.getTeam();
		}
	}

	/**
	 * Test if i can place a building on a certain tile
	 * of the grid world;
	 * next to some of my stuff and on a region of my team.
	 */
	public final boolean canPlace(
			int buildingType,
			int x, int y,
			int curPlayer,
			int team,
			boolean testNext) {

		// Check if to make sure can only place next my base.
		boolean hasViableSpot = false;

		// Building.sizes is indexed by building type: [0] is the width and [1] the height.
		int repX = Building.sizes[buildingType][0];
		int repY = Building.sizes[buildingType][1];

		// Refuse when the tile two to the left holds a type 2 building.
		if (board.getObject(x - 2, y) != null) {
			if (board.getObject(x - 2, y).getKind() == 1 &&
				board.getObject(x - 2, y).getType() == 2) {
				return false;
			}
		}

		// Columns, one more on either side of the footprint.
		for (int i = x - 1; i < x + repX + 1; i++) {
			// Rows...
			for (int j = y - 1; j < y + repY + 1; j++) {
				// If there is another building in or next to the footprint.
				if (board.getObject(i, j) != null) {
					if (board.getObject(i, j).getKind() == 1) {
						return false;
					}
				}
			}
		}

		if (testNext) {
			// Retrieve bounds of reference.
			try {
				// The bounds are inclusive {minX, minY, maxX, maxY}. The break leaves only the
				// inner loop, but hasViableSpot is already set.
				int[] bounds = board.getBounds(
					x, y,
					Building.sizes[buildingType][0],
					Building.sizes[buildingType][1],
					2);

				// Loop adjacent refrence places.
				for (int rx = bounds[0]; rx <= bounds[2]; rx++) {
					for (int ry = bounds[1]; ry <= bounds[3]; ry++) {
						Entity that = board.getObject(rx, ry);

						// If there's one of my buildings near.
						if (that != null) {
							if (that.getKind() == 1 && that.getTeam() == curPlayer) {
								hasViableSpot = true;
								break;
							}
						}
					}
				}
			}
			catch (Exception e) {
				// If the neighbour search fails, hasViableSpot stays false and the placement is
				// refused.
				e.printStackTrace();
			}
		}
		else {
			hasViableSpot = true;
		}

		if (hasViableSpot) {
			// With a team, each tile must belong to that team or be empty; with team -1, every
			// tile must be empty.
			if (team != -1) {
				if (players[curPlayer].getAvailability()[buildingType] == true) {
					for (int w = 0; w < repX; w++) {
						for (int h = 0; h < repY; h++) {
							// Tile must be of cell value 3 and of my team or of no team.
							if (board.getCell(x + w, y + h) == 3 &&
								(getTileTeam(x + w, y + h) == team || getTileTeam(x + w, y + h) == -1)) {
							}

							else {
								return false;
							}
						}
					}

					return true;
				}
				return false;
			}
			else {
				// No team: every tile must be of cell value 3 and of no team.
				if (players[curPlayer].getAvailability()[buildingType] == true) {
					for (int w = 0; w < Building.sizes[buildingType][0]; w++) {
						for (int h = 0; h < Building.sizes[buildingType][1]; h++) {
							if (board.getCell(x + w, y + h) == 3) {
								if (getTileTeam(x + w, y + h) == team) {
								}
								else {
									return false;
								}

							} else {
								return false;
							}
						}
					}

					return true;
				}
				return false;
			}
		}
		// Not in reference to my stuff.
		else {
			return false;
		}
	}

	/**
	 * Place a new building of the given type at (x, y) for curPlayer,
	 * if canPlace allows it.
	 */
	public final void placeBuilding(
			int buildingType,
			int x, int y,
			int curPlayer,
			int team,
			boolean testNext) {
		// Does nothing when canPlace refuses, so callers that already checked run the test twice.
		if (canPlace(buildingType, x, y, curPlayer, team, testNext)) {
			// Build On Tile
			Building b = new Building(buildingType);
			b.x = x;
			b.y = y;
			b.setTeam(curPlayer);
			addObject(b);
		}
	}

	// -------------------------------------------------------------------

	/**
	 * Add new objects as last one.
	 * @param obj
	 */
	public final void addObject(Entity obj) {
		// Notifies listeners before the object joins a roster or the object list. The grid is
		// stamped using footprints, while canPlace checks sizes.
		try {
			if (obj.getKind() == 1) {
				// Add building to grid form:
				// Keep all of it's footprint (used in rendering.)
				for (int i = 0; i < Building.footprints[
					obj.getType()][0]; i++) {

					for (int j = 0; j < Building.footprints[
						obj.getType()][1]; j++) {
						board.setObject(obj.getX() + i, obj.getY() + j, obj);
					}
				}
			}

			// Let any listeners know build added.
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] != null) {
					listeners[i].onAdded(obj);
				}
			}

			// First mark owner.
			if (obj.getTeam() != -1) {
				// Owner -1 means unowned, and such objects are kept in no roster.
				players[obj.getTeam()].addEntity(obj);
			}

			// Build as Object str.
			objects.addElement(obj);

			// Remake our lists.
			obj.update(board, players);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1. Removed from it's owners roster.
	 * 2. Removed from object master list (list of system objects).
	 *
	 * @param obj
	 */
	public final void removeObject(Entity obj) {
		// Listeners hear of the removal while the object is still in its roster and the object
		// list.
		try {
			// Tell Listeners.
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] != null) {
					listeners[i].onRemoved(obj);
				}
			}

			// Remove from owners roster.
			if (obj.getTeam() != -1) {
				players[obj.getTeam()].removeEntity(obj);
			}

			objects.removeElement(obj);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
