/*
 * Estimates how many characters a SyncML message will take when written as XML, without
 * serializing it. Each overload takes one protocol element and returns 0 for null. Otherwise it
 * charges a fixed cost for the element's own tags and adds the sizes of its children, recursing
 * through Cred, Meta, Item, Source, Target and the other nested elements. Leaf values are costed
 * by three helpers: a tag pair plus the value's text, a tag pair repeated for each entry of a
 * string list, and a fixed-cost empty element for boolean flags. Getter results reach their
 * overload by declared type at compile time, so commands held as AbstractCommand go through the
 * instanceof dispatcher instead. The class has no instance state, so one instance can size any
 * number of messages.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Add;
import com.tornebex.smartman.oma.ds.protocol.elements.Alert;
import com.tornebex.smartman.oma.ds.protocol.elements.Anchor;
import com.tornebex.smartman.oma.ds.protocol.elements.Atomic;
import com.tornebex.smartman.oma.ds.protocol.elements.Chal;
import com.tornebex.smartman.oma.ds.protocol.elements.Copy;
import com.tornebex.smartman.oma.ds.protocol.elements.Cred;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Delete;
import com.tornebex.smartman.oma.ds.protocol.elements.DevInf;
import com.tornebex.smartman.oma.ds.protocol.elements.Exec;
import com.tornebex.smartman.oma.ds.protocol.elements.Field;
import com.tornebex.smartman.oma.ds.protocol.elements.Filter;
import com.tornebex.smartman.oma.ds.protocol.elements.Get;
import com.tornebex.smartman.oma.ds.protocol.elements.Item;
import com.tornebex.smartman.oma.ds.protocol.elements.Map;
import com.tornebex.smartman.oma.ds.protocol.elements.MapItem;
import com.tornebex.smartman.oma.ds.protocol.elements.Mem;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.ds.protocol.elements.Move;
import com.tornebex.smartman.oma.ds.protocol.elements.Put;
import com.tornebex.smartman.oma.ds.protocol.elements.Record;
import com.tornebex.smartman.oma.ds.protocol.elements.Replace;
import com.tornebex.smartman.oma.ds.protocol.elements.Results;
import com.tornebex.smartman.oma.ds.protocol.elements.Sequence;
import com.tornebex.smartman.oma.ds.protocol.elements.Source;
import com.tornebex.smartman.oma.ds.protocol.elements.SourceParent;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;
import com.tornebex.smartman.oma.ds.protocol.elements.Sync;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncHdr;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;
import com.tornebex.smartman.oma.ds.protocol.elements.Target;
import com.tornebex.smartman.oma.ds.protocol.elements.TargetParent;

import java.util.ArrayList;

public class SizeCalculator {

	/**
	 * Fixed cost charged once, only at the SyncML root, for the XML declaration ahead of the
	 * document; nested elements never add it.
	 */
	public static final int XML_HEADER_SIZE = 38;
	/**
	 * Per-element overhead that tagSize adds on top of twice the tag name, so a tag name of length
	 * n costs 2n+7.
	 */
	public static final int TAG_SYMBOL_SIZE = 7;

	/**
	 * Cost of an element that encloses children or text: the name counted twice plus
	 * TAG_SYMBOL_SIZE, e.g. "Add" gives 2*3+7 = 13. All text lengths in this class are
	 * String.length() values, so they count UTF-16 chars, not encoded bytes.
	 */
	protected long tagSize(String tag) {
        return 2 * tag.length() + TAG_SYMBOL_SIZE;
    }

    /**
     * Routes a command held under its base type to the matching typed overload by testing its
     * runtime class. This is required because overloads are chosen from the static type, so an
     * AbstractCommand reference would otherwise never reach them. A null command yields 0, and so
     * does a subclass that no branch lists.
     */
    public long sizeof(AbstractCommand obj) {
        if (obj == null) {
            return 0;
        }

        long size = 0;

        // -- Dispatch to correct method.
        if (obj instanceof Add) {
            size = this.sizeof((Add)obj);
        } else if (obj instanceof Alert) {
            size = this.sizeof((Alert)obj);
        } else if (obj instanceof Atomic) {
            size = this.sizeof((Atomic)obj);
        } else if (obj instanceof Copy) {
            size = this.sizeof((Copy)obj);
        } else if (obj instanceof Delete) {
            size = this.sizeof((Delete)obj);
        } else if (obj instanceof Exec) {
            size = this.sizeof((Exec)obj);
        } else if (obj instanceof Get) {
            size = this.sizeof((Get)obj);
        } else if (obj instanceof Move) {
            size = this.sizeof((Move)obj);
        } else if (obj instanceof Replace) {
            size = this.sizeof((Replace)obj);
        } else if (obj instanceof Results) {
            size = this.sizeof((Results)obj);
        } else if (obj instanceof Sequence) {
            size = this.sizeof((Sequence)obj);
        } else if (obj instanceof Status) {
            size = this.sizeof((Status)obj);
        } else if (obj instanceof Sync) {
            size = this.sizeof((Sync)obj);
        } else if (obj instanceof Put) {
            size = this.sizeof((Put)obj);
        } else if (obj instanceof Map) {
            size = this.sizeof((Map)obj);
        }

        // Stays 0 when no branch matched, so an unlisted command type adds nothing instead of
        // throwing.
        return size;
    }

    /**
     * Counts the Add tag, CmdID, optional Cred and Meta, a NoResp flag, then every Item. Each
     * child overload returns 0 when the child is absent, so missing parts cost nothing. Copy,
     * Delete, Get, Move, Put and Replace repeat this shape under their own tag.
     */
    public long sizeof(Add obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Add");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        // NoResp is an empty flag element costed by the one-argument helper: 8 + 6 = 14 when set,
        // nothing when not.
        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        // A null item list is skipped; an empty list adds 0 through the loop.
        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    /**
     * Alert adds a Correlator leaf and a Data child to the common command fields.
     */
    public long sizeof(Alert obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Alert");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof("Correlator", obj.getCorrelator());
        size += this.sizeof(obj.getData());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    /**
     * Last and Next are each a tag pair plus text. With Last "12" and Next "13": the Anchor tag is
     * 2*6+7 = 19, each leaf is 2*4+7+2 = 17, total 53.
     */
    public long sizeof(Anchor obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Anchor");

        size += this.sizeof("Last", obj.getLast());
        size += this.sizeof("Next", obj.getNext());

        return size;
    }

    /**
     * Sums nested commands through the AbstractCommand dispatcher so each is costed by its runtime
     * type. Atomic, Sequence, Sync and SyncBody pass their command lists here, so nesting is
     * summed recursively.
     */
    protected long sizeof(ArrayList<AbstractCommand> commands) {
        if (commands == null) {
            return 0;
        }

        long size = 0;
        for (AbstractCommand cmd : commands) {
            size += this.sizeof(cmd);
        }

        return size;
    }

    /**
     * Atomic costs its tag and header fields plus every nested command; Sequence below does the
     * same under its own tag.
     */
    public long sizeof(Atomic obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Atomic");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof(obj.getCommandList());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        return size;
    }

    /**
     * Only Meta is counted inside a challenge.
     */
    public long sizeof(Chal obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Chal");

        size += this.sizeof(obj.getMeta());

        return size;
    }

    public long sizeof(Copy obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Copy");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    /**
     * Cred contributes its Data and Meta. SyncHdr and every command with credentials pass their
     * Cred here, so it is counted wherever it appears.
     */
    public long sizeof(Cred obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Cred");

        size += this.sizeof(obj.getData());
        size += this.sizeof(obj.getMeta());

        return size;
    }

    public long sizeof(Data obj) {
        if (obj == null) {
            return 0;
        }
        // Data uses the flag helper, 8 + 4 = 12, rather than tagSize, which would give 15; its
        // anchor, device info and text are added on top.
        long size = this.sizeof("Data");

        size += this.sizeof(obj.getAnchor());
        size += this.sizeof(obj.getDevInf());

        // Content is counted as stored, one unit per char; a null content adds nothing.
        String content = obj.getContent();
        if (content != null) {
            size += content.length();
        }

        return size;
    }

    public long sizeof(Delete obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Delete");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(DevInf obj) {
        if (obj == null) {
            return 0;
        }
        // Only the enclosing tag is counted.
        long size = this.tagSize("DevInf");

        return size;
    }

    /**
     * Exec adds a Correlator leaf to the common command fields.
     */
    public long sizeof(Exec obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Exec");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof("Correlator", obj.getCorrelator());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    /**
     * Field and Record each wrap a single Item, so each costs its tag plus that Item's full cost.
     */
    public long sizeof(Field obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Field");

        size += this.sizeof(obj.getItem());

        return size;
    }

    /**
     * Filter sums its Field, FilterType text, Meta and Record; Target passes its Filter here.
     */
    public long sizeof(Filter obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Filter");

        size += this.sizeof(obj.getField());
        size += this.sizeof("FilterType", obj.getFilterType());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof(obj.getRecord());

        return size;
    }

    public long sizeof(Get obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Get");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    /**
     * Item holds up to six optional children, and each absent one adds 0.
     */
    public long sizeof(Item obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Item");

        size += this.sizeof(obj.getData());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof(obj.getSource());
        size += this.sizeof(obj.getSourceParent());
        size += this.sizeof(obj.getTarget());
        size += this.sizeof(obj.getTargetParent());

        // MoreData is a flag element: 8 + 8 = 16 when set, nothing otherwise.
        if (obj.hasMoreData()) {
            size += this.sizeof("MoreData");
        }

        return size;
    }

    /**
     * Map carries Target and Source directly and a list of MapItem entries instead of Item. The
     * order of the additions does not change the total.
     */
    public long sizeof(Map obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Map");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        size += this.sizeof(obj.getTarget());
        size += this.sizeof(obj.getSource());

        ArrayList<MapItem> items = obj.getMapItems();
        if (items != null) {
            for (MapItem item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(MapItem obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("MapItem");

        size += this.sizeof(obj.getSource());
        size += this.sizeof(obj.getTarget());

        return size;
    }

    /**
     * FreeID and FreeMem are costed by their text via the two-argument helpers; SharedMem is a
     * flag, 8 + 9 = 17 when set.
     */
    public long sizeof(Mem obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Mem");

        size += this.sizeof("FreeID", obj.getFreeID());
        size += this.sizeof("FreeMem", obj.getFreeMem());

        if (obj.isSharedMem()) {
            size += this.sizeof("SharedMem");
        }

        return size;
    }

    /**
     * Meta holds most of the numeric and text leaves. Every null getter adds 0, so a Meta with
     * nothing set costs only its tag, 2*4+7 = 15.
     */
    public long sizeof(Meta obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Meta");

        size += this.sizeof(obj.getAnchor());
        size += this.sizeof("EMI", obj.getEmi());
        size += this.sizeof("Format", obj.getFormat());
        size += this.sizeof("Mark", obj.getMark());
        size += this.sizeof("MaxMsgSize", obj.getMaxMsgSize());
        size += this.sizeof("MaxObjSize", obj.getMaxObjSize());

        size += this.sizeof(obj.getMem());

        size += this.sizeof("NextNonce", obj.getNextNonce());
        size += this.sizeof("Size", obj.getSize());
        size += this.sizeof("Type", obj.getType());
        size += this.sizeof("Version", obj.getVersion());

        return size;
    }

    public long sizeof(Put obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Put");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Move obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Move");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Record obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Record");

        size += this.sizeof(obj.getItem());

        return size;
    }

    public long sizeof(Replace obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Replace");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    /**
     * The reference fields go through whichever two-argument helper matches the getter's declared
     * type (String, Number or ArrayList<String>).
     */
    public long sizeof(Results obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Results");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof("CmdRef", obj.getCmdRef());
        size += this.sizeof("MsgRef", obj.getMsgRef());
        size += this.sizeof("SourceRef", obj.getSourceRef());
        size += this.sizeof("TargetRef", obj.getTargetRef());

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Sequence obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Sequence");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof(obj.getCommandList());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        return size;
    }

    public long sizeof(Source obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Source");

        size += this.sizeof("LocName", obj.getLocName());
        size += this.sizeof("LocURI", obj.getLocURI());

        return size;
    }

    public long sizeof(SourceParent obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("SourceParent");

        size += this.sizeof("LocURI", obj.getLocURI());

        return size;
    }

    /**
     * Status counts the most children: besides the common command fields and references, it adds
     * Data, a Chal and the Cmd name.
     */
    public long sizeof(Status obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Status");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof(obj.getData());
        size += this.sizeof("CmdRef", obj.getCmdRef());
        size += this.sizeof("MsgRef", obj.getMsgRef());
        size += this.sizeof("SourceRef", obj.getSourceRef());
        size += this.sizeof("TargetRef", obj.getTargetRef());
        size += this.sizeof(obj.getChal());
        size += this.sizeof("Cmd", obj.getCmd());

        ArrayList<Item> items = obj.getItems();
        if (items != null) {
            for (Item item : items) {
                size += this.sizeof(item);
            }
        }
        return size;
    }

    /**
     * Cost of an empty flag element: 8 plus the name length, e.g. "Final" gives 13. A null name
     * costs 0.
     */
    protected long sizeof(String simpleTag) {
        if (simpleTag == null) {
            return 0;
        }

        return 8 + simpleTag.length();
    }

    /**
     * Cost of a repeated leaf: one full tag pair per entry plus each entry's text. With tag
     * "SourceRef" (2*9+7 = 25) and entries "a" and "bc", the result is 2*25 + 1 + 2 = 53. A null
     * or empty list costs 0.
     */
    protected long sizeof(String tag, ArrayList<String> items) {
        if (items == null || items.isEmpty()) {
            return 0;
        }

        long size = items.size() * this.tagSize(tag);
        for (String entry : items) {
            size += entry.length();
        }

        return size;
    }

    /**
     * A number is costed by the length of its toString() text, e.g. "MaxMsgSize" with 4096 gives
     * 2*10+7 + 4 = 31.
     */
    protected long sizeof(String tag, Number value) {
        if (value == null) {
            return 0;
        }

        return this.tagSize(tag) + value.toString().length();
    }

    /**
     * Text leaf: tag pair plus value length. A null value means the element is absent, so its tag
     * is not counted either.
     */
    protected long sizeof(String tag, String value) {
        if (value == null) {
            return 0;
        }
        return this.tagSize(tag) + value.length();
    }

    /**
     * Counts the SyncBody tag, a Final flag when set, then every command through the dispatcher.
     */
    public long sizeof(SyncBody obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("SyncBody");

        if (obj.isFinal()) {
            size += this.sizeof("Final");
        }

        size += this.sizeof(obj.getCommandList());
        return size;
    }

    /**
     * Sums the header's Cred, Meta, MsgID, RespURI, SessionID, Source, Target, VerDTD and
     * VerProto, plus a NoResp flag.
     */
    public long sizeof(SyncHdr obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("SyncHdr");

        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());

        size += this.sizeof("MsgID", obj.getMsgID());
        size += this.sizeof("RespURI", obj.getRespURI());
        size += this.sizeof("SessionID", obj.getSessionId());

        size += this.sizeof(obj.getSource());
        size += this.sizeof(obj.getTarget());

        size += this.sizeof("VerDTD", obj.getVerDTD());
        size += this.sizeof("VerProto", obj.getVerProto());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        return size;
    }

    /**
     * Sync wraps nested commands as Atomic does, and also counts Target, Source and
     * NumberOfChanges.
     */
    public long sizeof(Sync obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Sync");

        size += this.sizeof("CmdID", obj.getCmdID());
        size += this.sizeof(obj.getCred());
        size += this.sizeof(obj.getMeta());
        size += this.sizeof(obj.getCommandList());

        if (obj.isNoResp()) {
            size += this.sizeof("NoResp");
        }

        size += this.sizeof(obj.getTarget());
        size += this.sizeof(obj.getSource());

        size += this.sizeof("NumberOfChanges", obj.getNumberOfChanges());

        return size;
    }

    /**
     * Entry point for a whole message: root tag plus the one-time XML_HEADER_SIZE, then header and
     * body. With both absent the result is 2*6+7 + 38 = 57.
     */
    public long sizeof(SyncML obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("SyncML") + XML_HEADER_SIZE;

        size += this.sizeof(obj.getSyncHdr());
        size += this.sizeof(obj.getSyncBody());

        return size;
    }

    /**
     * Target adds an optional Filter to the LocName and LocURI leaves that Source also has.
     */
    public long sizeof(Target obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("Target");

        size += this.sizeof(obj.getFilter());
        size += this.sizeof("LocName", obj.getLocName());
        size += this.sizeof("LocURI", obj.getLocURI());

        return size;
    }

    /**
     * TargetParent, like SourceParent, holds only a LocURI.
     */
    public long sizeof(TargetParent obj) {
        if (obj == null) {
            return 0;
        }
        long size = this.tagSize("TargetParent");

        size += this.sizeof("LocURI", obj.getLocURI());

        return size;
    }
}
