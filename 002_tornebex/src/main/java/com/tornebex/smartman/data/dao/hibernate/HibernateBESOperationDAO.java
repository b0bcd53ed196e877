/*
 * Persists and queries BES operations through the inherited base DAO, and keeps each operation's
 * property set tied to its parent. Before an update, every property is stamped with the operation
 * id and an insert or update date. An insert runs in two steps: the operation is stored without
 * properties, then the properties receive the id and are saved by a follow-up update, whose
 * failure is reported as an InsertException. Select, count, find and delete are plain delegations.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.BESOperationDAO;
import com.tornebex.smartman.data.dao.BESOperationDTO;
import com.tornebex.smartman.data.dao.BESOperationPropertyDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.BESOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HibernateBESOperationDAO extends HibernateBaseDAO implements BESOperationDAO {
    /**
     * Only the ID and FOREIGN_ID keys are mapped to properties for this entity.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    HibernateBESOperationDAO(SmHibernateDAOFactory smHibernateDAOFactory) {
        super(smHibernateDAOFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

    public void updateBESOperation(BESOperationDTO besOperation, String updatedBy)
            throws UpdateException, IllegalArgumentException {
        Set<BESOperationPropertyDTO> props = besOperation.getProperties();
        // A null set skips the stamping; the operation itself is still updated.
        if (props != null) {
            for(BESOperationPropertyDTO prop: props) {
                // Every property is relinked to the parent's current id, whether it is new or
                // existing.
                prop.setBESOperationId(besOperation.getId());
                // A property lacking either id or tan gets an insert date if it has none,
                // otherwise an update date; e.g. id null and insertDate null sets insertDate,
                // while id null with insertDate set sets updateDate. Properties with both id and
                // tan always get a fresh updateDate.
                if(prop.getId() == null || prop.getTan() == null) {
                    if(prop.getInsertDate() == null) {
                        prop.setInsertDate(new Date());
                    } else {
                        prop.setUpdateDate(new Date());
                    }
                } else {
                    prop.setUpdateDate(new Date());
                }
            }
        }
        
        update(besOperation, updatedBy);
    }

    public void insertBESOperation(BESOperationDTO besOperation, String insertedBy)
            throws IllegalArgumentException, InsertException {
        Set<BESOperationPropertyDTO> props = besOperation.getProperties();
        // Properties are detached so the first insert stores only the operation; they need its id,
        // which is read from the DTO after insert.
        besOperation.setProperties(null);
        insert(besOperation, insertedBy);
        // An empty set is not restored, so the DTO keeps null properties after the insert.
        if(props != null && !props.isEmpty()) {
            for(BESOperationPropertyDTO prop: props) {
                prop.setBESOperationId(besOperation.getId());
                // Properties saved on this path get only an insert date, unlike the update path.
                prop.setInsertDate(new Date());
            }
            besOperation.setProperties(props);
            // The second save goes through update; an UpdateException is rewrapped so callers see
            // only InsertException, with the operation's string form in the message.
            try {
                update(besOperation, insertedBy);
            } catch(UpdateException e) {
                throw new InsertException("Could not update BESOperationProperty, operation=\"" + besOperation + "\"", e);
            }
        }
    }

    public void deleteBESOperation(BESOperationDTO besOperation, String deletedBy)
            throws IllegalArgumentException, DeleteException {
        delete(besOperation, deletedBy);
    }

    public void deleteBESOperation(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        delete(id, BESOperation.class, deletedBy);
    }

    public BESOperationDTO findBESOperation(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
        return (BESOperationDTO) find(id, BESOperation.class);
    }

    public BESOperationDTO[] selectBESOperation(Filter filter) throws SelectException {
        // The empty start means an IllegalArgumentException from select yields a zero-length
        // array.
        List resultList = new ArrayList<BESOperationDTO>();
        try {        
            resultList = select(filter, BESOperation.class);
        } catch(IllegalArgumentException ignore) {}
        return (BESOperationDTO[]) resultList.toArray(new BESOperationDTO[resultList.size()]);
    }

    public long countBESOperation(Filter filter) throws CountException {
        return count(filter, BESOperation.class);
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
     */
    @Override
    protected String getFilterPrefix() {
        return "BESOPERATION.";
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getSortFilterMap()
     */
    @Override
    protected Map<String, String> getSortFilterMap() {
        // Returns the live map, not a copy.
        return sortFilterMap;
    }
}
