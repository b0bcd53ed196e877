/*
 * A Results command that carries items plus references back to an earlier message and command,
 * with optional target and source references. Both writers emit CmdID, MsgRef, CmdRef, Meta,
 * TargetRef, SourceRef, then the items, skipping null optional values. The element order is the
 * same in toNode and toXml, so a change to one should be made in the other as well.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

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
     * CmdRef is the only reference marked required on read; MsgRef, TargetRef and SourceRef may be
     * absent.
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

    public void setCmdRef(String cmdRef) {
        this.cmdRef = cmdRef;
    }

    public String getMsgRef() {
        return msgRef;
    }

    public void setMsgRef(String msgRef) {
        this.msgRef = msgRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(String targetRef) {
        this.targetRef = targetRef;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(String sourceRef) {
        this.sourceRef = sourceRef;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Results");

        // cmdID.toString() needs a command ID set before writing.
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

        if (msgRef != null)
            root.appendChild(doc.createElement("MsgRef")).setTextContent(msgRef);

        // CmdRef comes after the optional MsgRef and before Meta.
        root.appendChild(doc.createElement("CmdRef")).setTextContent(cmdRef);

        // Meta sits between the message and command references and the target and source
        // references, in both writers.
        if (meta != null)
            root.appendChild(meta.toNode(doc));

        if (targetRef != null)
            root.appendChild(doc.createElement("TargetRef")).setTextContent(targetRef);
        if (sourceRef != null)
            root.appendChild(doc.createElement("SourceRef")).setTextContent(sourceRef);

        // Items come after all references, in list order.
        for (Item item : items) {
            root.appendChild(item.toNode(doc));
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Follows the same element order as toNode.
        serializer.startTag("SYNCML:SYNCML1.2", "Results");
        XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());

        if (msgRef != null)
            XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "MsgRef", msgRef);
        if (cmdRef != null)
            XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdRef", cmdRef);
        if (meta != null)
            meta.toXml(serializer);

        if (targetRef != null)
            XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "TargetRef", targetRef);
        if (sourceRef != null)
            XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "SourceRef", sourceRef);

        for (Item item : items) {
            item.toXml(serializer);
        }

        serializer.endTag();
    }
}
