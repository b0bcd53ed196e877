/*
 * Estimates the character length of a SyncML message as XML without serializing it. The estimate
 * is built by walking the element tree through overloaded sizeof methods. Each element adds its
 * opening and closing tag via tagSize plus the sizes of its children, and a null element or null
 * leaf value adds 0. The SyncML root also adds fixed header and namespace counts. Commands are
 * routed by runtime type through sizeof(AbstractCommand), and Atomic, Sequence and SyncBody
 * recurse through command lists. Text is counted with String.length, which gives UTF-16 chars, not
 * encoded bytes.
 */
package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.winphone.mdm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Add;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Alert;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Anchor;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Atomic;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Chal;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Copy;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Cred;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Data;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Delete;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Exec;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Field;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Filter;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Get;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Item;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Mem;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Meta;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Move;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Record;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Replace;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Results;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Sequence;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Source;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SourceParent;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Status;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncBody;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncHdr;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncML;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Target;
import com.tornebex.smartman.winphone.mdm.protocol.elements.TargetParent;

import java.util.ArrayList;

public class SizeCalculator {
	
	public static final int TAG_SYMBOL_SIZE = 5; // <, >, <, / and >
	
	/**
	 * Added once per message, only in sizeof(SyncML).
	 */
	public static final int XML_HEADER_SIZE = 38;
	/**
	 * Like the header count, added only at the root.
	 */
	public static final int NAMESPACE_SYNCML_SIZE = 25;
	
	/**
	 * Total = root tag pair + header + namespace + header subtree + body subtree. Nested elements
	 * never add the two constants.
	 */
	public long sizeof(SyncML obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("SyncML");
		size+=XML_HEADER_SIZE;
		size+=NAMESPACE_SYNCML_SIZE;
		
		size+=sizeof(obj.getSyncHdr());
		size+=sizeof(obj.getSyncBody());
		return size;
	}
	
	/**
	 * Each optional header field adds nothing when null, so a minimal header costs only the 17
	 * characters of its own tag pair plus whatever fields are set.
	 */
	public long sizeof(SyncHdr obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("SyncHdr");
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		size+=sizeof("MsgID", obj.getMsgID());
		size+=sizeof("RespURI", obj.getRespURI());
		size+=sizeof("SessionID", obj.getSessionId());
		size+=sizeof(obj.getSource());
		size+=sizeof(obj.getTarget());
		size+=sizeof("VerDTD", obj.getVerDTD());
		size+=sizeof("VerProto", obj.getVerProto());
		return size;
	}
	
	public long sizeof(Cred obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Cred");
		size+=sizeof(obj.getData());
		size+=sizeof(obj.getMeta());
		return size;
	}
	
	/**
	 * Data has no children, so its size is the tag pair plus content length. Example: content
	 * "abc" gives 13 + 3 = 16.
	 */
	public long sizeof(Data obj){
		if(obj==null){
			return 0;
		}
		return sizeof("Data", obj.getContent());
	}
	
	/**
	 * Leaf fields go through the (tag, value) overloads, so the overload used for each one follows
	 * that getter's declared type.
	 */
	public long sizeof(Meta obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Meta");
		size+=sizeof(obj.getAnchor());
		size+=sizeof("EMI", obj.getEmi());
		size+=sizeof("Format", obj.getFormat());
		size+=sizeof("Mark", obj.getMark());
		size+=sizeof("MaxMsgSize", obj.getMaxMsgSize());
		size+=sizeof("MaxObjSize", obj.getMaxObjSize());
		size+=sizeof(obj.getMem());
		size+=sizeof("NextNonce", obj.getNextNonce());
		size+=sizeof("Size", obj.getSize());
		size+=sizeof("Type", obj.getType());
		size+=sizeof("Version", obj.getVersion());
		return size;
	}
	
	public long sizeof(Anchor obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Anchor");
		size+=sizeof("Last", obj.getLast());
		size+=sizeof("Next", obj.getNext());
		return size;
	}
	
