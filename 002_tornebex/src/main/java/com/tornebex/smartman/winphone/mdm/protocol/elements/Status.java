/*
 * Models a SyncML Status reply. It holds the message, command and command-name references it
 * answers, optional TargetRef and SourceRef lists, an optional challenge, a required Data element,
 * and any items inherited from ItemizedCommand. Simple XML annotations drive reading. toNode
 * builds a DOM subtree and toXml streams the same element, both in the same child order. Both
 * writers call toString on cmdID and write data without a null check, so cmdID and data must be
 * set before either writer is used.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Status")
public class Status extends ItemizedCommand {
	@Element(name="MsgRef")
	private String msgRef;
	@Element(name="CmdRef")
	private String cmdRef;
	@Element(name="Cmd")
	private String cmd;
	/**
	 * Inline means each reference is its own TargetRef element directly under Status, with no
	 * wrapper element.
	 */
	@ElementList(name="TargetRef", entry="TargetRef", inline=true, required=false)
	private ArrayList<String> targetRef = new ArrayList<String>();
	@ElementList(name="SourceRef", entry="SourceRef",inline=true, required=false)
	private ArrayList<String> sourceRef = new ArrayList<String>();
	@Element(name="Chal", required=false)
	private Chal chal;
	@Element(name="Data")
	private Data data;

	/**
	 * Leaves cmdID null, and it must get a value before toNode or toXml, since both call toString
	 * on it.
	 */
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

	/**
	 * The writers skip a null list passed here, but addTargetRef would then throw
	 * NullPointerException.
	 */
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

	public void addSourceRef(String ref) {
		this.sourceRef.add(ref);
	}

	public void addTargetRef(String ref) {
		this.targetRef.add(ref);
	}

	@Override
	public Node toNode(Document doc) {
		Node e = doc.createElement("Status");
		// Children go in a fixed order: CmdID, MsgRef, CmdRef, Cmd, TargetRef, SourceRef, Cred,
		// Chal, Data, then items. toXml keeps the same order, so change both together.
		e.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
		// setTextContent with null leaves the element empty rather than failing, so a null MsgRef,
		// CmdRef or Cmd still yields its element.
		e.appendChild(doc.createElement("MsgRef")).setTextContent(msgRef);
		e.appendChild(doc.createElement("CmdRef")).setTextContent(cmdRef);
		e.appendChild(doc.createElement("Cmd")).setTextContent(cmd);
		if (targetRef != null) {
			for (String ref : targetRef) {
				e.appendChild(doc.createElement("TargetRef")).setTextContent(ref);
			}
		}
		if (sourceRef != null) {
			for (String ref : sourceRef) {
				e.appendChild(doc.createElement("SourceRef")).setTextContent(ref);
			}
		}
		if (cred != null) {
			e.appendChild(cred.toNode(doc));
		}
		if (chal != null) {
			e.appendChild(chal.toNode(doc));
		}
		// Data is appended without a null check, unlike Cred and Chal.
		e.appendChild(data.toNode(doc));
		if (items != null) {
			for (Item item : items) {
				e.appendChild(item.toNode(doc));
			}
		}
		return e;
	}

	@Override
	public void toXml(AbstractXmlWriter xml) throws IOException {
		// Every tag uses the SYNCML:SYNCML1.2 namespace, the same one SyncML declares for the
		// root.
		xml.startTag("SYNCML:SYNCML1.2", "Status");
		XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());
		// A null value still produces the element, because XmlUtil.createTag skips only the text.
		XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "MsgRef", msgRef);
		XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "CmdRef", cmdRef);
		XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "Cmd", cmd);
		if (targetRef != null) {
			for (String ref : targetRef) {
				XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "TargetRef", ref);
			}
		}
		if (sourceRef != null) {
			for (String ref : sourceRef) {
				XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "SourceRef", ref);
			}
		}
		if (cred != null) {
			cred.toXml(xml);
		}
		if (chal != null) {
			chal.toXml(xml);
		}
		data.toXml(xml);
		if (items != null) {
			for (Item item : items) {
				item.toXml(xml);
			}
		}
		xml.endTag();
	}
}
