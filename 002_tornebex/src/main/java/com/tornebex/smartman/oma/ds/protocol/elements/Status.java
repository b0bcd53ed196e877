/*
 * Models a Status command, which points back to the message and command it answers through MsgRef,
 * CmdRef and Cmd. It also carries any target and source references, an optional challenge, a
 * required Data element and items inherited from ItemizedCommand. Simple XML fills the annotated
 * fields when parsing, and the fluent setters and add methods build one by hand. toNode builds a
 * DOM node and toXml streams to a kXML writer; both emit children in the same order: CmdID,
 * MsgRef, CmdRef, Cmd, each TargetRef, each SourceRef, Cred, Chal, Data, then items. Both need
 * cmdID and data set before they are called.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Status")
public class Status extends ItemizedCommand {

    /**
     * MsgRef, CmdRef and Cmd are required when parsing, and both serialisers write them without a
     * null check.
     */
    @Element(name = "MsgRef")
    private String msgRef;

    @Element(name = "CmdRef")
    private String cmdRef;

    @Element(name = "Cmd")
    private String cmd;

    /**
     * Inline lists put each reference in its own TargetRef or SourceRef element directly under
     * Status, with no wrapper element; they start empty so addTargetRef and addSourceRef work on a
     * new instance.
     */
    @ElementList(name = "TargetRef", inline = true, entry="TargetRef", required = false)
    private ArrayList<String> targetRef = new ArrayList<>();

    @ElementList(name = "SourceRef", inline = true, entry="SourceRef", required = false)
    private ArrayList<String> sourceRef = new ArrayList<>();

    @Element(name = "Chal", required = false)
    private Chal chal;

    /**
     * Required when parsing, and both serialisers dereference it directly, so it must be set
     * before any output.
     */
    @Element(name = "Data")
    private Data data;

    /**
     * Instantiates a new Status instance.
     * Elements need to manually set before any use.
     */
    public Status() {
        // Chains through Status(Long) to the three-argument constructor, leaving cmdID, cred and
        // meta null.
        this(null);
    }

    /**
     * Instantiates a new Status instance, only the <code>cmdID</code> is set.
     * Some optional elements need to be set manually before any use.
     * @param cmdID	the <code>Status</code>'s <code>id</code>
     *
     */
    public Status(Long cmdID) {
        this(cmdID, null, null);
    }

    /**
     * Instantiates a new Status instance with the passed elements.
     * Some optional elements need to be set manually before any use.
     * @param cmdID	the <code>Status</code>'s <code>cmdID</code>
     * @param cred	the <code>Status</code>'s <code>cred</code>
     * @param meta	the <code>Status</code>'s <code>meta</code>
     */
    public Status(Long cmdID,
                  Cred cred,
                  Meta meta) {
        super(cmdID, cred, meta);
    }

    // GETTERS & SETTERS

    @Override
    public String getCommandName() {
        return "Status";
    }

    public String getMsgRef() {
        return msgRef;
    }

    public Status setMsgRef(String msgRef) {
        this.msgRef = msgRef;
        return this;
    }

    public String getCmdRef() {
        return cmdRef;
    }

    public Status setCmdRef(String cmdRef) {
        this.cmdRef = cmdRef;
        return this;
    }

    public String getCmd() {
        return cmd;
    }

    public Status setCmd(String cmd) {
        this.cmd = cmd;
        return this;
    }

    /**
     * Returns the live list, so changes made through it show up in later output.
     */
    public ArrayList<String> getTargetRef() {
        return targetRef;
    }

    public Status setTargetRef(ArrayList<String> targetRef) {
        this.targetRef = targetRef;
        return this;
    }

    public ArrayList<String> getSourceRef() {
        return sourceRef;
    }

    public Status setSourceRef(ArrayList<String> sourceRef) {
        this.sourceRef = sourceRef;
        return this;
    }

    public Chal getChal() {
        return chal;
    }

    public Status setChal(Chal chal) {
        this.chal = chal;
        return this;
    }

    public Data getData() {
        return data;
    }

    public Status setData(Data data) {
        this.data = data;
        return this;
    }

    /**
     * Appends to the current list, so after setSourceRef(null) this throws NullPointerException.
     */
    public Status addSourceRef(String ref) {
        this.sourceRef.add(ref);
        return this;
    }

    public Status addTargetRef(String ref) {
        this.targetRef.add(ref);
        return this;
    }

    // XML

    @Override
    public Node toNode(Document document) {
        Node statusCommandElement = document.createElement("Status");

        Node cmdIDElement = document.createElement("CmdID");
        cmdIDElement.setTextContent(this.cmdID.toString());
        statusCommandElement.appendChild(cmdIDElement);

        Node msgRefElement = document.createElement("MsgRef");
        msgRefElement.setTextContent(this.msgRef);
        statusCommandElement.appendChild(msgRefElement);

        Node cmdRefElement = document.createElement("CmdRef");
        cmdRefElement.setTextContent(this.cmdRef);
        statusCommandElement.appendChild(cmdRefElement);

        Node cmdElement = document.createElement("Cmd");
        cmdElement.setTextContent(this.cmd);
        statusCommandElement.appendChild(cmdElement);

        // A null list, which setTargetRef allows, is skipped, and an empty list writes no
        // TargetRef elements either.
        if (this.targetRef != null) {
            Node targetRefElement;
            for (String ref: this.targetRef) {
                targetRefElement = document.createElement("TargetRef");
                targetRefElement.setTextContent(ref);
                statusCommandElement.appendChild(targetRefElement);
            }
        }

        if (this.sourceRef != null) {
            Node sourceRefElement;
            for (String ref: this.sourceRef) {
                sourceRefElement = document.createElement("SourceRef");
                sourceRefElement.setTextContent(ref);
                statusCommandElement.appendChild(sourceRefElement);
            }
        }

        // Cred comes from the inherited field; Cred and Chal are omitted when null.
        if (this.cred != null) statusCommandElement.appendChild(this.cred.toNode(document));
        if (this.chal != null) statusCommandElement.appendChild(this.chal.toNode(document));

        // Throws NullPointerException if data was never set.
        statusCommandElement.appendChild(this.data.toNode(document));

        if (this.items != null) {
            for (Item item: this.items) statusCommandElement.appendChild(item.toNode(document));
        }

        return statusCommandElement;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Status");

        // Throws NullPointerException on a Status built with the no-argument constructor unless
        // cmdID was set afterwards.
        XmlUtil.createTag(serializer, "CmdID", this.cmdID.toString());
        XmlUtil.createTag(serializer, "MsgRef", this.msgRef);
        XmlUtil.createTag(serializer, "CmdRef", this.cmdRef);
        XmlUtil.createTag(serializer, "Cmd", this.cmd);

        // Uses the same order and null handling as toNode, so both outputs list the children
        // identically.
        if (this.targetRef != null) for (String ref: this.targetRef) XmlUtil.createTag(serializer, "TargetRef", ref);
        if (this.sourceRef != null) for (String ref: this.sourceRef) XmlUtil.createTag(serializer, "SourceRef", ref);

        if (this.cred != null) this.cred.toXml(serializer);
        if (this.chal != null) this.chal.toXml(serializer);

        this.data.toXml(serializer);

        // Items come from ItemizedCommand and are written last, after Data.
        if (this.items != null) for (Item item: this.items) item.toXml(serializer);

        serializer.endTag();
    }

}
