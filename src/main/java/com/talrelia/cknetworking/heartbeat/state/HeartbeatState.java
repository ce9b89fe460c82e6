package com.talrelia.cknetworking.heartbeat.state;

/**
 * process when heart state change
 *
 */
public interface HeartbeatState {

    void onSuccess(HeartbeatStateMachine machine);

    void onFailure(HeartbeatStateMachine machine);
}
