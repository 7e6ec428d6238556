/*
 * Mirrors the Android Activity callbacks one for one, with the same parameters. Only onCreate is
 * declared to throw a checked exception, so whatever calls it must handle that.
 */
package com.dalrodex.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity callbacks that ActivityLifeCycleListenersHolder hands on to each listener.
 */
public interface ActivityLifeCycle {

	void onCreate(Bundle savedInstanceState) throws Exception;

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onBackPressed();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);
}
