package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Sort condition and filter criterion for querying contactgroups from the database.
 * Defines sorting and filtering criteria.
 * 
 * @see ContactGroupBO
 */
public class ContactGroupSortFilter extends Filter {

  //
  // serial version UID
  //

  private static final long serialVersionUID = -5018693226414798542L;

  //
  // constants
  //

  public static final int SORT_NONE = 0;

  public static final int SORT_NAME = 1;
  

  //
  // data fields
  //

  /** Sort order, all sort-fields will be set up with this sort order. */
  private Boolean order = Filter.ASCENDING;

  //
  // constructors
  //

  /**
   * Constructs an object with default values set. 
   */
	public ContactGroupSortFilter() {
		// Starts from the state that resetCustomer sets for the CONTACTGROUP. prefix, the same
		// state ContactGroupBO restores after each query.
		resetCustomer();
	}

  //
  // methods
  //

  /////getters and setters for fields of Filter///////////////////

  /**
   * Returns the Id-value.
   * @return the Id value to filter ContactGroups.
   */
  public Integer getId() {
    Criterion result = getField("CONTACTGROUP.ID");
    // setId stores the id as the criterion's first value, so this cast matches it.
    if (result != null) return (Integer)result.getValue1();
    return null;
  }

  /**
   * Sets the id value.
   * @param id the Id value of the ContactGroup to be filtered
   */
  public void setId(Integer id) {
    // A null id removes the id criterion instead of filtering for a null id.
    if (id != null) {
      setField("CONTACTGROUP.ID",   new Criterion("Equal", id));
    } else {
      removeField("CONTACTGROUP.ID");
    }
  }

  /**
   * Returns the contact book Id set for this filter.
   * @return contact book Id this filter is restricted to
   */
  public Integer getContactBook() {
    Criterion result = getField("CONTACTGROUP.CONTACTBOOKID");
    if (result != null) return (Integer)result.getValue1();
    return null;
  }

  /**
   * Sets the contact book Id to restrict this filter to.
   * @param id the contact book Id
   */
  public void setContactBook(Integer id) {
    if (id != null) {
      setField("CONTACTGROUP.CONTACTBOOKID",  new Criterion("Equal", id));
    } else {
      removeField("CONTACTGROUP.CONTACTBOOKID");
    }
  }

  /**
   * Returns the name value.
   * @return name value to filter ContactGroups.
   */
  public String getName() {
    Criterion result = getField("CONTACTGROUP.NAME");
    if (result != null) return (String)result.getValue1();
    return null;
  }

  /**
   * Sets the name value.
   * The Names of ContactGroups will be filtered.
   * @param name the name value of the ContactGroup to be filtered
   */
  public void setName(String name) {
    if (name != null) {
      // Names are matched with ILike rather than Equal.
      setField("CONTACTGROUP.NAME", new Criterion("ILike", name));
    } else {
      removeField("CONTACTGROUP.NAME");
    }
  }
  

  //////////getter and setter for the sort fields//////////////////////

  /**
   * Returns the type of the sort field used in this object.
   * @return currently used sort field type
   */
  public int getSortField() {
    // Only the first sort counts. A sort this class does not know gives SORT_NONE.
    String[] sorts = getSorts();
    // only the first sort field is taken into account
    if (sorts.length == 0) return SORT_NONE;
    // checks against all supported sort fields
    if (sorts[0].equals("CONTACTGROUP.NAME")) return SORT_NAME;
    // return none, if there is no valid sort field available
    return SORT_NONE;
  }

  /**
   * Sets the sort field.
   * This will set a single sort-field only. It will remove all other
   * sort-fields. If this object already contains a sortorder
   * the new sort field will use the same sortorder.
   * @param field to sort
   */
  public void setSortField(int field) {
    // All existing sorts are cleared first, so an unsupported value such as SORT_NONE leaves the
    // filter unsorted.
    String[] sorts = getSorts();
    for (int i = 0; i < sorts.length; i++)
      removeSort(sorts[i]);

    switch (field) {
      case SORT_NAME :
        // This uses the stored order, so calling setSortOrder before or after this method gives
        // the same result.
        setSort("CONTACTGROUP.NAME", order);
        break;
    }
  }

  
  
  /**
   * Returns sort order of all fields
   * @return sort order
   */
  public Boolean getSortOrder() {
    return order;
  }

  /**
   * Sets the sort order of all fields
   * @param order Sort Order
   */
  public void setSortOrder(Boolean order) {
    // The order is kept for later setSortField calls and is also applied to every sort already
    // set.
    this.order = order;
    // reset sort order for each available sort
    String[] sorts = getSorts();
    for (int i = 0; i < sorts.length; i++)
      setSort(sorts[i], order);
  }
  
	@Override
	public void setCustomer(Integer customerId) {
		super.setCustomer("CONTACTGROUP.", customerId);
	}
	
	@Override
	public void resetCustomer() {
		super.resetCustomer("CONTACTGROUP.");
	}  
  
}
