package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Computer opponent for one roster; Level reads and sets its fields directly each tick.
 */
public final class AiPlayer implements GameInput {
	Roster player;
	Level world;

	// Local version
	Grid board;

	// Power is low: Level places a type 1 building on the next tick.
	boolean needsPower;

	// Production limits.
	private int maxPending;
	int unitLimit;

	// Queuing progress: want = queued counts,
	// have = planned counts for the queue.
	byte[] wantCounts;
	byte[] haveCounts;

	// Trained by finished so far this breed
	byte[] trainedCounts;

	// Planned counts for the ready units.
	byte[] targetCounts;

	// Amount of trained units, ready for command, eg: attacks.
	Vector readyUnits;

	// When: trained, queued.
	private Vector pendingUnits;

	// Where to train at.
	Building target;
	Unit selectedUnit;

	Random random;

	// Whether the base bounds are set yet.
	private boolean boundsSet;

	// Whether a wave has been sent.
	boolean sending;
	int turretCount;

	private int centerX, centerY;

	// Bounds of my base, and where we'd like to send units.
	int minX, minY, maxX,maxY;
	int targetX, targetY;
	// Distance to the nearest enemy building seen so far.
	private int nearestDist;

	public AiPlayer(Roster player,
				Level world,
				Grid board) {

		// The bounds stay -1 until the first onBuilt, and any enemy building closer than 1000
		// becomes the target.
		this.minX = this.maxX = this.minY = this.maxY = -1;
		this.nearestDist = 1000;
		this.needsPower = this.boundsSet = false;

		this.maxPending = 8;
		this.unitLimit = 8;
		this.wantCounts = new byte[9];
		this.haveCounts = new byte[9];
		this.trainedCounts = new byte[9];
		this.targetCounts = new byte[9];
		this.sending = false;
		this.player = player;

		this.world = world;

		this.board = board;

		this.random = new Random();

		this.pendingUnits = new Vector(this.maxPending);
		this.readyUnits = new Vector(this.unitLimit);

		// Generate counts for first wave.
		// Init Queueing Vars
		fillCounts();

		// Init Training Vars.
		spreadCounts();
	}

	public final void onUpdate(Entity obj) {
		if (obj.getTeam() == player.getId()) {
			if (obj.getKind() == 1) {
				// Repair a building that's below half its cost value.
				if (obj.getHealth() < Building.costs[obj.getType()] / 2) {
					((Building)(obj)).repair();
				}
			}
		}
	}

	public final void onAdded(Entity obj) {
		// One of mine.
		if (obj.getTeam() == player.getId()) {
			if (obj.getKind() == 0) {
				// Unit Recieved
				Unit u = (Unit)obj;

				if (u.canPerform(1)) {
					// Once the pending list is full, units count as ready.
					if (maxPending <= pendingUnits.size()) {
						// Update parallel refrence.
						trainedCounts[obj.getType()]++;

						readyUnits.addElement(obj);
					}
					else {
						// Add it to queued list.
						wantCounts[obj.getType()]++;
						pendingUnits.addElement(obj);
					}

					int mapWidth, mapHeight;
					int pointX, pointY;

					// Size of my base bounds.
					mapWidth = maxX - minX;
					mapHeight = maxY - minY;

					// Picks random base tiles until one qualifies; a base area of zero width or
					// height makes nextInt throw.
					do {
						// Random point within my base bounds.
						pointX = random.nextInt(mapWidth);
						pointY = random.nextInt(mapHeight);

						// Retry on occupied tiles, or when the tile two to the left
						// holds anything but a type 2 building.
					} while (board.getObject(minX + pointX, minY + pointY) != null ||
							board.getObject(minX + pointX -2, minY + pointY) != null &&
							board.getObject(minX + pointX -2, minY + pointY).getType() != 2);

					u.setDestination(minX + pointX, minY + pointY);
				}
			}
		}
		else {
			// Enemy building: remember the one nearest my base center.
			if (obj.getKind() == 1) {
				int dx, dy;
				dx = obj.getX() - centerX;
				dy = obj.getY() - centerY;

				// The distance is truncated to an int: dx 3 and dy 4 give 5.
				int dist = (int)Math.sqrt(dx*dx + dy*dy);
				if (dist < nearestDist) {
					nearestDist = dist;
					targetX = obj.getX();
					targetY = obj.getY();
				}
			}
		}
	}

