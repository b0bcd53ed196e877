package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * this is a special filter for ClientCommand objects. You can set criteria by directly using the filter.setField(), but 
 * there are shortcut methods here.
 * 
 *
 */
public class ClientCommandFilter extends Filter
{
	/**
	 * Changing this breaks deserialization of filters stored or sent in the old form.
	 */
	static final long serialVersionUID = 7965415100258921008L;
	
	/**
	 * returns the foreign id that is used as criteria. Null if not used.
	 * @return
	 */
	public Integer getForeignId()
	{
		// This key must match the one set in setForeignId; the table prefix keeps it apart from
		// same-named columns of other tables.
		Criterion result = getField("CLIENTCOMMAND.FOREIGN_ID");
		if (result != null) {
			return (Integer)result.getValue1();
		} else {
			return null;
		}
	}

	/**
	 * set the given foreign id as criteria for filtering. Any existing criteria will be removed. If you want to remove 
	 * the criteria use null as value.
	 * @param id
	 */
	public void setForeignId(Integer id)
	{
		// Null removes the criterion instead of matching null, so passing null widens the query to
		// all foreign ids.
		if (id != null) {
			setField("CLIENTCOMMAND.FOREIGN_ID", new Criterion("Equal", id));
		} else {
			removeField("CLIENTCOMMAND.FOREIGN_ID");
		}
	}

	/**
	 * returns the type that is used as criteria. Null if not used.
	 * @return
	 */
	public Integer getType()
	{
		// The cast relies on setType being the only writer of this key, and it always stores an
		// Integer.
		Criterion result = getField("CLIENTCOMMAND.TYPE");
		if (result != null) {
			return (Integer)result.getValue1();
		} else {
			return null;
		}
	}

	/**
	 * set the given type as criteria for filtering. Any existing criteria will be removed. If you want to remove 
	 * the criteria use null as value.
	 * @param id
	 */
	public void setType(Integer id)
	{
		// Despite the parameter name, this value is the command type, not an id; null removes the
		// type criterion.
		if (id != null) {
			setField("CLIENTCOMMAND.TYPE", new Criterion("Equal", id));
		} else {
			removeField("CLIENTCOMMAND.TYPE");
		}
	}

	/**
	 * this method should only be used by internal composite business objects that have a special 
	 * field to indentify their "owner". In that case it is not necessary to query for all 
	 * objects of all customers.
	 * @param customerId
	 */
	@Override
	public void setCustomer(Integer customerId)
	{
		//nothing to do
	}

	/**
	 * this method should only be used internaly. See defintion of setCustomer() for details.
	 */
	@Override
	public void resetCustomer()
	{
		//nothing to do
	}

}
