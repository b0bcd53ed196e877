package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The per-type lists exist only for XML reading; commands holds the combined list that is used and
 * written.
 */
public class Atomic extends AbstractCommand implements CommandContainer {

	private ArrayList<AbstractCommand> commands;
	@ElementList(inline=true, entry="Add", required=false)
	private ArrayList<Add> addCommands;
	@ElementList(inline=true, entry="Alert", required=false)
	private ArrayList<Alert> alertCommands;
	@ElementList(inline=true, entry="Copy", required=false)
	private ArrayList<Copy> copyCommands;
	@ElementList(inline=true, entry="Delete", required=false)
	private ArrayList<Delete> deleteCommands;
	@ElementList(inline=true, entry="Exec", required=false)
	private ArrayList<Exec> execCommands;
	@ElementList(inline=true, entry="Get", required=false)
	private ArrayList<Get> getCommands;
	@ElementList(inline=true, entry="Move", required=false)
	private ArrayList<Move> moveCommands;
	@ElementList(inline=true, entry="Replace", required=false)
	private ArrayList<Replace> replaceCommands;
	@ElementList(inline=true, entry="Sequence", required=false)
	private ArrayList<Sequence> sequenceCommands;
	@ElementList(inline=true, entry="Atomic", required=false)
	private ArrayList<Atomic> atomicCommands;
	
	private HashMap<Class, ArrayList> classListMapping;
	
	/**
	 * Must run after the per-type lists are created, since it captures those exact list instances.
	 */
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
	 * Runs after reading to merge the per-type lists into commands. The merge is grouped by type
	 * in HashMap order, so the document order of mixed commands is not kept.
	 */
	@Commit
	private void commit() {
		Collection<ArrayList> lists = classListMapping.values();
		ArrayList list;
		for (ArrayList arrayList : lists) {
			list = arrayList;
			for (Object object : list) {
				commands.add((AbstractCommand) object);
			}
		}
	}
	
	public Atomic() {
		this(null, null, null);
	}
	
	public Atomic(Long cmdID) {
		this(cmdID, null, null);
	}
	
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
	
	/**
	 * Replaces the list wholesale without validating its entries.
	 */
	@Override
	public void setCommandList(ArrayList<AbstractCommand> commands) {
		this.commands = commands;
	}
	
	@Override
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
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

	/**
	 * Cred is never written for Atomic, even if set.
	 */
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Atomic");
		Element node = doc.createElement("CmdID");
		node.setTextContent(cmdID.toString());
		root.appendChild(node);
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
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
