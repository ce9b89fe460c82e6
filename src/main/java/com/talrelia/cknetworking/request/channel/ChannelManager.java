/*
 * Runs three worker threads over one SocketConnection. The send loop writes queued packets. The
 * receive loop decodes incoming packets, acks each ReplyProtocol on a single-thread executor and
 * queues the packet for dispatch. The dispatch loop hands each packet to the listeners registered
 * under its command code. Send and receive start paused, so resumeSend and resumeReceive must
 * follow start, and a loop that hits an I/O exception pauses itself until it is resumed. sendQueue
 * and dispatchQueue also serve as the wait/notify monitors.
 */
package com.talrelia.cknetworking.request.channel;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.util.MultiValueCache;
import com.talrelia.cknetworking.util.Preconditions;
import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.ProtocolDecoder;
import com.talrelia.cknetworking.protocol.ProtocolFactory;
import com.talrelia.cknetworking.protocol.ReplyProtocol;
import com.talrelia.cknetworking.protocol.ServerResponse;

import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelManager implements ChannelController {
    private static final String TAG = "ChannelDataHandleProxy";

    private ExecutorService executor;
    private SocketConnection connection;

    /**
     * Keyed by command code; addDataListener skips duplicate pairs. Dispatch holds this lock while
     * it calls listeners, so listener code runs holding it.
     */
    private final MultiValueCache<String, SocketMessageListener> listeners = new MultiValueCache<>();

    /**
     * A packet stays here until sendData returns true, so a write that fails leaves it at the head
     * to be tried first.
     */
    private final ConcurrentLinkedQueue<BaseProtocol> sendQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<BaseProtocol> dispatchQueue = new ConcurrentLinkedQueue<>();

    private Thread sendThread;
    private Thread receiveThread;
    private Thread dispatchThread;

    private ReceiveLoop receiveLoop;
    private SendLoop sendLoop;
    private DispatchLoop dispatchLoop;

    private volatile boolean running = false;

    /**
     * The running check makes a repeated start do nothing; the connection must not be null.
     */
    public synchronized void start(SocketConnection client) {
        if (running) return;
        Logger.debug(TAG, "start");
        this.connection = Preconditions.requireNonNull(client, "connection can not be null!");

        executor = Executors.newSingleThreadExecutor();

        receiveLoop = new ReceiveLoop();
        // Pausing before the thread starts makes the loop wait in LoopTask.run before its first
        // doWork, so no read happens until resumeReceive.
        receiveLoop.pause();
        receiveThread = new Thread(receiveLoop, "receiveTask");
        receiveThread.start();

        sendLoop = new SendLoop();
        sendLoop.pause();
        sendThread = new Thread(sendLoop, "sendTask");
        sendThread.start();

        dispatchLoop = new DispatchLoop();
        dispatchThread = new Thread(dispatchLoop, "dispatchTask");
        dispatchThread.start();

        running = true;
        notifySendQueue();
    }

    public synchronized void stop() {
        if (!running) return;
        Logger.debug(TAG, "stop");
        // stopped is set before the wake-up, so a paused loop that wakes sees it and exits without
        // another doWork.
        sendLoop.requestStop();
        sendLoop.resume();

        receiveLoop.requestStop();
        receiveLoop.resume();

        dispatchLoop.requestStop();

        // These wake loops that are waiting on an empty queue inside doWork, which the loops' own
        // locks cannot reach.
        notifySendQueue();
        notifyDispatchQueue();

        // The interrupts break waits and sleeps that the notifies above miss.
        sendThread.interrupt();
        receiveThread.interrupt();
        dispatchThread.interrupt();

        // No new ack tasks are accepted after this, while tasks already queued can still run.
        executor.shutdown();
        executor = null;

        connection = null;
        running = false;
    }

    public synchronized void pauseSend() {
        if (!running) return;
        sendLoop.pause();
        Logger.debug(TAG, "pause send");
    }

    public synchronized void resumeSend() {
        if (!running) return;
        sendLoop.resume();
        Logger.debug(TAG, "resume send");
    }

    public synchronized void pauseReceive() {
        if (!running) return;
        receiveLoop.pause();
        Logger.debug(TAG, "pause rev");
    }

    public synchronized void resumeReceive() {
        if (!running) return;
        receiveLoop.resume();
        Logger.debug(TAG, "resume rev");
    }

    /**
     * Not synchronized and runs whether or not the manager is running; it also removes every data
     * listener.
     */
    public void clearQueues() {
        sendQueue.clear();
        dispatchQueue.clear();
        listeners.clear();
    }

    @Override
    public void enqueue(BaseProtocol protobuf) {
        if(protobuf == null) return;
        synchronized (sendQueue) {
            // The contains check means a retry that queues the same packet object again adds no
            // duplicate.
            if(!sendQueue.contains(protobuf)) sendQueue.add(protobuf);
            // Wakes the send loop if it is waiting on an empty queue.
            try{  sendQueue.notifyAll(); } catch(Exception e){}
        }
    }

    @Override
    public boolean removeData(BaseProtocol protobuf) {
        if(protobuf == null) return false;
        boolean result = false;
        // Returns false when the send loop has already written and removed the packet, or when it
        // was never queued.
        if(sendQueue.contains(protobuf)){
            result = sendQueue.remove(protobuf);

            if(protobuf instanceof ServerResponse){
                Logger.debug(TAG, "remove_data, sequence: " +
                        ((ServerResponse) protobuf).getSequenceNumber() + " result: " + result);
            }
        }
        return result;
    }

    @Override
    public boolean sendData(BaseProtocol protobuf) throws Exception {
        if(protobuf == null) return false;
        // With no connection, or one that is not connected, this returns false without throwing,
        // so the send loop keeps the packet and tries again on its next pass.
        SocketConnection current = connection;
        if(current == null || !current.isConnected()) return false;

        if (protobuf instanceof ServerResponse) {
            // The sequence is assigned at write time, and only to a packet whose sequence is still
            // -1, so a resent packet keeps its number.
            SequenceGenerator.getInstance().assignSequence((ServerResponse) protobuf);
        }

        try {
            byte[] data = protobuf.encode();
            connection.write(data);
        } catch (Exception e) {
            Logger.error(TAG, "write error", e);
            // The exception is rethrown so that SendLoop pauses and AckTask resubmits.
            throw e;
        }
        return true;
    }

    @Override
    public void addDataListener(String dataCategory, SocketMessageListener listener) {
        if(dataCategory == null || listener == null) return;

        synchronized (listeners) {
            if (!listeners.contains(dataCategory, listener)) listeners.put(dataCategory, listener);
        }
    }

    @Override
    public void removeDataListener(SocketMessageListener listener) {
        if(listener == null) return;
        synchronized (listeners) {
            listeners.removeValue(listener);
        }
    }

    @Override
    public void removeListeners(String dataCategory) {
        if(dataCategory == null) return;
        synchronized (listeners) {
            listeners.removeAll(dataCategory);
        }
    }

    private void sendAck(ReplyProtocol ack) {
        // The single-thread executor writes acks one at a time, away from the receive thread.
        executor.submit(new AckTask(ack));
    }

    private void dispatchData(BaseProtocol protobuf) {
        synchronized (listeners) {
            // A null result means no listener has this command code, and the packet is dropped.
            Set<SocketMessageListener> listenerList = listeners.valuesOf(protobuf.commandCode());
            if (listenerList != null) {
                for (SocketMessageListener listener : listenerList) {
                    try {
                        // An exception in one listener is logged and does not stop the others from
                        // being called.
                        listener.onMessage(protobuf);
                    } catch(Exception e) {
                        Logger.warn(TAG, "error on dispatch data", e);
                    }
                }
            }
        }
    }

    private void notifySendQueue() {
        synchronized (sendQueue) {
            try { sendQueue.notifyAll(); } catch(Exception e){}
        }
    }

    private void notifyDispatchQueue() {
        synchronized (dispatchQueue) {
            try { dispatchQueue.notifyAll(); } catch(Exception e){}
        }
    }

    private class ReceiveLoop extends LoopTask {
        @Override
        protected void doWork() {
            BaseProtocol data = null;

            try {
                Logger.debug(TAG, "read receive");
                // Any exception here, such as a failed read, pauses this loop until resumeReceive.
                data = ProtocolDecoder.getInstance().decode(connection);

                if (data instanceof ReplyProtocol) {
                    Logger.debug(TAG, "send ack");
                    // The ack is submitted before the packet is queued for dispatch.
                    sendAck((ReplyProtocol) data);
                }

                if (data != null) {
                    Logger.debug(TAG, "receive_data type: " + data.commandCode());
                }
            } catch (Exception e) {
                Logger.debug(TAG, "read receive error: " + e.getLocalizedMessage());
                data = null;
                pause();
            }

            if (data != null) {
                synchronized (dispatchQueue) {
                    dispatchQueue.add(data);
                    try { dispatchQueue.notifyAll(); } catch(Exception e){}
                }
            }

            // A 1 ms sleep between reads yields the CPU.
            try { Thread.sleep(1); } catch (Exception e){}
        }
    }

    private class SendLoop extends LoopTask {
        @Override
        protected void doWork() {
            synchronized (sendQueue) {
                // peek, not poll: the packet is removed only after a write succeeds, which keeps
                // order. The write happens under this lock, so enqueue waits until it ends.
                BaseProtocol data = sendQueue.peek();
                if (data == null) {
                    try { sendQueue.wait(); } catch (Exception e){}
                } else {
                    try {
                        boolean isSend = sendData(data);
                        if(data instanceof ServerResponse) {
                            Logger.debug(TAG, "send_data, sequence: " + ((ServerResponse) data).getSequenceNumber());
                        }

                        if (isSend) sendQueue.remove(data);
                    } catch (Exception e) {
                        Logger.debug(TAG, "send request error: " + e.getLocalizedMessage());
                        // The failed packet stays at the head, and sending resumes only through
                        // resumeSend.
                        pause();
                    }
                }
            }
        }
    }

    private class AckTask implements Runnable {
        private ReplyProtocol ack;

        public AckTask(ReplyProtocol ack) {
            this.ack = ack;
        }

        @Override
        public void run() {
            try {
                // Both a false result (not connected) and an exception resubmit the ack, so it is
                // tried again behind the other acks until a write succeeds.
                if (sendData(ProtocolFactory.createUserNotifyProtocol(ack)) == false) {
                    sendAck(ack);
                }
            } catch (Exception e) {
                sendAck(ack);
            }
        }
    }

    private class DispatchLoop extends LoopTask {
        @Override
        protected void doWork() {
            synchronized (dispatchQueue) {
                // wait releases the lock, so the receive loop can add packets and notify.
                BaseProtocol data = dispatchQueue.poll();
                if (data == null) {
                    try { dispatchQueue.wait(); } catch (Exception e) {}
                } else {
                    dispatchData(data);
                }
            }
        }
    }
}
