/*
 * Holds one outgoing SyncML message as raw bytes, with its MIME type and a flag telling whether
 * the exchange is completed; the byte array is stored and returned as given.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.oma.SyncMLResponse;

/**
 * Implementation of {@link SyncMLResponse}
 */

class SyncMLResponseImpl implements SyncMLResponse {
    private byte[] message;
    private String mimeType;
    private boolean completed = false;

    public SyncMLResponseImpl(byte[] message, String mimeType, boolean completed) {
        this.message = message;
        this.mimeType = mimeType;
        this.completed = completed;
    }

    /**
     * Always null: this response never carries an HMAC value.
     */
    public String getHmacValue() {
        return null;
    }

    public byte[] getMessage() {
        return message;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
