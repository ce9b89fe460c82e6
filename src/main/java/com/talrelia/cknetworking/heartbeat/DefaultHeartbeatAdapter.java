/*
 * Supplies the heartbeat packet and per-state send intervals; the packet is built once and reused,
 * and the wait is shorter while the link is suspect.
 */
package com.talrelia.cknetworking.heartbeat;

import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.ProtocolFactory;
import com.talrelia.cknetworking.heartbeat.state.HeartbeatState;
import com.talrelia.cknetworking.heartbeat.state.HeartbeatStateMachine;

public class DefaultHeartbeatAdapter implements HeartbeatAdapter {
    private BaseProtocol data;

    @Override
    public BaseProtocol heartbeatData() {
        // Built on first use and cached, so every later send passes this same packet object.
        if (data == null) {
            data = ProtocolFactory.createHeartbeat();
        }
        return data;
    }

    @Override
    public long intervalFor(HeartbeatState state) {
        if (HeartbeatStateMachine.HEALTHY.equals(state)) {
            return 1 * 60 * 1000;
        } else if (HeartbeatStateMachine.SUSPECT.equals(state)) {
            return 10 * 1000;
        }
        // Any other state, DISCONNECTED included, gets the one-minute healthy interval.
        return 1 * 60 * 1000;
    }
}
