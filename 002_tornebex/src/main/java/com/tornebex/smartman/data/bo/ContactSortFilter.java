package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sort condition and filter criterion for querying contacts from the database.
 * Defines sorting and filtering criteria.
 * 
 * @see ContactBO
 */
public class ContactSortFilter extends Filter {

  //
  // serial version UID
  //

  private static final long serialVersionUID = -1447310048818894572L;

  //
  // constants
  //

  public static final int SORT_NONE = 0;

  public static final int SORT_GROUP = 1;
  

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
	public ContactSortFilter() {
		// Starts from the state that resetCustomer sets for the CONTACT. prefix.
		resetCustomer();
	}

  //
  // methods
  //

  /////getters and setters for fields of Filter///////////////////

  /**
   * Returns the groups this Filter is set to
   * @return values	Contactgroup IDs this filter is restricted to.
   * If NULL is returned, no values are available for filtering. If some values
   * of the returned 1-dim array are NULL, you should check, if the query
   * builder supports NULL values as search criterion
   */
  public Integer[] getGroups() {
    // Walks the Or chain built by setGroups down its left side, taking each right leaf, so ids
    // come back in reverse order. Example: setGroups({3, null, 7}) builds Or(Or(Equal 3, IsNull),
    // Equal 7), and this returns {7, null, 3}.
    Criterion result = getField("CONTACT.CONTACTGROUP");
    if (result != null) {
      ArrayList<Serializable> list = new ArrayList<Serializable>();
      Criterion crit;
      while(result!=null){
        if("Equal".equals(result.getOp())){
          list.add(result.getValue1());
          result=null;
        }
        else if("IsNull".equals(result.getOp())){
          // An IsNull leaf comes back as a null entry, mirroring a null id passed to setGroups.
          list.add(null);
          result=null;
        }
        else{
          // Anything other than Equal or IsNull is taken to be an Or node. Its first value is the
          // rest of the chain and its second value is a leaf.
          crit=(Criterion)result.getValue2();
          if("Equal".equals(crit.getOp())) list.add(crit.getValue1());
          else if("IsNull".equals(crit.getOp())) list.add(null);
          result=(Criterion)result.getValue1();
        }
      }
      return list.toArray(new Integer[0]);
    }
    return null;
  }

  /**
   * Sets the group search.
   * The Contacts will be filtered and have one of the 
   * contactgroups specified. To explicitly search for contacts in no group,  
   * pass a NULL value.
   * @param ids the contactgroup IDs of the Contacts to be filtered
   */
  public void setGroups(Integer[] ids) {
    // A null or empty array removes the group criterion, so the filter then matches contacts in
    // any group, not in none.
    if (ids != null && ids.length > 0) {
      Criterion completeCriterion = null;
      for (int i = 0; i < ids.length; i++) {
        Criterion crit;
        // A null id becomes IsNull, which matches contacts without a group.
        if(ids[i]==null)crit=new Criterion("IsNull");
        else crit = new Criterion("Equal", ids[i]);
        // Each further id wraps the chain built so far, giving a left-nested Or.
        if (completeCriterion == null)
          completeCriterion = crit;
        else
          completeCriterion = new Criterion("Or", completeCriterion, crit);
      }
      setField("CONTACT.CONTACTGROUP", completeCriterion);
    } else {
      removeField("CONTACT.CONTACTGROUP");
    }
  }
  
/**
   * Returns the propertykeys this filter is restricted to.
   * @return the propertykeys this filter is restricted to
   */
  public String[] getPropertyKeys() {
    Criterion result = getField("CONTACT.PROPERTY_KEY");
    if (result != null) {
      ArrayList<Serializable> list = new ArrayList<Serializable>();
      Criterion crit;
      while(result!=null){
        if("Equal".equals(result.getOp())){
          list.add(result.getValue1());
          result=null;
        }
        else{
          // This is the same walk as getGroups, so keys also come back in reverse order. There is
          // no IsNull case here, so every leaf is read as a value.
          crit=(Criterion)result.getValue2();
          list.add(crit.getValue1());
          result=(Criterion)result.getValue1();
        }
      }
      return list.toArray(new String[0]);
    }
    return null;
  }

