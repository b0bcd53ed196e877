/*
 * Issues X.509 certificates for customers and their devices using Bouncy Castle. Each customer
 * gets a self-signed RSA root CA. Its certificate, public key and AES-processed private key are
 * stored as base64 customer properties. createRootCertificateIfNeeded creates these on first use,
 * and loadRootCertificate and loadRootCertificateKeys read them back. Device certificates are
 * signed by that root in one of two ways: for a freshly generated key pair packed into a
 * password-protected PKCS#12 store, or for the public key of a verified PKCS#10 request. Both
 * paths record the result and its SHA-1 fingerprint as device properties and then persist the
 * device.
 */
package com.tornebex.smartman.tools.x509;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyMissingException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

public class CertTools {

   /**
    * Keys of the map returned by createClientCertificateFromCSR, telling the CA certificate apart
    * from the newly issued device certificate.
    */
   public static enum CertificateType {
      root, 
      client;
   }

   private static Logger logger = Logger.getLogger(CertTools.class);

   /**
    * Builds and signs a device certificate for the given public key and returns it with PKCS#12
    * bag attributes attached. The subject copies the first O and OU values from the CA's issuer
    * name and adds CN "customerId_deviceId"; for example, customer 7 and device 42 give CN "7_42".
    * The root is created with identical issuer and subject strings, so the CA's issuer name equals
    * its subject. The serial number is the device id, so one device keeps the same serial across
    * reissues.
    */
   private Certificate createClientCert(DeviceDTO device, PublicKey pubKey, X509Certificate caCert, KeyPair caKeys, int validityDays) throws Exception 
   {
      String CN = ""+ device.getCustomerId() + "_" + device.getId();
      X509Principal caIssuer;

      caIssuer = new X509Principal(caCert.getIssuerX500Principal().getEncoded());
      Hashtable<DERObjectIdentifier, String> subjectAttrs = new Hashtable<DERObjectIdentifier, String> ();
      Vector<DERObjectIdentifier> subjectAttrsOrder = new Vector<DERObjectIdentifier> ();
      // O and OU are copied only when the issuer carries them. The order vector below still lists
      // O, OU and CN whichever values were found.
      if(caIssuer.getValues(X509Name.O) != null && caIssuer.getValues(X509Name.O).size() > 0)
         subjectAttrs.put(X509Name.O, (String)caIssuer.getValues(X509Name.O).elementAt(0));
      if(caIssuer.getValues(X509Name.OU) != null && caIssuer.getValues(X509Name.OU).size() > 0)
         subjectAttrs.put(X509Name.OU, (String)caIssuer.getValues(X509Name.OU).elementAt(0));
      subjectAttrs.put(X509Name.CN, CN);
      subjectAttrsOrder.addElement(X509Name.O);
      subjectAttrsOrder.addElement(X509Name.OU);
      subjectAttrsOrder.addElement(X509Name.CN);
      
      X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
      v3CertGen.setSerialNumber(BigInteger.valueOf(device.getId().intValue()));
      v3CertGen.setIssuerDN(caIssuer);
      // Backdated by one day (24*3600*1000 = 86,400,000 ms, which fits in an int) so the
      // certificate is already valid for a verifier whose clock lags this server.
      v3CertGen.setNotBefore(new Date(System.currentTimeMillis() - 24*3600*1000));//24h
      // The cast to long matters because the int product overflows beyond about 24.8 days; 365
      // days gives 31,536,000,000 ms, which is well past the int maximum.
      v3CertGen.setNotAfter(new Date(System.currentTimeMillis() + ((long)24*3600*1000*validityDays)));
      v3CertGen.setSubjectDN(new X509Principal(subjectAttrsOrder, subjectAttrs));
      v3CertGen.setPublicKey(pubKey);
      v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

      v3CertGen.addExtension(X509Extensions.SubjectKeyIdentifier,
            false, new SubjectKeyIdentifierStructure(pubKey));
      v3CertGen.addExtension(X509Extensions.AuthorityKeyIdentifier,
            false, new AuthorityKeyIdentifierStructure(caKeys.getPublic()));

      // Signed with the CA private key. The two checks that follow throw if the certificate is not
      // valid now or its signature fails under the CA public key, so a bad certificate is never
      // returned.
      X509Certificate cert = v3CertGen.generate(caKeys.getPrivate());
      cert.checkValidity(new Date());
      cert.verify(caKeys.getPublic());
      
      PKCS12BagAttributeCarrier bagAttr = (PKCS12BagAttributeCarrier)cert;
      bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(CN + "'s Key"));
      // The localKeyId equals the subject key identifier of the public key;
      // createClientCertificatePKCS12 gives the private key the same value so the two entries pair
      // up inside the PKCS#12 file.
      bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new SubjectKeyIdentifierStructure(pubKey));

      return cert;
   }
   
   /**
    * Generates a 2048-bit RSA key pair and a self-signed CA certificate, then writes three
    * customer properties: the certificate, the public key and the private key. The customer is
    * saved only when saveCustomer is true; otherwise the properties live only on the in-memory
    * object until the caller saves it. A PersistenceException becomes an UpdateException, and any
    * other failure becomes a CertificateException.
    */
   private void createRootCertificate(Customer customer, String issuer, String subject, boolean saveCustomer) throws UpdateException, CertificateException{
      logger.info("creating root certificate for customerId="+customer.getId());
      // Registers Bouncy Castle so the "BC" lookups below resolve; adding a provider that is
      // already installed has no effect.
      Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

      try {
         KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
         kpGen.initialize(2048, new SecureRandom());
         KeyPair rootPair = kpGen.generateKeyPair();
         PrivateKey caPrivKey = rootPair.getPrivate();
         PublicKey caPubKey = rootPair.getPublic();

         X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();

         v3CertGen.setSerialNumber(BigInteger.valueOf(1));
         v3CertGen.setIssuerDN(new X509Principal(issuer));
         v3CertGen.setNotBefore(new Date(System.currentTimeMillis() - 24*3600*1000)); //24h
         //25 years valid
         v3CertGen.setNotAfter(new Date(System.currentTimeMillis() + 24l*3600l*1000l*365l*25l));
         v3CertGen.setSubjectDN(new X509Principal(subject));
         v3CertGen.setPublicKey(caPubKey);
         v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

         // Path length 0 makes this a CA that may sign end-entity certificates but no further CAs;
         // keyCertSign in the key usage below permits that signing.
         v3CertGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(0));
         v3CertGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyCertSign )); 
         v3CertGen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));

         X509Certificate cert = v3CertGen.generate(caPrivKey);
         cert.checkValidity(new Date());
         cert.verify(caPubKey);
         customer.setProperty("X509_ROOT_CERT", toBase64(cert.getEncoded()));

         // The public key is stored in its X.509 SubjectPublicKeyInfo encoding, which
         // loadRootCertificateKeys parses back with X509EncodedKeySpec.
         X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(caPubKey.getEncoded());
         customer.setProperty("X509_ROOT_CERT_PUBLIC_KEY", toBase64(x509EncodedKeySpec.getEncoded()));

         AES aes = new AES();

         PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(caPrivKey.getEncoded());
         // The PKCS#8 private key bytes go through AES encryptAndEncode, whose result is stored
         // directly as the property value.
         customer.setProperty("X509_ROOT_CERT_PRIVATE_KEY", aes.encryptAndEncode(pkcs8EncodedKeySpec.getEncoded()));

         if(saveCustomer)
            new CustomerBO().setDetailed(customer, "[system]");
      } catch (PersistenceException e) {
         throw new UpdateException("could not store root certificate in customer properties for customerId=" + customer.getId(), e);
      } catch (Exception e) {
         throw new CertificateException("could not create root certificate for customerId=" + customer.getId(), e);
      }
   }

   /**
    * Decodes the stored base64 DER certificate. A missing property and any parse error both reach
    * the caller as a CertificateException. It uses the "BC" provider without registering it, so a
    * provider-registering method must already have run.
    */
   public X509Certificate loadRootCertificate(Customer customer) throws CertificateException{
      try{
         String b64 = customer.getPropertyValue("X509_ROOT_CERT");
         if(b64 == null){
            throw new PropertyMissingException("could not find customer property \"X509_ROOT_CERT\" for customer=" + customer);
         }
         
         InputStream in = new ByteArrayInputStream(new BASE64Decoder().decodeBuffer(b64));
           CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
           return (X509Certificate) cf.generateCertificate(in);
      }
      catch(Exception x)
      {
         throw new CertificateException("could not load certificate", x);
      }
   }
   
   /**
    * Rebuilds the CA key pair from the stored properties; any failure, including a missing
    * property, is wrapped in a KeyException.
    */
   public KeyPair loadRootCertificateKeys(Customer customer) throws KeyException{
      try{
         KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
         String b64 = customer.getPropertyValue("X509_ROOT_CERT_PUBLIC_KEY");
         if(b64 == null){
            throw new PropertyMissingException("could not find customer property \"X509_ROOT_CERT_PUBLIC_KEY\" for customer=" + customer);
         }
         X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(new BASE64Decoder().decodeBuffer(b64));
         
         PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

         AES aes = new AES();

         b64 = customer.getPropertyValue("X509_ROOT_CERT_PRIVATE_KEY");
         if(b64 == null){
            throw new PropertyMissingException("could not find customer property \"X509_ROOT_CERT_PRIVATE_KEY\" for customer=" + customer);
         }
         
         PKCS8EncodedKeySpec privateKeySpec = null;
         // Private keys stored without AES are still accepted: a value that isEncrypted rejects is
         // read as plain base64 PKCS#8.
         if(aes.isEncrypted(b64)){
            privateKeySpec = new PKCS8EncodedKeySpec(aes.decodeAndDecrypt(b64));
         }
         else{
            privateKeySpec = new PKCS8EncodedKeySpec(new BASE64Decoder().decodeBuffer(b64));
         }
         
         PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
         return new KeyPair(publicKey, privateKey);
      }
      catch(Exception x)
      {
         throw new KeyException("could not load public and private key", x);
      }
   }

   /**
    * Ensures the root exists and saves the customer if it was created, then issues a certificate
    * for a new RSA key pair. The key, its certificate and the CA certificate go into a PKCS#12
    * store protected by pkcs12Password. The store, the password and the certificate fingerprint
    * are written to the device, which is persisted. The returned array holds the same bytes stored
    * base64-encoded on the device.
    */
   public byte[] createClientCertificatePKCS12(SmDAOFactory daoFactory, Customer customer, DeviceDTO device, int validityDays, String pkcs12Password ) throws CustomerNotFoundException, UpdateException, CertificateException
   {
      logger.info("creating client certificate for device \"" + device + "\"");
      Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
      DeviceUtils devUtil = new DeviceUtils(daoFactory);

      createRootCertificateIfNeeded(customer, true);
      
      // get root ca cert and private key from customer properties
      X509Certificate caCert = null; 
      KeyPair caKeys = null;
      try{
         caCert = loadRootCertificate(customer);
         caKeys = loadRootCertificateKeys(customer);
      }
      catch(CertificateException x){
         // A CertificateException passes through unchanged; only key-loading failures are
         // rewrapped.
         throw x;
      }
      catch(KeyException x){
         throw new CertificateException("could not load root cert keys", x);
      }

      try{
         KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
         // The generator is used without an initialize call, so the key size comes from the
         // provider's default.
         KeyPair clientKeyPair = kpGen.generateKeyPair();
         PrivateKey clientPrivate = clientKeyPair.getPrivate();
         PublicKey clientPublic = clientKeyPair.getPublic();
         Certificate clientCert = createClientCert(device, clientPublic, caCert, caKeys, validityDays);
         // The chain starts with the certificate for the private key and ends with the CA
         // certificate, the order setKeyEntry expects.
         Certificate[] chain = new Certificate[2];
         chain[1] = caCert;
         chain[0] = clientCert;
         PKCS12BagAttributeCarrier bagAttr = (PKCS12BagAttributeCarrier)clientPrivate;
         bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString("Key"));
         bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new SubjectKeyIdentifierStructure(clientPublic));
         KeyStore store = KeyStore.getInstance("PKCS12", "BC");

         // A KeyStore must be loaded before entries are added; null input creates an empty store.
         store.load(null, null);
         // The entry gets no key password of its own; only the store password passed to store()
         // protects the file.
         store.setKeyEntry("Key", clientPrivate, null, chain);
         ByteArrayOutputStream keystoreBytes = new ByteArrayOutputStream();
         store.store(keystoreBytes, pkcs12Password.toCharArray());
         
         // The fingerprint is SHA-1 over the DER encoding of the client certificate, rendered as
         // hex by byteToHexStr.
         MessageDigest md = MessageDigest.getInstance("SHA1");
         md.update(clientCert.getEncoded());
         byte[] fp = md.digest();
         String sha1 = StringUtilities.byteToHexStr(fp);
         devUtil.setProperty(device, "Client PKCS12 keystore", toBase64(keystoreBytes.toByteArray()), "server");
         devUtil.setProperty(device, "Client PKCS12 keystore password", pkcs12Password, "server");
         devUtil.setProperty(device, "Client X.509 certificate SHA-1 fingerprint", sha1, "server");
         // The properties set above are only written to the database by this call.
         devUtil.updateDeviceInTransaction(device, "[system]");
         return keystoreBytes.toByteArray();
      }
      catch(Exception x)
      {
         throw new CertificateException("could not create new client certificate", x);
      }
   }

   /**
    * Issues a device certificate for the public key in a PKCS#10 request and returns both the CA
    * certificate and the new certificate. Unlike the PKCS#12 path, no private key is created or
    * stored here. The certificate carries only critical client-auth extended key usage and a
    * non-CA basic constraint, without key identifier extensions.
    */
   public Map<CertificateType, Certificate> createClientCertificateFromCSR(SmDAOFactory daoFactory, Customer customer, DeviceDTO device, int validityDays, PKCS10CertificationRequest csr ) throws CertificateException
   {
      logger.info("creating client certificate from csr for device \"" + device + "\"");
      Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
      DeviceUtils devUtil = new DeviceUtils(daoFactory);
      createRootCertificateIfNeeded(customer, true);
      // get root ca cert and private key from customer properties
      X509Certificate caCert = null; 
      KeyPair caKeys = null;
      try{
         caCert = loadRootCertificate(customer);
         caKeys = loadRootCertificateKeys(customer);
      }
      catch(CertificateException x){
         throw x;
      }
      catch(KeyException x){
         throw new CertificateException("could not load root cert keys", x);
      }

      try{
         // The request's self-signature proves the sender holds the private key for the public key
         // being certified. Because this exception is thrown inside the try, it reaches the caller
         // as the cause of the outer CertificateException.
         if(!csr.verify("BC")){
            throw new CertificateException("certificate signing request signature does not match its public key");
         }
         X509Principal caIssuer;
         caIssuer = new X509Principal(caCert.getIssuerX500Principal().getEncoded());
         
         X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
         v3CertGen.setSerialNumber(BigInteger.valueOf(device.getId().intValue()));
         v3CertGen.setIssuerDN(caIssuer);
         v3CertGen.setNotBefore(new Date(System.currentTimeMillis() - 24*3600*1000));//24h
         v3CertGen.setNotAfter(new Date(System.currentTimeMillis() + ((long)24*3600*1000*validityDays)));
         // The subject is built the same way as in createClientCert, so both paths name a device
         // identically.
         v3CertGen.setSubjectDN(createClientSubject(device, caIssuer));
         v3CertGen.setPublicKey(csr.getPublicKey());
         v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

         v3CertGen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
         v3CertGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));

         X509Certificate clientCert = v3CertGen.generate(caKeys.getPrivate());
         clientCert.checkValidity(new Date());
         clientCert.verify(caKeys.getPublic());

         MessageDigest md = MessageDigest.getInstance("SHA1");
         md.update(clientCert.getEncoded());
         byte[] fp = md.digest();
         String sha1 = StringUtilities.byteToHexStr(fp);
         //store the new cert in the device (always as unencrypted BASE64 encoded byte array)
         devUtil.setProperty(device, "Client X.509 certificate", toBase64(clientCert.getEncoded()), "server");
         // The public key is taken from the request rather than the certificate; both hold the
         // same key.
         devUtil.setProperty(device, "Client X.509 certificate public key", toBase64(csr.getPublicKey().getEncoded()), "server");
         devUtil.setProperty(device, "Client X.509 certificate SHA-1 fingerprint", sha1, "server");
         devUtil.updateDeviceInTransaction(device, "[system]");

         Map<CertificateType, Certificate> ret = new HashMap<CertificateType, Certificate>();
         ret.put(CertificateType.root, caCert); //the root is always returned
         ret.put(CertificateType.client, clientCert);
         return ret;
      }
      catch(Exception x)
      {
         throw new CertificateException("could not create new client certificate", x);
      }
   }
   
   /**
    * Creates the root only when at least one of the three root properties is missing. Existing
    * keys are therefore reused, and a partly missing set is regenerated entirely, replacing the
    * stored certificate and keys. The customer's server FQDN, or the core server's FQDN when the
    * customer has none, becomes the O value of both issuer and subject.
    */
   public void createRootCertificateIfNeeded(Customer customer, boolean saveCustomer) throws CertificateException{
      if (customer.getPropertyValue("X509_ROOT_CERT") == null ||
          customer.getPropertyValue("X509_ROOT_CERT_PUBLIC_KEY") == null ||
          customer.getPropertyValue("X509_ROOT_CERT_PRIVATE_KEY") == null)
      {
         try
         {
            String customerUrl = customer.getServerFqdn();
            if(customerUrl == null)
               customerUrl = BoUtil.getInstance().getCoreServerFqdn();
            
            createRootCertificate(customer, "O="+customerUrl+", OU="+"Example Corp.", "O="+customerUrl+", OU="+"Example Corp.", saveCustomer);
            
         } catch (UpdateException e){
            // Both failure kinds are rewrapped with the customer in the message, so callers see
            // only CertificateException.
            throw new CertificateException("could not create root certificate for customer=\"" + customer + "\"", e);
         } catch (CertificateException e){
            throw new CertificateException("could not create root certificate for customer=\"" + customer + "\"", e);
         }
      }
   }
   
   /**
    * Builds the subject for device certificates: first O and first OU from the CA issuer, when
    * present, plus CN "customerId_deviceId".
    */
   private X509Principal createClientSubject(DeviceDTO device, X509Principal caIssuer){
      String CN = ""+ device.getCustomerId() + "_" + device.getId();
      Hashtable<DERObjectIdentifier, String> subjectAttrs = new Hashtable<DERObjectIdentifier, String> ();
      Vector<DERObjectIdentifier> subjectAttrsOrder = new Vector<DERObjectIdentifier> ();
      if(caIssuer.getValues(X509Name.O) != null && caIssuer.getValues(X509Name.O).size() > 0)
         subjectAttrs.put(X509Name.O, (String)caIssuer.getValues(X509Name.O).elementAt(0));
      if(caIssuer.getValues(X509Name.OU) != null && caIssuer.getValues(X509Name.OU).size() > 0)
         subjectAttrs.put(X509Name.OU, (String)caIssuer.getValues(X509Name.OU).elementAt(0));
      subjectAttrs.put(X509Name.CN, CN);
      subjectAttrsOrder.addElement(X509Name.O);
      subjectAttrsOrder.addElement(X509Name.OU);
      subjectAttrsOrder.addElement(X509Name.CN);
      return new X509Principal(subjectAttrsOrder, subjectAttrs);
   }

   /**
    * Line breaks the encoder may insert are removed so each stored property value is a single line
    * of base64; the decoder used by the loaders reads it back.
    */
   private String toBase64(byte[] input){
      String ret = new BASE64Encoder().encode(input);
      ret = ret.replaceAll("\n", "");
      ret = ret.replaceAll("\r", "");      
      return ret;
   }
}
