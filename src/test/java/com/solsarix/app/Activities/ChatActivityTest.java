/*
 * Checks the challenge chat screen. A message already stored under chats/Dance/messages and one
 * sent from the screen both appear, each in its own bubble. Before that, an empty send is refused
 * with a toast. The screen takes the user, space name and date from intent extras.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void contestantsSeeEachOthersMessagesInTheChallengeChat() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "u1").putString("fullname", "Asha").commit();
        // A message from another user, as stored in the space's messages subcollection. The test
        // expects it first in the list.
        Map<String, Object> said = new HashMap<>();
        said.put("userId", "u2");
        said.put("userName", "Ravi");
        said.put("messageType", "text");
        said.put("chatText", "Good luck!");
        said.put("currentTime", "09:00 AM");
        said.put("timestamp", 1_700_000_000_000L);
        FirebaseFirestore.getInstance().collection("chats").document("Dance").collection("messages").add(said);

        // As the contestants list opens it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "u1")
                .putExtra("spaceName", "Dance").putExtra("currentDate", "Dec 17").putExtra("userName", "Asha")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending with the box still empty shows a toast and stores nothing, which the item count
        // of 2 below also confirms.
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("text cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.editWriteMessage)).setText("Thanks, you too");
        chat.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = chat.findViewById(R.id.recyclerChat);
        // Exact specs of 1080 by 1920 give the list a real size, so both rows get child views that
        // can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        // The other user's message fills the receiver text and the user's own message fills the
        // sender text. Each view's visibility is asserted along with its text.
        TextView received = list.getChildAt(0).findViewById(R.id.receiver_message_text);
        TextView sent = list.getChildAt(1).findViewById(R.id.sender_messsage_text);
        assertEquals(View.VISIBLE, received.getVisibility());
        // Bubble text starts with the message, then a line holding one space, then the sender's
        // name. Only the start is compared, so anything after the name is not checked.
        assertTrue(received.getText().toString().startsWith("Good luck!\n \nRavi"));
        assertEquals(View.VISIBLE, sent.getVisibility());
        assertTrue(sent.getText().toString().startsWith("Thanks, you too\n \nAsha"));
    }
}
