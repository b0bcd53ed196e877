/*
 * Handles device auto-enrollment over HTTP. A POST carries a property-list body with UDID, SERIAL
 * and PRODUCT. The request path ends with a customer id and a URL suffix, which must match exactly
 * one enabled auto-enrollment device group of that customer. doPost runs a fixed chain of steps:
 * parse the body, resolve the group, find devices with the same UDID across all customers, load
 * the customer, delete old devices whose serial matches, load the MDM profile template, create the
 * device from a device template, obtain a PKCS#12 client keystore and the root certificate, then
 * personalize, sign and stream the profile. A failing step sets an error status, invalidates any
 * existing session without creating one, and returns, so each later step can rely on the values
 * the earlier ones produced.
 */
package com.tornebex.smartman.autoenrollmentservlet;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceGroupBO;
import com.tornebex.smartman.data.bo.DeviceGroupSortFilter;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DeviceTemplateSortFilter;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.bo.wrapper.CustomerBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceTemplateBO;
import com.tornebex.smartman.data.bo.wrapper.OsBO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.iosmdm.UUID;
import com.tornebex.smartman.iosmdm.exception.ProtocolException;
import com.tornebex.smartman.iosmdm.exception.RequestParseException;
import com.tornebex.smartman.iosmdm.mdmprofile.MdmProfile;
import com.tornebex.smartman.servletutil.ServletUtil;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.SignatureTools;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.x509.APNSKeystoreTools;
import com.tornebex.smartman.tools.x509.CertTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The servlet keeps no per-request fields; every helper, BO and certificate object is created
 * locally inside doPost, and only the logger and constants live on the instance.
 */
public class AutoEnrollmentServlet extends HttpServlet {

	private static final long serialVersionUID = 8151455051848790932L;
	/**
	 * Transient so the logger is not part of the servlet's serialized form; it is named after the
	 * runtime class.
	 */
	private transient Log logger = LogFactory.getLog(this.getClass());
	
	private static final String CHARSET_REQUEST = "UTF-8";
	private static final String MIMETYPE_MOBILECONFIG = "application/x-apple-aspen-config";
	/**
	 * Placeholder text that loadProfileTemplate replaces in the raw template string before it is
	 * parsed as a plist.
	 */
	private static final String REPLACE_WITH_CUSTOMER_NAME = "REPLACE_WITH_CUSTOMER_NAME";
	private static final String REPLACE_WITH_CUSTOMER_URL = "REPLACE_WITH_CUSTOMER_URL";
    private static final String ENCODING = "UTF-8";
    // marker UUID of the root certificate payload in the template that gets replaced by the customer's root certificate
    private static final String EMPTY_UUID = "00000000-0000-0000-0000-000000000000";
    
    /**
     * Keys read from the request plist; PROPERTY_UDID is also the device property key used to
     * store and search the UDID.
     */
    private static final String PROPERTY_UDID = "UDID";
    private static final String PROPERTY_SERIAL = "SERIAL";
    private static final String PROPERTY_PRODUCT = "PRODUCT";
    
