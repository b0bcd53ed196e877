package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The <code>Anchor</code> element holds the last and next anchor values
 * in the <code>syncml:metinf</code> namespace.
 */
@Root(name=ElementName.ANCHOR)
@Namespace(reference=ElementName.NAMESPACE_SYNCML_METINF)
public class Anchor implements XMLElement{

    /**
     * Last is optional and Next is required in the mapping, so a parsed Anchor always has Next.
     */
    @Element(name=ElementName.LAST, required=false) @Namespace(reference=ElementName.NAMESPACE_SYNCML_METINF) private String last;

    @Element(name=ElementName.NEXT) @Namespace(reference=ElementName.NAMESPACE_SYNCML_METINF) private String next;

    public Anchor(){
        this(null, null);
    }

    /**
     * Creates an anchor with only a next value; Last is then left out when writing.
     */
    public Anchor(String next){
        this(null, next);
    }

    /**
     * Creates a new Anchor object with the given last and next values.
     * 
     * @param last
     * @param next
     * @see Anchor
     */
    public Anchor(String last, String next){
        this.last = last;
        this.next = next;
    }

    /**
     * Returns the last Anchor NextValue.
     * 
     * @return last anchor value as String
     */
    public String getLast(){
        return last;
    }

    /**
     * Sets the last Anchor NextValue.
     * 
     * @param last anchor value as String
     */
    public void setLast(String last){
        this.last = last;
    }

    /**
     * Returns the next Anchor NextValue.
     * 
     * @return next anchor value as String
     */
    public String getNext(){
        return next;
    }

    /**
     * Sets the next Anchor NextValue.
     * 
     * @param next anchor value as String
     */
    public void setNext(String next){
        this.next = next;
    }

    @Override
    public Node toNode(Document doc){
        Node anchorNode = doc.createElement(ElementName.ANCHOR);

        if(last != null){
            Node lastNode = doc.createElementNS(ElementName.NAMESPACE_SYNCML_METINF, ElementName.LAST);
            lastNode.setTextContent(last);
            anchorNode.appendChild(lastNode);
        }

        Node nextNode = doc.createElementNS(ElementName.NAMESPACE_SYNCML_METINF, ElementName.NEXT);
        nextNode.setTextContent(next);
        anchorNode.appendChild(nextNode);

        return anchorNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.ANCHOR);

        if(last != null) XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML_METINF, ElementName.LAST, last);

        XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML_METINF, ElementName.NEXT, next);

        serializer.endTag();
    }
}
