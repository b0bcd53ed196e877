/*
 * Holds the commands of a SyncML message body plus the optional Final marker. When reading, Simple
 * XML collects commands of the twelve accepted types into the annotated union list in document
 * order. The Commit hook then sorts each one into a per-type list, which getResultList,
 * getStatusList and getAlertList expose. addCommand and insertCommand touch only the common list,
 * so the per-type lists reflect what was read, not what was added later. Both writers walk the
 * common list in order and end with an empty Final element when the flag is set.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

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

@Root(name="SyncBody")
public class SyncBody implements XMLElement, CommandContainer {

	/**
	 * Filled in document order when reading. It is the list both writers use, and commit copies it
	 * into the per-type lists after reading.
	 */
	@ElementListUnion({
			@ElementList(entry="Add", inline=true, type=Add.class, required=false),
			@ElementList(entry="Alert", inline=true, type=Alert.class, required=false),
			@ElementList(entry="Copy", inline=true, type=Copy.class, required=false),
			@ElementList(entry="Delete", inline=true, type=Delete.class, required=false),
			@ElementList(entry="Exec", inline=true, type=Exec.class, required=false),
			@ElementList(entry="Get", inline=true, type=Get.class, required=false),
			@ElementList(entry="Move", inline=true, type=Move.class, required=false),
			@ElementList(entry="Replace", inline=true, type=Replace.class, required=false),
			@ElementList(entry="Sequence", inline=true, type=Sequence.class, required=false),
			@ElementList(entry="Atomic", inline=true, type=Atomic.class, required=false),
			@ElementList(entry="Results", inline=true, type=Results.class, required=false),
			@ElementList(entry="Status", inline=true, type=Status.class, required=false)
	})
	private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	/**
	 * Per-type lists are filled only by commit, and they are the same instances stored as values
	 * in classListMapping.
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
	 * Only null versus non-null matters: setFinal stores a fresh Object, and isFinal and both
	 * writers just test for null.
	 */
	@Element(name="Final",required=false)
	private Object finalFlag;

	/**
	 * Keys are the exact command classes; the values are the same list instances as the per-type
	 * fields, so setters replacing those fields would break this link.
	 */
	private HashMap<Class,ArrayList> classListMapping = createClassListMapping();

	/**
	 * Called from a field initializer, which runs after the per-type list fields above because
	 * instance initializers run in declaration order. Moving that field above them would put null
	 * values into the map.
	 */
	private HashMap<Class,ArrayList> createClassListMapping() {
		HashMap<Class,ArrayList> h = new HashMap<Class,ArrayList>();
		h.put(Add.class,addCommands);
		h.put(Alert.class,alertCommands);
		h.put(Copy.class,copyCommands);
		h.put(Delete.class,deleteCommands);
		h.put(Exec.class,execCommands);
		h.put(Get.class,getCommands);
		h.put(Move.class,moveCommands);
		h.put(Replace.class,replaceCommands);
		h.put(Sequence.class,sequenceCommands);
		h.put(Atomic.class,atomicCommands);
		h.put(Results.class,results);
		h.put(Status.class,status);
		return h;
	}
	
	public SyncBody() {
		super();
	}

	/**
	 * Example: new SyncBody(true) makes isFinal return true, and both writers then end the body
	 * with an empty Final element.
	 */
	public SyncBody(boolean finalFlag) {
		this();
		setFinal(finalFlag);
	}

	// After deserialization, add each command of the common command list to its per-type list
	@Commit
	private void commit() {
		// The lookup uses getClass, the runtime class, so a subclass of a listed command finds no
		// entry, get returns null and add throws NullPointerException.
		for (AbstractCommand command : commands) {
			classListMapping.get(command.getClass()).add(command);
		}
	}

	@Override
	public ArrayList<AbstractCommand> getCommandList() {
		return commands;
	}

	/**
	 * Replaces the list both writers use. The per-type lists keep whatever commit put there.
	 */
	@Override
	public void setCommandList(ArrayList<AbstractCommand> command) {
		this.commands = command;
	}

	@Override
	public void addCommand(AbstractCommand command) {
		commands.add(command);
	}

	@Override
	public int getCommandCount() {
		return commands.size();
	}

	@Override
	public void insertCommand(int position, AbstractCommand command) {
		// ArrayList.add(int, E) requires position from 0 to getCommandCount(). Anything else
		// throws IndexOutOfBoundsException, and later commands shift one place toward the end.
		commands.add(position, command);
	}

	@Override
	public void validateCommand(AbstractCommand command)
			throws IllegalArgumentException {
		// instanceof also accepts subclasses, unlike the exact-class lookup in commit. The twelve
		// accepted types match the union annotation.
		if (! (command instanceof Add
				|| command instanceof Alert
				|| command instanceof Atomic
				|| command instanceof Copy
				|| command instanceof Delete
				|| command instanceof Exec
				|| command instanceof Get
				|| command instanceof Move
				|| command instanceof Replace
				|| command instanceof Results
				|| command instanceof Sequence
				|| command instanceof Status) ) {
			// A null command fails every instanceof test and reaches this line, so getCommandName
			// throws NullPointerException instead of IllegalArgumentException.
			throw new IllegalArgumentException("invalid command for SyncBody container: " + command.getCommandName());
		}
	}

	/**
	 * Returns the field's own list, which stays empty until a parsed body has gone through commit.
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
		if (finalFlag != null) {
			return true;
		}
		return false;
	}

	public void setFinal(boolean finalFlag) {
		this.finalFlag = finalFlag ? new Object() : null;
	}

	@Override
	public Node toNode(Document doc) {
		Node e = doc.createElement("SyncBody");
		// Output follows the common list, not the per-type lists, so positions chosen with
		// insertCommand show up in the written body.
		for (AbstractCommand command : commands) {
			e.appendChild(command.toNode(doc));
		}
		if (finalFlag != null) {
			e.appendChild(doc.createElement("Final"));
		}
		return e;
	}

	@Override
	public void toXml(AbstractXmlWriter xml) throws IOException {

		xml.startTag("SYNCML:SYNCML1.2", "SyncBody");
		for (AbstractCommand command : commands) {
			command.toXml(xml);
		}
		if (finalFlag != null) {
			// Null content makes XmlUtil write Final as an element with no content.
			XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "Final", null);
		}
		xml.endTag();
	}

}
