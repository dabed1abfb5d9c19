// Stand-in for Spotlight's SpotlightListener (not served).
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
