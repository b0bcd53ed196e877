/*
 * Estimates how many characters a SyncML message tree would take when written out as text. It
 * walks the tree recursively and adds up a cost for each element. Each public sizeof overload
 * handles one element type: it charges that element's own open and close tags through tagSize,
 * then adds its children, and any null child counts as zero. Leaf values go through the protected
 * text, number, empty-tag and list helpers. Command lists are routed through the AbstractCommand
 * dispatcher, which lets Atomic and Sequence hold further commands at any depth. The root adds a
 * fixed header allowance once, and the class keeps no instance state, so each result depends only
 * on the argument passed in.
 */
package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.oma.dm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.dm.protocol.elements.Add;
import com.tornebex.smartman.oma.dm.protocol.elements.Alert;
import com.tornebex.smartman.oma.dm.protocol.elements.Anchor;
import com.tornebex.smartman.oma.dm.protocol.elements.Atomic;
import com.tornebex.smartman.oma.dm.protocol.elements.Chal;
import com.tornebex.smartman.oma.dm.protocol.elements.Copy;
import com.tornebex.smartman.oma.dm.protocol.elements.Cred;
import com.tornebex.smartman.oma.dm.protocol.elements.Data;
import com.tornebex.smartman.oma.dm.protocol.elements.Delete;
import com.tornebex.smartman.oma.dm.protocol.elements.Exec;
import com.tornebex.smartman.oma.dm.protocol.elements.Field;
import com.tornebex.smartman.oma.dm.protocol.elements.Filter;
import com.tornebex.smartman.oma.dm.protocol.elements.Get;
import com.tornebex.smartman.oma.dm.protocol.elements.Item;
import com.tornebex.smartman.oma.dm.protocol.elements.Mem;
import com.tornebex.smartman.oma.dm.protocol.elements.Meta;
import com.tornebex.smartman.oma.dm.protocol.elements.Move;
import com.tornebex.smartman.oma.dm.protocol.elements.Record;
import com.tornebex.smartman.oma.dm.protocol.elements.Replace;
import com.tornebex.smartman.oma.dm.protocol.elements.Results;
import com.tornebex.smartman.oma.dm.protocol.elements.Sequence;
import com.tornebex.smartman.oma.dm.protocol.elements.Source;
import com.tornebex.smartman.oma.dm.protocol.elements.SourceParent;
import com.tornebex.smartman.oma.dm.protocol.elements.Status;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncHdr;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncML;
import com.tornebex.smartman.oma.dm.protocol.elements.Target;
import com.tornebex.smartman.oma.dm.protocol.elements.TargetParent;

import java.util.ArrayList;

/**
 * Calculates the size of a DOM (tree). Header labels are added to the node and content
 * size of a node. Invalid DOMs may have a wrong size calculated. The size is calculated
 * as string size (not the xml size.)
 */
public class SizeCalculator {
    /**
     * Fixed characters charged for each open and close tag pair, on top of twice the name's
     * length; for "Data", tagSize gives 2*4+5 = 13, which is the length of "<Data></Data>".
     */
    public static final int TAG_SYMBOL_SIZE = 5; // <, >, 2 x / and end of line

    /**
     * Charged once, only by the SyncML root overload, so no nested element ever pays it.
     */
    public static final int XML_HEADER_SIZE = 38;

    /**
     * Entry point for a whole message; a SyncML with neither header nor body still costs 2*6+5+38
     * = 55.
     */
    public long sizeof(SyncML node) {
        if (node == null) {
            return 0;
        }

        String name = "SyncML";
        long size = tagSize(name) + XML_HEADER_SIZE; //content is placed inside the SyncML tag

        size += sizeof(node.getSyncHdr());
        size += sizeof(node.getSyncBody());
        return size;
    }

