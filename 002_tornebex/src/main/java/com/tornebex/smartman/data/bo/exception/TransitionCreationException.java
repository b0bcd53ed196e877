/*
 * Exception extending SmException directly that can also carry a wizard error code and
 * description. No constructor takes either value, so both start null and the thrower must fill
 * them through the setters before throwing.
 */
package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/*
 * TransitionCreationException is used when wizard transition creation fails.
 */
public class TransitionCreationException extends SmException {
	private static final long serialVersionUID = -1081320334696534055L;

	/**
	 * Boxed so that null can mean no wizard code was recorded.
	 */
	private Integer wizardErrorCode;
	private String wizardErrorDescription;
	
	public TransitionCreationException() {
		super();
	}
	
	public TransitionCreationException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TransitionCreationException(String message) {
		super(message);
	}
	
	public TransitionCreationException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Always false, whether or not the wizard fields are set.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}

	public Integer getWizardErrorCode() {
		return wizardErrorCode;
	}

	public void setWizardErrorCode(Integer wizardErrorCode) {
		this.wizardErrorCode = wizardErrorCode;
	}

	public String getWizardErrorDescription() {
		return wizardErrorDescription;
	}

	public void setWizardErrorDescription(String wizardErrorDescription) {
		this.wizardErrorDescription = wizardErrorDescription;
	}
}
