/*
 * Holds a set of service URLs: one for invitation emails and eight for VPP user and license
 * operations. It is annotated so that Jackson ignores unknown properties, and callers read each
 * URL through its getter because no setters exist.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPServiceConfig {

    /**
     * This is the only URL here that is not named as a service endpoint; the other eight end in
     * SrvUrl.
     */
    private String invitationEmailUrl;

    private String registerUserSrvUrl;

    private String editUserSrvUrl;

    private String getUserSrvUrl;

    private String retireUserSrvUrl;

    private String getUsersSrvUrl;

    private String getLicensesSrvUrl;

    private String associateLicenseSrvUrl;

    private String disassociateLicenseSrvUrl;

    /**
     * Each getter returns the stored string as is, so a URL that was never assigned yields null.
     */
    public String getInvitationEmailUrl() {
        return invitationEmailUrl;
    }

    public String getRegisterUserSrvUrl() {
        return registerUserSrvUrl;
    }

    public String getEditUserSrvUrl() {
        return editUserSrvUrl;
    }

    /**
     * The getter name doubles the prefix, getGetUserSrvUrl for the field getUserSrvUrl, because
     * the field name itself begins with get; the same holds for the users and licenses URLs.
     */
    public String getGetUserSrvUrl() {
        return getUserSrvUrl;
    }

    public String getRetireUserSrvUrl() {
        return retireUserSrvUrl;
    }

    public String getGetUsersSrvUrl() {
        return getUsersSrvUrl;
    }

    public String getGetLicensesSrvUrl() {
        return getLicensesSrvUrl;
    }

    public String getAssociateLicenseSrvUrl() {
        return associateLicenseSrvUrl;
    }

    public String getDisassociateLicenseSrvUrl() {
        return disassociateLicenseSrvUrl;
    }

    /**
     * Lists all nine URLs in field order; any URL absent from the source prints as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPServiceConfig [invitationEmailUrl=");
        builder.append(invitationEmailUrl);
        builder.append(", registerUserSrvUrl=");
        builder.append(registerUserSrvUrl);
        builder.append(", editUserSrvUrl=");
        builder.append(editUserSrvUrl);
        builder.append(", getUserSrvUrl=");
        builder.append(getUserSrvUrl);
        builder.append(", retireUserSrvUrl=");
        builder.append(retireUserSrvUrl);
        builder.append(", getUsersSrvUrl=");
        builder.append(getUsersSrvUrl);
        builder.append(", getLicensesSrvUrl=");
        builder.append(getLicensesSrvUrl);
        builder.append(", associateLicenseSrvUrl=");
        builder.append(associateLicenseSrvUrl);
        builder.append(", disassociateLicenseSrvUrl=");
        builder.append(disassociateLicenseSrvUrl);
        builder.append("]");
        return builder.toString();
    }

}
