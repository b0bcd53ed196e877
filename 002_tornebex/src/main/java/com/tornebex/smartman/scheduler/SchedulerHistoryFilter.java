/*
 * Builds query criteria for transition history rows and reads them back: a transition id is stored
 * as one "Equal" criterion, and a list of states as a chain of "Or" criteria. Each getter returns
 * null when its field is absent. The customer setters are overridden with empty bodies, so calls
 * to them add no customer criterion.
 */
package com.tornebex.smartman.scheduler;

import com.tornebex.smartman.data.dao.Filter;

import java.util.ArrayList;

public class SchedulerHistoryFilter extends Filter {

	
	private static final long serialVersionUID = -2586743390388350914L;

	@Override
	public void setCustomer(Integer customerId) {}
	
	@Override
	public void resetCustomer() {}
	
	public Integer getTransitionId() {
		Criterion result = getField("TRANSITIONHISTORY.TRANSITIONID");
		if (result != null) {
			return (Integer) result.getValue1();
		} else {
			return null;
		}
	}

	public void setTransitionId(Integer transitionId) {
		if (transitionId != null) {
			setField("TRANSITIONHISTORY.TRANSITIONID", new Criterion("Equal", transitionId));
		} else {
			this.removeField("TRANSITIONHISTORY.TRANSITIONID");
		}
	}
	
	public Integer[] getStatus() {
		Criterion result = getField("TRANSITIONHISTORY.STATE");
		if (result != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (result != null) {
				// An "Equal" node is the first state stored by setStatus and ends the chain.
				// The chain is walked from the last state back, so the states come back in reverse
				// order.
				if ("Equal".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				} else {
					// In each "Or" node, value2 holds the newest "Equal" criterion and value1
					// holds the rest of the chain.
					list.add(((Criterion) result.getValue2()).getValue1());
					result = (Criterion) result.getValue1();
				}
			}
			return list.toArray(new Integer[0]);
		} else {
			return null;
		}
	}
	
	/**
	 * Example: states {1, 2, 3} give Or(Or(Equal 1, Equal 2), Equal 3), so getStatus returns {3,
	 * 2, 1}. A null or empty array removes the field instead of storing an empty chain.
	 */
	public void setStatus(Integer[] states) {		
		if (states != null && states.length > 0) {
			Criterion completeCriterion = null;
			for (int i = 0; i < states.length; i++) {
				Criterion crit = new Criterion("Equal", states[i]);
				if (completeCriterion == null) {	
					completeCriterion = crit;
				} else {
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			this.setField("TRANSITIONHISTORY.STATE", completeCriterion);
		} else {
			this.removeField("TRANSITIONHISTORY.STATE");
		}
	}
}
