package com.talrelia.cknetworking.protocol;

/**
 * Base protocol carrying a sequence number.
 */
public abstract class ServerResponse extends BaseProtocol {
    /**
     * The sequence number is read and written as a 4-byte int.
     */
    public static final int SEQUENCE_FIELD_LENGTH = 4;
    /**
     * -1 means no sequence number has been decoded or set.
     */
    protected int sequenceNumber = -1;

    /**
     * Get sequence number of the protocol
     *
     * @return sequence number
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Set sequence number of the protocol
     *
     * @param sequenceNumber the sequence number
     */
    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean requiresAuth() {
        return false;
    }
}
