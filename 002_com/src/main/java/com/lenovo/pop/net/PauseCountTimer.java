package com.lenovo.pop.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTick every interval ms on the main thread, counting from 1, until maxCount ticks
 * (then onFinish) or cancel. A timer that is not continuous ticks once.
 */
public abstract class PauseCountTimer {
	private final int maxCount;
	private final long interval;
	private final boolean isContinuous;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int count;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			count++;
			onTick(count);
			if (isContinuous && count < maxCount) {
				handler.postDelayed(this, interval);
			} else {
				onFinish();
			}
		}
	};

	public PauseCountTimer(int maxCount, long interval, boolean isContinuous) {
		this.maxCount = maxCount;
		this.interval = interval;
		this.isContinuous = isContinuous;
	}

	public final void start() {
		handler.removeCallbacks(tick);
		count = 0;
		handler.postDelayed(tick, interval);
	}

	public final void cancel() {
		handler.removeCallbacks(tick);
	}

	public abstract void onTick(int currCount);

	public abstract void onFinish();
}
