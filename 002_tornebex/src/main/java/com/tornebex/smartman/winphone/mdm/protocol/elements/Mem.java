/*
 * Models the metinf Mem element, which reports free memory and free IDs, with an optional empty
 * SharedMem flag. Every element it writes, including its own, is in the metinf namespace. toNode
 * and toXml emit SharedMem when flagged, then FreeMem and FreeID with their numbers as decimal
 * text.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name=ElementName.MEM)
@Namespace( reference = ElementName.NAMESPACE_SYNCML_METINF )
public class Mem implements XMLElement {

    /**
     * Presence marker, like Item's MoreData: a new Object when shared memory is flagged and null
     * otherwise. isSharedMem only checks it for null.
     */
    @Element(name=ElementName.SHAREDMEM, required = false)
    @Namespace( reference = ElementName.NAMESPACE_SYNCML_METINF )
    private Object sharedMem;

    /**
     * Both counts are required by the binding, and both writers call toString on them unguarded,
     * so the nulls from the no-arg constructor must be replaced before output. For example, a
     * freeMem of 1024 is written as the text 1024.
     */
    @Element(name=ElementName.FREEMEM)
    @Namespace( reference = ElementName.NAMESPACE_SYNCML_METINF )
    private Long freeMem;

    @Element(name=ElementName.FREEID)
    @Namespace( reference = ElementName.NAMESPACE_SYNCML_METINF )
    private Long freeID;


    public Mem() {
        this(false, null, null);
    }

    public Mem(Long freeMem, Long freeID) {
        this(false, freeMem, freeID);
    }

    /**
     * The other constructors delegate here with sharedMem set to false; setSharedMem turns the
     * boolean into the marker object.
     */
    public Mem(boolean sharedMem, Long freeMem, Long freeID) {
        this.freeMem = freeMem;
        this.freeID = freeID;
        setSharedMem(sharedMem);
    }


    public boolean isSharedMem() {
        if (sharedMem != null) {
            return true;
        } else {
            return false;
        }
    }
    public void setSharedMem(boolean sharedMem) {
        this.sharedMem = sharedMem ? new Object() : null;
    }


    public Long getFreeMem() {
        return freeMem;
    }
    public void setFreeMem(Long freeMem) {
        this.freeMem = freeMem;
    }


    public Long getFreeID() {
        return freeID;
    }
    public void setFreeID(Long freeID) {
        this.freeID = freeID;
    }

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElementNS(ElementName.NAMESPACE_SYNCML_METINF, ElementName.MEM);
		Node child;
		
		if(sharedMem != null) {
			child = doc.createElementNS(ElementName.NAMESPACE_SYNCML_METINF, ElementName.SHAREDMEM);
			root.appendChild(child);
		}
		
		child = doc.createElementNS(ElementName.NAMESPACE_SYNCML_METINF, ElementName.FREEMEM);
		child.setTextContent(freeMem.toString());
		root.appendChild(child);
		
		child = doc.createElementNS(ElementName.NAMESPACE_SYNCML_METINF, ElementName.FREEID);
		child.setTextContent(freeID.toString());
		root.appendChild(child);
		
		return root;
	}
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.NAMESPACE_SYNCML_METINF, ElementName.MEM);
		// SharedMem carries no text, so null content is passed; only the tag's presence matters.
		if(sharedMem != null) {XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML_METINF, ElementName.SHAREDMEM, null);}
		XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML_METINF, ElementName.FREEMEM, freeMem.toString());
		XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML_METINF, ElementName.FREEID, freeID.toString());			
		serializer.endTag();		
	}

}
