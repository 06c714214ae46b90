package unnamed;

final class RenderThread extends Thread {

	private final GameCanvas2 canvas;

	RenderThread(final GameCanvas2 canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		// Each loop runs one game tick and one repaint, then sleeps to hold a rate of about
		// frameDelay frames per second.
		while (canvas.running) {
			
			canvas.level.update();
			canvas.repaint();
			System.gc();
			// This is time spent since the previous frame ended, not sleep time; a frameDelay of 0
			// throws on the division.
			long sleepTime = System.currentTimeMillis() - canvas.frameTime;
			try {
				if (sleepTime < 1000 / canvas.frameDelay)
					Thread.sleep(1000 / canvas.frameDelay - sleepTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			canvas.frameTime = System.currentTimeMillis();
			if (canvas.stats.windowStart == 0L)
				canvas.stats.windowStart = System.currentTimeMillis();
			// Frames are counted until a second has passed, then published to lastFps and the
			// window starts again.
			if (System.currentTimeMillis() - canvas.stats.windowStart < 1000L) {
				canvas.stats.frameCount++;
				continue;
			}
			canvas.stats.lastFps = canvas.stats.frameCount;
			canvas.stats.frameCount = 0;
			canvas.stats.windowStart = System.currentTimeMillis();
		}
	}

}
