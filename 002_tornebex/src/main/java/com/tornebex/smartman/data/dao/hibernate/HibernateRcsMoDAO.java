package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.BaseDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * Implementation of RcsMoDAO for Hibernate (db-dao)
 */
public class HibernateRcsMoDAO extends HibernateBaseDAO implements RcsMoDAO {
	/**
	 * Maps filter and sort keys, without the RCSMO. prefix, to entity property paths.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateRcsMoDAO(SmHibernateDAOFactory factory) {
		super(factory);
		// Keys with a dot reach into the joined os, related customer and property collections; the
		// elements of the related customer collection are plain customer ids, addressed as "id".
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("NAME", "name");
		this.sortFilterMap.put("VERSION", "version");
		this.sortFilterMap.put("TYPE", "objectType");
		this.sortFilterMap.put("INVISIBLE", "invisible");
		this.sortFilterMap.put("INTERNAL_NAME", "internalName");
		this.sortFilterMap.put("OS", "os.id");
		this.sortFilterMap.put("PLATFORM", "os.platform");
		this.sortFilterMap.put("RELATEDCUSTOMER", "relatedCustomers.id");
		this.sortFilterMap.put("PROPERTY_KEY", "rcsmoProperties.compositeId.propertyKey");
		this.sortFilterMap.put("PROPERTY_VALUE", "rcsmoProperties.value");
	}

	@Override
	public void updateRcsMo(RcsMoDTO rcsMo, String updatedBy) throws IllegalArgumentException, UpdateException {
		// Properties and redemption codes that are new or belong to another object are bound to
		// this object before the update.
		stampChildren(rcsMo.getRcsmoProperties(), rcsMo.getId());
		// Both calls read rcsMo.getId(), so an object with a null id leaves its children bound to
		// a null id.
		stampChildren(rcsMo.getRedemptionCodes(), rcsMo.getId());
		update(rcsMo, updatedBy);
	}

	@Override
	public void insertRcsMo(RcsMoDTO rcsMo, String insertedBy) throws IllegalArgumentException, InsertException {
		// properties and redemption codes are attached only after the object has been inserted and
		// has an id
		Set preservedProperties = rcsMo.getRcsmoProperties();
		Set preservedRedemptionCodes = rcsMo.getRedemptionCodes();
		rcsMo.setRcsmoProperties(null);
		rcsMo.setRedemptionCodes(null);
		// the owner is always one of the related customers, whom the object is listed and sent for
		if (rcsMo.getRelatedCustomers() == null) {
			rcsMo.setRelatedCustomers(new HashSet<Integer>());
		}
		// The owner is added even when related customers were supplied, so the owner is always
		// part of the stored set.
		rcsMo.getRelatedCustomers().add(rcsMo.getCustomerId());
		insert(rcsMo, insertedBy);

		// The children take the id that insert generated. They were held back because they need
		// this id.
		stampChildren(preservedProperties, rcsMo.getId());
		stampChildren(preservedRedemptionCodes, rcsMo.getId());
		rcsMo.setRcsmoProperties(preservedProperties);
		rcsMo.setRedemptionCodes(preservedRedemptionCodes);
		try {
			// A second write stores the restored children. The flush sends the SQL now, so
			// database errors from the children surface here as InsertException.
			update(rcsMo, insertedBy);
			getFactory().getSession().flush();
		} catch (UpdateException ue) {
			// The parent row is already inserted when this is thrown, and this method does not
			// remove it.
			throw new InsertException("Could not update RcsMoProperties or RedemptionCodes, rcsMo=\"" + rcsMo + "\"", ue);
		} catch (HibernateException he) {
			throw new InsertException("Could not update RcsMoProperties or RedemptionCodes, rcsMo=\"" + rcsMo + "\"", he);
		}
	}

	@Override
	public void deleteRcsMo(RcsMoDTO rcsMo, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(rcsMo, deletedBy);
	}

	@Override
	public RcsMoDTO findRcsMo(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException {
		return (RcsMoDTO) find(id, RcsManagedObject.class);
	}

	@Override
	public RcsMoDTO[] selectRcsMo(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, RcsManagedObject.class);
		} catch (IllegalArgumentException e) {
			// an unusable filter yields an empty result
		}
		// A correctly sized typed array is filled and returned by toArray, so the cast holds even
		// when the list is empty.
		return (RcsMoDTO[]) resultList.toArray(new RcsMoDTO[resultList.size()]);
	}

	@Override
	public long countRcsMo(Filter filter) throws CountException {
		return count(filter, RcsManagedObject.class);
	}

	@Override
	protected String getFilterPrefix() {
		// Filter keys start with this prefix, and the rest of each key is looked up in
		// sortFilterMap.
		return "RCSMO.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

	/**
	 * Binds the given child rows to the object id. A row that is new, belongs to another object or
	 * has no tan takes the id and an insert date if it has none, otherwise an update date.
	 */
	private void stampChildren(Set children, Integer id) {
		if (children == null) {
			return;
		}
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			BaseDTO child = (BaseDTO) iter.next();
			// A child counts as existing only when it carries this id and a tan. For example, with
			// object id 7, a child with id 3 or with no tan is rebound to 7.
			if (child.getId() == null || !child.getId().equals(id) || child.getTan() == null) {
				child.setId(id);
				if (child.getInsertDate() == null) {
					// A rebound child that was stored before keeps its insert date and only gets
					// an update date.
					child.setInsertDate(new Date());
				} else {
					child.setUpdateDate(new Date());
				}
			} else {
				child.setUpdateDate(new Date());
			}
		}
	}
}
