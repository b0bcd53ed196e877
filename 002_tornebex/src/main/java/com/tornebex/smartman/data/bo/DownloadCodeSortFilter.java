/*
 * Filter for download code queries with exact matching on the code and on the transition id. The
 * sort and customer methods are empty, and getSortField always reports 0, so the filter never
 * sorts and is never restricted to a customer.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class DownloadCodeSortFilter extends Filter {
    /**
     * serialization UID
     */    
    private static final long serialVersionUID = -2424533696542379972L;
    
    public static final int SORT_NONE = 0;
    
    /**
     * default constructor
     */    
    public DownloadCodeSortFilter() {
        /**
         * use reset method to enforce resetting the customer id
         */
        resetCustomer();
    }
    
    /**
     * Returns the code given to setCode, or null when none is set.
     */
    public String getCode() {
        String result = null;
        Criterion crit = getField("DOWNLOADCODE.CODE");
        if (crit != null) {
            result = (String) crit.getValue1();
        }
        return result;
    }
    /**
     * Matches the code exactly with Equal; null removes the criterion.
     */
    public void setCode(String code) {
        if (code != null) {
            setField("DOWNLOADCODE.CODE", 
               new Criterion("Equal", code));
        } else {
            removeField("DOWNLOADCODE.CODE");
        }
    }
    public Integer getTransitionId() {
        Integer result = null;
        Criterion crit = getField("DOWNLOADCODE.TRANSITIONID");
        if (crit != null) {
            result = (Integer) crit.getValue1();
        }
        return result;
    }
    /**
     * Same pattern as setCode: Equal on the transition id, and null clears it.
     */
    public void setTransitionId(Integer id) {
        if (id != null) {
            setField("DOWNLOADCODE.TRANSITIONID", 
               new Criterion("Equal", id));
        } else {
            removeField("DOWNLOADCODE.TRANSITIONID");
        }
    }
    
    /**
     * Always 0, the value of SORT_NONE.
     */
    public int getSortField() {
        return 0;
    }
    
    public void setSortField(int sortField) {
    }

    /**
     * Empty override, so customer values given to this filter are dropped.
     */
    public void setCustomer(Integer customerId) {
    }

    public void resetCustomer() {
    }
}
