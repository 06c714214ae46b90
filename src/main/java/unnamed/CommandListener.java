/*
 * Declares a callback that passes a single int value to whoever implements it.
 */
package unnamed;

public interface CommandListener {
	public void onValue(int value);
}
