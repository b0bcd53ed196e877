package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Represents a list of iOS MDM commands.
 */

public class RcsMoIOSMDMCommand extends RcsMo {

	private static final long serialVersionUID = -4201926523598437330L;

	public static final String TYPE_NAME = "IOSMDMCommand";

	IOSMDMCommand[] commands;
	
	public RcsMoIOSMDMCommand() {
		super();
		
		this.setIOSMDMCommands(null);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
	}

	RcsMoIOSMDMCommand(RcsMoDTO dto, IOSMDMCommand[] commands) {
		super(dto);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
		
		this.setIOSMDMCommands(commands);
	}
	
	/**
	 * gets the commands related to this RCS MO
	 * @return array of commands
	 */
	public IOSMDMCommand[] getIOSMDMCommands() {
		return commands;
	}
		
	/**
	 * sets the iOS MDM commands related to this RCS MO
	 * @param commands the array of iOS MDM commands
	 */
	public void setIOSMDMCommands(IOSMDMCommand[] commands) {
		// Unlike the other MO types, null is stored as is, so getIOSMDMCommands can return null.
		this.commands = commands;
	}
	
	/**
	 * adds a IOSMDM Command to this MO
	 * @param command
	 */
	public void addIOSMDMCommand(IOSMDMCommand command) {
		if (commands == null) {
			commands = new IOSMDMCommand[] { command };
		}
		else {
			IOSMDMCommand[] tmp = new IOSMDMCommand[commands.length+1];
			System.arraycopy(commands, 0, tmp, 0, commands.length);
			tmp[tmp.length-1] = command;
			commands = tmp;
		}
	}
}
