/*
 * Forwards each Android lifecycle callback, once the superclass has run it, to the listeners of
 * one ActivityLifeCycleListenersHolder, together with the data that event carries: the saved
 * state, the new intent, the activity result or the bundle to save into. onCreate sets the view
 * and the application context and registers the ads lifecycle before notifying CREATE, so that
 * listener is already in the holder when CREATE goes out. Back is the one callback that skips the
 * superclass.
 */
package com.dalrodex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalrodex.ads.ActivityLifeCycleListenersHolder;
import com.dalrodex.ads.ActivityLifeCycleListenersHolder.LifeCycleBundle;
import com.dalrodex.ads.ActivityLifeCycleListenersHolder.LifeCycleEvent;
import com.dalrodex.ads.AdsLifeCycleFactoryAbstract;
import com.dalrodex.utils.AppContextHolder;

/**
 * Stands for the game's activity: its content is the game's view, and it hands each of its
 * lifecycle callbacks on to the ads lifecycle.
 */
public class GameActivity extends Activity {

	private final ActivityLifeCycleListenersHolder mLifeCycleListenersHolder = new ActivityLifeCycleListenersHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ads lifecycle adds its container into this view, the content's first child, which is
		// where GameJobsTest looks for it.
		setContentView(new FrameLayout(this));
		// Set before the factory is asked for a lifecycle, so the context is in place when the
		// CREATE event reaches it.
		AppContextHolder.setApplicationContext(this);
		mLifeCycleListenersHolder.addListener(AdsLifeCycleFactoryAbstract.getLifeCycle(this));
		notifyLifeCycle(LifeCycleEvent.CREATE, new LifeCycleBundle(savedInstanceState));
	}

	@Override
	protected void onStart() {
		super.onStart();
		notifyLifeCycle(LifeCycleEvent.START, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyLifeCycle(LifeCycleEvent.RESUME, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		notifyLifeCycle(LifeCycleEvent.PAUSE, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		notifyLifeCycle(LifeCycleEvent.STOP, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		notifyLifeCycle(LifeCycleEvent.DESTROY, null);
	}

	/**
	 * The game decides what back does, so the activity is not finished here.
	 */
	@Override
	public void onBackPressed() {
		notifyLifeCycle(LifeCycleEvent.BACK_PRESSED, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		notifyLifeCycle(LifeCycleEvent.NEW_INTENT, new LifeCycleBundle(intent));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		notifyLifeCycle(LifeCycleEvent.ACTIVITY_RESULT, new LifeCycleBundle(requestCode, resultCode, data));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Notified after the superclass has written its state, so listeners write into the same
		// bundle.
		notifyLifeCycle(LifeCycleEvent.SAVE_INSTANCE_STATE, new LifeCycleBundle(outState));
	}

	private void notifyLifeCycle(LifeCycleEvent event, LifeCycleBundle data) {
		mLifeCycleListenersHolder.notifyAllLifeCycleListeners(event, data);
	}
}
