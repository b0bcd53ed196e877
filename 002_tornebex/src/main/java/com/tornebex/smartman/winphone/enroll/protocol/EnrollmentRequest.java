/*
 * Base class for parsed enrollment requests. The constructor reads the text of the WS-Addressing
 * MessageID and Action elements and keeps the root element, so subclasses can read their own
 * fields from it.
 */
package com.tornebex.smartman.winphone.enroll.protocol;

import com.tornebex.smartman.tools.DOMTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class of incoming enrollment requests.
 *
 */
public abstract class EnrollmentRequest {

	/**
	 * Set before any subclass constructor body runs, so a subclass can search it right after
	 * calling super(document).
	 */
	protected Element documentElement;
	
	/** message-ID of this message, parsed from the document.
	 */
	private String messageId;
	
	/** action of this message, parsed from the document.
	 */
	private String action;


	protected EnrollmentRequest(Document document) {
		
		documentElement = document.getDocumentElement();
		
		Element e = DOMTools.getFirstElementByTagNameNS(documentElement, EnrollmentProtocolUtils.XMLNS_ADDRESSING, EnrollmentProtocolUtils.XML_ELEMENT_MESSAGE_ID);
		// When the element is missing, the field stays null; isValid implementations must allow
		// for that.
		if (e != null) {
			this.messageId = DOMTools.getElementText(e);
		}
		e = DOMTools.getFirstElementByTagNameNS(documentElement, EnrollmentProtocolUtils.XMLNS_ADDRESSING, EnrollmentProtocolUtils.XML_ELEMENT_ACTION);
		if (e != null) {
			this.action = DOMTools.getElementText(e);
		}
		
	}
	
	public abstract boolean isValid();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
}
