/*
 * Reads installed apps for the customer held in this object, scoping each query by putting that
 * customer into the caller's filter before passing it to the installed-app DAO. getList and
 * getCount follow the same steps: replace a null filter with a new one, set the customer scope,
 * run one DAO call inside a factory transaction, commit or roll back, then reset the filter's
 * customer. The scope is read from customerId at call time, so setCustomerId must come before the
 * queries.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.SelectException;

public class InstalledAppBO {

	Integer customerId;
	SmDAOFactory factory;

	public InstalledAppBO(){
		factory = BoUtil.getInstance().getCoreDaoFactory();
	}

	public InstalledApp[] getList(InstalledAppSortFilter filter)
		throws PersistenceException, UnknownException {

		//inject customerid into filter
		if (filter == null)
			filter = new InstalledAppSortFilter();
		
		// The MTA customer id removes the customer restriction, so apps of all customers are
		// returned; any other id limits the filter to that customer.
		if ( Customer.MTA_CUSTOMER_ID.equals(customerId) )
			filter.setFindAppsOfAllCustomers();
		else
			filter.setCustomer(customerId);

		InstalledAppDTO[] resultDto;
		factory.beginTransaction();
		try {
			resultDto = factory.getInstalledAppDAO()
				.selectInstalledApp(filter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not create list of installed apps, filter=\"" + 
						filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not create list of installed apps, filter=\"" + 
					filter + "\"", t);
		}
		// Reached only after a commit; returns the filter to the customer state that a new
		// InstalledAppSortFilter starts with.
		filter.resetCustomer();

		// Wraps each DTO in turn; an empty DAO result gives an empty array.
		InstalledApp[] result = new InstalledApp[resultDto.length];
		for (int i=0; i < result.length; i++)
			result[i] = new InstalledApp(resultDto[i]);

		return result;
	}

	public long getCount(InstalledAppSortFilter filter)
			throws PersistenceException, UnknownException {
		//inject customerid into filter
		if (filter == null)
			filter = new InstalledAppSortFilter();
		
		// As in getList, the MTA customer counts apps of all customers; any other id restricts the
		// filter to that customer.
		if ( Customer.MTA_CUSTOMER_ID.equals(customerId) )
			filter.setFindAppsOfAllCustomers();
		else
			filter.setCustomer(customerId);

		long result;
		factory.beginTransaction();
		try {
			result = factory.getInstalledAppDAO()
								.countInstalledApp(filter);
			factory.commitTransaction();
		} catch (CountException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get number of installed apps, filter=\"" + 
					filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could get number of installed apps, filter=\"" + 
					filter + "\"", t);
		}
		filter.resetCustomer();
		return result;
	}
	
	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

}
