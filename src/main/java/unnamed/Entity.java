/*
 * Abstract base for anything placed on the tile grid. It holds position, size, type, team, health,
 * facing, its kind, the entity this one last spawned and the unit that last hit it.
 * Subclasses supply the per-tick update, the health ceiling used by setHealth, getSpawned and
 * damage handling. Unit fills the spawned link when it fires and sets the attacker link on
 * whatever it shoots. Serial numbers come from one static counter shared by all instances.
 * computeDirection turns a target tile into one of eight facing indices, counted clockwise from 0
 * at smaller y.
 */
package unnamed;

/**
 * Base class for objects placed on the grid.
 * Provides position, health and facing.
 */
public abstract class Entity {

    /** Counter used to assign unique serial numbers to entity objects. */
    private static int instanceCount = 0;

    // --- Instance state ---

    /** Unique serial number for this entity instance. */
    private int serial = Entity.instanceCount;

    /** Position (tile coordinates) and bounding box size/dimensions. */
    protected int x;
    protected int y;

    protected int width;
    protected int height;

    /** Kind of entity: 0 unit, 1 building, 2 projectile. */
    protected int kind;

    /** Type identifier. */
    protected int type;

    /**
     * Unit sets facing both from computeDirection and from the index of its step in
     * Unit.directions, so both use the same 0 to 7 numbering.
     */
    protected int facing;
    protected int health;

    /** House/team owner id. */
    protected int team;

    /** Entity spawned by this one (e.g. a fired projectile). */
    protected Entity spawned;

    /** Unit that last attacked this entity. */
    protected Unit attacker;

    /** Increments the global instance counter. */
    public Entity() {
        // The serial field initializer runs before this line, so the first entity gets serial 0,
        // the next 1, and so on.
        Entity.instanceCount += 1;
        // -1 marks an entity with no owner until setTeam is called.
        this.team = -1;
    }

    public final int getSerial() {
        return this.serial;
    }

    /** Returns the kind of this entity: 0 unit, 1 building, 2 projectile. */
    public final int getKind() {
        return this.kind;
    }

    /** Returns the type identifier for this entity. */
    public final int getType() {
        return this.type;
    }

    /** Returns the bounding box height in tiles. */
    public final int getHeight() {
        return this.height;
    }

    /** Returns the bounding box width in tiles. */
    public final int getWidth() {
        return this.width;
    }

    /** Returns the tile X coordinate of the entity. */
    public final int getX() {
        return this.x;
    }

    /** Returns the tile Y coordinate of the entity. */
    public final int getY() {
        return this.y;
    }

    /** Advances this entity by one game tick. */
    protected abstract void update(Grid grid, Roster[] roster);

    /** Returns current health value for this entity. */
    public final int getHealth() {
        return this.health;
    }

    /** Sets health, capped at the maximum health. */
    public final void setHealth(int newHealth) {
        this.health = newHealth;

        // Only the upper bound is enforced. With a maximum of 300, setHealth(450) stores 300,
        // while setHealth(-20) stores -20 unchanged.
        if (this.health > this.getMaxHealth()) {
            this.health = this.getMaxHealth();
        }
    }

    public abstract int getMaxHealth();

    /** Sets this entity's team / house identifier. */
    public final void setTeam(int newTeam) {
        this.team = newTeam;
    }

    /** Returns house/team owner id for this entity. */
    public final int getTeam() {
        return this.team;
    }

    /** Returns the facing direction index. */
     public int getFacingValue() {
         return this.facing;
     }

    /** Sets the tile position of the entity. */
    public void setPosition(int posX, int posY) {
        this.x = posX;
        this.y = posY;
    }

    public abstract Entity getSpawned();

    /** Clears the spawned entity reference. */
    public final void clearSpawned() {
        this.spawned = null;
    }

    /** Applies a projectile's damage to this entity. */
    public abstract void applyDamage(Projectile projectile);

    /** Records the unit that last attacked this entity. */
    public final void setAttacker(Unit unit) {
         this.attacker = unit;
     }

    /** Computes 8-direction facing index from entity position to target location. */
    protected final int computeDirection(int targetX, int targetY) {
        float normalizedAngle = 0.0F;

        try {
            // Reference vector pointing 100 tiles along the y axis
            int dx1 = 0;
            // The reference vector is (0, 100), pointing toward larger y; the angle to the target
            // is measured from it.
            int dy1 = 100;

            // Vector from entity to target position
            int dx2 = targetX - this.x;
            int dy2 = targetY - this.y;

            // Dot product and product of squared magnitudes for angle computation
            int product = dx1 * dx2 + dy1 * dy2;
            double magnitudes = Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2));

            // The cosine is product / magnitudes in double arithmetic, and the angle between the
            // two vectors is truncated to whole degrees.
            int angleDeg = (int) Math.toDegrees(
                    TrigUtil.acos(product / magnitudes)
            );

            // Early returns for cardinal directions
            if (targetX == this.x && targetY > this.y) {
                return 4;
            }
            if (targetX == this.x && targetY < this.y) {
                return 0;
            }
            if (targetX > this.x && targetY == this.y) {
                return 2;
            }
            if (targetX < this.x && targetY == this.y) {
                return 6;
            }

            // Compute 16-sector value depending on quadrant
            if (targetX > this.x && targetY < this.y) {
                normalizedAngle = angleDeg / 22.5F;
            }
            if (targetX < this.x && targetY < this.y) {
                normalizedAngle = (360.0F - angleDeg) / 22.5F;
            }
            if (targetX > this.x && targetY > this.y) {
                normalizedAngle = (180.0F - angleDeg) / 22.5F;
            }
            if (targetX < this.x && targetY > this.y) {
                normalizedAngle = (180.0F + angleDeg) / 22.5F;
            }

            // Normalize to range (0,16]
            if (normalizedAngle <= 0.0F) {
                normalizedAngle += 16.0F;
            }
            if (normalizedAngle > 16.0F) {
                normalizedAngle -= 16.0F;
            }

            // Map sectors to the 8 facing directions
            if ((normalizedAngle > 0.0F && normalizedAngle < 1.0F)
                    || (normalizedAngle > 15.0F && normalizedAngle < 16.0F)) {
                return 0;
            }

            if (normalizedAngle > 1.0F && normalizedAngle < 3.0F) {
                return 1;
            }
            if (normalizedAngle > 3.0F && normalizedAngle < 5.0F) {
                return 2;
            }

            // Within this band, the upper-right quadrant returns 1 instead of 3. For a target 2
            // right and 1 up, the angle is about 116°, 116 / 22.5 ≈ 5.16, giving 1.
            if (normalizedAngle > 5.0F && normalizedAngle < 7.0F) {
                if (targetX > this.x && targetY < this.y) {
                    return 1;
                }
                return 3;
            }

            if (normalizedAngle > 7.0F && normalizedAngle < 9.0F) {
                if (targetY < this.y) {
                    return 0;
                }
                return 4;
            }

            if (normalizedAngle > 9.0F && normalizedAngle < 11.0F) {
                if (targetX < this.x && targetY < this.y) {
                    return 7;
                }
                return 5;
            }

            if (normalizedAngle > 11.0F && normalizedAngle < 13.0F) {
                return 6;
            }
            if (normalizedAngle > 13.0F && normalizedAngle < 15.0F) {
                return 7;
            }
        } catch (Exception ex) {
            // Any exception skips straight to the fallback, using whatever normalizedAngle held at
            // that point.
            ex.printStackTrace();
        }

        // Fallback: map normalized value into an 8-way index
        return (int) (normalizedAngle / 8.0F);
    }

}
