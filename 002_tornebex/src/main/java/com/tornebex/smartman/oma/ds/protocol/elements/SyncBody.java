package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Deserialized by Simple XML into one list per command type, then merged into the single ordered
 * command list that serialization walks.
 */
@Root(name = "SyncBody")
public class SyncBody implements XMLElement, CommandContainer<SyncBody> {

	/**
	 * Only this list is written out by toNode and toXml; the per-type lists below are filled only
	 * when parsing.
	 */
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	
	@ElementList(inline=true, entry="Add", required=false)
	private ArrayList<Add> addCommands = new ArrayList<Add>();
	@ElementList(inline=true, entry="Alert", required=false)
	private ArrayList<Alert> alertCommands = new ArrayList<Alert>();
	@ElementList(inline=true, entry="Copy", required=false)
	private ArrayList<Copy> copyCommands = new ArrayList<Copy>();
	@ElementList(inline=true, entry="Delete", required=false)
	private ArrayList<Delete> deleteCommands = new ArrayList<Delete>();
	@ElementList(inline=true, entry="Exec", required=false)
	private ArrayList<Exec> execCommands = new ArrayList<Exec>();
	@ElementList(inline=true, entry="Get", required=false)
	private ArrayList<Get> getCommands = new ArrayList<Get>();
	@ElementList(inline=true, entry="Map", required=false)
	private ArrayList<Map> mapCommands = new ArrayList<Map>();
	@ElementList(inline=true, entry="Move", required=false)
	private ArrayList<Move> moveCommands = new ArrayList<Move>();
	@ElementList(inline=true, entry="Put", required=false)
	private ArrayList<Put> putCommands = new ArrayList<Put>();
	@ElementList(inline=true, entry="Replace", required=false)
	private ArrayList<Replace> replaceCommands = new ArrayList<Replace>();
	@ElementList(inline=true, entry="Sequence", required=false)
	private ArrayList<Sequence> sequenceCommands = new ArrayList<Sequence>();
	@ElementList(inline=true, entry="Atomic", required=false)
	private ArrayList<Atomic> atomicCommands = new ArrayList<Atomic>();
	@ElementList(inline=true, entry="Sync", required=false)
	private ArrayList<Sync> syncCommands = new ArrayList<Sync>();
	@ElementList(inline=true, entry="Results", required=false)
	private ArrayList<Results> results = new ArrayList<Results>();
	@ElementList(inline=true, entry="Status", required=false)
	private ArrayList<Status> status = new ArrayList<Status>();

	/**
	 * Built in the field initializer, so the per-type lists above must be declared first or the
	 * map would hold nulls.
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

	@Element(name = "Final", required = false)
	private Object finalFlag;

	public SyncBody() {
	}
	
	public SyncBody(boolean finalFlag) {
		this();
		setFinal(finalFlag);
	}
	
	/**
	 * Runs after Simple XML fills the per-type lists. HashMap iteration order is unspecified, so
	 * the merged list loses the original element order across command types.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	@Commit
	private void commit() {
		Collection<ArrayList> lists = classListMapping.values();
		for (ArrayList arrayList : lists) {
			// The raw list holds only the mapped command class, so the cast to AbstractCommand
			// holds for every entry.
			for (Object object : arrayList) {
				commands.add((AbstractCommand)object);
			}
		}
	}
	
	@Override
	public ArrayList<AbstractCommand> getCommandList() {
		return commands;
	}

	/**
	 * Replaces the list by reference; later addCommand calls change the caller's list.
	 */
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
	
	/**
	 * Throws IndexOutOfBoundsException if index is below zero or above the current count.
	 */
	@Override
	public SyncBody insertCommand(int index, AbstractCommand command) {
		commands.add(index, command);
		return this;
	}

	/**
	 * Throws on any type not listed here; a null command reaches getCommandName and throws
	 * NullPointerException instead.
	 */
	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
		if(!(command instanceof Add) && !(command instanceof Alert) && !(command instanceof Atomic)
				&& !(command instanceof Copy) && !(command instanceof Delete) && !(command instanceof Exec)
				&& !(command instanceof Get) && !(command instanceof Map) && !(command instanceof Move)
				&& !(command instanceof Put) && !(command instanceof Replace) && !(command instanceof Results)
				&& !(command instanceof Sequence) && !(command instanceof Status) && !(command instanceof Sync)) {
			throw new IllegalArgumentException("invalid command for SyncBody container: " + command.getCommandName());
		}
	}
	
	/**
	 * These getters return the parse-time per-type lists, so commands added through addCommand do
	 * not appear in them.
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
	
	/**
	 * Presence of the empty Final element, not its content, carries the flag.
	 */
	public boolean isFinal() {
		if(finalFlag != null) {
			return true;
		}
		return false;
	}
	
	public SyncBody setFinal(boolean finalFlag) {
		// Any non-null object marks presence; its value is never written out.
		this.finalFlag  = finalFlag ? new Object() : null;
		return this;
	}
	
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("SyncBody");
		for (AbstractCommand command : commands) {
			root.appendChild(command.toNode(doc));			
		}
		// Final is written after all commands.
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
			XmlUtil.createTag(serializer, "Final");
		}
		serializer.endTag();
	}
}
