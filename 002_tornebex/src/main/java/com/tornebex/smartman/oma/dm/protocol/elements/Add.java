/*
 * Models the Add command and writes it either as a DOM Node via toNode or as tags on a kXML writer
 * via toXml. Both put CmdID first, then Cred and Meta when set, then one child per Item in list
 * order.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Add</code> command of the SyncML Representation Protocol.
 * 
 * @see Item
 */
@Root(name=ElementName.ADD)
public class Add extends ItemizedCommand{

    public Add(){
        super();
    }

    public Add(Long cmdID){
        super(cmdID);
    }

    public Add(Long cmdID, Cred cred, Meta meta){
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName(){
        return ElementName.ADD;
    }

    @Override
    public Node toNode(Document doc){
        Node addNode = doc.createElement(ElementName.ADD);

        Node cmdIDNode = doc.createElement(ElementName.CMDID);
        // cmdID.toString() throws NullPointerException when no ID was assigned, so set one before
        // building output.
        cmdIDNode.setTextContent(cmdID.toString());
        addNode.appendChild(cmdIDNode);

        if(cred != null){
            Node credNode = cred.toNode(doc);
            addNode.appendChild(credNode);
        }

        if(meta != null){
            Node metaNode = meta.toNode(doc);
            addNode.appendChild(metaNode);
        }

        // items is read without a null check here, so it must exist; an empty list simply yields
        // an Add with no Item.
        for(Item item : items){
            Node itemNode = item.toNode(doc);
            addNode.appendChild(itemNode);
        }

        return addNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.ADD);

        XmlUtil.createTag(serializer, ElementName.CMDID, cmdID.toString());

        if(cred != null) cred.toXml(serializer);

        if(meta != null) meta.toXml(serializer);

        for(Item item : items){
            item.toXml(serializer);
        }

        serializer.endTag();
    }
}