    /**
     * Each absent child or null value adds 0, so optional header parts drop out while the SyncHdr
     * tags themselves are always charged.
     */
    public long sizeof(SyncHdr node) {
        if (node == null) {
            return 0;
        }

        String name = "SyncHdr";
        long size = tagSize(name);

        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());
        size += sizeof("MsgID", node.getMsgID());
        size += sizeof("RespURI", node.getRespURI());
        size += sizeof("SessionID", node.getSessionId());
        size += sizeof(node.getSource());
        size += sizeof(node.getTarget());
        size += sizeof("VerDTD", node.getVerDTD());
        size += sizeof("VerProto", node.getVerProto());
        return size;
    }

    /**
     * Credentials are sized from their Data and Meta only; a Cred with both absent still costs its
     * own tags, 2*4+5 = 13.
     */
    public long sizeof(Cred node) {
        if (node == null) {
            return 0;
        }

        String name = "Cred";
        long size = tagSize(name);

        size += sizeof(node.getData());
        size += sizeof(node.getMeta());
        return size;
    }

    /**
     * Data charges no tags of its own first, because sizeof(name, content) counts tags and text
     * together; a Data whose content is null therefore adds nothing, not even tags, and content
     * "abc" gives 13+3 = 16.
     */
    public long sizeof(Data node) {
        if (node == null) {
            return 0;
        }

        String name = "Data";
        String content = node.getContent();
        return sizeof(name, content);
    }

    public long sizeof(Meta node) {
        if (node == null) {
            return 0;
        }

        String name = "Meta";
        long size = tagSize(name);

        // Anchor and Mem are nested elements sized recursively; the remaining children are leaf
        // values, each charged with its own tags only when present.
        size += sizeof(node.getAnchor());
        size += sizeof("EMI", node.getEmi());
        size += sizeof("Format", node.getFormat());
        size += sizeof("Mark", node.getMark());
        size += sizeof("MaxMsgSize", node.getMaxMsgSize());
        size += sizeof("MaxObjSize", node.getMaxObjSize());
        size += sizeof(node.getMem());
        size += sizeof("NextNonce", node.getNextNonce());
        size += sizeof("Size", node.getSize());
        size += sizeof("Type", node.getType());
        size += sizeof("Version", node.getVersion());

        return size;
    }

    public long sizeof(Anchor node) {
        if (node == null) {
            return 0;
        }

        String name = "Anchor";
        long size = tagSize(name);

        // Last and Next are leaf values, each counted only when non-null.
        size += sizeof("Last", node.getLast());
        size += sizeof("Next", node.getNext());

        return size;
    }

    public long sizeof(Mem node) {
        if (node == null) {
            return 0;
        }

        String name = "Mem";
        long size = tagSize(name);

        size += sizeof("FreeID", node.getFreeID());
        size += sizeof("FreeMem", node.getFreeMem());

        // SharedMem carries no content, so it is charged as an empty element, 6+9 = 15, and only
        // when the flag is set.
        if(node.isSharedMem()) {
            size += sizeof("SharedMem");
        }

        return size;
    }

    public long sizeof(Source node) {
        if (node == null) {
            return 0;
        }

        String name = "Source";
        long size = tagSize(name);

        size += sizeof("LocName", node.getLocName());
        size += sizeof("LocURI", node.getLocURI());

        return size;
    }

    /**
     * Unlike Source, Target can carry a Filter, and a Filter can reach Items through Field and
     * Record, so the recursion can go Target, Filter, Record, Item and back to Target, bounded
     * only by the depth of the tree.
     */
    public long sizeof(Target node) {
        if (node == null) {
            return 0;
        }

        String name = "Target";
        long size = tagSize(name);

        size += sizeof(node.getFilter());
        size += sizeof("LocName", node.getLocName());
        size += sizeof("LocURI", node.getLocURI());

        return size;
    }

    public long sizeof(Filter node) {
        if (node == null) {
            return 0;
        }

        String name = "Filter";
        long size = tagSize(name);

        size += sizeof(node.getField());
        size += sizeof("FilterType", node.getFilterType());
        size += sizeof(node.getMeta());
        size += sizeof(node.getRecord());

        return size;
    }

    public long sizeof(Field node) {
        if (node == null) {
            return 0;
        }

        String name = "Field";
        long size = tagSize(name);
        size += sizeof(node.getItem());
        return size;
    }

    /**
     * Item is reached from commands, Field and Record alike; its Source and Target reuse the same
     * overloads as the header, and its parents add just their tags and LocURI.
     */
    public long sizeof(Item node) {
        if(node == null) {
            return 0;
        }

        String name = "Item";
        long size = tagSize(name);
        size += sizeof(node.getData());
        size += sizeof(node.getMeta());
        size += sizeof(node.getSource());
        size += sizeof(node.getSourceParent());
        size += sizeof(node.getTarget());
        size += sizeof(node.getTargetParent());
        return size;
    }

    public long sizeof(SourceParent node) {
        if (node == null) {
            return 0;
        }

        String name = "SourceParent";
        long size = tagSize(name);

        size += sizeof("LocURI", node.getLocURI());

        return size;
    }

    public long sizeof(TargetParent node) {
        if (node == null) {
            return 0;
        }

        String name = "TargetParent";
        long size = tagSize(name);

        size += sizeof("LocURI", node.getLocURI());

        return size;
    }

    /**
     * Record, like Field, wraps exactly one Item, and a null Item adds 0.
     */
    public long sizeof(Record node) {
        if(node == null) {
            return 0;
        }

        String name = "Record";
        long size = tagSize(name);
        size += sizeof(node.getItem());
        return size;
    }

    public long sizeof(SyncBody node) {
        if (node == null) {
            return 0;
        }

        String name = "SyncBody";
        long size = tagSize(name);

        // Final is an empty element, charged as 6+5 = 11 only when the flag is set.
        if (node.isFinal()) {
            size += sizeof("Final");
        }

        // The command list's wrapper adds no tags of its own; only the commands inside it are
        // summed.
        size += sizeof(node.getCommandList());

        return size;
    }

    /**
     * Routes a command to its concrete overload by runtime type; command lists hold the abstract
     * type, and Java picks overloads at compile time, so without this chain every list entry would
     * land here. A command class missing from the chain falls through and counts as 0.
     */
    public long sizeof(AbstractCommand node) {
        long size = 0;
        if (node == null) {
            return size;
        }

        if (node instanceof Add) {
            size = sizeof((Add)node);
        } else if (node instanceof Alert) {
            size = sizeof((Alert)node);
        } else if (node instanceof Atomic) {
            size = sizeof((Atomic)node);
        } else if (node instanceof Copy) {
            size = sizeof((Copy)node);
        } else if (node instanceof Delete) {
            size = sizeof((Delete)node);
        } else if (node instanceof Exec) {
            size = sizeof((Exec)node);
        } else if (node instanceof Get) {
            size = sizeof((Get)node);
        } else if (node instanceof Move) {
            size = sizeof((Move)node);
        } else if (node instanceof Replace) {
            size = sizeof((Replace)node);
        } else if (node instanceof Results) {
            size = sizeof((Results)node);
        } else if (node instanceof Sequence) {
            size = sizeof((Sequence)node);
        } else if (node instanceof Status) {
            size = sizeof((Status) node);
        }
        return size;
    }

    /**
     * Add, Copy, Delete, Get, Move and Replace follow the same pattern: tags, CmdID, Cred, Meta,
     * then each Item.
     */
    public long sizeof(Add node) {
        if (node == null) {
            return 0;
        }

        String name = "Add";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        // A null item list is skipped, and null entries inside it add 0 through sizeof(Item).
        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    /**
     * Alert extends the common command pattern with a Correlator value and a single Data child
     * counted before the items.
     */
    public long sizeof(Alert node) {
        if (node == null) {
            return 0;
        }

        String name = "Alert";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());
        size += sizeof("Correlator", node.getCorrelator());

        size += sizeof(node.getData());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    /**
     * Atomic holds commands rather than items, and it recurses through the list helper and the
     * dispatcher, so nested Atomic or Sequence blocks are summed at any depth.
     */
    public long sizeof(Atomic node) {
        if (node == null) {
            return 0;
        }

        String name = "Atomic";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());
        size += sizeof(node.getCommandList());

        return size;
    }

    public long sizeof(Copy node) {
        if (node == null) {
            return 0;
        }

        String name = "Copy";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Delete node) {
        if (node == null) {
            return 0;
        }

        String name = "Delete";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    /**
     * Exec adds a Correlator value to the common command pattern before its items.
     */
    public long sizeof(Exec node) {
        if (node == null) {
            return 0;
        }

        String name = "Exec";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        size += sizeof("Correlator", node.getCorrelator());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Get node) {
        if (node == null) {
            return 0;
        }

        String name = "Get";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());
        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Move node) {
        if (node == null) {
            return 0;
        }

        String name = "Move";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    public long sizeof(Replace node) {
        if (node == null) {
            return 0;
        }

        String name = "Replace";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    /**
     * Results adds the four reference values between Meta and the items.
     */
    public long sizeof(Results node) {
        if (node == null) {
            return 0;
        }

        String name = "Results";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        size += sizeof("CmdRef", node.getCmdRef());
        size += sizeof("MsgRef", node.getMsgRef());
        size += sizeof("SourceRef", node.getSourceRef());
        size += sizeof("TargetRef", node.getTargetRef());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    /**
     * Sequence is sized the same way as Atomic, with only the tag name differing.
     */
    public long sizeof(Sequence node) {
        if (node == null) {
            return 0;
        }

        String name = "Sequence";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        size += sizeof(node.getCommandList());

        return size;
    }

    /**
     * Status has the most children of any command: Data, the four references, a Chal, the Cmd
     * value and the items are all added on top of the common fields.
     */
    public long sizeof(Status node) {
        if (node == null) {
            return 0;
        }

        String name = "Status";
        long size = tagSize(name);

        size += sizeof("CmdID", node.getCmdID());
        size += sizeof(node.getCred());
        size += sizeof(node.getMeta());

        size += sizeof(node.getData());
        size += sizeof("CmdRef", node.getCmdRef());
        size += sizeof("MsgRef", node.getMsgRef());
        size += sizeof("SourceRef", node.getSourceRef());
        size += sizeof("TargetRef", node.getTargetRef());

        size += sizeof(node.getChal());
        size += sizeof("Cmd", node.getCmd());

        ArrayList<Item> items = node.getItems();
        if (items != null) {
            for (Item item: items) {
                size += sizeof(item);
            }
        }

        return size;
    }

    /**
     * A challenge is sized from its Meta alone, so an empty Chal costs 2*4+5 = 13.
     */
    public long sizeof(Chal node) {
        if (node == null) {
            return 0;
        }

        String name = "Chal";
        long size = tagSize(name);

        size += sizeof(node.getMeta());

        return size;
    }

    /**
     * Cost of an element's open and close tags without content; being protected, it can be
     * overridden to change the tag cost of every element at once; "SyncHdr" gives 2*7+5 = 19.
     */
    protected long tagSize(String name) {
        return 2 * name.length() + TAG_SYMBOL_SIZE; //<name> content </name>
    }

    /**
     * A null content means the element is absent and yields 0, while an empty string still charges
     * the tags; "MsgID" with "1" gives 2*5+5+1 = 16.
     */
    protected long sizeof(String tag, String content) {
        if (content == null) {
            return 0;
        }

        long size = tagSize(tag);
        size += content.length();
        return size;
    }

    /**
     * Numbers are charged by the length of their decimal string, minus sign included; 1024 under
     * "MaxMsgSize" gives 2*10+5+4 = 29.
     */
    protected long sizeof(String tag, Long content) {
        if (content == null) {
            return 0;
        }

        long size = tagSize(tag);
        size += content.toString().length();
        return size;
    }

    /**
     * Empty elements such as Final and SharedMem are charged a fixed 6 plus the name's length, not
     * tagSize.
     */
    protected long sizeof(String simpleTag) {
        if (simpleTag == null) {
            return 0;
        }

        long size = 6 + simpleTag.length(); // <tag />\n
        return size;
    }

    /**
     * Sizes a repeated leaf element: each string gets its own pair of tags, and a null or empty
     * list gives 0; ["a","bc"] under "CmdRef" gives 2*(2*6+5)+3 = 37.
     */
    protected long sizeof(String tag, ArrayList<String> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }

        long size = list.size() * tagSize(tag);
        for (String str: list) {
            size += str.length();
        }
        return size;
    }

    /**
     * Each command goes through the dispatcher, so a null entry adds 0, as does a null list.
     */
    protected long sizeof(ArrayList<AbstractCommand> list) {
        if (list == null) {
            return 0;
        }

        long lSize = 0;
        for (AbstractCommand command: list) {
            lSize += sizeof(command);
        }
        return lSize;
    }
}
