/*
 * Models a structure that is raised, repaired and produces units, and for type 6 fires at nearby
 * enemies. Static tables indexed by type give size, power use, cost, build time and the footprint
 * cleared on death; cost doubles as maximum health. update runs each tick in a fixed order: clear
 * the footprint if dead, else grow health while state is 0, then repair, then stop if team power
 * is not positive, then advance a unit order, then run the turret. New units and projectiles are
 * left in spawned for getSpawned to collect.
 */
package unnamed;

public final class Building extends Entity {
		
	public static final int[][] sizes = new int[][] {{2,2}, {2,2}, {3,2}, {2,2}, {3,2}, {2,2}, {1,1}, {2,2}};
	public static final int[] powerUse = new int[] { 0, 150, -50, -10, -50, -10, -20, -20 };
	public static final int[] costs = new int[] { 400, 500, 600, 600, 1500, 400, 350, 600 };
	public static final int[] buildTimes = new int[] { 0, 300, 400, 550, 600, 350, 300, 400 };
	public static final int[][] footprints = new int[][] {{2,2}, {2,2}, {2,2}, {2,2}, {3,2}, {2,2}, {1,1}, {2,2}};
	
	public Building(int type)
	{
		this.type = type;
		this.health = 1;
		this.facing = 0;
		this.width = sizes[type][0];
		this.height = sizes[type][1];
		this.kind = 1;
	}
	
	protected final void update(Grid grid, Roster[] rosters) {
				
		if (this.health <= 0)
		{
			// Clears footprints, not sizes, so for type 2 only a 2x2 block of its 3x2 area is
			// freed.
			for (int i = 0; i < footprints[this.type][0]; i++)
			{
				for (int j = 0; j < footprints[this.type][1]; j++)
				{
					grid.setObject(this.x + i, this.y + j, null);
				}
			}
		}
		else
		{			
			if (state == 0) {
				
				//Not enough money - do not place
				if ((rosters[getTeam()].getCredits() - buildTimes[getType()] / costs[getType()]) < 0)
					return;
				
				// Health gain per tick: type 0 gets cost/100, e.g. 400/100 = 4, reaching 400 from
				// 1 in 100 ticks; other types get 2*cost/buildTime, e.g. type 1 gets 1000/300 = 3
				// and pays 2 credits per tick.
				if (buildTimes[type] == 0)
				{
					health += costs[type] / 100;
				}
				else
				{
					health += (costs[type] << 1) / buildTimes[type];			
					rosters[getTeam()].addCredits(-2);
				}
				
				if (health >= getMaxHealth()) {
					
					health = getMaxHealth();					
					rosters[getTeam()].addBuilt(this.type);						
					// State 1 marks the building finished, so removeEntity then returns its power
					// use and built count.
					state = 1;
					
					//This structure type comes with a free unit
					if (getType() == 2) {
	
						Unit unit = new Unit(2);						
						unit.setDestination(this.x + 2, this.y);
						unit.setTeam(this.team);
						unit.setPosition(this.x + 2, this.y);
						unit.setDropOff(this.x + 2, this.y);
						spawned = unit;
					}
				}
				return;
			}
			
			if (repairing) {
				
				//Fully restored - stop
				if (health >= costs[getType()]) {
					
					repairing = false;
					health = costs[getType()];
					return;
				}

				//Not enough credits - stop
				else if (rosters[getTeam()].getCredits() <= 0) {
					
					repairing = false;
				}
				else {
					
					health++;
					rosters[getTeam()].addCredits(-1);
				}
			}
			
			//Offline buildings don't produce anything
			if (rosters[team].getPower() <= 0) {
				
				return;
			}
			
			//Produce
			if (hasOrder) {
				
				//Finish the unit
				if (ticks >= Unit.buildTimes[orderTarget]) {
					
					Unit unit = new Unit(orderTarget);
					
					int[] bounds = grid.getBounds(x, y, width, height, 2);				
					
					place:
					for (int i = bounds[0]; i <= bounds[2]; i++) {
						
						for (int j = bounds[1]; j <= bounds[3]; j++) {
							
							if (grid.inBounds(i, j) && grid.getObject(i, j) == null) {
								
								unit.setDestination(i, j);
								unit.setPosition(i, j);
								unit.setTeam(getTeam());
								// Drop-off is two cells right of the first kind 1, type 2 entity
								// in the roster, and is set only for unit type 2.
								Entity refinery = (Entity) rosters[getTeam()].findEntity(1, 2, 0)[0];
								if (unit.getType() == 2 && refinery != null)
									unit.setDropOff(refinery.x + 2, refinery.y);
								spawned = unit;
								hasOrder = false;
								ticks = 0;
								break place;
							}
						}
					}
					return;
				}
				else {
					
					// Each production tick costs unitCost / buildTime credits, by integer
					// division, and production pauses while credits would go negative.
					if ((rosters[getTeam()].getCredits() - Unit.unitCost[orderTarget] / Unit.buildTimes[orderTarget]) < 0)
					{
						return;
					}
					ticks++;
					rosters[getTeam()].addCredits(-Unit.unitCost[orderTarget] / Unit.buildTimes[orderTarget]);
				}
			}
	
			//Auto-Turret
			if (type == 6) {
				
				// The reload timer takes about 17 ticks at 0.06 each before the next shot.
				if (reload < 1)
				{
					reload += 0.06f;
					return;
				}
				
				// The inner break leaves only the current column, so a matching entity in a later
				// column replaces an earlier one.
				int[] bounds = grid.getBounds(x, y, width, height, 9);
				for (int i = bounds[0]; i <= bounds[2]; i++) {
					
					for (int j = bounds[1]; j <= bounds[3]; j++) {
						
						Entity tested = grid.getObject(i, j);
						
						if (tested != null && tested.getTeam() != this.team && tested.getKind() != 1 /*non-buildings*/) {
							
							attackTarget = tested;
							break;
						}
					}
				}
				
				//Forget the target
				if (attackTarget != null) {
	
					// Distance is truncated, so dx 8 and dy 7 gives sqrt(113) = 10.6, truncated to
					// 10, and the target is kept.
					if (attackTarget.getHealth() <= 0 || 10 < (int)Math.sqrt(
							(attackTarget.getX() - x) * (attackTarget.getX() - x) + 
							(attackTarget.getY() - y) * (attackTarget.getY() - y)))
						
						attackTarget = null;
				}
				
				//Turn to the last-seen enemy
				if (attackTarget != null)
				{
					facing = computeDirection(attackTarget.getX(), attackTarget.getY());									
	
					spawned = new Projectile(0,	x, y, attackTarget.getX(), attackTarget.getY(), facing, 10);
					reload = 0.0f;
				}
			}
		}
	}

