package com.tornebex.smartman.communication.applevpp.request;

/**
 * Base class for all Apple VPP requests.
 * 
 * Business entity.
 * 
 */
public abstract class Request {

    /**
     * Set by each subclass constructor; this class has no setter for it.
     */
    protected String sToken;

    public String getsToken() {
        return sToken;
    }

}