	public final void onRemoved(Entity obj) {
		// Update our requirments, lets replace what we can...
		if (obj.getKind() == 1) {
			if (obj.getType() == 6) {
				turretCount--;
			}

			// Lost a type 1 building while low on power: order one.
			if (obj.getType() == 1) {
				if (player.getPower() < 10) {
					needsPower = true;
				}
			}
		}
	}

	public final void onBuilt(Building b) {
		if (b.getTeam() == player.getId()) {
			// My build.
			// First Time, also keep parameters.
			if (boundsSet == false) {
				minX = b.getX();
				minY = b.getY();

				maxX = b.getX() + b.getWidth();
				maxY = b.getY() + b.getHeight();

				boundsSet=true;
			}

			// Grow our known base bounds to hold this building.
			minX = (b.getX() > minX)?minX:b.getX() - 2; minY = (b.getY() > minY)?minY:b.getY() - 2;
			maxX = (b.getX() + b.getWidth() < maxX)?maxX:b.getX() + b.getWidth() + 2;
			maxY = (b.getY() + b.getHeight() < maxY)?maxY:b.getY() + b.getHeight() + 2;

			// Re-evaluate & alter center...
			centerX = minX + (((maxX - minX) / 2));
			centerY = minY + (((maxY - minY) / 2));

			if (player.getPower() < 60) {
				needsPower = true;
			}

		}
	}

	// Actual Producer and Placer.
	final boolean produce(int what) {

		// Places a building within 15 tiles of the first type 0 building and returns true only if
		// it placed one.
		if (player.getAvailability()[what] == true) {
			// Find a type 0 building to place around.
			target = (Building)player.findEntity(1, 0, 0)[0];
			if (target != null) {
				int[] bounds;
				int x, y;

				// Retrieve bounds around my base for placement.
				bounds = board.getBounds(
									target.getX(),
									target.getY(),
									2,
									2,
									15);

				// Loop for possible placement.
				for (x = bounds[0]; x <= bounds[2]; x++) {
					for (y = bounds[1]; y <= bounds[3]; y++) {
						if (world.canPlace(what, x, y, player.getId(), -1, true)) {
							// Place on the first possible tile around my base.
							world.placeBuilding(what, x, y, player.getId(), -1, true);

							return true;
						}
					}
				}
			}
		}
		else {
			return false;
		}

		return false;
	}

	/**
	 * Splits unitLimit at random over all types except 1 and 2, retrying until all of it is used.
	 * Types after the one that uses up the budget keep their old values.
	 */
	final void spreadCounts() {
		int remaining;
		do {
			remaining = unitLimit;
			for (int i = 0; i < 9 && remaining > 0; i++) {
				if (i != 2 && i != 1) {
					int value = random.nextInt(remaining + 1);
					remaining -= value;
					trainedCounts[i] = 0;
					targetCounts[i] = (byte)value;
				}
			}
		} while (remaining > 0);
	}

	/**
	 * Splits maxPending the same way into haveCounts and resets wantCounts.
	 */
	private void fillCounts() {
		int remaining;

		do {
			remaining = maxPending;
			for (int i = 0; i < 9 && remaining > 0; i++) {
				if (i != 2 && i != 1) {
					int value = random.nextInt(remaining + 1);
					remaining -= value;
					wantCounts[i] = 0;
					haveCounts[i] = (byte)value;
				}
			}
		} while (remaining > 0);
	}
}
