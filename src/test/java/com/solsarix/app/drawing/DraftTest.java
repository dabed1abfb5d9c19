package com.solsarix.app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.Drawing.Main.DraftViewActivity;
import com.solsarix.app.Drawing.Main.PlayerActivity;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    private static final String FINAL = "gs://app/b1/images/final.mp4";

    @Before
    public void seedDraft() {
        Map<String, Object> questionset = new HashMap<>();
        questionset.put("type", "drawing");
        questionset.put("subtype", "d01");
        Map<String, Object> board = new HashMap<>();
        board.put("title", "Sea");
        board.put("questionset", questionset);
        board.put("questionsetId", "abc");
        board.put("uploadedImages", Arrays.asList(FINAL, "gs://app/b1/images/s1.mp4", "gs://app/b1/images/s2.mp4"));
        FirebaseFirestore.getInstance().collection("board").document("b1").set(board);
        FirebaseStorage.getInstance().getReference().child("b1/images/final.mp4").putBytes(new byte[]{1, 2, 3});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened from a profile's drafts (DraftAdapter passes the board id). */
    private DraftViewActivity openDraft() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftViewActivity.class).putExtra("boardid", "b1");
        DraftViewActivity activity = Robolectric.buildActivity(DraftViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.usr_name)).getText().toString();
    }

    @Test
    public void aDraftOpensWithBothItsScenes() {
        DraftViewActivity activity = openDraft();
        RecyclerView scenes = activity.findViewById(R.id.scenesRecycler);

        assertEquals(4, scenes.getAdapter().getItemCount());
        assertEquals("Add Scene", label(scenes, 0));
        assertEquals("Final Video", label(scenes, 1));
        assertEquals("Scene #1", label(scenes, 2));
        assertEquals("Scene #2", label(scenes, 3));

        scenes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.overlay_img).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("gs://app/b1/images/s2.mp4", player.getStringExtra("url"));
    }

    @Test
    public void theFinalVideoIsFetchedAndContinuedInThePreview() throws InterruptedException {
        RecyclerView scenes = openDraft().findViewById(R.id.scenesRecycler);
        scenes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overlay_img).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // the drawing editor made its "Pods" folder when the draft was drawn
        new File(player.getExternalFilesDir(null), "Pods").mkdirs();

        player.findViewById(R.id.continue_btn).performClick();
        CanvasTest.waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);

        Intent preview = shadowOf(player).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("from_Player", false));
        assertEquals("b1", preview.getStringExtra("oldBoardId"));
        assertEquals(3, new File(preview.getStringExtra("image")).length());
    }
}
