package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Filter to query {@link OmaDmCommand} within {@link RcsMoOmaDmCommand}
 *
 */
public class OmaDmCommandFilter extends Filter {
    private static final long serialVersionUID = -6707276752658022239L;

    /**
     * get RcsMoOmaDmCommand id
     * 
     * @return RcsMoOmaDmCommand id or <code>null</code> if filter field not set
     */
    public Integer getForeignId() {
        Filter.Criterion    result;
        
        result = this.getField("OMADMCOMMAND.FOREIGN_ID");
        if (result != null) {
            return (Integer) result.getValue1();
        }
        else {
            return null;
        }
    }

    /**
     * set RcsMoOmaDmCommand id filter
     * 
     * @param id RcsMoOmaDmCommand id filter
     */
    public void setForeignId(final Integer id) {
        if (id != null) {
            this.setField("OMADMCOMMAND.FOREIGN_ID", 
                          new Filter.Criterion("Equal", id));
        }
        else {
            this.removeField("OMADMCOMMAND.FOREIGN_ID");
        }
    }

    /**
     * empty
     * not supported in this filter
     */
    @Override
    public void setCustomer(final Integer id) {
    }
    
    /**
     * empty
     */
    @Override
    public void resetCustomer() {    
    }
}
