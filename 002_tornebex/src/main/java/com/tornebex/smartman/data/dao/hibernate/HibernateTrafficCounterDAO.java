/*
 * Stores per-month traffic counters through the inherited base DAO operations on the
 * TrafficCounter entity. Before every insert or update it recomputes the month sum from the 31
 * per-day getters using reflection, so the stored sum always follows the day values. If the
 * calculation fails, the write is aborted with the matching InsertException or UpdateException.
 * Select turns a rejected filter into an empty array.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.TrafficCounterDAO;
import com.tornebex.smartman.data.dao.TrafficCounterDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.TrafficCounter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateTrafficCounterDAO extends HibernateBaseDAO 
		implements TrafficCounterDAO {

	/**
	 * Upper-case sort/filter keys mapped to counter properties: customer, id, device id, type,
	 * year and month.
	 */
	Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateTrafficCounterDAO(SmHibernateDAOFactory factory) {
		super(factory);

		sortFilterMap.put("CUSTOMER","customerId");
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("DEVICEID", "deviceId");
		sortFilterMap.put("TYPE", "type");
		sortFilterMap.put("YEAR", "year");
		sortFilterMap.put("MONTH", "month");
	}

	@Override
	public void updateTrafficCounter(TrafficCounterDTO traffic, String updatedBy)
			throws UpdateException, IllegalArgumentException {
		// automatically calculate month sum
		try {
			// Any month sum the caller set is overwritten before the update.
			traffic.setMonthSum(calculateMonthSum(traffic));
		} catch (Exception e) {
			throw new UpdateException("could not calculate month sum of transferred bytes", e);
		}
		
		update(traffic, updatedBy);
	}

	@Override
	public void insertTrafficCounter(TrafficCounterDTO traffic, String insertedBy)
			throws IllegalArgumentException, InsertException {
		
		// automatically calculate month sum
		try {
			// The same recomputation runs before insert, so new rows never carry a caller-supplied
			// month sum.
			traffic.setMonthSum(calculateMonthSum(traffic));
		} catch (Exception e) {
			throw new InsertException("could not calculate month sum of transferred bytes", e);
		}
		
		insert(traffic, insertedBy);
	}

	@Override
	public void deleteTrafficCounter(TrafficCounterDTO traffic, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(traffic, deletedBy);
	}

	@Override
	public void deleteTrafficCounter(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(id, TrafficCounter.class, deletedBy);
	}

	@Override
	public TrafficCounterDTO findTrafficCounter(Integer id) throws DtoNotFoundException,
			FindException, IllegalArgumentException {
		return (TrafficCounterDTO) find(id, TrafficCounter.class);
	}

	@Override
	public TrafficCounterDTO[] selectTrafficCounter(Filter filter)
			throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, TrafficCounter.class);
		} catch (IllegalArgumentException iae) {
			// an unusable filter yields an empty result
		}
		// A filter rejected by select leaves the list empty and yields a zero-length array.
		return (TrafficCounterDTO[]) resultList.toArray(new TrafficCounterDTO[resultList.size()]);
	}

	@Override
	public long countTrafficCounter(Filter filter) throws CountException {
		return count(filter, TrafficCounter.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "TRAFFICCOUNTER.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

	// sums the per-day values getDay1 .. getDay31
	private Long calculateMonthSum(TrafficCounterDTO dto) throws Exception {
		// Starts at zero, so a counter with all days null stores a month sum of 0.
		Long monthSum = 0L;
		for(int i=1; i<=31; i++) {
			// getMethod throws NoSuchMethodException when a getter is absent; that exception
			// leaves this method and is wrapped by the insert or update caller.
			Method m = TrafficCounterDTO.class.getMethod("getDay" + i);
			if (m != null) {
				// Each day getter must return a Long, or the cast throws ClassCastException, which
				// is wrapped the same way.
				Long kBytesDay = (Long)m.invoke(dto);
				// Null days are skipped, for example day1=100, day2=null, day3=50 gives 150.
				if (kBytesDay != null) 
					monthSum += kBytesDay;
			}
		}
		return monthSum;
	}
}
