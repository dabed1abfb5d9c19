/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived hands the payload map to two dispatchers in turn. showNotification picks a
 * target activity from the "click_action" value, copies payload fields into that activity's Intent
 * extras and passes the Intent to one of several builders. showCreateGroupNotification separately
 * checks the "activity" value. The builders create their notification channel on each call before
 * posting, and the board and grouped builders store a NotificationModel per posted message through
 * PodsDBTools, so getStyleForNotification can later list earlier messages for the same board id.
 */
package com.solsarix.app.FirebaseServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solsarix.app.Activities.CollapsingActivity;
import com.solsarix.app.Activities.CreateGroupNotification;
import com.solsarix.app.Activities.DiscussionActivity;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.BroadcastRecievers.CancelNotificationReceiver;
import com.solsarix.app.BroadcastRecievers.NotificationReceiver;
import com.solsarix.app.Models.NotificationModel;
import com.solsarix.app.R;
import com.solsarix.app.database.PodsDBTools;

import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * As a FirebaseMessagingService subclass, it receives each delivered message through
 * onMessageReceived, which the messaging library calls on this service.
 */
public class FirebaseMessengingService extends FirebaseMessagingService {

    /**
     * Result key of the inline reply RemoteInput built in chatNotificationBuild; any code that
     * reads the typed reply out of the reply broadcast must use this same key.
     */
    String KEY_REPLY = "key_reply";

    /**
     * Both dispatchers always run on the same payload, in this order, so one message can post two
     * notifications when it carries both a matching "click_action" and a matching "activity"
     * value.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // An empty payload posts nothing: every lookup below then returns null, and both
        // dispatchers skip a null key.
        if (remoteMessage.getData().size() > 0) {
            Log.d("----->", "Message data payload: " + remoteMessage.getData());
        }

        // The cast assumes getData() returns an androidx ArrayMap; any other Map implementation
        // would throw ClassCastException before anything is shown. The raw type is then passed
        // where ArrayMap<String, String> is expected.
        ArrayMap data = (ArrayMap) remoteMessage.getData();

        Log.i("remote_msg", "onMessageReceived: " + data.toString());
        // A JSONException from the click_action dispatch is only printed, so the create-group
        // check on the next line still runs.
        try {
            showNotification(getApplicationContext(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showCreateGroupNotification(getApplicationContext(), data);
    }

    /**
     * Posts only when the payload's "activity" value equals the CreateGroupNotification class name
     * exactly; a missing key or any other value leaves this method without effect.
     */
    private void showCreateGroupNotification(Context applicationContext, ArrayMap<String, String> data) {

        String value = data.get("activity");

        if (value != null && value.equals("com.solsarix.app.Activities.CreateGroupNotification")) {

            Intent intent = new Intent(applicationContext, CreateGroupNotification.class);
            // A unique action makes this Intent differ under Intent.filterEquals from every
            // earlier one, so the PendingIntent built in showDefaultNotification is not matched to
            // an older one carrying other extras.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            showDefaultNotification(intent, data);

        }


    }

