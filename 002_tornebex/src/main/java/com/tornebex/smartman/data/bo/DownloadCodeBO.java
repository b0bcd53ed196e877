/*
 * Lists and deletes download codes through the download code DAO, each call in its own transaction
 * on the shared factory. The transaction handling follows the other business objects: commit on
 * success, rollback before any rethrow, checked DAO errors become PersistenceException and
 * unexpected throwables UnknownException. Listing demands a filter, and results are wrapped into
 * DownloadCode objects.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.SelectException;

public class DownloadCodeBO {
    SmDAOFactory factory;
    
    public DownloadCodeBO() {
		// Takes the core DAO factory from the BoUtil singleton.
		this.factory = BoUtil.getInstance().getCoreDaoFactory();
	}

    /**
     * A null filter is rejected before any transaction begins, with UnknownException rather than
     * an argument exception.
     */
    public DownloadCode[] getList(DownloadCodeSortFilter filter) throws PersistenceException, UnknownException {
        if (filter == null) {
            throw new UnknownException("getList of download codes is not allowed without filter");
        }
        // DownloadCodeSortFilter overrides setCustomer and resetCustomer with empty bodies, so
        // this call and the reset below leave that filter unchanged.
        filter.setCustomer(null);
        DownloadCodeDTO[] resultDto;
        this.factory.beginTransaction();
        try {
            resultDto = this.factory.getDownloadCodeDAO().selectDownloadCode(filter);
            this.factory.commitTransaction();
        } catch (SelectException se) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of download codes, filter=\"" + filter + "\"", se);
        } catch(RuntimeException re) {
            this.factory.rollbackTransaction();
            throw re;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not create list of download codes, filter=\"" + filter + "\"" , tr);
        } 
        filter.resetCustomer();
        
        // One DownloadCode per DTO, in DAO order; an empty DTO array gives an empty result.
        DownloadCode[] result = new DownloadCode[resultDto.length];
        for (int i=0; i < result.length; i++) {
            result[i] = new DownloadCode(resultDto[i]);
        }
        return result;
    }

    public void setCustomerId(Integer customerId) {
    }
    
    /**
     * Deletes one code in its own transaction; an argument error passes through after the
     * rollback.
     */
    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
        this.factory.beginTransaction();
        try {
            doRemove(id, deletedBy);
            this.factory.commitTransaction();
        } catch (DeleteException dle) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not delete download code, id=\"" + id + "\"", dle);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not delete download code, id=\"" + id + "\""  , tr);
        }
    }

    /**
     * Runs inside the caller's transaction and does not commit itself.
     */
    private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        this.factory.getDownloadCodeDAO().deleteDownloadCode(id, deletedBy);
    }
}