	/**
	 * SharedMem is a flag, so it is counted as an empty element only when true.
	 */
	public long sizeof(Mem obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Mem");
		size+=sizeof("FreeID", obj.getFreeID());
		size+=sizeof("FreeMem", obj.getFreeMem());
		if(obj.isSharedMem()){
			size+=sizeof("SharedMem");
		}
		return size;
	}
	
	public long sizeof(Source obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Source");
		size+=sizeof("LocName", obj.getLocName());
		size+=sizeof("LocURI", obj.getLocURI());
		return size;
	}
	
	public long sizeof(Target obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Target");
		size+=sizeof(obj.getFilter());
		size+=sizeof("LocName", obj.getLocName());
		size+=sizeof("LocURI", obj.getLocURI());
		return size;
	}
	
	public long sizeof(Filter obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Filter");
		size+=sizeof(obj.getField());
		size+=sizeof("FilterType", obj.getFilterType());
		size+=sizeof(obj.getMeta());
		size+=sizeof(obj.getRecord());
		return size;
	}
	
	public long sizeof(Field obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Field");
		size+=sizeof(obj.getItem());
		return size;
	}
	
	/**
	 * Every child is optional, and an Item with none set still costs 13 for its tag pair.
	 */
	public long sizeof(Item obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Item");
		size+=sizeof(obj.getData());
		size+=sizeof(obj.getMeta());
		size+=sizeof(obj.getSource());
		size+=sizeof(obj.getSourceParent());
		size+=sizeof(obj.getTarget());
		size+=sizeof(obj.getTargetParent());
		return size;
	}
	
	public long sizeof(SourceParent obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("SourceParent");
		size+=sizeof("LocURI", obj.getLocURI());
		return size;
	}
	
	public long sizeof(TargetParent obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("TargetParent");
		size+=sizeof("LocURI", obj.getLocURI());
		return size;
	}
	
	public long sizeof(Record obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Record");
		size+=sizeof(obj.getItem());
		return size;
	}
	
	/**
	 * Final is counted as an empty element only when the flag is set; the commands are then summed
	 * in list order.
	 */
	public long sizeof(SyncBody obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("SyncBody");
		if(obj.isFinal()){
			size+=sizeof("Final");
		}
		size+=sizeof(obj.getCommandList());
		
		return size;
	}
	
	/**
	 * The first matching instanceof check wins. A command of any other subtype falls through and
	 * adds 0, so new command classes need a branch here.
	 */
	public long sizeof(AbstractCommand obj){
		if(obj==null){
			return 0;
		}
		long size = 0;
		
		if(obj instanceof Add){
			size = sizeof((Add)obj);
		}
		else if(obj instanceof Alert){
			size = sizeof((Alert)obj);
		}
		else if(obj instanceof Atomic){
			size = sizeof((Atomic)obj);
		}
		else if(obj instanceof Copy){
			size = sizeof((Copy)obj);
		}
		else if(obj instanceof Delete){
			size = sizeof((Delete)obj);
		}
		else if(obj instanceof Exec){
			size = sizeof((Exec)obj);
		}
		else if(obj instanceof Get){
			size = sizeof((Get)obj);
		}
		else if(obj instanceof Move){
			size = sizeof((Move)obj);
		}
		else if(obj instanceof Replace){
			size = sizeof((Replace)obj);
		}
		else if(obj instanceof Results){
			size = sizeof((Results)obj);
		}
		else if(obj instanceof Sequence){
			size = sizeof((Sequence)obj);
		}		
		else if(obj instanceof Status){
			size = sizeof((Status)obj);
		}		
		return size;
	}
	
