package unnamed;

import java.util.Vector;

public final class Roster {
	
	public Roster() {

		// Row 0 counts nine subtypes for kind 0 and row 1 eight for kind 1; an entity's type must
		// fit its row.
		typeCounts[0] = new int[9];
		typeCounts[1] = new int[8];
		
		// Ids come from a static counter that never resets, so they grow across all rosters for
		// the process's lifetime.
		id = nextId;
		nextId++;

		credits = 2000;
		entities = new Vector();
	}
	
	/**
	 * Slot 0 is always available; every other slot needs a count of type 0, plus one or two more
	 * types, above zero.
	 */
	public final boolean[] getAvailability() {
		
		boolean[] result = new boolean[8];
		
		result[0] = true;
		result[1] = builtCounts[0] != 0;
		result[2] = builtCounts[1] != 0 && builtCounts[0] != 0;
		result[3] = builtCounts[2] != 0 && builtCounts[0] != 0;
		result[4] = builtCounts[3] != 0 && builtCounts[0] != 0;		
		result[5] = builtCounts[2] != 0 && builtCounts[0] != 0;		
		result[6] = builtCounts[7] != 0 && builtCounts[4] != 0 && builtCounts[0] != 0;		
		result[7] = builtCounts[2] != 0 && builtCounts[0] != 0;	
		
		return result;
	}

	public final int getTypeCount(int type){
		
		return this.builtCounts[type];
	}
	
	public final void addPower(int power){
		
		this.power += power;
	}
	
	public final int getPower(){
		
		return power;
	}
	
	public final void addCredits(int credits){
		
		this.credits += credits;
	}
		
	public final int getCredits(){
		
		return this.credits;
	}
	
	/**
	 * Counts a finished building; builtCounts has eight slots, so types must be 0..7.
	 */
	public final void addBuilt(int type) {
		
		builtCounts[type]++;
		builtCount++;
	}
	
	public final void removeBuilt(int type) {

		builtCounts[type]--;
		builtCount--;
	}
	
	public final int getId(){
		
		return id;
	}
	
	public final void addEntity(Entity entity) {
		
		entities.addElement(entity);
		typeCounts[entity.getKind()][entity.getType()]++;
		
		if (entity.getKind() == 0)
			unitCount++;
	}
	
	/**
	 * Kind 1 entities that were built return their power use and their count on removal. Entities
	 * must be removed at most once, or the counts go negative.
	 */
	public final void removeEntity(Entity entity) {
		
		if (entity.getKind() == 1) {
			
			Building building = (Building)entity;
			if (building.getState() != 0) {
				power -= building.getPowerUse();
				removeBuilt(building.getType());
			}
		}
		
		if (entity.getKind() == 0)
			unitCount--;
		
		typeCounts[entity.getKind()][entity.getType()]--;
		entities.removeElement(entity);
	}
	
	/**
	 * Returns the entity and its index, so a caller can pass index + 1 to resume the scan; both
	 * are null when nothing is found.
	 */
	public final Object[] findEntity(int kind, int type, int startIndex){
		
		Entity entity = null;
		
		try
		{				
		//Find the entity of the specified type
		for (int i = startIndex; i < entities.size(); i++){	
	
			if ((entity = (Entity)entities.elementAt(i)).getKind() == kind &&
				entity.getType() == type){	
	
				return new Object[] { entity, new Integer(i) };
			}
		}
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		//Nothing was found
		return new Object[] { null, null };		
	}
		
	/**
	 * Counts only kind 1 entities by subtype.
	 */
	public final int countType(int type){
		
		return typeCounts[1][type];
	}
	
	
	private int id;
	
	private static int nextId = 0;
	
	private int credits = 0;
	
	private int power = 0;
	
	private int[][] typeCounts = new int[2][];

	private int[] builtCounts = new int[8];
	
	private int unitCount = 0;
	
	private int builtCount = 0;
	
	private Vector entities;
}
