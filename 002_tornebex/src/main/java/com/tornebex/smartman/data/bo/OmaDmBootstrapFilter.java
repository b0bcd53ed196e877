package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Search filter for OMA-DM bootstraps.
 */
public class OmaDmBootstrapFilter extends Filter {

	private static final long serialVersionUID = -6014303950501398584L;

	public OmaDmBootstrapFilter() {
	}

	/**
	 * Left empty, so customer settings are ignored for this filter.
	 */
	@Override
	public void resetCustomer() {
	}

	@Override
	public void setCustomer(Integer customer) {
	}

	/**
	 * Returns the foreign id of the bootstrap.
	 * @return The foreign id.
	 */
	public Integer getForeignId() {
		// The foreign id is kept as an Equal criterion under this column key; no criterion means
		// no foreign id.
		Criterion result = getField("OMADMBOOTSTRAP.FOREIGN_ID");
		if (result != null)
			return (Integer)result.getValue1();
		else
			return null;
	}

	/**
	 * Sets the foreign id of the bootstrap.
	 * @param id The foreign id.
	 */
	public void setForeignId(Integer id) {
		// Passing null removes the criterion instead of storing a null value.
		if (id != null)
			setField("OMADMBOOTSTRAP.FOREIGN_ID", new Criterion("Equal", id));
		else
			removeField("OMADMBOOTSTRAP.FOREIGN_ID");
	}

}
