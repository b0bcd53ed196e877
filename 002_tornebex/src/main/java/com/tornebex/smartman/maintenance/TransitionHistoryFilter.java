/*
 * Filter for transition history rows, sorted ascending by ID, that can cap the insert date and
 * match one transition ID. Customer scoping is switched off by overriding both customer methods
 * with no-ops.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.dao.Filter;

import java.util.Date;

public class TransitionHistoryFilter extends Filter {
	private static final long serialVersionUID = 8703651093171589972L;

	public TransitionHistoryFilter(){
        setSort("TRANSITIONHISTORY.ID", Filter.ASCENDING);
    }

    /**
     * Reads back the first value of the insert-date criterion, or null when no such criterion is
     * set.
     */
    Date getLatestInsertDate() {
        Criterion result = getField("TRANSITIONHISTORY.INSERTDATE");
        if(result != null)
            return (Date)result.getValue1();
        return null;
    }

    void setLatestInsertDate(Date latestInsertDate) {
        removeField("TRANSITIONHISTORY.INTERNAL_NAME");
        setField("TRANSITIONHISTORY.INSERTDATE", new Criterion("LowerEqual", latestInsertDate));
    }
    
    public void setTransitionId(Integer transitionId){
    	// A null ID removes the criterion rather than storing a match on null.
    	if (transitionId != null){
    		setField("TRANSITIONHISTORY.TRANSITIONID", new Criterion("Equal", transitionId));
    	}
    	else{
    		removeField("TRANSITIONHISTORY.TRANSITIONID");
    	}
    }
    
    @Override
    public void setCustomer(Integer customerId){
    	//does nothing
    }
    
    @Override
    public void resetCustomer(){
    	//does nothing
    }
}
