/*
 * Models the SyncML Delete command, whose id, credentials, meta and item list come from
 * ItemizedCommand. toNode builds a DOM subtree and toXml streams the same children: CmdID, then
 * Cred and Meta when set, then every Item in list order.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = ElementName.DELETE)
public class Delete extends ItemizedCommand{

	public Delete() {
		super();
	}
	
	public Delete(Long cmdID) {
		super(cmdID);
	}
	
	public Delete(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	@Override
	public String getCommandName() {
		return ElementName.DELETE;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.DELETE);
		
		// cmdID must be set because its toString is called unguarded, so a Delete built with the
		// no-arg constructor and never given an id fails here; toXml has the same precondition.
		root.appendChild(doc.createElement(ElementName.CMDID)).setTextContent(cmdID.toString());
		
		if(cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if(meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		for (Item item: items) {
			root.appendChild(item.toNode(doc));
		}
		
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.NAMESPACE_SYNCML, ElementName.DELETE);
		
		XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML, ElementName.CMDID, cmdID.toString());
		if(cred != null) {cred.toXml(serializer);}
		if(meta != null) {meta.toXml(serializer);}
		for (Item item: items) {item.toXml(serializer);}
		
		serializer.endTag();
	}

	

}
