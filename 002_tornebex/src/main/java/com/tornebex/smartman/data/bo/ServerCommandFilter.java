package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Filter-class for the server commands
 *
 */
public class ServerCommandFilter extends Filter {

	/**
	 * Filter on server commands by foreign id and type. Each set with null removes that criterion.
	 */
	static final long serialVersionUID = 2910898554949321872L;

	/**
	 * Gets some corresponding id to the server command
	 *
	 * @return some corresponding id to the server command
	 */
	public Integer getForeignId() {
		Criterion result = getField("SERVERCOMMAND.FOREIGN_ID");
		if (result != null) {
			// The cast assumes the criterion was stored through the setter with an Integer value.
			return (Integer) result.getValue1();
		}
		return null;
	}

	/**
	 * Sets some corresponding id to the server command
	 *
	 * @param id	some corresponding id to the server command
	 */
	public void setForeignId(Integer id) {
		if (id != null) {
			setField("SERVERCOMMAND.FOREIGN_ID", new Criterion("Equal", id));
		} else {
			removeField("SERVERCOMMAND.FOREIGN_ID");
		}
	}

	/**
	 * Gets the type of server command
	 *
	 * @return the type of server command
	 */
	public Integer getType() {
		Criterion result = getField("SERVERCOMMAND.TYPE");
		if (result != null) {
			return (Integer) result.getValue1();
		}
		return null;
	}

	/**
	 * Sets the type of server command
	 *
	 * @param id	the type of server command
	 */
	public void setType(Integer id) {
		if (id != null) {
			setField("SERVERCOMMAND.TYPE", new Criterion("Equal", id));
		} else {
			removeField("SERVERCOMMAND.TYPE");
		}
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.Filter#setCustomer(java.lang.Integer)
	 */
	@Override
	public void setCustomer(Integer CustomerID) {
		//use default methods without mapping
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.Filter#resetCustomer()
	 */
	@Override
	public void resetCustomer() {
		//use default methods without mapping
	}
}
