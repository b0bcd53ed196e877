package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Sequence extends AbstractCommand implements
		CommandContainer {
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	
	@ElementList(inline = true, entry = "Add", required = false) private ArrayList<Add> addCommands = new ArrayList<Add>();
	@ElementList(inline = true, entry = "Alert", required = false) private ArrayList<Alert> alertCommands = new ArrayList<Alert>(); 
	@ElementList(inline = true, entry = "Copy", required = false) private ArrayList<Copy> copyCommands = new ArrayList<Copy>();
	@ElementList(inline = true, entry = "Delete", required = false) private ArrayList<Delete> deleteCommands = new ArrayList<Delete>();
	@ElementList(inline = true, entry = "Exec", required = false) private ArrayList<Exec> execCommands = new ArrayList<Exec>();
	@ElementList(inline = true, entry = "Get", required = false) private ArrayList<Get> getCommands = new ArrayList<Get>(); 
	@ElementList(inline = true, entry = "Move", required = false) private ArrayList<Move> moveCommands = new ArrayList<Move>();
	@ElementList(inline = true, entry = "Replace", required = false) private ArrayList<Replace> replaceCommands = new ArrayList<Replace>();
	@ElementList(inline = true, entry = "Atomic", required = false) private ArrayList<Atomic> atomicCommands = new ArrayList<Atomic>();
	
	/**
	 * Built during field initialisation, so it must stay below the list fields it reads or it
	 * would map to nulls.
	 */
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
		// Keyed by Sequence.class but holding the Atomic list, so parsed Atomic children are
		// merged into commands under this key.
		map.put(Sequence.class, atomicCommands);
		
		return map;
	}
	
	/**
	 * Runs after the binding fills the per-type lists and flattens them into commands. The order
	 * follows HashMap iteration, not document order, so interleaved commands of different types
	 * lose their relative order.
	 */
	@Commit
	private void commit() {
		Collection<ArrayList> lists = classListMapping.values();
		for (ArrayList commandList : lists) {
			for (Object command : commandList) {
				// Appends to whatever commands already holds; it does not clear the list first.
				commands.add((AbstractCommand)command);
			}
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

		// Only adding through addCommand or insertCommand is checked; setCommandList and the list
		// from getCommandList bypass validation.
		commands.add(command);
	}

	@Override
	public int getCommandCount() {
		return commands.size();
	}
	
	public ArrayList<AbstractCommand> getCommandList() {
		// Returns the live list, so changes made by callers show up in serialisation.
		return commands;
	}

	@Override
	public void insertCommand(int index, AbstractCommand command) {
		// make sure the command is allowed for Sequence
		validateCommand(command);
		
		// Index follows ArrayList rules: 0 to size inclusive, otherwise IndexOutOfBoundsException.
		commands.add(index, command);
	}

	@Override
	public void setCommandList(ArrayList<AbstractCommand> commands) {
		this.commands = commands;
	}

	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
		// check for allowed Sequence contents
		if (! (command instanceof Add || command instanceof Alert || command instanceof Atomic
				|| command instanceof Copy || command instanceof Delete || command instanceof Exec
				|| command instanceof Get || command instanceof Move || command instanceof Replace)) {
			// A null command makes the check fail and then throws NullPointerException from
			// getCommandName instead.
			throw new IllegalArgumentException("invalid command for Sequence container: " + command.getCommandName());
		}
	}
	

	// dom representation generation
	public Node toNode(Document doc) {
		Node element = doc.createElement("Sequence");
		
		// Requires cmdID to be set; serialising a Sequence from the default constructor throws
		// NullPointerException.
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
