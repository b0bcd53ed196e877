package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Filter to query {@link OmaDmProfile} by foreign id
 *
 */
public class OmaDmProfileFilter extends Filter {
    private static final long serialVersionUID = -8722642124956604511L;

    /**
     * get foreign id
     * 
     * @return foreign id or <code>null</code> if filter field not set
     */
    public Integer getForeignId() {
        Filter.Criterion    result;
        
        result = this.getField("OMADMPROFILE.FOREIGN_ID");
        if (result != null) {
            return (Integer) result.getValue1();
        }
        else {
            return null;
        }
    }

    /**
     * set foreign id filter
     * 
     * @param id foreign id filter
     */
    public void setForeignId(final Integer id) {
        if (id != null) {
            this.setField("OMADMPROFILE.FOREIGN_ID", 
                          new Criterion("Equal", id));
        }
        else {
            this.removeField("OMADMPROFILE.FOREIGN_ID");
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
