/*
 * Models the Exec command. Its writers emit CmdID, NoResp, Cred, Meta, an optional Correlator and
 * then exactly one Item, the first in the inherited items list. Further items may be parsed but
 * are never written. Writing requires cmdID to be set and at least one item to be added, because
 * both are read without a check.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Exec")
public class Exec extends ItemizedCommand {

	/**
	 * Optional text element, read and written between Meta and the Item; null omits it.
	 */
	@Element(name = "Correlator", required = false)
	private String correlator;

	public Exec() {
		super();
	}

	public Exec(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	public Exec(Long cmdID) {
		super(cmdID);
	}

	public String getCorrelator() {
		return correlator;
	}

	public Exec setCorrelator(String correlator) {
		this.correlator = correlator;
		return this;
	}

	public String getCommandName() {
		return ElementName.EXEC;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.EXEC);
		root.appendChild(doc.createElement(ElementName.CMDID)).setTextContent(this.cmdID.toString());
		if (this.noResp != null) root.appendChild(doc.createElement(ElementName.NORESP));
		if (this.cred != null) root.appendChild(this.cred.toNode(doc));
		if (this.meta != null) root.appendChild(this.meta.toNode(doc));
		if (this.correlator != null) root.appendChild(doc.createElement(ElementName.CORRELATOR)).setTextContent(this.correlator);
		// Only index 0 is read, so an Exec holding three items writes one.
		root.appendChild(this.items.get(0).toNode(doc));
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.EXEC);
		XmlUtil.createTag(serializer, ElementName.CMDID, this.cmdID.toString());
		if (this.noResp != null) XmlUtil.createTag(serializer, ElementName.NORESP);
		if (this.cred != null) this.cred.toXml(serializer);
		if (this.meta != null) this.meta.toXml(serializer);
		if (this.correlator != null) XmlUtil.createTag(serializer, ElementName.CORRELATOR, this.correlator);
		this.items.get(0).toXml(serializer);
		serializer.endTag();
	}

}
