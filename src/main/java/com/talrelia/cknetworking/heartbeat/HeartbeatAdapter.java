/*
 * Lets a caller choose the heartbeat packet and how often to send it in each state.
 */
package com.talrelia.cknetworking.heartbeat;

import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.heartbeat.state.HeartbeatState;

public interface HeartbeatAdapter {
    long intervalFor(HeartbeatState state);

    BaseProtocol heartbeatData();
}
