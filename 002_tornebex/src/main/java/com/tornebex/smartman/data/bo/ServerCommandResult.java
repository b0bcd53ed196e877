package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ServerCommandDTO;

import java.util.Date;

/**
 * Read-only view of a stored server command. getTransitionId reads the command's foreign id.
 */
public class ServerCommandResult extends ServerCommand {

	static final long serialVersionUID = 2142124056375122967L;

	/**
	 * Constructor.
	 */
	ServerCommandResult(ServerCommandDTO dto) {
		super(dto);
	}

	/**
	 * @return	the ID of the transition this server command belongs to
	 */
	public Integer getTransitionId() {
		return command.getForeignId();
	}

	/**
	 * @return the result of this server command
	 */
	public Integer getResult() {
		return command.getResult();
	}

	/**
	 * @return	the insert date
	 */
	public Date getInsertDate() {
		return command.getInsertDate();
	}
	
	/**
	 * @return	the update date
	 */	
	public Date getUpdateDate() {
		return command.getUpdateDate();
	}

}
