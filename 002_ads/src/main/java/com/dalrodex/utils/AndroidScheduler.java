package com.dalrodex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper after a delay.
 */
public class AndroidScheduler {

	public static void scheduleTask(Runnable task, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
	}
}
