// Stand-in for ExoPlayer's pre-2.12 ExoPlayerFactory: builds 2.14.2's SimpleExoPlayer through SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(contextOf(renderersFactory), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }

    /** The Builder needs a Context; the callers hand theirs to DefaultRenderersFactory, which keeps it. */
    private static Context contextOf(RenderersFactory renderersFactory) {
        try {
            // Unlike ExoPlayer, which takes any RenderersFactory here, this stub refuses anything
            // but a DefaultRenderersFactory and throws IllegalArgumentException.
            Field context = DefaultRenderersFactory.class.getDeclaredField("context");
            context.setAccessible(true);
            return (Context) context.get(renderersFactory);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("A DefaultRenderersFactory is needed", e);
        }
    }
}
