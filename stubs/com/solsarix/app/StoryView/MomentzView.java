// Stand-in for the StoryView library's MomentzView (not in the first commit): one story item, its view, how many seconds it shows, and its url, name and caption.
package com.solsarix.app.StoryView;

import android.view.View;

public class MomentzView {
    private final View view;
    private int durationInSeconds;
    private final String url;
    private final String name;
    private final String caption;

    public MomentzView(View view, int durationInSeconds, String url, String name, String caption) {
        this.view = view;
        this.durationInSeconds = durationInSeconds;
        this.url = url;
        this.name = name;
        this.caption = caption;
    }

    public View getView() {
        return view;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }
}
