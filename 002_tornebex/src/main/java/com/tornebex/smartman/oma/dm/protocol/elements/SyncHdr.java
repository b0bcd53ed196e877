package com.tornebex.smartman.oma.dm.protocol.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps the SyncML header; the simple-xml annotations drive parsing, while toNode and toXml build
 * output by hand in the same element order.
 */
@Root(name = "SyncHdr")
public class SyncHdr implements com.tornebex.smartman.oma.dm.protocol.elements.XMLElement
{
	//<!--Required fields
	//
	@Element(name = "VerDTD")
	private java.lang.String verDTD;

	@Element(name = "VerProto")
	private java.lang.String verProto;

	@Element(name = "SessionID")
	private java.lang.String sessionId;

	@Element(name = "MsgID")
	private java.lang.String msgID;

	@Element(name = "Target")
	private com.tornebex.smartman.oma.dm.protocol.elements.Target target;

	@Element(name = "Source")
	private com.tornebex.smartman.oma.dm.protocol.elements.Source source;

	//Optional fields
	//
	@Element(name = "RespURI", required = false)
	private java.lang.String respURI;

	@Element(name = "Cred", required = false)
	private com.tornebex.smartman.oma.dm.protocol.elements.Cred cred;

	@Element(name = "Meta", required = false)
	private com.tornebex.smartman.oma.dm.protocol.elements.Meta meta;

	//--><!ELEMENT SyncHdr (VerDTD, VerProto, SessionID, MsgID, Target, Source, RespURI?, Cred?, Meta?)>

	public SyncHdr()
	{
		// All fields start null, so toNode or toXml on a default instance throws
		// NullPointerException at target until target and source are set.
		this(null, null, null, null, null, null, null, null, null);
	}

	public SyncHdr(java.lang.String verDTD, java.lang.String verProto, java.lang.String sessionId,
				   java.lang.String msgID, com.tornebex.smartman.oma.dm.protocol.elements.Target target,
				   com.tornebex.smartman.oma.dm.protocol.elements.Source source)
	{
		// Leaves the optional RespURI, Cred and Meta null, so neither writer emits them.
		this(verDTD, verProto, sessionId, msgID, target, source, null, null, null);
	}

	public SyncHdr(java.lang.String verDTD, java.lang.String verProto, java.lang.String sessionId,
				   java.lang.String msgID, com.tornebex.smartman.oma.dm.protocol.elements.Target target,
				   com.tornebex.smartman.oma.dm.protocol.elements.Source source,
				   java.lang.String responseUri, com.tornebex.smartman.oma.dm.protocol.elements.Cred cred,
				   com.tornebex.smartman.oma.dm.protocol.elements.Meta meta)
	{
		this.verDTD = verDTD;
		this.verProto = verProto;
		this.sessionId = sessionId;
		this.msgID = msgID;
		this.target = target;
		this.source = source;
		this.respURI = responseUri;
		this.cred = cred;
		this.meta = meta;
	}

	/**
	 * Gets the verDTD value for this SyncHdr.
	 * 
	 * @return verDTD
	 */
	public java.lang.String getVerDTD()
	{
		return verDTD;
	}

	/**
	 * Sets the verDTD value for this SyncHdr.
	 * 
	 * @param verDTD
	 */
	public void setVerDTD(java.lang.String verDTD)
	{
		this.verDTD = verDTD;
	}

	/**
	 * Gets the verProto value for this SyncHdr.
	 * 
	 * @return verProto
	 */
	public java.lang.String getVerProto()
	{
		return verProto;
	}

	/**
	 * Sets the verProto value for this SyncHdr.
	 * 
	 * @param verProto
	 */
	public void setVerProto(java.lang.String verProto)
	{
		this.verProto = verProto;
	}

	/**
	 * Gets the sessionId value for this SyncHdr.
	 * 
	 * @return sessionId
	 */
	public java.lang.String getSessionId()
	{
		return sessionId;
	}

