/*
 * Carries the parameters of a license listing request: the session token from Request, adamId,
 * pricingParam and the two paging tokens batchToken and sinceModifiedToken.
 */
package com.tornebex.smartman.communication.applevpp.request;

/**
 * Business entity.
 * 
 */
public class GetLicensesRequest extends Request {

    private String batchToken;

    private String sinceModifiedToken;

    private String adamId;

    private String pricingParam;

    /**
     * The argument order is token, adamId, sinceModifiedToken, then batchToken, which differs from
     * the field order, so swapped strings still compile. pricingParam stays null unless
     * setPricingParam is called.
     */
    public GetLicensesRequest(String sToken, String adamId, String sinceModifiedToken, String batchToken) {
        super();
        this.sToken = sToken;
        this.adamId = adamId;
        this.batchToken = batchToken;
        this.sinceModifiedToken = sinceModifiedToken;
    }

    public void setBatchToken(String batchToken) {
        this.batchToken = batchToken;
    }

    public void setSinceModifiedToken(String sinceModifiedToken) {
        this.sinceModifiedToken = sinceModifiedToken;
    }

    public void setAdamId(String adamId) {
        this.adamId = adamId;
    }

    public void setPricingParam(String pricingParam) {
        this.pricingParam = pricingParam;
    }

    public String getBatchToken() {
        return batchToken;
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }

    public String getAdamId() {
        return adamId;
    }

    public String getPricingParam() {
        return pricingParam;
    }

}
