/*
 * Represents the Alert command, which beyond the common fields carries an optional Data element
 * and an optional Correlator string; Simple XML fills both from child elements, and the setters
 * let callers build one by hand. toNode and toXml emit children in one fixed order: CmdID, Cred,
 * Data, Meta, Correlator, then Items.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Alert</code> command of the SyncML Representation Protocol.
 * 
 * @see Data
 * @see Item
 */
@Root(name=ElementName.ALERT)
public class Alert extends ItemizedCommand{

    /**
     * Optional on parse; when it is null, neither writer emits a Data child.
     */
    @Element(name=ElementName.DATA, required=false) private Data data;

    @Element(name=ElementName.CORRELATOR, required=false) private String correlator;

    public Alert(){
        super();
    }

    public Alert(Long cmdID){
        super(cmdID);
    }

    public Alert(Long cmdID, Cred cred, Meta meta){
        super(cmdID, cred, meta);
    }

    public String getCorrelator(){
        return correlator;
    }

    public void setCorrelator(String correlator){
        this.correlator = correlator;
    }

    @Override
    public String getCommandName(){
        return ElementName.ALERT;
    }

    public Data getData(){
        return data;
    }

    public void setData(Data data){
        this.data = data;
    }

    @Override
    public Node toNode(Document doc){
        Node alertNode = doc.createElement(ElementName.ALERT);

        Node cmdIDNode = doc.createElement(ElementName.CMDID);
        // Requires a non-null cmdID, since toString is called on it directly.
        cmdIDNode.setTextContent(cmdID.toString());
        alertNode.appendChild(cmdIDNode);

        if(cred != null){
            Node credNode = cred.toNode(doc);
            alertNode.appendChild(credNode);
        }

        if(data != null){
            Node dataNode = data.toNode(doc);
            alertNode.appendChild(dataNode);
        }

        if(meta != null){
            Node metaNode = meta.toNode(doc);
            alertNode.appendChild(metaNode);
        }

        // The correlator is written as a plain text child; for example, "abc" gives
        // <Correlator>abc</Correlator>, and null omits the element.
        if(correlator != null){
            Node correlatorNode = doc.createElement(ElementName.CORRELATOR);
            correlatorNode.setTextContent(correlator);
            alertNode.appendChild(correlatorNode);
        }

        // The item list is checked for null here, so an Alert without items serializes with no
        // Item children.
        if(items != null){
            for(Item item : items){
                Node itemNode = item.toNode(doc);
                alertNode.appendChild(itemNode);
            }
        }

        return alertNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.ALERT);

        // Mirrors toNode step for step; changing the order in one method without the other makes
        // the two outputs differ.
        XmlUtil.createTag(serializer, ElementName.CMDID, cmdID.toString());

        if(cred != null) cred.toXml(serializer);

        if(data != null) data.toXml(serializer);

        if(meta != null) meta.toXml(serializer);

        if(correlator != null) XmlUtil.createTag(serializer, ElementName.CORRELATOR, correlator);

        if(items != null){
            for(Item item : items){
                item.toXml(serializer);
            }
        }

        serializer.endTag();
    }
}
