// Stand-in for Play services GCM push (not served here): registration answers with an id made
// from the app's package name and the sender ids; the message type is read from the intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static GoogleCloudMessaging instance;
    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getPackageName());
        }
        return instance;
    }

    /** The same package and senders always get the same id. */
    public String register(String... senderIds) throws IOException {
        // Answers at once with no network call, unlike the real register, which blocks on one.
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        StringBuilder input = new StringBuilder(packageName);
        for (String senderId : senderIds) {
            input.append(':').append(senderId);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(input.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
