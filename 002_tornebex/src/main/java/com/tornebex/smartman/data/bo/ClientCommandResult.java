package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ClientCommandDTO;

import java.util.Date;

/**
 * this is a special business object that should be used to read client command data.
 * Only this BO and the DAOs deal with the special result related tables. It simplifies
 * the use of the rest of the package.
 *
 */
public class ClientCommandResult extends ClientCommand
{
	static final long serialVersionUID = -3109289986682606222L;

	ClientCommandResult(ClientCommandDTO dto)
	{
		super(dto);
	}

	/**
	 * For a result, the DTO's foreign id is reported as the transition id.
	 */
	public Integer getTransitionId()
	{
		return command.getForeignId();
	}

	public Integer getResult()
	{
		return command.getResult();
	}

	public Date getInsertDate()
	{
		return command.getInsertDate();
	}

	public Date getUpdateDate()
	{
		return command.getUpdateDate();
	}

}
