/*
 * Models a Status command that reports the outcome of an earlier command, identified by MsgRef,
 * CmdRef and Cmd. It carries a result Data element and may also hold target and source references,
 * a challenge, credentials and items. Simple XML binds it on parse. toNode and toXml emit the same
 * child order: CmdID, MsgRef, CmdRef, Cmd, each TargetRef, each SourceRef, Cred, Chal, Data, then
 * items.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Status")
public class Status extends ItemizedCommand {

	@Element(name = "MsgRef")
	private String		msgRef;

	@Element(name = "CmdRef")
	private String		cmdRef;

	@Element(name = "Cmd")
	private String		cmd;

	/**
	 * Repeated TargetRef elements sit inline, directly under Status, and collect here in document
	 * order. The list starts empty so addTargetRef works before any setter call.
	 */
	@ElementList(name = "TargetRef", inline = true, entry = "TargetRef", required = false)
	private ArrayList<String> targetRef = new ArrayList<String>();
	
	@ElementList(name = "SourceRef", inline = true, entry = "SourceRef", required = false)
	private ArrayList<String> sourceRef = new ArrayList<String>();

	@Element(name = "Chal", required = false)
	private Chal		chal;

	/**
	 * Data is required on parse, and both writers dereference it with no check, so data must be
	 * set before serialising.
	 */
	@Element(name = "Data")
	private Data	data;


	public Status() {
		this(null);
	}
	
	public Status(Long cmdID) {
		this(cmdID, null, null);
	}
	
	public Status(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}
	
	@Override
	public String getCommandName() {
		return "Status";
	}

	
	public String getMsgRef() {
		return msgRef;
	}

	public void setMsgRef(String msgRef) {
		this.msgRef = msgRef;
	}

	public String getCmdRef() {
		return cmdRef;
	}

	public void setCmdRef(String cmdRef) {
		this.cmdRef = cmdRef;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public ArrayList<String> getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(ArrayList<String> targetRef) {
		this.targetRef = targetRef;
	}

	public ArrayList<String> getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(ArrayList<String> sourceRef) {
		this.sourceRef = sourceRef;
	}

	public Chal getChal() {
		return chal;
	}

	public void setChal(Chal chal) {
		this.chal = chal;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	/**
	 * Appends to the current list, which setSourceRef may have replaced; if a null list was passed
	 * to that setter, this throws NullPointerException.
	 */
	public void addSourceRef(String sourceRef) {
		this.sourceRef.add(sourceRef);
	}
	
	public void addTargetRef(String targetRef) {
		this.targetRef.add(targetRef);
	}
	
	
	// dom representation generation
	public Node toNode(Document doc) {
		Node element = doc.createElement("Status");
		
		element.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
		// MsgRef, CmdRef and Cmd are written without null checks, unlike the optional children
		// below.
		element.appendChild(doc.createElement("MsgRef")).setTextContent(msgRef);
		element.appendChild(doc.createElement("CmdRef")).setTextContent(cmdRef);
		element.appendChild(doc.createElement("Cmd")).setTextContent(cmd);
		
		// The null checks cover lists set to null through the setters; an empty list writes
		// nothing.
		if (targetRef != null) {
			for (String ref : targetRef)
				element.appendChild(doc.createElement("TargetRef")).setTextContent(ref);
		}
		if (sourceRef != null) {
			for (String ref : sourceRef)
				element.appendChild(doc.createElement("SourceRef")).setTextContent(ref);
		}
		
		if (cred != null)
			element.appendChild(cred.toNode(doc));
		if (chal != null)
			element.appendChild(chal.toNode(doc));
		
		// Data comes after Cred and Chal and before the items, and toXml keeps the same order.
		element.appendChild(data.toNode(doc));

		if (items != null) {
			for (Item item : items)
				element.appendChild(item.toNode(doc));
		}
		
		return element;
	}
	
	// xml representation generation
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		// Mirrors toNode step for step, with XmlUtil.createTag writing each simple child between
		// startTag and endTag.
		serializer.startTag(null, "Status");

		XmlUtil.createTag(serializer, "CmdID", cmdID.toString());
		XmlUtil.createTag(serializer, "MsgRef", msgRef);
		XmlUtil.createTag(serializer, "CmdRef", cmdRef);
		XmlUtil.createTag(serializer, "Cmd", cmd);
		
		if (targetRef != null) {
			for (String ref : targetRef)
				XmlUtil.createTag(serializer, "TargetRef", ref);
		}
		if (sourceRef != null) {
			for (String ref : sourceRef)
				XmlUtil.createTag(serializer, "SourceRef", ref);
		}
		
		if (cred != null)
			cred.toXml(serializer);
		if (chal != null)
			chal.toXml(serializer);
		
		data.toXml(serializer);

		if (items != null) {
			for (Item item : items)
				item.toXml(serializer);
		}
		
		serializer.endTag();
	}
	
}
