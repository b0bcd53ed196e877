/*
 * Bootstraps iOS MDM enrollment for one device as a transition step. It checks the chosen managed
 * object and the device state, resets the device's compliance data, gets a client PKCS12 keystore
 * and the customer root certificate, fills a .mobileconfig template with them, and stores the
 * result as a hidden generated managed object linked to the transition. insertWizardSpecificData
 * drives the work and calls the private helpers in order: loadProfileTemplate,
 * getMdmProfileIdentifier, then personalizeProfile, and finally writes the profile to a customer
 * temp file. The object set with setRcsMo must be present before that call, and results come back
 * as integer codes: 0 on success, negative values by failure kind.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.exception.SmException;
import com.tornebex.smartman.iosmdm.UUID;
import com.tornebex.smartman.iosmdm.mdmprofile.MdmProfile;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.x509.APNSKeystoreTools;
import com.tornebex.smartman.tools.x509.CertTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

/**
 * The only instance state is the managed object given through setRcsMo; every other value lives in
 * locals of insertWizardSpecificData.
 */
public class IOSMDMBootstrapWizard extends TransitionWizard {	
    /**
     * MIME type attached to the stored .mobileconfig file entry.
     */
    private static final String MIMETYPE_MOBILECONFIG = "application/x-apple-aspen-config";

    /**
     * Literal placeholder in the template text, replaced with the customer name by
     * loadProfileTemplate.
     */
    private static final String REPLACE_WITH_CUSTOMER_NAME = "REPLACE_WITH_CUSTOMER_NAME";
    /**
     * Literal placeholder in the template text, replaced with the server FQDN by
     * loadProfileTemplate.
     */
    private static final String REPLACE_WITH_CUSTOMER_URL = "REPLACE_WITH_CUSTOMER_URL";
    
    /**
     * Charset used for every save and load of plist data, so the bytes written and the text read
     * back agree.
     */
    private static final String ENCODING = "UTF-8";
    
    /**
     * Marker PayloadUUID of the root-certificate payload in the template; personalizeProfile puts
     * the root certificate only into a payload carrying this value and throws if none does.
     */
    private static final String EMPTY_UUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Must be non-null and of type "IOSMDMBootstrap" for the bootstrap to run; otherwise
	 * insertWizardSpecificData returns or sets -3.
	 */
	private RcsMo mo;

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.bo.TransitionWizard#getRcsMo()
     */
    @Override
    public RcsMo getRcsMo() {
        return mo;
    }
	
