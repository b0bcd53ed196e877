/*
 * Builds query criteria for MO records. Each condition is stored as a Criterion under a column
 * name through the inherited Filter field methods, alongside at most one sort key and a shared
 * sort direction. Scalar setters store an Equal or ILike criterion, or remove the field when given
 * null. Array setters fold their values into a left-nested Or chain that the matching getters
 * unwind again. The client and command-bundle modes all write the single RCSMO.INTERNAL_NAME
 * field, so each mode call replaces what the previous one wrote.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;
import java.util.ArrayList;

public class RcsMoSortFilter extends Filter {
    static final long serialVersionUID = 1930479443703076703L;

    public static final int SORT_NONE = 0;
    public static final int SORT_NAME = 1;
    public static final int SORT_VERSION = 2;

    /**
     * Direction used by setSortField for a new sort and reapplied by setSortOrder to existing
     * sorts; it starts as the inherited ASCENDING value.
     */
    private Boolean order = ASCENDING;

    /**
     * By default results are restricted to no customer, and to MOs whose internal name is neither
     * the client agent nor a command bundle. The combined reset replaces the client reset
     * because both write the same field.
     */
    public RcsMoSortFilter() {
        super();
        resetCustomer();
        resetClientMode();
        resetClientAndCommandBundleMode();
    }

    public String getName() {
        String name = null;
        // Returns the stored pattern as given to setName, or null when no name condition is set.
        Criterion result = getField("RCSMO.NAME");
        if (result != null)
            name = (String) result.getValue1();
        return name;
    }

    public void setName(final String name) {
        if (name != null) {
            // Stored with the ILike op, whereas platform, type and id use Equal.
            setField("RCSMO.NAME", new Criterion("ILike", name));
        }
        else {
            removeField("RCSMO.NAME");
        }
    }

    public String getPlatform() {
        String platform = null;
        Criterion result = getField("RCSMO.PLATFORM");
        if (result != null)
            platform = (String) result.getValue1();
        return platform;
    }

    public void setPlatform(final String platform) {
        if (platform != null) {
            setField("RCSMO.PLATFORM", new Criterion("Equal", platform));
        }
        else {
            removeField("RCSMO.PLATFORM");
        }
    }
    
    /**
     * Write-only in this class: no getter reads RCSMO.ID back.
     */
    public void setId(final Integer id) {
        if ( id != null ) {
            setField( "RCSMO.ID", new Criterion( "Equal", id ) );
        } else {
            removeField( "RCSMO.ID" );
        }
    }
    
    void resetClientMode() {
        // Removing first lets this exclusion replace a positive match left by setClientMode or
        // setInternalName.
        removeField("RCSMO.INTERNAL_NAME");
        setField("RCSMO.INTERNAL_NAME",
                new Criterion("Not", new Criterion("Equal", "mdmAgent"), null) );
    }        
    
    void setClientMode() {
        // Replaces the default exclusion with a positive match, so results are limited to the
        // agent MO instead of leaving it out.
        setInternalName("mdmAgent");
    }       
    
    String getInternalName() { 
        String value = null;
        Criterion result = getField("RCSMO.INTERNAL_NAME");
        // Returns null while an exclusion is active, so only a positive Equal match is reported.
        if (result != null && !"Not".equals(result.getOp()))
            value = (String) result.getValue1();
        return value;
    } 
    
    void setInternalName( final String internalName ) {
        // The field is always cleared first, so a null argument leaves no internal-name condition
        // at all, dropping the constructor's default exclusion too.
        removeField("RCSMO.INTERNAL_NAME");
        if ( internalName != null ) {
            setField("RCSMO.INTERNAL_NAME", new Criterion("Equal", internalName) );
        }
    } 
    
    public String getVersion() {
        String platform = null;
        Criterion result = getField("RCSMO.VERSION");
        if (result != null)
            platform = (String) result.getValue1();
        return platform;
    }

    public void setVersion(final String version) {
        if (version != null) {
            setField("RCSMO.VERSION", new Criterion("ILike", version));
        }
        else {
            removeField("RCSMO.VERSION");
        }
    }
    
    public String getType() {
        String platform = null;
        Criterion result = getField("RCSMO.TYPE");
        if (result != null)
            platform = (String) result.getValue1();
        return platform;
    }

    public void setType(final String type) {
        if (type != null) {
            setField("RCSMO.TYPE", new Criterion("Equal", type));
        }
        else {
            removeField("RCSMO.TYPE");
        }
    }

    public Integer[] getOs() {
        Criterion result = getField("RCSMO.OS");
        
        // Returns null, not an empty array, when no OS condition is set.
        if (result != null) {

            // Accumulate individual OS Criterions to a single list
            ArrayList<Serializable> os = new ArrayList<Serializable>();
            
            // For setOs([3, 5, 7]) the chain is Or(Or(Equal 3, Equal 5), Equal 7); the loop reads
            // 7, then 5, then stops at Equal 3, giving [7, 5, 3], the reverse of the order passed
            // in.
            while (result != null) {
                if ("Equal".equals(result.getOp())) {
                    //This is the last element
                    os.add(result.getValue1());
                    result = null;    
                }
                else {
                    // Each Or node holds the rest of the chain in value1 and one Equal criterion
                    // in value2; the Equal's value is read from its value1.
                    os.add(((Criterion)result.getValue2()).getValue1());
                    result = (Criterion) result.getValue1();
                }
            }

            return os.toArray(new Integer[0]);

        }
        return null;
    }

    public void setOs(Integer[] os) {
        // An empty array removes the condition rather than storing nothing, so getOs then returns
        // null.
        if( os == null || os.length <= 0){
        	removeField("RCSMO.OS");
        	return;
        }
        
        Criterion completeCriterion = null;
        for (int i = 0; i < os.length; i++) {
            Criterion crit = new Criterion("Equal", os[i]);
            if (completeCriterion == null) {
                completeCriterion = crit;  
            } else {
                // Each new value wraps the chain built so far as value1, the shape the getters
                // walk down.
                completeCriterion = new Criterion("Or", completeCriterion, crit);
            }
        }
        
        // Replaces any earlier OS condition as a whole; new values are not merged with old ones.
        setField("RCSMO.OS", completeCriterion);
    }

    public Boolean getInvisible() {
        Boolean invisible = null;
        Criterion result = getField("RCSMO.INVISIBLE");
        if (result != null)
            invisible = (Boolean) result.getValue1();
        return invisible;
    }

    public void setInvisible(Boolean invisible) {
        if (invisible != null) {
            setField("RCSMO.INVISIBLE", new Criterion("Equal", invisible));
        }
        else {
            removeField("RCSMO.INVISIBLE");
        }
    }
    
    void resetCommandBundleMode() {
        removeField("RCSMO.INTERNAL_NAME");
        setField("RCSMO.INTERNAL_NAME",
                new Criterion("Not", new Criterion("Equal", "commandBundle"), null) );
    }  
    
    void resetClientAndCommandBundleMode() {
        removeField( "RCSMO.INTERNAL_NAME" );
        // Excludes both internal names in one criterion; a later resetClientMode or
        // resetCommandBundleMode would narrow the exclusion to one of them.
        setField( "RCSMO.INTERNAL_NAME",
                new Criterion( "Not",
                        new Criterion( "Or",
                                new Criterion( "Equal", "commandBundle" ),
                                new Criterion( "Equal", "mdmAgent" ) ) ) );
    }
    
    void setCommandBundleMode() {
        // Like setClientMode, this overwrites the combined exclusion with a positive match.
        setInternalName("commandBundle");
    } 
    
    /**
     * Same Or-chain construction as setOs, applied to property keys.
     */
    public void setPropertyKeys(String[] propertyKey) {
          if(propertyKey == null || propertyKey.length <= 0){
            removeField("RCSMO.PROPERTY_KEY");
            return;
        }
        
        Criterion completeCriterion = null;
        for (int i = 0; i < propertyKey.length; i++) {
            Criterion crit = new Criterion("Equal", propertyKey[i]);
            if (completeCriterion == null) {
                completeCriterion = crit;  
            } else {
                completeCriterion = new Criterion("Or", completeCriterion, crit);
            }
        }
        
        setField("RCSMO.PROPERTY_KEY", completeCriterion);
    }
    
      public String[] getPropertyKeys() {
        Criterion result = getField("RCSMO.PROPERTY_KEY");
        
        if (result != null) {

            // Accumulate individual key Criterions to a single list
            ArrayList<Serializable> keys = new ArrayList<Serializable>();
            
            // Unwinds the chain as getOs does, so keys come back in reverse of the order given to
            // setPropertyKeys.
            while (result != null) {
                if ("Equal".equals(result.getOp())) {
                    //This is the last element
                    keys.add(result.getValue1());
                    result = null;    
                }
                else {
                    keys.add(((Criterion)result.getValue2()).getValue1());
                    result = (Criterion) result.getValue1();
                }
            }

            return keys.toArray(new String[0]);

        }
        return null;
    }
    
     /**
      * Any op other than Or is taken as the last element, so values set through
      * setPropertyValuesLike are unwound the same way.
      */
     public String[] getPropertyValues() {
        Criterion result = getField("RCSMO.PROPERTY_VALUE");
        
        if (result != null) {

            // Accumulate individual value Criterions to a single list
            ArrayList<Serializable> value = new ArrayList<Serializable>();
            
            while (result != null) {
                if (!"Or".equals(result.getOp())) {
                    //This is the last element
                    value.add(result.getValue1());
                    result = null;    
                }
                else {
                    value.add(((Criterion)result.getValue2()).getValue1());
                    result = (Criterion) result.getValue1();
                }
            }

            return value.toArray(new String[0]);

        }
        return null;
    }
    
    /**
     * Shares RCSMO.PROPERTY_VALUE with setPropertyValuesLike, so whichever of the two runs last
     * decides whether values are matched with Equal or ILike.
     */
    public void setPropertyValues(String[] value) {
        if(value == null || value.length <= 0){
            removeField("RCSMO.PROPERTY_VALUE");
            return;
        }
        
        Criterion completeCriterion = null;
        for (int i = 0; i < value.length; i++) {
            Criterion crit = new Criterion("Equal", value[i]);
            if (completeCriterion == null) {
                completeCriterion = crit;  
            } else {
                completeCriterion = new Criterion("Or", completeCriterion, crit);
            }
        }
        
        setField("RCSMO.PROPERTY_VALUE", completeCriterion);
    }
    
    public void setPropertyValuesLike(String[] value) {
    	if(value == null || value.length <= 0){
			removeField("RCSMO.PROPERTY_VALUE");
			return;
		}
		
		Criterion completeCriterion = null;
		for (int i = 0; i < value.length; i++) {
			Criterion crit = new Criterion("ILike", value[i]);
			if (completeCriterion == null) {
				completeCriterion = crit;  
			} else {
				completeCriterion = new Criterion("Or", completeCriterion, crit);
			}
		}
		
		setField("RCSMO.PROPERTY_VALUE", completeCriterion);	
    }
    
    public int getSortField() {
        String[] sorts = getSorts();
        // Only the first sort key is inspected; any key other than name or version also reports
        // SORT_NONE.
        if (sorts.length == 0) {
            return SORT_NONE;
        }
        if (sorts[0].equals("RCSMO.NAME")) {
            return SORT_NAME;     
        }
        if (sorts[0].equals("RCSMO.VERSION")) {
            return SORT_VERSION;     
        }
        return SORT_NONE;
    }

    public void setSortField(int field) {
        
        // Every existing sort is removed first, so at most one sort key remains; a value other
        // than SORT_NAME or SORT_VERSION leaves the filter unsorted.
        String sorts[] = getSorts();
        
        // remove old sorting fields
        for (int i = 0; i < sorts.length; i++) {
            removeSort(sorts[i]);
        }
        
        // add new sorting field
        if (field == SORT_NAME) {
            setSort("RCSMO.NAME", order);
        }
        else if (field == SORT_VERSION) {
            setSort("RCSMO.VERSION", order);
        }
    }
    
    public Boolean getSortOrder() {
        return (order);
    }

    public void setSortOrder(Boolean order) {

        // Stored before reapplying so a later setSortField uses the same direction.
        this.order = order;
            
        // update sorting order for all existing fields
        String sorts[] = getSorts();
        for (int i = 0; i < sorts.length; i++) {
            setSort(sorts[i], order);
        }
    }
  
 
  @Override
  public void setCustomer( Integer aRelatedCustomer ){
    // Unlike the other setters, a null customer still stores an Equal criterion instead of
    // removing the field; resetCustomer is what drops it.
    setField( "RCSMO.RELATEDCUSTOMER", new Criterion( "Equal", aRelatedCustomer ) );
  }
  
  @Override
  public void resetCustomer() {
    removeField( "RCSMO.RELATEDCUSTOMER" );
  }
  
}
