package com.mibelor.maid;

/**
 * Whether a launched game gets the device session key (extra "extra.session.key").
 */
public class SessionConfig {
    private static final SessionConfig instance = new SessionConfig();

    private SessionConfig() {
    }

    public static SessionConfig getInstance() {
        return instance;
    }

    // No configuration in the app turns the session key on.
    public boolean isSessionKeyEnabled() {
        return false;
    }
}
