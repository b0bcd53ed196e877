/*
 * Models a PKCS#12 certificate payload: a file name, the binary certificate content and its
 * password, on top of the shared payload keys. The constructor fills in defaults and a fresh
 * UUID-based identity. Payload.fromDict, then initFromDict, can overwrite these from a parsed
 * dictionary. toDict writes the shared keys and then whichever of the three fields are set.
 * Content enters and leaves the public API as Base64 text but is stored as NSData.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/*
 * obligatory: PayloadDescription, PayloadDisplayName, PayloadOrganization,
 * PayloadVersion
 */
public class Pkcs12Certificate extends Payload
{
	public final static String PAYLOAD_TYPE = "com.apple.security.pkcs12";

	/**
	 * Payload's reflective key scan also picks up these KEY_ constants. PayloadContent here has
	 * the same text as Payload.KEY_PAYLOAD_CONTENT, so the key is accepted either way.
	 */
	protected final static String KEY_PAYLOADCERTIFICATEFILENAME = "PayloadCertificateFileName";
	protected final static String KEY_PAYLOADCONTENT = "PayloadContent";
	protected final static String KEY_PASSWORD = "Password";

	private NSString payloadCertificateFileName;
	private NSData payloadContent;
	private NSString password;

	/**
	 * The identifier is the upper-case UUID with hyphens replaced by dots, the same scheme the
	 * other payload classes use.
	 */
	public Pkcs12Certificate()
	{
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("Provides device authentication (certificate or identity).");
		setPayloadOrganization("");
		setPayloadDisplayName("Certificate Authority");
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	/**
	 * Each field is overwritten, so absent keys leave it null. PayloadContent must be plist data,
	 * or the cast throws ClassCastException.
	 */
	@Override
	protected void initFromDict(NSDictionary dict) throws Exception
	{
		setPayloadCertificateFileName((NSString) dict.objectForKey(KEY_PAYLOADCERTIFICATEFILENAME));
		setPayloadContent((NSData) dict.objectForKey(KEY_PAYLOADCONTENT));
		setPassword((NSString) dict.objectForKey(KEY_PASSWORD));
	}

	@Override
	protected String getSupportedPayloadType()
	{
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict()
	{
		NSDictionary dict = new NSDictionary();
		appendBasicPropsToDict(dict);

		if (payloadCertificateFileName != null)
			dict.put(KEY_PAYLOADCERTIFICATEFILENAME, payloadCertificateFileName);
		if (payloadContent != null)
			dict.put(KEY_PAYLOADCONTENT, payloadContent);
		if (password != null)
			dict.put(KEY_PASSWORD, password);

		return dict;
	}

	private void setPayloadCertificateFileName(NSString payloadCertificateFileName)
	{
		this.payloadCertificateFileName = payloadCertificateFileName;
	}

	public void setPayloadCertificateFileName(String payloadCertificateFileName)
	{
		if (payloadCertificateFileName == null)
			this.payloadCertificateFileName = null;
		else
			this.payloadCertificateFileName = new NSString(payloadCertificateFileName);
	}

	public String getPayloadCertificateFileName()
	{
		String payloadCertificateFileNameStr = null;
		if (payloadCertificateFileName != null)
			payloadCertificateFileNameStr = payloadCertificateFileName.toString();
		return payloadCertificateFileNameStr;
	}

	private void setPayloadContent(NSData payloadContent)
	{
		this.payloadContent = payloadContent;
	}

	/**
	 * NSData's String constructor decodes Base64 and throws IOException on malformed input. A null
	 * argument clears the content.
	 */
	public void setPayloadContent(String content) throws IOException
	{
		if (content == null)
			this.payloadContent = null;
		else
			this.payloadContent = new NSData(content);
	}

	/**
	 * Returns the stored bytes re-encoded as Base64, or null when no content is set.
	 */
	public String getPayloadContent()
	{
		String payloadContentStr = null;
		if (payloadContent != null)
			payloadContentStr = payloadContent.getBase64EncodedData();
		return payloadContentStr;
	}

	private void setPassword(NSString password)
	{
		this.password = password;
	}

	public void setPassword(String password)
	{
		if (password == null)
			this.password = null;
		else
			this.password = new NSString(password);
	}

	public String getPassword()
	{
		String passwordStr = null;
		if (password != null)
			passwordStr = password.toString();
		return passwordStr;
	}

	/**
	 * Returns the base-class value unchanged.
	 */
	@Override
	public String getPayloadUUID()
	{
		return super.getPayloadUUID();
	}
}
