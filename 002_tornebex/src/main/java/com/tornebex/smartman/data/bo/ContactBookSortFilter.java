package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Filter for the filtering and sorting of ContactBooks.
 *
 */
public class ContactBookSortFilter extends Filter {
    /**
     * Enumeration for sortfield: none.
     */
    public static final int SORT_NONE = 0;

    /**
     * Enumeration for sortfield: name.
     */
    public static final int SORT_NAME = 1;

    /**
     * Sortorder.
     */
    private Boolean order = ASCENDING;

    /**
     * Creates filter without definitions.
     */
    public ContactBookSortFilter() {
        // A new filter starts with the customer criterion in its reset state.
        resetCustomer();
    }

    /**
     * Returns the name.
     *
     * @return String
     */
    public String getName() {
        Criterion result = getField("CONTACTBOOK.NAME");
        if (result != null) {
            // Value1 holds the raw name pattern as passed to setName.
            return (String) result.getValue1();
        } else {
            return null;
        }
    }

    /**
     * Set a new name, supports stringexpressions.
     *
     * @param name value.
     */
    public void setName(final String name) {
        if (name != null) {
            // The name is matched with the "ILike" operator, so it may contain a string expression
            // rather than an exact value.
            setField("CONTACTBOOK.NAME", new Criterion("ILike", name));
        } else {
            removeField("CONTACTBOOK.NAME");
        }
    }

    /**
     * Get the sort field.
     *
     * @return Sort field
     */
    public int getSortField() {
        String[] sorts = getSorts();
        // Only the first sort entry decides the result; any unknown field reports SORT_NONE.
        if (sorts.length == 0) {
            return SORT_NONE;
        }

        if (sorts[0].equals("CONTACTBOOK.NAME")) {
            return SORT_NAME;
        } else {
            return SORT_NONE;
        }
    }

    /**
     * Set the sort field.
     *
     * @param field sort field value.
     */
    public void setSortField(final int field) {
        // All existing sorts are cleared first, so at most one sort field remains afterwards.
        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            removeSort(sorts[i]);
        }

        switch (field) {
        case SORT_NAME:
            setSort("CONTACTBOOK.NAME", order);
            break;
        // SORT_NONE and unknown values leave the filter unsorted.
        default:
            break;
        }
    }

    /**
     * Get the sort order.
     *
     * @return sort order
     */
    public Boolean getSortOrder() {
        return order;
    }

    /**
     * Set the sort order and apply it to all current sort fields.
     *
     * @param order The order to set
     */
    public void setSortOrder(final Boolean order) {
        // The stored order is used by later setSortField calls, and it is also reapplied to the
        // sorts already present.
        this.order = order;

        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            setSort(sorts[i], order);
        }
    }

    @Override
    public void setCustomer(final Integer customerId) {
        // The "CONTACTBOOK." prefix scopes the customer criterion to the contact book table's
        // columns.
        setCustomer("CONTACTBOOK.", customerId);
    }

    @Override
    public void resetCustomer() {
        resetCustomer("CONTACTBOOK.");
    }

}
