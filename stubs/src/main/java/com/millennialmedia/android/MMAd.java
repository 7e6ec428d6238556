// Stand-in for the MillennialMedia SDK's ad type: the type its listener receives.
package com.millennialmedia.android;

public interface MMAd {
}
