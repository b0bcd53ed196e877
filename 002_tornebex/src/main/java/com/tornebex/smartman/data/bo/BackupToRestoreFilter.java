package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * this is a special filter for BackupToRestore objects. You can set criteria by directly using the filter.setField(), but 
 * there are shortcut methods here.
 *
 */
public class BackupToRestoreFilter extends Filter
{
	private static final long serialVersionUID = 8104833764798756675L;

	/**
	 * returns the foreign id that is used as criteria. Null if not used.
	 * @return
	 */
	public Integer getForeignId()
	{
		// The criterion is keyed by table and column name, so this string must match the one used
		// in setForeignId.
		Criterion result = getField("BACKUPTORESTORE.FOREIGN_ID");
		if (result != null) {
			// The cast holds only because setForeignId always stores an Integer as the first value
			// of an "Equal" criterion.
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
		// A null id clears the criterion rather than filtering on null, so there is no way to
		// filter for a missing foreign id.
		if (id != null) {
			setField("BACKUPTORESTORE.FOREIGN_ID", new Criterion("Equal", id));
		} else {
			removeField("BACKUPTORESTORE.FOREIGN_ID");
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
