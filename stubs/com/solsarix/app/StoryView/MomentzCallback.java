// Stand-in for the StoryView library's MomentzCallback (not in the first commit): told of each item as it shows, and when the last one ends.
package com.solsarix.app.StoryView;

import android.view.View;

public interface MomentzCallback {
    void done();

    void onNextCalled(View view, Momentz momentz, int index, String url, String name, String caption);
}
