/*
 * Represents the Copy command. toNode builds a DOM element in the given Document, and toXml
 * streams the same content to a kXML writer. The output order is CmdID, optional Cred, optional
 * Meta, then every Item as stored.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Copy</code> command of the SyncML Representation Protocol.
 * 
 * @see Item
 */
@Root(name=ElementName.COPY)
public class Copy extends ItemizedCommand{

    public Copy(){
        super();
    }

    public Copy(Long cmdID){
        super(cmdID);
    }

    public Copy(Long cmdID, Cred cred, Meta meta){
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName(){
        // Returns the same name used for the root element, so toString of a Copy reads
        // "AbstractCommand[Type: Copy, ...]".
        return ElementName.COPY;
    }

    @Override
    public Node toNode(Document doc){
        Node copyNode = doc.createElement(ElementName.COPY);

        Node cmdIDNode = doc.createElement(ElementName.CMDID);
        cmdIDNode.setTextContent(cmdID.toString());
        copyNode.appendChild(cmdIDNode);

        if(cred != null){
            Node credNode = cred.toNode(doc);
            copyNode.appendChild(credNode);
        }

        if(meta != null){
            Node metaNode = meta.toNode(doc);
            copyNode.appendChild(metaNode);
        }

        // Items are appended without a null test on the list, so items must be non-null before
        // serializing.
        for(Item item : items){
            Node itemNode = item.toNode(doc);
            copyNode.appendChild(itemNode);
        }

        return copyNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.COPY);

        XmlUtil.createTag(serializer, ElementName.CMDID, cmdID.toString());

        if(cred != null) cred.toXml(serializer);

        if(meta != null) meta.toXml(serializer);

        // Keep this sequence in step with toNode so both output paths produce the same element
        // order.
        for(Item item : items){
            item.toXml(serializer);
        }

        serializer.endTag();
    }
}
