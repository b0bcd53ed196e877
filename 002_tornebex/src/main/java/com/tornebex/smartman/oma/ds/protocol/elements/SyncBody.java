/*
 * Holds the commands of one SyncML message body plus the presence-only Final marker, and turns
 * them into XML either as a DOM node or through a kXML writer. Simple XML parsing fills the
 * commands list, then the commit hook sorts each entry into a typed list that getters such as
 * getStatusList expose. Building and writing go through commands alone: addCommand, insertCommand
 * and setCommandList change only it, and toNode and toXml write its entries in list order followed
 * by Final.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Deserialized by Simple XML into the single command list that serialization walks, in document
 * order, then copied into one list per command type.
 */
@Root(name = "SyncBody")
public class SyncBody implements XMLElement, CommandContainer<SyncBody> {

	/**
	 * Only this list is written out by toNode and toXml; the per-type lists below are filled from it
	 * only when parsing.
	 */
	@ElementListUnion({
			@ElementList(inline=true, entry="Add", type=Add.class, required=false),
			@ElementList(inline=true, entry="Alert", type=Alert.class, required=false),
			@ElementList(inline=true, entry="Copy", type=Copy.class, required=false),
			@ElementList(inline=true, entry="Delete", type=Delete.class, required=false),
			@ElementList(inline=true, entry="Exec", type=Exec.class, required=false),
			@ElementList(inline=true, entry="Get", type=Get.class, required=false),
			@ElementList(inline=true, entry="Map", type=Map.class, required=false),
			@ElementList(inline=true, entry="Move", type=Move.class, required=false),
			@ElementList(inline=true, entry="Put", type=Put.class, required=false),
			@ElementList(inline=true, entry="Replace", type=Replace.class, required=false),
			@ElementList(inline=true, entry="Sequence", type=Sequence.class, required=false),
			@ElementList(inline=true, entry="Atomic", type=Atomic.class, required=false),
			@ElementList(inline=true, entry="Sync", type=Sync.class, required=false),
			@ElementList(inline=true, entry="Results", type=Results.class, required=false),
			@ElementList(inline=true, entry="Status", type=Status.class, required=false)
	})
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	
	/**
	 * Typed views filled only by commit; each holds the same objects as commands, so the two views
	 * share instances rather than copies.
	 */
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
	private ArrayList<Results> results = new ArrayList<Results>();
	private ArrayList<Status> status = new ArrayList<Status>();

	/**
	 * Built by a field initializer, which Java runs in declaration order, so the fifteen lists
	 * above already exist when their references are stored; moving this declaration above them
	 * would map every class to null.
	 */
	private HashMap<Class, ArrayList> classListMapping = createClassListMapping();

	/**
	 * Keys are exact classes, matching the getClass lookup in commit, so each key must be the
	 * runtime class of a parsed command.
	 */
	private HashMap<Class, ArrayList> createClassListMapping() {
		HashMap<Class, ArrayList> map = new HashMap<Class, ArrayList>();
		map.put(Add.class, addCommands);
		map.put(Alert.class, alertCommands);
		map.put(Copy.class, copyCommands);
		map.put(Delete.class, deleteCommands);
		map.put(Exec.class, execCommands);
		map.put(Get.class, getCommands);
		map.put(Map.class, mapCommands);
		map.put(Move.class, moveCommands);
		map.put(Put.class, putCommands);
		map.put(Replace.class, replaceCommands);
		map.put(Sequence.class, sequenceCommands);
		map.put(Atomic.class, atomicCommands);
		map.put(Sync.class, syncCommands);
		map.put(Results.class, results);
		map.put(Status.class, status);
		return map;
	}

	/**
	 * Presence marker: only null versus non-null matters, and the object itself is never read.
	 */
	@Element(name = "Final", required = false)
	private Object finalFlag;

	public SyncBody() {
	}
	
	public SyncBody(boolean finalFlag) {
		this();
		setFinal(finalFlag);
	}
	
	/**
	 * Runs after Simple XML fills commands in document order, and adds each command to the
	 * per-type list of its class.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	@Commit
	private void commit() {
		for (AbstractCommand command : commands) {
			// Example: a body parsed as Alert, Status, Status leaves commands with three entries
			// in that order, alertCommands with one and status with two.
			classListMapping.get(command.getClass()).add(command);
		}
	}
	
	@Override
	public ArrayList<AbstractCommand> getCommandList() {
		return commands;
	}

	@Override
	public SyncBody setCommandList(ArrayList<AbstractCommand> commands) {
		this.commands = commands;
		return this;
	}

	@Override
	public SyncBody addCommand(AbstractCommand command) {
		commands.add(command);
		return this;
	}

	@Override
	public int getCommandCount() {
		return commands.size();
	}
	
	@Override
	public SyncBody insertCommand(int index, AbstractCommand command) {
		// index may run from 0 to getCommandCount(); ArrayList throws IndexOutOfBoundsException
		// outside that range, and entries at or after index shift one place later, which changes
		// their output order.
		commands.add(index, command);
		return this;
	}

	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
		// Uses instanceof, so subclasses of the fifteen accepted types also pass; any other
		// command raises IllegalArgumentException naming it.
		if(!(command instanceof Add) && !(command instanceof Alert) && !(command instanceof Atomic)
				&& !(command instanceof Copy) && !(command instanceof Delete) && !(command instanceof Exec)
				&& !(command instanceof Get) && !(command instanceof Map) && !(command instanceof Move)
				&& !(command instanceof Put) && !(command instanceof Replace) && !(command instanceof Results)
				&& !(command instanceof Sequence) && !(command instanceof Status) && !(command instanceof Sync)) {
			throw new IllegalArgumentException("invalid command for SyncBody container: " + command.getCommandName());
		}
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this body's typed view but not commands,
	 * which serialization reads.
	 */
	public ArrayList<Results> getResultList() {
		return results;
	}
	
	public ArrayList<Status> getStatusList() {
		return status;
	}
	
	public ArrayList<Sync> getSyncCommands() {
		return syncCommands;
	}

	public ArrayList<Alert> getAlertList() {
		return alertCommands;
	}
	
	public boolean isFinal() {
		if(finalFlag != null) {
			return true;
		}
		return false;
	}
	
	public SyncBody setFinal(boolean finalFlag) {
		// true stores a fresh object only to mark presence; false clears it so Final is left out
		// of output.
		this.finalFlag  = finalFlag ? new Object() : null;
		return this;
	}
	
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("SyncBody");
		for (AbstractCommand command : commands) {
			root.appendChild(command.toNode(doc));			
		}
		// Final goes after every command, matching the element order toXml uses.
		if(finalFlag != null) {
			root.appendChild(doc.createElement("Final"));
		}
		return root;
	}
	
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "SyncBody");
		for (AbstractCommand command : commands) {
			command.toXml(serializer);
		}
		if(finalFlag != null) {
			// Written as an empty element, since XmlUtil skips text when the value is null.
			XmlUtil.createTag(serializer, "Final");
		}
		serializer.endTag();
	}
}
