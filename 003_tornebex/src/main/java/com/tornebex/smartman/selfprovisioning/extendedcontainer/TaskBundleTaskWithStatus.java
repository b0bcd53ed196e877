/*
 * Wraps a TaskBundleTask and, on construction, classifies it once as not started, in progress,
 * finished or failed. It does this by loading the task's transition through BeanGetter and
 * comparing the transition status with wizard-specific finish codes and with the scheduler's
 * active and ready state lists. The getters then return these fixed flags.
 */
package com.tornebex.smartman.selfprovisioning.extendedcontainer;

import com.tornebex.smartman.data.bo.TaskBundleTask;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.wrapper.TransitionBO;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.selfprovisioning.BeanGetter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskBundleTaskWithStatus {

    /**
     * transient keeps the logger out of serialization.
     */
    private transient Log logger = LogFactory.getLog(this.getClass());

    private boolean notStarted;

    private boolean inCreation;

    private boolean inProgress;

    private boolean finished;

    private boolean failed;

    private TaskBundleTask original;

    /**
     * The status is computed immediately and needs a logged-in user, because the transition is
     * loaded for that user's customer.
     */
    public TaskBundleTaskWithStatus(TaskBundleTask original) {
        this.original = original;
        calculateStatus();
    }

    private void calculateStatus() {

        Integer transitionId = original.getTransitionId();
        
        // A task without a transition id is only marked not started, and all other flags stay
        // false.
        if(transitionId == null) {
            notStarted = true;
            return;
        }

        TransitionBO transitionBo = BeanGetter.getTransitionBO();

        try {
            Transition transition = transitionBo.getDetailed(BeanGetter.getUser().getCustomerId(), transitionId);
            
            // For these two wizard types, 200 counts as finished and 100 counts as in progress.
            // Other wizards treat 100 as finished. So status 100 gives inProgress for
            // MDMAgentInstall but finished for other types.
            if( "MDMAgentInstall".equals(original.getWizardType()) || "IOSMDMBootstrap".equals(original.getWizardType()) ) {
                finished = 200 == transition.getStatus();
                inProgress =  (100 == transition.getStatus() ||  checkActiveTransitionState(transition.getStatus()));
            } else {
                finished = 100 == transition.getStatus();
                inProgress = checkActiveTransitionState(transition.getStatus());
            }

            // Any status that is neither finished nor active counts as failed. So does any
            // exception while loading the transition.
            if (!finished && !inProgress) {
                failed = true;
            }
        }
        catch (Exception e) {
            logger.error("could not calculate task status", e);
            failed = true;
        }


    }

    /**
     * A state counts as active if it appears in the scheduler's active list, then its ready list,
     * or equals 8 or 102. The checks stop at the first match.
     */
    private boolean checkActiveTransitionState(Integer state) {

        boolean active = false;

        // check if transition in active transition state
        Integer[] activeStates = Scheduler.getActiveTransitionStates();

        for (int i = 0; i < activeStates.length; i++) {
            if (activeStates[i].equals(state)) {
                active = true;
                break;
            }
        }

        if (!active) {
            // check if transition in ready transition state
            Integer[] readyStates = Scheduler.getReadyTransitionStates();

            for (int i = 0; i < readyStates.length; i++) {
                if (readyStates[i].equals(state)) {
                    active = true;
                    break;
                }
            }
        }

        if (!active) {
            // check if transition in status 8 or 102
            active = (8 == state || 102 == state);
        }

        return active;
    }

    public TaskBundleTask getOriginal() {
        return original;
    }

    public String getName() {
        return original.getName();
    }

    public boolean isNotStarted() {
        return notStarted;
    }

    public void setNotStarted(boolean notStarted) {
        this.notStarted = notStarted;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isInCreation() {
        return inCreation;
    }

    /**
     * calculateStatus never sets inCreation, so it changes only through this setter.
     */
    public void setInCreation(boolean inCreation) {
        this.inCreation = inCreation;
    }

    public int getPositionNumber() {
        // The stored position starts at 0, and the displayed number starts at 1, so 0 becomes 1.
        return original.getPosition() + 1;
    }
}
