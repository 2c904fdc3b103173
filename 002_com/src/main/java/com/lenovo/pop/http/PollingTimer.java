/*
 * All state is used on the main thread. start posts the tick runnable, each run counts and reposts
 * itself, and pause and cancel remove the pending post.
 */
package com.lenovo.pop.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTick up to count times, interval ms apart, on the main thread, then onFinish. While
 * paused no time is counted; resume waits a full interval before the next tick.
 */
public abstract class PollingTimer {
	private final int count;
	private final long interval;
	private final boolean tickAtStart;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int ticks;
	private boolean paused;
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (cancelled || paused) {
				return;
			}
			// Finish comes one run after the last tick. With count 3, interval 1000 and
			// tickAtStart false, ticks come at 1, 2 and 3 s and onFinish at 4 s; count 0 finishes
			// at the first run.
			if (ticks >= count) {
				cancelled = true;
				onFinish();
				return;
			}
			ticks++;
			onTick(ticks);
			// onTick may call pause or cancel, so the flags are checked again before reposting.
			if (!cancelled && !paused) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public PollingTimer(int count, long interval, boolean tickAtStart) {
		this.count = count;
		this.interval = interval;
		this.tickAtStart = tickAtStart;
	}

	/**
	 * Gets the 1-based number of this tick, not the total count.
	 */
	public abstract void onTick(int count);

	public abstract void onFinish();

	public final void start() {
		ticks = 0;
		paused = false;
		cancelled = false;
		handler.postDelayed(tick, tickAtStart ? 0 : interval);
	}

	public final void pause() {
		paused = true;
		handler.removeCallbacks(tick);
	}

	public final void resume() {
		if (paused && !cancelled) {
			paused = false;
			handler.postDelayed(tick, interval);
		}
	}

	public final void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}
}
