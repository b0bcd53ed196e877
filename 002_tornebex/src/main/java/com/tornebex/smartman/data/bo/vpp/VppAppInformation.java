/*
 * Holds what is known about one app-store app's licenses: its store name and id, the license held
 * by each user, and the lists of available and unknown licenses. The three collections start
 * empty, so the getters return null only after a setter has been given null. The getters return
 * the stored collections themselves, so callers that change them change this object. The setters
 * replace the stored reference rather than copying into it. Serializing an instance also writes
 * the map and both lists, so their elements must be Serializable as well.
 */
package com.tornebex.smartman.data.bo.vpp;

import com.tornebex.smartman.communication.applevpp.entities.VPPLicense;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicenseWithUser;
import com.tornebex.smartman.data.bo.VppUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VppAppInformation implements Serializable {

    private static final long serialVersionUID = 7588227599850060496L;

    private String appStoreName;
    private String appStoreId;
    /**
     * Lookups in this map depend on VppUser's equals and hashCode, and each user maps to at most
     * one license.
     */
    private Map<VppUser, VPPLicenseWithUser> usersWithLicenses = new HashMap<VppUser, VPPLicenseWithUser>();
    private List<VPPLicense> availableLicenses = new ArrayList<VPPLicense>();
    private List<VPPLicense> unknownLicenses = new ArrayList<VPPLicense>();

    public String getAppStoreName() {
        return appStoreName;
    }

    public void setAppStoreName(final String appStoreName) {
        this.appStoreName = appStoreName;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(final String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public Map<VppUser, VPPLicenseWithUser> getUsersWithLicenses() {
        return usersWithLicenses;
    }

    public void setUsersWithLicenses(final Map<VppUser, VPPLicenseWithUser> usersWithLicenses) {
        this.usersWithLicenses = usersWithLicenses;
    }

    public List<VPPLicense> getAvailableLicenses() {
        return availableLicenses;
    }

    public void setAvailableLicenses(final List<VPPLicense> availableLicenses) {
        this.availableLicenses = availableLicenses;
    }

    public List<VPPLicense> getUnknownLicenses() {
        return unknownLicenses;
    }

    public void setUnknownLicenses(final List<VPPLicense> unknownLicenses) {
        this.unknownLicenses = unknownLicenses;
    }

}
