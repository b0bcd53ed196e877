package com.tornebex.smartman.data.bo.exception;

/**
 * Exception signalizing that the saved taskBundle is invalid for compliance violation action.
 */
public class TaskBundleInvalidForComplianceViolationActionException extends CheckException {

    /**
     * serial
     */
    private static final long serialVersionUID = -4709241081056901997L;
    /**
     * Missing a task with task type "any mobile"
     */
    private String missingAnyOsPlatform;

    /**
     * Exception signalizing that the saved taskBundle is invalid for compliance violation action.
     * 
     */
    public TaskBundleInvalidForComplianceViolationActionException() {
        // A CheckException raised when a saved task bundle cannot serve as a compliance violation
        // action.
        super();
    }

    /**
     * Exception signalizing that the saved taskBundle is invalid for compliance violation action.
     * 
     * @param message
     * @param cause
     */
    public TaskBundleInvalidForComplianceViolationActionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception signalizing that the saved taskBundle is invalid for compliance violation action.
     * 
     * @param message
     */
    public TaskBundleInvalidForComplianceViolationActionException(String message) {
        super(message);
    }

    /**
     * Exception signalizing that the saved taskBundle is invalid for compliance violation action.
     * 
     * @param cause
     */
    public TaskBundleInvalidForComplianceViolationActionException(Throwable cause) {
        super(cause);
    }

    /**
     * Null unless set; it names the platform for which an "any mobile" task is missing.
     */
    public String getMissingAnyOsPlatform() {
        return missingAnyOsPlatform;
    }

    /**
     * Stored as given; callers set it before throwing so the check message can name the platform.
     */
    public void setMissingAnyOsPlatform(String missingAnyOsPlatform) {
        this.missingAnyOsPlatform = missingAnyOsPlatform;
    }
    
    @Override
    protected boolean shallBeSentViaMail() {
        // An invalid bundle is a validation result, so it is kept out of the mail path.
        return false;
    }

}
