/*
 * Narrows transition queries by scheduled date, update date and device. Each of these is stored as
 * a single criterion under its TRANSITION column key, and passing null removes it. The constructor
 * removes the customer criterion from the field set it inherits.
 */
package com.tornebex.smartman.scheduler;

import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.dao.Filter;

import java.util.Date;

public class TransitionFilter extends TransitionSortFilter {

	private static final long serialVersionUID = -2732331580248281931L;

	public TransitionFilter() {
		removeField("TRANSITION.CUSTOMER");
	}

	/**
	 * Uses the "LowerEqual" operator, so the date acts as an upper bound for the scheduled date.
	 */
	public void setScheduledDateLowerEqual(Date date) {
		if (date != null) {
			this.setField("TRANSITION.SCHEDULEDDATE", new Filter.Criterion(
					"LowerEqual", date));
		} else {
			removeField("TRANSITION.SCHEDULEDDATE");
		}
	}

	public Date getScheduledDateLowerEqual() {
		Filter.Criterion result = getField("TRANSITION.SCHEDULEDDATE");
		if (result != null) {
			return (Date) result.getValue1();
		}
		return null;
	}

	public void setUpdateDateLowerEqual(Date date) {
		if (date != null) {
			this.setField("TRANSITION.UPDATEDATE", new Filter.Criterion(
					"LowerEqual", date));
		} else {
			removeField("TRANSITION.UPDATEDATE");
		}
	}

	/**
	 * Returns the bound stored by setUpdateDateLowerEqual, or null if none is set.
	 */
	public Date getUpdateDate() {
		Filter.Criterion result = getField("TRANSITION.UPDATEDATE");
		if (result != null) {
			return (Date) result.getValue1();
		}
		return null;
	}

	@Override
	public Integer getDeviceId() {
		Filter.Criterion result = getField("TRANSITION.DEVICE");
		if (result != null) {
			return (Integer) result.getValue1();
		}
		return null;
	}

	@Override
	public void setDeviceId(Integer id) {
		if (id != null) {
			this.setField("TRANSITION.DEVICE", new Filter.Criterion("Equal", id));
		} else {
			removeField("TRANSITION.DEVICE");
		}
	}
}
