/*
 * Declares four callbacks for a RangeSeekBarView, each passed that view, an int index and a float
 * value, for creation and for the start, progress and stop of seeking.
 */
package com.solsarix.app.VideoModule.callback;

import com.solsarix.app.VideoModule.CustomViews.RangeSeekBarView;

public interface OnRangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
