/*
 * Builds the query filter for device icons: each setter turns a non-null value into an "Equal"
 * criterion keyed by a DEVICEICON column name, and null removes that criterion. Sorting keeps one
 * shared order, and the customer scope is bound to the DEVICEICON. prefix.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class DeviceIconSortFilter extends Filter
{
    private static final long serialVersionUID = -1873544261462967483L;

    public static final int SORT_NONE = 0;

    /**
     * Holds the order so getSortOrder can report it even when no sort is registered; it starts as
     * Filter.ASCENDING.
     */
    private Boolean order;

    public DeviceIconSortFilter()
    {
        order = Filter.ASCENDING;

        // Starts with no customer criterion under this prefix; DeviceIconBO sets one per query and
        // resets it afterwards.
        resetCustomer();
    }

    public Integer getId()
    {
        Filter.Criterion result = getField("DEVICEICON.ID");

        // getValue1 is cast to Integer, so a criterion of another type stored under this key would
        // throw ClassCastException.
        if (result != null)
            return (Integer) result.getValue1();

        return null;
    }

    public void setId(Integer id)
    {
        // For example setId(5) stores Equal 5 under DEVICEICON.ID, and setId(null) drops that key
        // so the id no longer restricts the result.
        if (id != null)
            setField("DEVICEICON.ID", new Criterion("Equal", id));
        else
            removeField("DEVICEICON.ID");
    }

    public Integer getDeviceId()
    {
        Filter.Criterion result = getField("DEVICEICON.DEVICEID");

        if (result != null)
            return (Integer) result.getValue1();

        return null;
    }

    public void setDeviceId(Integer aDeviceId)
    {
        if (aDeviceId != null)
            setField("DEVICEICON.DEVICEID", new Criterion("Equal", aDeviceId));
        else
            removeField("DEVICEICON.DEVICEID");
    }

    public Integer getType()
    {
        Filter.Criterion result = getField("DEVICEICON.TYPE");

        if (result != null)
            return (Integer) result.getValue1();

        return null;
    }

    public void setType(Integer aType)
    {
        if (aType != null)
            setField("DEVICEICON.TYPE", new Criterion("Equal", aType));
        else
            removeField("DEVICEICON.TYPE");
    }

    public String getName()
    {
        Filter.Criterion result = getField("DEVICEICON.NAME");

        if (result != null)
            return (String) result.getValue1();

        return null;
    }

    public void setName(String aName)
    {
        if (aName != null)
            setField("DEVICEICON.NAME", new Criterion("Equal", aName));
        else
            removeField("DEVICEICON.NAME");
    }

    public int getSortField()
    {
        String[] sorts = getSorts();

        // Both branches return SORT_NONE, so the result is the same whether or not sorts are
        // registered.
        if (sorts.length == 0)
            return SORT_NONE;

        return SORT_NONE;
    }

    /**
     * The argument is not read; every registered sort is removed, leaving the filter unsorted.
     */
    public void setSortField(int aSortField)
    {
        //get all sort tables
        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++)
            removeSort(sorts[i]); //remove all current sort tables
    }

    public Boolean getSortOrder()
    {
        return order;
    }

    /**
     * Besides storing the order, this rewrites every sort already registered so that all of them
     * use the same direction.
     */
    public void setSortOrder(Boolean anOrder)
    {
        order = anOrder;

        //get all sort tables
        String[] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++)
            setSort(sorts[i], anOrder); //overwrite all current sort orders
    }

    @Override
    public void setCustomer(Integer id)
    {
        // Binds the customer criterion to the DEVICEICON. table prefix that the field keys above
        // also use.
        setCustomer("DEVICEICON.", id);
    }

    @Override
    public void resetCustomer()
    {
        resetCustomer("DEVICEICON.");
    }
}
