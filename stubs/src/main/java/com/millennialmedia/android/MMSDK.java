// Stand-in for the MillennialMedia SDK's set-up entry point: nothing to set up.
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }
}
