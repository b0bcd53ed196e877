/*
 * Narrows transition history queries through criteria held by the base Filter, placing customer
 * conditions under the TRANSITIONHISTORY prefix and matching a single transition id by equality.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

class TransitionHistoryFilter extends Filter
{
    static final long serialVersionUID = -5216430769018841678L;

    /**
     * Passes the TRANSITIONHISTORY. prefix so the base class attaches the customer condition to
     * history columns.
     */
    @Override
    public void setCustomer (Integer customerId)
    {
        setCustomer ("TRANSITIONHISTORY.", customerId);
    }
    @Override
    public void resetCustomer ()
    {
        resetCustomer ("TRANSITIONHISTORY.");
    }
    
    public Integer getTransitionId()
    {
        Criterion result = getField ("TRANSITIONHISTORY.TRANSITIONID");
        if (result != null)
        {
            return (Integer) result.getValue1();
        }
        return null;
    }
    
    /**
     * A null id removes the criterion, so getTransitionId then returns null; any other id is
     * matched with Equal.
     */
    public void setTransitionId (Integer transitionId)
    {
        if (transitionId != null)
        {
            setField ("TRANSITIONHISTORY.TRANSITIONID", new Criterion ("Equal", transitionId));
        }
        else
        {
            removeField ("TRANSITIONHISTORY.TRANSITIONID");
        }
    }
 
}
