package com.tornebex.smartman.oma.dm.protocol.elements;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

/**
 * Base class for the commands that carry a list of <code>Item</code> elements, parsed inline as
 * repeated Item elements.
 * 
 * @see Item
 */
public abstract class ItemizedCommand extends AbstractCommand{

    /**
     * Items are read and written as repeated Item elements directly under the command, with no
     * wrapping list element; a command without any leaves the list null.
     */
    @ElementList(inline=true, required=false, entry=ElementName.ITEM)
    protected ArrayList<Item> items;

    public ItemizedCommand(){
        super();
    }

    public ItemizedCommand(Long cmdID){
        super(cmdID);
    }

    public ItemizedCommand(Long cmdID, Cred cred, Meta meta){
        super(cmdID, cred, meta);
    }

    /**
     * May return null when no item was ever added or parsed.
     */
    public ArrayList<Item> getItems(){
        return items;
    }

    public void addItem(Item item){
        // the list is created on first use, the constructors leave it null
        if(items == null){
            items = new ArrayList<Item>();
        }
        items.add(item);
    }
}
