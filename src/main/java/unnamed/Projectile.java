/*
 * Models a shot that flies from a start cell to a target cell and damages whatever occupies the
 * target on arrival. The constructor stores the straight-line distance, and each update call
 * advances progress by speed until progress reaches half a step short of that distance. On impact
 * it damages the entity at the target cell, if any, and sets health to -1, after which update does
 * nothing.
 */
package unnamed;

/**
 * Represents projectiles
 */
public final class Projectile
  extends Entity
{
  private float speed;
  private int startX;
  private int startY;
  private int targetX;
  private int targetY;
  private double distance = 0.0D;
  /**
   * Starts at 1.0, so the flight is counted from one cell along.
   */
  private float progress = 1.0F;
  private int damage;
  /**
   * Shared by every projectile; half of it is the tolerance for arrival.
   */
  private static float stepSize = 1.0F;
  
  public Projectile(int shotType, int startX, int startY, int targetX, int targetY, int facing, int damage) {
    this.kind = 2;
    this.distance = Math.sqrt((startX - targetX) * (startX - targetX) + (startY - targetY) * (startY - targetY));
    this.health = 1;
    this.type = shotType;
    this.startX = startX;
    this.startY = startY;
    this.targetX = targetX;
    this.targetY = targetY;
    this.speed = 0.5F;
    this.facing = facing;
    this.damage = damage;
  }

  
  protected final void update(Grid grid, Roster[] roster) {
    if (this.health > 0) {
      // From (0,0) to (3,4) the distance is 5, so the hit comes on the 8th update, when progress
      // reaches 4.5; an adjacent target (distance 1) is hit on the first update.
      if ((this.distance - stepSize / 2.0F <= this.progress)) {
        Entity target;
        // The target cell is checked only on arrival, so an entity that moved away takes no
        // damage.
        if ((target = grid.getObject(this.targetX, this.targetY)) != null)
          target.applyDamage(this); 
        this.health = -1;
      } else {
        this.progress += this.speed;
      } 
    }
  }
  
  /**
   * Projectiles ignore hits.
   */
  public final void applyDamage(Projectile projectile) {}
  
  public final int getStartX() {
    return this.startX;
  }
  
  public final int getStartY() {
    return this.startY;
  }
  
  public final int getTargetX() {
    return this.targetX;
  }
  
  public final int getTargetY() {
    return this.targetY;
  }
  
  public final float getProgress() {
    return this.progress;
  }
  
  public final int getMaxHealth() {
    return 1;
  }
  
  public final int getDamage() {
    return this.damage;
  }
  
  public final Entity getSpawned() {
    return null;
  }
}
