/*
 * Query filter and sort specification for device template lists, stored as named criteria and sort
 * entries in the Filter base class. Name and description are matched with ILike, the id with
 * Equal, and several OS ids are folded into a chain of Or criteria that getOs walks back apart.
 * Sorting allows one field at a time, chosen by the SORT_ constants, with a direction shared by
 * all sorts. The customer restriction is applied under the DEVICETEMPLATE. prefix and is cleared
 * in the constructor.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.util.ArrayList;
import java.util.List;

public class DeviceTemplateSortFilter extends Filter {
    /**
     * serialization UID
     */    
    static final long serialVersionUID = -2804543496133555546L;
    
    /**
     * Sort selectors for setSortField and getSortField; SORT_OS maps to the OSNAME column and not
     * to the OS id column that setOs filters on.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_NAME = 1;
    public static final int SORT_DESCRIPTION = 2;
    public static final int SORT_OS = 4;
    
    /**
     * Direction applied to any sort set later; it starts as Filter.ASCENDING.
     */
    private Boolean order = Filter.ASCENDING;

    /**
     * default constructor
     */    
    public DeviceTemplateSortFilter() {
        /**
         * use reset method to enforce resetting the customer id
         */
        resetCustomer();
    }
    
    /**
     * Returns the pattern given to setName, or null when no name criterion is set.
     */
    public String getName() {
        String result = null;
        Criterion crit = getField("DEVICETEMPLATE.NAME");
        if (crit != null) {
            result = (String) crit.getValue1();
        }
        return result;
    }
    public void setId(Integer id) {
        if (id != null) {
            setField("DEVICETEMPLATE.ID", 
               new Criterion("Equal", id));
        } else {
            removeField("DEVICETEMPLATE.ID");
        }
    }
    /**
     * A null name removes the criterion rather than storing a null match.
     */
    public void setName(String name) {
        if (name != null) {
            setField("DEVICETEMPLATE.NAME", 
               new Criterion("ILike", name));
        } else {
            removeField("DEVICETEMPLATE.NAME");
        }
    }
    
    public String getDescription() {
        String result = null;
        Criterion crit = getField("DEVICETEMPLATE.DESCRIPTION");
        if (crit != null) {
            result = (String) crit.getValue1();
        }
        return result;
    }
    public void setDescription(String description) {
        if (description != null) {
            setField("DEVICETEMPLATE.DESCRIPTION", 
               new Criterion("ILike", description));
        } else {
            removeField("DEVICETEMPLATE.DESCRIPTION");
        }
    }
    
    /**
     * Decodes the chain built by setOs, reading from the newest entry back to the first. Example:
     * setOs([3, 5, 7]) stores Or(Or(Equal 3, Equal 5), Equal 7); the loop adds 7, steps into the
     * left side and adds 5, then reaches Equal 3 and stops, so the result is [7, 5, 3], in reverse
     * order.
     */
    public Integer[] getOs() {
        Integer[] result = null;
        Criterion crit = getField("DEVICETEMPLATE.OS");
        if (crit != null) {
            List subCrit = new ArrayList();
            while (crit != null) {
                if ("Equal".equals(crit.getOp())) {
                    subCrit.add(crit.getValue1());
                    crit = null;
                } else {
                   // In an Or node, value2 holds the newest Equal criterion and value1 holds the
                   // rest of the chain.
                   subCrit.add(((Criterion) crit.getValue2()).getValue1());
                   crit = (Criterion) crit.getValue1(); 
                }
            }
            result = (Integer[]) subCrit.toArray(new Integer[0]);
        }
        return result;
    }

    /**
     * Builds a left-nested Or chain, one Equal criterion per id; a single id is stored as a plain
     * Equal. A null or empty array removes the OS criterion entirely.
     */
    public void setOs(Integer[] ids) {
        if (ids != null && ids.length > 0) {
            Criterion completeCriterion = null;
            for (int i = 0; i < ids.length; i++) {
                Criterion crit = new Criterion("Equal", ids[i]);
                if (completeCriterion == null) {
                    completeCriterion = crit;
                } else {
                    completeCriterion = new Criterion("Or", completeCriterion, crit);
                }
            }
            setField("DEVICETEMPLATE.OS", completeCriterion);
        } else {
            removeField("DEVICETEMPLATE.OS");
        }
    }
    
    /**
     * Only the first sort entry counts; an unknown sort column maps to SORT_NONE just as having no
     * sort does.
     */
    public int getSortField() {
        String[] sorts = getSorts();
        if (sorts.length == 0) {
            return SORT_NONE;
        } else if (sorts[0].equals("DEVICETEMPLATE.NAME")) {
            return SORT_NAME;
        } else if (sorts[0].equals("DEVICETEMPLATE.OSNAME")) {
            return SORT_OS;
        } else if (sorts[0].equals("DEVICETEMPLATE.DESCRIPTION")) {
            return SORT_DESCRIPTION;
        } else {
            return SORT_NONE;
        }
    }
    
    /**
     * Clears every existing sort first, so at most one remains afterwards; SORT_NONE or any
     * unknown value leaves the filter unsorted. The new sort uses the current order field.
     */
    public void setSortField(int sortField) {
        String[] sorts = getSorts();
        
        /**
         * Remove all sort criteria
         */
        for (int i = 0; i < sorts.length; i++) {
            removeSort(sorts[i]);
        }
        /**
         * Now, set the chosen sort criterion.
         */
        if (sortField == SORT_NAME) {
            setSort("DEVICETEMPLATE.NAME", order);
        }
        if (sortField == SORT_OS) {
            setSort("DEVICETEMPLATE.OSNAME", order);
        } else  if (sortField == SORT_DESCRIPTION) {
            setSort("DEVICETEMPLATE.DESCRIPTION", order);
        }
    }
    
    public Boolean getSortOrder() {
        return order;
    }
    
    /**
     * Stores the direction for future sorts and also reapplies it to every sort already set, so
     * this can be called before or after setSortField.
     */
    public void setSortOrder(Boolean order) {
        this.order = order;
        String[] sorts = getSorts();
        
        /**
         * Now, set the new sort order for each criterion.
         */
        for (int i = 0; i < sorts.length; i++) {
            setSort(sorts[i], order);
        }
    }

    /**
     * Restricts the query to one customer through the base class, under the DEVICETEMPLATE. column
     * prefix.
     */
    public void setCustomer(Integer customerId) {
        setCustomer("DEVICETEMPLATE.", customerId);
    }

    public void resetCustomer() {
        resetCustomer("DEVICETEMPLATE.");
    }
}
