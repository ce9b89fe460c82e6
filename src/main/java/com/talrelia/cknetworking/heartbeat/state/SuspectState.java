/*
 * Counts failures while suspect: a reply returns the machine to HEALTHY, and the third failure
 * moves it to DISCONNECTED, each restarting the count.
 */
package com.talrelia.cknetworking.heartbeat.state;

import com.talrelia.cknetworking.log.Logger;

public class SuspectState implements HeartbeatState {
    private static final String TAG = "";

    /**
     * Lives on the single static SUSPECT instance, so every machine shares it.
     */
    private int failureCount = 0;

    @Override
    public void onSuccess(HeartbeatStateMachine machine) {
        machine.transitionTo(HeartbeatStateMachine.HEALTHY);
        // don't forget reset
        failureCount = 0;
    }

    @Override
    public void onFailure(HeartbeatStateMachine machine) {
        failureCount++;
        Logger.debug(TAG, "heart failed count: " + failureCount);
        if (failureCount >= 3) {
            machine.transitionTo(HeartbeatStateMachine.DISCONNECTED);
            failureCount = 0;
        }
    }

}
