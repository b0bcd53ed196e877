package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoTaskBundle extends RcsMo {
    private static final long serialVersionUID = -3419214360972590493L;
    public static final String TYPE_NAME = "TaskBundle";
    
    TaskBundleTask[] tasks;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoTaskBundle() {
        super();
        // Null becomes an empty array, so getTasks always has an array to sort.
        setTasks(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoTaskBundle(RcsMoDTO dto, TaskBundleTask[] tasks) {
        super(dto);
        dto.setObjectType(TYPE_NAME);
        // The object type is set on the DTO passed in, overriding its stored type.
        setTasks(tasks);
    }

    /**
     * @return Task bundle task of this MO.
     */
    public TaskBundleTask[] getTasks() {
        // The stored array itself is sorted by position, not a copy, so each call reorders the
        // array the caller passed to setTasks.
        final TaskBundleTask[] ret = tasks;
        Arrays.sort(ret, new TaskComparator());
        return ret;
    }

    /**
     * Set task bundle task for this MO.
     * 
     * @param tasks Task bundle tasks to set on this MO.
     */
    public void setTasks(TaskBundleTask[] tasks)  {
        if (tasks == null)
            this.tasks = new TaskBundleTask[0];
        else
            this.tasks = tasks;
    }
    
    /**
     * Task bundle tasks comparator.
     */
    private class TaskComparator implements Comparator<TaskBundleTask>{
        @Override
        public int compare( TaskBundleTask o1, TaskBundleTask o2 ) {
            // A null task compares equal to anything; a non-null task with a null position throws.
            if(o1 == null || o2==null)
                return 0;
            return o1.getPosition().compareTo( o2.getPosition() );
        }
    }
}
