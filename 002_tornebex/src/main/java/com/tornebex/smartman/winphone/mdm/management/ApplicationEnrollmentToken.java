/*
 * Holds an application enrollment token with the enterprise ID and certificate read out of it. The
 * token is Base64 text whose decoded bytes are XML; the constructor parses that XML and fills the
 * fields from the EnterpriseId and KeyInfo elements. Two factories feed the constructor: one reads
 * raw token text from a stream, the other pulls the token and enterprise ID out of an AETX XML
 * file. isBetterThan ranks two tokens of the same enterprise by certificate expiry.
 */
package com.tornebex.smartman.winphone.mdm.management;

import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.x509.CertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApplicationEnrollmentToken implements Serializable {
	private static final long serialVersionUID = -6001211950281303292L;
	private String enrollmentToken;
	private String enterpriseId;
	private CertInfo enterpriseCertificateInfo;
	
	/**
	 * The token string is kept as given; decodeBuffer failures surface as IOException, and any
	 * parse error is rethrown as IOException carrying the token text.
	 */
	public ApplicationEnrollmentToken(String enrollmentToken) throws IOException {
		this.enrollmentToken = enrollmentToken;
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] decodedToken = decoder.decodeBuffer(enrollmentToken);
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// External entities and external DTDs are turned off, so parsing never loads outside resources.
			dbf.setExpandEntityReferences(false);
			doc = dbf.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(decodedToken)));			
		}
		catch (Exception e) {
			throw new IOException("could not parse AET \"" + enrollmentToken + "\"", e);
		}
		if (doc != null) {
			NodeList nodeCandidates = doc.getElementsByTagName("EnterpriseId");
			int count = nodeCandidates.getLength();
			for (int i=0; i<count; i++) {
				Node node = nodeCandidates.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String value = elem.getAttribute("Value");
					// If several EnterpriseId elements carry a non-empty Value, the last one wins;
					// with none, enterpriseId stays null.
					if (value != null && value.length()  > 0) this.enterpriseId = value;
				}
			}
			nodeCandidates = doc.getElementsByTagName("KeyInfo");
			count = nodeCandidates.getLength();
			for (int i=0; i<count; i++) {
				Node node = nodeCandidates.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// The certificate is read from the text of this element's last child; with
					// several KeyInfo elements each is read in turn and the last is kept, and any
					// that cannot be read aborts construction with an IOException.
					Node theNode = element.getLastChild();
					try {
						this.enterpriseCertificateInfo = CertInfo.readCertificate(theNode.getTextContent());
					}
					catch (Exception e) {
						throw new IOException("could not read certificate \"" + theNode.getTextContent() + "\"", e);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the whole stream into memory in 1024-byte chunks and closes it even when reading
	 * fails; the bytes become a String in the platform default charset before being decoded as the
	 * token.
	 */
	public static ApplicationEnrollmentToken readApplicationEnrollmentToken(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		int read = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			while ((read=in.read(buf)) > 0) {
				bout.write(buf, 0, read);
			}
		}
		finally {
			in.close();
		}
		return new ApplicationEnrollmentToken(new String(bout.toByteArray()));
	}
	
	
	/**
	 * Parses an AETX file for parm elements named EnrollmentToken: the value attribute is the
	 * token and, when the parent is a characteristic with a non-empty type, that type is the
	 * enterprise ID. With several matches the last one wins; a missing token or enterprise ID
	 * throws IOException.
	 */
	public static ApplicationEnrollmentToken readApplicationEnrollmentTokenFromAETX(InputStream in) throws IOException {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			doc = dbf.newDocumentBuilder().parse(in);			
		}
		catch (Exception e) {
			throw new IOException("could not parse aetx file", e);
		}
		String token = null;
		String enterpriseId = null;
		if (doc != null) {
			NodeList nodeCandidates = doc.getElementsByTagName("parm");
			int count = nodeCandidates.getLength();
			for (int i=0; i<count; i++) {
				Node node = nodeCandidates.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String name = elem.getAttribute("name");
					if (name.equals("EnrollmentToken")) {
						token = elem.getAttribute("value");
						Element enterpriseElement = (Element) node.getParentNode();
						if (enterpriseElement.getNodeName().equals("characteristic") && enterpriseElement.getAttribute("type").length()  > 0) {
							enterpriseId = enterpriseElement.getAttribute("type");
						}
					}
				}
			}
		}
		if (token == null) throw new IOException("enrollment token missing");
		if (enterpriseId == null) throw new IOException("enterpriseId missing");
		ApplicationEnrollmentToken result = new ApplicationEnrollmentToken(token);
		// Overrides any enterprise ID the constructor found inside the token with the one from the
		// AETX file.
		result.setEnterpriseId(enterpriseId);
		return result;
	}
	
	

	public String getEnrollmentToken() {
		return enrollmentToken;
	}

	public void setEnrollmentToken(String enrollmentToken) {
		this.enrollmentToken = enrollmentToken;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public CertInfo getEnterpriseCertificateInfo() {
		return enterpriseCertificateInfo;
	}
	
	/**
	 * A null other always loses and a token of a different enterprise never wins; otherwise the
	 * certificate that expires later is better. Example: this valid to one year after other gives
	 * true, equal expiry gives false, so a token is never better than itself.
	 */
	public boolean isBetterThan(ApplicationEnrollmentToken other) {
		if (other == null) return true;
		if (! other.enterpriseId.equals(this.enterpriseId)) return false;
		Date otherValidTo = other.getEnterpriseCertificateInfo().getValidTo();
		return this.enterpriseCertificateInfo.getValidTo().after(otherValidTo);
	}
	
}
