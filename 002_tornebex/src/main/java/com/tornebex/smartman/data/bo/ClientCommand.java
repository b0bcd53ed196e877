package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a ClientCommandDTO and keeps a parallel array of parameter wrappers that must stay in step
 * with the DTO's parameter list.
 */
public class ClientCommand implements Serializable
{
	static final long serialVersionUID = -6152270345389453718L;

	ClientCommandDTO command;
	ClientCommandParameter[] parameter;

	public ClientCommand()
	{
		// Uses the shared DTO factory, so a command built this way starts with whatever parameter
		// list the factory gives it.
		this(BoUtil.getInstance().getCoreDtoFactory().createClientCommandDTO());
	}

	ClientCommand(ClientCommandDTO command)
	{
		// Every getter dereferences the DTO, so a null here would only fail later; rejecting it
		// keeps that failure at construction.
		if (command == null) {
			throw new IllegalArgumentException("ClientCommandDto cannot be null");
		}
		this.command = command;

		//we have to create our own objects of parameters - otherwise the BO would be responsible for removing deleted parameters
		//but the caller of this method has no way to determine which parameters have been removed and adapt the list of command parameters 
		//in the business object accordingly. so we do all this stuff in memory! 
		if (command.getParameter() != null) {
			List<ClientCommandParameter> paramList = new ArrayList<ClientCommandParameter>();
			Iterator<ClientCommandParameterDTO> iter = this.command.getParameter().iterator();
			while (iter.hasNext()) {
				ClientCommandParameterDTO param = iter.next();
				// Null entries in the DTO list are dropped, so the wrapper array can be shorter
				// than the DTO list.
				if (param == null) continue; //just to be sure, should not happen
				paramList.add(new ClientCommandParameter(param));
			}
			parameter = paramList.toArray(new ClientCommandParameter[paramList.size()]);
		} else {
			// An empty array rather than null lets callers loop over getParameter() without a null
			// check.
			parameter = new ClientCommandParameter[0];
		}
	}
	
	public String getName()
	{
		return command.getName();
	}

	public void setName(String name)
	{
		command.setName(name);
	}

	public ClientCommandParameter[] getParameter()
	{
		return parameter;
	}

	public Integer getPosition()
	{
		return command.getPosition();
	}

	public void setParameter(ClientCommandParameter[] parameter)
	{
		// The DTO list is cleared in place rather than replaced, so anything else holding it sees
		// the new contents.
		List<ClientCommandParameterDTO> list = command.getParameter();
		if (list != null) {
			//remove all existing parameters
			list.clear();
		} else {
			list = new ArrayList<ClientCommandParameterDTO>();
			command.setParameter(list);
		}
		// A null array or null element throws here, after the DTO list has already been cleared,
		// leaving the command without parameters.
		for (int i = 0; i < parameter.length; i++) {
			list.add(parameter[i].getClientCommandParameterDTO());
		}
		this.parameter = parameter;
	}
	
	
	ClientCommandDTO getClientCommandDTO()
	{
		return command;
	}

}
