/*
 * Reads and writes WinPhoneEnrollment records by delegating each public method to one
 * HibernateBaseDAO call, supplying WinPhoneEnrollment.class where the base needs the type. Sorting
 * and filtering depend on getFilterPrefix, which returns "WINPHONEENROLLMENT.", and on
 * getSortFilterMap, which returns a two-key table built in the constructor. Delete works either
 * from a DTO or from a bare id. Select returns an empty array rather than null when the base
 * throws IllegalArgumentException.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDAO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.WinPhoneEnrollment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link com.tornebex.smartman.data.dao.WinPhoneEnrollmentDAO}.
 * 
 */
public class HibernateWinPhoneEnrollmentDAO extends HibernateBaseDAO implements WinPhoneEnrollmentDAO
{	
	/**
	 * Two keys only, "ID" and "FOREIGN_ID", mapped to "id" and "foreignId"; the table is written
	 * once in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private constructor; super receives the factory before the sort keys are stored.
     */
    HibernateWinPhoneEnrollmentDAO(SmHibernateDAOFactory daoFactory)
    {
        super(daoFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

    public void updateWinPhoneEnrollment(WinPhoneEnrollmentDTO winMobileEnrollment, String updatedBy) throws UpdateException, IllegalArgumentException
    {
        this.update(winMobileEnrollment, updatedBy);
    }

    public void insertWinPhoneEnrollment(WinPhoneEnrollmentDTO winMobileEnrollment, String insertedBy) throws IllegalArgumentException, InsertException
    {
        this.insert(winMobileEnrollment, insertedBy);
    }

    public void deleteWinPhoneEnrollment(WinPhoneEnrollmentDTO winMobileEnrollment, String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(winMobileEnrollment, deletedBy);
    }

    /**
     * The class argument tells the base which entity the bare id refers to.
     */
    public void deleteWinPhoneEnrollment(Integer id , String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(id, WinPhoneEnrollment.class, deletedBy);
    }

    /**
     * The result is cast to WinPhoneEnrollmentDTO, so the base must return a WinPhoneEnrollment
     * for this class.
     */
    public WinPhoneEnrollmentDTO findWinPhoneEnrollment(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException
    {
        return (WinPhoneEnrollmentDTO)this.find(id, WinPhoneEnrollment.class);
    }

    public WinPhoneEnrollmentDTO[] selectWinPhoneEnrollment(Filter filter) throws SelectException
    {
        // If select throws IllegalArgumentException, this empty list stays in place and the method
        // returns a zero-length array.
        List resultList = new ArrayList();
        try {
            resultList = this.select(filter, WinPhoneEnrollment.class);
        } catch (IllegalArgumentException ie) {
        // ignored; an empty result is returned
        }
        // A SelectException bypasses this line; otherwise four enrollments give a four-element
        // array.
        return (WinPhoneEnrollmentDTO[]) resultList.toArray(new WinPhoneEnrollmentDTO[resultList.size()]);
    }

    public long countWinPhoneEnrollment(Filter filter) throws CountException
    {
        return this.count(filter, WinPhoneEnrollment.class);
    }

    /**
     * Prefix that goes with the keys in sortFilterMap.
     */
    @Override
    protected String getFilterPrefix() {
        return "WINPHONEENROLLMENT.";
    }

    @Override
    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }
}
