/*
 * Models an iOS managed APN configuration payload and converts it to and from a property-list
 * dictionary built from dd-plist NS types. The constructor fills in the common payload fields, a
 * fresh UUID and the carrier domain. initFromDict reads the nested values back, and toDict
 * rebuilds the same nesting, leaving out any value that is null. Each value is held as an NS
 * object: the public setters wrap plain Java values, the private NS overloads store values read
 * from a dictionary, and the getters unwrap them, returning null when a value is unset.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.util.UUID;

public class Apn extends Payload
{
   public static final String PAYLOAD_TYPE = "com.apple.apn.managed";
   
   public static final String KEY_DEFAULTSDATA = "DefaultsData";
   public static final String KEY_DEFAULTSDOMAINNAME = "DefaultsDomainName";
   
   public static final String VALUE_DEFAULTSDOMAINNAME_APN = "com.apple.managedCarrier";

   public static final String KEY_DEFAULTSDATA_APNS_APN = "apn";
   public static final String KEY_DEFAULTSDATA_APNS_PASSWORD = "password";
   public static final String KEY_DEFAULTSDATA_APNS_PROXY = "proxy";
   public static final String KEY_DEFAULTSDATA_APNS_PROXYPORT = "proxyPort";
   public static final String KEY_DEFAULTSDATA_APNS_USERNAME = "username";

   /**
    * Key of the list inside DefaultsData that holds the APN entry; it stays private because
    * callers reach that entry's values only through the dedicated accessors.
    */
   private static final String DEFAULTSDATA_DICT = "apns";

   private NSString defaultsDomainName;
   private NSString defaultsDataApnsApn;
   private NSString defaultsDataApnsPassword;
   private NSString defaultsDataApnsProxy;
   private NSNumber defaultsDataApnsProxyPort;
   private NSString defaultsDataApnsUsername;

   public Apn()
   {
      // initialize basic values
      setPayloadType(PAYLOAD_TYPE);
      setPayloadVersion(1);
      setPayloadDescription("Provides customization of carrier Access Point Name.");
      setPayloadOrganization("");
      setPayloadDisplayName("Advanced Settings");
      // The upper-cased UUID is also reused as the payload identifier with each hyphen turned into
      // a dot, so a UUID shaped like "AB12-CD34" would give the identifier "AB12.CD34".
      String uuid = UUID.randomUUID().toString().
                     toUpperCase();
      setPayloadUUID(uuid);
      setPayloadIdentifier(uuid.replaceAll("-", "."));
      
      // Set here so that a newly built payload already carries the carrier domain; initFromDict
      // overwrites it with whatever the parsed dictionary holds, including null.
      setDefaultsDomainName(VALUE_DEFAULTSDOMAINNAME_APN);
   }
   
   @Override
   protected void initFromDict(NSDictionary dict) throws Exception
   {
      // Only element 0 of PayloadContent and element 0 of the apns list are read, and any further
      // entries are ignored; an absent or empty entry makes the following lookups throw, and the
      // exception leaves through the declared throws clause.
      NSArray array = (NSArray) dict.objectForKey("PayloadContent");
      NSDictionary innerDict = (NSDictionary) array.objectAtIndex(0);

      // Values go through the private NS overloads, so a key missing from the dictionary becomes a
      // null field, which toDict then omits.
      setDefaultsDomainName((NSString) innerDict.objectForKey(KEY_DEFAULTSDOMAINNAME));
      NSDictionary defaultsDataDict = (NSDictionary) innerDict.objectForKey(KEY_DEFAULTSDATA);
      
      NSArray apnsArray = (NSArray) defaultsDataDict.objectForKey(DEFAULTSDATA_DICT);
      NSDictionary apnsArrayDict = (NSDictionary) apnsArray.objectAtIndex(0);
      setDefaultsDataApnsApn((NSString) apnsArrayDict.objectForKey(KEY_DEFAULTSDATA_APNS_APN));
      setDefaultsDataApnsPassword((NSString) apnsArrayDict.objectForKey(KEY_DEFAULTSDATA_APNS_PASSWORD));
      setDefaultsDataApnsProxy((NSString) apnsArrayDict.objectForKey(KEY_DEFAULTSDATA_APNS_PROXY));
      setDefaultsDataApnsProxyPort((NSNumber) apnsArrayDict.objectForKey(KEY_DEFAULTSDATA_APNS_PROXYPORT));
      setDefaultsDataApnsUsername((NSString) apnsArrayDict.objectForKey(KEY_DEFAULTSDATA_APNS_USERNAME));
   }
   
   @Override
   protected String getSupportedPayloadType()
   {
      return PAYLOAD_TYPE;
   }
   
   @Override
   protected NSDictionary toDict()
   {
      // Builds the structure PayloadContent -> [ { DefaultsDomainName, DefaultsData -> { apns -> [
      // { apn, password, proxy, proxyPort, username } ] } } ], mirroring what initFromDict reads.
      NSDictionary defaultsDataDict = new NSDictionary();
      NSSet defaultsDataDictArray = new NSSet();
      defaultsDataDict.put(DEFAULTSDATA_DICT, defaultsDataDictArray);
      NSDictionary defaultsDataDictArrayDict = new NSDictionary();
      defaultsDataDictArray.addObject(defaultsDataDictArrayDict);

      NSDictionary innerDict = new NSDictionary();
      // A null field produces no key at all rather than an empty entry, but DefaultsData and its
      // apns list are still written even when every APN value is null.
      if(defaultsDomainName != null)
         innerDict.put(KEY_DEFAULTSDOMAINNAME, defaultsDomainName);
      if(defaultsDataApnsApn != null)
         defaultsDataDictArrayDict.put(KEY_DEFAULTSDATA_APNS_APN, defaultsDataApnsApn);
      if(defaultsDataApnsPassword != null)
         defaultsDataDictArrayDict.put(KEY_DEFAULTSDATA_APNS_PASSWORD, defaultsDataApnsPassword);
      if(defaultsDataApnsProxy != null)
         defaultsDataDictArrayDict.put(KEY_DEFAULTSDATA_APNS_PROXY, defaultsDataApnsProxy);
      if(defaultsDataApnsProxyPort != null)
         defaultsDataDictArrayDict.put(KEY_DEFAULTSDATA_APNS_PROXYPORT, defaultsDataApnsProxyPort);
      if(defaultsDataApnsUsername != null)
         defaultsDataDictArrayDict.put(KEY_DEFAULTSDATA_APNS_USERNAME, defaultsDataApnsUsername);

      innerDict.put(KEY_DEFAULTSDATA, defaultsDataDict);

      NSSet array = new NSSet();
      array.addObject(innerDict);
      NSDictionary dict = new NSDictionary();
      dict.put("PayloadContent", array);
      appendBasicPropsToDict(dict);
      
      return dict;
   }

   /**
    * The private NS overloads store the parsed object as it is, null included, and are used only
    * by initFromDict.
    */
   private void setDefaultsDomainName(NSString defaultsDomainName)
   {
      this.defaultsDomainName = defaultsDomainName;
   }

   /**
    * Null clears the field so that toDict drops the key; any other value is wrapped in an
    * NSString.
    */
   public void setDefaultsDomainName(String defaultsDomainName)
   {
      if(defaultsDomainName == null)
         this.defaultsDomainName = null;
      else
         this.defaultsDomainName = new NSString(defaultsDomainName);
   }

   /**
    * Unwraps with toString, so a null-cleared field reads back as null and a stored value reads
    * back as the same text.
    */
   public String getDefaultsDomainName()
   {
     if(this.defaultsDomainName != null)
        return this.defaultsDomainName.toString();
     
     return null;
   }

   private void setDefaultsDataApnsApn(NSString defaultsDataApnsApn)
   {
      this.defaultsDataApnsApn = defaultsDataApnsApn;
   }

   public void setDefaultsDataApnsApn(String defaultsDataApnsApn)
   {
      if(defaultsDataApnsApn == null)
         this.defaultsDataApnsApn = null;
      else
         this.defaultsDataApnsApn = new NSString(defaultsDataApnsApn);
   }

   public String getDefaultsDataApnsApn()
   {
     if(this.defaultsDataApnsApn != null)
        return this.defaultsDataApnsApn.toString();
     
     return null;
   }

   private void setDefaultsDataApnsPassword(NSString defaultsDataApnsPassword)
   {
      this.defaultsDataApnsPassword = defaultsDataApnsPassword;
   }

   public void setDefaultsDataApnsPassword(String defaultsDataApnsPassword)
   {
      if(defaultsDataApnsPassword == null)
         this.defaultsDataApnsPassword = null;
      else
         this.defaultsDataApnsPassword = new NSString(defaultsDataApnsPassword);
   }

   public String getDefaultsDataApnsPassword()
   {
     if(this.defaultsDataApnsPassword != null)
        return this.defaultsDataApnsPassword.toString();
     
     return null;
   }

   private void setDefaultsDataApnsProxy(NSString defaultsDataApnsProxy)
   {
      this.defaultsDataApnsProxy = defaultsDataApnsProxy;
   }
   
   public void setDefaultsDataApnsProxy(String defaultsDataApnsProxy)
   {
      if(defaultsDataApnsProxy == null)
         this.defaultsDataApnsProxy = null;
      else
         this.defaultsDataApnsProxy = new NSString(defaultsDataApnsProxy);
   }

   public String getDefaultsDataApnsProxy()
   {
     if(this.defaultsDataApnsProxy != null)
        return this.defaultsDataApnsProxy.toString();
     
     return null;
   }

   private void setDefaultsDataApnsProxyPort(NSNumber defaultsDataApnsProxyPort)
   {
      this.defaultsDataApnsProxyPort = defaultsDataApnsProxyPort;
   }

   /**
    * Takes a primitive, so this setter always stores a number; the port becomes null again only
    * when initFromDict finds no proxyPort key.
    */
   public void setDefaultsDataApnsProxyPort(int defaultsDataApnsProxyPort)
   {
      this.defaultsDataApnsProxyPort = new NSNumber(defaultsDataApnsProxyPort);
   }

   /**
    * Unwraps through intValue and autoboxes the result, so a stored 8080 returns Integer 8080 and
    * an unset port returns null.
    */
   public Integer getDefaultsDataApnsProxyPort()
   {
     if(this.defaultsDataApnsProxyPort != null)
        return this.defaultsDataApnsProxyPort.intValue();
     
     return null;
   }

   private void setDefaultsDataApnsUsername(NSString defaultsDataApnsUsername)
   {
      this.defaultsDataApnsUsername = defaultsDataApnsUsername;
   }

   public void setDefaultsDataApnsUsername(String defaultsDataApnsUsername)
   {
      if(defaultsDataApnsUsername == null)
         this.defaultsDataApnsUsername = null;
      else
         this.defaultsDataApnsUsername = new NSString(defaultsDataApnsUsername);
   }

   public String getDefaultsDataApnsUsername()
   {
     if(this.defaultsDataApnsUsername != null)
        return this.defaultsDataApnsUsername.toString();
     
     return null;
   }

}
