/*
 * Builds the query conditions and the single sort column for transition lookups on top of the base
 * Filter's field and sort storage. Setters turn plain values into Criterion trees keyed by
 * TRANSITION column names, with null or empty input removing the condition, and getters walk those
 * trees back into values. The package name condition is rebuilt by applyHideOptions whenever the
 * name or either hide flag changes, joining the name pattern with Not ILike exclusions. Sort
 * selection maps the SORT_ constants to one column, and the stored direction is applied to every
 * active sort.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.util.ArrayList;

public class TransitionSortFilter extends Filter
{
    static final long serialVersionUID = -5537087837277167613L;
    /**
     * Sort choices are compared one at a time with ==, never combined as flags; any value not
     * listed in setSortField, including SORT_NONE, leaves the filter unsorted.
     */
    public static final int SORT_NONE           = 0;
    public static final int SORT_PACKAGENAME    = 1;
    public static final int SORT_STATUS         = 2;
    public static final int SORT_SCHEDULEDDATE  = 4;
    public static final int SORT_EXECUTIONDATE  = 16;
    public static final int SORT_DEVICE         = 32;
    public static final int SORT_DEVICEGROUP    = 64;
    public static final int SORT_UPDATEDATE     = 128;
    public static final int SORT_CREATEDBY      = 256;
    /**
     * Direction used whenever setSortField adds a sort; setSortOrder updates this field and every
     * active sort together.
     */
    private Boolean order = ASCENDING;
    /**
     * Raw name pattern kept apart from the criterion, because TRANSITION.NAME may hold an And tree
     * from which the pattern cannot be read back directly.
     */
    private String packageName;
    /**
     * Both hide flags feed applyHideOptions, and changing either one rebuilds the name condition.
     */
    private boolean hidePhonebookTransitions;
    private boolean hidePublicationTransitions;
    public TransitionSortFilter ()
    {
        // Places the customer condition under the TRANSITION. prefix from the start, through the
        // override further down.
        resetCustomer();
    }
    
    /**
     * Reads back the chain built by setIds: each Or node holds the newer id in value2 and the
     * older chain in value1, so ids are collected from last to first. For example, ids 1, 2, 3 are
     * stored as Or(Or(Equal 1, Equal 2), Equal 3) and come back as 3, 2, 1. Any op other than
     * Equal is treated as an Or node.
     */
    public Integer[] getId()
    {
        Criterion result = getField ("TRANSITION.ID");
        if (result != null)
        {
            ArrayList <Integer> list = new ArrayList <Integer> ();
            while (result != null)
            {
                if ("Equal".equals(result.getOp()))
                {
                    list.add ((Integer) result.getValue1());
                    result = null;
                }
                else
                {
                    list.add ((Integer) ((Criterion) result.getValue2()).getValue1());
                    result = (Criterion) result.getValue1();
                }
            }
            return list.toArray (new Integer[0]);
        }
        return null;
    }
    
    /**
     * Folds the ids left to right into nested Or nodes of Equal conditions; a null or empty array
     * removes the condition instead of matching nothing.
     */
    public void setIds (Integer[] ids)
    {
        if (ids != null && ids.length > 0)
        {
            Criterion completeCriterion = null;
            for (int i = 0; i < ids.length; i++)
            {
                Criterion crit = new Criterion ("Equal", ids[i]);
                if (completeCriterion == null)
                {
                    completeCriterion = crit;
                }
                else
                {
                    completeCriterion = new Criterion ("Or", completeCriterion, crit);
                }
            }
            setField ("TRANSITION.ID", completeCriterion);
        }
        else
        {
            removeField ("TRANSITION.ID");
        }
    }
    
    /**
     * Returns the stored pattern whenever any name condition exists; after setPackageName(null)
     * this is the empty string, because that call still installs an ILike on it.
     */
    public String getPackageName()
    {
        Criterion result = getField ("TRANSITION.NAME");
        if (result != null)
        {
            return packageName;
        }
        return null;
    }
    
    public String getCreatedBy()
    {
        Criterion result = getField ("TRANSITION.CREATEDBY");
        if (result != null)
        {
            // The creator condition is never nested, so its pattern sits directly in value1.
            return (String) result.getValue1();
        }
        return null;
    }
    
    /**
     * Always drops and then reinstalls TRANSITION.NAME, so every path ends with a condition set.
     * With no hide flag it is a bare ILike on the pattern; otherwise the pattern is joined by And
     * with one or both Not ILike exclusions. For example, both flags give And(ILike name, And(Not
     * phonebook, Not publication)).
     */
    private void applyHideOptions()
    {
        removeField ("TRANSITION.NAME");
        if (!hidePhonebookTransitions && !hidePublicationTransitions)
        {
            setField ("TRANSITION.NAME", new Criterion ("ILike", packageName));
        }
        else
        {
            Criterion  phonebookCrit = new Criterion ("Not", new Criterion ("ILike", "sPb Distribution"));
            Criterion  publicationCrit = new Criterion ("Not", new Criterion ("ILike", "publication push"));
            if (hidePhonebookTransitions && hidePublicationTransitions)
            {
                setField ("TRANSITION.NAME", new Criterion ("And", new Criterion ("ILike", packageName), new Criterion ("And", phonebookCrit, publicationCrit)));
            }
            else if (hidePhonebookTransitions)
            {
                setField ("TRANSITION.NAME", new Criterion ("And", new Criterion ("ILike", packageName), phonebookCrit));
            }
            else if (hidePublicationTransitions)
            {
                setField ("TRANSITION.NAME", new Criterion ("And", new Criterion ("ILike", packageName), publicationCrit));
            }
        }
    }
    
    /**
     * A null name is stored as the empty string before the rebuild, so the removal below is undone
     * by applyHideOptions and TRANSITION.NAME ends up set in every case.
     */
    public void setPackageName (String name)
    {
        packageName = name;
        if (name == null)
        {
            removeField ("TRANSITION.NAME");
        }
        if (packageName == null)
        {
            packageName = "";
        }
        applyHideOptions();
    }
    
    public void setCreatedBy (String createdBy)
    {
        if (createdBy != null)
        {
            setField ("TRANSITION.CREATEDBY", new Criterion ("ILike", createdBy));
        }
        else
        {
            removeField ("TRANSITION.CREATEDBY");
        }
    }
    
    /**
     * Expects the Or(IsNull, GreaterEqual date) shape written by setExecutionDateNullOrNotOlder
     * and returns the date from its right branch.
     */
    public String getExecutionDate()
    {
        Criterion result = getField ("TRANSITION.EXECUTIONDATE");
        if (result != null)
        {
            return (String) ((Criterion) result.getValue2()).getValue1();
        }
        return null;
    }
    
    /**
     * Keeps transitions that have no execution date yet, as well as those executed on or after the
     * given date.
     */
    public void setExecutionDateNullOrNotOlder (String date)
    {
        if (date != null)
        {
            Criterion completeCriterion = null;
            Criterion crit1 = new Criterion ("IsNull");
            Criterion crit2 = new Criterion ("GreaterEqual", date);
            completeCriterion = new Criterion ("Or", crit1, crit2);
            setField ("TRANSITION.EXECUTIONDATE", completeCriterion);
        }
        else
        {
            removeField ("TRANSITION.EXECUTIONDATE");
        }
    }
    
    
    /**
     * Same walk as getId, so states come back in reverse of the order given to setStatus.
     */
    public Integer[] getStatus()
    {
        Criterion result = getField ("TRANSITION.STATE");
        if (result != null)
        {
            ArrayList <Integer> list = new ArrayList <Integer> ();
            while (result != null)
            {
                if ("Equal".equals(result.getOp()))
                {
                    list.add ((Integer) result.getValue1());
                    result = null;
                }
                else
                {
                    list.add ((Integer) ((Criterion) result.getValue2()).getValue1());
                    result = (Criterion) result.getValue1();
                }
            }
            return list.toArray (new Integer[0]);
        }
        return null;
    }

    /**
     * Builds the same left-nested Or chain as setIds, over TRANSITION.STATE instead.
     */
    public void setStatus (Integer[] states)
    {
        if (states != null && states.length > 0)
        {
            Criterion completeCriterion = null;
            for (int i = 0; i < states.length; i++)
            {
                Criterion crit = new Criterion ("Equal", states[i]);
                if (completeCriterion == null)
                {
                    completeCriterion = crit;
                }
                else
                {
                    completeCriterion = new Criterion ("Or", completeCriterion, crit);
                }
            }
            setField ("TRANSITION.STATE", completeCriterion);
        }
        else
        {
            removeField ("TRANSITION.STATE");
        }
    }
    
    public String getDevice()
    {
        Criterion result = getField ("TRANSITION.DEVICENAME");
        if (result != null)
        {
            return (String) result.getValue1();
        }
        return null;
    }
    
    /**
     * Name match uses ILike on TRANSITION.DEVICENAME and is separate from the Equal match on
     * TRANSITION.DEVICE, so both can be set at once.
     */
    public void setDevice (String device)
    {
        if (device != null)
        {
            setField ("TRANSITION.DEVICENAME", new Criterion ("ILike", device));
        }
        else
        {
            removeField ("TRANSITION.DEVICENAME");
        }
    }
    
    public Integer getDeviceId()
    {
        Criterion result = getField ("TRANSITION.DEVICE");
        if (result != null)
        {
            return (Integer) result.getValue1();
        }
        return null;
    }
    
    public void setDeviceId (Integer id)
    {
        if (id != null)
        {
            setField ("TRANSITION.DEVICE", new Criterion ("Equal", id));
        }
        else
        {
            removeField ("TRANSITION.DEVICE");
        }
    }
    
    public Integer getRcsObjectId()
    {
        Criterion result = getField ("TRANSITION.RCSMO_ID");
        if (result != null)
        {
            return (Integer) result.getValue1();
        }
        return null;
    }
    
    public void setRcsObjectId (Integer id)
    {
        if (id != null)
        {
            setField ("TRANSITION.RCSMO_ID", new Criterion ("Equal", id));
        }
        else
        {
            removeField ("TRANSITION.RCSMO_ID");
        }
    }
    
    /**
     * Like getId, but IsNull nodes are also accepted and come back as null entries standing for
     * transitions without a group; the order is again reversed.
     */
    public Integer[] getGroups()
    {
        Criterion result = getField ("TRANSITION.DEVICEGROUP");
        if (result != null)
        {
            ArrayList <Integer> list = new ArrayList <Integer> ();
            while (result != null)
            {
                if ("Equal".equals(result.getOp()))
                {
                    list.add ((Integer) result.getValue1());
                    result = null;
                }
                else if ("IsNull".equals(result.getOp()))
                {
                    list.add ((Integer) null);
                    result = null;
                }
                else
                {
                    Criterion crit = (Criterion) result.getValue2();
                    if ("Equal".equals(crit.getOp()))
                    {
                        list.add ((Integer) crit.getValue1());
                    }
                    else if ("IsNull".equals(crit.getOp()))
                    {
                        list.add ((Integer) null);
                    }
                    result = (Criterion) result.getValue1();
                }
            }
            return list.toArray (new Integer[0]);
        }
        return null;
    }
    
    /**
     * A null element becomes an IsNull condition, so for example {5, null} selects group 5 or no
     * group at all.
     */
    public void setGroups (Integer[] ids)
    {
        if (ids != null && ids.length > 0)
        {
            Criterion completeCriterion = null;
            for (int i = 0; i < ids.length; i++)
            {
                Criterion crit;
                if (ids[i] == null)
                {
                    crit = new Criterion ("IsNull");
                }
                else
                {
                    crit = new Criterion ("Equal", ids[i]);
                }
                if (completeCriterion == null)
                {
                    completeCriterion = crit;
                }
                else
                {
                    completeCriterion = new Criterion ("Or", completeCriterion, crit);
                }
            }
            setField ("TRANSITION.DEVICEGROUP", completeCriterion);
        }
        else
        {
            removeField ("TRANSITION.DEVICEGROUP");
        }
    }

    
    public boolean isHidePhonebookTransitions()
    {
        return hidePhonebookTransitions;
    }
    
    /**
     * Rebuilds the name condition through setPackageName; if no name was ever set, this installs
     * an ILike on the empty string.
     */
    public void setHidePhonebookTransitions (boolean hidePhonebookTransitions)
    {
        this.hidePhonebookTransitions = hidePhonebookTransitions;
        setPackageName (packageName);
    }

    
    public boolean isHidePublicationTransitions()
    {
        return hidePublicationTransitions;
    }
    
    public void setHidePublicationTransitions (boolean hidePublicationTransitions)
    {
        this.hidePublicationTransitions = hidePublicationTransitions;
        setPackageName (packageName);
    }

    
    /**
     * Only the first active sort is considered, and a column not listed here maps to SORT_NONE.
     */
    public int getSortField()
    {
        String [] sorts = getSorts();
        if (sorts.length == 0) return SORT_NONE;
        if (sorts[0].equals ("TRANSITION.NAME"))
            return SORT_PACKAGENAME;
        if (sorts[0].equals ("TRANSITION.STATE"))
            return SORT_STATUS;
        if (sorts[0].equals ("TRANSITION.SCHEDULEDDATE"))
            return SORT_SCHEDULEDDATE;
        if (sorts[0].equals ("TRANSITION.EXECUTIONDATE"))
            return SORT_EXECUTIONDATE;
        if (sorts[0].equals ("TRANSITION.DEVICENAME"))
            return SORT_DEVICE;
        if (sorts[0].equals ("TRANSITION.DEVICEGROUP"))
            return SORT_DEVICEGROUP;
        if (sorts[0].equals ("TRANSITION.UPDATEDATE"))
            return SORT_UPDATEDATE;
        if (sorts[0].equals ("TRANSITION.CREATEDBY"))
            return SORT_CREATEDBY;
        return SORT_NONE;
    }

    /**
     * Clears every existing sort first so at most one remains, then adds the chosen column with
     * the current direction.
     */
    public void setSortField (int field)
    {
        String [] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++)
        {
            removeSort (sorts[i]);
        }
        if (field == SORT_PACKAGENAME)
            setSort ("TRANSITION.NAME", order);
        else if (field == SORT_STATUS)
            setSort ("TRANSITION.STATE", order);
        else if (field == SORT_SCHEDULEDDATE)
            setSort ("TRANSITION.SCHEDULEDDATE", order);
        else if (field == SORT_EXECUTIONDATE)
            setSort ("TRANSITION.EXECUTIONDATE", order);
        else if (field == SORT_DEVICE)
            setSort ("TRANSITION.DEVICENAME", order);
        else if (field == SORT_DEVICEGROUP)
            setSort ("TRANSITION.DEVICEGROUP", order);
        else if (field == SORT_UPDATEDATE)
            setSort ("TRANSITION.UPDATEDATE", order);
        else if (field == SORT_CREATEDBY)
            setSort ("TRANSITION.CREATEDBY", order);
    }

    public Boolean getSortOrder()
    {
        return order;
    }

    /**
     * Applies the new direction to each active sort, so it may be called before or after
     * setSortField.
     */
    public void setSortOrder (Boolean order)
    {
        this.order = order;
        String [] sorts = getSorts();
        for (int i = 0; i < sorts.length; i++)
        {
            setSort (sorts[i], order);
        }
    }

    /**
     * Uses the TRANSITION. prefix so the base class places the customer condition on transition
     * columns.
     */
    @Override
    public void setCustomer (Integer customerId)
    {
        setCustomer ("TRANSITION.", customerId);
    }
    @Override
    public void resetCustomer ()
    {
        resetCustomer ("TRANSITION.");
    }

    /**
     * Drops the customer condition outright so the query is not limited to one customer.
     */
    public void setFindTransitionsOfAllCustomers()
    {
        removeField ("TRANSITION.CUSTOMER");
    }
    
    /**
     * Shares TRANSITION.UPDATEDATE with setUpdateDateBetween, so whichever of the two is called
     * last decides the condition.
     */
    public void setUpdateDateOlder(String date)
    {
        if (date != null)
        {
            Criterion crit = new Criterion("LowerEqual", date);
            setField("TRANSITION.UPDATEDATE", crit);
        }
        else
        {
            removeField("TRANSITION.UPDATEDATE");
        }
    }

    /**
     * Both bounds are inclusive and both must be given; if either is null, the update date
     * condition is removed entirely.
     */
    public void setUpdateDateBetween(String minDate, String maxDate)
    {
        if(minDate != null && maxDate != null)
        {
            Criterion completeCriterion = null;
            Criterion crit1 = new Criterion("LowerEqual", maxDate);
            Criterion crit2 = new Criterion("GreaterEqual", minDate);
            completeCriterion = new Criterion("And", crit1, crit2);
            setField("TRANSITION.UPDATEDATE", completeCriterion);
        }
        else
        {
            removeField("TRANSITION.UPDATEDATE");
        }
    }
    
}
