/*
 * Query filter for traffic counter records built on Filter. Each getter and setter pair maps one
 * property to a criterion keyed "TRAFFICCOUNTER.<NAME>". A value is stored as an "Equal" criterion
 * and a null removes the key. The constructor resets the customer scope under the same prefix. The
 * sort order is kept locally and pushed onto every sort key already registered.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class TrafficCounterSortFilter extends Filter {

    private static final long serialVersionUID = 2232983051480016013L;
    
    public  static final int SORT_NONE       = 0;

    /**
     * Defaults to Filter.ASCENDING and is applied only to sorts that exist when setSortOrder runs.
     */
    private Boolean          order           = Filter.ASCENDING;

    
    public TrafficCounterSortFilter() {
    
        // Starts each new filter in the same customer state that resetCustomer() produces for the
        // TRAFFICCOUNTER. prefix.
        resetCustomer();
    }

    public Integer getId() {

        // getValue1 holds the value passed to setId, so the Integer cast matches what that setter
        // stored.
        Criterion result = getField("TRAFFICCOUNTER.ID");
        if (result != null) {

            return (Integer) result.getValue1();
        }
        else {
            return null;
        }
    }

    public void setId(Integer id) {

        // Passing null removes the key, so setId(5) then getId() gives 5, and a following
        // setId(null) makes getId() return null.
        if (id != null)
            setField("TRAFFICCOUNTER.ID", new Criterion("Equal", id));
        else
            removeField("TRAFFICCOUNTER.ID");
    }

    public Integer getDeviceId() {

        Criterion result = getField("TRAFFICCOUNTER.DEVICEID");
        if (result != null) {

            return (Integer) result.getValue1();
        }
        else {
            return null;
        }
    }

    public void setDeviceId(Integer id) {

        if (id != null)
            setField("TRAFFICCOUNTER.DEVICEID", new Criterion("Equal", id));
        else
            removeField("TRAFFICCOUNTER.DEVICEID");
    }

    public String getType() {

        Criterion result = getField("TRAFFICCOUNTER.TYPE");
        if (result != null) {

            return (String) result.getValue1();
        }
        else {
            return null;
        }
    }

    public void setType(String type) {

        if (type != null)
            setField("TRAFFICCOUNTER.TYPE", new Criterion("Equal", type));
        else
            removeField("TRAFFICCOUNTER.TYPE");
    }
    
    public Integer getYear() {

        Criterion result = getField("TRAFFICCOUNTER.YEAR");
        if (result != null) {

            return (Integer) result.getValue1();
        }
        else {
            return null;
        }
    }

    public void setYear(Integer year) {

        if (year != null)
            setField("TRAFFICCOUNTER.YEAR", new Criterion("Equal", year));
        else
            removeField("TRAFFICCOUNTER.YEAR");
    }
    
    public Integer getMonth() {

        Criterion result = getField("TRAFFICCOUNTER.MONTH");
        if (result != null) {

            return (Integer) result.getValue1();
        }
        else {
            return null;
        }
    }

    public void setMonth(Integer month) {

        if (month != null)
            setField("TRAFFICCOUNTER.MONTH", new Criterion("Equal", month));
        else
            removeField("TRAFFICCOUNTER.MONTH");
    }

    public int getSortField() {

        String[] sorts = getSorts();
        if (sorts.length == 0) {

            return SORT_NONE;
        }
        
        return SORT_NONE;
    }

    /**
     * Removes every sort currently registered, which leaves getSorts empty afterwards.
     */
    public void setSortField(int field) {

        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {

            removeSort(sorts[i]);
        }
    }

    public Boolean getSortOrder() {

        return order;
    }

    /**
     * The order is saved before the loop, so getSortOrder reflects the new value even when no
     * sorts exist yet.
     */
    public void setSortOrder(Boolean order) {

        this.order = order;

        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++) {

            setSort(sorts[i], order);
        }
    }

    @Override
    public void setCustomer(Integer customerId) {

        // Supplies the same prefix as the field keys, so the customer criterion is stored
        // alongside the other TRAFFICCOUNTER. criteria.
        setCustomer("TRAFFICCOUNTER.", customerId);
    }

    @Override
    public void resetCustomer() {

        resetCustomer("TRAFFICCOUNTER.");
    }
}
