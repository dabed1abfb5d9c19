// Stand-in for Spotlight's SpotlightConfig (not served): the shared settings a SpotlightView.Builder starts from.
package com.wooplr.spotlight;

import android.graphics.Color;

/**
 * Only setters are public here, whereas the library's SpotlightConfig also offers getters and
 * further settings such as the mask colour.
 */
public class SpotlightConfig {
    long introAnimationDuration = 400;
    boolean revealAnimationEnabled = true;
    boolean performClick;
    long fadingTextDuration = 400;
    int headingTvColor = Color.WHITE;
    int headingTvSize = 24;
    int subHeadingTvColor = Color.WHITE;
    int subHeadingTvSize = 16;
    long lineAnimationDuration = 300;
    int lineAndArcColor = Color.WHITE;
    boolean dismissOnTouch;
    boolean dismissOnBackpress;

    public void setIntroAnimationDuration(long introAnimationDuration) {
        this.introAnimationDuration = introAnimationDuration;
    }

    public void setRevealAnimationEnabled(boolean revealAnimationEnabled) {
        this.revealAnimationEnabled = revealAnimationEnabled;
    }

    public void setPerformClick(boolean performClick) {
        this.performClick = performClick;
    }

    public void setFadingTextDuration(long fadingTextDuration) {
        this.fadingTextDuration = fadingTextDuration;
    }

    public void setHeadingTvColor(int headingTvColor) {
        this.headingTvColor = headingTvColor;
    }

    public void setHeadingTvSize(int headingTvSize) {
        this.headingTvSize = headingTvSize;
    }

    public void setSubHeadingTvColor(int subHeadingTvColor) {
        this.subHeadingTvColor = subHeadingTvColor;
    }

    public void setSubHeadingTvSize(int subHeadingTvSize) {
        this.subHeadingTvSize = subHeadingTvSize;
    }

    public void setLineAnimationDuration(long lineAnimationDuration) {
        this.lineAnimationDuration = lineAnimationDuration;
    }

    public void setLineAndArcColor(int lineAndArcColor) {
        this.lineAndArcColor = lineAndArcColor;
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setDismissOnBackpress(boolean dismissOnBackpress) {
        this.dismissOnBackpress = dismissOnBackpress;
    }

    SpotlightConfig copy() {
        SpotlightConfig c = new SpotlightConfig();
        c.introAnimationDuration = introAnimationDuration;
        c.revealAnimationEnabled = revealAnimationEnabled;
        c.performClick = performClick;
        c.fadingTextDuration = fadingTextDuration;
        c.headingTvColor = headingTvColor;
        c.headingTvSize = headingTvSize;
        c.subHeadingTvColor = subHeadingTvColor;
        c.subHeadingTvSize = subHeadingTvSize;
        c.lineAnimationDuration = lineAnimationDuration;
        c.lineAndArcColor = lineAndArcColor;
        c.dismissOnTouch = dismissOnTouch;
        c.dismissOnBackpress = dismissOnBackpress;
        return c;
    }
}
