/*
 * Holds an already built outgoing message and its MIME type for SyncMLResponse callers, and always
 * reports not completed and no HMAC value.
 */
package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.oma.SyncMLResponse;

class SyncMLResponseImpl implements SyncMLResponse {
    private String mimeType;
    private byte[] message;

    public SyncMLResponseImpl(byte[] message, String mimeType) {
        this.message = message;
        this.mimeType = mimeType;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public String getHmacValue() {
        return null;
    }

    @Override
    public byte[] getMessage() {
        return this.message;
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Only the MIME type can be replaced after construction, and the message bytes stay as given.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
