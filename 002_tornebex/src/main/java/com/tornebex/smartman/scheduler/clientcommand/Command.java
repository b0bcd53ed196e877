package com.tornebex.smartman.scheduler.clientcommand;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Object class for a client command. </br>A client command consists of a name (lock, changePIN, ...) and a parameter list.
 * 
 */
public class Command {
	// command name(type)
	private String m_Type = "";

	private Integer commandId = null;

	// parameter list(s)
	private LinkedList<Parameter> m_Param;

	/**
	 * Constructor
	 * 
	 * @param type
	 *            - the type / name of the command (e.g. lock)
	 */
	public Command(String type) {
		m_Param = new LinkedList<Parameter>();
		setType(type);
	}

	/**
	 * Getter for the type
	 * 
	 * @return String - type
	 */
	public String getType() {
		return m_Type;
	}

	/**
	 * Setter for the type
	 * 
	 * @param type
	 *            - the type
	 */
	public void setType(String type) {
		// A null type is ignored, so m_Type is never null and keeps its previous value, or ""
		// before the first set.
		if (type != null) {
			m_Type = type;
		}
	}

	public Integer getCommandId() {
		return commandId;
	}

	public void setCommandId(Integer commandId) {
		this.commandId = commandId;
	}

	/**
	 * Add a parameter to the list
	 * 
	 * @param parameter
	 *            - name of the parameter
	 * @param value
	 *            - parameter value
	 */
	public void addParameter(String parameter, String value) {
		m_Param.add(new Parameter(parameter, value));
	}
	
	/**
	 * Prepends the parameter. Use this when a value must come first in the positional SMS form.
	 */
	public void addParameterFirst(String parameter, String value) {
		m_Param.addFirst(new Parameter(parameter, value));
	}

	/**
	 * Getter for the complete parameter list
	 * 
	 * @return List<Parameter> - unmodifiable view of the parameter list
	 */
	public List<Parameter> getParameter() {
		return Collections.unmodifiableList(m_Param);
	}

	/**
	 * Remove a parameter from the list
	 * 
	 * @param parameter -
	 *            the parameter name
	 * @param value -
	 *            the parameter value
	 */
	public boolean removeParameter(String parameter, String value) {
		boolean retVal = false;

		Iterator<Parameter> iter = m_Param.iterator();
		while (iter.hasNext()) {
			Parameter param = iter.next();
			if ((param.getName().equals(parameter)) && (param.getValue().equals(value))) {
				iter.remove();
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * The toString method represent the Command object as a String.
	 */
	@Override
	public String toString() {
		// The Parameter list has no closing bracket here. CommandFile.toString relies only on the
		// separators it adds itself.
		StringBuffer strResult = new StringBuffer();
		strResult.append("Id: " + this.commandId);

		strResult.append(", Type: " + m_Type);

		strResult.append(", Parameter:[");

		Iterator<Parameter> iter = m_Param.iterator();
		while (iter.hasNext()) {
			Parameter param = iter.next();
			strResult.append("Name: ");
			strResult.append(param.getName());
			strResult.append(", Value: ");
			strResult.append(param.getValue());
			if (iter.hasNext()) {
				strResult.append(", ");
			}
		}

		return strResult.toString();
	}
}
