package com.solsarix.app.VideoModule;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric's MediaExtractor, telling the end of the samples (track -1) and their times as a
 * device's extractor does, so that Transcoder's readers finish.
 */
@Implements(MediaExtractor.class)
public class EndingMediaExtractor extends ShadowMediaExtractor {

    /** Bytes read so far of the selected track, or -1 at its end. */
    private int position() {
        int track = super.getSampleTrackIndex();
        if (track < 0) return -1;
        int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        List<?> tracks = ReflectionHelpers.getField(this, "tracks");
        byte[] data = ReflectionHelpers.getField(tracks.get(track), "sampleData");
        return positions[track] >= data.length ? -1 : positions[track];
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return position() < 0 ? -1 : super.getSampleTrackIndex();
    }

    /** One kilobyte of samples a tenth of a second. */
    @Implementation
    protected long getSampleTime() {
        int position = position();
        return position < 0 ? -1 : position / 1024 * 100000L;
    }
}
