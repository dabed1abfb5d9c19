/*
 * Callbacks for reacting to a track starting or pausing playback.
 */
package com.solsarix.app.Visualizer.Services;

public interface Playable {
    Void ontrackPlay();
    Void ontrackPause();

}
