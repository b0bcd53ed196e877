package com.tornebex.smartman.communication.applevpp.request;

/**
 * Request to disassociate a license from its user.
 * 
 * Business entity.
 * 
 */
public class DisassociateLicenseRequest extends Request {

    /**
     * The license alone identifies the request. No user is named.
     */
    private String licenseId;

    /**
     * Identifies the license only by licenseId.
     */
    public DisassociateLicenseRequest(String sToken, String licenseId) {
        super();
        // sToken is inherited from Request and is set here, after super().
        this.sToken = sToken;
        this.licenseId = licenseId;
    }

    public String getLicenseId() {
        return licenseId;
    }

}
