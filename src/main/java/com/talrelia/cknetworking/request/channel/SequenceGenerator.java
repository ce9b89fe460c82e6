/*
 * Singleton, via a holder class, that numbers packets from 0 upward. Only packets that require
 * auth and still have sequence -1 get a number, so a resent packet keeps its number.
 */
package com.talrelia.cknetworking.request.channel;

import com.talrelia.cknetworking.protocol.ServerResponse;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequenceGenerator {
    private volatile AtomicInteger sequence = new AtomicInteger(0);

    private SequenceGenerator(){}

    public static SequenceGenerator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void assignSequence(ServerResponse packet) {
        if (packet.requiresAuth() && packet.getSequenceNumber() == -1) {
            packet.setSequenceNumber(sequence.getAndAdd(1));
        }
    }

    private final static class InstanceHolder {
        static final SequenceGenerator INSTANCE = new SequenceGenerator();
    }
}
