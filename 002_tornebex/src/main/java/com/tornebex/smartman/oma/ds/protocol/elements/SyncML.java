/*
 * Represents a whole SyncML message as one header and one body, and writes them in that order
 * either into a DOM Document or through a kXML writer.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "SyncML")
public class SyncML implements XMLElement {

	@Element(name="SyncHdr")
	private SyncHdr syncHdr;
	@Element(name="SyncBody")
	private SyncBody syncBody;

	public SyncML() {
		this(null, null);
	}

	public SyncML(SyncHdr syncHdr, SyncBody syncBody) {
		this.syncHdr = syncHdr;
		this.syncBody = syncBody;
	}

	public SyncHdr getSyncHdr() {
		return syncHdr;
	}

	public SyncML setSyncHdr(SyncHdr syncHdr) {
		this.syncHdr = syncHdr;
		return this;
	}

	public SyncBody getSyncBody() {
		return syncBody;
	}

	public SyncML setSyncBody(SyncBody syncBody) {
		this.syncBody = syncBody;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("SyncML");
		// Header and body are used without null checks, so both must be set before writing.
		root.appendChild(syncHdr.toNode(doc));
		root.appendChild(syncBody.toNode(doc));
		// Also installs the element as the document's root; a DOM Document takes only one root
		// element, so each call needs a fresh Document.
		doc.appendChild(root);
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "SyncML");
		syncHdr.toXml(serializer);
		syncBody.toXml(serializer);
		serializer.endTag();
	}
}
