/*
 * Mirrors one challenge's message collection into a list through a Firestore snapshot listener and
 * appends text messages with add. Every snapshot replaces the whole list and scrolls to the newest
 * message. A sent message appears only when the listener reports it back. The intent supplies the
 * space name, which is both the title and the chat document id, plus the sender's id and name
 * stamped on each message.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.solsarix.app.Adapters.MessageAdapter;
import com.solsarix.app.Models.ChatModel;
import com.solsarix.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The chat of the contestants of one challenge ("spaceName"), as user "userId" named "userName".
 * Messages live in chats/{spaceName}/messages, oldest first.
 */
public class ChatActivity extends AppCompatActivity {

    RecyclerView recyclerChat;
    EditText editWriteMessage;
    ImageButton btnSend;
    List<ChatModel> messages = new ArrayList<>();
    MessageAdapter adapter;
    ListenerRegistration messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("spaceName"));
        // The caller's currentDate extra is shown as given.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("currentDate"));
        recyclerChat = findViewById(R.id.recyclerChat);
        editWriteMessage = findViewById(R.id.editWriteMessage);
        btnSend = findViewById(R.id.btnSend);
        recyclerChat.setLayoutManager(new LinearLayoutManager(this));
        // If the adapter cannot be built, the screen closes before any listener is attached.
        try {
            adapter = new MessageAdapter(messages, this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        recyclerChat.setAdapter(adapter);

        // Ordering by timestamp keeps the list oldest first, which the scroll to the last index
        // relies on.
        messagesListener = FirebaseFirestore.getInstance().collection("chats").document(getIntent().getStringExtra("spaceName")).collection("messages")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener((snapshot, e) -> {
                    if (snapshot == null)
                        return;
                    // Clearing and refilling the list makes edits and deletions show, as well as
                    // new messages.
                    messages.clear();
                    for (DocumentSnapshot document : snapshot.getDocuments())
                        messages.add(document.toObject(ChatModel.class));
                    adapter.notifyDataSetChanged();
                    recyclerChat.scrollToPosition(messages.size() - 1);
                });

        btnSend.setOnClickListener(v -> {
            // Only an empty box is refused; text of spaces alone is sent.
            if (editWriteMessage.getText().length() == 0) {
                Toast.makeText(ChatActivity.this, "text cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("userId", getIntent().getStringExtra("userId"));
            data.put("userName", getIntent().getStringExtra("userName"));
            data.put("messageType", "text");
            data.put("chatText", editWriteMessage.getText().toString());
            // currentTime is display text in 12-hour form with the device's default locale and
            // zone, for example "03:07 PM". The epoch-millisecond timestamp is what orders the
            // messages.
            data.put("currentTime", new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime()));
            data.put("timestamp", System.currentTimeMillis());
            // The box is cleared at once, and the add below is not awaited.
            editWriteMessage.setText("");
            FirebaseFirestore.getInstance().collection("chats").document(getIntent().getStringExtra("spaceName")).collection("messages").add(data);
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so no snapshot reaches a torn-down
        // screen.
        if (messagesListener != null)
            messagesListener.remove();
        super.onDestroy();
    }
}
