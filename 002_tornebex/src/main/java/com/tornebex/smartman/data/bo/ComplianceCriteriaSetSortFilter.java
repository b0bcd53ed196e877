package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Subclass of {@link com.tornebex.smartman.data.dao.Filter Filter} to set filtering and sorting criteria for
 * {@link com.tornebex.smartman.data.bo.ComplianceCriteriaSet ComplianceCriteriaSet} objects.
 * 
 */
public class ComplianceCriteriaSetSortFilter extends Filter
{
  private static final long serialVersionUID = -5831674420876022230L;
  
  /**
   * Do not sort compliance criteria sets.
   */
  public static final int SORT_NONE = 0;
  
  /**
   * Sort compliance criteria sets by name.
   */
  public static final int SORT_NAME = 1;


  /**
   * Kept separately so a later setSortField applies the direction chosen earlier.
   */
  private Boolean order = ASCENDING;

  /**
   * Constructs a compliance criteria set sort filter.
   */
  public ComplianceCriteriaSetSortFilter ()
  {
    // Starts with no customer restriction; the BO adds one before querying.
    resetCustomer ();
  }
  
  public Integer getId()
  {
    Criterion result = getField("COMPLIANCECRITERIASET.ID");
    if (result != null)
    {
      return (Integer)result.getValue1();
    }
    return null;
  }
  
  public void setId(Integer id)
  {
    if (id != null)
    {
      // Exact match on id; passing null removes the condition instead of matching null.
      setField("COMPLIANCECRITERIASET.ID", new Criterion("Equal", id));
    }
    else
    {
      removeField("COMPLIANCECRITERIASET.ID");
    }
  }
  
  public String getName ()
  {
    Criterion result = getField ("COMPLIANCECRITERIASET.NAME");
    if (result != null)
    {
      return (String) result.getValue1 ();
    }
    return null;
  }

  public void setName (String name)
  {
    if (name != null)
    {
      // ILike matches the name case-insensitively; null removes the condition.
      setField ("COMPLIANCECRITERIASET.NAME", new Criterion ("ILike", name));
    }
    else
    {
      removeField ("COMPLIANCECRITERIASET.NAME");
    }
  }

  /**
   * Returns the field used for sorting filtered compliance criteria set objects. The name is the only field that can be sorted.
   * 
   * @return The field used for sorting. Possible values are <code>SORT_NONE</code> or <code>SORT_NAME</code>. <code>SORT_NONE</code> is also returned if compliance criteria sets are unsorted.
   */
  public int getSortField ()
  {
    // Only the first sort key is inspected; any field other than the name reports SORT_NONE.
    String[] sorts = getSorts();
    if (sorts.length == 0)
    {
      return SORT_NONE;
    }

    if (sorts[0].equals ("COMPLIANCECRITERIASET.NAME"))
    {
      return SORT_NAME;
    }

    return SORT_NONE;
  }

  /**
   * Sets the field for sorting the filtered compliance criteria sets. The name is the only field that can be sorted.
   * 
   * @param field
   *          The field to be used for sorting. Possible values are <code>SORT_NONE</code> or <code>SORT_NAME</code>.
   */
  public void setSortField (int field)
  {
    // Clears every existing sort first, so SORT_NONE or any unknown value leaves the filter
    // unsorted.
    String[] sorts = getSorts ();
    for (int i = 0; i < sorts.length; i++)
    {
      removeSort (sorts[i]);
    }
    if (field == SORT_NAME)
    {
      setSort ("COMPLIANCECRITERIASET.NAME", order);
    }
  }

  /**
   * Returns the sort order for all previously sorted compliance criteria set fields.
   * 
   * @return The sort order. <code>Filter.ASCENDING</code> or <code>Filter.DESCENDING</code>.
   */
  public Boolean getSortOrder ()
  {
    return order;
  }

  /**
   * Sets the sort order for all previously sorted compliance criteria set fields.
   * 
   * @param order The sort order. <code>Filter.ASCENDING</code> or <code>Filter.DESCENDING</code>. The default is <code>Filter.ASCENDING</code>.
   */
  public void setSortOrder (Boolean order)
  {
    // Reapplies the new direction to sorts already set, in addition to storing it for later ones.
    this.order = order;

    String[] sorts = getSorts ();
    for (int i = 0; i < sorts.length; i++)
    {
      setSort (sorts[i], order);
    }
  }

  @Override
  public void setCustomer (Integer customerId)
  {
    // Qualifies the customer condition with this table's prefix.
    setCustomer("COMPLIANCECRITERIASET.", customerId);    
  }

  @Override
  public void resetCustomer ()
  {
    resetCustomer("COMPLIANCECRITERIASET.");
  }
}
