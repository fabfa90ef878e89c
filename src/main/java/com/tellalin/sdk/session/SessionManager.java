package com.tellalin.sdk.session;

import java.util.UUID;

/**
 * Keeps the id of the current SDK session.
 */
public class SessionManager {

    private static volatile UUID sessionId;

    /** Starts a new session with a fresh random id. */
    public static void startSession() {
        sessionId = UUID.randomUUID();
    }

    /** The current session's id, or null before a session starts. */
    public static UUID getSessionId() {
        return sessionId;
    }
}
