/*
 * Shared SOAP 1.2 constants for the enrollment messages, plus a builder for fault replies. Request
 * classes use the namespace and element-name constants to locate header and body fields.
 * createFaultResponse turns a fault subcode and a reason text into a response that is ready to
 * send: it builds a SAAJ message, serializes the envelope and wraps the bytes together with
 * content type and status code.
 */
package com.tornebex.smartman.winphone.enroll.protocol;

import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentResponse;
import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentResponseImpl;
import com.tornebex.smartman.winphone.enroll.exception.ResponseCreationException;

import java.io.ByteArrayOutputStream;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Defines common constants and utils for Windows Phone 8 Enrollment. The SOAP-configuration is according to SOAP 1.2
 *
 */
public abstract class EnrollmentProtocolUtils {
	
	/**
	 * Content type set on each fault response built below; its charset matches the UTF-8 bytes the
	 * transformer writes.
	 */
	public static final String MIMETYPE_SOAP_UTF8 = "application/soap+xml; charset=utf-8";
	
	/**
	 * Equals SOAPConstants.SOAP_1_2_PROTOCOL, the string MessageFactory.newInstance expects for
	 * SOAP 1.2. Fault subcodes can only be appended to SOAP 1.2 messages.
	 */
	public static final String SOAP_PROTOCOL_VERSION = "SOAP 1.2 Protocol";
	
	public static final String XMLNS_PREFIX_SOAP_ENVELOPE = "s";
	public static final String XMLNS_PREFIX_ADDRESSING = "a";
	public static final String XMLNS_PREFIX_WSSE = "wsse";
	public static final String XMLNS_SOAP_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
	public static final String XMLNS_ADDRESSING = "http://www.w3.org/2005/08/addressing";
	public static final String XMLNS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String XMLNS_WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	public static final String XML_ELEMENT_MESSAGE_ID = "MessageID";
	public static final String XML_ELEMENT_ACTION = "Action";

	public static final String XML_ELEMENT_USERNAME = "Username";
	public static final String XML_ELEMENT_PASSWORD = "Password";
	
	public static final String XML_ELEMENT_SECURITY_TOKEN = "BinarySecurityToken";
	public static final String XML_ELEMENT_REQUESTTYPE = "RequestType";
	
	//Fault-Codes (namespace http://www.w3.org/2003/05/soap-envelope)
	public static final QName SOAP_FAULT_MESSAGE_FORMAT = new QName(XMLNS_SOAP_ENVELOPE, "MessageFormat");
	/**
	 * Fault subcodes for createFaultResponse; like the ones around it, they are qualified by the
	 * SOAP envelope namespace.
	 */
	public static final QName SOAP_FAULT_AUTHENTICATION = new QName(XMLNS_SOAP_ENVELOPE, "Authentication");
	public static final QName SOAP_FAULT_AUTHORIZATION = new QName(XMLNS_SOAP_ENVELOPE, "Authorization");
	public static final QName SOAP_FAULT_INTERNAL = new QName(XMLNS_SOAP_ENVELOPE, "InternalServer");
	public static final QName SOAP_FAULT_CLIENT_VERSION = new QName(XMLNS_SOAP_ENVELOPE, "ClientVersion");
	public static final QName SOAP_FAULT_CERTIFICATE_REQUEST = new QName(XMLNS_SOAP_ENVELOPE, "CertificateRequest");
	
	
	/**
	 * faultSubCode is expected to be one of the QNames above, and reason becomes the
	 * human-readable fault text.
	 */
	public static WinPhoneEnrollmentResponse createFaultResponse(QName faultSubCode, String reason) throws ResponseCreationException {
		try {
			MessageFactory msgFactory = MessageFactory.newInstance(SOAP_PROTOCOL_VERSION);
			SOAPMessage message = msgFactory.createMessage();
			SOAPPart soapPart = message.getSOAPPart();
	
			SOAPEnvelope envelope = soapPart.getEnvelope();
	
			// Add a Fault to the Body of the message
			SOAPBody body = envelope.getBody();
			SOAPFault fault = body.addFault();
			fault.setFaultCode(SOAPConstants.SOAP_RECEIVER_FAULT); // this maps to http code 500
			fault.setFaultString(reason);
			// SAAJ supports appendFaultSubcode only for SOAP 1.2 messages, which is why the
			// factory is created with the 1.2 protocol.
			fault.appendFaultSubcode(faultSubCode);
	
			// Serialize the SOAP envelope
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			// Only the envelope node is serialized, not the whole SOAPMessage. The identity
			// transformer writes UTF-8 by default, which matches MIMETYPE_SOAP_UTF8.
			transformer.transform(new DOMSource(envelope), new StreamResult(outputStream));
			outputStream.flush();
			
			WinPhoneEnrollmentResponse response = new WinPhoneEnrollmentResponseImpl();
			response.setContentType(MIMETYPE_SOAP_UTF8);
			response.setResponseCode(200); //the fault is sent with http code 200 instead of 500
			response.setData(outputStream.toByteArray());
			return response;
		} catch (Exception e) {
			// Any SAAJ or transformer failure becomes a single ResponseCreationException that
			// keeps the original exception as its cause.
			throw new ResponseCreationException("Failed to create SOAPFault", e);
		}
	}
	
}
