package com.cyvibex.core.model;

/**
 * A push notification kept by PushStore until MainActivity takes it: its text, the content it
 * opens and the incidence number it refers to (each may be empty).
 */
public class PushMessage {
    public final String message;
    public final String content;
    public final String incidence;

    public PushMessage(String message, String content, String incidence) {
        this.message = message;
        this.content = content;
        this.incidence = incidence;
    }
}