    /**
     * Create notification based on the activity received from api
     * responsible for redirecting to a specific activity on notification click
     */
    void showNotification(Context applicationContext, ArrayMap<String, String> data) throws JSONException {
        // Dispatch key; a payload without "click_action" posts nothing from this method. Each
        // named value picks an activity, and any other non-null value falls through to the post
        // view at the end.
        String name = data.get("click_action");
        //Discussion Board Notification
        if (name != null) {
            // Board notifications open NotesActivity; the "link" extra is the string "true", not a
            // boolean, and the millisecond action keeps each intent distinct for the
            // request-code-0 PendingIntent built in showDefaultNotificationBoard.
            if (name.equals("com.solsarix.app.Activities.ListNoteActivity_TARGETNOTIFICATION")) {
                Intent intent = new Intent(applicationContext, NotesActivity.class);
                intent.putExtra("boardid", data.get("boardid"));
                intent.putExtra("groupid", data.get("groupid"));
                intent.putExtra("link", "true");
                intent.putExtra("type", data.get("type"));
                intent.setAction(Long.toString(System.currentTimeMillis()));
                showDefaultNotificationBoard(intent, data);
            }


            //Chat pod Notification
            else if (name.equals("com.solsarix.app.Activities.CollapsingActivity_TARGETNOTIFICATION")) {
                // Chat pod posts go through notificationBuild; the payload key "comment_id"
                // reaches the activity as the extra "commentId", while notificationBuild reads
                // "comment_id" from the payload itself.
                Intent intent = new Intent(applicationContext, CollapsingActivity.class);
                intent.putExtra("name", data.get("name"));
                intent.putExtra("postId", data.get("postId"));
                intent.putExtra("groupid", data.get("groupid"));
                intent.putExtra("location", data.get("location"));
                intent.putExtra("post", data.get("post"));
                intent.putExtra("time", data.get("time"));
                intent.putExtra("userId", data.get("userId"));
                intent.putExtra("type", data.get("type"));
                intent.putExtra("boardid", data.get("boardid"));
                intent.putExtra("commentId", data.get("comment_id"));

                notificationBuild(intent, data);
            }

            //Notes2 Activity
            else if (name.equals("com.solsarix.app.Activities.Notes2Activity_TARGETNOTIFICATION")) {
                // Notes2Activity always gets groupid "nothing"; boardid is copied from the payload
                // when present and otherwise also set to "nothing", so that string stands for a
                // missing id in both extras.
                if (data.containsKey("boardid")) {
                    Intent intent = new Intent(applicationContext, Notes2Activity.class);
                    intent.putExtra("boardid", data.get("boardid"));
                    intent.putExtra("groupid", "nothing");
                    // "From_notification" and "isAdmin" are boolean true in both branches,
                    // whatever the payload holds.
                    intent.putExtra("From_notification", true);
                    intent.putExtra("isAdmin", true);
                    showDefaultNotification2(intent, data);

                } else {
                    Intent intent = new Intent(applicationContext, Notes2Activity.class);
                    intent.putExtra("boardid", "nothing");
                    intent.putExtra("groupid", "nothing");
                    intent.putExtra("From_notification", true);
                    intent.putExtra("isAdmin", true);
                    showDefaultNotification2(intent, data);
                }

            }
            //Question Set activity
            else if (name.equals("com.solsarix.app.QuestionSet.Set_View_TARGETNOTIFICATION")) {
                // A question set notification is posted only when "setid" is present; without it
                // this branch shows nothing. The payload key "setid" becomes the extra "SetId".
                if (data.containsKey("setid")) {
                    Intent intent = new Intent(applicationContext, Single_SetView.class);
                    intent.putExtra("SetId", data.get("setid"));
                    intent.putExtra("From_notification", true);
                    intent.putExtra("isAdmin", true);
                    showDefaultNotification(intent, data);


                }
            } else if (name.equals("com.solsarix.app.Activities.DiscussionActivity_TARGETNOTIFICATION")) {
                // With an "id" key the payload names a discussion directly and gets a plain
                // notification; without it the payload is treated as group chat and gets the chat
                // layout with an inline reply action.
                if (data.containsKey("id")) {
                    Intent intent = new Intent(applicationContext, DiscussionActivity.class);
                    intent.putExtra("username", data.get("username"));
                    intent.putExtra("userId", data.get("userId"));
                    intent.putExtra("id", data.get("id"));
                    intent.putExtra("name", data.get("name"));
                    showDefaultNotification(intent, data);

                } else {

                    Intent intent = new Intent(applicationContext, DiscussionActivity.class);
                    intent.putExtra("name", data.get("name"));
                    intent.putExtra("username", data.get("username"));
                    intent.putExtra("groupid", data.get("groupid"));
                    // The group's chat is its discussion, which the chat reads and writes under "id".
                    intent.putExtra("id", data.get("groupid"));
                    intent.putExtra("location", data.get("location"));
                    intent.putExtra("userId", data.get("userId"));
                    intent.putExtra("type", data.get("type"));
                    intent.putExtra("userpic", data.get("userpic"));
                    intent.putExtra("from", "notification");
                    // chatNotificationBuild also sets the launch flags on this intent and copies a
                    // subset of these fields into the reply broadcast.
                    chatNotificationBuild(intent, data);


                }
            } else {
                // Fallback for any other non-null click_action value: opens the post view. The
                // payload "boardid" travels as "parentid", and "edit" (int 1) and "type" (string
                // "10") are fixed rather than read from the payload.
                Intent intent = new Intent(applicationContext, TopicFromActivity.class);
                intent.putExtra("postId", data.get("postId"));
                intent.putExtra("parentid", data.get("boardid"));
                intent.putExtra("groupid", data.get("groupid"));
                intent.putExtra("pos", data.get("pos"));
                intent.putExtra("timestamp", data.get("timestamp"));
                intent.putExtra("edit", 1);
                intent.putExtra("type", "10");

                notificationBuild(intent, data);

            }

        }
    }


