/*
 * Counts frames in a one-second window beginning at windowStart, and lastFps keeps the previous
 * window's total.
 */
package unnamed;

public final class FpsCounter {
	public int lastFps;
	public int frameCount;
	long windowStart = 0L;
	
}
