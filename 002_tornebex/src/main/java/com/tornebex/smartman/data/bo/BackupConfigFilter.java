package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Filter for BackupConfig.
 */
public class BackupConfigFilter extends Filter {

    private static final long serialVersionUID = -6476396912960426356L;

    /**
     * Gets the foreignId to filter for.
     * @return the foreignId, or null if not set
     */
    public Integer getForeignId() {
        // Reads back the "Equal" criterion stored by setForeignId; returns null if none was set.
        Criterion result=this.getField("BACKUPCONFIG.FOREIGN_ID");
        if(result!=null) {
            return (Integer) result.getValue1();
        }
        return null;
    }
    
    /**
     * Sets the foreignId to filter for.
     * @param id foreignId, or null to remove the criterion
     */
    public void setForeignId(Integer id) {
        // A null id removes the criterion, so the filter then matches any foreign id.
        if(id!=null) {
            this.setField("BACKUPCONFIG.FOREIGN_ID", new Criterion("Equal", id));
        } else {
            this.removeField("BACKUPCONFIG.FOREIGN_ID");
        }
        
    }
    
    @Override
    public void setCustomer(Integer customerId) {
        // config items have no customer relation, so customer filtering is ignored.
    }

    @Override
    public void resetCustomer() {
        // config items have no customer relation, so there is nothing to reset.
    }

}
