/*
 * Models a single sign-on payload with a top-level Name and a nested Kerberos dictionary that
 * holds a principal name, a realm and two match lists. initFromDict reads the Kerberos dictionary,
 * which must be present, and toDict always rebuilds it. The match lists are kept as NSArrays of
 * NSString and exposed as String arrays. Private setters take plist objects during parsing, while
 * the public overloads take plain Java values.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.UUID;

public class SingleSignOn extends Payload {

    public static final String PAYLOAD_TYPE = "com.apple.sso";
    protected static final String KEY_NAME = "Name";
    protected static final String KEY_KERBEROS = "Kerberos";
    protected static final String KEY_KERBEROS_PRINCIPALNAME = "PrincipalName";
    protected static final String KEY_KERBEROS_REALM = "Realm";
    protected static final String KEY_KERBEROS_URLPREFIXMATCHES = "URLPrefixMatches";
    protected static final String KEY_KERBEROS_APPIDENTIFIERMATCHES = "AppIdentifierMatches";
    private NSString name;
    private NSString principalName;
    private NSString realm;
    private NSArray urlPrefixMatches;
    private NSArray appIdentifierMatches;

    public SingleSignOn() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures single sign-on");
        setPayloadOrganization("");
        setPayloadDisplayName("Single Sign-On");
        // The identifier is the uppercase UUID with every hyphen replaced by a dot.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) throws Exception {
        setName((NSString) dict.objectForKey(KEY_NAME));
        // Kerberos is looked up without a null check, so parsing depends on that entry existing.
        // The match lists keep whatever NSArray the plist held.
        NSDictionary kerberosDict = (NSDictionary) dict.objectForKey(KEY_KERBEROS);
        setRealm((NSString) kerberosDict.objectForKey(KEY_KERBEROS_REALM));
        setPrincipalName((NSString) kerberosDict.objectForKey(KEY_KERBEROS_PRINCIPALNAME));
        setAppIdentifierMatches((NSArray) kerberosDict.objectForKey(KEY_KERBEROS_APPIDENTIFIERMATCHES));
        setUrlPrefixMatches((NSArray) kerberosDict.objectForKey(KEY_KERBEROS_URLPREFIXMATCHES));
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict(dict);
        if (name != null) {
            dict.put(KEY_NAME, name);
        }
        // The Kerberos dictionary is written even when none of its fields are set, in which case
        // it is empty.
        NSDictionary kerberosDict = new NSDictionary();
        if (principalName != null) {
            kerberosDict.put(KEY_KERBEROS_PRINCIPALNAME, principalName);
        }
        if (realm != null) {
            kerberosDict.put(KEY_KERBEROS_REALM, realm);
        }
        // An empty list is treated like an absent one and omitted. Setting an empty array
        // therefore writes no key, and reading that output back gives null for the list.
        if (appIdentifierMatches != null && appIdentifierMatches.count() > 0) {
            kerberosDict.put(KEY_KERBEROS_APPIDENTIFIERMATCHES, appIdentifierMatches);
        }
        if (urlPrefixMatches != null && urlPrefixMatches.count() > 0) {
            kerberosDict.put(KEY_KERBEROS_URLPREFIXMATCHES, urlPrefixMatches);
        }

        dict.put(KEY_KERBEROS, kerberosDict);
        return dict;
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    private void setName(NSString name) {
        this.name = name;
    }

    private void setPrincipalName(NSString principalName) {
        this.principalName = principalName;
    }

    private void setRealm(NSString realm) {
        this.realm = realm;
    }

    private void setUrlPrefixMatches(NSArray urlPrefixMatches) {
        this.urlPrefixMatches = urlPrefixMatches;
    }

    private void setAppIdentifierMatches(NSArray appIdentifierMatches) {
        this.appIdentifierMatches = appIdentifierMatches;
    }

    public String getName() {
        if (this.name != null) {
            return this.name.toString();
        }
        return null;
    }

    public String getPrincipalName() {
        if (this.principalName != null) {
            return this.principalName.toString();
        }
        return null;
    }

    public String getRealm() {
        if (this.realm != null) {
            return this.realm.toString();
        }
        return null;
    }

    /**
     * Builds a new String array from each element's toString. An unset list returns null and an
     * empty list returns an empty array.
     */
    public String[] getUrlPrefixMatches() {
        if (this.urlPrefixMatches == null) {
            return null;
        }
        String[] ret = new String[this.urlPrefixMatches.count()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = this.urlPrefixMatches.getArray()[i].toString();
        }
        return ret;
    }

    /**
     * Works like getUrlPrefixMatches: null when unset, otherwise one string per stored element, in
     * order.
     */
    public String[] getAppIdentifierMatches() {
        if (this.appIdentifierMatches == null) {
            return null;
        }
        String[] ret = new String[this.appIdentifierMatches.count()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = this.appIdentifierMatches.getArray()[i].toString();
        }
        return ret;
    }

    public void setName(String name) {
        if (name == null) {
            this.name = null;
        } else {
            this.name = new NSString(name);
        }
    }

    public void setPrincipalName(String principalName) {
        if (principalName == null) {
            this.principalName = null;
        } else {
            this.principalName = new NSString(principalName);
        }
    }

    public void setRealm(String realm) {
        if (realm == null) {
            this.realm = null;
        } else {
            this.realm = new NSString(realm);
        }
    }

    /**
     * Sizes the NSArray to the input and fills its backing array slot by slot, wrapping each
     * string in an NSString. A null input clears the list.
     */
    public void setUrlPrefixMatches(String[] urlPrefixMatches) {
        if (urlPrefixMatches != null) {
            this.urlPrefixMatches = new NSArray(urlPrefixMatches.length);
            for (int i = 0; i < urlPrefixMatches.length; i++) {
                this.urlPrefixMatches.getArray()[i] = new NSString(urlPrefixMatches[i]);
            }
        } else {
            this.urlPrefixMatches = null;
        }
    }

    /**
     * Same conversion as setUrlPrefixMatches: each string becomes an NSString in the same
     * position, and null clears the list.
     */
    public void setAppIdentifierMatches(String[] appIdentifierMatches) {
        if (appIdentifierMatches != null) {
            this.appIdentifierMatches = new NSArray(appIdentifierMatches.length);
            for (int i = 0; i < appIdentifierMatches.length; i++) {
                this.appIdentifierMatches.getArray()[i] = new NSString(appIdentifierMatches[i]);
            }
        } else {
            this.appIdentifierMatches = null;
        }
    }
}
