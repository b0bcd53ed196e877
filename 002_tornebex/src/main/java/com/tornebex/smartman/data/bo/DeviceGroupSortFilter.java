/*
 * Builds device group query criteria and sort order for the DAO layer on top of Filter. Each
 * setter stores a Criterion under a column key such as DEVICEGROUP.NAME with an operator string,
 * or removes that key when given null, and getters read the stored value back. Customer scoping
 * uses the DEVICEGROUP. prefix and a new filter starts without a customer criterion. Sorting
 * covers only the name; the chosen direction is kept in a field and applied to existing sorts and
 * to the next name sort.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class DeviceGroupSortFilter extends Filter
{
    static final long serialVersionUID = 9123670347034479042L;

    public final static int SORT_NONE = 0;

    public final static int SORT_NAME = 1;

    /**
     * Direction used when setSortField adds a sort; starts as Filter's ASCENDING and is replaced
     * by setSortOrder.
     */
    private Boolean order = ASCENDING;



    public DeviceGroupSortFilter ()
    {
        super();
        // Starts the filter without a customer criterion; DeviceGroupBO adds one for each query.
        resetCustomer();
    }



    /**
     * @return Returns the id.
     */
    public Integer getId ()
    {
        Criterion result;
        result = getField("DEVICEGROUP.ID");
        if (result != null)
        {
            // The cast holds because setId stores only Integer values under this key.
            return (Integer)result.getValue1();
        }
        else
        {
            return null;
        }
    }



    /**
     * @param id
     *            The id to set.
     */
    public void setId (Integer id)
    {
        if (id != null)
        {
            setField("DEVICEGROUP.ID", new Criterion("Equal", id));
        }
        else
        {
            removeField("DEVICEGROUP.ID");
        }
    }



    /**
     * @return Returns the name.
     */
    public String getName ()
    {
        Criterion result;
        result = getField("DEVICEGROUP.NAME");
        if (result != null)
        {
            // Returns the value of either name criterion, since setName and setNameForIEqual share
            // this key; which operator was used is not exposed.
            return (String)result.getValue1();
        }
        else
        {
            return null;
        }
    }



    /**
     * @param name
     *            The name to set.
     */
    public void setName (String name)
    {
        if (name != null)
        {
            // ILike operator; because setNameForIEqual uses the same key, whichever of the two was
            // called last decides how the name is matched.
            setField("DEVICEGROUP.NAME", new Criterion("ILike", name));
        }
        else
        {
            removeField("DEVICEGROUP.NAME");
        }
    }

    /**
     * @param ComplianceCriteriaSetEmployeeID
     *            The employee compliance criteria set id to set.
     */
    public void setComplianceCriteriaSetEmployeeID(Integer ComplianceCriteriaSetEmployeeID)
    {
        if (ComplianceCriteriaSetEmployeeID != null)
        {
            setField("DEVICEGROUP.COMPLIANCECRITERIASETEMPLOYEEID", new Criterion("Equal", ComplianceCriteriaSetEmployeeID));
        }
        else
        {
            removeField("DEVICEGROUP.COMPLIANCECRITERIASETEMPLOYEEID");
        }
    }

    /**
     * @param ComplianceCriteriaSetCorporateID
     *            The corporate compliance criteria set id to set.
     */
    public void setComplianceCriteriaSetCorporateID(Integer ComplianceCriteriaSetCorporateID)
    {
        if (ComplianceCriteriaSetCorporateID != null)
        {
            setField("DEVICEGROUP.COMPLIANCECRITERIASETCORPORATEID", new Criterion("Equal", ComplianceCriteriaSetCorporateID));
        }
        else
        {
            removeField("DEVICEGROUP.COMPLIANCECRITERIASETCORPORATEID");
        }
    }

    /**
     * @param name
     *            The name to set, matched case-insensitively as a whole.
     */
    public void setNameForIEqual (String name)
    {
        if (name != null)
        {
            // IEqual compares the whole name ignoring case; DeviceGroupBO uses it for its
            // duplicate-name check.
            setField("DEVICEGROUP.NAME", new Criterion("IEqual", name));
        }
        else
        {
            removeField("DEVICEGROUP.NAME");
        }
    }



    /**
     * @param autoEnrollmentUrl
     *            The UUID that ends the auto enrollment URL, matched exactly.
     */
    public void setAutoEnrollmentUrl (String autoEnrollmentUrl)
    {
        if (autoEnrollmentUrl != null)
        {
            setField("DEVICEGROUP.AUTOENROLLMENTURL", new Criterion("Equal", autoEnrollmentUrl));
        }
        else
        {
            removeField("DEVICEGROUP.AUTOENROLLMENTURL");
        }
    }



    public String getDescription ()
    {
        Criterion result;
        result = getField("DEVICEGROUP.DESCRIPTION");
        if (result != null)
        {
            return (String)result.getValue1();
        }
        else
        {
            return null;
        }
    }



    public void setDescription (String name)
    {
        if (name != null)
        {
            // The description is matched with ILike, as the name is in setName.
            setField("DEVICEGROUP.DESCRIPTION", new Criterion("ILike", name));
        }
        else
        {
            removeField("DEVICEGROUP.DESCRIPTION");
        }
    }

    /**
     * @return Returns the sortField.
     */
    public int getSortField ()
    {
        String[] sorts = getSorts();
        if (sorts.length == 0)
        {
            return SORT_NONE;
        }
        // Only the first sort key is inspected; any other key reports SORT_NONE.
        if (sorts[0].equals("DEVICEGROUP.NAME"))
        {
            return SORT_NAME;
        }
        return SORT_NONE;
    }



    /**
     * @param field
     *            The sortField to set.
     */
    public void setSortField (int field)
    {
        int i;
        String[] sorts = getSorts();
        // All existing sorts are dropped first, so at most one sort remains; SORT_NONE or any
        // other unknown value leaves the filter unsorted.
        for (i = 0; i < sorts.length; i++)
        {
            removeSort(sorts[i]);
        }
        if (field == SORT_NAME)
        {
            setSort("DEVICEGROUP.NAME", order);
        }
    }



    /**
     * @return Returns the sortOrder.
     */
    public Boolean getSortOrder ()
    {
        return order;
    }



    /**
     * @param order
     *            The sortOrder to set.
     */
    public void setSortOrder (Boolean order)
    {
        int i;
        // The direction is stored for later setSortField calls and also applied to every sort
        // already set, so setSortField and setSortOrder work in either order.
        this.order = order;
        String[] sorts = getSorts();
        for (i = 0; i < sorts.length; i++)
        {
            setSort(sorts[i], order);
        }
    }

    /**
     * @see com.tornebex.smartman.data.dao.Filter#setCustomer(java.lang.Integer)
     */
    @Override
    public void setCustomer (Integer customerId)
    {
        // Delegates with the DEVICEGROUP. prefix so the customer criterion targets the device
        // group columns.
        setCustomer("DEVICEGROUP.", customerId);
    }



    /**
     * @see com.tornebex.smartman.data.dao.Filter#resetCustomer()
     */
    @Override
    public void resetCustomer ()
    {
        resetCustomer("DEVICEGROUP.");
    }
}
