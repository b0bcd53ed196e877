/*
 * Models the SyncML Get command on top of ItemizedCommand's id, credentials, meta and item list.
 * Both writers emit CmdID, then Cred and Meta when set, then every Item in order.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name=ElementName.GET)
public class Get extends ItemizedCommand{

	public Get() {
		super();
	}

	
	public Get(Long cmdID) {
		super(cmdID);
	}

	public Get(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	@Override
	public String getCommandName() {
		return ElementName.GET;
	}
	
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.GET);
		
		// cmdID.toString is unguarded, so a Get needs an id before either writer runs. An empty
		// items list just yields a Get holding CmdID and any Cred or Meta.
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
		serializer.startTag(ElementName.NAMESPACE_SYNCML, ElementName.GET);
		
		XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML, ElementName.CMDID, cmdID.toString());
		if(cred != null) {cred.toXml(serializer);}
		if(meta != null) {meta.toXml(serializer);}
		for (Item item: items) {item.toXml(serializer);}
		
		serializer.endTag();		
	}

}
