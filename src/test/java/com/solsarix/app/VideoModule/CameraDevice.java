// Stand-in for the camera device behind CameraView in tests: takeVideo "records" until stopVideo or finishRecording, then a short clip is in the file the code asked for and CameraView's own callbacks report onVideoTaken.
package com.solsarix.app.VideoModule;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.size.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;

@Implements(value = CameraView.class, isInAndroidSdk = false)
public class CameraDevice extends ShadowViewGroup {

    private static CameraDevice recording;

    @RealObject
    private CameraView view;
    private File file;

    /** Nothing to open: the device is always ready. */
    @Implementation
    protected void open() {
    }

    @Implementation
    protected void takeVideo(File file, int durationInMillis) {
        this.file = file;
        recording = this;
    }

    @Implementation
    protected boolean isTakingVideo() {
        return file != null;
    }

    @Implementation
    protected void stopVideo() {
        finish();
    }

    /** The file of the video being taken, or null. */
    public static File recordingFile() {
        return recording == null ? null : recording.file;
    }

    /** Ends the video being taken, as its time limit would. */
    public static void finishRecording() {
        recording.finish();
    }

    private void finish() {
        if (file == null) return;
        File taken = file;
        file = null;
        recording = null;
        try {
            Clips.video(taken, 2);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        VideoResult.Stub stub = ReflectionHelpers.callConstructor(VideoResult.Stub.class);
        stub.file = taken;
        stub.size = new Size(Clips.WIDTH, Clips.HEIGHT);
        stub.facing = Facing.BACK;
        stub.endReason = VideoResult.REASON_USER;
        Object callbacks = ReflectionHelpers.getField(view, "mCameraCallbacks");
        ReflectionHelpers.callInstanceMethod(callbacks, "dispatchOnVideoTaken",
                ClassParameter.from(VideoResult.Stub.class, stub));
    }
}
