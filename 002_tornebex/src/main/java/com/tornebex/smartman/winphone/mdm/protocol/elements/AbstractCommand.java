/*
 * Base class for command elements: holds the required CmdID and the optional Cred and Meta, which
 * Simple XML binds to child elements when reading. Subclasses supply getCommandName and the
 * XMLElement writing methods. toString uses getCommandName, so it prints e.g.
 * AbstractCommand[Type: Add, CmdID: 3].
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import org.simpleframework.xml.Element;

public abstract class AbstractCommand implements XMLElement {
	
	public static final String CMD_ADD       = "Add";
	public static final String CMD_ALERT     = "Alert";
	public static final String CMD_COPY      = "Copy";
	public static final String CMD_DELETE    = "Delete";
	public static final String CMD_EXEC      = "Exec";
	public static final String CMD_GET       = "Get";
	public static final String CMD_REPLACE   = "Replace";
	public static final String CMD_SEQUENCE  = "Sequence";
	public static final String CMD_ATOMIC    = "Atomic";
	public static final String CMD_RESULTS   = "Results";
	public static final String CMD_STATUS    = "Status";
	public static final String CMD_MOVE    = "Move";
	
	/**
	 * Required by the XML binding. The no-argument constructors leave it null, so set it before
	 * toNode or toXml in Add, Alert, Atomic or Copy, which call cmdID.toString().
	 */
	@Element(name="CmdID")
	protected Long cmdID;
	
	@Element(name="Cred", required=false)
	protected Cred cred;
	
	@Element(name="Meta", required=false)
	protected Meta meta;

	public AbstractCommand() {
		this(null);
	}
	
	public AbstractCommand(Long cmdID) {
		this(cmdID, null, null);
	}
	
	public AbstractCommand(Long cmdID, Cred cred, Meta meta) {
		this.cmdID = cmdID;
		this.cred = cred;
		this.meta = meta;
	}

	/**
	 * @return the cmdID
	 */
	public Long getCmdID() {
		return cmdID;
	}

	/**
	 * @param cmdID the cmdID to set
	 */
	public void setCmdID(Long cmdID) {
		this.cmdID = cmdID;
	}

	/**
	 * @return the cred
	 */
	public Cred getCred() {
		return cred;
	}

	/**
	 * @param cred the cred to set
	 */
	public void setCred(Cred cred) {
		this.cred = cred;
	}

	/**
	 * Add, Alert, Atomic and Copy each return their CMD_ constant here; toString and
	 * ProtocolTools.createStatusForAlert read it.
	 */
	public abstract String getCommandName();
	
	/**
	 * @return the meta
	 */
	public Meta getMeta() {
		return meta;
	}

	/**
	 * @param meta the meta to set
	 */
	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AbstractCommand[");
		sb.append("Type: "); sb.append(getCommandName()); sb.append(", ");
		sb.append("CmdID: "); sb.append(cmdID);
		sb.append("]");
		return (sb.toString());
	}
	
}
