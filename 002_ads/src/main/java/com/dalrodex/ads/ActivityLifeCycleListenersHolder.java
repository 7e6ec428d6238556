package com.dalrodex.ads;

import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

import java.util.ArrayList;

/**
 * Fans each lifecycle event out to every registered listener, in the order they were added.
 */
public class ActivityLifeCycleListenersHolder {

	private static final String TAG = ActivityLifeCycleListenersHolder.class
			.getSimpleName();
	/**
	 * Duplicates are not checked, so a listener added twice is called twice per event;
	 * removeListener drops only one occurrence.
	 */
	private ArrayList<ActivityLifeCycle> mLifeCycleListeners = new ArrayList<ActivityLifeCycle>();

	/**
	 * Container to hold all the needed data for the
	 * {@link ActivityLifeCycle} listener.
	 * <ul>
	 * <li>{@link #LifeCycleBundle(Bundle)} Use for
	 * {@link ActivityLifeCycleListenersHolder#notifyAllLifeCycleListeners(LifeCycleEvent, LifeCycleBundle)} with a value for {@code instanceState}</li>
	 * <li>{@link #LifeCycleBundle(int, int, Intent)} Use for
	 * {@link ActivityLifeCycleListenersHolder#notifyAllLifeCycleListeners(LifeCycleEvent, LifeCycleBundle)} with a value for {@code data}</li>
	 * </ul>
	 *
	 */
	public static class LifeCycleBundle {
		public Bundle instanceState;
		public Intent data;
		public int requestCode;
		public int resultCode;

		/**
		 * Use for
		 * {@link ActivityLifeCycleListenersHolder#notifyAllLifeCycleListeners(LifeCycleEvent, LifeCycleBundle)}
		 * with a {@link LifeCycleEvent#CREATE} and {@link LifeCycleEvent#SAVE_INSTANCE_STATE}
		 * event.
		 * @param instanceState a {@link android.os.Bundle Bundle}.
		 */
		public LifeCycleBundle(Bundle instanceState) {
			// Leaves data null and the codes at 0, so it suits only CREATE and
			// SAVE_INSTANCE_STATE.
			this.instanceState = instanceState;
		}

		public LifeCycleBundle(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		/**
		 * Used for NEW_INTENT; requestCode and resultCode stay 0 and instanceState stays null.
		 */
		public LifeCycleBundle(Intent data) {
			this.data = data;
		}
	}

	public static enum LifeCycleEvent {
		CREATE, START, RESUME, PAUSE, STOP, DESTROY, BACK_PRESSED, NEW_INTENT, ACTIVITY_RESULT, SAVE_INSTANCE_STATE
	}
	/**
	 * Add an {@link com.dalrodex.lifecycle.ActivityLifeCycle} listener.
	 *
	 * @param listener - listener to add.
	 */
	public void addListener(ActivityLifeCycle listener) {
		mLifeCycleListeners.add(listener);
	}

	public boolean removeListener(ActivityLifeCycle listener) {
		return mLifeCycleListeners.remove(listener);

	}

	public void notifyAllLifeCycleListeners(LifeCycleEvent lifeCycleEvent,
			LifeCycleBundle data) {
		if (mLifeCycleListeners != null) {
			// Listeners must not add or remove listeners from inside a callback, because changing
			// the ArrayList during this loop throws ConcurrentModificationException.
			for (ActivityLifeCycle listener : mLifeCycleListeners) {
				switch (lifeCycleEvent) {
				case ACTIVITY_RESULT:
					// ACTIVITY_RESULT, CREATE, NEW_INTENT and SAVE_INSTANCE_STATE read from data,
					// so it must be non-null for them; the other events ignore it.
					listener.onActivityResult(data.requestCode,
							data.resultCode, data.data);
					break;
				case BACK_PRESSED:
					listener.onBackPressed();
					break;
				case CREATE:
					// Only onCreate is guarded. A failure there is logged and the remaining
					// listeners still get CREATE; an exception from any other callback stops the
					// loop.
					try {
						listener.onCreate(data.instanceState);
					} catch (Exception e) {
						L.e(TAG, "Got an exception in onCreate method: " + e);
					}
					break;
				case DESTROY:
					listener.onDestroy();
					break;
				case NEW_INTENT:
					listener.onNewIntent(data.data);
					break;
				case PAUSE:
					listener.onPause();
					break;
				case RESUME:
					listener.onResume();
					break;
				case START:
					listener.onStart();
					break;
				case STOP:
					listener.onStop();
					break;
				case SAVE_INSTANCE_STATE:
					listener.onSaveInstanceState(data.instanceState);
					break;
				default:
					break;
				}
			}
		}
	}

}
