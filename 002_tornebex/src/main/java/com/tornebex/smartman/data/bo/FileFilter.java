/*
 * Filter for file queries on the RCSMO_ID column, using exact matching on the id. Both customer
 * methods are empty, so file queries are never scoped to a customer through this filter.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class FileFilter extends Filter {
    /**
     * serialization UID
     */    
    static final long serialVersionUID = 1184746858289249564L;
    
    /**
     * default constructor
     */    
    public FileFilter() {
    }
    
    public Integer getRcsObjectId() {
        Integer result = null;
        Criterion crit = getField("FILE.RCSMO_ID");
        if (crit != null) {
            result = (Integer) crit.getValue1();
        }
        return result;
    }
    /**
     * Matches the id exactly with Equal; null removes the criterion.
     */
    public void setRcsObjectId(Integer rcsMoId) {
        if (rcsMoId != null) {
            setField("FILE.RCSMO_ID", 
               new Criterion("Equal", rcsMoId));
        } else {
            removeField("FILE.RCSMO_ID");
        }
    }

	/**
	 * Empty override, so customer ids given to this filter have no effect on it.
	 */
	@Override
	public void setCustomer(Integer customerId) {
		// do nothing here !
	}

	@Override
	public void resetCustomer() {
		// here we do also nothing
	}
}
