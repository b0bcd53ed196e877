/*
 * Describes the Delete command and serializes it in two forms: a DOM Node for a caller's Document,
 * or a tag stream on a kXML writer. Both forms nest CmdID, Cred if present, Meta if present and
 * then the Items, in that order.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Delete</code> command of the SyncML Representation Protocol.
 * 
 * @see Item
 */
@Root(name=ElementName.DELETE)
public class Delete extends ItemizedCommand{

    public Delete(){
        super();
    }

    public Delete(Long cmdID){
        super(cmdID);
    }

    public Delete(Long cmdID, Cred cred, Meta meta){
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName(){
        return ElementName.DELETE;
    }

    @Override
    public Node toNode(Document doc){
        Node deleteNode = doc.createElement(ElementName.DELETE);

        Node cmdIDNode = doc.createElement(ElementName.CMDID);
        // The ID is written as its decimal text, so 7L becomes "7"; a null cmdID raises
        // NullPointerException.
        cmdIDNode.setTextContent(cmdID.toString());
        deleteNode.appendChild(cmdIDNode);

        if(cred != null){
            Node credNode = cred.toNode(doc);
            deleteNode.appendChild(credNode);
        }

        if(meta != null){
            Node metaNode = meta.toNode(doc);
            deleteNode.appendChild(metaNode);
        }

        // Each Item builds its own node in the same Document, which is then attached under Delete;
        // the item list itself must not be null.
        for(Item item : items){
            Node itemNode = item.toNode(doc);
            deleteNode.appendChild(itemNode);
        }

        return deleteNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.DELETE);

        XmlUtil.createTag(serializer, ElementName.CMDID, cmdID.toString());

        if(cred != null) cred.toXml(serializer);

        if(meta != null) meta.toXml(serializer);

        for(Item item : items){
            item.toXml(serializer);
        }

        serializer.endTag();
    }
}
