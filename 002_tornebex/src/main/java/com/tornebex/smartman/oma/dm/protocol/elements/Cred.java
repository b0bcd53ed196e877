package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Cred</code> element carries authentication credentials,
 * consisting of optional meta information and the credential data.
 * 
 * @see Chal
 * 
 */
@Root(name=ElementName.CRED)
public class Cred implements XMLElement{

    /**
     * Meta is optional and Data is required; writers put Meta before Data.
     */
    @Element(name=ElementName.META, required=false) private Meta meta;

    @Element(name=ElementName.DATA) private Data data;

    public Cred(){
        this(null, null);
    }

    /**
     * Represent the credentials as a simple string with no metadata.
     * 
     * @param data
     * @see Data
     */
    public Cred(Data data){
        this(null, data);
    }

    public Cred(Meta meta, Data data){
        this.meta = meta;
        this.data = data;
    }

    /**
     * Returns the meta information of the credentials.
     * 
     * @return the meta information, may be null
     */
    public Meta getMeta(){
        return meta;
    }

    /**
     * Sets the meta information of the credentials.
     * 
     * @param meta
     */
    public void setMeta(Meta meta){
        this.meta = meta;
    }

    /**
     * Returns the authentication data.
     * 
     * @return the credential data
     */
    public Data getData(){
        return data;
    }

    /**
     * Sets the authentication data.
     * 
     * @param data
     */
    public void setData(Data data){
        this.data = data;
    }

    @Override
    public Node toNode(Document doc){
        Node credNode = doc.createElement(ElementName.CRED);

        if(meta != null){
            Node metaNode = meta.toNode(doc);
            credNode.appendChild(metaNode);
        }

        // Throws if data is null, for example after the no-argument constructor.
        Node dataNode = data.toNode(doc);
        credNode.appendChild(dataNode);

        return credNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.CRED);

        if(meta != null) meta.toXml(serializer);

        data.toXml(serializer);

        serializer.endTag();
    }
}
