/*
 * Models a SCEP payload whose settings sit in a nested PayloadContent dictionary, not at the top
 * level. initFromDict reads that inner dictionary, including an optional SubjectAltName dictionary
 * and a Subject of nested arrays, which it flattens into a "KEY=value,KEY=value" string. toDict
 * rebuilds the same nesting and splits the subject string back into pairs. Most fields are kept as
 * plist objects and converted by the String or int accessors. The subject is kept as a plain
 * String.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

public class Scep extends Payload {

    public static final String PAYLOAD_TYPE = "com.apple.security.scep";
    protected static final String KEY_CHALLENGE = "Challenge";
    protected static final String KEY_URL = "URL";
    protected static final String KEY_KEYTYPE = "Key Type";
    protected static final String KEY_KEYUSAGE = "Key Usage";
    protected static final String KEY_KEYSIZE = "Keysize";
    protected static final String KEY_NAME = "Name";
    protected static final String KEY_RETRIES = "Retries";
    protected static final String KEY_RETRYDELAY = "RetryDelay";
    protected static final String KEY_CAFINGERPRINT = "CAFingerprint";
    protected static final String KEY_SUBJECT = "Subject";
    protected static final String KEY_SUBJECTALTNAME = "SubjectAltName";
    protected static final String KEY_NTPRINCIPALNAME = "ntPrincipalName";
    protected static final String KEY_RFC822NAME = "rfc822Name";
    protected static final String KEY_DNSNAME = "dNSName";
    protected static final String KEY_UNIFORMRESOURCEIDENTIFIER = "uniformResourceIdentifier";
    private NSString challenge;
    private NSString url;
    private NSString keyType;
    private NSNumber keyUsage;
    private NSNumber keySize;
    private NSString name;
    private NSNumber retries;
    private NSNumber retryDelay;
    private NSData caFingerprint;
    /**
     * Held as flattened text such as "CN=host,O=Org". It is converted to and from the plist's
     * nested pair structure only in initFromDict and toDict.
     */
    private String subject;
    private NSString subjectAltNameNtPrincipalName;
    private NSString subjectAltNameRfc822Name;
    private NSString subjectAltNameDNSName;
    private NSString subjectAltNameUniformResourceIdentifier;

    public Scep() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures SCEP");
        setPayloadOrganization("");
        setPayloadDisplayName("SCEP");
        // The identifier is the uppercase UUID with every hyphen replaced by a dot.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) throws Exception {
        // Every setting below is looked up in this inner dictionary, so the PayloadContent entry
        // must be present. A missing individual key only leaves its field null.
        NSDictionary innerDict = (NSDictionary) dict.objectForKey("PayloadContent");
        this.setChallenge((NSString) innerDict.objectForKey(KEY_CHALLENGE));
        this.setUrl((NSString) innerDict.objectForKey(KEY_URL));
        this.setKeyType((NSString) innerDict.objectForKey(KEY_KEYTYPE));
        this.setKeyUsage((NSNumber) innerDict.objectForKey(KEY_KEYUSAGE));
        this.setKeySize((NSNumber) innerDict.objectForKey(KEY_KEYSIZE));
        this.setName((NSString) innerDict.objectForKey(KEY_NAME));
        this.setRetries((NSNumber) innerDict.objectForKey(KEY_RETRIES));
        this.setRetryDelay((NSNumber) innerDict.objectForKey(KEY_RETRYDELAY));
        this.setCaFingerprint((NSData) innerDict.objectForKey(KEY_CAFINGERPRINT));
        // SubjectAltName is optional. When it is absent, the four alt-name fields keep whatever
        // values they already had.
        NSDictionary subjectAltNameDict = (NSDictionary) innerDict.objectForKey(KEY_SUBJECTALTNAME);
        if (subjectAltNameDict != null) {
            this.setSubjectAltNameNtPrincipalName((NSString) subjectAltNameDict.objectForKey(KEY_NTPRINCIPALNAME));
            this.setSubjectAltNameRfc822Name((NSString) subjectAltNameDict.objectForKey(KEY_RFC822NAME));
            this.setSubjectAltNameDNSName((NSString) subjectAltNameDict.objectForKey(KEY_DNSNAME));
            this.setSubjectAltNameUniformResourceIdentifier((NSString) subjectAltNameDict.objectForKey(KEY_UNIFORMRESOURCEIDENTIFIER));
        }
        // Subject is expected as an array of entries. Each entry is an array whose first element
        // is a two-item [key, value] array.
        NSArray subjectArray = (NSArray) innerDict.objectForKey(KEY_SUBJECT);
        if (subjectArray != null) {
            StringBuilder subjectBuilder = new StringBuilder();
            // Only the first pair of each entry is read, and a first element whose count is not 2
            // is skipped. For example, [[["CN","host"]],[["O","Org"]]] produces "CN=host,O=Org,",
            // and the trailing comma is removed below.
            for (NSObject obj : subjectArray.getArray()) {
                NSObject[] objects = ((NSArray) obj).getArray();
                if (((NSArray) objects[0]).count() == 2) {
                    subjectBuilder.append(((NSArray) objects[0]).objectAtIndex(0));
                    subjectBuilder.append("=");
                    subjectBuilder.append(((NSArray) objects[0]).objectAtIndex(1));
                    subjectBuilder.append(",");
                }
            }
            // Removes the separator left after the last pair. If no pair was appended, the subject
            // becomes the empty string, not null.
            if (subjectBuilder.length() > 0 && subjectBuilder.charAt(subjectBuilder.length() - 1) == ',') {
                subjectBuilder.deleteCharAt(subjectBuilder.length() - 1);
            }

            this.setSubject(subjectBuilder.toString());
        }
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        // All settings go into the inner dictionary, and any field that is null is omitted.
        NSDictionary innerDict = new NSDictionary();
        if (url != null) {
            innerDict.put(KEY_URL, url);
        }
        if (challenge != null) {
            innerDict.put(KEY_CHALLENGE, challenge);
        }
        if (keyType != null) {
            innerDict.put(KEY_KEYTYPE, keyType);
        }
        if (keyUsage != null) {
            innerDict.put(KEY_KEYUSAGE, keyUsage);
        }
        if (keySize != null) {
            innerDict.put(KEY_KEYSIZE, keySize);
        }
        if (name != null) {
            innerDict.put(KEY_NAME, name);
        }
        if (retries != null) {
            innerDict.put(KEY_RETRIES, retries);
        }
        if (retryDelay != null) {
            innerDict.put(KEY_RETRYDELAY, retryDelay);
        }
        // The fingerprint is written as a data entry, not as text.
        if (caFingerprint != null) {
            innerDict.put(KEY_CAFINGERPRINT, caFingerprint);
        }
        // Splits on each "," that starts a new "key=" pair and then on the first "=", so
        // "O=Acme, Inc." and "CN=a=b" keep their whole values. Every resulting level is built as
        // an NSSet.
        if (subject != null) {
            NSSet subjectArray = new NSSet();
            // Example: "CN=host,O=Acme, Inc." splits into "CN=host" and "O=Acme, Inc.". The comma
            // inside the value is followed by " Inc." with no "=", so the lookahead does not match
            // there.
            for (String item : subject.split(",(?=[^,=]+=)")) {
                NSSet innerArray = new NSSet();
                NSSet innerInnerArray = new NSSet();
                String[] parts = item.split("=", 2);
                // An item without an "=" is skipped, so an empty subject string still
                // writes an empty Subject collection.
                if (parts.length == 2) {
                    innerInnerArray.addObject(new NSString(parts[0]));
                    innerInnerArray.addObject(new NSString(parts[1]));
                    innerArray.addObject(innerInnerArray);
                    subjectArray.addObject(innerArray);
                }
            }
            innerDict.put(KEY_SUBJECT, subjectArray);
        }
        // The alt-name dictionary is written when any of the alt-name fields is set.
        if (subjectAltNameNtPrincipalName != null || subjectAltNameDNSName != null
                || subjectAltNameRfc822Name != null || subjectAltNameUniformResourceIdentifier != null) {
            NSDictionary subjectAltNameDict = new NSDictionary();
            if (subjectAltNameNtPrincipalName != null) {
                subjectAltNameDict.put(KEY_NTPRINCIPALNAME, subjectAltNameNtPrincipalName);
            }
            if (subjectAltNameDNSName != null) {
                subjectAltNameDict.put(KEY_DNSNAME, subjectAltNameDNSName);
            }
            if (subjectAltNameRfc822Name != null) {
                subjectAltNameDict.put(KEY_RFC822NAME, subjectAltNameRfc822Name);
            }
            if (subjectAltNameUniformResourceIdentifier != null) {
                subjectAltNameDict.put(KEY_UNIFORMRESOURCEIDENTIFIER, subjectAltNameUniformResourceIdentifier);
            }
            innerDict.put(KEY_SUBJECTALTNAME, subjectAltNameDict);
        }
        // The inner dictionary is stored under PayloadContent in the outer dictionary, and
        // appendBasicPropsToDict then adds the common payload keys to that same outer dictionary.
        NSDictionary dict = new NSDictionary();
        dict.put("PayloadContent", innerDict);
        appendBasicPropsToDict(dict);
        return dict;
    }

    /**
     * The private NSString overloads are used only while parsing; they store the plist object as
     * read, including null.
     */
    private void setChallenge(NSString challenge) {
        this.challenge = challenge;
    }

    public void setChallenge(String challenge) {
        if (challenge == null) {
            this.challenge = null;
        } else {
            this.challenge = new NSString(challenge);
        }
    }

    public String getChallenge() {
        if (this.challenge != null) {
            return this.challenge.toString();
        }
        return null;
    }

    private void setUrl(NSString url) {
        this.url = url;
    }

    public void setUrl(String url) {
        if (url == null) {
            this.url = null;
        } else {
            this.url = new NSString(url);
        }
    }
    
    

    public String getUrl() {
        if (this.url != null) {
            return this.url.toString();
        }
        return null;
    }

    private void setKeyType(NSString keyType) {
        this.keyType = keyType;
    }

    public void setKeyType(String keyType) {
        if (keyType == null) {
            this.keyType = null;
        } else {
            this.keyType = new NSString(keyType);
        }
    }

    public String getKeyType() {
        if (this.keyType != null) {
            return this.keyType.toString();
        }
        return null;
    }

    private void setKeyUsage(NSNumber keyUsage) {
        this.keyUsage = keyUsage;
    }

    /**
     * Unlike the String setters, the int setters always store a value. No public method resets the
     * number fields to null.
     */
    public void setKeyUsage(int keyUsage) {
        this.keyUsage = new NSNumber(keyUsage);
    }

    /**
     * Returns Integer so that an unset value can come back as null. A set value is read through
     * intValue.
     */
    public Integer getKeyUsage() {
        if (this.keyUsage != null) {
            return this.keyUsage.intValue();
        }
        return null;
    }

    private void setKeySize(NSNumber keySize) {
        this.keySize = keySize;
    }

    public void setKeySize(int keySize) {
        this.keySize = new NSNumber(keySize);
    }

    public Integer getKeySize() {
        if (this.keySize != null) {
            return this.keySize.intValue();
        }
        return null;
    }

    private void setName(NSString name) {
        this.name = name;
    }

    public void setName(String name) {
        if (name == null) {
            this.name = null;
        } else {
            this.name = new NSString(name);
        }
    }

    public String getName() {
        if (this.name != null) {
            return this.name.toString();
        }
        return null;
    }

    private void setRetries(NSNumber retries) {
        this.retries = retries;
    }

    public void setRetries(int retries) {
        this.retries = new NSNumber(retries);
    }

    public Integer getRetries() {
        if (this.retries != null) {
            return this.retries.intValue();
        }
        return null;
    }

    private void setRetryDelay(NSNumber retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = new NSNumber(retryDelay);
    }

    public Integer getRetryDelay() {
        if (this.retryDelay != null) {
            return this.retryDelay.intValue();
        }
        return null;
    }

    private void setCaFingerprint(NSData caFingerprint) {
        this.caFingerprint = caFingerprint;
    }

    /**
     * The fingerprint string is Base64 text that NSData decodes, throwing IOException when it is
     * malformed. getCaFingerprint re-encodes the bytes as Base64.
     */
    public void setCaFingerprint(String caFingerprint) throws IOException {
        if (caFingerprint == null) {
            this.caFingerprint = null;
        } else {
            this.caFingerprint = new NSData(caFingerprint);
        }
    }

    public String getCaFingerprint() {
        if (this.caFingerprint != null) {
            return this.caFingerprint.getBase64EncodedData();
        }
        return null;
    }

    private void setSubjectAltNameNtPrincipalName(NSString subjectAltNameNtPrincipalName) {
        this.subjectAltNameNtPrincipalName = subjectAltNameNtPrincipalName;
    }

    public void setSubjectAltNameNtPrincipalName(String subjectAltNameNtPrincipalName) {
        if (subjectAltNameNtPrincipalName == null) {
            this.subjectAltNameNtPrincipalName = null;
        } else {
            this.subjectAltNameNtPrincipalName = new NSString(subjectAltNameNtPrincipalName);
        }
    }

    public String getSubjectAltNameNtPrincipalName() {
        if (this.subjectAltNameNtPrincipalName != null) {
            return this.subjectAltNameNtPrincipalName.toString();
        }
        return null;
    }

    private void setSubjectAltNameRfc822Name(NSString subjectAltNameRfc822Name) {
        this.subjectAltNameRfc822Name = subjectAltNameRfc822Name;
    }

    public void setSubjectAltNameRfc822Name(String subjectAltNameRfc822Name) {
        if (subjectAltNameRfc822Name == null) {
            this.subjectAltNameRfc822Name = null;
        } else {
            this.subjectAltNameRfc822Name = new NSString(subjectAltNameRfc822Name);
        }
    }

    public String getSubjectAltNameRfc822Name() {
        if (this.subjectAltNameRfc822Name != null) {
            return this.subjectAltNameRfc822Name.toString();
        }
        return null;
    }

    private void setSubjectAltNameDNSName(NSString subjectAltNameDNSName) {
        this.subjectAltNameDNSName = subjectAltNameDNSName;
    }

    public void setSubjectAltNameDNSName(String subjectAltNameDNSName) {
        if (subjectAltNameDNSName == null) {
            this.subjectAltNameDNSName = null;
        } else {
            this.subjectAltNameDNSName = new NSString(subjectAltNameDNSName);
        }
    }

    public String getSubjectAltNameDNSName() {
        if (this.subjectAltNameDNSName != null) {
            return this.subjectAltNameDNSName.toString();
        }
        return null;
    }

    private void setSubjectAltNameUniformResourceIdentifier(NSString subjectAltNameUniformResourceIdentifier) {
        this.subjectAltNameUniformResourceIdentifier = subjectAltNameUniformResourceIdentifier;
    }

    public void setSubjectAltNameUniformResourceIdentifier(String subjectAltNameUniformResourceIdentifier) {
        if (subjectAltNameUniformResourceIdentifier == null) {
            this.subjectAltNameUniformResourceIdentifier = null;
        } else {
            this.subjectAltNameUniformResourceIdentifier = new NSString(subjectAltNameUniformResourceIdentifier);
        }
    }

    public String getSubjectAltNameUniformResourceIdentifier() {
        if (this.subjectAltNameUniformResourceIdentifier != null) {
            return this.subjectAltNameUniformResourceIdentifier.toString();
        }
        return null;
    }

    /**
     * Returns the flattened string as stored. It is not re-derived from any plist structure.
     */
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
