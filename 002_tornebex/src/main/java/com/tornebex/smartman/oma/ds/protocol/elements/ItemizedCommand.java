/*
 * Base for commands that carry a list of Items, read from repeated inline Item elements. The list
 * stays null until addItem creates it on first use, or until setItems stores the given list
 * itself. Subclasses must therefore check for null before iterating.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public abstract class ItemizedCommand extends AbstractCommand {

	@ElementList(inline = true, required = false, entry = ElementName.ITEM)
	protected ArrayList<Item> items;

	public ItemizedCommand() {
		super();
	}

	public ItemizedCommand(Long cmdID) {
		super(cmdID);
	}

	public ItemizedCommand(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public ItemizedCommand setItems(ArrayList<Item> items) {
		this.items = items;
		return this;
	}
	
	public ItemizedCommand addItem(Item item) {
		if (items == null) this.items = new ArrayList<Item>();
		this.items.add(item);
		return this;
	}

}
