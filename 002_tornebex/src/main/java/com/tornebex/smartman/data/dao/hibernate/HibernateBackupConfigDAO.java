/*
 * Persists and queries backup configurations by handing each call to the inherited base DAO, along
 * with the BackupConfig entity class where needed. It adds no checks of its own: beyond delegation
 * it only converts select results into a typed array and supplies, through two overridden hooks,
 * the filter prefix and a sort-key map.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.BackupConfigDAO;
import com.tornebex.smartman.data.dao.BackupConfigDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.BackupConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateBackupConfigDAO extends HibernateBaseDAO implements BackupConfigDAO {
    /**
     * Sort/filter keys for this DAO, one map per instance, filled in the constructor with ID and
     * FOREIGN_ID.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private; the factory is passed to the base class before the map is filled.
     */
    HibernateBackupConfigDAO(SmHibernateDAOFactory smHibernateDAOFactory) {
        super(smHibernateDAOFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

    public void updateBackupConfig(BackupConfigDTO backupConfig, String updatedBy)
            throws UpdateException, IllegalArgumentException {
        update(backupConfig, updatedBy);
    }

    public void insertBackupConfig(BackupConfigDTO backupConfig, String insertedBy)
            throws IllegalArgumentException, InsertException {
        insert(backupConfig, insertedBy);
    }

    public void deleteBackupConfig(BackupConfigDTO backupConfig, String deletedBy)
            throws IllegalArgumentException, DeleteException {
        delete(backupConfig, deletedBy);
    }

    public void deleteBackupConfig(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        // The id overload passes BackupConfig.class, since an Integer alone does not name the
        // entity type.
        delete(id, BackupConfig.class, deletedBy);
    }

    public BackupConfigDTO findBackupConfig(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
        return (BackupConfigDTO) find(id, BackupConfig.class);
    }

    public BackupConfigDTO[] selectBackupConfig(Filter filter) throws SelectException {
        // If select throws IllegalArgumentException the list stays empty and a zero-length array
        // is returned; SelectException is not caught.
        List resultList = new ArrayList<BackupConfigDTO>();
        try {        
            resultList = select(filter, BackupConfig.class);
        } catch(IllegalArgumentException ignore) {}
        // The presized array fixes the element type; e.g. three results give a BackupConfigDTO
        // array of length 3.
        return (BackupConfigDTO[]) resultList.toArray(new BackupConfigDTO[resultList.size()]);
    }

    public long countBackupConfig(Filter filter) throws CountException {
        return count(filter, BackupConfig.class);
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
     */
    @Override
    protected String getFilterPrefix() {
        // Prefix for this entity's filter keys, trailing dot included.
        return "BACKUPCONFIG.";
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getSortFilterMap()
     */
    @Override
    protected Map<String, String> getSortFilterMap() {
        // Returns the live field, so changes to it change this DAO's sort keys.
        return sortFilterMap;
    }
}
