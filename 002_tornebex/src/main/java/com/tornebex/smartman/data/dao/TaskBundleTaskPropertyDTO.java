package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class TaskBundleTaskProperty.
 *
 * @see TaskBundleTaskDTO
 */
public interface TaskBundleTaskPropertyDTO extends BaseDTO{

    /**
     * Returns the task bundle task id of task bundle task property
     */
    public Integer getTaskBundleTaskId();

    /**
     * Sets the task bundle task id of task bundle task property
     *
     * @param _taskBundleTaskId the task bundle task id of task bundle task property
     */
    public void setTaskBundleTaskId(Integer _taskBundleTaskId);

    /**
     * Returns the key of task bundle task property
     */
    public String getPropertyKey();

    /**
     * Sets the key of task bundle task property
     *
     * @param _key the key of task bundle task property
     */
    public void setPropertyKey(String _key);

     /**
     * Returns the value of task bundle task property
     */
    public String getValue();

    /**
     * Sets the value of task bundle task property
     *
     * @param _value the value of task bundle task property
     */
    public void setValue(String _value);
}
