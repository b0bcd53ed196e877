/*
 * Holds the parameters of a request to associate a license with a client user. It keeps the
 * session token from Request plus user, license, adamId and pricing values, each readable and
 * replaceable through a getter and setter pair.
 */
package com.tornebex.smartman.communication.applevpp.request;

/**
 * Request to associate license to client user.
 * 
 * Business entity.
 * 
 */
public class AssociateLicenseRequest extends Request {

    /**
     * These are pricing values offered as constants; the class itself never checks pricingParam
     * against them.
     */
    public static final String PRICING_PARAM_STDQ = "STDQ";

    public static final String PRICING_PARAM_PLUS = "PLUS";

    private String userId;

    private String clientUserIdStr;

    private String licenseId;

    private String adamId;

    private String pricingParam;

    /**
     * Fills only the token, client user ID and adamId; userId, licenseId and pricingParam stay
     * null until their setters are called.
     */
    public AssociateLicenseRequest(String sToken, String clientUserIdStr, String adamId) {
        super();
        this.sToken = sToken;
        this.clientUserIdStr = clientUserIdStr;
        this.adamId = adamId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getAdamId() {
        return adamId;
    }

    public void setAdamId(String adamId) {
        this.adamId = adamId;
    }

    public String getPricingParam() {
        return pricingParam;
    }

    public void setPricingParam(String pricingParam) {
        this.pricingParam = pricingParam;
    }

}
