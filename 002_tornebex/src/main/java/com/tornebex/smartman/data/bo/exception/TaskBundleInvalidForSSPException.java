/*
 * Checked exception for a task bundle that fails a check; the four constructors only forward to
 * CheckException, and the OS platform string is not set by any of them and is filled through its
 * setter.
 */
package com.tornebex.smartman.data.bo.exception;

public class TaskBundleInvalidForSSPException extends CheckException {
	private static final long serialVersionUID = 528657165602774904L;
	
	private String missingAnyOsPlatform;

	public TaskBundleInvalidForSSPException() {
		super();
	}

	public TaskBundleInvalidForSSPException(String message, Throwable cause) {
		super(message, cause);
	}

	public TaskBundleInvalidForSSPException(String message) {
		super(message);
	}

	public TaskBundleInvalidForSSPException(Throwable cause) {
		super(cause);
	}

	public String getMissingAnyOsPlatform() {
		return missingAnyOsPlatform;
	}

	public void setMissingAnyOsPlatform(String missingAnyOsPlatform) {
		this.missingAnyOsPlatform = missingAnyOsPlatform;
	}
	
	/**
	 * Answers false to the inherited mail hook for every instance.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}
}