	/**
	 * Sets the sessionId value for this SyncHdr.
	 * 
	 * @param sessionId
	 */
	public void setSessionId(java.lang.String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * Gets the msgID value for this SyncHdr.
	 * 
	 * @return msgID
	 */
	public java.lang.String getMsgID()
	{
		return msgID;
	}

	/**
	 * Sets the msgID value for this SyncHdr.
	 * 
	 * @param msgID
	 */
	public void setMsgID(java.lang.String msgID)
	{
		this.msgID = msgID;
	}

	/**
	 * Gets the target value for this SyncHdr.
	 * 
	 * @return target
	 */
	public com.tornebex.smartman.oma.dm.protocol.elements.Target getTarget()
	{
		return target;
	}

	/**
	 * Sets the target value for this SyncHdr.
	 * 
	 * @param target
	 */
	public void setTarget(com.tornebex.smartman.oma.dm.protocol.elements.Target target)
	{
		this.target = target;
	}

	/**
	 * Gets the source value for this SyncHdr.
	 * 
	 * @return source
	 */
	public com.tornebex.smartman.oma.dm.protocol.elements.Source getSource()
	{
		return source;
	}

	/**
	 * Sets the source value for this SyncHdr.
	 * 
	 * @param source
	 */
	public void setSource(com.tornebex.smartman.oma.dm.protocol.elements.Source source)
	{
		this.source = source;
	}

	/**
	 * Gets the respUri value for this SyncHdr.
	 * 
	 * @return respUri
	 */
	public java.lang.String getRespURI()
	{
		return respURI;
	}

	/**
	 * Sets the respUri value for this SyncHdr.
	 * 
	 * @param respUri
	 */
	public void setRespURI(java.lang.String respUri)
	{
		this.respURI = respUri;
	}

	/**
	 * Gets the cred value for this SyncHdr.
	 * 
	 * @return cred
	 */
	public com.tornebex.smartman.oma.dm.protocol.elements.Cred getCred()
	{
		return cred;
	}

	/**
	 * Sets the cred value for this SyncHdr.
	 * 
	 * @param cred
	 */
	public void setCred(com.tornebex.smartman.oma.dm.protocol.elements.Cred cred)
	{
		this.cred = cred;
	}

	/**
	 * Gets the meta value for this SyncHdr.
	 * 
	 * @return meta
	 */
	public com.tornebex.smartman.oma.dm.protocol.elements.Meta getMeta()
	{
		return meta;
	}

	/**
	 * Sets the meta value for this SyncHdr.
	 * 
	 * @param meta
	 */
	public void setMeta(com.tornebex.smartman.oma.dm.protocol.elements.Meta meta)
	{
		this.meta = meta;
	}

	@Override
	public org.w3c.dom.Node toNode(org.w3c.dom.Document doc)
	{
		// Children are appended in the DTD order VerDTD, VerProto, SessionID, MsgID, Target,
		// Source, RespURI, Cred, Meta; reordering yields a header that breaks that content model.
		org.w3c.dom.Node root = doc.createElement("SyncHdr");

		// A null string still produces an empty element here, so required tags are always present
		// even when unset.
		root.appendChild(doc.createElement("VerDTD")).setTextContent(verDTD);
		root.appendChild(doc.createElement("VerProto")).setTextContent(verProto);
		root.appendChild(doc.createElement("SessionID")).setTextContent(sessionId);
		root.appendChild(doc.createElement("MsgID")).setTextContent(msgID);

		// Target and source are dereferenced without a null check and must be set before
		// serializing.
		root.appendChild(target.toNode(doc));
		root.appendChild(source.toNode(doc));

		// Optional children are written only when non-null, matching the "?" in the DTD.
		if(respURI != null)
		{
			root.appendChild(doc.createElement("RespURI")).setTextContent(respURI);
		}

		if(cred != null)
		{
			root.appendChild(cred.toNode(doc));
		}

		if(meta != null)
		{
			root.appendChild(meta.toNode(doc));
		}

		return root;
	}

	@Override
	public void toXml(org.kxml.io.AbstractXmlWriter serializer) throws java.io.IOException
	{
		// Must mirror toNode exactly: same tags, same order, same null handling for optional
		// parts.
		serializer.startTag(null, "SyncHdr");

		// createTag writes an empty element for a null value, so required fields never vanish from
		// the output.
		com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "VerDTD", verDTD);
		com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "VerProto", verProto);
		com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "SessionID",
																					 sessionId);
		com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "MsgID", msgID);

		target.toXml(serializer);
		source.toXml(serializer);

		if(respURI != null)
		{
			com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "RespURI", respURI);
		}

		if(cred != null)
		{
			cred.toXml(serializer);
		}

		if(meta != null)
		{
			meta.toXml(serializer);
		}

		serializer.endTag();
	}
}
