// Stand-in for the maker's remote logger: writes each message to the Android log.
package com.mominis.logger;

import android.util.Log;

public class RemoteLogger {

    private static final Factory FACTORY = new Factory();

    public static class Factory {

        private final RemoteLogger mLogger = new RemoteLogger();

        public RemoteLogger getRemoteLogger() {
            return mLogger;
        }
    }

    public static Factory getFactory() {
        return FACTORY;
    }

    public void log(int level, String tag, String message, boolean flag) {
        Log.println(level, tag, message);
    }
}
