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

/**
 * Container for the commands of a Sequence; on write they are emitted in the order of the commands
 * list, which addCommand and insertCommand keep.
 */
public class Sequence extends AbstractCommand implements CommandContainer<Sequence> {

    // explicit list so commands can be get/set; parsing fills it in document order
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
            @ElementList(inline=true, entry="Atomic", type=Atomic.class, required=false),
            @ElementList(inline=true, entry="Sync", type=Sync.class, required=false)
    })
    private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();

    private ArrayList<Add> addCommands = new ArrayList<>();
    private ArrayList<Alert> alertCommands = new ArrayList<>();
    private ArrayList<Copy> copyCommands = new ArrayList<>();
    private ArrayList<Delete> deleteCommands = new ArrayList<>();
    private ArrayList<Exec> execCommands = new ArrayList<>();
    private ArrayList<Get> getCommands = new ArrayList<>();
    private ArrayList<Map> mapCommands = new ArrayList<>();
    private ArrayList<Move> moveCommands = new ArrayList<>();
    private ArrayList<Put> putCommands = new ArrayList<>();
    private ArrayList<Replace> replaceCommands = new ArrayList<>();
    private ArrayList<Atomic> atomicCommands = new ArrayList<>();
    private ArrayList<Sync> syncCommands = new ArrayList<>();

    // maps each command class to its list, so commit can add each parsed command to the list of its class
    private HashMap<Class, ArrayList> classListMapping = this.createClassListMapping();

    /**
     * commit looks each parsed command up by its exact class.
     */
    private HashMap<Class, ArrayList> createClassListMapping(){
        HashMap<Class, ArrayList> mapping = new HashMap<>();

        mapping.put(Add.class, this.addCommands);
        mapping.put(Alert.class, this.alertCommands);
        mapping.put(Copy.class, this.copyCommands);
        mapping.put(Delete.class, this.deleteCommands);
        mapping.put(Exec.class, this.execCommands);
        mapping.put(Get.class, this.getCommands);
        mapping.put(Map.class, this.mapCommands);
        mapping.put(Move.class, this.moveCommands);
        mapping.put(Put.class, this.putCommands);
        mapping.put(Replace.class, this.replaceCommands);
        mapping.put(Atomic.class, this.atomicCommands);
        mapping.put(Sync.class, this.syncCommands);

        return mapping;
    }

    /**
     * Runs after deserialisation has filled the commands list that serialisation and the container
     * methods use, and copies each command into the per-type list of its class.
     */
    @Commit
    private void commit() {
        for (AbstractCommand command: this.commands) {
            // Appends without clearing, so a second commit on the same instance would add
            // every parsed command again.
            this.classListMapping.get(command.getClass()).add(command);
        }
    }

    // DECLARATIONS

    /**
     * Instantiates a new Sequence Command instance.
     * Elements need to be set manually before any use.
     */
    public Sequence() {
        this(null);
    }

    /**
     * Instantiates a new Sequence Command instance, only the <code>cmdID</code> is set.
     * Some optional elements need to be set manually before any use.
     * @param cmdID	the <code>Sequence</code>'s <code>id</code>
     */
    public Sequence(Long cmdID) {
        this(cmdID, null, null);
    }

    /**
     * Instantiates a new Sequence Command instance with the passed elements.
     * Some optional elements need to be set manually before any use.
     * @param cmdID	the <code>Sequence</code>'s <code>cmdID</code>
     * @param cred	the <code>Sequence</code>'s <code>cred</code>
     * @param meta	the <code>Sequence</code>'s <code>meta</code>
     */
    public Sequence(Long cmdID,
                   Cred cred,
                   Meta meta) {
        super(cmdID, cred, meta);
    }

    // GETTERS & SETTERS

    @Override
    public String getCommandName() {
        return "Sequence";
    }

    /**
     * Rejects command types a Sequence may not hold before appending; null makes validateCommand
     * throw a NullPointerException.
     */
    @Override
    public Sequence addCommand(AbstractCommand command) {
        this.validateCommand(command);
        this.commands.add(command);
        return this;
    }

    // COMMAND CONTAINER INTERFACE METHODS

    @Override
    public int getCommandCount() {
        return this.commands.size();
    }

    @Override
    public ArrayList<AbstractCommand> getCommandList() {
        return this.commands;
    }

    /**
     * Same check as addCommand; an index outside 0 to the current size throws
     * IndexOutOfBoundsException from ArrayList.
     */
    @Override
    public Sequence insertCommand(int index, AbstractCommand command) {
        this.validateCommand(command);
        this.commands.add(index, command);
        return this;
    }

    /**
     * Takes the passed list itself without copying and without validating its elements; later
     * changes to it show up here.
     */
    @Override
    public Sequence setCommandList(ArrayList<AbstractCommand> commands) {
        this.commands = commands;
        return this;
    }

    @Override
    public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
        // The message calls getCommandName on the rejected command, so a null argument fails with
        // NullPointerException rather than IllegalArgumentException.
        if (
                !(command instanceof Add) &&
                !(command instanceof Alert) &&
                !(command instanceof Atomic) &&
                !(command instanceof Copy) &&
                !(command instanceof Delete) &&
                !(command instanceof Exec) &&
                !(command instanceof Get) &&
                !(command instanceof Map) &&
                !(command instanceof Move) &&
                !(command instanceof Put) &&
                !(command instanceof Replace) &&
                !(command instanceof Sync)
                ) {
            throw new IllegalArgumentException("invalid command for Sequence container: "+command.getCommandName());
        }
    }

    // XML

    @Override
    public Node toNode(Document document) {
        // cmdID must be set before writing; the no-argument constructor leaves it null and
        // toString would throw.
        Node atomicElement = document.createElement("Sequence");

        Node cmdIDElement = document.createElement("CmdID");
        cmdIDElement.setTextContent(this.cmdID.toString());
        atomicElement.appendChild(cmdIDElement);

        if (this.noResp != null) atomicElement.appendChild(document.createElement("NoResp"));
        if (this.meta != null) atomicElement.appendChild(this.meta.toNode(document));

        // Child commands follow CmdID, NoResp and Meta, matching the order of toXml.
        for (AbstractCommand command: this.commands) atomicElement.appendChild(command.toNode(document));

        return atomicElement;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Sequence");

        XmlUtil.createTag(serializer, "CmdID", this.cmdID.toString());

        if (this.noResp != null) XmlUtil.createTag(serializer, "NoResp");
        if (this.meta != null) this.meta.toXml(serializer);

        for (AbstractCommand command: this.commands) command.toXml(serializer);

        serializer.endTag();
    }

}
