/*
 * Builds a device-enrollment provisioning XML document as a string. The constructor computes SHA-1
 * hex fingerprints and Base64 encodings of the client and root certificates, reads per-device
 * credentials and per-customer service settings into fields, and then assembles a tree of
 * characteristic and parm elements under one root. Every private builder reads those fields and
 * creates nodes in the shared document, so the fields and the document must be set before any
 * builder runs. The static createSecurityToken method wraps the constructor and serializes the
 * finished tree.
 */
package com.tornebex.smartman.winphone.enroll.protocol;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.winphone.enroll.DalvavioEnrollmentTokenProvider;
import com.tornebex.smartman.winphone.enroll.exception.WinPhoneEnrollmentException;
import com.tornebex.smartman.winphone.mdm.management.ApplicationEnrollmentToken;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance holds one document built entirely in its constructor; all other methods only read
 * the state set there.
 */
public class WinPhoneSecurityTokenFactory {

	/**
	 * Public so other code can recognise or build documents with the same root element name.
	 */
	public final static String ROOT_BEGIN = "wap-provisioningdoc";

	// Element names
	private final static String ELEMENT_CHARACTERISTIC = "characteristic";
	private final static String ELEMENT_PARM = "parm";

	// Attribute names
	private final static String ATTR_TYPE = "type";
	private final static String ATTR_NAME = "name";
	private final static String ATTR_VALUE = "value";
	private final static String ATTR_DATATYPE = "datatype";

	// Parameter datatypes
	private final static String PARM_DATATYPE_STRING = "string";
	private final static String PARM_DATATYPE_INTEGER = "integer";
	public final static String PARM_DATATYPE_CHARACTER = "chr";

	// Characteristic names
	private final static String CHARACTERISTIC_TYPE_CERT_STORE = "CertificateStore"; // contains ROOT and MY certificate stores
	private final static String CHARACTERISTIC_TYPE_ROOT = "Root";
	private final static String CHARACTERISTIC_TYPE_MY = "My";
	private final static String CHARACTERISTIC_TYPE_USER = "User";
	private final static String CHARACTERISTIC_TYPE_SYSTEM = "System";
	private final static String CHARACTERISTIC_TYPE_PROVIDER = "Provider";
	private final static String CHARACTERISTIC_TYPE_ENTERPRISE_APP_MGNT = "EnterpriseAppManagement";
	private final static String CHARACTERISTIC_TYPE_APPLICATION = "APPLICATION";
	private final static String CHARACTERISTIC_TYPE_REGISTRY = "Registry";
	private final static String CHARACTERISTIC_TYPE_APPAUTH = "APPAUTH";
	private final static String CHARACTERISTIC_TYPE_DMCLIENT = "DMClient";

	// Registry keys
	private final static String HKLM_ENROLLMENT = "HKLM\\Software\\Microsoft\\Enrollment";
	private final static String HKLM_ENROLLMENT_OMADMRETRY = "HKLM\\Software\\Microsoft\\Enrollment\\OmaDmRetry";

	/**
	 * Also serves as the fallback for omaDmSyncInterval when the customer property cannot be read
	 * as an integer, so a changed value alters that fallback too.
	 */
	private final static int OMADMRETRY_DEFAULT_AUX2RETRYINTERVAL = 720; // Default sync interval
	private final static int OMADMRETRY_DEFAULT_NUMRETRIES = 8;
	private final static int OMADMRETRY_DEFAULT_RETRYINTERVAL = 15;
	private final static int OMADMRETRY_DEFAULT_AUXNUMRETRIES = 5;
	private final static int OMADMRETRY_DEFAULT_AUXRETRYINTERVAL = 15;
	private final static int OMADMRETRY_DEFAULT_AUX2NUMRETRIES = 0;

	/**
	 * Owner of every node built here: a builder must create its elements through this document, or
	 * appending them to the root would fail.
	 */
	private Document document;
	/**
	 * The two fingerprints are uppercase or lowercase hex as produced by byteToHexStr, and they
	 * become characteristic type attributes, so they name the certificate entries.
	 */
	private String clientCertFingerprint;
	private String encodedClientCert;
	private String rootCertFingerprint;
	private String encodedRootCert;
	private String serviceName;
	private String serviceUrl;
	/**
	 * URL-encoded subject DN of the client certificate, used inside the SSL client-cert search
	 * criteria.
	 */
	private String deviceCN;
	private String omaDmServerId;
	private String omaDmServerPassword;
	private String omaDmServerNonce;
	private String omaDmClientUsername;
	private String omaDmClientPassword;
	private int certRenewalPeriod;
	private int omaDmSyncInterval;

