package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class SmartManRole.
 */
public interface SmartManRoleDTO extends BaseDTO {

    /**
     * Returns the role customer id.
     *
     * @return customer id.
     */
    public Integer getCustomerId();

    /**
     * Sets a new role customer id.
     *
     * @param customerId the customer id.
     */
    public void setCustomerId(Integer customerId);

    /**
     * Returns the role name.
     *
     * @return role name.
     */
    public String getName();

    /**
     * Sets a new role name.
     *
     * @param name new role name.
     */
    public void setName(String name);

    /**
     * Returns the role description.
     *
     * @return role description.
     */
    public String getDescription();

    /**
     * Sets a new role description.
     *
     * @param description description.
     */
    public void setDescription(String description);


}