    //discussion board Notifications

    /**
     * Create notification and push it to notification bar
     */

    private void showDefaultNotification(Intent intent, ArrayMap<String, String> data) {
        // Used for create-group, question set and direct discussion payloads. On Android O and
        // later "channel-01" is created on every call; recreating an existing channel id does not
        // change its sound or importance, so the whistle applies only if this method or
        // showDefaultNotification2 created the channel before showDefaultNotificationBoard did.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel-01";
            String channelName = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            notificationChannel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.whistle), audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Title and text come from the payload's "name" and "desc"; a missing key leaves that line
        // empty.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("name"))
                .setContentText(data.get("desc"));
        // TaskStackBuilder starts its intents as a new, cleared task, so with only this one intent
        // Back from the opened screen leaves the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(intent);
        // The request code is the millisecond clock cast to int, which keeps its low 32 bits and
        // can be negative; FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent first, and
        // FLAG_ONE_SHOT lets this one fire once.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setAutoCancel(true);
        // Every notification from this method and showDefaultNotification2 uses id 1 with no tag,
        // so each new one replaces the one currently shown.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Same channel setup as showDefaultNotification, but title and text come from "title" and
     * "body"; it is called for Notes2Activity payloads. Request code 0 with FLAG_ONE_SHOT takes
     * the place of the time-based code and CANCEL_CURRENT flag used there.
     */
    private void showDefaultNotification2(Intent intent, ArrayMap<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel-01";
            String channelName = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            notificationChannel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.whistle), audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Board notifications are posted asynchronously: nothing appears until Glide delivers the
     * "image" bitmap, and because only onResourceReady posts, a failed or missing image load shows
     * no notification.
     */
    private void showDefaultNotificationBoard(Intent intent, ArrayMap<String, String> data) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel-01";
            String channelName = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            // This path creates "channel-01" without the whistle sound, so if it runs first on a
            // device, later calls from the other default methods keep that soundless channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Request code 0 is enough here because the intent's millisecond action already makes it
        // distinct from earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // Built before the image loads; the callback later adds the remaining fields to this same
        // builder.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplication(), "channel-01");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
            // The tint applies on Lollipop and later; both branches set the same small icon, which
            // the callback replaces with the launcher icon.
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
        }

        String messageBody = data.get("desc");

        // Dismissing the notification sends this broadcast with the board id. With flags 0, an
        // equal earlier PendingIntent would be returned with its old extras, and the random
        // request code practically always keeps one board's delete intent apart from another's.
        Intent intent2 = new Intent(this, CancelNotificationReceiver.class);
        intent2.putExtra("boardid", data.get("boardid"));
        final PendingIntent onCancelNotificationReceiverPendingIntent =
                PendingIntent.getBroadcast(this.getApplicationContext(), new Random().nextInt(), intent2, 0);
        // The "podname" value becomes the title, and the stored record keeps the same value as its
        // group name.
        final String notificationHeader = data.get("podname");

        // Glide is bound to this service's context; the target receives the decoded bitmap when
        // loading completes.
        Glide.with(this).asBitmap().load(data.get("image")).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The image fills the expanded view, and bigLargeIcon(null) shows no large icon
                // while expanded.
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(resource)
                        .bigLargeIcon(null);
                notificationBuilder.setStyle(bigPictureStyle);


                // The launcher icon replaces the molecule icon set above. The trailing build()
                // result is discarded; notify below builds the notification again from this
                // builder.
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notificationHeader)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setGroup(data.get("boardid"))
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDeleteIntent(onCancelNotificationReceiverPendingIntent)
                        .build();

                // Random id between 1 and 100 inclusive: Math.random() lies in [0, 1), so 0.4237
                // gives 42.37 + 1 = 43.37, truncated to 43, and 0.9999 gives 100. Two posts for
                // the same board that draw the same number replace each other.
                int channelid = (int) ((Math.random() * 100) + 1);
                NotificationModel notificationModel = new NotificationModel();
                notificationModel.setChannelid(channelid);
                notificationModel.setGroupid(data.get("boardid"));
                notificationModel.setMessage(messageBody);
                notificationModel.setGroupname(data.get("podname"));
                // The record is stored before posting, so getStyleForNotification sees it the next
                // time it lists messages for this board id.
                PodsDBTools.getDatabase(getApplication()).feedDao().addNotification(notificationModel);
                // Tag and id together identify the notification; sendNotification looks up shown
                // notifications by this tag to update them.
                notificationManager.notify(data.get("boardid"), channelid, notificationBuilder.build());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });


    }


    //chat Pod notifications

    /**
     * Create notification for chat pod
     */

    void chatNotificationBuild(Intent intent, ArrayMap<String, String> data) {

        // The text typed into the notification is returned under KEY_REPLY in the results of the
        // reply action's broadcast.
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY)
                .setLabel("Enter your reply here")
                .build();

        // Tapping starts the chat in a fresh task, clearing any existing task of the activity;
        // this changes the intent object passed in from showNotification.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The reply broadcast carries the chat context from the payload but no "id" extra; the
        // group id travels only as "groupid".
        Intent intent2 = new Intent(getApplicationContext(), NotificationReceiver.class);
        intent2.putExtra("name", data.get("name"));
        intent2.putExtra("groupid", data.get("groupid"));
        intent2.putExtra("location", data.get("location"));
        intent2.putExtra("time", data.get("time"));
        intent2.putExtra("userId", data.get("userId"));
        intent2.putExtra("type", data.get("type"));
        intent2.putExtra("userpic", data.get("userpic"));
        // The time-based request code with FLAG_UPDATE_CURRENT gives each chat notification its
        // own reply PendingIntent, so a reply carries the fields of the notification it was typed
        // in.
        final PendingIntent pendingIntent2 =
                PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAllowGeneratedReplies lets the system offer suggested replies for this action in
        // addition to free text.
        NotificationCompat.Action actionReply =
                new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat, "REPLY", pendingIntent2)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build();

        // A distinct request code per notification keeps each chat notification's own extras.
        PendingIntent pendingIntent
                = PendingIntent.getActivity(getApplicationContext(),
                (int) System.currentTimeMillis(), // Request code
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The custom layout shows the pod name, the sender with a trailing ": " and, for some
        // types, an icon and text row.
        RemoteViews remoteViews = new RemoteViews(
                getPackageName(),
                R.layout.custom_chat_push);
        remoteViews.setTextViewText(R.id.podiumname, data.get("podiumname"));
        remoteViews.setTextViewText(R.id.username, data.get("username") + ": ");
        // Type "1" is plain text: the row shows "desc" with its icon hidden. Type "3" shows a file
        // icon and "2" an image icon, each with "desc"; other types leave the layout's own
        // defaults.
        if (data.get("type").equals("1")) {
            remoteViews.setTextViewText(R.id.text, data.get("desc"));
            remoteViews.setViewVisibility(R.id.rl, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.icon, View.GONE);
        }
        if (data.get("type").equals("3")) {
            remoteViews.setViewVisibility(R.id.rl, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_file);
            remoteViews.setTextViewText(R.id.text, data.get("desc"));

        } else if (data.get("type").equals("2")) {
            remoteViews.setViewVisibility(R.id.rl, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_2_image);
            remoteViews.setTextViewText(R.id.text, data.get("desc"));
        }


        // The channel id is the literal text "$packageName.Chat", which Java does not interpolate;
        // chat, post and grouped notifications all share this one channel.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(
                        getApplication(),
                        "$packageName.Chat");


        // Above Jelly Bean the custom view sits inside the system-decorated frame; on older
        // versions it replaces the whole content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remoteViews);
        } else {
            notificationBuilder.setContent(remoteViews);
        }
        notificationBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
        }
        // Defaults and priority govern sound and heads-up display before Android O; from O on, the
        // channel's importance and sound decide instead.
        notificationBuilder
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .addAction(actionReply);
        // This creates "$packageName.Chat" without a custom sound; notificationBuild creates the
        // same id with the whistle, and whichever runs first on a device fixes the channel's sound
        // from then on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id of the channel.
            String id = "$packageName.Chat";
            // The user-visible name of the channel.
            CharSequence name = "chats";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // An untagged random id from 1 to 100, as traced in showDefaultNotificationBoard; a chat
        // notification that draws the number of one still shown replaces it.
        int channelid = (int) ((Math.random() * 100) + 1);
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        managerCompat.notify(channelid, notificationBuilder.build());


    }


    //normal notifications

    /**
     * Same as above except for being used for posts
     */
    void notificationBuild(Intent intent, ArrayMap<String, String> data) {

        // The board id doubles as the group key, so posts from one board are grouped together.
        String group_id = data.get("boardid");
        // This delete broadcast carries no extras, and with request code 0 and flags 0 all post
        // notifications share a single such PendingIntent.
        Intent intent2 = new Intent(this, CancelNotificationReceiver.class);
        final PendingIntent onCancelNotificationReceiverPendingIntent =
                PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent2, 0);

        // A distinct request code per notification keeps each post notification's own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(),
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        RemoteViews remoteViews = new RemoteViews(
                getPackageName(),
                R.layout.custom_push);

        remoteViews.setTextViewText(R.id.podiumname, data.get("podiumname"));
        // The post text fills the description; an absent or empty "post" hides that view instead.
        if (data.get("post") != null && !data.get("post").equals("")) {
            remoteViews.setTextViewText(R.id.desc, data.get("post"));
        } else {
            remoteViews.setViewVisibility(R.id.desc, View.GONE);

        }

        // A non-empty "comment_id" replaces the description text with the payload's "desc".
        if (data.get("comment_id") != null && !data.get("comment_id").equals("")) {
            remoteViews.setTextViewText(R.id.desc, data.get("desc"));
        }
        // The attachment row starts hidden and is shown only for the file and image types below.
        remoteViews.setViewVisibility(R.id.rl, View.GONE);

        if (data.containsKey("type")) {
            // Post types use their own codes: "4" and "22" show a file icon, "3" and "21" an image
            // icon, each with "desc" as the row text; these differ from the chat codes, where "3"
            // is a file.
            if (data.get("type").equals("4") || data.get("type").equals("22")) {
                remoteViews.setViewVisibility(R.id.rl, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_file);
                remoteViews.setTextViewText(R.id.text, data.get("desc"));
            } else if (data.get("type").equals("3") || data.get("type").equals("21")) {
                remoteViews.setViewVisibility(R.id.rl, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_2_image);
                remoteViews.setTextViewText(R.id.text, data.get("desc"));

            }

            // Type "15" replaces the description with "desc", even when "post" set it above.
            if (data.get("type").equals("15")) {
                remoteViews.setTextViewText(R.id.desc, data.get("desc"));
            }


        } else {
            // Without "type" only the pod name, post and comment text are set.
            Log.d("Service", "Type is not present");
        }


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(
                        getApplication(),
                        "$packageName.Chat");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(remoteViews);
        } else {
            notificationBuilder.setContent(remoteViews);
        }
        notificationBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
        }
        // Every post notification is flagged as the summary of its board's group, and dismissing
        // it fires the shared delete broadcast.
        notificationBuilder
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setGroup(group_id)
                .setDeleteIntent(onCancelNotificationReceiverPendingIntent)
                .setGroupSummary(true);


        // Channel creation here carries the whistle sound; whichever of this method and
        // chatNotificationBuild first creates the shared id fixes its sound.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id of the channel.
            String id = "$packageName.Chat";
            // The user-visible name of the channel.
            CharSequence name = "chats";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            mChannel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.whistle), audioAttributes);

            notificationManager.createNotificationChannel(mChannel);
        }
        // Same untagged 1 to 100 id range as chat notifications, so a post and a chat notification
        // can also replace each other when their numbers match.
        int channelid = (int) ((Math.random() * 100) + 1);
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        managerCompat.notify(channelid, notificationBuilder.build());

    }

    /**
     * Create notification style based on the number of notifications receieved and different groups
     */
    private void sendNotification(Intent intent, ArrayMap<String, String> data) {
        // The description becomes the body and the newest line of the inbox list.
        String messageBody = data.get("desc");


        // This compat manager posts; the platform manager below is used only to read the
        // notifications currently shown.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        Intent intent2 = new Intent(this, CancelNotificationReceiver.class);
        intent2.putExtra("boardid", data.get("boardid"));
        // Fixed-seed request code: the value is identical on every call.
        final PendingIntent onCancelNotificationReceiverPendingIntent =
                PendingIntent.getBroadcast(this.getApplicationContext(), new Random(1544).nextInt(), intent2, 0);

        final String notificationHeader = data.get("podname");

        // getActiveNotifications lists notifications this app has posted that are still shown; the
        // platform call needs Android M or later.
        StatusBarNotification[] activeNotifications = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications();

        // Each pass either updates a shown notification with the same board tag and returns, or,
        // on the last element without a match, posts a new one and returns. Code after the loop
        // runs only when nothing is shown or the last element is from another package. For
        // example, shown tags ["b1", "b2"] with boardid "b2": i=0 misses, i=1 matches and updates
        // "b2".
        for (int i = 0; i < activeNotifications.length; i++) {
            StatusBarNotification notification = activeNotifications[i];

            if (notification.getPackageName().equals(getApplicationContext().getPackageName())) {
                Log.d("Notification", notification.toString());
                // The tag test needs a non-null tag, so only tagged notifications, such as those
                // this method and showDefaultNotificationBoard post, can match.
                if (notification.getTag() != null &&
                        data.containsKey("boardid") &&
                        notification.getTag().equals(data.get("boardid"))) {
                    // Reusing the shown notification's id under the same tag makes notify replace
                    // it in place, and the id also serves as the request code of its tap intent.
                    int id = notification.getId();
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
                            intent, PendingIntent.FLAG_ONE_SHOT);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplication(), "$packageName.Chat");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationBuilder.setSmallIcon(R.drawable.molecule);
                        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.molecule);
                    }


                    // The inbox style lists this message first and then the stored ones; the
                    // record for this message is added only after the style is built, so it is not
                    // listed twice.
                    notificationBuilder.setContentTitle(notificationHeader)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setStyle(getStyleForNotification(messageBody, data.get("boardid"), notificationHeader))
                            .setGroupSummary(true)
                            .setGroup(data.get("boardid"))
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setDeleteIntent(onCancelNotificationReceiverPendingIntent)
                            .build();
                    // The record keeps the reused id, so the database can hold several records
                    // with one id for a board.
                    NotificationModel notificationModel = new NotificationModel();
                    notificationModel.setChannelid(id);
                    notificationModel.setGroupid(data.get("boardid"));
                    notificationModel.setMessage(messageBody);
                    notificationModel.setGroupname(data.get("podname"));


                    PodsDBTools.getDatabase(getApplication()).feedDao().addNotification(notificationModel);
                    notificationManager.notify(data.get("boardid"), id, notificationBuilder.build());
                    return;

                } else {
                    // Reached only when no earlier element matched, since a match returns; the new
                    // notification then gets a random id from 1 to 100 under the board tag.
                    if (activeNotifications.length - 1 == i) {
                        int channelid = (int) ((Math.random() * 100) + 1);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, channelid,
                                intent, PendingIntent.FLAG_ONE_SHOT);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplication(), "$packageName.Chat");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            notificationBuilder.setSmallIcon(R.drawable.molecule);
                            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            notificationBuilder.setSmallIcon(R.drawable.molecule);
                        }

                        // As in showDefaultNotificationBoard, the launcher icon replaces the
                        // molecule icon and the trailing build() result is discarded.
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(notificationHeader)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setGroup(data.get("boardid"))
                                .setContentIntent(pendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setDeleteIntent(onCancelNotificationReceiverPendingIntent)
                                .build();


                        NotificationModel notificationModel = new NotificationModel();
                        notificationModel.setChannelid(channelid);
                        notificationModel.setGroupid(data.get("boardid"));
                        notificationModel.setMessage(messageBody);
                        notificationModel.setGroupname(data.get("podname"));
                        PodsDBTools.getDatabase(getApplication()).feedDao().addNotification(notificationModel);
                        notificationManager.notify(data.get("boardid"), channelid, notificationBuilder.build());
                        return;

                    }
                }


            }
        }


        // With nothing shown, CLEAR_TOP brings an existing instance of the activity forward and
        // closes the activities above it; request code 0 is shared by every notification from this
        // path.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplication(), "$packageName.Chat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.molecule);
        }
        // Posting waits for the image load; if it fails, nothing is posted from this path.
        Glide.with(this).asBitmap().load(data.get("image")).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {


                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notificationHeader)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setGroup(data.get("boardid"))
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDeleteIntent(onCancelNotificationReceiverPendingIntent)
                        .build();
                // Random id from 1 to 100, as traced in showDefaultNotificationBoard.
                int channelid = (int) ((Math.random() * 100) + 1);
                NotificationModel notificationModel = new NotificationModel();
                notificationModel.setChannelid(channelid);
                notificationModel.setGroupid(data.get("boardid"));
                notificationModel.setMessage(messageBody);
                notificationModel.setGroupname(data.get("podname"));
                PodsDBTools.getDatabase(getApplication()).feedDao().addNotification(notificationModel);
                notificationManager.notify(data.get("boardid"), channelid, notificationBuilder.build());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }


        });


    }

    /**
     * Generate inbox style for the notifications
     */
    private NotificationCompat.InboxStyle getStyleForNotification(String text, String boardid, String header) {
        // Builds the expanded list for a board: the new text first, then every stored message for
        // boardid in the order the DAO returns them. The query runs on the calling thread.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        List<NotificationModel> notificationModelList = PodsDBTools.getDatabase(getApplication()).feedDao().getNotificationByGroupId(boardid);
        inboxStyle.addLine(text);
        for (NotificationModel model : notificationModelList) {
            inboxStyle.addLine(model.getMessage());
        }

        // The summary line is fixed text, while the expanded title is the header passed in.
        inboxStyle.setBigContentTitle(header).setSummaryText("Tap to open");
        return inboxStyle;

    }


}
