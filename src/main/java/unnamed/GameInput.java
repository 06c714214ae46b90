/*
 * Callbacks Level sends each listener: per-tick updates, finished buildings, and entities added or
 * removed.
 */
package unnamed;

public interface GameInput {
	// Physic change
	public void onUpdate(Entity obj);
	public void onBuilt(Building obj);

	// ManageMent
	public void onAdded(Entity obj);
	public void onRemoved(Entity obj);
}
