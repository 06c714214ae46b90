/*
 * Grid unit driven by a state machine that update runs each tick. A step-progress timer gates
 * every action; the current state then moves one tile, fires, harvests, unloads or scans for
 * something to attack. Movement is greedy: the unit heads straight for its destination and, when
 * blocked, sweeps the eight neighbours with a static RowCursor shared by all units. It flips the
 * sweep direction when stepping back onto the cell it just left. Attack states hand control to
 * UNIT_MOVE when the target is out of range and regain it through nextState. Per-type tables hold
 * speed, reload, health, damage, shot type, range and allowed actions.
 */
package unnamed;

/**
 * Movable game unit (tank, harvester, MCV, etc.).
 * Handles pathfinding, attacking, harvesting and movement state machine.
 */
public final class Unit extends Entity {

    // Movement directions in clockwise order (N, NE, E, SE, S, SW, W, NW).
    // Each direction is a [dx, dy] pair used for neighbor evaluation and actual movement.
    public static final int[][] directions = new int[][] {
        { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }
    };

    /** Unit state machine values used in case-based update logic. */
    private static final int UNIT_MOVE = 0;
    private static final int UNIT_ATTACK = 1;
    private static final int UNIT_ATTACK_MOVE = 2;
    private static final int UNIT_GUARD = 3;

    /** Idle unit state. */
    private static final int UNIT_IDLE = 5;

    /** Harvesting unit state. */
    private static final int UNIT_HARVEST = 6;


    /** Unit actions. */
    private static final int ACTION_ATTACK = 1;
    /**
     * Action values are column indices into allowedActions; ACTION_HARVEST is answered by
     * canPerform without reading the table.
     */
    private static final int ACTION_ATTACK_MOVE = 2;
    private static final int ACTION_HARVEST = 5;
    private static final int ACTION_RETURN = 6;

