package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * This interface declares getter and setter methods for class SmartManUser.
 *
 * @see SmartManUserPropertyDTO
 */
public interface SmartManUserDTO extends BaseDTO {
    /**
     * Set the Customer id for the {@link SmartManUserDTO SmartManUser}
     *
     * @param customerId the id of the {@link com.tornebex.smartman.data.dao.CustomerDTO Customer}
     */
    public void setCustomerId(Integer customerId);

    /**
     * Return the Customer id for the {@link SmartManUserDTO SmartManUser}
     *
     * @return id of the {@link com.tornebex.smartman.data.dao.CustomerDTO Customer}
     */
    public Integer getCustomerId();


    /**
     * Sets e-mail address of user.
     * @param email
     */
    public void setEmail(String email);

    /**
     * Returns e-mail address of user.
     * @return
     */
    public String getEmail();


    /**
     * Sets first name of user.
     * @param firstName
     */
    public void setFirstName(String firstName);

    /**
     * Returns first name of user.
     * @return
     */
    public String getFirstName();


    /**
     * Sets last name of user.
     * @param lastName
     */
    public void setLastName(String lastName);

    /**
     * Returns last name of user.
     * @return
     */
    public String getLastName();


    /**
     * Sets login name of user.
     * @param loginName
     */
    public void setLoginName(String loginName);

    /**
     * Returns login name of user.
     * @return
     */
    public String getLoginName();


    /**
     * Sets password of user.
     * @param password
     */
    public void setPassword(String password);

    /**
     * Returns password of user.
     * @return
     */
    public String getPassword();


    /**
     * Returns role object that belongs to this user.
     * @return
     */
    public SmartManRoleDTO getRoleDTO();

    /**
     * Sets role object that belongs to this user.
     * @param smartManRoleDTO
     */
    public void setRoleDTO(SmartManRoleDTO smartManRoleDTO);


    /**
     * Returns set with {@link com.tornebex.smartman.data.dao.SmartManUserPropertyDTO
     * properties} belonging to this Smart Man user.
     * @return
     */
    public Set getProperties();

    /**
     * Sets set with {@link com.tornebex.smartman.data.dao.SmartManUserPropertyDTO
     * properties} belonging to this Smart Man user.
     * @param values
     */
    public void setProperties(Set values);

}
