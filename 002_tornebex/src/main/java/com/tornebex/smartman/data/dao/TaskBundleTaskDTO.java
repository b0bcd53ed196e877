package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * This interface declares getter and setter methods for class TaskBundleTask.
 *
 * @see TaskBundleTaskPropertyDTO
 */
public interface TaskBundleTaskDTO extends BaseDTO{
    /**
     * Returns the position of the task bundle task.
     */
    public Integer getPosition();

    /**
     * Sets the position of the task bundle task.
     *
     * @param _position the position of task bundle task.
     */
    public void setPosition(Integer _position);

     /**
     * Returns the foreign id of the task bundle task
     */
    public Integer getForeignId();

    /**
     * Sets the foreign id of the task bundle task
     *
     * @param _foreignId the foreign id of task bundle task
     */
    public void setForeignId(Integer _foreignId);

    /**
     * Returns the name of the task bundle task.
     */
    public String getName();

    /**
     * Sets the name of the task bundle task.
     *
     * @param _name the name of task bundle task.
     */
    public void setName(String _name);

     /**
     * Returns the predecessor condition of the task bundle task.
     */
    public String getPredecessorCondition();

    /**
     * Sets the predecessor condition of the task bundle task.
     *
     * @param _predecessorCondition the predecessor condition of task bundle task.
     */
    public void setPredecessorCondition(String _predecessorCondition);

    /**
     * Returns the wizard type of the task bundle task.
     */
    public String getWizardType();

    /**
     * Sets the wizard type of the task bundle task.
     *
     * @param _wizardType the wizard type of task bundle task.
     */
    public void setWizardType(String _wizardType);

     /**
     * Returns the rcs mo id of the task bundle task
     */
    public Integer getRcsObjectId();

    /**
     * Sets the rcs mo id of the task bundle task
     *
     * @param _rcsObjectId the rcs mo id of task bundle task
     */
    public void setRcsObjectId(Integer _rcsObjectId);

    /**
     * Returns the enforce value of the task bundle task.
     */
    public Boolean getEnforce();

    /**
     * Sets the enforce value of the task bundle task.
     *
     * @param _enforce the enforce value of task bundle task.
     */
    public void setEnforce(Boolean _enforce);

    /**
     * Returns the transition id of the task bundle task
     */
    public Integer getTransitionId();

    /**
     * Sets the transition id of the task bundle task
     *
     * @param _transitionId the transition id of task bundle task
     */
    public void setTransitionId(Integer _transitionId);


    /**
     * Returns a 1:n relationship to containing task bundle task properties
     */
    public Set getProperties();

    /**
     * Set the properties for the task bundle task
     * @param _properties
     */
    public void setProperties(Set _properties);

}
