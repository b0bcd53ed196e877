/*
 * Builds customer search criteria on top of Filter: each setter stores or removes one Criterion
 * under a CUSTOMER.* column key, and each getter reads back that criterion's first value. Sorting
 * is limited to at most one column, chosen by the SORT_* codes. The direction is held in order and
 * is reapplied to any active sort when it changes.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class CustomerSortFilter extends Filter {

    private static final long serialVersionUID = 8977276030414199763L;

    public final static int SORT_NONE = 0;
    public final static int SORT_NAME = 1;
    public final static int SORT_EXTERNALID = 2;

    /**
     * Direction used by setSortField; it starts as the Filter ASCENDING constant and changes only
     * through setSortOrder.
     */
    private Boolean order = ASCENDING;

    public String getName() {
        // Returns the stored value whether it came from setName or setNameForIEqual, since both
        // use the CUSTOMER.NAME key; the cast assumes a String value.
        Criterion result = getField("CUSTOMER.NAME");
        if (result != null) {
            return (String) result.getValue1();
        } else {
            return null;
        }
    }

    public void setName(String name) {
        // A null name removes the name condition rather than storing a criterion with a null
        // value.
        if (name != null) {
            setField("CUSTOMER.NAME", new Criterion("ILike", name));
        } else {
            removeField("CUSTOMER.NAME");
        }
    }

    /**
     * sets field CUSTOMER.NAME with comparison IEqual
     *
     * @param name
     *            the name to compare with, or null to remove the field
     */
    public void setNameForIEqual(String name) {
        if (name != null) {
            setField("CUSTOMER.NAME", new Criterion("IEqual", name));
        } else {
            removeField("CUSTOMER.NAME");
        }
    }

    public String getExternalId() {
        Criterion result = getField("CUSTOMER.EXTERNALID");
        if (result != null) {
            return (String) result.getValue1();
        } else {
            return null;
        }
    }

    public void setExternalId(String externalId) {
        if (externalId != null) {
            setField("CUSTOMER.EXTERNALID", new Criterion("ILike", externalId));
        } else {
            removeField("CUSTOMER.EXTERNALID");
        }
    }

    /**
     * Key and value are handled independently, so a null for one removes only that condition and
     * keeps the other.
     */
    public void setProperty(String propertyKey, String value) {
        if (propertyKey != null) {
            setField("CUSTOMER.PROPERTY_KEY", new Criterion("Equal", propertyKey));
        } else {
            removeField("CUSTOMER.PROPERTY_KEY");
        }

        if (value != null) {
            setField("CUSTOMER.PROPERTY_VALUE", new Criterion("Equal", value));
        } else {
            removeField("CUSTOMER.PROPERTY_VALUE");
        }
    }

    public void setHideMta(Boolean hideMta) {
        // Shares the CUSTOMER.ID key with setCustomer and resetCustomer, so false or null here
        // also removes a customer restriction set there.
        if (hideMta != null && hideMta) {
            setField("CUSTOMER.ID", new Criterion("Not", new Criterion("Equal", Customer.MTA_CUSTOMER_ID)));
        } else {
            removeField("CUSTOMER.ID");
        }
    }

    @Override
    public void setCustomer(Integer customerId) {
        if (customerId != null) {
            setField("CUSTOMER.ID", new Criterion("Equal", customerId));
        } else {
            removeField("CUSTOMER.ID");
        }
    }

    @Override
    public void resetCustomer() {
        removeField("CUSTOMER.ID");
    }

    public int getSortField() {
        // Only the first sort key is examined; an empty list and an unrecognised first key both
        // give SORT_NONE.
        String[] sorts = getSorts();
        if (sorts.length == 0) {
            return SORT_NONE;
        } else if (sorts[0].equals("CUSTOMER.NAME")) {
            return SORT_NAME;
        } else if (sorts[0].equals("CUSTOMER.EXTERNALID")) {
            return SORT_EXTERNALID;
        } else {
            return SORT_NONE;
        }
    }

    public void setSortField(int field) {
        // All existing sorts are removed first so that at most one column stays active; a code
        // other than SORT_NAME or SORT_EXTERNALID leaves the filter unsorted.
        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            removeSort(sorts[i]);
        }

        if (field == SORT_NAME) {
            setSort("CUSTOMER.NAME", order);
        } else if (field == SORT_EXTERNALID) {
            setSort("CUSTOMER.EXTERNALID", order);
        }
    }

    public Boolean getSortOrder() {
        return order;
    }

    public void setSortOrder(Boolean order) {
        // Stores the direction for later setSortField calls and reapplies it to every current sort
        // key, so setSortField and setSortOrder may be called in either order.
        this.order = order;
        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            setSort(sorts[i], order);
        }

    }

}