    /** Table indicating which actions each unit type supports. */
    private static final boolean[][] allowedActions = new boolean[][] {
        { true, true, true, true, false, true, false },
        { true, false, false, false, true, false, false },
        { true, false, false, false, false, true, true },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, true, true, true }
    };

    /** Value per unit type, read by other classes. */
    public static final int[] unitCost = new int[] {
         450, 900, 300, 600, 150, 100, 100, 800, 600
     };

    /** Build time in ticks per unit type; equal to unitCost, so a unit costs one credit a tick. */
    public static final int[] buildTimes = new int[] {
         450, 900, 300, 600, 150, 100, 100, 800, 600
     };


    /** Row cursor used to cycle through adjacent directions while pathing. */
    private static RowCursor wheel = new RowCursor(directions);

    /** If true the wheel sweeps forward, otherwise backward. */
    private boolean reverseSweep;

    /** Previous position, used to detect back-and-forth movement. */
    private int lastX;
    /**
     * lastX and lastY record the cell left on each step. setPosition sets them to the tile just
     * below the new position.
     */
    private int lastY;

    /** Destination tile. */
    private int destX;
    /**
     * Each UNIT_MOVE tick clamps the destination into the grid. While a live target is selected,
     * the destination is overwritten with the target's position every tick.
     */
    private int destY;

    /** Step offsets applied while moving (dx/dy). */
    private int stepX;
    /**
     * Each is -1, 0 or 1: first the sign of the remaining distance, then the wheel row being tried
     * while sweeping.
     */
    private int stepY;

    /** Position where the current attack-move began. */
    private int attackX;
    /**
     * -1 in both means no anchor; UNIT_ATTACK_MOVE then computes a distance of -1 and never trips
     * its 9-tile limit.
     */
    private int attackY;

    /** Current unit state and scheduled next state. */
    private int state;
    /**
     * Read only by UNIT_MOVE when the target comes in range. It stays 0 (UNIT_MOVE) until an
     * attack state leaves to chase.
     */
    private int nextState;

    /** Cargo amount for harvesters. */
    private int cargo;

    /** Tile the unit heads for once its cargo is full. */
    private int dropOffX;
    /**
     * Set by setDropOff, or whenever a chosen destination lies on a cell of type 4.
     */
    private int dropOffY;

    /** Last harvesting position, returned to after unloading. */
    private int homeX = -1;
    /**
     * Stays -1 until the first full load. The unloading branch falls back to it when no free cell
     * is found near the drop-off.
     */
    private int homeY = -1;

    /** Per-tick increment of the movement progress. */
    private float moveSpeed;

    /** Progress timer for movement and projectile reloading. */
    private float moveTimer = 1.0F;
    /**
     * Both timers start at 1.0, so a new unit can act and fire on its very first update.
     */
    private float reloadTimer = 1.0F;

    /** Currently selected target entity (for attacks/tracking). */
    private Entity selectedTarget;

    /** Unit speeds indexed by unit type (higher = faster). */
    private static float[] moveSpeeds = new float[] {
        0.18F, 0.1F, 0.05F, 0.16F,
        0.4F, 0.6F, 0.14F, 0.03F, 0.2F
    };

    /** Reload rates for projectile units indexed by unit type. */
    private static float[] reloadRates = new float[] {
        0.005F, 0.0F, 0.0F, 0.02F,
        0.04F, 0.05F, 0.01F, 0.008F, 0.01F
    };

    /** Maximum health values for units indexed by unit type. */
    public static int[] maxHealths = new int[] {
        300, 150, 200, 500, 100,
        75, 80, 700, 250
    };

    /** Base attack damage per projectile for each unit type. */
    private static int[] attackDamages = new int[] {
        50, 0, 0, 30, 3, 2, 10, 40, 35
    };

    /** Shot/projectile types used by each unit type. */
    private static int[] shotTypes = new int[] {
        0, 0, 0, 2, 1, 1, 3, 4, 5
    };

    /** Effective attack ranges in tiles for units indexed by type. */
    public static int[] attackRanges = new int[] {
        7, 2, 2, 3, 3, 2, 3, 4, 6
    };

    /** 1 where the unit type may enter cells of type 5, indexed by unit type. */
    public static int[] terrainFlags = new int[] {
        0, 0, 0, 0, 0, 0, 1, 0, 0
    };

    /** Damage multiplier matrix: [unitType][projectileType]. */
    private static float[][] damageMultipliers = new float[][] {
        {1.0F, 0.5F, 1.0F, 2.5F, 3.0F, 2.0F},
        {1.0F, 0.5F, 1.0F, 2.5F, 3.0F, 2.0F},
        {1.0F, 0.5F, 1.0F, 2.5F, 3.0F, 2.0F},
        {0.5F, 0.5F, 1.0F, 2.5F, 3.0F, 5.0F},
        {1.0F, 1.0F, 1.5F, 2.5F, 5.0F, 5.0F},
        {1.0F, 1.0F, 1.5F, 2.5F, 5.0F, 4.0F},
        {2.5F, 3.0F, 0.5F, 1.0F, 0.5F, 10.0F},
        {0.5F, 0.1F, 1.0F, 15.0F, 1.0F, 2.0F},
        {1.5F, 1.0F, 1.25F, 4.0F, 4.0F, 1.0F}
    };


    /**
     * unitType indexes every per-type table, so it must be 0 to 8. reverseSweep true makes the
     * first blocked sweep rotate forward through the wheel.
     */
    public Unit(int unitType) {
        this.lastX = -1;
        this.lastY = -1;
        this.attackX = -1;
        this.attackY = -1;
        this.reverseSweep = true;
        this.state = UNIT_IDLE;
        this.cargo = 0;
        this.width = 1;
        this.height = 1;
        this.moveSpeed = moveSpeeds[unitType];
        this.kind = 0;
        this.type = unitType;
        this.health = maxHealths[unitType];
        this.facing = 0;
    }

    /**
     * Main per-frame update for a unit.
     * Handles movement, pathfinding, attacking and automatic behavior
     * according to its current state.
     */
    public final void update(Grid grid, Roster[] roster) {
        try {
            // Destroy unit when health depleted
            if (this.health <= 0) {
                // A dead unit only clears its own grid cell and returns, doing so again on every
                // later call.
                grid.setObject(this.x, this.y, null);
                return;
            }

            // Ensure the unit occupies its cell on the grid
            grid.setObject(this.x, this.y, this);

            // Advance movement timer until a tile is completed
            if (this.moveTimer < 1.0F) {
                // Once a step starts, the timer is 0 and grows by moveSpeed each call. At speed
                // 0.6 it reads 0.6, then 1.2, so the unit waits two ticks and acts on the third;
                // at 0.05 it waits about 20.
                this.moveTimer += this.moveSpeed;
                return;
            }

            // State machine: handle various behaviors depending on state constant.
            // Cases correspond to movement, attack, guarding and harvesting behaviors.
            switch (this.state) {
                case UNIT_MOVE:
                    // If a target is selected, update destination to its position.
                    if (this.selectedTarget != null && this.selectedTarget.getHealth() > 0) {
                        // The chase ends only when the target is strictly within range, while the
                        // attack states leave only when it is strictly beyond range. At a distance
                        // exactly equal to the range, the unit fires if already attacking, but
                        // keeps moving if chasing.
                        if (this.distanceToTarget() < this.attackRanges[this.type]
                                && this.distanceToTarget() >= 0) {
                            // Target is in range - switch to the scheduled state.
                            this.state = this.nextState;
                            // Only the state changes here; the scheduled state runs on the next
                            // tick.
                            break;
                        } else {
                            // Move toward target
                            this.destX = this.selectedTarget.getX();
                            this.destY = this.selectedTarget.getY();
                        }
                    }

                    // Remember a destination on a cell of type 4 as the tile to head for when full.
                    if (grid.getCell(this.destX, this.destY) == 4) {
                        // This is how a harvester's drop-off tile gets recorded when it is ordered
                        // onto such a cell.
                        this.dropOffX = this.destX;
                        this.dropOffY = this.destY;
                    }

                    // Clamp destination to map bounds.
                    if (this.destX >= grid.width) {
                        this.destX = grid.width - 1;
                    }
                    if (this.destX < 0) {
                        this.destX = 0;
                    }
                    if (this.destY >= grid.height) {
                        this.destY = grid.height - 1;
                    }
                    if (this.destY < 0) {
                        this.destY = 0;
                    }

                    // Reset step offsets for this movement tick.
                    this.stepX = 0;
                    this.stepY = 0;

                    // If already at destination, idle state.
                    if (this.destX == this.x && this.destY == this.y) {
                        // Returning here also skips the final position clamps, which is harmless
                        // because the position did not change.
                        this.state = UNIT_IDLE;
                        return;
                    }

                    // Determine relative direction to the target position.
                    int deltaX = this.x - this.destX;
                    int deltaY = this.y - this.destY;

                    // The step is the sign of the remaining distance on each axis. For a unit at
                    // (5, 5) heading to (2, 9), the step is (-1, 1), which is directions[5], and
                    // the wheel starts its sweep there.
                    if (deltaX > 0) {
                        this.stepX = -1;
                    }
                    if (deltaX < 0) {
                        this.stepX = 1;
                    }
                    if (deltaY > 0) {
                        this.stepY = -1;
                    }
                    if (deltaY < 0) {
                        this.stepY = 1;
                    }

                    // Align the wheel cursor to the desired direction vector.
                    wheel.rowIndex = TextSplitter.indexOfPair(directions, this.stepX, this.stepY);

                    // Get current candidate movement direction as [dx, dy].
                    int[] moveDir = new int[] { this.stepX, this.stepY };

                    // Sweep through directions until a free passable cell is found.
                    for (int attempt = 0; attempt < 8; attempt += 1) {
                        // Move if the neighbouring cell is unoccupied and passable for this unit.
                        if (grid.getObject(this.x + moveDir[0], this.y + moveDir[1]) == null
                                && ((grid.getCell(this.x + moveDir[0], this.y + moveDir[1]) == 0)
                                        || (grid.getCell(this.x + moveDir[0], this.y + moveDir[1]) == 3)
                                        || (grid.getCell(this.x + moveDir[0], this.y + moveDir[1]) == 1)
                                        || (grid.getCell(this.x + moveDir[0], this.y + moveDir[1]) == 4)
                                        || (grid.getCell(this.x + moveDir[0], this.y + moveDir[1]) == 5
                                                && terrainFlags[this.type] == 1))) {

                            // The enclosing test needs an empty neighbour whose cell type is 0, 1,
                            // 3 or 4, or type 5 for unit types with terrainFlags set (only type
                            // 6).
                            int nextX = this.x + moveDir[0];
                            int nextY = this.y + moveDir[1];

                            // Stepping back to the previous cell flips the sweep direction.
                            if ((nextX == this.lastX) && (nextY == this.lastY)) {
                                // Flipping the sweep makes the next blocked sweep rotate the other
                                // way, so the unit does not keep bouncing between the same two
                                // cells.
                                this.reverseSweep = !this.reverseSweep;
                            }

                            // Clear current position on grid and move into next cell
                            grid.setObject(this.x, this.y, null);
                            // Resetting the timer makes the following ticks only advance step
                            // progress until the tile is complete.
                            this.moveTimer = 0.0F;

                            // The cell being left must be saved before x and y change, or the
                            // back-step check above would compare against the wrong cell.
                            this.lastX = this.x;
                            this.lastY = this.y;
                            this.x += moveDir[0];
                            this.y += moveDir[1];

                            this.facing = TextSplitter.indexOfPair(directions, moveDir[0], moveDir[1]);
                            grid.setObject(this.x, this.y, this);
                            break;
                        }

                        // If we've reached the intended destination, stop moving.
                        if ((this.x + moveDir[0]) == this.destX && (this.y + moveDir[1]) == this.destY) {
                            // This check runs only when the candidate cell failed. A unit whose
                            // destination is occupied or impassable therefore stops beside it
                            // instead of circling.
                            this.state = UNIT_IDLE;
                            break;
                        }

                        // No free cell found in this direction: sweep to next candidate direction.
                        if (this.reverseSweep) {
                            // advance forward in cursor array
                            wheel.rowIndex++;
                            // The rotation wraps around, so index 7 is followed by 0 going
                            // forward, and 0 is followed by 7 going backward.
                            if (wheel.rowIndex == wheel.rows.length) {
                                wheel.rowIndex = 0;
                            }
                        } else {
                            // go backwards through cursor rows
                            wheel.rowIndex--;
                            if (wheel.rowIndex < 0) {
                                wheel.rowIndex = wheel.rows.length - 1;
                            }
                        }

                        // Update direction vector from the cursor and continue sweeping.
                        moveDir = wheel.getCurrentRow();
                        // After eight failed tries, the unit stays in UNIT_MOVE and starts again
                        // from the direct direction on the next tick.
                        this.stepX = moveDir[0];
                        this.stepY = moveDir[1];
                        System.gc();
                    }
                    break;

                case UNIT_ATTACK:
                    // Attack selected target while in range.
                    if (this.selectedTarget != null && this.selectedTarget.getHealth() > 0) {
                        // For type 3 (range 3), a target 3 across and 2 down is at (int) √13 = 3,
                        // which is not beyond range, so the unit fires. A target 4 across is
                        // beyond range, so the unit chases, and the chase returns here once in
                        // range.
                        if (this.distanceToTarget() > this.attackRanges[this.type]) {
                            this.state = UNIT_MOVE;
                            this.nextState = UNIT_ATTACK;
                        } else {
                            this.fire();
                        }
                    } else {
                        // No valid target - return to idle state.
                        this.selectedTarget = null;
                        this.state = UNIT_IDLE;
                    }
                    break;

                case UNIT_ATTACK_MOVE:
                    // Check if unit has moved too far from initial attack-move point.
                    // Distance is measured from the anchor where the attack-move began. From (10,
                    // 10), standing at (16, 17) gives (int) √85 = 9, so the unit keeps fighting;
                    // standing at (17, 18) gives (int) √113 = 10, so it gives up.
                    int distance = this.attackX == -1 && this.attackY == -1
                            ? -1
                            : (int) Math.sqrt(
                                    (this.attackX - this.x) * (this.attackX - this.x)
                                            + (this.attackY - this.y) * (this.attackY - this.y));
                    if (distance > 9) {
                        // Too far - give up and return to the starting point.
                        this.selectedTarget = null;
                        // The attacker link is cleared too, so the next idle tick does not send
                        // the unit straight back after it.
                        this.attacker = null;
                        this.resumeMove();
                    } else if (this.selectedTarget != null && this.selectedTarget.getHealth() > 0) {
                        if (this.distanceToTarget() > this.attackRanges[this.type]) {
                            this.state = UNIT_MOVE;
                            this.nextState = UNIT_ATTACK_MOVE;
                        } else {
                            this.fire();
                        }
                    } else {
                        // Target dead or missing - return to the starting point.
                        this.selectedTarget = null;
                        this.resumeMove();
                    }
                    break;

                case UNIT_GUARD:
                    // Like attack-move, but without the distance limit.
                    if (this.selectedTarget != null && this.selectedTarget.getHealth() > 0) {
                        if (this.distanceToTarget() > this.attackRanges[this.type]) {
                            this.state = UNIT_MOVE;
                            // A chase started in guard mode returns to UNIT_ATTACK_MOVE rather
                            // than UNIT_GUARD once in range, and then follows that state's rules.
                            this.nextState = UNIT_ATTACK_MOVE;
                        } else {
                            this.fire();
                        }
                    } else {
                        this.selectedTarget = null;
                        this.resumeMove();
                    }
                    break;

                case UNIT_IDLE:
                    // Unit's automatic action selector: harvesting behaviour first, then attacking.
                    if (this.canPerform(ACTION_RETURN)) {
                        // A load of 1000 or more sends the unit to its drop-off tile, but only
                        // while it is not on that tile.
                        if (this.canPerform(ACTION_RETURN) && this.cargo >= 1000 && (this.x != this.dropOffX
                                || this.y != this.dropOffY)) {
                            // Cargo full: head for the drop-off tile.
                            this.destX = this.dropOffX;
                            this.destY = this.dropOffY;
                            this.state = UNIT_MOVE;
                            break;
                        } else if (grid.getCell(this.x, this.y) == 1 && grid.getMark(this.x, this.y) != 0) {
                            // On a cell of type 1 with resources left: start harvesting.
                            this.state = UNIT_HARVEST;
                            break;
                        } else if (grid.getObject(this.x - 2, this.y) != null
                                && grid.getObject(this.x - 2, this.y).getKind() == 1
                                && grid.getObject(this.x - 2, this.y).getType() == 2) {
                            // An object of type 2 two tiles to the left: unload cargo.
                            if (this.cargo <= 0) {
                                // Reached beside an object two tiles to the left of kind 1 and
                                // type 2. An empty unit then looks for a cell near itself, and the
                                // checks below treat -1 as no cell found.
                                int[] freePos = grid.findFreeCellNear(this.x, this.y);
                                // With nothing found nearby, the search restarts around the last
                                // harvesting spot. The spot itself is used directly if it still
                                // has a mark above zero.
                                if (freePos[0] == -1 && freePos[1] == -1) {
                                    // Nothing found nearby - try around the last harvesting position.
                                    freePos[0] = this.homeX;
                                    freePos[1] = this.homeY;
                                    if (grid.getMark(freePos[0], freePos[1]) <= 0) {
                                        freePos = grid.findFreeCellNear(freePos[0], freePos[1]);
                                    }
                                }

                                if (freePos[0] == -1 || freePos[1] == -1) {
                                    // No valid place to go - stay idle.
                                    this.state = UNIT_IDLE;
                                    break;
                                }

                                // Move to the computed cell.
                                this.destX = freePos[0];
                                this.destY = freePos[1];
                                this.state = UNIT_MOVE;
                            } else {
                                // Unload cargo (add credits to the team's roster).
                                roster[this.team].addCredits(10);
                                this.cargo -= 10;
                            }
                            break;
                        } else if (grid.getCell(this.x, this.y) == 0 && this.cargo != 1000) {
                            // On a cell of type 0 with cargo not full: move to a cell found nearby.
                            int[] freePos = grid.findFreeCellNear(this.x, this.y);
                            // If no free cell is found, the unit simply stays idle and tries again
                            // next tick.
                            if (freePos[0] != -1 && freePos[1] != -1) {
                                this.destX = freePos[0];
                                this.destY = freePos[1];
                                this.state = UNIT_MOVE;
                            }
                            break;
                        }
                    }
                    // Types with column 2 set (all of 0 to 8 except 1 and 2) first retaliate
                    // against the unit that last hit them, anchoring the attack-move at the
                    // current cell.
                    if (this.canPerform(ACTION_ATTACK_MOVE)) {
                        if (this.state != UNIT_ATTACK && this.attacker != null && this.attacker.getHealth() > 0) {
                            // Retaliate against the unit that last attacked this one.
                            this.state = UNIT_ATTACK_MOVE;
                            this.attackX = this.x;
                            this.attackY = this.y;
                            this.selectedTarget = this.attacker;
                            // An attacker more than 9 tiles away is dropped while the state stays
                            // UNIT_ATTACK_MOVE. That state's next tick finds no target and calls
                            // resumeMove back to this same cell, which ends in idle.
                            if (this.distanceToTarget() > 9) {
                                // Target too far away - clear selection.
                                this.selectedTarget = null;
                            }
                        } else {
                            // Scan the surrounding area for an entity of another team.
                            int[] bounds = grid.getBounds(this.x, this.y, this.width, this.height, 9);

                            // bounds is read as [x0, y0, x1, y1] with exclusive ends. The break
                            // leaves only the inner loop, so the outer loop continues, and a later
                            // column with a match overwrites the choice.
                            for (int gx = bounds[0]; gx < bounds[2]; gx++) {
                                for (int gy = bounds[1];
                                         gy < bounds[3];
                                         gy++) {
                                    Entity ent = grid.getObject(gx, gy);

                                    // Team -1, the default from Entity's constructor, counts as
                                    // another team here unless this unit's team is also -1.
                                    if (ent == null || ent.getTeam() == this.team) {
                                        continue;
                                    }

                                    this.selectedTarget = ent;
                                    this.state = UNIT_ATTACK_MOVE;
                                    this.attackX = this.x;
                                    this.attackY = this.y;
                                    break;
                                }
                            }
                        }
                    }
                    break;

                case UNIT_HARVEST:
                    // Harvesting: take 5 units from the current cell while it has any left.
                    if (grid.getMark(this.x, this.y) != 0) {
                        // Each harvest tick takes 5 from the cell's mark and adds 5 to cargo.
                        // Starting empty, cargo reaches exactly 1000 after 200 such ticks.
                        grid.setCellAndMark(this.x, this.y, grid.getMark(this.x, this.y) - 5);
                        this.cargo += 5;
                    }

                    // If the cell is exhausted, find another cell nearby to continue harvesting.
                    if (grid.getMark(this.x, this.y) <= 0) {
                        // An exhausted cell sends the unit toward a nearby cell, or to idle if
                        // findFreeCellNear reports -1.
                        int[] freePos = grid.findFreeCellNear(this.x, this.y);
                        if (freePos[0] == -1 || freePos[1] == -1) {
                            // Nowhere to harvest - go idle.
                            this.state = UNIT_IDLE;
                        } else {
                            // Move toward that cell to continue collecting.
                            this.destX = freePos[0];
                            this.destY = freePos[1];
                            this.state = UNIT_MOVE;
                        }
                    }

                    // Cargo full: remember this spot and head for the drop-off tile.
                    if (this.cargo == 1000) {
                        // This check comes after the exhaustion check, so a full load overrides
                        // the destination chosen there. The spot is saved so unloading can send
                        // the unit back to it.
                        this.homeX = this.x;
                        this.homeY = this.y;
                        this.destX = this.dropOffX;
                        this.destY = this.dropOffY;
                        this.state = UNIT_MOVE;
                    }
                    break;

                default:
                    // Unknown state - nothing to do.
                    break;
            }

            // Final safety clamps to ensure unit coordinates remain inside map bounds.
            if (this.x < 0) {
                // These clamps run after every state except the early returns, keeping the unit's
                // coordinates inside the grid.
                this.x = 0;
            }
            if (this.y < 0) {
                this.y = 0;
            }
            if (this.x >= grid.width) {
                this.x = grid.width - 1;
            }
            if (this.y >= grid.height) {
                this.y = grid.height - 1;
            }
        } catch (Exception e) {
            // Printed, so the game carries on without hiding the failure
            e.printStackTrace();
        }
    }

    /** Request movement to the provided tile coordinates.
     *  Cancels any selected target and changes state to MOVE.
     */
    public final void setDestination(int targetX, int targetY) {
        // An order to the current tile is ignored and leaves the state unchanged.
        if (targetX == this.x && targetY == this.y) {
            return;
        }

        // Clearing the target stops UNIT_MOVE from overwriting the new destination with the
        // target's position.
        this.selectedTarget = null;
        this.state = UNIT_MOVE;
        this.destX = targetX;
        this.destY = targetY;
    }

    /** Returns whether this unit type can perform the given action.
     *  Action 5 is always available; other actions use the allowedActions matrix.
     */
    public final boolean canPerform(int action) {
        if (action == ACTION_HARVEST) {
            return true;
        }

        // action must be a column from 0 to 6 and type a row from 0 to 9, or the lookup throws.
        return allowedActions[this.type][action];
    }

    /** Returns current internal state value. */
    public final int getState() {
        return this.state;
    }

    /** Sets the tile the unit heads for once its cargo is full. */
    public final void setDropOff(int px, int py) {
        this.dropOffX = px;
        this.dropOffY = py;
    }

    /** Current cargo count for harvesting units. */
    public final int getCargo() {
        return this.cargo;
    }

    /** Movement progress timer (0..1); below 1 while a step is in progress. */
    public final float getMoveTimer() {
        return this.moveTimer;
    }

    /** Last recorded X coordinate (where the unit was before moving). */
    public final int getLastX() {
        return this.lastX;
    }

    /** Last recorded Y coordinate. */
    public final int getLastY() {
        return this.lastY;
    }

    /** Warp unit to given coordinates and update internal last position tracking. */
    public final void setPosition(int px, int py) {
        // Grid occupancy is not touched here; update writes the unit into its new cell on its next
        // call.
        this.y = py;
        this.x = px;
        this.lastX = px;
        // The tile below is recorded as the previous cell, so a first step into it flips
        // reverseSweep.
        this.lastY = py + 1;
    }

    /** Returns full health for this unit type. */
    public final int getMaxHealth() {
        return maxHealths[this.type];
    }

    /** Returns the last fired projectile (may be null). */
    public final Entity getSpawned() {
        return this.spawned;
    }

    /** Returns true while the unit is still progressing between grid cells. */
    public final boolean isMoving() {
        return this.moveTimer < 1.0F;
    }

    /** Set an explicit attack target for this unit; switches state to ATTACK. */
    public final void setTarget(Entity newTarget) {
        // Types whose column 1 is false (1 and 2 among 0 to 8) silently ignore the order and keep
        // their current state.
        if (newTarget != null && this.canPerform(ACTION_ATTACK)) {
            this.selectedTarget = newTarget;
            this.state = UNIT_ATTACK;
        }

    }

    /** Returns integer distance to the currently selected target; -1 when no target. */
    private int distanceToTarget() {
        // -1 also makes UNIT_MOVE's in-range test fail, so a unit with no target keeps walking to
        // its destination.
        if (this.selectedTarget == null) {
            return -1;
        }

        // Euclidean distance truncated to an int: an offset of (3, 4) gives 5, and a diagonal
        // neighbour at (1, 1) gives 1.
        return (int)Math.sqrt((this.selectedTarget.getX() - this.x) * (this.selectedTarget.getX() - this.x)
                + (this.selectedTarget.getY() - this.y) * (this.selectedTarget.getY() - this.y));
    }

    /** Move back to the position where the attack-move began. */
    private void resumeMove() {
        // With no anchor recorded, attackX and attackY are -1, and UNIT_MOVE clamps that
        // destination to (0, 0).
        this.destX = this.attackX;
        this.destY = this.attackY;
        this.state = UNIT_MOVE;
        this.selectedTarget = null;
        // Clearing the anchor turns off the attack-move distance limit until a new attack-move
        // sets one.
        this.attackX = -1;
        this.attackY = -1;
    }

    /** Fire at the current selected target when reload timer allows it.
     *  Creates a Projectile object and resets the reload timer.
     */
    private void fire() {
        if (this.selectedTarget != null && this.selectedTarget.getHealth() > 0) {
            // The unit turns toward the target on every call, even while reloading.
            this.facing = this.computeDirection(this.selectedTarget.getX(), this.selectedTarget.getY());
            // A shot fires only when the timer reaches 1.0; the timer then restarts at 0. Type 0
            // gains 0.005 per call, so about 200 calls pass between shots, while type 5 gains 0.05
            // and needs about 20.
            if (this.reloadTimer < 1.0F) {
                this.reloadTimer += reloadRates[this.type];
            } else {
                // Marking itself as the attacker lets the target's idle logic retaliate against
                // this unit.
                this.selectedTarget.setAttacker(this);
                // The new projectile is kept in the inherited spawned field, where getSpawned
                // returns it until clearSpawned runs or the next shot replaces it.
                this.spawned = new Projectile(shotTypes[this.type], this.x, this.y,
                        this.selectedTarget.getX(), this.selectedTarget.getY(),
                        this.facing, attackDamages[this.type]);
                this.reloadTimer = 0.0F;
            }
        }
    }

    /** Apply damage from a projectile. Damage is scaled by the multiplier matrix. */
    public final void applyDamage(Projectile projectile) {
        // The multiplier is indexed by this unit's type and the projectile's type. A projectile
        // with damage 40 and type 4 hitting a type 3 unit uses 3.0 and removes 120 health; health
        // may go below zero, and update removes the unit on its next call.
        int dmg = (int)(projectile.getDamage()
                * damageMultipliers[this.type][projectile.getType()]);
        this.health -= dmg;
    }

}
