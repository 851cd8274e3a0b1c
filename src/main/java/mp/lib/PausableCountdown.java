package mp.lib;

/**
 * Countdown that can be paused and resumed while a thread
 * waits for it in awaitTimeout().
 */
public final class PausableCountdown {
	
	/**
	 * Each countdown has its own monitor, so pausing, resuming or cancelling one
	 * wakes only the thread waiting on that one.
	 */
	public final Object lock = new Object();
	
	public volatile long remainingMillis;
	public volatile boolean paused = true;
	public volatile boolean timedOut = false;
	public volatile long pausedAtMillis = -1;
	
	public PausableCountdown(long timeoutMillis) {
		remainingMillis = timeoutMillis;
	}
	
	/**
	 * Blocks the calling thread until the countdown ends
	 * or is cancelled.
	 * 
	 * @throws InterruptedException
	 */
	public void awaitTimeout() throws InterruptedException {
		pausedAtMillis = System.currentTimeMillis();
		synchronized (lock) {
			while (!timedOut) {
				if (paused) {
					timedOut = true;
					// Clamped to at least 1 ms because wait(0) waits with no timeout. timedOut is
					// set before waiting, so the loop ends after this wait unless pause or resume
					// clears it meanwhile.
					lock.wait(Math.max(1, remainingMillis));
				} else {
					lock.wait();
				}
			}
		}
		paused = false;
	}
	
	/**
	 * Ends the countdown and wakes up the thread
	 * waiting in awaitTimeout().
	 */
	public void cancel() {
		synchronized (lock) {
			timedOut = true;
			paused = false;
			lock.notifyAll();
		}
	}
	
	/**
	 * Sets the paused flag, if not set yet, and
	 * records the current time in pausedAtMillis.
	 */
	public void pause() {
		synchronized (lock) {
			if (!paused) {
				pausedAtMillis = System.currentTimeMillis();
				paused = true;
				timedOut = false;
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * Clears the paused flag, if set, and subtracts the time
	 * passed since pausedAtMillis from remainingMillis.
	 */
	public void resume() {
		synchronized (lock) {
			if (paused) {
				paused = false;
				timedOut = false;
				long now = System.currentTimeMillis();
				// pausedAtMillis starts at -1, and no time is subtracted until a pause time has
				// been recorded.
				if (pausedAtMillis > 0) {
					remainingMillis -= now - pausedAtMillis;
				}
				pausedAtMillis = now;
				lock.notifyAll();
			}
		}
	}
}
