/*
 * Represents the SyncML message header: DTD and protocol versions, session and message IDs, the
 * target and source locations, and an optional response URI, credentials and meta data. Simple XML
 * fills the fields when reading, and the constructors and setters fill them when building. toNode
 * and toXml write the fields in the same fixed order, leaving out each optional element that is
 * null. Target and source are written through their own writers without a null check, so both must
 * be set before writing.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="SyncHdr")
public class SyncHdr implements XMLElement {

	@Element(name="VerDTD")
	private String verDTD;
	@Element(name="VerProto")
	private String verProto;
	@Element(name="SessionID")
	private String sessionId;
	@Element(name="MsgID")
	private String msgID;
	@Element(name="Target")
	private Target target;
	@Element(name="Source")
	private Source source;
	@Element(name="RespURI", required=false)
	private String respURI;
	@Element(name="Cred", required=false)
	private Cred cred;
	@Element(name="Meta", required=false)
	private Meta meta;

	/**
	 * Gives an all-null header, to be filled in by setters or by the Simple XML reader.
	 */
	public SyncHdr() {
		this(null, null, null, null, null, null, null, null, null);
	}

	/**
	 * Covers only the required elements. respURI, cred and meta stay null and are therefore left
	 * out of the output.
	 */
	public SyncHdr(String verDTD, String verProto, String sessionId,
			String msgID, Target target, Source source) {
		this(verDTD, verProto, sessionId, msgID, target, source, null, null,null);
	}

	public SyncHdr(String verDTD, String verProto, String sessionId,
			String msgID, Target target, Source source, String respURI,
			Cred cred, Meta meta) {
		this.verDTD = verDTD;
		this.verProto = verProto;
		this.sessionId = sessionId;
		this.msgID = msgID;
		this.target = target;
		this.source = source;
		this.respURI = respURI;
		this.cred = cred;
		this.meta = meta;
	}

	public String getVerDTD() {
		return verDTD;
	}

	public void setVerDTD(String verDTD) {
		this.verDTD = verDTD;
	}

	public String getVerProto() {
		return verProto;
	}

	public void setVerProto(String verProto) {
		this.verProto = verProto;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public String getRespURI() {
		return respURI;
	}

	public void setRespURI(String respURI) {
		this.respURI = respURI;
	}

	public Cred getCred() {
		return cred;
	}

	public void setCred(Cred cred) {
		this.cred = cred;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	@Override
	public Node toNode(Document doc) {
		
		Node elem = doc.createElement("SyncHdr");
		// A null value here leaves that element empty rather than omitting it, unlike the optional
		// elements below.
		elem.appendChild (doc.createElement ("VerDTD")).setTextContent(verDTD);
		elem.appendChild (doc.createElement ("VerProto")).setTextContent(verProto);
		elem.appendChild (doc.createElement ("SessionID")).setTextContent(sessionId);
		elem.appendChild (doc.createElement ("MsgID")).setTextContent(msgID);
		// Target comes before Source in both writers, and toXml must keep this same child order.
		elem.appendChild(target.toNode(doc));
		elem.appendChild(source.toNode(doc));
		// RespURI, Cred and Meta appear only when non-null, matching their required=false mapping.
		if (respURI != null) {
			elem.appendChild(doc.createElement("RespURI")).setTextContent(respURI);
		}
		if (cred != null) {
			elem.appendChild(cred.toNode(doc));
		}
		if (meta != null) {
			elem.appendChild(meta.toNode(doc));
		}
		return elem;
	}


	@Override
	public void toXml(AbstractXmlWriter xml) throws IOException {

		// Each text element goes through XmlUtil.createTag in the SYNCML:SYNCML1.2 namespace,
		// which writes an element with no content for a null value.
		xml.startTag ("SYNCML:SYNCML1.2", "SyncHdr");
		XmlUtil.createTag (xml, "SYNCML:SYNCML1.2", "VerDTD", verDTD);
		XmlUtil.createTag (xml, "SYNCML:SYNCML1.2", "VerProto", verProto);
		XmlUtil.createTag (xml, "SYNCML:SYNCML1.2", "SessionID", sessionId);
		XmlUtil.createTag (xml, "SYNCML:SYNCML1.2", "MsgID", msgID);
		target.toXml(xml);
		source.toXml(xml);
		if (respURI != null) {
			XmlUtil.createTag (xml, "SYNCML:SYNCML1.2", "RespURI", respURI);
		}
		if (cred != null) {
			cred.toXml(xml);
		}
		if (meta != null) {
			meta.toXml(xml);
		}

		// Closes SyncHdr. The nested Target and Source writers each close their own element first,
		// so start and end tags stay balanced.
		xml.endTag();
	}

}
