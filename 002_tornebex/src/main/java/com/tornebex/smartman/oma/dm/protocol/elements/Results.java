/*
 * Models a Results command that points back to the message and command it answers, plus the
 * returned items it inherits from ItemizedCommand. The Simple XML annotations bind it when a
 * message is parsed. toNode and toXml write it out by hand, as a DOM subtree or through a kXML
 * writer. Both writers emit children in the same fixed order: CmdID, MsgRef, CmdRef, Meta,
 * TargetRef, SourceRef, then each item.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Results")
public class Results extends ItemizedCommand {

	@Element(name = "MsgRef", required = false)
	private String		msgRef;
	
	/**
	 * CmdRef is the only reference the binding requires, so parsing fails when a Results element
	 * has no CmdRef child.
	 */
	@Element(name = "CmdRef")
	private String		cmdRef;

	@Element(name = "TargetRef", required = false)
	private String		targetRef;

	@Element(name = "SourceRef", required = false)
	private String		sourceRef;
	
	
	public Results() {}
	public Results(Long cmdID) {
		super(cmdID);
	}
	public Results(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}
	
	@Override
	public String getCommandName() {
		return "Results";
	}

	
	public String getCmdRef() {
		return cmdRef;
	}
	public void setCmdRef(String cmdRef) {
		this.cmdRef = cmdRef;
	}
	public String getMsgRef() {
		return msgRef;
	}
	public void setMsgRef(String msgRef) {
		this.msgRef = msgRef;
	}
	public String getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}
	
	
	// dom representation generation
	public Node toNode(Document doc) {
		// Builds an element owned by doc but not yet attached; the caller appends it. cmdID must
		// be set, since its toString is called with no check. CmdRef is always added here, even
		// when null, whereas toXml leaves it out when null.
		Node element = doc.createElement("Results");
		
		element.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
		if (msgRef != null)
			element.appendChild(doc.createElement("MsgRef")).setTextContent(msgRef);
		element.appendChild(doc.createElement("CmdRef")).setTextContent(cmdRef);
		if (meta != null)
			element.appendChild(meta.toNode(doc));
		if (targetRef != null)
			element.appendChild(doc.createElement("TargetRef")).setTextContent(targetRef);
		if (sourceRef != null)
			element.appendChild(doc.createElement("SourceRef")).setTextContent(sourceRef);
		for (Item cmd : items)
			element.appendChild(cmd.toNode(doc));
		
		return element;
	}
	
	// xml representation generation
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		// Writes the open tag, then each present child in the same order as toNode, with items
		// last so they follow all reference elements; endTag then closes Results.
		serializer.startTag(null, "Results");

		XmlUtil.createTag(serializer, "CmdID", cmdID.toString());
		if (msgRef != null)
			XmlUtil.createTag(serializer, "MsgRef", msgRef);
		if (cmdRef != null)
			XmlUtil.createTag(serializer, "CmdRef", cmdRef);
		if (meta != null)
			meta.toXml(serializer);
		if (targetRef != null)
			XmlUtil.createTag(serializer, "TargetRef", targetRef);
		if (sourceRef != null)
			XmlUtil.createTag(serializer, "SourceRef", sourceRef);
		for (Item cmd : items)
			cmd.toXml(serializer);
		
		serializer.endTag();
	}
	
}