	public final int getPowerUse(){
		
		return powerUse[type];
	}
	
	public final void repair() {
		
		this.repairing = true;
	}
		
	public final Entity getSpawned(){
		
		return this.spawned;
	}

	public final int getMaxHealth() {
		
		return costs[type];
	}

	//Orders this structure to build the specified unit
	public final void setOrder(int type) {
		
		// A second order while one is pending is ignored rather than queued.
		if (hasOrder)
			return;

		orderTarget = type;
		hasOrder = true;
	}
	
	public final int getTicks(){
		
		return this.ticks;
	}

	public final int getOrderTarget(){
		
		return this.orderTarget;
	}
	
	public final boolean isOrdered(){
		
		return this.hasOrder;
	}

	public final int getState(){
		
		return state;
	}
	
	public final void markDone(){
		
		state = 2;
	}
	
	public final void applyDamage(Projectile projectile)
	{
		int hurt = 0;
		
		//Projectile types 0 and 5 deal triple damage
		if (projectile.getType() != 0 && projectile.getType() != 5)
			hurt = projectile.getDamage();
		else
			hurt = projectile.getDamage() * 3;
		
		health -= hurt;
	}	
	
	/**
	 * 0 while under construction, 1 once finished, 2 after markDone.
	 */
	private int state = 0;
	
	private boolean repairing = false;
	
	private int orderTarget;
	
	private int ticks;
	
	private boolean hasOrder;
	
	/**
	 * Starts at 1 so a new turret can fire on its first armed tick.
	 */
	private float reload = 1;
	
	private Entity attackTarget;
}
