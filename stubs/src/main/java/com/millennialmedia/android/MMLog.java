// Stand-in for the MillennialMedia SDK's log settings: the level is only kept.
package com.millennialmedia.android;

public final class MMLog {

    private static int sLogLevel;

    private MMLog() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }
}
