// Stand-in for the MillennialMedia SDK's exception: carries the SDK's error code.
package com.millennialmedia.android;

public class MMException extends Exception {

    private final int mCode;

    public MMException(int code) {
        super("MillennialMedia error " + code);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
