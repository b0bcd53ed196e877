/*
 * Holds an ordered Sequence command whose children may be Add, Alert, Copy, Delete, Exec, Get,
 * Move, Replace or Atomic commands. Parsing fills the commands list in document order through the
 * element-list union. The commit hook then copies each entry into the per-type list keyed by its
 * class. addCommand and insertCommand check a command with validateCommand before storing it. Both
 * writers emit CmdID, optional Meta, then the commands in list order.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Sequence extends AbstractCommand implements
		CommandContainer {
	/**
	 * Each union entry maps a child element name to its class, so mixed child commands land in one
	 * list in the order they appear.
	 */
	@ElementListUnion({
			@ElementList(inline = true, entry = "Add", type = Add.class, required = false),
			@ElementList(inline = true, entry = "Alert", type = Alert.class, required = false),
			@ElementList(inline = true, entry = "Copy", type = Copy.class, required = false),
			@ElementList(inline = true, entry = "Delete", type = Delete.class, required = false),
			@ElementList(inline = true, entry = "Exec", type = Exec.class, required = false),
			@ElementList(inline = true, entry = "Get", type = Get.class, required = false),
			@ElementList(inline = true, entry = "Move", type = Move.class, required = false),
			@ElementList(inline = true, entry = "Replace", type = Replace.class, required = false),
			@ElementList(inline = true, entry = "Atomic", type = Atomic.class, required = false)
	})
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	
	/**
	 * These are the per-type lists that classListMapping points at. They must stay declared above
	 * classListMapping, because Java runs field initializers in textual order and the map would
	 * otherwise capture null lists.
	 */
	private ArrayList<Add> addCommands = new ArrayList<Add>();
	private ArrayList<Alert> alertCommands = new ArrayList<Alert>(); 
	private ArrayList<Copy> copyCommands = new ArrayList<Copy>();
	private ArrayList<Delete> deleteCommands = new ArrayList<Delete>();
	private ArrayList<Exec> execCommands = new ArrayList<Exec>();
	private ArrayList<Get> getCommands = new ArrayList<Get>(); 
	private ArrayList<Move> moveCommands = new ArrayList<Move>();
	private ArrayList<Replace> replaceCommands = new ArrayList<Replace>();
	private ArrayList<Atomic> atomicCommands = new ArrayList<Atomic>();
	
	private HashMap<Class, ArrayList> classListMapping = createClassListMapping();
	
	private HashMap<Class, ArrayList> createClassListMapping() {
		HashMap<Class, ArrayList> map = new HashMap<Class, ArrayList>();
		
		map.put(Add.class, addCommands);
		map.put(Alert.class, alertCommands);
		map.put(Copy.class, copyCommands);
		map.put(Delete.class, deleteCommands);
		map.put(Exec.class, execCommands);
		map.put(Get.class, getCommands);
		map.put(Move.class, moveCommands);
		map.put(Replace.class, replaceCommands);
		map.put(Atomic.class, atomicCommands);
		
		return map;
	}
	
	/**
	 * Runs after the binding fills commands in document order and adds each command to the
	 * per-type list of its class.
	 */
	@Commit
	private void commit() {
		// The lookup uses the exact runtime class, not instanceof, so the class of each parsed
		// command must be one of the nine keys.
		for (AbstractCommand command : commands) {
			classListMapping.get(command.getClass()).add(command);
		}
	}
	
	public Sequence() {
		this(null, null, null);
	}
	
	public Sequence(Long cmdID) {
		this(cmdID, null, null);
	}

	public Sequence(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	@Override
	public String getCommandName() {
		return "Sequence";
	}

	@Override
	public void addCommand(AbstractCommand command) {
		// make sure the command is allowed for Sequence
		validateCommand(command);

		// Only commands is updated here; the per-type lists are filled only by commit during
		// parsing.
		commands.add(command);
	}

	@Override
	public int getCommandCount() {
		return commands.size();
	}
	
	public ArrayList<AbstractCommand> getCommandList() {
		return commands;
	}

	@Override
	public void insertCommand(int index, AbstractCommand command) {
		// make sure the command is allowed for Sequence
		validateCommand(command);
		
		// index follows ArrayList.add rules: it must be from 0 to getCommandCount() inclusive,
		// otherwise IndexOutOfBoundsException is thrown.
		commands.add(index, command);
	}

	@Override
	public void setCommandList(ArrayList<AbstractCommand> commands) {
		// Replaces the list by reference without a validateCommand pass, so the caller and this
		// Sequence share the same list.
		this.commands = commands;
	}

	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
		// check for allowed Sequence contents
		if (! (command instanceof Add || command instanceof Alert || command instanceof Atomic
				|| command instanceof Copy || command instanceof Delete || command instanceof Exec
				|| command instanceof Get || command instanceof Move || command instanceof Replace)) {
			// Sequence, Results and Status are not accepted here; for example, inserting a Status
			// throws with a message ending in "Status".
			throw new IllegalArgumentException("invalid command for Sequence container: " + command.getCommandName());
		}
	}
	

	// dom representation generation
	public Node toNode(Document doc) {
		// CmdID is written without a null check, so cmdID must be non-null; each child command
		// appends its own subtree.
		Node element = doc.createElement("Sequence");
		
		element.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
		if (meta != null)
			element.appendChild(meta.toNode(doc));
		for (AbstractCommand cmd : commands)
			element.appendChild(cmd.toNode(doc));
		
		return element;
	}
	
	// xml representation generation
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Sequence");

		XmlUtil.createTag(serializer, "CmdID", cmdID.toString());
		if (meta != null)
			meta.toXml(serializer);
		for (AbstractCommand cmd : commands)
			cmd.toXml(serializer);
		
		serializer.endTag();
	}
}