    /**
     * Only a liveness check that prints the current time; it does not touch the enrollment flow.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	// output some debug information
    	PrintWriter out = response.getWriter();
    	out.println("AutoEnrollmentServlet running, timestamp=" + System.currentTimeMillis());
    }
    
	@Override
	protected void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
		throws ServletException, IOException {

		// The container's worker thread keeps this name after the request returns, because nothing
		// restores it.
		Thread.currentThread().setName("AutoEnrollmentServlet");
		logger.debug("received auto enrollment request");
		// Header logging is guarded so that the header enumeration only runs at debug level.
		if (logger.isDebugEnabled()) {
			logHttpHeaders(httpRequest);
		}
		
		// get request data
		IOSEnrollmentRequest enrollRequest = null;
		try {
			// Returns null only when the header reports Content-Length 0; parse failures and
			// missing keys arrive as the two exceptions below, and all three cases answer 400.
			enrollRequest = createEnrollmentRequest(httpRequest);
			if (enrollRequest == null) {
				// no content in request.
				// stop processing.
				httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
				// getSession(false) returns null instead of creating a session, so a rejected
				// request never leaves a new session behind.
				HttpSession session = httpRequest.getSession(false);
				if (session != null) {
					session.invalidate();
				}
				return;
			}
		} catch (RequestParseException e) {
			// stop processing.
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		} catch (ProtocolException e) {
			// stop processing
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		
		// the path info ends with the customer id followed by the auto enrollment url suffix
		Integer customerId = null;
		String urlSuffix = null;
		// Example: "/42/abc.../" is trimmed to "/42/abc...", and splitting gives ["", "42",
		// "abc..."], so the last token is the suffix and the one before it is the customer id. For
		// "/abc" the token before the suffix is the empty string, parseInt throws, and the catch
		// below answers 400.
		String path = httpRequest.getPathInfo();
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String[] pathTokens = path.split("/");
		try {
			urlSuffix = pathTokens[pathTokens.length - 1];
			customerId = Integer.parseInt(pathTokens[pathTokens.length - 2]);
		} catch (Exception e) {
			logger.warn("could not extract customerId and url suffix from auto enrollment request", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		// if the customer-specific url suffix has a wrong length we can stop processing immediately and
		// thus avoid a DB lookup.
		if (urlSuffix.length() != DeviceGroupBO.AUTO_ENROLLMENT_URL_UUID_LENGTH) {
			logger.warn("url suffix \"" + urlSuffix + "\" has incorrect length (" + 
					 urlSuffix.length() + " instead of " + DeviceGroupBO.AUTO_ENROLLMENT_URL_UUID_LENGTH + " characters)");
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		logger.debug("received enrollment request for url suffix \"" + urlSuffix + "\" and customerId \"" + customerId + "\"");
		
		// get the auto enrollment device group
		DeviceGroup group = null;
		try {
			com.tornebex.smartman.data.bo.wrapper.DeviceGroupBO groupBo = new com.tornebex.smartman.data.bo.wrapper.DeviceGroupBO();
			DeviceGroupSortFilter filter = new DeviceGroupSortFilter();
			filter.setCustomer(customerId);
			filter.setAutoEnrollmentUrl(urlSuffix);
			// The filter selects by customer and suffix; anything other than exactly one match
			// (zero or several groups) is rejected with 403.
			DeviceGroup[] groups = groupBo.getList(customerId, filter);
			if ((groups.length != 1)) {
				logger.info("received auto enrollment request for unknown enrollment url");
				httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
				HttpSession session = httpRequest.getSession(false);
				if (session != null) {
					session.invalidate();
				}
				return;
			} else if ((groups[0].getAutoEnrollmentEnabled() == null) || (!groups[0].getAutoEnrollmentEnabled())) {
				logger.info("received auto enrollment request for disabled enrollment url");
				httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
				HttpSession session = httpRequest.getSession(false);
				if (session != null) {
					session.invalidate();
				}
				return;
			} else {
				group = groups[0];
			}
		} catch (Exception e) {
			logger.warn("could not select device group for auto enrollment url suffix \"" + urlSuffix + "\" of customer \"" + customerId + "\"");
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
	
        // This factory is used for explicit transactions both here and later when the client
        // certificate is created.
        SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
        // find any existing devices with the same UDID
		DeviceDTO[] devicesToDelete = null;
		try {
			DeviceSortFilter filter = new DeviceSortFilter();
			filter.setPropertyKeys(new String[] {PROPERTY_UDID});
			filter.setPropertyValues(new String[] {enrollRequest.getUdid()}, "Equal");
			// Searches devices of all customers, so a UDID already registered under another
			// customer is found and handled by the serial check below.
			filter.setFindDevicesOfAllCustomers();
			// The read runs inside its own transaction; the catch rolls it back before answering
			// 500.
			factory.beginTransaction();
			devicesToDelete = factory.getDeviceDAO().selectDevice(filter);
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.warn("could not select devices with the same UDID for auto enrollment", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		
        // get the detailed customer object.
        Customer customer = null;
        try {
        	// The detailed customer supplies the server FQDN, the name, the X509_ROOT_CERT
        	// property and the input for certificate creation.
        	customer = new CustomerBO().getDetailed(customerId);
        } catch (Exception e) {
        	logger.error("could not load customer", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
        }
		
		// delete the devices with the same UDID if their serial number matches
        // the POST serial number, otherwise reject the request
        DeviceBO deviceBo = null;
        DeviceUtils devUtils = new DeviceUtils();
		try {
			deviceBo = new DeviceBO();
			// Pass 0 only checks serials and pass 1 deletes. Because any mismatch returns 403
			// during pass 0, nothing is deleted unless every old device matches. Example: two old
			// devices where only the first has the request's serial; pass 0 reaches the second,
			// returns 403, and the first stays untouched. A device without a stored SerialNumber
			// also fails the check.
			for (int pass = 0; pass < 2; pass++) for (DeviceDTO toDelete : devicesToDelete) {
				String serialFromDb = devUtils.getProperty(toDelete, "SerialNumber");
				if (!enrollRequest.getSerial().equals(serialFromDb)) {
					logger.info("received auto enrollment request for udid \"" + enrollRequest.getUdid()
							+ "\" with non-matching serial \"" + enrollRequest.getSerial() + "\"");
					httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
					HttpSession session = httpRequest.getSession(false);
					if (session != null) {
						session.invalidate();
					}
					return;
				} else if (pass == 1) {
					logger.info("auto enrollment request received for UDID \"" + enrollRequest.getUdid()
							+ "\", deleting old device entry \"" + toDelete + "\"");
					// Each device is removed under its own customer id, which can differ from the
					// requesting customer because of the cross-customer search, with "[system]" as
					// the acting user.
					deviceBo.remove(toDelete.getCustomerId(), toDelete.getId(), "[system]");
				}
			}
		} catch (Exception e) {
			logger.error("could not delete device for auto enrollment", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		
		// load the iOS MDM template profile
        XMLPropertyListConfiguration template = null;
        String profileIdentifier = null;
        try {
        	// Falls back to the core server FQDN when the customer has none; this value fills the
        	// URL placeholder of the template.
        	String customerUrl = customer.getServerFqdn();
        	// if no mdm host name defined for this customer, use the default host name
        	if (customerUrl == null) {
        		customerUrl = BoUtil.getInstance().getCoreServerFqdn();
        	}
			// The identifier is read from the already substituted template, and the same value is
			// stored on the device below.
			template = loadProfileTemplate(customer.getName(), customerUrl);
			profileIdentifier = getMdmProfileIdentifier(template);
		} catch (Exception e) {
			logger.error("could not load iOS MDM profile template", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
        }
		
		// create the device
		Device newDevice = null;
		try {
			// get the operating system used for device creation
	        OsBO osBo = new OsBO();
	        // Selects the iOS operating system entry by platform "iphone" and version "---". The
	        // first OS and the first matching device template are used, and an empty result throws
	        // an index exception that the catch turns into 500.
	        OsSortFilter filter = new OsSortFilter();
	        filter.setPlatform("iphone");
	        filter.setVersion("---");
	        Os[] oss = osBo.getList(customerId, filter);
	        		
	        // search for a template device with the desired operating system
	        DeviceTemplateBO templateBo = new DeviceTemplateBO();
	        DeviceTemplateSortFilter templateFilter = new DeviceTemplateSortFilter();
	        templateFilter.setOs(new Integer[] {oss[0].getId()});
	        DeviceTemplate deviceTemplate = templateBo.getList(customerId, templateFilter)[0];
	        
	        // finally create and set the device
			newDevice = deviceBo.createDetailedFromTemplate(customerId, deviceTemplate);
			// Example: product "iPad" and serial "ABC123" give the device name "iPad ABC123",
			// which is also the display name of the PKCS#12 payload.
			newDevice.setName(enrollRequest.getProductName() + " " + enrollRequest.getSerial());
			newDevice.setDescription("Apple Configurator auto-enrolled");
			newDevice.setProperty("Phonenumber", "0", "server");
			newDevice.setProperty("Device owner", "Corporate device", "server");
			newDevice.setProperty("RCS_MCC", "MANUAL_HREF", "server");
			// Stored under the same key the duplicate search uses, so a later enrollment with this
			// UDID finds this device and checks its SerialNumber.
			newDevice.setProperty(PROPERTY_UDID, enrollRequest.getUdid(), "device");
			newDevice.setProperty("SerialNumber", enrollRequest.getSerial(), "device");
			newDevice.setProperty("iOS MDM access rights", "8191", "server");
			newDevice.setProperty("iOS MDM profile identifier", profileIdentifier, "server");
			newDevice.setGroups(new DeviceGroup[] {group});
			// setDetailed returns the id of the new device; reloading it gives the persisted state
			// whose properties are read in the keystore step.
			Integer newDeviceId = deviceBo.setDetailed(customerId, newDevice, "[system]");
			newDevice = deviceBo.getDetailed(customerId, newDeviceId);
		} catch (Exception e) {
			logger.error("could not create new device", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		
		// create a client certificate, build a PKCS12
		CertTools certTools = new CertTools();
		String pkcs12Password = null;
		byte[] rootCert = null;
		byte[] pkcs12 = null;
		try {
			// the client certificate is handed to the device as a PKCS#12 blob
			String oldKeystore = newDevice.getPropertyValue("Client PKCS12 keystore");
			pkcs12Password = newDevice.getPropertyValue("Client PKCS12 keystore password");
			// reuse an existing keystore, otherwise create a new one with a new password
            if (oldKeystore != null) {
            	pkcs12 = new BASE64Decoder().decodeBuffer(oldKeystore);
            } else {
            	// The password has to exist before the PKCS#12 is built, because it protects the
            	// keystore and is later written into the profile payload.
            	pkcs12Password = generateKeyStorePassword();
            	factory.beginTransaction();
            	pkcs12 = certTools.createClientCertificatePKCS12(factory, customer, newDevice.getDeviceDTO(), 
    					BoUtil.getInstance().getCoreIOSMDMClientCertValidityDays(), pkcs12Password);
    			// The commit covers only certificate creation; the catch rolls back if creation or
    			// the root certificate decoding fails.
    			factory.commitTransaction();
            }
            // get the customer's root certificate for inclusion in the profile
            String rootCertB64 = customer.getPropertyValue("X509_ROOT_CERT");
            rootCert = new BASE64Decoder().decodeBuffer(rootCertB64);
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("could not create new client certificate", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		
		// fill mdm profile template
		byte[] content = null;
		try {
			// personalizeProfile works on a copy, so the loaded template object stays unmodified.
			XMLPropertyListConfiguration personalized = personalizeProfile(factory, customer, template, rootCert, pkcs12, pkcs12Password, newDevice.getName());
	        // serialize mdm profile and sign it
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			personalized.save(byteOut, ENCODING);        
			content = byteOut.toByteArray();
			// delete existing signature, if any
			content = SignatureTools.stripSignature(content);
			
			// set correct access rights
			String profile = new String(content, ENCODING);
			String accessRights = "8191";
			// Replaces every occurrence of the template marker "1111111111" with "8191", the same
			// value stored as the device's access-rights property; the marker contains no regex
			// metacharacters.
			profile = profile.replaceAll("1111111111", accessRights);
			content = profile.getBytes(ENCODING);
			
			// sign with customer's certificate
			content = SignatureTools.signMobileConfig(content, customerId);
		} catch (Exception e) {
			logger.error("could not personalize iOS MDM profile template", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		
		// send response
		int fileLength = content.length;
		logger.info("transferFile() - content-type: " + MIMETYPE_MOBILECONFIG);
		logger.info("transferFile() - content-length: " + fileLength + " Bytes");
		logger.info("transferFile() - content-name: " + "mdmprofile.mobileconfig");
		
		httpResponse.setContentType(MIMETYPE_MOBILECONFIG);
		httpResponse.setContentLength(fileLength);
		// These headers discourage caching of the profile, which contains the keystore and its
		// password, and make it a download named mdmprofile.mobileconfig.
		httpResponse.setHeader("Pragma","private");
		httpResponse.setHeader("Expires","0");
		httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Content-Disposition","attachment; filename=\"mdmprofile.mobileconfig\";");
		httpResponse.setHeader("Content-Transfer-Encoding","binary");
		
		OutputStream os = null;
		try {
			os = httpResponse.getOutputStream();
	
			os.write(content);
			os.flush();
		} catch (Exception e) {
			logger.error("could not send auto enrollment response", e);
			httpResponse.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			HttpSession session = httpRequest.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				logger.warn("could not close output stream", e);
			}
		}
	}
	
	/**
	 * Reads the whole body, strips any signature, parses it as a UTF-8 plist and requires
	 * non-empty UDID, SERIAL and PRODUCT. Read and parse failures raise RequestParseException, and
	 * missing keys raise ProtocolException. It returns null only for a declared length of 0; an
	 * unknown length (-1) is still read.
	 */
	private IOSEnrollmentRequest createEnrollmentRequest(HttpServletRequest httpRequest)
		throws RequestParseException, ProtocolException {
		
		int contentLength = httpRequest.getContentLength();
		String contentType = httpRequest.getContentType();
		if (contentType != null) {
			// Parameters are dropped, so "text/xml; charset=UTF-8" becomes "text/xml"; the type is
			// only logged and is not checked.
			contentType = contentType.split(";")[0];
		}
		logger.debug("contentLength: " + contentLength);
		logger.debug("contentType: " + contentType);
		
		if (contentLength == 0) {
			logger.info("content length is 0, ignoring request");
			return null;
		}

		// get POST data from request
		byte[] data = null;
		InputStream in = null;
		try {
			in = httpRequest.getInputStream();
			data = ServletUtil.readData(in);
			if (logger.isDebugEnabled()) {
				logger.debug("received data: " + new String(data));
			}
		} catch (Exception e) {
			throw new RequestParseException("Could not read request data", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// A failure to close the stream is also reported as a parse error, even when the
				// data was already read completely.
				throw new RequestParseException("Could not close input stream", e);
			} finally {
				in = null;
			}
		}
		// A mismatch only logs a warning; the bytes actually read are used either way.
		if ((contentLength != -1) && (contentLength != data.length)) {
			logger.warn("contentLength from header (" + contentLength
					+ ") and actual content length (" + data.length + ") don't match");
		}
		
		// If stripping fails, the error is only logged and the data read before is parsed
		// unchanged.
		try {
			// signature not needed but let's delete if present
			data = SignatureTools.stripSignature(data);
			if (logger.isDebugEnabled()) {
				logger.debug("received data without signature: " + new String(data));
			}
		} catch (Exception e) {
			logger.error("could not strip signature of request", e);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		XMLPropertyListConfiguration plist = new XMLPropertyListConfiguration();
        try {
			// The body is always decoded as UTF-8, whatever charset the Content-Type header names.
			plist.load(bais, CHARSET_REQUEST);
		} catch (Exception e) {
			throw new RequestParseException("could not parse content", e);
		}
		
        String udid    = plist.getString(PROPERTY_UDID);
        String serial  = plist.getString(PROPERTY_SERIAL);
        String product = plist.getString(PROPERTY_PRODUCT);
        // The keys are checked in this order, and only the first missing or empty one is reported.
        if ((udid == null) || (udid.length() == 0)) {
        	throw new ProtocolException("property " + PROPERTY_UDID + " not found in plist");
        } else if ((serial == null) || (serial.length() == 0)) {
        	throw new ProtocolException("property " + PROPERTY_SERIAL + " not found in plist");
        } else if ((product == null) || (product.length() == 0)) {
        	throw new ProtocolException("property " + PROPERTY_PRODUCT + " not found in plist");
        }
        IOSEnrollmentRequest mdmRequest = new IOSEnrollmentRequest();
        mdmRequest.setProductName(product);
        mdmRequest.setSerial(serial);
        mdmRequest.setUdid(udid);
        
        return mdmRequest;
	}
	
    /**
     * Suppressed because older Servlet APIs declare getHeaderNames as a raw Enumeration.
     */
    @SuppressWarnings("unchecked")
	private void logHttpHeaders(HttpServletRequest request) {
    	  Enumeration<String> enumeration = request.getHeaderNames();
    	  String headerName = null;
    	  logger.debug("Http header: ");
    	  while (enumeration.hasMoreElements()) {
    	    headerName = enumeration.nextElement();
    	    logger.debug(headerName + ": " + request.getHeader(headerName));
    	  }
    }
	
    /**
     * Requires the top-level PayloadType to be "Configuration" and returns its PayloadIdentifier.
     * Any other type throws, and a missing type also ends in an exception, which doPost turns into
     * 500.
     */
    private String getMdmProfileIdentifier(XMLPropertyListConfiguration template)
		throws Exception {
    	
    	logger.debug("getMdmProfileIdentifier()");

        // get profile identifier from template
        String type = template.getString("PayloadType");
        if (type.equals("Configuration")) {
        	return template.getString("PayloadIdentifier");
        } else {
        	throw new Exception("could not find PayloadType \"Configuration\" in template");
        }
    }
	
	
    /**
     * Substitutes the customer name and URL as text and then parses the result. quoteReplacement
     * keeps "$" and "\" in the values literal; for example, the name "A$B" is inserted unchanged
     * instead of being read as a group reference.
     */
    private XMLPropertyListConfiguration loadProfileTemplate(String customerName, String customerUrl)
       throws Exception {
    	
        logger.debug("loadProfileTemplate()");
        String template = MdmProfile.getMdmProfileTemplate();
        template = template.replaceAll(REPLACE_WITH_CUSTOMER_NAME, Matcher.quoteReplacement(customerName));
        template = template.replaceAll(REPLACE_WITH_CUSTOMER_URL, Matcher.quoteReplacement(customerUrl));
        InputStream in = new ByteArrayInputStream(template.getBytes(ENCODING));
        XMLPropertyListConfiguration plist = new XMLPropertyListConfiguration();
        plist.load(in, ENCODING);
        in.close();
        return plist;
    }
    
    /** Generates a random key store password.
     * 
     * The password is a 7-character long alphanumeric string.
     * 
     * @return .. the new password
     */
    private String generateKeyStorePassword() {
    	// Rejection sampling: each byte is drawn from 0 to 255 and kept only if it is an ASCII
    	// digit, an uppercase letter or a lowercase letter.
    	byte[] pwd = new byte[7];
    	SecureRandom rand = new SecureRandom();
    	for (int i = 0; i < pwd.length; i++) {
    		byte bt = 0;
    		// generate alphanumeric byte
    		do {
    			// Values 128 to 255 become negative bytes after the cast and are always rejected.
    			// 62 of 256 values are accepted, so each character takes about four draws on
    			// average.
    			bt = (byte)rand.nextInt(256);
    		} while (!(((bt >= 48) && (bt <= 57)) ||
    				 ((bt >= 65) && (bt <= 90)) || 
    				 ((bt >= 97) && (bt <= 122))
    		));
    		pwd[i] = bt;
    	}
    	// All bytes are ASCII, so the platform default charset decodes them into the same seven
    	// characters.
    	return new String(pwd);
    }

    /**
     * Returns a personalized deep copy of the template. The MDM payload gets the push topic, the
     * APNS mode and the servlet URLs, the root certificate payload gets the customer's
     * certificate, and the PKCS#12 payload gets the keystore, the password and the device name.
     */
    private XMLPropertyListConfiguration personalizeProfile(final SmDAOFactory factory,
    														final Customer customer,
    														final XMLPropertyListConfiguration template,
    														final byte[] rootCert,
    														final byte[] pkcs12,
    														final String pkcs12Password,
    														final String deviceName)
	   throws Exception {
	
	        logger.debug("personalizeProfile()");
	        
	        // Both URLs are built from the customer's stored FQDN; a null or empty result aborts
	        // before the profile is touched.
	        String mdmServletUrl = BoUtil.getInstance().getCoreIOSMDMServletUrl(customer.getServerFqdn());
	        String mdmCheckinServletUrl = BoUtil.getInstance().getCoreIOSMDMCheckinServletUrl(customer.getServerFqdn());
	        if ((mdmServletUrl == null) || (mdmServletUrl.length() == 0)) {
	        	throw new Exception("ios mdm servlet url is not configured");
	        } else if ((mdmCheckinServletUrl == null) || (mdmCheckinServletUrl.length() == 0)) {
	        	throw new Exception("ios mdm checkin servlet url is not configured");
	        }
	        
	        boolean rootCertificateReplaced = false;
	        APNSKeystoreTools apnsTools = new APNSKeystoreTools(customer.getId());
	    	// This single UUID becomes both the MDM payload's IdentityCertificateUUID and the
	    	// PKCS#12 payload's PayloadUUID, which links the MDM identity to the client
	    	// certificate.
	    	String identityCertificateUUID = UUID.randomUUID();
	        // fill profile template with actual values
	        XMLPropertyListConfiguration ret = new XMLPropertyListConfiguration();
	        ret.setEncoding(ENCODING);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        template.save(baos, ENCODING);
	        // The template is copied by saving it and loading it again, so changes to the payload
	        // dictionaries below do not reach the caller's template.
	        ret.load(new ByteArrayInputStream(baos.toByteArray()), ENCODING);
	        List<XMLPropertyListConfiguration> payloadContents = ret.getList("PayloadContent");
	        // go through all configuration payloads and make necessary changes
	        for (XMLPropertyListConfiguration payloadContent : payloadContents) {
	        	String type = payloadContent.getString("PayloadType");
	        	// Payload types other than the three handled here are passed through unchanged; a
	        	// payload without a PayloadType fails on equals.
	        	if (type.equals("com.apple.mdm")) {
	        		payloadContent.setProperty("IdentityCertificateUUID", identityCertificateUUID);
	        		payloadContent.setProperty("PayloadUUID", UUID.randomUUID());
	        		payloadContent.setProperty("Topic", apnsTools.getPushTopic());
	        		payloadContent.setProperty("UseDevelopmentAPNS", apnsTools.isDevelopmentCert());
	        		payloadContent.setProperty("ServerURL", mdmServletUrl);
	        		payloadContent.setProperty("CheckInURL", mdmCheckinServletUrl);
	        	} else if (type.equals("com.apple.security.root")) {
	        		// The marker check has to run before the UUID is reset below. Only a root
	        		// payload carrying the marker receives the customer certificate, but every
	        		// root payload gets a fresh UUID.
	        		if (payloadContent.getString("PayloadUUID").equals(EMPTY_UUID)) {
	        			// found the root certificate with an empty UUID (dummy value): replace it!
	        			payloadContent.setProperty("PayloadContent", rootCert);
	        			rootCertificateReplaced = true;
	        		}
	        		payloadContent.setProperty("PayloadUUID", UUID.randomUUID());
	        	} else if (type.equals("com.apple.security.pkcs12")) {
	        		payloadContent.setProperty("Password", pkcs12Password);
	        		payloadContent.setProperty("PayloadDisplayName", deviceName);
	        		payloadContent.setProperty("PayloadContent", pkcs12);
	        		payloadContent.setProperty("PayloadUUID", identityCertificateUUID);
	        	}
	        }
	        // At least one marked root payload must exist; otherwise the profile would not contain
	        // the customer's root certificate, and doPost answers 500.
	        if (!rootCertificateReplaced) {
	        	throw new Exception("could not replace the client certificate's root cert because the marker (UUID=\"" + EMPTY_UUID + "\" wasn't found in the template");
	        }
	        return ret;
	    }

	/**
	 * Holds the three values from the request plist; after createEnrollmentRequest returns it, all
	 * three are non-null and non-empty. As a non-static inner class, each instance also keeps a
	 * reference to the servlet.
	 */
	class IOSEnrollmentRequest {
		private String udid;
		private String serial;
		private String productName;
		
		public String getUdid() {
			return udid;
		}
		public void setUdid(String udid) {
			this.udid = udid;
		}
		public String getSerial() {
			return serial;
		}
		public void setSerial(String serial) {
			this.serial = serial;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
	}
}
