/*
 * Stores user certificates through the inherited base DAO operations on the UserCertificate
 * entity. It offers insert, update, delete by object or id, and filtered select, each delegating
 * directly to the base class. Filters and sorting use the USERCERTIFICATE prefix and a key map
 * covering user name, customer and system id.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.UserCertificate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateUserCertificateDAO extends HibernateBaseDAO implements
		UserCertificateDAO {

	/**
	 * Only these three keys are mapped; sort keys not listed here have no property to map to.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	/**
	 * Package-private, so only code in this package, such as the factory, creates instances.
	 */
	HibernateUserCertificateDAO(SmHibernateDAOFactory factory) {
		super(factory);

		sortFilterMap.put("USERNAME", "userName");
		sortFilterMap.put("CUSTOMER", "customerId");
		sortFilterMap.put("SYSTEMID", "systemId");
	}

	@Override
	protected String getFilterPrefix() {
		return "USERCERTIFICATE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

	@Override
	public void updateUserCertificate(UserCertificateDTO userCertificate,
			String updatedBy) throws IllegalArgumentException, UpdateException {
		update(userCertificate, updatedBy);
	}

	@Override
	public void insertUserCertificate(UserCertificateDTO userCertificate,
			String insertedBy) throws IllegalArgumentException, InsertException {
		insert(userCertificate, insertedBy);
	}

	@Override
	public void deleteUserCertificate(UserCertificateDTO userCertificate,
			String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(userCertificate, deletedBy);
	}

	@Override
	public void deleteUserCertificate(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		// Deletes by primary key without loading the certificate first, unlike the transition
		// DAO's id-based delete.
		delete(id, UserCertificate.class, deletedBy);
	}

	@Override
	public UserCertificateDTO[] selectUserCertificate(Filter filter)
			throws SelectException {
		// Stays empty when select rejects the filter, giving a zero-length array instead of an
		// exception.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, UserCertificate.class);
		} catch (IllegalArgumentException iae) {
			// an unusable filter yields an empty result
		}
		return (UserCertificateDTO[]) resultList
				.toArray(new UserCertificateDTO[resultList.size()]);
	}
}