	/**
	 * A new factory is built on each call, so every token reflects the current device and
	 * configuration; the identity transformer copies the DOM unchanged to the writer with default
	 * output settings, and any exception from building or transforming propagates to the caller.
	 */
	public static String createSecurityToken(DeviceDTO device, Certificate clientCert, Certificate rootCert) throws Exception {
		WinPhoneSecurityTokenFactory utils = new WinPhoneSecurityTokenFactory(device, clientCert, rootCert);
		StringWriter sw = new StringWriter();

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(utils.document), new StreamResult(sw));

		return sw.toString();
	}

	/**
	 * Any failure while reading certificates, properties or the enterprise token aborts
	 * construction, so no partly built document is ever returned.
	 */
	public WinPhoneSecurityTokenFactory(DeviceDTO device, Certificate clientCert, Certificate rootCert) throws Exception {

		BASE64Encoder enc = new BASE64Encoder();

		// One digest instance is reused for both certificates; the reset before the second update
		// ensures the root fingerprint covers only the root certificate's bytes.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(clientCert.getEncoded());
		clientCertFingerprint = StringUtilities.byteToHexStr(md.digest());
		encodedClientCert = enc.encode(clientCert.getEncoded());

		md.reset();

		md.update(rootCert.getEncoded());
		rootCertFingerprint = StringUtilities.byteToHexStr(md.digest());
		encodedRootCert = enc.encode(rootCert.getEncoded());

		DeviceUtils deviceUtils = new DeviceUtils();

		// These values go straight into parm attributes; one that is null produces a parm with a
		// name but no value attribute.
		omaDmClientUsername = deviceUtils.getProperty(device, "OmaDmClientUsername");
		omaDmClientPassword = deviceUtils.getProperty(device, "OmaDmClientPassword");
		omaDmServerId = deviceUtils.getProperty(device, "OmaDmServerId");
		omaDmServerPassword = deviceUtils.getProperty(device, "OmaDmServerPassword");
		omaDmServerNonce = deviceUtils.getProperty(device, "OmaDmServerNonce");

		BoUtil boUtil = BoUtil.getInstance();
		CustomerUtils customerUtils = new CustomerUtils();

		serviceName = boUtil.getCoreWinphoneServiceName();
		serviceUrl = boUtil.getCoreWinphoneServiceUrl(customerUtils.getCustomerServerFqdn(device.getCustomerId()));
		// The cast requires an X.509 certificate. The trimmed DN is URL-encoded as UTF-8, so
		// "CN=dev 1, O=x" becomes "CN%3Ddev+1%2C+O%3Dx".
		deviceCN = URLEncoder.encode(((X509Certificate) clientCert).getSubjectDN().getName().trim(), "UTF-8");
		certRenewalPeriod = boUtil.getCoreWinphoneCertRenewalPeriod();

		// Any exception from the lookup or the parse, such as text like "12h", falls back to 720,
		// so a bad customer setting never blocks enrollment.
		try {
			omaDmSyncInterval =
					Integer.parseInt(customerUtils.getProperty(device.getCustomerId(), "dmclient.winphone.omaDmSyncInterval"));
		} catch (Exception ex) {
			omaDmSyncInterval = OMADMRETRY_DEFAULT_AUX2RETRYINTERVAL; // In case the property is not set
		}

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		this.document = documentBuilder.newDocument();

		// The version attribute is fixed at "1.1" for every generated document.
		Element provisioningElement = this.document.createElement(ROOT_BEGIN);
		provisioningElement.setAttribute("version", "1.1");

		this.document.appendChild(provisioningElement);

		// Children appear in the output in this order: certificate stores, application, registry,
		// DM client, then enterprise app management.
		provisioningElement.appendChild(createCertificateStoreCharacteristic());
		provisioningElement.appendChild(createApplicationCharacteristic());
		provisioningElement.appendChild(createRegistryCharacteristics());
		provisioningElement.appendChild(createDMClientCharacteristics());

		// This builder throws WinPhoneEnrollmentException when the store URI, the product id or
		// the token is missing, which fails the whole constructor.
		Element appMgmntCharacteristics = createEnterpriseAppManagementCharacteristics();

		if (appMgmntCharacteristics != null) {
			provisioningElement.appendChild(appMgmntCharacteristics);
		}
	}

	/**
	 * Produces CertificateStore/Root/System/<root fingerprint> holding the root certificate, and
	 * CertificateStore/My/User/<client fingerprint> holding the client certificate next to a
	 * PrivateKeyContainer entry.
	 */
	private Element createCertificateStoreCharacteristic() {
		Element certStoreElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_CERT_STORE);

		// ROOT STORE
		Element rootElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_ROOT);
		Element systemElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_SYSTEM);
		Element rootCertElement = this.createCharacteristicsElement(rootCertFingerprint);
		Element parm = this.createParmElement("EncodedCertificate", encodedRootCert);
		rootCertElement.appendChild(parm);
		systemElement.appendChild(rootCertElement);
		rootElement.appendChild(systemElement);
		certStoreElement.appendChild(rootElement);

		Element myElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_MY);
		Element userElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_USER);
		Element clientCertElement = this.createCharacteristicsElement(clientCertFingerprint);
		Element parm1 = this.createParmElement("EncodedCertificate", encodedClientCert);
		clientCertElement.appendChild(parm1);
		userElement.appendChild(clientCertElement);

		// The key container parms are fixed literals with no datatype attribute, unlike the
		// registry values.
		Element keyContainerElement = this.createCharacteristicsElement("PrivateKeyContainer");
		keyContainerElement.appendChild(this.createParmElement("KeySpec", "2"));
		keyContainerElement.appendChild(this.createParmElement("ContainerName", "ConfigMgrEnrollment"));
		keyContainerElement.appendChild(this.createParmElement("ProviderType", "1"));
		userElement.appendChild(keyContainerElement);

		myElement.appendChild(userElement);
		certStoreElement.appendChild(myElement);

		return certStoreElement;
	}

	/**
	 * Application settings come from the fields: the DM server id as PROVIDER-ID and the
	 * configured service name and URL. The other values are constants.
	 */
	private Element createApplicationCharacteristic() {
		Element applicationElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_APPLICATION);

		applicationElement.appendChild(this.createParmElement("APPID", "w7"));
		applicationElement.appendChild(this.createParmElement("PROVIDER-ID", omaDmServerId));
		applicationElement.appendChild(this.createParmElement("NAME", serviceName));
		applicationElement.appendChild(this.createParmElement("ADDR", serviceUrl));
		applicationElement.appendChild(this.createParmElement("CONNRETRYFREQ", "3"));
		applicationElement.appendChild(this.createParmElement("INITIALBACKOFFTIME", "16000"));
		applicationElement.appendChild(this.createParmElement("MAXBACKOFFTIME", "86400000"));
		// Passing null gives a flag-style parm carrying only its name attribute.
		applicationElement.appendChild(this.createParmElement("BACKCOMPATRETRYDISABLED", null));
		applicationElement.appendChild(this.createParmElement("INIT", null));
		applicationElement.appendChild(this.createParmElement("DEFAULTENCODING", "application/vnd.syncml.dm+xml"));

		// With deviceCN "CN%3Ddev1" this yields "Subject=CN%3Ddev1&Stores=MY%5CUser", where %5C is
		// the URL-encoded backslash between store and sub-store.
		String searchCriteria = new StringBuilder("Subject=").append(deviceCN).append("&Stores=MY%5CUser").toString();
		applicationElement.appendChild(this.createParmElement("SSLCLIENTCERTSEARCHCRITERIA", searchCriteria));

		// APPAUTH no. 1
		Element appAuth = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_APPAUTH);
		appAuth.appendChild(this.createParmElement("AAUTHLEVEL", "CLIENT"));
		appAuth.appendChild(this.createParmElement("AAUTHTYPE", "DIGEST"));
		appAuth.appendChild(this.createParmElement("AAUTHSECRET", omaDmServerPassword));
		appAuth.appendChild(this.createParmElement("AAUTHDATA", omaDmServerNonce));
		applicationElement.appendChild(appAuth);

		// APPAUTH no. 2
		appAuth = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_APPAUTH);
		appAuth.appendChild(this.createParmElement("AAUTHLEVEL", "APPSRV"));
		appAuth.appendChild(this.createParmElement("AAUTHTYPE", "BASIC"));
		appAuth.appendChild(this.createParmElement("AAUTHNAME", omaDmClientUsername));
		appAuth.appendChild(this.createParmElement("AAUTHSECRET", omaDmClientPassword));
		applicationElement.appendChild(appAuth);

		return applicationElement;
	}

	/**
	 * Writes two registry keys: the renewal period from configuration, and the OmaDmRetry
	 * schedule, all tagged with the integer datatype.
	 */
	private Element createRegistryCharacteristics() {
		Element registryElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_REGISTRY);

		Element enrollementElemen = this.createCharacteristicsElement(HKLM_ENROLLMENT);
		enrollementElemen.appendChild(this.createParmElement("RenewalPeriod",
				Integer.toString(certRenewalPeriod), PARM_DATATYPE_INTEGER));
		registryElement.appendChild(enrollementElemen);

		Element omadmretryElement = this.createCharacteristicsElement(HKLM_ENROLLMENT_OMADMRETRY);
		omadmretryElement.appendChild(this.createParmElement("NumRetries", Integer.toString(OMADMRETRY_DEFAULT_NUMRETRIES), PARM_DATATYPE_INTEGER));
		omadmretryElement.appendChild(this.createParmElement("RetryInterval", Integer.toString(OMADMRETRY_DEFAULT_RETRYINTERVAL), PARM_DATATYPE_INTEGER));
		omadmretryElement.appendChild(this.createParmElement("AuxNumRetries", Integer.toString(OMADMRETRY_DEFAULT_AUXNUMRETRIES), PARM_DATATYPE_INTEGER));
		omadmretryElement.appendChild(this.createParmElement("AuxRetryInterval", Integer.toString(OMADMRETRY_DEFAULT_AUXRETRYINTERVAL), PARM_DATATYPE_INTEGER));
		omadmretryElement.appendChild(this.createParmElement("Aux2NumRetries", Integer.toString(OMADMRETRY_DEFAULT_AUX2NUMRETRIES), PARM_DATATYPE_INTEGER));
		// Only this retry value varies per customer; it takes the sync interval resolved in the
		// constructor, for example 720 when the property is unset.
		omadmretryElement.appendChild(this.createParmElement("Aux2RetryInterval", Integer.toString(omaDmSyncInterval), PARM_DATATYPE_INTEGER));

		registryElement.appendChild(omadmretryElement);

		return registryElement;
	}

	/**
	 * Nests Provider/<server id> under DMClient, so the server id must match the PROVIDER-ID
	 * written in the application characteristic.
	 */
	private Element createDMClientCharacteristics() {
		Element dmClientElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_DMCLIENT);

		Element providerElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_PROVIDER);
		Element serverIdElement = this.createCharacteristicsElement(omaDmServerId);
		serverIdElement.appendChild(this.createParmElement("EntDeviceName", "Administrator_WindowsPhone", PARM_DATATYPE_STRING));
		providerElement.appendChild(serverIdElement);

		dmClientElement.appendChild(providerElement);

		return dmClientElement;
	}

	/**
	 * All three inputs are fetched before any validation, so the token provider is queried even
	 * when the store configuration is missing. Checks run in the order URI, product id, token, and
	 * the first failure decides the exception message.
	 */
	private Element createEnterpriseAppManagementCharacteristics() throws WinPhoneEnrollmentException {

		String storeUri = BoUtil.getInstance().getCoreWinPhoneEnrollmentAppMgmntStoreUri();

		ApplicationEnrollmentToken aet = DalvavioEnrollmentTokenProvider.getInstance().getToken();

		String storeProductId = BoUtil.getInstance().getCoreWinPhoneEnrollmentAppMgmntStoreProductId();

		if (storeUri == null || storeUri.length() == 0) {
			throw new WinPhoneEnrollmentException("No URI configured for the company hub installation");
		}

		if (storeProductId == null || storeProductId.length() == 0) {
			throw new WinPhoneEnrollmentException("StoreProductId not set");
		}

		if (aet == null) {
			throw new WinPhoneEnrollmentException("enrollment token not available");
		}

		Element appMgntElement = this.createCharacteristicsElement(CHARACTERISTIC_TYPE_ENTERPRISE_APP_MGNT);

		// The enterprise id from the token becomes the type attribute that groups its token and
		// store parms.
		Element enterpriseIdElement = this.createCharacteristicsElement(aet.getEnterpriseId());

		enterpriseIdElement.appendChild(this.createParmElement("EnrollmentToken", aet.getEnrollmentToken(), PARM_DATATYPE_STRING));
		enterpriseIdElement.appendChild(this.createParmElement("StoreProductId", storeProductId, PARM_DATATYPE_STRING));
		enterpriseIdElement.appendChild(this.createParmElement("StoreURI", storeUri, PARM_DATATYPE_STRING));
		enterpriseIdElement.appendChild(this.createParmElement("StoreName", "SMC Store", PARM_DATATYPE_STRING));

		appMgntElement.appendChild(enterpriseIdElement);

		return appMgntElement;
	}

	/**
	 * Convenience overload that leaves out the datatype attribute.
	 */
	private Element createParmElement(String name, String value) {
		return this.createParmElement(name, value, null);
	}

	/**
	 * The name attribute is always set. Value and datatype attributes are added only when
	 * non-null, so an empty string still yields an attribute while null omits it.
	 */
	private Element createParmElement(String name, String value, String datatype) {
		Element parm = this.document.createElement(ELEMENT_PARM);
		parm.setAttribute(ATTR_NAME, name);

		if (value != null) {
			parm.setAttribute(ATTR_VALUE, value);
		}

		if (datatype != null) {
			parm.setAttribute(ATTR_DATATYPE, datatype);
		}

		return parm;
	}

	/**
	 * Returns an element that is not yet attached to the tree; the caller must append it, or it
	 * will not appear in the serialized output.
	 */
	private Element createCharacteristicsElement(String type) {
		Element result = this.document.createElement(ELEMENT_CHARACTERISTIC);
		result.setAttribute(ATTR_TYPE, type);

		return result;
	}
}
