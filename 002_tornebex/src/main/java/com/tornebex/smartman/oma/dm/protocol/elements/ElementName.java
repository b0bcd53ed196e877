/*
 * Collects the tag names used when binding and writing SyncML elements, so annotations such as
 * @Root and @Element and the toNode and toXml writers share one spelling for each tag.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

/**
 * This interface lists the SyncML element names.
 */
public interface ElementName{

    String SYNCML = "SyncML";
    String SYNCHDR = "SyncHdr";
    String SYNCBODY = "SyncBody";
    String CMD = "Cmd";
    String CHAL = "Chal";
    /**
     * Add, Alert, Atomic, Copy and Delete each write this as their first child, holding the
     * command ID as text.
     */
    String CMDID = "CmdID";
    String CMDREF = "CmdRef";
    String CRED = "Cred";
    String FINAL = "Final";
    String LANG = "Lang";
    String LOCNAME = "LocName";
    String LOCURI = "LocURI";
    String MOREDATA = "MoreData";
    String MSGID = "MsgID";
    String MSGREF = "MsgRef";
    String NORESP = "NoResp";
    String NORESULTS = "NoResults";
    String NUMBEROFCHANGES = "NumberOfChanges";
    String RESPURI = "RespURI";
    String SESSIONID = "SessionID";
    String SFTDEL = "SftDel";
    String SOURCE = "Source";
    String SOURCEREF = "SourceRef";
    String TARGET = "Target";
    String TARGETREF = "TargetRef";
    String VERDTD = "VerDTD";
    String VERPROTO = "VerProto";
    String ITEM = "Item";
    String META = "Meta";
    /**
     * Data writes its element under this name, and Cred and Alert nest such an element.
     */
    String DATA = "Data";
    String ADD = "Add";
    String ALERT = "Alert";
    String ATOMIC = "Atomic";
    String COPY = "Copy";
    String DELETE = "Delete";
    String EXEC = "Exec";
    String GET = "Get";
    String MAP = "Map";
    String MAPITEM = "MapItem";
    String PUT = "Put";
    String REPLACE = "Replace";
    String RESULTS = "Results";
    String SEARCH = "Search";
    String SEQUENCE = "Sequence";
    String STATUS = "Status";
    String SYNC = "Sync";
    String FILTER = "Filter";
    String FIELD = "Field";
    String RECORD = "Record";
    String FILTERTYPE = "FilterType";
    /**
     * Alert uses this name for its optional correlator text child.
     */
    String CORRELATOR = "Correlator";
    String MOVE = "Move";
    String SOURCEPARENT = "SourceParent";
    String TARGETPARENT = "TargetParent";
    String FORMAT = "Format";
    String TYPE = "Type";
    String MARK = "Mark";
    String SIZE = "Size";
    String ANCHOR = "Anchor";
    String LAST = "Last";
    String NEXT = "Next";
    String VERSION = "Version";
    String NEXTNONCE = "NextNonce";
    String MAXMSGSIZE = "MaxMsgSize";
    String MAXOBJSIZE = "MaxObjSize";
    String EMI = "EMI";
    String MEM = "Mem";
    String FREEID = "FreeID";
    String FREEMEM = "FreeMem";
    String SHAREDMEM = "SharedMem";
    String FIELDLEVEL = "FieldLevel";
    /**
     * This is a namespace reference rather than a tag name; Anchor places its Last and Next
     * children in this namespace.
     */
    String NAMESPACE_SYNCML_METINF = "syncml:metinf";

}
