package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Sync holds only Add, Atomic, Copy, Delete, Replace and Sequence children, plus optional Target,
 * Source and NumberOfChanges.
 */
public class Sync extends AbstractCommand implements XMLElement, CommandContainer<Sync> {

    @Element(name = "Target", required = false)
    private Target target;

    @Element(name = "Source", required = false)
    private Source source;

    // Hint about how many child elements (commands) are included in this Sync command.
    @Element(name = "NumberOfChanges", required = false)
    private Integer numberOfChanges;

    // explicit list so commands can be get/set; parsing fills it in document order
    @ElementListUnion({
            @ElementList(inline=true, entry="Add", type=Add.class, required=false),
            @ElementList(inline=true, entry="Copy", type=Copy.class, required=false),
            @ElementList(inline=true, entry="Delete", type=Delete.class, required=false),
            @ElementList(inline=true, entry="Replace", type=Replace.class, required=false),
            @ElementList(inline=true, entry="Sequence", type=Sequence.class, required=false),
            @ElementList(inline=true, entry="Atomic", type=Atomic.class, required=false)
    })
    private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();

    private ArrayList<Add> addCommands = new ArrayList<>();
    private ArrayList<Copy> copyCommands = new ArrayList<>();
    private ArrayList<Delete> deleteCommands = new ArrayList<>();
    private ArrayList<Replace> replaceCommands = new ArrayList<>();
    private ArrayList<Sequence> sequenceCommands = new ArrayList<>();
    private ArrayList<Atomic> atomicCommands = new ArrayList<>();

    // maps each command class to its list, so commit can add each parsed command to the list of its class
    private HashMap<Class, ArrayList> classListMapping = this.createClassListMapping();

    private HashMap<Class, ArrayList> createClassListMapping(){
        HashMap<Class, ArrayList> mapping = new HashMap<>();

        mapping.put(Add.class, this.addCommands);
        mapping.put(Copy.class, this.copyCommands);
        mapping.put(Delete.class, this.deleteCommands);
        mapping.put(Replace.class, this.replaceCommands);
        mapping.put(Sequence.class, this.sequenceCommands);
        mapping.put(Atomic.class, this.atomicCommands);

        return mapping;
    }

    /**
     * After parsing, adds each command of commands, in document order, to the per-type list of its
     * class.
     */
    @Commit
    private void commit() {
        for (AbstractCommand command: this.commands) {
            // Appends only, so running commit twice on one instance doubles the commands.
            this.classListMapping.get(command.getClass()).add(command);
        }
    }

    // DECLARATIONS

    /**
     * Instantiates a new Sync Command instance.
     * Elements need to be set manually before any use.
     */
    public Sync() {
        this(null, null, null);
    }

    /**
     * Instantiates a new Sync Command instance, only the <code>cmdID</code> is set.
     * Some optional elements need to be set manually before any use.
     * @param cmdID	the <code>Sync</code>'s <code>id</code>
     */
    public Sync(Long cmdID) {
        this(cmdID, null, null);
    }

    /**
     * Instantiates a new Sync Command instance with the passed elements.
     * Some optional elements need to be set manually before any use.
     * @param cmdID	the <code>Sync</code>'s <code>cmdID</code>
     * @param cred	the <code>Sync</code>'s <code>cred</code>
     * @param meta	the <code>Sync</code>'s <code>meta</code>
     */
    public Sync(Long cmdID,
                Cred cred,
                Meta meta) {
        super(cmdID, cred, meta);
    }

    // GETTERS & SETTERS

    @Override
    public String getCommandName() {
        return "Sync";
    }

    @Override
    public Sync addCommand(AbstractCommand command) {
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

    @Override
    public Sync insertCommand(int index, AbstractCommand command) {
        this.validateCommand(command);
        this.commands.add(index, command);
        return this;
    }

    /**
     * Keeps the caller's list as is, skipping validateCommand for its elements.
     */
    @Override
    public Sync setCommandList(ArrayList<AbstractCommand> commands) {
        this.commands = commands;
        return this;
    }

    @Override
    public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
        // A null command reaches getCommandName in the message and throws NullPointerException.
        if (
                !(command instanceof Add) &&
                !(command instanceof Atomic) &&
                !(command instanceof Copy) &&
                !(command instanceof Delete) &&
                !(command instanceof Replace) &&
                !(command instanceof Sequence)
                ) {
            throw new IllegalArgumentException("invalid command for Sync container: "+command.getCommandName());
        }
    }

    public Target getTarget() {
        return target;
    }

    public Sync setTarget(Target target) {
        this.target = target;
        return this;
    }

    public Source getSource() {
        return source;
    }

    public Sync setSource(Source source) {
        this.source = source;
        return this;
    }

    public Integer getNumberOfChanges() {
        return numberOfChanges;
    }

    public Sync setNumberOfChanges(Integer numberOfChanges) {
        this.numberOfChanges = numberOfChanges;
        return this;
    }

    /**
     * These getters return the parsed per-type lists, which addCommand and insertCommand never
     * update.
     */
    public ArrayList<Add> getAddCommands() {
        return addCommands;
    }

    public ArrayList<Copy> getCopyCommands() {
        return copyCommands;
    }

    public ArrayList<Delete> getDeleteCommands() {
        return deleteCommands;
    }

    public ArrayList<Replace> getReplaceCommands() {
        return replaceCommands;
    }

    // XML

    @Override
    public Node toNode(Document document) {
        // cmdID must be non-null here; the default constructor leaves it null.
        Node syncElement = document.createElement("Sync");

        Node cmdIDElement = document.createElement("CmdID");
        cmdIDElement.setTextContent(this.cmdID.toString());
        syncElement.appendChild(cmdIDElement);

        if (this.noResp != null) syncElement.appendChild(document.createElement("NoResp"));
        if (this.cred != null) syncElement.appendChild(this.cred.toNode(document));
        if (this.target != null) syncElement.appendChild(this.target.toNode(document));
        if (this.source != null) syncElement.appendChild(this.source.toNode(document));
        if (this.meta != null) syncElement.appendChild(this.meta.toNode(document));

        // NumberOfChanges is emitted after Meta and before the child commands, the same order
        // toXml uses.
        if (this.numberOfChanges != null) {
            Node numberOfChangesElement = document.createElement("NumberOfChanges");
            numberOfChangesElement.setTextContent(this.numberOfChanges.toString());
            syncElement.appendChild(numberOfChangesElement);
        }
        for (AbstractCommand command: this.commands) syncElement.appendChild(command.toNode(document));

        return syncElement;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Sync");

        XmlUtil.createTag(serializer, "CmdID", this.cmdID.toString());

        if (this.noResp != null) XmlUtil.createTag(serializer, "NoResp");
        if (this.cred != null) this.cred.toXml(serializer);
        if (this.target != null) this.target.toXml(serializer);
        if (this.source != null) this.source.toXml(serializer);
        if (this.meta != null) this.meta.toXml(serializer);

        if (this.numberOfChanges != null) {
            XmlUtil.createTag(serializer, "NumberOfChanges", this.numberOfChanges.toString());
        }

        for (AbstractCommand command: this.commands) command.toXml(serializer);

        serializer.endTag();
    }

}
