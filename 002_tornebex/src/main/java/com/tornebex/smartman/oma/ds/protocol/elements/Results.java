/*
 * Represents a Results command, an itemized command that also carries references to the message
 * and command it answers, plus optional target and source references. toNode and toXml emit CmdID,
 * MsgRef when set, CmdRef, Meta when present, TargetRef, SourceRef and then each item. Inherited
 * credentials and NoResp are written by neither path. cmdID must be non-null, since both methods
 * call its toString.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Results")
public class Results extends ItemizedCommand {
    @Element(name = "MsgRef", required = false)
    private String msgRef;
    /**
     * Required when parsing; toNode always appends a CmdRef element, left without text when this
     * is null, while toXml leaves the element out when null.
     */
    @Element(name = "CmdRef")
    private String cmdRef;
    @Element(name = "TargetRef", required = false)
    private String targetRef;
    @Element(name = "SourceRef", required = false)
    private String sourceRef;

    public Results() {
    }

    public Results(Long cmdID) {
        super(cmdID);
    }

    public Results(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return "Results";
    }

    public String getCmdRef() {
        return cmdRef;
    }

    public Results setCmdRef(final String cmdRef) {
        this.cmdRef = cmdRef;
        return this;
    }

    public String getMsgRef() {
        return msgRef;
    }

    public Results setMsgRef(final String msgRef) {
        this.msgRef = msgRef;
        return this;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public Results setTargetRef(final String targetRef) {
        this.targetRef = targetRef;
        return this;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public Results setSourceRef(final String sourceRef) {
        this.sourceRef = sourceRef;
        return this;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Results");
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
        if (msgRef != null)
            root.appendChild(doc.createElement("MsgRef")).setTextContent(msgRef);
        root.appendChild(doc.createElement("CmdRef")).setTextContent(cmdRef);
        // Meta sits between CmdRef and the target and source references, the same position in both
        // output paths.
        if (meta != null)
            root.appendChild(meta.toNode(doc));
        // TargetRef and SourceRef are appended only when set.
        if (targetRef != null)
            root.appendChild(doc.createElement("TargetRef")).setTextContent(targetRef);
        if (sourceRef != null)
            root.appendChild(doc.createElement("SourceRef")).setTextContent(sourceRef);
        // Items follow all reference elements, one child per item in list order.
        for (Item item : items) {
            root.appendChild(item.toNode(doc));
        }
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Follows the same child order as toNode so both forms agree, apart from how a null CmdRef
        // is handled.
        serializer.startTag(null, "Results");
        XmlUtil.createTag(serializer,"CmdID", cmdID.toString());
        if (msgRef != null)
            XmlUtil.createTag(serializer,"MsgRef", msgRef);
        if (cmdRef != null)
            XmlUtil.createTag(serializer,"CmdRef", cmdRef);
        if (meta != null)
            meta.toXml(serializer);
        // TargetRef and SourceRef are written only when set.
        if (targetRef != null)
            XmlUtil.createTag(serializer,"TargetRef", targetRef);
        if (sourceRef != null)
            XmlUtil.createTag(serializer,"SourceRef", sourceRef);
        for (Item item : items) {
            item.toXml(serializer);
        }
        serializer.endTag();
    }
}
