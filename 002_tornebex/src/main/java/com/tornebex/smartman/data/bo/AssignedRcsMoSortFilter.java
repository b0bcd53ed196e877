/*
 * Filter over the ASSIGNEDRCSMO table that offers a device id equality criterion and one optional
 * sort, by device id. The sort direction is kept in order so that setSortField and setSortOrder
 * can be called in either sequence: setting the field reuses the stored direction, and changing
 * the direction is pushed onto every sort already set.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class AssignedRcsMoSortFilter extends Filter {
    private static final long serialVersionUID = -818770762600783464L;

    public static final int SORT_NONE = 0;
    public static final int SORT_DEVICEID = 1;

    private Boolean order = Filter.ASCENDING;

    public AssignedRcsMoSortFilter() {
        super();
        // Starts with the customer restriction reset for this table's ASSIGNEDRCSMO. column
        // prefix.
        resetCustomer();
    }

    public Integer getDeviceId() {
        Object o = getField("ASSIGNEDRCSMO.DEVICEID");
        if (o != null) {
            // Expects the criterion's first value to be an Integer, which is what setDeviceId
            // stores.
            return ((Integer)((Criterion)o).getValue1());
        } else {
            return null;
        }
    }

    public void setDeviceId(Integer deviceId) {
        if (deviceId != null) {
            setField("ASSIGNEDRCSMO.DEVICEID", new Criterion("Equal", deviceId));
        } else {
            removeField("ASSIGNEDRCSMO.DEVICEID");
        }
    }

    public int getSortField() {
        String[] sorts = getSorts();
        if (sorts.length == 0) {
            return SORT_NONE;
        } else {
            // Only the first sort is examined; any other column name there yields SORT_NONE.
            if (sorts[0].equals("ASSIGNEDRCSMO.DEVICEID")) {
                return SORT_DEVICEID;
            } else {
                return SORT_NONE;
            }
        }
    }

    public void setSortField(int sf) {
        String[] sorts = getSorts();
        // All existing sorts are cleared first, so any sf other than SORT_DEVICEID, such as 5,
        // leaves the filter unsorted.
        for (int i = 0; i < sorts.length; i++) {
            removeSort(sorts[i]);
        }
        if (sf == SORT_DEVICEID) {
            setSort("ASSIGNEDRCSMO.DEVICEID", order);
        }
    }

    public Boolean getSortOrder() {
        return order;
    }

    public void setSortOrder(Boolean order) {
        this.order = order;
        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            setSort(sorts[i], order);
        }
    }

    @Override
    public void setCustomer(Integer customerId) {
        setCustomer("ASSIGNEDRCSMO.", customerId);
    }

    @Override
    public void resetCustomer() {
        resetCustomer("ASSIGNEDRCSMO.");
    }
}