	/**
	 * Add, Copy, Delete, Get, Move and Replace share the same shape: tag pair, CmdID, Cred, Meta,
	 * then each Item. A null item list adds nothing.
	 */
	public long sizeof(Add obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Add");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	/**
	 * Unlike the plain item commands, Alert also counts Correlator and a direct Data child.
	 */
	public long sizeof(Alert obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Alert");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		size+=sizeof("Correlator", obj.getCorrelator());
		
		size+=sizeof(obj.getData());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	/**
	 * Atomic and Sequence hold nested commands, so their size recurses through the list overload
	 * and the dispatcher to any depth.
	 */
	public long sizeof(Atomic obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Atomic");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		size+=sizeof(obj.getCommandList());
		
		return size;
	}
	
	public long sizeof(Copy obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Copy");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Delete obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Delete");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Exec obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Exec");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		size+=sizeof("Correlator", obj.getCorrelator());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Get obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Get");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Move obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Move");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Replace obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Replace");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	/**
	 * Adds the four reference fields on top of the common command fields before the items.
	 */
	public long sizeof(Results obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Results");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		size+=sizeof("CmdRef", obj.getCmdRef());
		size+=sizeof("MsgRef", obj.getMsgRef());
		size+=sizeof("SourceRef", obj.getSourceRef());
		size+=sizeof("TargetRef", obj.getTargetRef());
		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Sequence obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Sequence");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		
		size+=sizeof(obj.getCommandList());
		
		return size;
	}
	
	/**
	 * Status is the widest element here: common fields, Data, four references, an optional Chal
	 * and the Cmd name, then items.
	 */
	public long sizeof(Status obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Status");
		
		size+=sizeof("CmdID", obj.getCmdID());
		size+=sizeof(obj.getCred());
		size+=sizeof(obj.getMeta());
		size+=sizeof(obj.getData());
		size+=sizeof("CmdRef", obj.getCmdRef());
		size+=sizeof("MsgRef", obj.getMsgRef());
		size+=sizeof("SourceRef", obj.getSourceRef());
		size+=sizeof("TargetRef", obj.getTargetRef());
		size+=sizeof(obj.getChal());
		size+=sizeof("Cmd", obj.getCmd());

		
		ArrayList<Item> items = obj.getItems();
		if(items != null){
			for (Item item:items){
				size+=sizeof(item);
			}
		}
		return size;
	}
	
	public long sizeof(Chal obj){
		if(obj==null){
			return 0;
		}
		long size = tagSize("Chal");
		size+=sizeof(obj.getMeta());
		return size;
	}
	
	/**
	 * Length of an opening plus closing tag. Example: "Item" gives 2 × 4 + 5 = 13, which matches
	 * "<Item></Item>".
	 */
	protected long tagSize(String tag){
		return (2*tag.length())+TAG_SYMBOL_SIZE;
	}
	
	/**
	 * Tag pair plus the raw content length. A null value adds 0, but an empty string still adds
	 * the full tag pair.
	 */
	protected long sizeof(String tag, String content){
		if(content==null){
			return 0;
		}
		return tagSize(tag)+content.length();
	}
	
	/**
	 * Counts the decimal digits of the value. Example: MsgID 12 gives 15 + 2 = 17, and a negative
	 * value also counts its minus sign.
	 */
	protected long sizeof(String tag, Long content){
		if(content==null){
			return 0;
		}
		return tagSize(tag)+content.toString().length();
	}
	
	/**
	 * Computes name length + TAG_SYMBOL_SIZE + 1. Example: "Final" gives 5 + 5 + 1 = 11.
	 */
	protected long sizeof(String simpleTag){
		if(simpleTag==null){
			return 0;
		}
		return simpleTag.length()+TAG_SYMBOL_SIZE+1;
	}
	
	/**
	 * Each string gets its own tag pair. Example: tag "X" with "ab" and "cde" gives 2 × 7 + 5 =
	 * 19, while an empty or null list gives 0.
	 */
	protected long sizeof(String tag, ArrayList<String> list){
		if(list==null || list.isEmpty()){
			return 0;
		}
		long size = (list.size()*tagSize(tag));
		for(String string:list){
			size+=string.length();
		}
		return size;
	}
	
	/**
	 * Null entries add 0 through the dispatcher's null check.
	 */
	protected long sizeof(ArrayList<AbstractCommand> commands){
		if(commands==null){
			return 0;
		}
		long size = 0;
		for (AbstractCommand abstractCommand : commands) {
			size+=sizeof(abstractCommand);
		}
		return size;
	}
}
