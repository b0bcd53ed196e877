/*
 * Shared base for SyncML protocol commands. It holds the command ID plus optional credentials and
 * meta data, which Simple XML binds from the CmdID, Cred and Meta child elements, and leaves the
 * command name and the XML output to subclasses. Every constructor leads into the three-argument
 * one, and toString asks the subclass for its name.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import org.simpleframework.xml.Element;

/**
 * Base class for all commands that can occur in the command sequence of the SyncBody element.
 * 
 * @see SyncBody#getCommandList()
 * 
 */
public abstract class AbstractCommand implements XMLElement{

    /**
     * Marked as a required element, so Simple XML fails to parse a command without CmdID. The
     * subclasses' writers also call toString on it, so it must be set before output.
     */
    protected @Element(name="CmdID") Long cmdID;

    protected @Element(name="Cred", required=false) Cred cred;

    protected @Element(name="Meta", required=false) Meta meta;

    /**
     * These values match the corresponding ElementName constants; for example, CMD_ADD and
     * ElementName.ADD are both "Add".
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
    
    
    public AbstractCommand(){
        this(null);
    }

    public AbstractCommand(Long cmdID){
        this(cmdID, null, null);
    }

    public AbstractCommand(Long cmdID, Cred cred, Meta meta){
        this.cmdID = cmdID;
        this.cred = cred;
        this.meta = meta;
    }

    public abstract String getCommandName();

    public Long getCmdID(){
        return cmdID;
    }

    public void setCmdID(Long cmdID){
        this.cmdID = cmdID;
    }

    public Cred getCred(){
        return this.cred;
    }

    public void setCred(Cred cred){
        this.cred = cred;
    }

    public Meta getMeta(){
        return this.meta;
    }

    public void setMeta(Meta meta){
        this.meta = meta;
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("AbstractCommand[");
        sb.append("Type: ");
        sb.append(getCommandName());
        sb.append(", ");
        sb.append("CmdID: ");
        sb.append(cmdID);
        sb.append("]");

        return sb.toString();
    }
}
