package unnamed;

/**
 * Receives the grid cells that changed.
 */
public interface GameListener {
	// Level change code.
	public void setCell(int x, int y, byte code);
}
