/*
 * Holds the text of a SyncML Data element. Simple XML fills it through the @Text binding when
 * reading. toNode writes it back as an unqualified DOM element, and toXml writes it as a tag in
 * the SyncML namespace.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name=ElementName.DATA, strict = false)
public class Data implements XMLElement {

    /**
     * Optional, so a Data element with no text parses with this field left null.
     */
    @Text(required = false)
    private String data;

	public Data() {
        data = null;
	}
    public Data(String data) {
        this.data = data;
    }
    public String getContent() {
        return data;
    }
    public void setContent(String content) {
        data = content;
    }

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.DATA);
		root.setTextContent(data);
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
        XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML, ElementName.DATA, data);
    }

}
