/*
 * Atomic container command holding an ordered list of nested commands, which may include Sequence
 * and further Atomic elements. Simple XML reads the children into commands through the
 * ElementListUnion, and the @Commit method then copies each into the per-type list found via
 * classListMapping. addCommand and insertCommand run validateCommand first. setCommandList
 * replaces the list without checks and does not refresh the per-type lists. toNode and toXml write
 * CmdID, optional Meta, then each command recursively.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The per-type lists exist only for XML reading; commands holds the list, in document order, that
 * is used and written.
 */
public class Atomic extends AbstractCommand implements CommandContainer {

	/**
	 * Each entry maps one element name to its class, so reading a <Replace> creates a Replace and
	 * appends it to commands in document order. Every entry is optional, so an Atomic with no
	 * children reads as an empty list.
	 */
	@ElementListUnion({
			@ElementList(inline=true, entry="Add", type=Add.class, required=false),
			@ElementList(inline=true, entry="Alert", type=Alert.class, required=false),
			@ElementList(inline=true, entry="Copy", type=Copy.class, required=false),
			@ElementList(inline=true, entry="Delete", type=Delete.class, required=false),
			@ElementList(inline=true, entry="Exec", type=Exec.class, required=false),
			@ElementList(inline=true, entry="Get", type=Get.class, required=false),
			@ElementList(inline=true, entry="Move", type=Move.class, required=false),
			@ElementList(inline=true, entry="Replace", type=Replace.class, required=false),
			@ElementList(inline=true, entry="Sequence", type=Sequence.class, required=false),
			@ElementList(inline=true, entry="Atomic", type=Atomic.class, required=false)
	})
	private ArrayList<AbstractCommand> commands;
	/**
	 * Filled only by commit(); addCommand, insertCommand and setCommandList leave these lists
	 * untouched.
	 */
	private ArrayList<Add> addCommands;
	private ArrayList<Alert> alertCommands;
	private ArrayList<Copy> copyCommands;
	private ArrayList<Delete> deleteCommands;
	private ArrayList<Exec> execCommands;
	private ArrayList<Get> getCommands;
	private ArrayList<Move> moveCommands;
	private ArrayList<Replace> replaceCommands;
	private ArrayList<Sequence> sequenceCommands;
	private ArrayList<Atomic> atomicCommands;
	
	/**
	 * Maps an exact command class to its per-type list. It holds the list references taken in the
	 * constructor, so assigning a new per-type list later would not reach it.
	 */
	private HashMap<Class, ArrayList> classListMapping;
	
	private HashMap<Class, ArrayList> createClassListMapping() {
		HashMap<Class, ArrayList> map = new HashMap<Class, ArrayList>();
		map.put(Add.class,      addCommands);
		map.put(Alert.class,    alertCommands);
		map.put(Copy.class,     copyCommands);
		map.put(Delete.class,   deleteCommands);
		map.put(Exec.class,     execCommands);
		map.put(Get.class,      getCommands);
		map.put(Move.class,     moveCommands);
		map.put(Replace.class,  replaceCommands);
		map.put(Sequence.class, sequenceCommands);
		map.put(Atomic.class,   atomicCommands);
		return (map);
	}
	
	/**
	 * Runs after reading to add each command of commands, in document order, to the per-type list
	 * of its class.
	 */
	@Commit
	private void commit() {
		// Lookup uses getClass(), an exact match, so the runtime class must be one of the ten
		// mapped keys; otherwise get returns null and add throws NullPointerException.
		for (AbstractCommand command : commands) {
			classListMapping.get(command.getClass()).add(command);
		}
	}
	
	public Atomic() {
		this(null, null, null);
	}
	
	public Atomic(Long cmdID) {
		this(cmdID, null, null);
	}
	
	/**
	 * The other constructors delegate here, so all lists and the mapping exist before Simple XML
	 * fills commands and calls commit().
	 */
	public Atomic(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
		this.commands = new ArrayList<AbstractCommand>();
		this.addCommands      = new ArrayList<Add>();
		this.alertCommands    = new ArrayList<Alert>();
		this.copyCommands     = new ArrayList<Copy>();
		this.deleteCommands   = new ArrayList<Delete>();
		this.execCommands     = new ArrayList<Exec>();
		this.getCommands      = new ArrayList<Get>();
		this.moveCommands     = new ArrayList<Move>();
		this.replaceCommands  = new ArrayList<Replace>();
		this.sequenceCommands = new ArrayList<Sequence>();
		this.atomicCommands   = new ArrayList<Atomic>();
		// Must follow the allocations above, since the map stores the list references as they
		// stand at this moment.
		this.classListMapping = createClassListMapping();
	}
	
	@Override
	public String getCommandName() {
		return (CMD_ATOMIC);
	}
	
	@Override
	public void addCommand(AbstractCommand command) {
		validateCommand(command);
		commands.add(command);
	}
	
	@Override
	public int getCommandCount() {
		return (commands.size());
	}
	
	@Override
	public ArrayList<AbstractCommand> getCommandList() {
		return (commands);
	}
	
	@Override
	public void insertCommand(int index, AbstractCommand command) {
		validateCommand(command);
		commands.add(index, command);
	}
	
	@Override
	public void setCommandList(ArrayList<AbstractCommand> commands) {
		this.commands = commands;
	}
	
	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
		// Accepts the same ten types the ElementListUnion reads, tested with instanceof so
		// subclasses also pass. Anything else throws IllegalArgumentException carrying its command
		// name; a null command throws NullPointerException from getCommandName instead.
		if ((command instanceof Add) || 
		    (command instanceof Alert) ||
		    (command instanceof Atomic) ||
		    (command instanceof Copy) ||
		    (command instanceof Delete) ||
			(command instanceof Exec) ||
			(command instanceof Get) ||
			(command instanceof Move) ||
			(command instanceof Replace) ||
		    (command instanceof Sequence)) {
			return;
		}
		throw (new IllegalArgumentException("invalid command for Atomic container: " +
		                                    command.getCommandName()));
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Atomic");
		Element node = doc.createElement("CmdID");
		node.setTextContent(cmdID.toString());
		root.appendChild(node);
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		// Children are written in list order, each by its own toNode, so nested Atomic or Sequence
		// commands recurse.
		for (AbstractCommand command : commands) {
			root.appendChild(command.toNode(doc));
		}
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag("SYNCML:SYNCML1.2", "Atomic");
		XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());
		if (meta != null) {
			meta.toXml(serializer);
		}
		for (AbstractCommand command : commands) {
			command.toXml(serializer);
		}
		serializer.endTag();
	}

}
