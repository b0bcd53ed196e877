package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.ServerCommandParameterDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Business wrapper around a ServerCommandDTO. The parameter array mirrors the DTO's parameter
 * list.
 */
public class ServerCommand implements Serializable {

	static final long serialVersionUID = -1208515970711226837L;
	ServerCommandDTO command;
	ServerCommandParameter[] parameter;

	/**
	 * Constructor.
	 */
	public ServerCommand() {
		this(BoUtil.getInstance().getCoreDtoFactory().createServerCommandDTO());
	}

	/**
	 * Null entries in the DTO's parameter list are dropped, so the array can be shorter than the
	 * list. A null list becomes an empty array, never null.
	 */
	ServerCommand(ServerCommandDTO command) {
		if (command == null) {
			throw new IllegalArgumentException("ServerCommandDto cannot be null");
		}

		this.command = command;
		if (command.getParameter() != null) {
			List<ServerCommandParameter> paramList = new ArrayList<ServerCommandParameter>();
			Iterator<ServerCommandParameterDTO> iter = this.command.getParameter().iterator();
			while (iter.hasNext()) {
				ServerCommandParameterDTO param = iter.next();

				if (param == null) {
					continue;
				}

				paramList.add(new ServerCommandParameter(param));
			}
			parameter = paramList.toArray(new ServerCommandParameter[paramList.size()]);
		}
		else {
			parameter = new ServerCommandParameter[0];
		}
	}

	/**
	 * @return The name of the server command
	 */
	public String getName() {
		return command.getName();
	}

	/**
	 * Sets the name of the server command
	 * 
	 * @param name
	 *            The name of the server command
	 */
	public void setName(String name) {
		command.setName(name);
	}

	/**
	 * @return The parameters for the server command
	 */
	public ServerCommandParameter[] getParameter() {
		return parameter;
	}

	/**
	 * Sets the parameters for the server command
	 * 
	 * @param parameter
	 *            The parameters for the server command
	 */
	public void setParameter(ServerCommandParameter[] parameter) {
		// The DTO's list is cleared and refilled in place so that the DTO and the array keep the
		// same contents. A null argument throws NullPointerException only after the list has been
		// cleared.
		List list = command.getParameter();
		if (list != null) {
			list.clear();
		}
		else {
			list = new ArrayList<ServerCommandParameterDTO>();
			command.setParameter(list);
		}

		for (int i = 0; i < parameter.length; i++) {
			list.add(parameter[i].getServerCommandParameterDTO());
		}
		this.parameter = parameter;
	}

	ServerCommandDTO getServerCommandDTO() {
		return command;
	}

}
