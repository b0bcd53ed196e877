/*
 * Carries the header of a SyncML message: DTD and protocol versions, session and message IDs,
 * Target and Source, plus optional RespURI, NoResp, Cred and Meta. Simple XML fills the fields
 * through the no-arg constructor, and both writers emit them in one fixed order, always writing
 * the six required elements and each optional one only when it is set.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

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
	/**
	 * Presence marker for NoResp, set only through setNoResp since no constructor touches it.
	 */
	@Element(name="NoResp", required=false)
	private Object noResp;
	@Element(name="Cred", required=false)
	private Cred cred;
	@Element(name="Meta", required=false)
	private Meta meta;

	/**
	 * Leaves every field null so Simple XML can fill them after construction.
	 */
	public SyncHdr() {
		this(null, null, null, null, null, null, null, null, null);
	}
	
	/**
	 * Sets the six required elements and leaves RespURI, Cred and Meta unset.
	 */
	public SyncHdr(String verDTD, String verProto, String sessionId, String msgID, Target target, Source source) {
		this(verDTD, verProto, sessionId, msgID, target, source, null, null, null);
	}

	public SyncHdr(String verDTD, String verProto, String sessionId, String msgID, Target target, Source source, String respURI, Cred cred, Meta meta) {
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

	public SyncHdr setVerDTD(String verDTD) {
		this.verDTD = verDTD;
		return this;
	}

	public String getVerProto() {
		return verProto;
	}

	public SyncHdr setVerProto(String verProto) {
		this.verProto = verProto;
		return this;
	}

	public String getSessionId() {
		return sessionId;
	}

	public SyncHdr setSessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	public String getMsgID() {
		return msgID;
	}

	public SyncHdr setMsgID(String msgID) {
		this.msgID = msgID;
		return this;
	}

	public Target getTarget() {
		return target;
	}

	public SyncHdr setTarget(Target target) {
		this.target = target;
		return this;
	}

	public Source getSource() {
		return source;
	}

	public SyncHdr setSource(Source source) {
		this.source = source;
		return this;
	}

	public String getRespURI() {
		return respURI;
	}

	public SyncHdr setRespURI(String respURI) {
		this.respURI = respURI;
		return this;
	}

	public Cred getCred() {
		return cred;
	}

	public SyncHdr setCred(Cred cred) {
		this.cred = cred;
		return this;
	}

	public Meta getMeta() {
		return meta;
	}

	public SyncHdr setMeta(Meta meta) {
		this.meta = meta;
		return this;
	}
	
	public boolean isNoResp() {
		if(noResp != null) {
			return true;
		}
		return false;
	}
	
	public SyncHdr setNoResp(boolean noResp) {
		// true stores a placeholder object; false clears it so NoResp is omitted.
		this.noResp = noResp ? new Object() : null;
		return this;
	}
	
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("SyncHdr");
		root.appendChild(doc.createElement("VerDTD")).setTextContent(verDTD);
		root.appendChild(doc.createElement("VerProto")).setTextContent(verProto);
		root.appendChild(doc.createElement("SessionID")).setTextContent(sessionId);
		root.appendChild(doc.createElement("MsgID")).setTextContent(msgID);
		// target and source are dereferenced without a null check, so both must be set before
		// either writer runs or a NullPointerException follows.
		root.appendChild(target.toNode(doc));
		root.appendChild(source.toNode(doc));
		// Optional children follow in the order RespURI, NoResp, Cred, Meta; toXml keeps the same
		// sequence so both outputs match.
		if(respURI != null) {
			root.appendChild(doc.createElement("RespURI")).setTextContent(respURI);
		}
		if(noResp != null) {
			root.appendChild(doc.createElement("NoResp"));
		}
		if(cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if(meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		return root;
	}
	
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "SyncHdr");
		// A null value here still yields the tag, written empty by XmlUtil, because these four are
		// never checked for null.
		XmlUtil.createTag(serializer, "VerDTD", verDTD);
		XmlUtil.createTag(serializer, "VerProto", verProto);
		XmlUtil.createTag(serializer, "SessionID", sessionId);
		XmlUtil.createTag(serializer, "MsgID", msgID);
		target.toXml(serializer);
		source.toXml(serializer);
		if(respURI != null) {
			XmlUtil.createTag(serializer, "RespURI", respURI);
		}
		if(noResp != null) {
			// NoResp carries no text, so the two-argument helper writes it empty.
			XmlUtil.createTag(serializer, "NoResp");
		}
		if(cred != null) {
			cred.toXml(serializer);
		}
		if(meta != null) {
			meta.toXml(serializer);
		}
		serializer.endTag();
	}
}
