package com.solsarix.app.Models;

/**
 * One chat message: who sent it, its type ("text" is the one shown), its text and the time shown
 * under it.
 */
public class ChatModel {

    String userName;
    String userId;
    String messageType;
    String chatText;
    String currentTime;

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getChatText() {
        return chatText;
    }

    public String getCurrentTime() {
        return currentTime;
    }
}
