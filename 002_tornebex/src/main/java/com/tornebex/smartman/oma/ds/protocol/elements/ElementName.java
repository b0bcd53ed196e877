/*
 * Collects the tag names used by the writers in this package and by parser annotations such as the
 * Item and MapItem list entries, so one spelling serves both reading and writing. Constants in an
 * interface are implicitly public, static and final. Each value must match the XML tag exactly,
 * including case.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

public interface ElementName {

	/**
	 * Envelope, header and body of a message; they enclose the element and command names below.
	 */
	public static final String SYNCML = "SyncML";
	public static final String SYNCHDR = "SyncHdr";
	public static final String SYNCBODY = "SyncBody";
	
	/**
	 * Elements shared by headers and commands, such as command IDs, references, credentials and
	 * addressing. Every command writer here writes CmdID first.
	 */
	public static final String CMD = "Cmd";
	public static final String CHAL = "Chal";
	public static final String CMDID = "CmdID";
	public static final String CMDREF = "CmdRef";
	public static final String CRED = "Cred";
	public static final String FINAL = "Final";
	public static final String LANG = "Lang";
	public static final String LOCNAME = "LocName";
	public static final String LOCURI = "LocURI";
	public static final String MOREDATA = "MoreData";
	public static final String MSGID = "MsgID";
	public static final String MSGREF = "MsgRef";
	public static final String NORESP = "NoResp";
	public static final String NORESULTS = "NoResults";
	public static final String NUMBEROFCHANGES = "NumberOfChanges";
	public static final String RESPURI = "RespURI";
	public static final String SESSIONID = "SessionID";
	public static final String SFTDEL = "SftDel";
	public static final String SOURCE = "Source";
	public static final String SOURCEREF = "SourceRef";
	public static final String TARGET = "Target";
	public static final String TARGETREF = "TargetRef";
	public static final String VERDTD = "VerDTD";
	public static final String VERPROTO = "VerProto";
	public static final String ITEM = "Item";
	public static final String META = "Meta";
	public static final String DATA = "Data";
	
	/**
	 * Command names: each command's getCommandName returns one of these, for example Delete
	 * returns DELETE.
	 */
	public static final String ADD = "Add";
	public static final String ALERT = "Alert";
	public static final String ATOMIC = "Atomic";
	public static final String COPY = "Copy";
	public static final String DELETE = "Delete";
	public static final String EXEC = "Exec";
	public static final String GET = "Get";
	public static final String MAP = "Map";
	public static final String MAPITEM = "MapItem";
	public static final String PUT = "Put";
	public static final String REPLACE = "Replace";
	public static final String RESULTS = "Results";
	public static final String SEARCH = "Search";
	public static final String SEQUENCE = "Sequence";
	public static final String STATUS = "Status";
	public static final String SYNC = "Sync";

	/**
	 * Tag names written by Filter and Field.
	 */
	public static final String FILTER = "Filter";
	public static final String FIELD = "Field";
	public static final String RECORD = "Record";
	public static final String FILTERTYPE = "FilterType";

	/**
	 * Names for the Exec correlator and for the parent elements an Item can carry.
	 */
	public static final String CORRELATOR = "Correlator";
	public static final String MOVE = "Move";
	public static final String SOURCEPARENT = "SourceParent";
	public static final String TARGETPARENT = "TargetParent";

	/**
	 * Further element names. ANCHOR names the child that Data collects from its content list and
	 * writes after its text.
	 */
	public static final String FORMAT = "Format";
	public static final String TYPE = "Type";
	public static final String MARK = "Mark";
	public static final String SIZE = "Size";
	public static final String ANCHOR = "Anchor";
	public static final String LAST = "Last";
	public static final String NEXT = "Next";
	public static final String VERSION = "Version";
	public static final String NEXTNONCE = "NextNonce";
	public static final String MAXMSGSIZE = "MaxMsgSize";
	public static final String MAXOBJSIZE = "MaxObjSize";
	public static final String EMI = "EMI";
	public static final String MEM = "Mem";
	public static final String FREEID = "FreeID";
	public static final String FREEMEM = "FreeMem";
	public static final String SHAREDMEM = "SharedMem";

	
	public static final String FIELDLEVEL = "FieldLevel";
	
	/**
	 * The tag that DevInf writes and that Data carries as a child.
	 */
	public static final String DEVINF = "DevInf";
	
	/**
	 * Namespace values, not tag names.
	 */
	public static final String NAMESPACE_SYNCML_METINF = "syncml:metinf";
	public static final String NAMESPACE_SYNCML_DEVINF = "syncml:devinf";
	
}
