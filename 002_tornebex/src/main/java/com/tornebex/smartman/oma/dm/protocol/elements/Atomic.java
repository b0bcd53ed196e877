/*
 * Represents the Atomic command, a container whose subcommands are kept in one ordered list and
 * written after CmdID and Meta. On parsing, Simple XML places each child element into that list by
 * element name and then calls the @Commit method, which also files each parsed command into a
 * per-class list through a class-to-list map. Commands added through the CommandContainer methods
 * go only into the ordered list and are checked by validateCommand first. On output, each
 * subcommand writes its own element.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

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
 * The <code>Atomic</code> command of the SyncML Representation Protocol.<br>
 * The Atomic command is used to group commands into an atomic operation. The Atomic element has a CmdID, Meta and Command children.
 */
public class Atomic extends AbstractCommand implements CommandContainer{

    /**
     * This is the ordered list: the parser fills it in document order, and it is used for writing;
     * the typed lists below only receive parsed input.
     */
    @ElementListUnion({
            // Each entry ties an element name to the class Simple XML creates for it; for example,
            // an <Exec> child becomes an Exec in commands. Status and Results have no entry, so
            // they are not bound here.
            @ElementList(inline=true, entry=ElementName.ADD, type=Add.class, required=false),
            @ElementList(inline=true, entry=ElementName.ALERT, type=Alert.class, required=false),
            @ElementList(inline=true, entry=ElementName.COPY, type=Copy.class, required=false),
            @ElementList(inline=true, entry=ElementName.DELETE, type=Delete.class, required=false),
            @ElementList(inline=true, entry=ElementName.EXEC, type=Exec.class, required=false),
            @ElementList(inline=true, entry=ElementName.GET, type=Get.class, required=false),
            @ElementList(inline=true, entry=ElementName.MOVE, type=Move.class, required=false),
            @ElementList(inline=true, entry=ElementName.REPLACE, type=Replace.class, required=false),
            @ElementList(inline=true, entry=ElementName.SEQUENCE, type=Sequence.class, required=false),
            @ElementList(inline=true, entry=ElementName.ATOMIC, type=Atomic.class, required=false)
    })
    private ArrayList<AbstractCommand> commands;
    /**
     * Filled only by commit from parsed input; addCommand, insertCommand and setCommandList leave
     * these lists unchanged.
     */
    private ArrayList<Add> addCommands;
    private ArrayList<Alert> alertCommands;
    private ArrayList<Copy> copyCommands;
    private ArrayList<Delete> deleteCommands;
    private ArrayList<Exec> execCommands;
    private ArrayList<Get> getCommands;
    private ArrayList<Move> moveCommands;
    private ArrayList<Replace> replaceCommands;
    private ArrayList<Sequence> sequenceCommands;
    // nested Atomic commands are accepted as well
    private ArrayList<Atomic> atomicCommands;
    /**
     * Maps each command class to its typed list, so commit can sort the parsed commands into them.
     */
    private HashMap<Class, ArrayList> classListMapping;

    {
        // Runs during construction, after the superclass constructor. The typed lists must exist
        // before createClassListMapping runs, because the map stores these list references and
        // would otherwise hold nulls.
        commands = new ArrayList<AbstractCommand>();

        addCommands = new ArrayList<Add>();
        alertCommands = new ArrayList<Alert>();
        copyCommands = new ArrayList<Copy>();
        deleteCommands = new ArrayList<Delete>();
        execCommands = new ArrayList<Exec>();
        getCommands = new ArrayList<Get>();
        moveCommands = new ArrayList<Move>();
        replaceCommands = new ArrayList<Replace>();
        sequenceCommands = new ArrayList<Sequence>();
        atomicCommands = new ArrayList<Atomic>();

        classListMapping = createClassListMapping();
    }

