package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Query filter for iOS MDM commands. Each criterion is stored under its column key, and setting
 * null removes that criterion.
 */
public class IOSMDMCommandFilter extends Filter {
    private static final long serialVersionUID = 7401151495607800531L;

    /**
     * Get the query term for the foreign object.
     * 
     * @return the id
     */
    public Integer getForeignId() {
        Criterion result = getField("IOSMDMCOMMAND.FOREIGN_ID");
        if (result != null) {
            // The cast holds because setForeignId is the only place that stores this key here, and
            // it stores an Integer.
            return (Integer)result.getValue1();
        }
        return null;
    }

    /**
     * Set the query term for the foreign object.
     * 
     * @param id the id
     */
    public void setForeignId(Integer id) {
        if (id != null) {
            setField("IOSMDMCOMMAND.FOREIGN_ID", new Criterion("Equal", id));
        } else {
            removeField("IOSMDMCOMMAND.FOREIGN_ID");
        }
    }
    
    /**
     * This object has no customer field in the
     * database. Therefore, this method is a no-op operation.
     * 
     */
    @Override
    public void setCustomer(Integer customerId) {
    }

    /**
     * This object has no customer field in the
     * database. Therefore, this method is a no-op operation.
     * 
     */
    @Override
    public void resetCustomer() {
    }

    /**
     * Set the query term for the commandUUID.
     * 
     * @param commandUUID the commandUUID
     */
    public void setCommandUUID(String commandUUID) {
        // An empty string clears the criterion, just like null. ILike matching makes the lookup
        // case-insensitive.
        if (commandUUID != null && commandUUID.length() > 0) {
            setField("IOSMDMCOMMAND.COMMANDUUID", new Criterion("ILike", commandUUID));
        } else {
            removeField("IOSMDMCOMMAND.COMMANDUUID");
        }
    }

    /**
     * Get the query term for the commandUUID.
     * 
     * @return the commandUUID
     */
    public String getCommandUUID() {
        Criterion result = getField("IOSMDMCOMMAND.COMMANDUUID");
        if (result != null) {
            return (String)result.getValue1();
        }
        return null;
    }
}
