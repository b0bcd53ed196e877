/*
 * Persists and queries assigned RcsMo records by delegating every public operation to the
 * inherited HibernateBaseDAO methods, passing the AssignedRcsMo entity class where a method needs
 * it. Beyond delegation, the class only turns select results into a typed DTO array and supplies a
 * filter prefix and a sort-key map through two overridden hooks.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.AssignedRcsMoDAO;
import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.AssignedRcsMo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateAssignedRcsMoDAO extends HibernateBaseDAO implements AssignedRcsMoDAO {
    /**
     * Maps upper-case sort/filter keys to AssignedRcsMo property names; each DAO instance has its
     * own map, filled once in the constructor.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private, so only code in this package can build it; the factory goes to the base
     * class before the map is filled.
     */
    HibernateAssignedRcsMoDAO(SmHibernateDAOFactory smHibernateDAOFactory) {
        super(smHibernateDAOFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("DEVICEID", "deviceId");
        // For example, the key RCSMO_ID resolves to the property rcsObjectId, whose name differs
        // from the key.
        sortFilterMap.put("RCSMO_ID", "rcsObjectId");
    }

    public void updateAssignedRcsMo(AssignedRcsMoDTO assignedRcsMo, String updatedBy) throws UpdateException,
            IllegalArgumentException {
        update(assignedRcsMo, updatedBy);
    }

    public void insertAssignedRcsMo(AssignedRcsMoDTO assignedRcsMo, String insertedBy)
            throws IllegalArgumentException, InsertException {
        insert(assignedRcsMo, insertedBy);
    }

    public void deleteAssignedRcsMo(AssignedRcsMoDTO assignedRcsMo, String deletedBy)
            throws IllegalArgumentException, DeleteException {
        delete(assignedRcsMo, deletedBy);
    }

    public void deleteAssignedRcsMo(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        // Unlike the DTO overload, this variant passes AssignedRcsMo.class with the id, since an
        // Integer alone carries no entity type.
        delete(id, AssignedRcsMo.class, deletedBy);
    }

    public AssignedRcsMoDTO findAssignedRcsMo(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
        // The inherited find returns a general type, so the cast narrows it to the DTO this
        // interface promises.
        return (AssignedRcsMoDTO) find(id, AssignedRcsMo.class);
    }

    public AssignedRcsMoDTO[] selectAssignedRcsMo(Filter filter) throws SelectException {
        // Starts as an empty list so that an IllegalArgumentException from select yields a
        // zero-length array instead of propagating; SelectException still propagates.
        List resultList = new ArrayList<AssignedRcsMoDTO>();
        try {
            resultList = select(filter, AssignedRcsMo.class);
        } catch (IllegalArgumentException ignore) {
        }
        return (AssignedRcsMoDTO[]) resultList.toArray(new AssignedRcsMoDTO[resultList.size()]);
    }

    public long countAssignedRcsMo(Filter filter) throws CountException {
        return count(filter, AssignedRcsMo.class);
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
     */
    @Override
    protected String getFilterPrefix() {
        // Prefix handed to the base class for this entity's filter keys, trailing dot included.
        return "ASSIGNEDRCSMO.";
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getSortFilterMap()
     */
    @Override
    protected Map<String, String> getSortFilterMap() {
        // Returns the live field, not a copy, so a caller's changes alter this DAO's sort keys.
        return sortFilterMap;
    }
}
