/*
 * Renders chat messages as bubbles, choosing the sender or receiver side by comparing each
 * message's user id with the "userid" stored in "login" preferences. Every bind first hides both
 * bubbles, so a recycled row never keeps the previous message's side. Only messages of type "text"
 * are then made visible, and other types leave the row with no visible text. The shown text is the
 * message, a blank line, the sender name, a tab and the time.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.solsarix.app.Models.ChatModel;
import com.solsarix.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>
{

    private List<ChatModel> userMessagesList;
    SharedPreferences sharedPreferences;


    private FirebaseAuth mAuth;
    private DatabaseReference usersRef;
    private Context context;
    /**
     * Declares Exception, so callers must catch it or declare it even though the body does not
     * throw.
     */
    public MessageAdapter (List<ChatModel> userMessagesList,Context context) throws Exception {
        this.userMessagesList = userMessagesList;
        this.context=context;

    }

    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The same layout holds both bubbles, and one of them is shown per message.
         */
        public TextView  senderMessageText, receiverMessageText;
        public CircleImageView receiverProfileImage;
        public ImageView messageSenderPicture, messageReceiverPicture;


        public MessageViewHolder(View itemView)
        {
            super(itemView);

            senderMessageText = itemView.findViewById(R.id.sender_messsage_text);
            receiverMessageText = itemView.findViewById(R.id.receiver_message_text);
            messageReceiverPicture=itemView.findViewById(R.id.message_receiver_image_view);
            messageSenderPicture=itemView.findViewById(R.id.message_sender_image_view);



        }




    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_message_layout, parent, false);

        mAuth = FirebaseAuth.getInstance();

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position)
    {
        // Preferences are read again on each bind, so a change to the stored "userid" shows up on
        // the next bind.
        sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // A null default means that with no stored id, every message compares unequal and lands on
        // the receiver side.
        String messageSenderId = sharedPreferences.getString("userid",null);
        ChatModel message= userMessagesList.get(position);

        String userName = message.getUserName();
        String fromUserID = message.getUserId();
        String messageType = message.getMessageType();



        // Both bubbles are reset first; without this, a recycled row could show both sides at
        // once.
        holder.receiverMessageText.setVisibility(View.GONE);
        holder.senderMessageText.setVisibility(View.GONE);

        // A null message type throws NullPointerException, since equals is called on it.
        if (messageType.equals("text")) {
            // fromUserID is the receiver of equals, so a message with a null user id throws.
            if (fromUserID.equals(messageSenderId))
            {
                holder.senderMessageText.setVisibility(View.VISIBLE);
                holder.senderMessageText.setBackgroundResource(R.drawable.sender_messages_layout);
                holder.senderMessageText.setTextColor(Color.BLACK);
                String senderText=message.getChatText();
                // With text T, name N and time H, the bubble reads "T", then a blank line, then
                // "N", a tab and "H".
                holder.senderMessageText.setText(senderText+"\n \n"+userName+"\t" +message.getCurrentTime());

            }
            else
            {
                // Same layout and text format as the sender side; only the bubble background
                // differs.
                holder.receiverMessageText.setVisibility(View.VISIBLE);
                String receiverText=message.getChatText();
                holder.receiverMessageText.setBackgroundResource(R.drawable.receiver_messages_layout);
                holder.receiverMessageText.setTextColor(Color.BLACK);
                holder.receiverMessageText.setText(receiverText+"\n \n"+userName +"\t"+message.getCurrentTime() );
            }
        }




    }



    @Override
    public int getItemCount() {
        return userMessagesList.size();
    }
}
