/*
 * Gives every BaseActivity a usage-time counter that runs only while LockScreenHelper reports a
 * top screen state of 1. Elapsed time is added to the static HomeActivity.lastAdShownTime on each
 * touch and every 3 seconds by a runnable that re-posts itself; it starts in onResume and stops in
 * onPause. When the total passes getTopScreenDelay, CthTrackActivity is started.
 */
package com.LorreLio.potobase.base;

import android.view.MotionEvent;

import com.LorreLio.cthulhu.lockscreen.LockScreenHelper;
import com.LorreLio.potobase.CthTrackActivity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;

public abstract class BaseActivity extends MainBaseActivity {
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		accumulateTime();
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Adds the time since lastActiveTime, then restarts the interval. For example, a last value of
	 * 10,000 ms and a current time of 13,000 ms adds 3,000. A value of 0 (never started) or -1
	 * (paused) adds nothing.
	 */
	protected void accumulateTime() {
		if (!isTopScreenOn()) return;
		if (lastActiveTime > 0) {
			HomeActivity.lastAdShownTime += System.currentTimeMillis() - lastActiveTime;
			lastActiveTime = System.currentTimeMillis();
			showTopScreenIfDue();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startIdleTimer();
	}

	@Override
	protected void onPause() {
		stopIdleTimer();
		super.onPause();
	}
	private Runnable idleChecker = new Runnable() {
		@Override
		public void run() {
			accumulateTime();
			postRunnableDelayed(idleChecker, 3000);
		}
	};

	protected void startIdleTimer() {
		if (isTopScreenOn()) {
			lastActiveTime = System.currentTimeMillis();
			postRunnableDelayed(idleChecker, 3000);
		}
	}

	private long lastActiveTime = 0;

	protected void stopIdleTimer() {
		if (isTopScreenOn()) {
			accumulateTime();
			// Setting -1 stops later touches from adding time until startIdleTimer records a fresh
			// timestamp.
			lastActiveTime = -1;
		}
		// Cancelled whatever the state now, as the checker re-posts itself while it runs.
		cancelRunnable(idleChecker);
	}

	private boolean isTopScreenOn() {
		return LockScreenHelper.getTopScreenState() == 1;
	}
	private void showTopScreenIfDue() {
		long infoLockerShowTime = LockScreenHelper.getTopScreenDelay();
		if (isTopScreenOn() && HomeActivity.lastAdShownTime > infoLockerShowTime) {
			// Subtracting instead of resetting carries the excess over: a total of 70,000 with a
			// delay of 60,000 leaves 10,000.
			HomeActivity.lastAdShownTime -= infoLockerShowTime;
			CthTrackActivity.start(activity);
		}
	}

}
