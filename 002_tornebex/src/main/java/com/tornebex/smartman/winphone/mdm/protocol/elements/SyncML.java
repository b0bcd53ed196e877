/*
 * Models the root SyncML element, which holds one header and one body and carries the namespace
 * for the whole message. toNode and toXml write the header and then the body. Both parts are
 * optional when read but must be non-null to write.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="SyncML")
@Namespace(reference="SYNCML:SYNCML1.2")
public class SyncML implements XMLElement {

	@Element(name="SyncHdr", required=false)
	private SyncHdr syncHdr;
	@Element(name="SyncBody", required=false)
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

	public void setSyncHdr(SyncHdr syncHdr) {
		this.syncHdr = syncHdr;
	}

	public SyncBody getSyncBody() {
		return syncBody;
	}

	public void setSyncBody(SyncBody syncBody) {
		this.syncBody = syncBody;
	}

	@Override
	public Node toNode(Document doc) {

		Node elem = doc.createElement ("SyncML");

		elem.appendChild(syncHdr.toNode(doc));
		elem.appendChild(syncBody.toNode(doc));

		// Appends the element as the document root, so the Document must not already have a
		// document element. DOM allows only one, so a second call on the same doc fails.
		doc.appendChild(elem);
		return elem;
	}


	@Override
	public void toXml(AbstractXmlWriter xml) throws IOException {

		xml.startTag ("SYNCML:SYNCML1.2", "SyncML");

		syncHdr.toXml(xml);
		syncBody.toXml(xml);
		xml.endTag();
	}

}
