/*
 * Holds the current heartbeat state and passes each reply or failure to it; the state decides
 * whether to move, and real changes are reported synchronously to one listener.
 */
package com.talrelia.cknetworking.heartbeat.state;

public class HeartbeatStateMachine {
    public static final HeartbeatState HEALTHY = new HealthyState();
    public static final HeartbeatState SUSPECT = new SuspectState();
    public static final HeartbeatState DISCONNECTED = new DisconnectedState();
    private HeartbeatState previousState;
    private HeartbeatState currentState;
    private StateListener listener;

    public void reset(HeartbeatState source) {
        previousState = null;
        currentState = null;
        transitionTo(source);
    }

    public void transitionTo(HeartbeatState target) {
        previousState = currentState;
        // A move to the state already held fires no callback; after reset the old state is null,
        // so the listener always hears the reset with from null.
        if (!target.equals(previousState)) {
            currentState = target;
            if (listener != null) {
                listener.onStateChanged(previousState, target);
            }
        }
    }

    /**
     * Requires reset first, since currentState is null until a transition sets it.
     */
    public void onSuccess() {
        currentState.onSuccess(this);
    }

    public void onFailure() {
        currentState.onFailure(this);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener {
        void onStateChanged(HeartbeatState from, HeartbeatState to);
    }
}
