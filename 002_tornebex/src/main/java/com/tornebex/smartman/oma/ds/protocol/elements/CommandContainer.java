package com.tornebex.smartman.oma.ds.protocol.elements;

import java.util.ArrayList;

/**
 * Common operations for commands that nest other commands; E is the concrete type so calls can be
 * chained.
 */
public interface CommandContainer<E> {
	/**
	 * Returns the live list, so changes made through it bypass validateCommand.
	 */
	public ArrayList<AbstractCommand> getCommandList();
	
	/**
	 * Replace the existing set of commands for this container with the given list.
	 * 
	 * @param commands the ArrayList<AbstractCommand> to get the new command list from
	 * @return the container to support chained method calls
	 */
	public E setCommandList(ArrayList<AbstractCommand> commands);

	/**
	 * Add a command to the container.
	 * 
	 * @param command the command to add
	 * @return the container to support chained method calls
	 */
	public E addCommand(AbstractCommand command);

	/**
	 * @return the number of commands this container holds
	 */
	public int getCommandCount();
	
	/**
	 * Insert a command at the specified location in this container.
	 * 
	 * @param location the location index to insert at
	 * @param command the command to insert
	 * 
	 * @return the container
	 */
	public E insertCommand(int location, AbstractCommand command);
	
	/**
	 * Determines, if the given command is allowed in this container.
	 * 
	 * @param command the command to check
	 */
	public void validateCommand(AbstractCommand command) throws IllegalArgumentException;
}
