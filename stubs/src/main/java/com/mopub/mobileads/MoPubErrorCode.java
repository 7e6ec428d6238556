// Stand-in for the MoPub SDK's error codes: only the codes the adapters translate.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    SERVER_ERROR,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE
}
