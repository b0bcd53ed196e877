/*
 * Holds the commands of one message body plus its Final marker. Commands are parsed into a single
 * ordered list through an element-list union over twelve element names. The commit hook then sorts
 * them by class, so callers can read Results, Status and Alert entries through dedicated getters.
 * Final is tracked by whether an object is present rather than by a boolean, and both writers put
 * it after all commands.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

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
 * Body of a message. Binding reads commands into the commands list in message order and copies
 * them into per-type lists; serialisation and container operations use the commands list only.
 */
@Root(name = "SyncBody")
public class SyncBody implements XMLElement, CommandContainer {

	/**
	 * Unlike the union in Sequence, this one also admits Sequence, Results and Status children.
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
			@ElementList(inline = true, entry = "Sequence", type = Sequence.class, required = false),
			@ElementList(inline = true, entry = "Atomic", type = Atomic.class, required = false),
			@ElementList(inline = true, entry = "Results", type = Results.class, required = false),
			@ElementList(inline = true, entry = "Status", type = Status.class, required = false)
	})
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	
	/**
	 * These lists, together with results and status, must be declared before classListMapping.
	 * Field initializers run top to bottom, and the map stores whatever each field holds at that
	 * moment.
	 */
	private ArrayList<Add> addCommands = new ArrayList<Add>();
	private ArrayList<Alert> alertCommands = new ArrayList<Alert>(); 
	private ArrayList<Copy> copyCommands = new ArrayList<Copy>();
	private ArrayList<Delete> deleteCommands = new ArrayList<Delete>();
	private ArrayList<Exec> execCommands = new ArrayList<Exec>();
	private ArrayList<Get> getCommands = new ArrayList<Get>(); 
	private ArrayList<Move> moveCommands = new ArrayList<Move>();
	private ArrayList<Replace> replaceCommands = new ArrayList<Replace>();
	private ArrayList<Sequence> sequenceCommands = new ArrayList<Sequence>();
	private ArrayList<Atomic> atomicCommands = new ArrayList<Atomic>();
	
	
	private ArrayList<Results> results = new ArrayList<Results>();
	
	private ArrayList<Status> status = new ArrayList<Status>();

	/**
	 * Final is an empty marker element, so any non-null value here means it is present.
	 */
	@Element(name = "Final", required = false)
	private Object finalFlag;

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
		map.put(Sequence.class, sequenceCommands);
		map.put(Atomic.class, atomicCommands);
		
		map.put(Results.class, results);
		map.put(Status.class, status);
		
		return map;
	}
	
	/**
	 * Adds every parsed command, including Results and Status, to the per-type list of its class,
	 * in the order of the message.
	 */
	@Commit
	private void commit() {
		// The exact class of each command must be one of the twelve keys. A parsed Results, for
		// instance, ends up in results and is then visible through getResultList.
		for (AbstractCommand command : commands) {
			classListMapping.get(command.getClass()).add(command);
		}
	}

	public SyncBody() {}
	public SyncBody(boolean isFinal) {
		this();
		setFinal(isFinal);
	}
	
	public ArrayList<AbstractCommand> getCommandList()
	{
		return commands;
	}
	
	public void setCommandList(ArrayList<AbstractCommand> commandList) {
		commands = commandList;
	}
	
	/**
	 * No validateCommand check and no per-type list update happen here, so getResultList,
	 * getStatusList and getAlertList reflect only parsed content.
	 */
	public void addCommand(AbstractCommand command) {
		commands.add(command);
	}
	
	public int getCommandCount() {
		return commands.size();
	}
	
	public void insertCommand(int i, AbstractCommand command) {
		// i must lie between 0 and getCommandCount() inclusive, or ArrayList throws
		// IndexOutOfBoundsException.
		commands.add(i,  command);
	}
	
	/**
	 * Accepts the nine command types that Sequence allows plus Results, Sequence and Status;
	 * anything else throws with its command name appended.
	 */
	@Override
	public void validateCommand(AbstractCommand command)
			throws IllegalArgumentException {
		// check for allowed SyncBody contents
		if (! (command instanceof Add || command instanceof Alert || command instanceof Atomic
				|| command instanceof Copy || command instanceof Delete || command instanceof Exec
				|| command instanceof Get || command instanceof Move || command instanceof Replace 
				|| command instanceof Results || command instanceof Sequence || command instanceof Status)) {
			throw new IllegalArgumentException("invalid command for SyncBody container: " + command.getCommandName());
		}
	}
	
	/**
	 * Returns the live list, so edits by the caller change this body's state; it holds only the
	 * commands placed there by commit.
	 */
	public ArrayList<Results> getResultList() {
		return results;
	}
	
	public ArrayList<Status> getStatusList() {
		return status;
	}
	
	public ArrayList<Alert> getAlertList() {
		return alertCommands;
	}
	
	public boolean isFinal() {
		// Returns true whenever finalFlag holds any object, whether it was set by setFinal(true)
		// or by the binding reading a Final element.
		if (finalFlag != null)
			return true;
		else
			return false;
	}
	
	/**
	 * A fresh Object serves only as a presence marker; the code here checks it only against null.
	 */
	public void setFinal(boolean isFinal) {
		finalFlag = isFinal ? new Object() : null;
	}
	
	// dom representation generation
	public Node toNode(Document doc) {
		Node element = doc.createElement("SyncBody");
		
		for (AbstractCommand cmd : commands)
			element.appendChild(cmd.toNode(doc));
		
		// Final is written after every command, matching toXml.
		if (finalFlag != null)
			element.appendChild(doc.createElement("Final"));
		
		return element;
	}
	
	// xml representation generation
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "SyncBody");

		for (AbstractCommand cmd : commands)
			cmd.toXml(serializer);

		if (finalFlag != null)
			XmlUtil.createTag(serializer, "Final");

		serializer.endTag();
	}

}
