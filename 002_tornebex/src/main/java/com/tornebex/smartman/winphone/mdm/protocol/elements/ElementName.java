/*
 * Collects the tag names and the two namespace URIs used by the SyncML element classes. The same
 * constant feeds both the Simple XML annotation that reads an element and the DOM or serializer
 * call that writes it, so Data, for example, is parsed and emitted under one name. Interface
 * fields are implicitly public static final, so the explicit modifiers change nothing.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

public interface  ElementName {

	//namespace
	public static final String NAMESPACE_SYNCML 								= "SYNCML:SYNCML1.2";	
	/**
	 * Mem puts its own tag and its SharedMem, FreeMem and FreeID children in this namespace, while
	 * Data, Delete, Exec, Field, Filter, Get and Item pass NAMESPACE_SYNCML to the serializer for
	 * their own tags.
	 */
	public static final String NAMESPACE_SYNCML_METINF 							= "syncml:metinf";
	
	//SyncML header
	public static final String SYNCML 											= "SyncML";
	/**
	 * These values are case-sensitive XML names, and Simple XML matches incoming elements against
	 * these exact strings, so editing one changes what is accepted as well as what is written.
	 */
	public static final String SYNCHDR 											= "SyncHdr";
	public static final String SYNCBODY 										= "SyncBody";
	
	//SyncHdr elements
	public static final String CMD 												= "Cmd";
	public static final String CHAL 											= "Chal";
	/**
	 * CmdID is the first child written inside Delete, Exec and Get, holding the text of cmdID.
	 */
	public static final String CMDID 											= "CmdID";
	public static final String CMDREF 											= "CmdRef";
	public static final String CRED 											= "Cred";
	public static final String FINAL 											= "Final";
	public static final String LANG 											= "Lang";
	public static final String LOCNAME 											= "LocName";
	public static final String LOCURI 											= "LocURI";
	/**
	 * Item writes MoreData as an empty tag whenever its flag is set; the tag never carries text.
	 */
	public static final String MOREDATA 										= "MoreData";
	public static final String MSGID 											= "MsgID";
	public static final String MSGREF 											= "MsgRef";
	public static final String NORESP 											= "NoResp";
	public static final String NORESULTS 										= "NoResults";
	public static final String NUMBEROFCHANGES 									= "NumberOfChanges";
	public static final String RESPURI 											= "RespURI";
	public static final String SESSIONID 										= "SessionID";
	public static final String SFTDEL 											= "SftDel";
	public static final String SOURCE 											= "Source";
	public static final String SOURCEREF 										= "SourceRef";
	public static final String TARGET 											= "Target";
	public static final String TARGETREF 										= "TargetRef";
	public static final String VERDTD 											= "VerDTD";
	public static final String VERPROTO 										= "VerProto";

	//SyncBody elements
	public static final String ITEM 											= "Item";
	public static final String META 											= "Meta";
	/**
	 * Data names both the Data class root and the Item field that holds it, so one constant keeps
	 * the two in step.
	 */
	public static final String DATA 											= "Data";
	
	//SyncBody > Commands
	public static final String ADD 												= "Add";
	public static final String ALERT 											= "Alert";
	public static final String ATOMIC 											= "Atomic";
	public static final String COPY 											= "Copy";
	/**
	 * Delete, Exec and Get each return their constant from getCommandName and use the same
	 * constant for the element they write.
	 */
	public static final String DELETE 											= "Delete";
	public static final String EXEC 											= "Exec";
	public static final String GET 												= "Get";
	public static final String MAP 												= "Map";
	public static final String MAPITEM 											= "MapItem";
	public static final String PUT 												= "Put";
	public static final String REPLACE 											= "Replace";
	public static final String RESULTS 											= "Results";
	public static final String SEARCH 											= "Search";
	public static final String SEQUENCE 										= "Sequence";
	public static final String STATUS 											= "Status";
	public static final String SYNC 											= "Sync";
	
	//Filter data
	public static final String FILTER 											= "Filter";
	/**
	 * Field, Record and FilterType are optional children of Filter, which writes them in that
	 * order after its Meta.
	 */
	public static final String FIELD 											= "Field";
	public static final String RECORD 											= "Record";
	public static final String FILTERTYPE 										= "FilterType";
	
	//Sync commands data
	public static final String CORRELATOR 										= "Correlator";
	/**
	 * Correlator is an optional child of Exec, written after Meta and before its single Item.
	 */
	public static final String MOVE 											= "Move";
	public static final String SOURCEPARENT 									= "SourceParent";
	public static final String TARGETPARENT 									= "TargetParent";

	//Meta data elements
	public static final String FORMAT 											= "Format";
	public static final String TYPE 											= "Type";
	public static final String MARK 											= "Mark";
	public static final String SIZE 											= "Size";
	public static final String ANCHOR 											= "Anchor";
	public static final String LAST 											= "Last";
	public static final String NEXT 											= "Next";
	public static final String VERSION 											= "Version";
	public static final String NEXTNONCE 										= "NextNonce";
	public static final String MAXMSGSIZE 										= "MaxMsgSize";
	public static final String MAXOBJSIZE 										= "MaxObjSize";
	public static final String EMI 												= "EMI";
	
	//Meta Info
	public static final String MEM 												= "Mem";
	/**
	 * FreeID, FreeMem and SharedMem are the children of Mem, always in the metinf namespace; Mem
	 * writes SharedMem first, then FreeMem, then FreeID.
	 */
	public static final String FREEID 											= "FreeID";
	public static final String FREEMEM 											= "FreeMem";
	public static final String SHAREDMEM 										= "SharedMem";
	
	public static final String FIELDLEVEL 										= "FieldLevel";
}
