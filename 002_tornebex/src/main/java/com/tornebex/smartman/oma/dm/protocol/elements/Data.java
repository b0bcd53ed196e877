package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Data</code> element is used to contain various types of information, e.g. commands and status data.<br>
 * It is used by the Alert and Cred elements, among others.
 * 
 * @see Alert
 * @see Cred
 */
@Root(name=ElementName.DATA, strict=false)
public class Data implements XMLElement{

    /**
     * Mapped to the element's text, so the element may be empty and content stays null.
     */
    private @Text(required=false) String data;

    /**
     * Creates an empty Data object.
     */
    public Data(){
        this.data = null;
    }

    /**
     * Creates and initializes a Data object.
     * 
     * @param data of the Data objects
     */
    public Data(String data){
        this.data = data;
    }

    /**
     * Returns the content of this object as a String.
     * 
     * @return the content.
     */
    public String getContent(){
        return this.data;
    }

    /**
     * Sets (or resets) the data of this Data object.
     * 
     * @param data new content of the Data element
     */
    public void setContent(String data){
        this.data = data;
    }

    @Override
    public Node toNode(Document doc){
        Node dataNode = doc.createElement(ElementName.DATA);
        // A null value here gives an empty Data element.
        dataNode.setTextContent(data);
        return dataNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Writes a complete Data tag in one call, so no startTag or endTag is needed.
        XmlUtil.createTag(serializer, ElementName.DATA, data);
    }
}