  /** Restrict this filter to the given propertykey values.
   * @param propertyKey the given propertykey values
   */
  public void setPropertyKeys(String[] propertyKey) {
    if (propertyKey != null && propertyKey.length > 0) {
      Criterion completeCriterion = null;
      for (int i = 0; i < propertyKey.length; i++) {
        // A null key goes into an Equal criterion as it is, without the IsNull handling of
        // setGroups.
        Criterion crit = new Criterion("Equal", propertyKey[i]);
        if (completeCriterion == null)
          completeCriterion = crit;
        else
          completeCriterion = new Criterion("Or", completeCriterion, crit);
      }
      setField("CONTACT.PROPERTY_KEY", completeCriterion);
    } else {
      removeField("CONTACT.PROPERTY_KEY");
    }
  }
  
  /**
   * Returns the propertyvalues this filter is restricted to.
   * @return the propertyvalues this filter is restricted to
   */
  public String[] getPropertyValues() {
    Criterion result = getField("CONTACT.PROPERTY_VALUE");
    if (result != null) {
      ArrayList<Serializable> list = new ArrayList<Serializable>();
      Criterion crit;
      while(result!=null){
        // Values are stored as ILike leaves, so the walk ends on ILike instead of Equal.
        if("ILike".equals(result.getOp())){
          list.add(result.getValue1());
          result=null;
        }
        else{
          crit=(Criterion)result.getValue2();
          list.add(crit.getValue1());
          result=(Criterion)result.getValue1();
        }
      }
      return list.toArray(new String[0]);
    }
    return null;
  }


  
  /** Restrict this filter to the given propertyvalues values.
   * @param value the given propertyvalues values
   */
  public void setPropertyValues(String[] value) {
    if (value != null && value.length > 0) {
      Criterion completeCriterion = null;
      for (int i = 0; i < value.length; i++) {
        Criterion crit = new Criterion("ILike", value[i]);
        if (completeCriterion == null)
          completeCriterion = crit;
        else
          completeCriterion = new Criterion("Or", completeCriterion, crit);
      }
      setField("CONTACT.PROPERTY_VALUE", completeCriterion);
    } else {
      removeField("CONTACT.PROPERTY_VALUE");
    }
  }
  
  // package-private: filtering by contact id is meant for use within
  // the business logic only
  void setId(Integer id) {
    if (id != null) {
      setField("CONTACT.ID", new Criterion("Equal", id));
    } else {
      removeField("CONTACT.ID");
    }
  }  

  //////////getter and setter for the sort fields//////////////////////

  /**
   * Returns the type of the sort field used in this object.
   * @return currently used sort field type
   */
  public int getSortField() {
    // Only the first sort counts. Anything other than the group name sort gives SORT_NONE.
    String[] sorts = getSorts();
    // only the first sort field is taken into account
    if (sorts.length == 0) return SORT_NONE;
    // checks against all supported sort fields
    if (sorts[0].equals("CONTACT.CONTACTGROUPNAME")) return SORT_GROUP;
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
    // All sorts are cleared first, so any value other than SORT_GROUP leaves the filter unsorted.
    String[] sorts = getSorts();
    for (int i = 0; i < sorts.length; i++)
      removeSort(sorts[i]);

    switch (field) {
      case SORT_GROUP :
        setSort("CONTACT.CONTACTGROUPNAME", order);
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
    this.order = order;
    // reset sort order for each available sort
    String[] sorts = getSorts();
    for (int i = 0; i < sorts.length; i++)
      setSort(sorts[i], order);
  }
  
	@Override
	public void setCustomer(Integer customerId) {
		// The customer criterion here uses the CONTACT. prefix, while ContactGroupSortFilter uses
		// CONTACTGROUP.
		super.setCustomer("CONTACT.", customerId);
	}
	
	@Override
	public void resetCustomer() {
		super.resetCustomer("CONTACT.");
	}	
}
