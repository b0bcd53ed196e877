/*
 * Common base of the SyncML command elements. It holds the fields every command carries: a
 * required CmdID and optional Cred, Meta and NoResp. It maps them for Simple XML parsing and
 * leaves the command name and XML output to subclasses. Setters return the command so calls can be
 * chained, and toString reports the subclass's command name together with the id.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import org.simpleframework.xml.Element;

public abstract class AbstractCommand implements XMLElement {
    /**
     * These names double as the XML element names of the commands; Atomic uses them to choose the
     * class for each parsed child.
     */
    public static final String CMD_ADD = "Add";
    public static final String CMD_ALERT = "Alert";
    public static final String CMD_COPY = "Copy";
    public static final String CMD_DELETE = "Delete";
    public static final String CMD_EXEC = "Exec";
    public static final String CMD_GET = "Get";
    public static final String CMD_REPLACE = "Replace";
    public static final String CMD_SEQUENCE = "Sequence";
    public static final String CMD_ATOMIC = "Atomic";
    public static final String CMD_RESULTS = "Results";
    public static final String CMD_STATUS = "Status";
    public static final String CMD_MOVE = "Move";
    public static final String CMD_PUT = "Put";
    public static final String CMD_SYNC = "Sync";
    public static final String CMD_MAP = "Map";

    /**
     * CmdID is the only required element; subclasses call cmdID.toString() when serializing, so a
     * null id fails there with NullPointerException.
     */
    @Element(name = "CmdID")
    protected Long cmdID;
    @Element(name = "Cred", required = false)
    protected Cred cred;
    @Element(name = "Meta", required = false)
    protected Meta meta;
    /**
     * NoResp has no content and only its presence matters, so any non-null object means the flag
     * is set.
     */
    @Element(name = "NoResp", required = false)
    protected Object noResp;

    public AbstractCommand() {
        this(null);
    }

    public AbstractCommand(Long cmdId) {
        this(cmdId, null, null);
    }

    public AbstractCommand(Long cmdId, Cred cred, Meta meta) {
        this.cmdID = cmdId;
        this.cred = cred;
        this.meta = meta;
    }

    public Long getCmdID() {
        return cmdID;
    }

    public AbstractCommand setCmdID(Long cmdID) {
        this.cmdID = cmdID;
        return this;
    }

    public Cred getCred() {
        return cred;
    }

    public AbstractCommand setCred(Cred cred) {
        this.cred = cred;
        return this;
    }

    public abstract String getCommandName();

    public Meta getMeta() {
        return meta;
    }

    public AbstractCommand setMeta(Meta meta) {
        this.meta = meta;
        return this;
    }

    public boolean isNoResp() {
        return noResp != null ? true : false;
    }

    public AbstractCommand setNoResp(boolean noResp) {
        // A fresh placeholder object stands for the empty element; passing false clears it so the
        // element is left out on output.
        this.noResp = noResp ? new Object() : null;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AbstractCommand").append('[');
        sb.append("Type: ").append(getCommandName());
        sb.append(", ");
        sb.append("CmdID: ").append(cmdID);
        sb.append(']');
        return sb.toString();
    }
}
