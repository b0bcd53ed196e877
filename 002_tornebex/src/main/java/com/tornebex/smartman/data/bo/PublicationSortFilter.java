package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Query filter for publications; every field and sort key is stored under its "PUBLICATION."
 * column name in the parent Filter.
 */
public class PublicationSortFilter extends Filter {

	private static final long serialVersionUID = -7516253612535490259L;

	/**
	 * the sort field values
	 */
	public static final int SORT_NONE = 0;
	public static final int SORT_NAME = 1;
	
	/**
	 * Kept separately so that setSortField can apply the last chosen order when it adds a new sort
	 * key.
	 */
	private Boolean order = Filter.ASCENDING;
	
	
	public PublicationSortFilter() {
		super();
		// Clears any customer restriction that the parent Filter might start with, so a new filter
		// is not limited to one customer.
		resetCustomer();
	}

	/**
	 * gets the name of the publication<BR>
	 * supports SQL wildcards
	 * @return
	 */
	public String getName() {
		Criterion result = super.getField("PUBLICATION.NAME");
		if (result != null) {
			return (String) result.getValue1();
		}
		else {
			return null;
		}
	}
	
	/**
	 * set the name of the publication<BR>
	 * supports SQL wildcards
	 * @param name if null then no filter will be applied to the name.
	 */
	public void setName(String name) {
		if (name != null) {
			super.setField("PUBLICATION.NAME", new Criterion("ILike", name));
		}
		else {
			// remove the filter from that field
			super.removeField("PUBLICATION.NAME");
		}
	}

	/**
	 * Package-private; a null id removes the id restriction instead of matching null.
	 */
	void setId(Integer id) {
		if (id != null) {
			super.setField("PUBLICATION.ID", new Criterion("Equal", id));
		}
		else {
			// remove the filter from that field
			super.removeField("PUBLICATION.ID");
		}
	}

	/**
	 * Rebuilds the ids from the left-nested Or chain made by setDevices, so they come back in
	 * reverse order, e.g. {1,2,3} yields {3,2,1}.
	 */
	public Integer[] getDevices() {
		Criterion result = super.getField("PUBLICATION.DEVICE");
		if (result != null) {
			ArrayList<Serializable> list = new ArrayList<Serializable>();

			// get the criterias one by one
			while (result != null) {
				if ("Equal".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				}
				else {
					list.add(((Criterion) result.getValue2()).getValue1());
					result = (Criterion) result.getValue1();
				}
			}

			// Throws ArrayStoreException if a criterion value is not an Integer.
			return list.toArray(new Integer[]{});
		}
		else {
			return null;
		}
	}

	/**
	 * Builds a left-nested chain, e.g. {1,2,3} becomes Or(Or(Equal 1, Equal 2), Equal 3); a null
	 * or empty array removes the device filter.
	 */
	public void setDevices(Integer[] ids) {
		if (ids != null && ids.length > 0) {
			Criterion completeCriterion = null;
			for (int i=0; i<ids.length; i++) {
				Criterion crit = new Criterion("Equal", ids[i]);
				if (completeCriterion == null) {
					completeCriterion = crit;
				}
				else {
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			super.setField("PUBLICATION.DEVICE", completeCriterion);
		}
		else {
			super.removeField("PUBLICATION.DEVICE");
		}
	}
	
	/**
	 * Only the first sort key is checked; any key other than the name reports SORT_NONE.
	 */
	public int getSortField() {
		String[] sorts = getSorts();
		if (sorts.length == 0) {
			return SORT_NONE;
		}
		else {
			if (sorts[0].equals("PUBLICATION.NAME")) {
				return SORT_NAME;
			}
			else {
				return SORT_NONE;
			}
		}
	}
	
	/**
	 * Clears every existing sort first, so at most one sort key remains; any value other than
	 * SORT_NAME leaves the filter unsorted.
	 */
	public void setSortField(int field) {
		String[] sorts = getSorts();
		for (int i=0; i<sorts.length; i++) {
			removeSort(sorts[i]);
		}
		if (field == SORT_NAME) {
			super.setSort("PUBLICATION.NAME", order);
		}		
	}
	
	public Boolean getSortOrder() {
		return order;
	}
	
	/**
	 * Reapplies the new order to every current sort key so the stored order and the active sorts
	 * stay in step.
	 */
	public void setSortOrder(Boolean order) {
		this.order = order;
		String[] sorts = getSorts();
		for (int i=0; i<sorts.length; i++) {
			super.setSort(sorts[i], order);
		}
	}

	/**
	 * Sets the ID of the customer who should be queried for. Must be a valid customer ID.
	 * 
	 * @param customerId the ID of the customer. Must a valid ID.
	 */
	public void setCustomer(Integer customerId) {
		setCustomer("PUBLICATION.", customerId);
	}

	/**
	 * Removes a previous customer selection
	 */
	public void resetCustomer() {
		resetCustomer("PUBLICATION.");
	}
}
