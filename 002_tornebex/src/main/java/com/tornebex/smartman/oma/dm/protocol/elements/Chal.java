/*
 * Models the Chal element, which wraps a single Meta and writes it either as a DOM Node or through
 * a kXML writer.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Chal</code> element is used to challenge the client or the
 * server for authentication purposes.
 * 
 * @see Cred
 * 
 */
@Root(name=ElementName.CHAL)
public class Chal implements XMLElement{

    /**
     * Declared as a required element, so Simple XML rejects a Chal without Meta when parsing.
     */
    @Element(name=ElementName.META) private Meta meta;

    public Chal(){
        this(null);
    }

    public Chal(Meta meta){
        this.meta = meta;
    }

    public Meta getMeta(){
        return meta;
    }

    public void setMeta(Meta meta){
        this.meta = meta;
    }

    @Override
    public Node toNode(Document doc){
        Node chalNode = doc.createElement(ElementName.CHAL);

        // meta is used without a null check, so both writers throw NullPointerException if it was
        // never set, for example after the no-argument constructor.
        Node metaNode = meta.toNode(doc);
        chalNode.appendChild(metaNode);

        return chalNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.CHAL);

        meta.toXml(serializer);

        serializer.endTag();
    }
}
