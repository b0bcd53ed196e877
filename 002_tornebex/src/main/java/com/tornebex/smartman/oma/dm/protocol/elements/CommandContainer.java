package com.tornebex.smartman.oma.dm.protocol.elements;

import java.util.ArrayList;

/**
 * A way of working with different types of command container like SyncBody and Atomic.
 * 
 * @see Atomic
 * @see SyncBody
 * 
 */
public interface CommandContainer {

    /**
     * Get a command list representation of the command container.
     * 
     * @return all commands as a list
     */
    ArrayList<AbstractCommand> getCommandList();
    
    /**
     * Set the command list of the command container.
     * 
     * @param commands the new commands
     */
    void setCommandList(ArrayList<AbstractCommand> commands);

    /**
     * Add a command to the command container.
     * 
     * @param command the new command
     */
    void addCommand(AbstractCommand command);
    
    /**
     * Returns the number of Commands in the CommandContainer.
     * 
     * @return count of commands
     */
    int getCommandCount();
    
    /**
     * Insert a command at a given index.
     * 
     * @param index of the new command
     * @param command which should be inserted
     */
    void insertCommand(int index, AbstractCommand command);

    /**
     * Validates that the given command can be added to the container.
     * 
     * @param command to check
     * @throws IllegalArgumentException if the given command can not be added
     * 			to the container
     */
    void validateCommand(AbstractCommand command)
            throws IllegalArgumentException;
}
