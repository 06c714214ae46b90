package unnamed;

public final class Building extends Entity {
		
	/**
	 * Per-type tables, indexed by typeId; all must keep eight entries. Footprints, not sizes,
	 * control which cells are cleared on destruction.
	 */
	public static final int[][] sizes = new int[][] {{2,2}, {2,2}, {3,2}, {2,2}, {3,2}, {2,2}, {1,1}, {2,2}};
	public static final int[] powerUse = new int[] { 0, 150, -50, -10, -50, -10, -20, -20 };
	public static final int[] costs = new int[] { 400, 500, 600, 600, 1500, 400, 350, 600 };
	public static final int[] buildTimes = new int[] { 0, 300, 400, 550, 600, 350, 300, 400 };
	public static final int[][] footprints = new int[][] {{2,2}, {2,2}, {2,2}, {2,2}, {3,2}, {2,2}, {1,1}, {2,2}};
	
	public Building(int type)
	{
		this.typeId = type;
		this.level = 1;
		this.kind = 0;
		this.width = sizes[type][0];
		this.height = sizes[type][1];
		this.rank = 1;
	}
	
	protected final void update(Grid grid, Roster[] rosters) {
				
		// Level doubles as health; at zero or below the building leaves the roster and its
		// footprint cells are emptied.
		if (this.level <= 0)
		{
			rosters[this.owner].removeUnit(typeId);
			
			for (int i = 0; i < footprints[this.typeId][0]; i++)
			{
				for (int j = 0; j < footprints[this.typeId][1]; j++)
				{
					grid.setObject(this.posX + i, this.posY + j, null);
				}
			}
		}
		else
		{			
			if (state == 0) {
				
				//Not enough money - do not place
				if ((rosters[getOwner()].getCredits() - buildTimes[getLevel()] / costs[getLevel()]) < 0)
					return;
				
				if (buildTimes[typeId] == 0)
				{
					// With build time 0, each tick adds one hundredth of the cost; type 0 at cost
					// 400 completes in 4 ticks.
					level += costs[typeId] / 100;
				}
				else
				{
					// Example: type 1 costs 500 over 300 ticks, so each tick adds 1000/300 = 3
					// health and takes 2 credits.
					level += (costs[typeId] << 1) / buildTimes[typeId];			
					rosters[getOwner()].addCredits(-2);
				}
				
				// Construction ends when health reaches the type's cost, which becomes its full
				// health.
				if (level >= getCost()) {
					
					level = getCost();					
					rosters[getOwner()].addUnit(this.typeId);						
					state = 1;
					
					//This structure type comes with a free unit
					if (getLevel() == 2) {
	
						Unit unit = new Unit(2);						
						unit.moveTo(this.posX + 2, this.posY);
						unit.setOwner(this.owner);
						unit.placeAt(this.posX + 2, this.posY);
						linked = unit;
					}
				}
				return;
			}
			
			if (placing) {
				
				//Fully restored - stop
				if (level >= costs[getLevel()]) {
					
					placing = false;
					level = costs[getLevel()];
					return;
				}

				//Not enough credits - stop
				else if (rosters[getOwner()].getCredits() <= 0) {
					
					placing = false;
				}
				else {
					
					level++;
					rosters[getOwner()].addCredits(-1);
				}
			}
			
			//Offline buildings don't produce anything
			if (rosters[owner].getPower() <= 0) {
				
				return;
			}
			
			//Produce
			if (hasOrder) {
				
				//Finish the unit
				if (ticks >= Unit.buildTimes[orderTarget]) {
					
					Unit unit = new Unit(orderTarget);
					
					int[] bounds = grid.getBounds(posX, posY, width, height, 2);				
					
					for (int i = bounds[0]; i <= bounds[2]; i++) {
						
						for (int j = bounds[1]; j <= bounds[3]; j++) {
							
							if (grid.inBounds(i, j) && grid.getObject(i, j) == null) {
								
								unit.moveTo(i, j);
								unit.setOwner(getOwner());
								linked = unit;
								hasOrder = false;
								ticks = 0;
								break;
							}
						}
					}
					return;
				}
				else {
					
					// Per-tick charge is the unit's cost divided by its build time, using integer
					// division, so any remainder of the cost is never charged.
					if ((rosters[getOwner()].getCredits() - Unit.costs[orderTarget] / Unit.buildTimes[orderTarget]) < 0)
					{
						return;
					}
					ticks++;
					rosters[getOwner()].addCredits(-Unit.costs[orderTarget] / Unit.buildTimes[orderTarget]);
				}
			}
	
			//Auto-Turret
			if (typeId == 6) {
				
				// Scale acts as a reload timer: about 17 ticks at 0.06 each before the next shot.
				if (scale < 1)
				{
					scale += 0.06f;
					return;
				}
				
				int[] bounds = grid.getBounds(posX, posY, width, height, 9);
				for (int i = bounds[0]; i <= bounds[2]; i++) {
					
					for (int j = bounds[1]; j < bounds[3]; j++) {
						
						Entity tested = grid.getObject(i, j);
						
						if (tested != null && tested.getOwner() != this.owner && tested.getKind() != 1 /*non-buildings*/) {
							
							attackTarget = tested;
							break;
						}
					}
				}
				
				//Forget the target
				if (attackTarget != null) {
	
					// Targets farther than 10 cells, after truncating the root, or with no health
					// are dropped.
					if (attackTarget.getHealth() <= 0 || 10 < (int)Math.sqrt(
							(attackTarget.getPosX() - posX) * (attackTarget.getPosX() - posX) + 
							(attackTarget.getPosY() - posY) * (attackTarget.getPosY() - posY)))
						
						attackTarget = null;
				}
				
				//Turn to the last-seen enemy
				if (attackTarget != null)
				{
					kind = directionTo(attackTarget.getPosX(), attackTarget.getPosY());									
	
					linked = new Projectile(0,	posX, posY, attackTarget.getPosX(), attackTarget.getPosY(), kind, 10);
					scale = 0.0f;
				}
			}
		}
	}

	public final int getPowerUse(){
		
		return powerUse[typeId];
	}
	
	public final void enable() {
		
		this.placing = true;
	}
		
	public final Entity getLinkedEntity(){
		
		return this.linked;
	}

	public final int getCost() {
		
		return costs[typeId];
	}

	//Orders this structure to build the specified unit
	public final void setOrder(int type) {
		
		// A new order is ignored until the current one finishes.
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
	
	public final void takeHit(Projectile projectile)
	{
		int hurt = 0;
		
		//Projectile types 0 and 5 deal triple damage
		if (projectile.getLevel() != 0 && projectile.getLevel() != 5)
			hurt = projectile.getDamage();
		else
			hurt = projectile.getDamage() * 3;
		
		level -= hurt;
	}	
	
	private int state = 0;
	
	private boolean placing = false;
	
	private int orderTarget;
	
	private int ticks;
	
	private boolean hasOrder;
	
	private float scale = 1;
	
	private Entity attackTarget;
}
