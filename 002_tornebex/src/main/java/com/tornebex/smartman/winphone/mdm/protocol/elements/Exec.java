/*
 * Models the SyncML Exec command: cmdID, credentials, meta and items come from ItemizedCommand,
 * and an optional correlator string is added. toNode and toXml write CmdID, then Cred, Meta and
 * Correlator when present, then only the first Item.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name=ElementName.EXEC)
public class Exec extends ItemizedCommand{

    /**
     * Optional, so a parsed Exec without a Correlator keeps null here and the tag is skipped on
     * output.
     */
    @Element(name = ElementName.CORRELATOR, required = false)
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
	
	public String getCorrelator(){
		return correlator;
	}
	
	public void setCorrelator(String correlator){
		this.correlator = correlator;
	}
	
	
	@Override
	public String getCommandName() {
		return ElementName.EXEC;
	}
	
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.EXEC);
		
		root.appendChild(doc.createElement(ElementName.CMDID)).setTextContent(cmdID.toString());
		
		if(cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if(meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		if(correlator != null){
			root.appendChild(doc.createElement(ElementName.CORRELATOR)).setTextContent(correlator);
		}
		//there is always exactly one item
		root.appendChild(items.get(0).toNode(doc));
		
		
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.NAMESPACE_SYNCML, ElementName.EXEC);
		
		// cmdID must be non-null here and in toNode. items must also hold at least one entry,
		// because items.get(0) throws on an empty list; any entries after the first are not
		// written by either method.
		XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML, ElementName.CMDID, cmdID.toString());

		if(cred != null) {
			cred.toXml(serializer);			
		}
		if(meta != null) {meta.toXml(serializer);
		}
		if(correlator != null){
			XmlUtil.createTag(serializer, ElementName.CORRELATOR, correlator);			
		}
		//there's always exactly one item
		items.get(0).toXml(serializer);
		
		
		serializer.endTag();

	}

	
}
