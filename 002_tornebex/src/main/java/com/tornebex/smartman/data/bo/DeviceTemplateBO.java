/*
 * Business operations for device templates: listing, counting, loading, saving and deleting them
 * through the device template DAO from an SmDAOFactory. Each public operation opens a transaction
 * on the shared factory, calls one DAO method (or several for a batch delete), commits on success
 * and rolls back on any exception. Checked DAO exceptions become PersistenceException (or
 * DeviceTemplateNotFoundException for a missing row). IllegalArgumentException passes through
 * unchanged, and anything else is wrapped in UnknownException. The customerId held by the instance
 * scopes list and count queries and is stamped onto every template that is saved.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.DeviceTemplateNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceTemplateDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.util.Arrays;

/**
 * DeviceTemplateBO class provides business method related to DeviceTemplate
 * datastructures.
 * 
 */
public class DeviceTemplateBO {
    /**
     * Source of the DAOs and of the transaction calls; every public method goes through this one
     * factory.
     */
    private SmDAOFactory factory;
    
    /**
     * Customer scope for queries and saves; it stays null until setCustomerId is called, and that
     * null is passed to the filter and to saved templates as is.
     */
    private Integer customerId;
    
	/**
	 * Takes the core DAO factory from the BoUtil singleton.
	 */
	public DeviceTemplateBO() {
		this.factory = BoUtil.getInstance().getCoreDaoFactory();
	}
	
	/**
	 * Lets a caller supply its own factory, and rejects null at once so that later calls never
	 * fail on a missing factory.
	 */
	DeviceTemplateBO(SmDAOFactory daoFactory) {
	    if (daoFactory == null) {
            throw new IllegalArgumentException("Factory cannot be null");
        }
	    this.factory = daoFactory;
	}

