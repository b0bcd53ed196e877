/*
 * Builds the selection and sorting criteria for compliance violation lists on top of Filter, keyed
 * by column names under the COMPLIANCEVIOLATION prefix. ID and device ID are equality criteria,
 * removed when set to null. setSortField and setSortOrder share the stored order, so a sort chosen
 * later uses the last order set. ComplianceViolationBO sets the customer before each query and
 * resets it afterwards.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * A compliance violation filter.
 * <p/>
 */
public class ComplianceViolationSortFilter extends Filter{
    private static final long serialVersionUID = -5605004246141814206L;
    public static final int SORT_NONE = 0;
    public static final int SORT_INSERTDATE = 1;

    /**
     * Starts ascending and is reused by setSortField.
     */
    private Boolean order = Filter.ASCENDING;

    public ComplianceViolationSortFilter(){
        this.resetCustomer();
    }

    public Integer getId(){
        Criterion result = getField("COMPLIANCEVIOLATION.ID");
        if (result != null) {
            return (Integer) result.getValue1();
        }
        return null;
    }
    
    public void setId(Integer id){
        if (id != null) {
            this.setField("COMPLIANCEVIOLATION.ID", new Filter.Criterion("Equal", id));
        } else {
            this.removeField("COMPLIANCEVIOLATION.ID");
        }
    }

    public Integer getDeviceId(){
        Criterion result = getField("COMPLIANCEVIOLATION.DEVICEID");
        if (result != null) {
            return (Integer) result.getValue1();
        }
        return null;
    }
    
    public void setDeviceId(Integer id){
        if (id != null) {
            this.setField("COMPLIANCEVIOLATION.DEVICEID", new Filter.Criterion("Equal", id));
        } else {
            this.removeField("COMPLIANCEVIOLATION.DEVICEID");
        }
    }
    
    public int getSortField(){
         String[] sorts = getSorts();
        if (sorts.length == 0) {
            return SORT_NONE;
        }
        // Only the first sort is checked, so any other column reads back as SORT_NONE.
        if (sorts[0].equals("COMPLIANCEVIOLATION.INSERTDATE")) return SORT_INSERTDATE;
        else return SORT_NONE;
    }

    public void setSortField(int field){
        String[] sorts = getSorts();
        // Clearing every sort first leaves at most one; any value other than SORT_INSERTDATE, such
        // as SORT_NONE, leaves no sort at all.
        for(int i=0; i<sorts.length; i++){
            removeSort(sorts[i]);
        }
        if (field == SORT_INSERTDATE){
            this.setSort("COMPLIANCEVIOLATION.INSERTDATE", order);
        } 
    }

    public Boolean getSortOrder() {
        return order;
    }

    public void setSortOrder(Boolean order) {
        // Stored before reapplying so later setSortField calls pick up the new order too.
        this.order = order;
        String[] sorts = getSorts();
        for(int i=0; i<sorts.length; i++){
            setSort(sorts[i], order);
        }
    }
    
    @Override
    public void setCustomer(Integer customerId) {
        setCustomer("COMPLIANCEVIOLATION.", customerId);
    }
    @Override
    public void resetCustomer(){
        resetCustomer("COMPLIANCEVIOLATION.");
    }
}
