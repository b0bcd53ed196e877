package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Represents a list of client commands.
 */

public class RcsMoClientCommand extends RcsMo {

	public static final String TYPE_NAME = "ClientCommand";

	static final long serialVersionUID = -6580517801966750212L;

	/**
	 * Never null once constructed, because setClientCommands turns null into an empty array.
	 */
	ClientCommand[] commands;
	
	public RcsMoClientCommand() {
		super();
		
		this.setClientCommands(null);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
	}

	/**
	 * The type is written into the passed DTO, overwriting whatever type it held before.
	 */
	RcsMoClientCommand(RcsMoDTO dto, ClientCommand[] commands) {
		super(dto);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
		
		this.setClientCommands(commands);
	}
	
	/**
	 * gets the client commands related to this RCS MO
	 * @return array of client commands
	 */
	public ClientCommand[] getCommands() {
		return commands;
	}
		
	/**
	 * sets the client commands related to this RCS MO
	 * @param commands the array of client commands
	 */
	public void setClientCommands(ClientCommand[] commands) {
		// Null becomes an empty array so getCommands never returns null; a non-null array is
		// stored without copying.
		if (commands == null) {
			this.commands = new ClientCommand[0];
		}
		else {
			this.commands = commands;
		}
		
	}
}
