/*
 * Callback for createTransitions progress. States arrive in ascending order from 0 to 7, with 2
 * and 5 possibly repeated, each with the running total and created counts.
 */
package com.tornebex.smartman.data.bo;

public interface TransitionWizardObserver {
	public final static int STATE_START = 0;
	public final static int STATE_MERGEDEVICES_START = 1;
	public final static int STATE_MERGEDEVICES_ADD_DEVICE = 2;
	public final static int STATE_MERGEDEVICES_READY = 3;
	public final static int STATE_CREATETRANSITION_START = 4;
	public final static int STATE_CREATETRANSITION_ADD_TRANSITION = 5;
	public final static int STATE_CREATETRANSITION_READY = 6;
	public final static int STATE_READY = 7;
	public void creationState(int state, int totalTransitions, int createdTransitions);
}