	/**
	 * @param mo the mo to set
	 */
	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}
    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.bo.TransitionWizard#setPackageName(java.lang.String)
     */
    @Override
    public void setPackageName(String packageName) {
        // Prefixes the name, so a package "X" is stored as "iosmdmbootstrap: X".
        super.setPackageName("iosmdmbootstrap: "+packageName);
    }

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.bo.TransitionWizard#insertWizardSpecificData(com.tornebex.smartman.data.dao.SmDAOFactory, com.tornebex.smartman.data.dao.FileDataDAO, com.tornebex.smartman.data.dao.TransitionDTO)
	 */
	@Override
	protected int insertWizardSpecificData(SmDAOFactory daoFactory, FileDataDAO fileDataDao,
            TransitionDTO transition) {
	    // Stays 0 unless a late step fails; early checks return their code directly instead of
	    // setting it.
	    int result = 0;
	    DeviceDTO device = transition.getDeviceDTO();
	    DeviceInfo2 info = new DeviceInfo2(device);
	    DeviceUtils devUtils = new DeviceUtils(daoFactory);
	    CustomerBO customerBo = null;
        Customer customer = null;
        // A failed customer load returns -2 before any device data is touched.
        try {
            customerBo = new CustomerBO();
            customer = customerBo.getDetailed(device.getCustomerId());
        } catch (Exception e) {
            logger.error("Could not create load customer",e);
            return -2;
        }
	    
	    // Checked before the OS check, which dereferences the managed object.
	    if (getRcsMo() == null) {
	        return -3;
	    }
        if (!checkOs(device,getRcsMo().getRcsMoDTO())) {
            logger.error("Illegal os of RCSManagedObject=\""+getRcsMo().getRcsMoDTO()+"\" for transfer to device=\""+device+"\"");
            return -9;
        }
	    // An already bootstrapped device is refused with -18 unless enforce is set; with enforce
	    // the device is bootstrapped again.
	    if (info.isIOSMDMAvailable() && !isEnforce()) {
	        logger.error("iOS MDM client already bootstrapped on device=\""+device+"\"");
	        return -18;
	    } else {
	        if (info.isIOSMDMAvailable()) {
	            String initialExportMethod = null;
                try {
                    // On a forced re-bootstrap, RCS_MCC is set back to the value kept in
                    // INITIAL_RCS_MCC; a failed save returns -5.
                    initialExportMethod = devUtils.getProperty(device, "INITIAL_RCS_MCC");
                    devUtils.setPropertyAndSaveInTransaction(device, "RCS_MCC", initialExportMethod, "server", "[system]");
                } catch (UpdateException e) {
                    logger.error("could not update export method of device=\""+device+"\" back to initial method \""+initialExportMethod+"\"",e);
                    return -5;
                }
	        }
	        // Only this managed object type is handled; any other type ends with -3.
	        if ("IOSMDMBootstrap".equals(getRcsMo().getType())) {
	            RcsMoBO bo = new RcsMoBO(daoFactory, fileDataDao);
	            bo.setCustomerId(transition.getDeviceDTO().getCustomerId());
	            RcsMoIOSMDMBootstrap original = (RcsMoIOSMDMBootstrap)getRcsMo();
	            try {
                    // Compliance reset: failures here are only logged and the bootstrap goes on,
                    // and the two catch blocks differ only in the log message.
                    ComplianceViolationDAO violationDao = daoFactory.getComplianceViolationDAO();
                    // clear compliance state
                    ComplianceViolationSortFilter violationFilter = new ComplianceViolationSortFilter();
                    violationFilter.setCustomer(device.getCustomerId());
                    violationFilter.setDeviceId(device.getId());
                    ComplianceViolationDTO[] violations = null;
                    violations = violationDao.selectComplianceViolation(violationFilter);
                    // Deletes every violation matched by the customer and device filter, so the
                    // device starts with no recorded violations.
                    for (ComplianceViolationDTO violation : violations) {
                        violationDao.deleteComplianceViolation(violation, "[system]");
                    }
                    // reset wipe flag 
                    devUtils.setProperty(device, "Device Wiped", "0", "server");
                    // set device compliant
                    device.setCompliant(true);
                    // reset EnrollmentTimestamp
                    devUtils.setProperty(device, "EnrollmentTimestamp", String.valueOf(System.currentTimeMillis()), "server");
                    // make sure the device is not checked for compliance in the near future
                    devUtils.setProperty(device, "SkipComplianceCheck", "1", "server");
                    // save the device
                    devUtils.updateDeviceInTransaction(device, "[system]");
                } catch (UpdateException e) {
                    logger.error("could not reset Device Wiped flag for device=\""+device+"\"",e);
                } catch (Exception e) {
                    logger.error("could not delete compliance violation for device \""+device+"\"", e);
                }
	            CertTools certTools = new CertTools();
	            XMLPropertyListConfiguration profileTemplate = null;
	            XMLPropertyListConfiguration profile = null;
	            String pkcs12Password = null;
	            String profileIdentifier = null;
	            byte[] rootCert = null;
	            byte[] pkcs12 = null;
	            try {
                    // An existing keystore is reused together with its stored password; only when
                    // none exists are a new password and certificate created.
                    final String oldKeystore = devUtils.getProperty(device, "Client PKCS12 keystore");
                    pkcs12Password = devUtils.getProperty(device, "Client PKCS12 keystore password");
                    if (oldKeystore != null) {
	                    // if there is an existing PKCS12, reuse it
                        pkcs12 = new BASE64Decoder().decodeBuffer(oldKeystore);
	                } else {
	                    // generate new PKCS12
	                    pkcs12Password = generateKeyStorePassword();
	                    // The new client certificate is valid for the configured number of days
	                    // and is protected by the freshly generated password.
	                    pkcs12 = certTools.createClientCertificatePKCS12(daoFactory, customer, device, BoUtil.getInstance().getCoreIOSMDMClientCertValidityDays(), pkcs12Password);
	                }
                    String rootCertB64 = customer.getPropertyValue("X509_ROOT_CERT");
                    // The root certificate is kept base64-encoded on the customer and decoded to
                    // raw bytes for the root payload.
                    rootCert = new BASE64Decoder().decodeBuffer(rootCertB64);
                } catch (Exception e) {
                    logger.error("Could not create new client certificate",e);
                    return -2;
                }
	            try {
                    String customerUrl = customer.getServerFqdn();
                    // Without a customer-specific FQDN the core server FQDN is used in the
                    // template.
                    if (customerUrl == null) {
                        customerUrl = BoUtil.getInstance().getCoreServerFqdn();
                    }
                    // Placeholders are filled in before parsing; the profile identifier is then
                    // read from the top-level dictionary of the filled template.
                    profileTemplate = loadProfileTemplate(customer.getName(), customerUrl);
                    profileIdentifier = getMdmProfileIdentifier(profileTemplate);
                } catch (Exception e) {
                    logger.error("Could not load iOS MDM profile template",e);
                    return -2;
                }
	            try {
                    // Works on a copy, so profileTemplate itself is left unchanged.
                    profile = personalizeProfile(daoFactory, customer.getId(), profileTemplate, rootCert, pkcs12, pkcs12Password, device.getName());
                } catch (Exception e) {
                    logger.error("Could not personalize iOS MDM profile template",e);
                    return -2;
                }
	            try {
                    // The profile identifier is stored as a device property and saved in the same
                    // transaction as the device.
                    devUtils.setProperty(device, "iOS MDM profile identifier", profileIdentifier, "server");
                    devUtils.updateDeviceInTransaction(device, "[system]");
                } catch (Exception e) {
                    logger.error("Could not save profile identifier in device properties",e);
                    return -2;
                }
	            // Generated object: fixed internal name, the device's OS as its only OS, and
	            // hidden from listings.
	            RcsMoIOSMDMBootstrap moCommand = new RcsMoIOSMDMBootstrap();
	            moCommand.setInternalName("wizard_AutoGenerated");
	            moCommand.setName("wizard_AutoGenerated");
	            moCommand.setOs(new Os[]{new Os(transition.getDeviceDTO().getOsDTO())});
	            moCommand.setVersion("1.0");
	            moCommand.setInvisible(true);
	            // propagate deletion of RCSMO on transition deletion
	            RcsMoProperty property = new RcsMoProperty();
	            property.setPropertyKey("DeleteWithTransition");
	            property.setValue("1");
	            moCommand.setProperties(new RcsMoProperty[]{property});
	            // copyData returns a new, empty bootstrap, so none of the original's data reaches
	            // the generated object.
	            IOSMDMBootstrap bootstrap = copyData(original.getBootstrap());
	            moCommand.setBootstrap(bootstrap);
	            
	            OutputStream fileOut = null;
	            try {
	                // For device id 42 the file is named "temp_42_IOSMDMBootstrap.mobileconfig" in
	                // that customer's temp path.
	                final String fileName = "temp_" + device.getId() + "_" + "IOSMDMBootstrap" + ".mobileconfig";
                    final java.io.File tempFile = fileDataDao.getFileInCustomerTempPath(device.getCustomerId(), fileName);
                    fileOut = new FileOutputStream(tempFile);
                    // The size is read after the profile has been written, so the file entry
                    // records the final length.
                    profile.save(fileOut, "UTF-8");
                    File file = new File();
                    file.setFile(tempFile);
                    file.setMimeType(MIMETYPE_MOBILECONFIG);
                    file.setSize(tempFile.length());
                    moCommand.setFiles(new File[] {file});
	            } catch (Exception e) {
	                logger.error("Could not create transition specific object=\""+moCommand.toString()+"\" for device=\""+device+"\"",e);
	                // A write failure records -2, but the generated object is still saved below.
	                result = -2;
	            } finally {
	                // Closing in finally releases the file handle on both success and failure; a
	                // close error is only logged.
	                if (fileOut != null) {
	                    try {
	                        fileOut.close();
	                    } catch (Exception e) {
	                        logger.warn("could not close output stream",e);
	                    }
	                }
	            }
	            try {
                    // Saves the generated object under the transition's creator, then links the
                    // transition to the id the object holds after the save.
                    bo.setDetailedInTransaction(moCommand, transition.getCreatedBy());
                    transition.setRcsobjectId(moCommand.getId());
                } catch (SmException e) {
                    logger.error("Could not create transition specific object=\""+moCommand.toString()+"\" for device=\""+device+"\"",e);
                    result = -2;
                } catch (IOException e) {
                    logger.error("Could not create transition specific object=\""+moCommand.toString()+"\" for device=\""+device+"\"",e);
                    result = -2;
                }
	        } else {
	            logger.error("RcsMo type \""+getRcsMo().getType()+"\" invalid for bootstrap of device=\""+device+"\"");
	            result = -3;
	        }
	    }
		return result;
	}

    /**
     * Creates a new, empty {@link IOSMDMBootstrap} for the generated object.
     * No data of the source is carried over.
     * 
     * @param src the source
     * @return the new object
     */
    private IOSMDMBootstrap copyData(IOSMDMBootstrap src) {
        // No field of src is read; the result is always a fresh default object.
        IOSMDMBootstrap ret = new IOSMDMBootstrap();
        
        return ret;
    }

    /**
     * Takes the mdm profile template and personalizes the server, checkin urls and certificates.
     * 
     * @param factory the {@link SmDAOFactory} to use
     * @param customerId customer id to find the required IOSMDM properties
     * @param template the template
     * @param rootCert the der encoded root cert of the CA which signed the IOSMDM client certificate
     * @param pkcs12 the DER encoded pkcs12 file
     * @param pkcs12Password the password of the pkcs12 file
     * @param deviceName the display name of the pkcs12 payload
     * @return the personalized template
     * @throws Exception if anything goes wrong
     */
    @SuppressWarnings("unchecked")
    private XMLPropertyListConfiguration personalizeProfile(SmDAOFactory factory, final Integer customerId, XMLPropertyListConfiguration template, byte[] rootCert, byte[] pkcs12, String pkcs12Password, String deviceName)
            throws Exception {
        logger.debug("personalizeProfile()");
        
        CustomerUtils custUtils = new CustomerUtils(factory);
        // Both servlet URLs are built from the customer's server FQDN and must be non-empty,
        // otherwise personalization fails before any payload is edited.
        final String mdmServletUrl = BoUtil.getInstance().getCoreIOSMDMServletUrl(custUtils.getCustomerServerFqdnInTransaction(customerId));
        final String mdmCheckinServletUrl = BoUtil.getInstance().getCoreIOSMDMCheckinServletUrl(custUtils.getCustomerServerFqdnInTransaction(customerId));
        if (mdmServletUrl == null || mdmServletUrl.length() == 0) {
            throw new Exception("ios mdm servlet url is not configured");
        }
        if (mdmCheckinServletUrl == null || mdmCheckinServletUrl.length() == 0) {
            throw new Exception("ios mdm checkin servlet url is not configured");
        }
        boolean rootCertificateReplaced = false;
        // Supplies the customer's APNS push topic and whether its certificate is a development
        // one.
        final APNSKeystoreTools apnsTools = new APNSKeystoreTools(customerId);
        // One UUID is shared by the MDM payload's IdentityCertificateUUID and the PKCS12 payload's
        // PayloadUUID, so the MDM payload points at the identity certificate in the same profile.
        String identityCertificateUUID = UUID.randomUUID();
        
        XMLPropertyListConfiguration ret = new XMLPropertyListConfiguration();
        ret.setEncoding(ENCODING);
        // copy the given template into the above object
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Saving and reloading the template makes an independent copy, so later edits change only
        // ret.
        template.save(baos, ENCODING);
        ret.load(new ByteArrayInputStream(baos.toByteArray()),ENCODING);
        // Each dictionary in the PayloadContent array is a configuration; the payloads are edited
        // in place inside ret.
        List<XMLPropertyListConfiguration> payloadContents = (List<XMLPropertyListConfiguration>)ret.getList("PayloadContent");
        for (XMLPropertyListConfiguration payloadContent : payloadContents) {
            String type = payloadContent.getString("PayloadType");
            // Payloads of any other type are left as they are.
            if (type.equals("com.apple.mdm")) {
                // com.apple.mdm type
                payloadContent.setProperty("IdentityCertificateUUID", identityCertificateUUID);
                payloadContent.setProperty("PayloadUUID", UUID.randomUUID());
                payloadContent.setProperty("Topic", apnsTools.getPushTopic());
                payloadContent.setProperty("UseDevelopmentAPNS", apnsTools.isDevelopmentCert());
                payloadContent.setProperty("ServerURL", mdmServletUrl);
                payloadContent.setProperty("CheckInURL", mdmCheckinServletUrl);
            } else if (type.equals("com.apple.security.root")) {
                // com.apple.security.root type
                if (payloadContent.getString("PayloadUUID").equals(EMPTY_UUID)) {
                    payloadContent.setProperty("PayloadContent", rootCert);
                    rootCertificateReplaced = true;
                }
                payloadContent.setProperty("PayloadUUID", UUID.randomUUID());
            } else if (type.equals("com.apple.security.pkcs12")) {
                // com.apple.security.pkcs12 type
                payloadContent.setProperty("Password", pkcs12Password);
                payloadContent.setProperty("PayloadDisplayName",deviceName);
                payloadContent.setProperty("PayloadContent", pkcs12);
                payloadContent.setProperty("PayloadUUID", identityCertificateUUID);
            }
        }
        // Reached with false when no root payload carried the marker, so a template without it
        // never yields a profile.
        if (!rootCertificateReplaced) {
            throw new Exception("could not replace the client certificate's root cert because the marker (UUID=\""+EMPTY_UUID+"\" wasn't found in the template");
        }
        return ret;
    }
    
    /**
     * Returns the mdm profile identifier from the given mdm profile template.
     * 
     * @param template as the input {@link XMLPropertyListConfiguration}
     * @return a String if successful
     * @throws Exception if anything goes wrong
     */
    private String getMdmProfileIdentifier(XMLPropertyListConfiguration template) throws Exception {
        logger.debug("getMdmProfileIdentifier()");
        // The top-level PayloadType must be "Configuration"; otherwise an exception is thrown
        // instead of returning an identifier.
        final String type = template.getString("PayloadType");
        if (type.equals("Configuration")) {
            return template.getString("PayloadIdentifier");
        }
        throw new Exception("could not find PayloadType \"Configuration\" in template");
    }
    /**
     * Loads the ios mdm profile template, fills in the customer name and url and
     * returns its contents as an {@link XMLPropertyListConfiguration}.
     * 
     * @return the loaded template
     * @throws Exception if anything goes wrong.
     */
    private XMLPropertyListConfiguration loadProfileTemplate(String customerName, String customerUrl) throws Exception {
        logger.debug("loadProfileTemplate()");
        String template;
        template = MdmProfile.getMdmProfileTemplate();
        // quoteReplacement makes "$" and "\" in the name or URL literal; the placeholders
        // themselves hold no regex metacharacters.
        template = template.replaceAll(REPLACE_WITH_CUSTOMER_NAME, Matcher.quoteReplacement(customerName));
        template = template.replaceAll(REPLACE_WITH_CUSTOMER_URL, Matcher.quoteReplacement(customerUrl));
        // getBytes uses the same charset that load reads, so non-ASCII names survive on any
        // platform.
        InputStream in = new ByteArrayInputStream(template.getBytes(ENCODING));
        XMLPropertyListConfiguration plist = new XMLPropertyListConfiguration();
        plist.load(in,ENCODING);
        // Closed after load, since the plist has been fully read into memory by then.
        in.close();
        return plist;
    }

    /**
     * Generate a random 7 character alphanumeric password.
     * 
     * @return the password
     */
    private String generateKeyStorePassword() {
        // One byte per password character, seven in all.
        byte[] pwd = new byte[7];
        byte bt;
        Random rand = new SecureRandom();
        
        for (int i=0;i<pwd.length;i++) {
            do {
                // Rejection sampling: nextInt(256) yields 0 to 255, and values above 127 turn
                // negative after the cast and fail the first test, so only ASCII digits (48 to
                // 57), upper-case letters (65 to 90) and lower-case letters (97 to 122) are kept;
                // 130, for example, becomes -126 and is drawn again.
                bt = (byte)rand.nextInt(256);
            } while (bt < 48 || (bt > 57 && bt < 65) || (bt > 90 && bt < 97) || bt > 122);
            pwd[i] = bt;
        }
        
        // Every byte is an ASCII digit or letter, so the string holds exactly seven characters.
        return new String(pwd);
    }

}
