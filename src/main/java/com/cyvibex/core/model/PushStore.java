/*
 * Keeps at most one pending push message in the "PUSH_STORE" preferences file and a push token in
 * "TOKEN_STORE", both private to the app. savePendingMessage overwrites any earlier message.
 * takePendingMessage reads the message and then clears it, so the message is handed out once.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStore {
    private final Context context;

    public PushStore(Context context) {
        this.context = context;
    }

    public PushMessage takePendingMessage() {
        SharedPreferences prefs = context.getSharedPreferences("PUSH_STORE", Context.MODE_PRIVATE);
        // Presence of the MESSAGE key alone decides whether a message is pending.
        if (!prefs.contains("MESSAGE")) {
            return null;
        }

        PushMessage notification = new PushMessage(
                prefs.getString("MESSAGE", ""),
                prefs.getString("CONTENT", ""),
                prefs.getString("INCIDENCE", ""));

        SharedPreferences.Editor prefEditor = prefs.edit();
        // clear removes every key in PUSH_STORE; commit writes synchronously before the message is
        // returned.
        prefEditor.clear();
        prefEditor.commit();

        return notification;
    }

    public void savePendingMessage(PushMessage message) {
        SharedPreferences prefs = context.getSharedPreferences("PUSH_STORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // SharedPreferences treats putString with null as a removal, so a null message field
        // leaves no MESSAGE key, and takePendingMessage then returns null.
        prefEditor.putString("MESSAGE", message.message);
        prefEditor.putString("CONTENT", message.content);
        prefEditor.putString("INCIDENCE", message.incidence);
        prefEditor.commit();
    }

    public void saveToken(String token) {
        SharedPreferences prefs = context.getSharedPreferences("TOKEN_STORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("KEY_TOKEN", token);
        prefEditor.commit();
    }

    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("TOKEN_STORE", Context.MODE_PRIVATE);
        // Returns "" when no token has been saved.
        return prefs.getString("KEY_TOKEN", "");
    }
}
