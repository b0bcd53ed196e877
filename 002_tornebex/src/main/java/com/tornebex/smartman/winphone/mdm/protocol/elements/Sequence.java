/*
 * Groups commands inside a Sequence element. Commands added in code pass validateCommand before
 * entering the shared commands list. Commands read by Simple XML enter that list through the
 * annotation union and are then copied into typed lists by commit. Both writers emit CmdID,
 * optional Meta, then each command in list order, each command writing itself. A nested Atomic is
 * written through its own writer.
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
import org.w3c.dom.Node;

/**
 * Sequence container. When reading, child commands arrive in the commands list in document order
 * and are copied into one typed list per element name. Writing uses the commands list.
 */
public class Sequence extends AbstractCommand implements CommandContainer {
    /**
     * This is the list that both serializers read and that addCommand and insertCommand change.
     * The typed lists are filled from it only by deserialization.
     */
    @ElementListUnion({
            // The element name selects the class: an Exec element is read as an Exec and placed in
            // commands at its document position.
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
     * Inside this class the typed lists are reached only through classListMapping.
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
    /**
     * The field initializer runs after the list fields above it, so the map holds the list
     * instances that commit fills. Moving this line above those fields would put nulls in the
     * map.
     */
    private HashMap<Class, ArrayList> classListMapping = createClassListMapping();

    /**
     * Keys are looked up by exact runtime class in the HashMap, and the nine keys match the nine
     * union entries.
     */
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

    // Copies the deserialized commands, in document order, into the per-type lists
    @Commit
    private void commit() {
        for (AbstractCommand command : commands) {
            // For example, a deserialized Get is appended to getCommands, and two Add elements are
            // appended to addCommands in document order.
            classListMapping.get(command.getClass()).add(command);
        }
    }

    /**
     * cmdID stays null here, and both writers call cmdID.toString(), so a command ID must be given
     * before writing.
     */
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

    /**
     * Validation runs first, so a rejected command leaves the list unchanged.
     */
    @Override
    public void addCommand(AbstractCommand command) {
        validateCommand(command);
        commands.add(command);
    }

    @Override
    public int getCommandCount() {
        return commands.size();
    }

    @Override
    public ArrayList<AbstractCommand> getCommandList() {
        // Returns the live list; changes made through it bypass validateCommand and appear in both
        // writers.
        return commands;
    }

    @Override
    public void insertCommand(int index, AbstractCommand command) {
        // After validation, index follows ArrayList rules: 0 to getCommandCount() inclusive,
        // otherwise IndexOutOfBoundsException. Inserting at 0 into a list of two makes the new
        // command first.
        validateCommand(command);
        commands.add(index, command);
    }

    @Override
    public void setCommandList(ArrayList<AbstractCommand> commands) {
        // The list is stored as given, not copied, and its entries are not passed through
        // validateCommand.
        this.commands = commands;
    }

    @Override
    public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
         // instanceof also accepts subclasses of the nine types. A null command fails the test and
         // then throws NullPointerException while the message is being built.
         if (!(command instanceof Add || command instanceof Alert || command instanceof Atomic
                || command instanceof Copy || command instanceof Delete || command instanceof Exec
                || command instanceof Get || command instanceof Move || command instanceof Replace))
             throw new IllegalArgumentException("invalid command for Sequence container: " + command.getCommandName());
    }


    /**
     * Writes CmdID and optional Meta, then each contained command's own node, keeping list order.
     */
    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Sequence");

        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

        if (meta != null)
            root.appendChild(meta.toNode(doc));

        for (AbstractCommand command : commands) {
            root.appendChild(command.toNode(doc));
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Matches toNode's order, with each child command streaming its own tags.
        serializer.startTag("SYNCML:SYNCML1.2", "Sequence");
        XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());

        if (meta != null)
            meta.toXml(serializer);

        for (AbstractCommand command: commands)
            command.toXml(serializer);

        serializer.endTag();
    }
}
