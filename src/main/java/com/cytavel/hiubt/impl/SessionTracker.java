/*
 * Process-wide holder of the session id and per-session sequence numbers that HiUBTImpl stamps on
 * each record. The session id is created lazily and replaced, with the sequence reset, when more
 * than 40 minutes pass between getSessionId calls.
 */
package com.cytavel.hiubt.impl;

import android.os.SystemClock;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class SessionTracker {

    public static final SessionTracker INSTANCE = new SessionTracker();

    /**
     * 40 × 60 × 1000 = 2,400,000 ms of inactivity ends a session.
     */
    private static final long SESSION_TIMEOUT_MS = 40 * 60 * 1000;

    private AtomicLong sequence;
    private String sessionId;
    private long lastActiveTime;

    public SessionTracker() {
        sequence = new AtomicLong();
    }

    public String getSessionId() {
        if (sessionId == null) {
            synchronized (SessionTracker.class) {
                if (sessionId == null) {
                    sessionId = generateSessionId();
                }
            }
        }

        long currTime = System.currentTimeMillis();
        if (lastActiveTime != 0) {
            // Elapsed realtime does not follow wall-clock changes; for example, calls 41 minutes
            // apart give 2,460,000 ms, above the limit.
            long deltaTime = SystemClock.elapsedRealtime() - lastActiveTime;
            if (deltaTime > SESSION_TIMEOUT_MS) {
                synchronized (SessionTracker.class) {
                    sessionId = generateSessionId();
                    sequence.set(0);
                }
            }
        }
        lastActiveTime = SystemClock.elapsedRealtime();
        return sessionId;
    }

    private static String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    public String nextSequenceId() {
        // The first id after creation or after a reset is 1.
        return Long.toString(sequence.incrementAndGet());
    }

    public String newRandomId() {
        return UUID.randomUUID().toString();
    }

}
