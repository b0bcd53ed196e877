/*
 * SyncML Atomic container holding nested commands, which may include further Atomic and Sequence
 * containers. During Simple XML parsing the element-list union collects each recognized child
 * command into commands in document order. commit() then sorts them into one typed list per class.
 * Commands added by hand pass through validateCommand, while setCommandList takes a list as given.
 * toNode and toXml write CmdID, NoResp and Meta and then each contained command in list order.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Atomic extends AbstractCommand implements CommandContainer<Atomic> {
	// Commands to be exposed for access to the caller, parsed in document order.
	@ElementListUnion({
			@ElementList(inline = true, entry = CMD_ADD, type = Add.class, required = false),
			@ElementList(inline = true, entry = CMD_ALERT, type = Alert.class, required = false),
			@ElementList(inline = true, entry = CMD_COPY, type = Copy.class, required = false),
			@ElementList(inline = true, entry = CMD_DELETE, type = Delete.class, required = false),
			@ElementList(inline = true, entry = CMD_EXEC, type = Exec.class, required = false),
			@ElementList(inline = true, entry = CMD_GET, type = Get.class, required = false),
			@ElementList(inline = true, entry = CMD_MAP, type = Map.class, required = false),
			@ElementList(inline = true, entry = CMD_MOVE, type = Move.class, required = false),
			@ElementList(inline = true, entry = CMD_PUT, type = Put.class, required = false),
			@ElementList(inline = true, entry = CMD_REPLACE, type = Replace.class, required = false),
			@ElementList(inline = true, entry = CMD_SEQUENCE, type = Sequence.class, required = false),
			@ElementList(inline = true, entry = CMD_ATOMIC, type = Atomic.class, required = false),
			@ElementList(inline = true, entry = CMD_SYNC, type = Sync.class, required = false)
	})
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();

	// Temporary containers filled when parsing from XML.
	private ArrayList<Add> addCommands = new ArrayList<Add>();
	private ArrayList<Alert> alertCommands = new ArrayList<Alert>();
	private ArrayList<Copy> copyCommands = new ArrayList<Copy>();
	private ArrayList<Delete> deleteCommands = new ArrayList<Delete>();
	private ArrayList<Exec> execCommands = new ArrayList<Exec>();
	private ArrayList<Get> getCommands = new ArrayList<Get>();
	private ArrayList<Map> mapCommands = new ArrayList<Map>();
	private ArrayList<Move> moveCommands = new ArrayList<Move>();
	private ArrayList<Put> putCommands = new ArrayList<Put>();
	private ArrayList<Replace> replaceCommands = new ArrayList<Replace>();
	private ArrayList<Sequence> sequenceCommands = new ArrayList<Sequence>();
	private ArrayList<Atomic> atomicCommands = new ArrayList<Atomic>();
	private ArrayList<Sync> syncCommands = new ArrayList<Sync>();

	// Helper map to retrieve the correct ArrayList for a particular command.
	private HashMap<Class, ArrayList> classListMapping = createClassListMapping();

	/**
	 * Field initializers run in declaration order, so the typed lists above already exist when the
	 * classListMapping initializer calls this; declaring that field above them would map every
	 * class to null.
	 */
	private HashMap<Class, ArrayList> createClassListMapping() {
		HashMap<Class, ArrayList> mapping = new HashMap<Class, ArrayList>();
		mapping.put(Add.class, addCommands);
		mapping.put(Alert.class, alertCommands);
		mapping.put(Copy.class, copyCommands);
		mapping.put(Delete.class, deleteCommands);
		mapping.put(Exec.class, execCommands);
		mapping.put(Get.class, getCommands);
		mapping.put(Map.class, mapCommands);
		mapping.put(Move.class, moveCommands);
		mapping.put(Put.class, putCommands);
		mapping.put(Replace.class, replaceCommands);
		mapping.put(Sequence.class, sequenceCommands);
		mapping.put(Atomic.class, atomicCommands);
		mapping.put(Sync.class, syncCommands);
		return mapping;
	}

	/*
	 * This method is called once all XML elements have been parsed, and is used to populate the typed ArrayLists from the internal command ArrayList.
	 */
	@Commit
	private void commit() {
		for (final AbstractCommand command : commands) {
			// The lookup uses the exact runtime class, which matches the thirteen classes the
			// union creates.
			classListMapping.get(command.getClass()).add(command);
		}
	}

	public Atomic() {
		this(null, null, null);
	}

	public Atomic(Long cmdId) {
		this(cmdId, null, null);
	}

	public Atomic(Long cmdId, Cred cred, Meta meta) {
		super(cmdId, cred, meta);
	}

	@Override
	public String getCommandName() {
		return CMD_ATOMIC;
	}

	@Override
	public Atomic addCommand(AbstractCommand command) {
		validateCommand(command);
		// Only the main list is updated; the typed lists are filled solely by commit() during
		// parsing.
		commands.add(command);
		return this;
	}

	@Override
	public int getCommandCount() {
		return commands.size();
	}

	@Override
	public ArrayList<AbstractCommand> getCommandList() {
		// Returns the live list, so changes made through it skip validateCommand.
		return commands;
	}

	@Override
	public Atomic insertCommand(int location, AbstractCommand command) {
		validateCommand(command);
		// The command is validated first; ArrayList.add then throws IndexOutOfBoundsException when
		// location is negative or greater than the current count.
		commands.add(location, command);
		return this;
	}

	@Override
	public Atomic setCommandList(ArrayList<AbstractCommand> commands) {
		// The given list is stored as is, with no copy and no validation of its commands, so later
		// changes by the caller show up here.
		this.commands = commands;
		return this;
	}

	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
		// Any command outside these thirteen types is rejected, and instanceof also admits their
		// subclasses; a null command reaches the else branch and throws NullPointerException while
		// the message is built.
		if (command instanceof Add || command instanceof Alert || command instanceof Atomic || command instanceof Copy
				|| command instanceof Delete || command instanceof Exec || command instanceof Get || command instanceof Map || command instanceof Move
				|| command instanceof Put || command instanceof Replace || command instanceof Sequence || command instanceof Sync) {
			// valid command
		} else {
			throw new IllegalArgumentException("invalid command for Atomic container: " + command.getCommandName());
		}
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Atomic");

		root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

		// optional elements; <NoResp?, Meta?, AbstractCommand+>
		if (noResp != null)
			root.appendChild(doc.createElement("NoResp"));
		if (meta != null)
			root.appendChild(meta.toNode(doc));
		// Each nested command serializes itself, so nested containers recurse.
		for (AbstractCommand command : commands)
			root.appendChild(command.toNode(doc));

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Atomic");

		XmlUtil.createTag(serializer, "CmdID", cmdID.toString());
		
		// optional elements; <NoResp?, Meta?, AbstractCommand+>
		if (noResp != null)
			XmlUtil.createTag(serializer, "NoResp");
		if (meta != null)
			meta.toXml(serializer);
		for (AbstractCommand command : commands)
			command.toXml(serializer);

		serializer.endTag();
	}
}
