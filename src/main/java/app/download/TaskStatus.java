/*
 * Tracks a download's byte count, percentage, phase, attempts and error, and is updated from the
 * downloading thread. fail and start both clear the counters through reset before setting phase 2
 * or 0. reset leaves the phase, error, pause and finished flags as they were.
 */
package app.download;

public class TaskStatus {

	private long bytesDone;
	private int attempts;
	private Throwable error;
	private int phase;
	private boolean paused;
	private boolean finished;
	private long total;
	private int percent;
	private String message;
	private int code;

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public TaskStatus() {
		reset();
		this.percent = 0;

	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void fail(Throwable t) throws DownloadException {
		reset();
		this.phase = 2;
		this.error = t;
	}

	public void start() throws DownloadException {
		reset();
		this.phase = 0;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void reset() {
		this.code = -1;
		this.attempts = 0;
		this.message = null;
		this.total = 0;
		this.bytesDone = 0;
		this.percent = 0;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getPercent() {
		return this.percent;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void addProgress(long n) {
		this.bytesDone += n;
		if (this.total > 0) {
			// Multiplying before dividing keeps precision: 150 bytes of 400 gives 15000 / 400 =
			// 37. With total 0 the percent is left unchanged.
			this.percent = (int) (this.bytesDone * 100L / this.total);

			if (this.percent > 100) {
				this.percent = 100;
			}
		}
		// block the downloading thread while paused
		while (this.paused)
			try {
				// An interrupt is swallowed and the loop keeps polling every 150 ms until paused
				// is cleared.
				Thread.sleep(150L);
			} catch (InterruptedException ignored) {
			}
	}
}
