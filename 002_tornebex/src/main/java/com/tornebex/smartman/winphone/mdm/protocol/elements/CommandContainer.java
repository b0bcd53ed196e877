/*
 * Contract for commands that hold ordered child commands; Atomic implements it, with add and
 * insert calling validateCommand to reject disallowed types.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.util.ArrayList;

public interface CommandContainer {
	ArrayList<AbstractCommand> getCommandList();
	void setCommandList(ArrayList<AbstractCommand> commands);
	void addCommand(AbstractCommand command);
	int getCommandCount();
	void insertCommand(int index, AbstractCommand command);
	void validateCommand(AbstractCommand command) throws IllegalArgumentException;
}