	/**
	 * A null filter is replaced by a fresh DeviceTemplateSortFilter, so callers can list every
	 * template of the current customer without building one. Each DTO from the DAO is wrapped in a
	 * DeviceTemplate in the same order, and an empty DTO array gives an empty result.
	 */
	public DeviceTemplate[] getList(DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException {
        if (filter == null) {
            filter = new DeviceTemplateSortFilter();
        }
        // Overwrites any customer the caller put on the filter with this instance's customerId, so
        // the query is always scoped by this object.
        filter.setCustomer(this.customerId);
        DeviceTemplateDTO[] resultDto;
        // The transaction must be open before the DAO is used; each catch below rolls it back
        // before rethrowing, so no transaction is left open on failure.
        this.factory.beginTransaction();
        try {
            resultDto = this.factory.getDeviceTemplateDAO().selectDeviceTemplate(filter);
            this.factory.commitTransaction();
        } catch (SelectException se) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of device templates, filter=\"" + filter + "\"", se);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not create list of device templates, filter=\"" + filter + "\"" , tr);
        } 
        /**
         * don't forget to reset the customerId to prevent side effects
         */
        filter.resetCustomer();
        
        // The result array has the same length as the DTO array, one DeviceTemplate per row.
        DeviceTemplate[] result = new DeviceTemplate[resultDto.length];
        for (int i=0; i < result.length; i++) {
            result[i] = new DeviceTemplate(resultDto[i]);
        }
        return result;
    }

    /**
     * Applies the same customer scoping, null-filter default and transaction handling as getList,
     * but asks the DAO for a row count instead of the rows.
     */
    public long getCount(DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException {
        long result;
        if (filter == null) {
            filter = new DeviceTemplateSortFilter();
        }
        /**
         * set customerId to the current customerId
         */
        filter.setCustomer(customerId);
        this.factory.beginTransaction();
        try {
            result = this.factory.getDeviceTemplateDAO().countDeviceTemplate(filter);
            this.factory.commitTransaction();
        } catch (CountException ce) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not get number of device templates, filter=\"" + filter + "\"", ce);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could get number of device templates, filter=\"" + filter + "\"" , tr);
        }
        /**
         * don't forget to reset the customerId to prevent side effects
         */
        filter.resetCustomer();
        
        return result;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
    
    /**
     * Deletes every id inside one transaction, so a failure on any id rolls back the deletions
     * already made in this call. An empty array commits without deleting anything.
     */
    public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
        this.factory.beginTransaction();
        try {
            // A null array throws NullPointerException here, which the Throwable catch turns into
            // UnknownException; Arrays.toString(null) gives "null" in its message.
            for (int i = 0; i < ids.length; i++) {
                doRemove(ids[i], deletedBy);
            }
            this.factory.commitTransaction();
        } catch (DeleteException dle) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not delete devices, ids=\""+Arrays.toString(ids)+"\"", dle);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not delete devices, ids=\""+Arrays.toString(ids)+"\""  , tr);
        }
    }
    
    /**
     * Single-id counterpart of the batch remove, with its own transaction.
     */
    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
        this.factory.beginTransaction();
        try {
            doRemove(id, deletedBy);
            this.factory.commitTransaction();
        } catch (DeleteException dle) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not delete device template, id=\"" + id + "\"", dle);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not delete device template, id=\"" + id + "\""  , tr);
        }
    }

    /**
     * Shared by both remove methods; it runs inside whatever transaction the caller has already
     * begun and does not commit itself.
     */
    private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        this.factory.getDeviceTemplateDAO().deleteDeviceTemplate(id, deletedBy);
    }
    
    /**
     * Loads one template by id without applying customerId, and wraps the DTO in a DeviceTemplate
     * only after the commit has succeeded.
     */
    public DeviceTemplate getDetailed(Integer id) throws PersistenceException, UnknownException, DeviceTemplateNotFoundException {
        DeviceTemplateDTO resultDto;
        this.factory.beginTransaction();
        try {
            resultDto = this.factory.getDeviceTemplateDAO().findDeviceTemplate(id);
            this.factory.commitTransaction();
        } catch (DtoNotFoundException nfe) {
            this.factory.rollbackTransaction();
            throw new DeviceTemplateNotFoundException("Could not find device template , id=\"" + id + "\"", nfe);
        } catch (FindException fe) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not get device template , id=\"" + id + "\"", fe);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not get device template, id=\"" + id + "\""  , tr);
        }
            
        return new DeviceTemplate(resultDto);
    }
    
    /**
     * Saves a template for the current customer, either inserting or updating it.
     */
    public void setDetailed(DeviceTemplate deviceTemplate, String savedBy) throws PersistenceException, UnknownException {
        // Runs before the transaction begins, so a null template throws NullPointerException
        // without a transaction having been started.
        deviceTemplate.getDeviceTemplateDTO().setCustomerId(this.customerId);
        this.factory.beginTransaction();
        try {
            // A template with no id yet is new and gets inserted; one that has an id is updated,
            // with savedBy passed to the DAO in both cases.
            if (deviceTemplate.getId() == null) {
                this.factory.getDeviceTemplateDAO().insertDeviceTemplate(deviceTemplate.getDeviceTemplateDTO(), savedBy);
            } else {
                this.factory.getDeviceTemplateDAO().updateDeviceTemplate(deviceTemplate.getDeviceTemplateDTO(), savedBy);
            }
            this.factory.commitTransaction();
        } catch (InsertException ie) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not store device template, template=\"" + deviceTemplate + "\"", ie);
        } catch (UpdateException ue) {
            this.factory.rollbackTransaction();
            throw new PersistenceException("Could not store device template, template=\"" + deviceTemplate + "\"", ue);
        } catch(IllegalArgumentException iae) {
            this.factory.rollbackTransaction();
            throw iae;
        } catch (Throwable tr) {
            this.factory.rollbackTransaction();
            throw new UnknownException("Could not store template, template=\"" + deviceTemplate + "\""  , tr);
        }
    }
}