    private HashMap<Class, ArrayList> createClassListMapping(){
        HashMap<Class, ArrayList> classListMapping = new HashMap<Class, ArrayList>();
        classListMapping.put(Add.class, addCommands);
        classListMapping.put(Alert.class, alertCommands);
        classListMapping.put(Copy.class, copyCommands);
        classListMapping.put(Delete.class, deleteCommands);
        classListMapping.put(Exec.class, execCommands);
        classListMapping.put(Get.class, getCommands);
        classListMapping.put(Move.class, moveCommands);
        classListMapping.put(Replace.class, replaceCommands);
        classListMapping.put(Sequence.class, sequenceCommands);
        classListMapping.put(Atomic.class, atomicCommands);
        return classListMapping;
    }

    /**
     * Adds each deserialized subcommand, in document order,
     * to the typed list of its command type.
     */
    @SuppressWarnings("unchecked")
    @Commit
    private void commit(){
        for(AbstractCommand command : commands){
            // The lookup uses the exact runtime class; for example, a parsed Replace lands in
            // replaceCommands. Each typed list keeps the order in which commands appear in
            // commands.
            classListMapping.get(command.getClass()).add(command);
        }
    }

    public Atomic(){
        this(null, null, null);
    }

    public Atomic(Long cmdID){
        this(cmdID, null, null);
    }

    public Atomic(Long cmdID, Cred cred, Meta meta){
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName(){
        return ElementName.ATOMIC;
    }

    @Override
    public void addCommand(AbstractCommand command){
        // Throws IllegalArgumentException for commands such as Status or Results before the list
        // is touched, so a rejected command leaves the container unchanged.
        validateCommand(command);

        commands.add(command);
    }

    @Override
    public int getCommandCount(){
        return commands.size();
    }

    @Override
    public ArrayList<AbstractCommand> getCommandList(){
        // Returns the live list, so changes made through it bypass validateCommand.
        return commands;
    }

    @Override
    public void insertCommand(int index, AbstractCommand command){
        validateCommand(command);

        // index must lie between 0 and getCommandCount() inclusive, or ArrayList throws
        // IndexOutOfBoundsException. For example, inserting at 0 into [Add, Get] gives [new, Add,
        // Get].
        commands.add(index, command);
    }

    @Override
    public void setCommandList(ArrayList<AbstractCommand> commandList){
        // Keeps the caller's list object itself rather than a copy, and does not validate its
        // entries.
        this.commands = commandList;
    }

    @Override
    public void validateCommand(AbstractCommand command) throws IllegalArgumentException{
        // A null command fails every instanceof test, so it reaches the throw, where calling
        // getCommandName on null raises NullPointerException instead.
        if(!(command instanceof Add
                || command instanceof Alert
                || command instanceof Atomic
                || command instanceof Copy
                || command instanceof Delete
                || command instanceof Exec
                || command instanceof Get
                || command instanceof Move
                || command instanceof Replace
                || command instanceof Sequence)){ 

            throw new IllegalArgumentException("invalid command for Atomic container: " + command.getCommandName());
        }
    }

    @Override
    public Node toNode(Document doc){
        Node atomicNode = doc.createElement(ElementName.ATOMIC);

        Node cmdIDNode = doc.createElement(ElementName.CMDID);
        cmdIDNode.setTextContent(cmdID.toString());
        atomicNode.appendChild(cmdIDNode);

        if(meta != null){
            Node metaNode = meta.toNode(doc);
            atomicNode.appendChild(metaNode);
        }

        Node commandNode;
        // Children follow the list's order; for example, adding Add and then Get writes <Add>
        // before <Get>.
        for(AbstractCommand command : commands){
            commandNode = command.toNode(doc);
            atomicNode.appendChild(commandNode);
        }

        return atomicNode;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, ElementName.ATOMIC);

        // Same sequence as toNode: CmdID, optional Meta, then each subcommand writing itself to
        // the serializer.
        XmlUtil.createTag(serializer, ElementName.CMDID, cmdID.toString());

        if(meta != null) meta.toXml(serializer);

        for(AbstractCommand command : commands){
            command.toXml(serializer);
        }

        serializer.endTag();
    }
}
