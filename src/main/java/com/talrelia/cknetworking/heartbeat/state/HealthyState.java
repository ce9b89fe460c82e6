/*
 * A healthy link ignores replies; one failure is enough to move the machine to SUSPECT.
 */
package com.talrelia.cknetworking.heartbeat.state;

public class HealthyState implements HeartbeatState {
    @Override
    public void onSuccess(HeartbeatStateMachine machine) {
        // nothing to do~
    }

    @Override
    public void onFailure(HeartbeatStateMachine machine) {
        machine.transitionTo(HeartbeatStateMachine.SUSPECT);
    }
}
