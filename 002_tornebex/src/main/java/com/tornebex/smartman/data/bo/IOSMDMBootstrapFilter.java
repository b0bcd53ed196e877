/*
 * Filter for iOS MDM bootstrap records that selects by FOREIGN_ID through an Equal criterion. The
 * customer methods are empty, so no customer restriction is ever added.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class IOSMDMBootstrapFilter extends Filter {
    /**
     * use for serialization
     */
    private static final long serialVersionUID = -7921492169473498576L;

    public Integer getForeignId() {
        Integer result = null;
        Criterion crit = getField("IOSMDMBOOTSTRAP.FOREIGN_ID");
        if (crit != null) {
            result = (Integer) crit.getValue1();
        }
        return result;
    }
    /**
     * Matches the foreign id exactly with Equal; null removes the criterion.
     */
    public void setForeignId(Integer foreignId) {
        if (foreignId != null) {
            setField("IOSMDMBOOTSTRAP.FOREIGN_ID", 
               new Criterion("Equal", foreignId));
        } else {
            removeField("IOSMDMBOOTSTRAP.FOREIGN_ID");
        }
    }

    /**
     * Empty override, so customer values given to this filter have no effect.
     */
    public void setCustomer(Integer customerId) {
    }

    public void resetCustomer() {
    }
}
