/*
 * Reads and writes customer properties and loads or updates customers through an SmDAOFactory.
 * loadCustomer, updateCustomer and setPropertyAndSave each begin, commit or roll back their own
 * transaction on the factory. The InTransaction variants call the DAO without any transaction
 * calls, leaving the transaction to the caller. getProperty and setProperty work only on an
 * in-memory CustomerDTO and match the first property whose key equals the name; setProperty
 * appends a new property when none matches. Failures are wrapped into CustomerNotFoundException,
 * FindException or UpdateException, and the server FQDN helpers turn a failed lookup into null.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.CustomerPropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class CustomerUtils
{
    private static Logger logger = Logger.getLogger(CustomerUtils.class);
    
    /**
     * Package-private; every DAO lookup and transaction call in this class goes through this
     * factory.
     */
    SmDAOFactory factory;
    
    public CustomerUtils()
    {
        // The no-argument constructor uses the core DAO factory from BoUtil; the other constructor
        // takes one supplied by the caller.
        factory = BoUtil.getInstance().getCoreDaoFactory();
    }
    
    public CustomerUtils(SmDAOFactory factory)
    {
        this.factory = factory;
    }
    
    public String getProperty(Integer customerId, String propName) throws CustomerNotFoundException
    {
        CustomerDTO dev = null;
        
        // Loads in its own transaction, then reads the property from the loaded DTO.
        dev = this.loadCustomer(customerId);
        
        return getProperty(dev, propName);
    }
    
    public String getPropertyInTransaction(Integer customerId, String propName) throws com.tornebex.smartman.data.dao.exception.FindException
    {
        CustomerDTO dto = null;
        
        dto = this.loadCustomerInTransaction(customerId);
        
        return getProperty(dto, propName);
    }
    
    /**
     * this does not involve any dao services
     * 
     * @param customer
     * @param propName
     * @return the property value, or null if the property is not set
     */
    public String getProperty(CustomerDTO customer, String propName)
    {
        CustomerPropertyDTO propToFind = null;
        
        // Linear scan in the order of the property collection; with duplicate keys the first match
        // wins.
        Iterator<CustomerPropertyDTO> iter = customer.getProperties().iterator();
        while (iter.hasNext())
        {
            CustomerPropertyDTO prop = iter.next();
            if (prop.getPropertyKey().equals(propName))
            {
                propToFind = prop;
                break;
            }
        }
        
        // A property present with a null value and an absent property both give null.
        if (propToFind != null)
        {
            return propToFind.getValue();
        }
        else
        {
            return null;
        }
    }
    
    public void setPropertyAndSave(Integer customerId, String propName, String propValue, String updatedBy) throws UpdateException
    {
        CustomerDAO dao = factory.getCustomerDAO();
        
        CustomerDTO dto = null;
        try
        {
            // The load commits before the update begins, so the two steps run in separate
            // transactions. A missing customer becomes an UpdateException wrapping the
            // CustomerNotFoundException.
            dto = this.loadCustomer(customerId);
        }
        catch (CustomerNotFoundException e)
        {
            throw new UpdateException(e);
        }
        
        setProperty(dto, propName, propValue);
        
        logger.info("Updating properties of customer=\"" + dto + "\"");
        
        factory.beginTransaction();
        try
        {
            dao.updateCustomer(dto, updatedBy);
            factory.commitTransaction();
        }
        catch (Exception e)
        {
            factory.rollbackTransaction();
            throw new UpdateException(e);
        }
    }
    
    public void setProperty(CustomerDTO customer, String propName, String propValue)
    {
        CustomerPropertyDTO propToUpdate = null;
        
        Iterator<CustomerPropertyDTO> iter = customer.getProperties().iterator();
        while (iter.hasNext())
        {
            CustomerPropertyDTO prop = iter.next();
            if (prop.getPropertyKey().equals(propName))
            {
                propToUpdate = prop;
                break;
            }
        }
        
        if (propToUpdate != null)
        { // found, update value
            propToUpdate.setValue(propValue);
        }
        else
        { // not found, create new property
            // The new property is created for this customer through the core DTO factory and
            // appended; nothing is saved until an update call.
            CustomerPropertyDTO prop = BoUtil.getInstance().getCoreDtoFactory().createCustomerPropertyDTO(customer);
            prop.setPropertyKey(propName);
            prop.setValue(propValue);
            customer.getProperties().add(prop);
        }
    }
    
    public CustomerDTO loadCustomer(Integer customerId) throws CustomerNotFoundException
    {
        CustomerDAO dao = factory.getCustomerDAO();
        
        CustomerDTO ret = null;
        
        factory.beginTransaction();
        try
        {
            ret = dao.findCustomer(customerId);
            factory.commitTransaction();
        }
        catch (Exception e)
        {
            // Any DAO exception is rolled back and reported as CustomerNotFoundException, whatever
            // its cause.
            factory.rollbackTransaction();
            throw new CustomerNotFoundException(e);
        }
        
        return ret;
    }
    
    public void updateCustomer(CustomerDTO customerDto, String updatedBy) throws UpdateException
    {
        logger.info("Updating customer=\"" + customerDto + "\"");
        
        factory.beginTransaction();
        try
        {
            factory.getCustomerDAO().updateCustomer(customerDto, updatedBy);
            factory.commitTransaction();
        }
        catch (Exception e)
        {
            // Rolls back, then throws an UpdateException whose message names the customer.
            factory.rollbackTransaction();
            throw new UpdateException("Could not update customer=\"" + customerDto + "\"");
        }
    }
    
    public void setPropertyAndSaveInTransaction(Integer customerId, String propName, String propValue, String updatedBy) throws UpdateException
    {
        CustomerDTO dto = null;
        try
        {
            dto = this.loadCustomerInTransaction(customerId);
        }
        catch (FindException e)
        {
            throw new UpdateException(e);
        }
        
        // Loading and saving make no transaction calls, so both run inside whatever transaction
        // the caller has open.
        setPropertyAndSaveInTransaction(dto, propName, propValue, updatedBy);
    }
    
    public void setPropertyAndSaveInTransaction(CustomerDTO dto, String propName, String propValue, String updatedBy) throws UpdateException
    {
        CustomerDAO dao = factory.getCustomerDAO();
        
        CustomerPropertyDTO propToUpdate = null;
        
        // Same find-or-append as setProperty: the first property with a matching key is updated,
        // otherwise a new one is appended.
        Iterator<CustomerPropertyDTO> iter = dto.getProperties().iterator();
        while (iter.hasNext())
        {
            CustomerPropertyDTO prop = iter.next();
            if (prop.getPropertyKey().equals(propName))
            {
                propToUpdate = prop;
                break;
            }
        }
        
        if (propToUpdate != null)
        { // found, update value
            propToUpdate.setValue(propValue);
        }
        else
        { // not found, create new property
            CustomerPropertyDTO prop = BoUtil.getInstance().getCoreDtoFactory().createCustomerPropertyDTO(dto);
            prop.setPropertyKey(propName);
            prop.setValue(propValue);
            dto.getProperties().add(prop);
        }
        
        logger.info("Updating properties of customer=\"" + dto + "\"");
        
        try
        {
            // No rollback happens here; on failure the caller's transaction is left for the caller
            // to end.
            dao.updateCustomer(dto, updatedBy);
        }
        catch (Exception e)
        {
            throw new UpdateException(e);
        }
    }
    
    public CustomerDTO loadCustomerInTransaction(Integer customerId) throws FindException
    {
        CustomerDAO dao = factory.getCustomerDAO();
        
        CustomerDTO ret = null;
        
        try
        {
            // Unlike loadCustomer, failures become FindException and no transaction is begun or
            // ended.
            ret = dao.findCustomer(customerId);
        }
        catch (Exception e)
        {
            throw new FindException(e);
        }
        
        return ret;
    }
    
    public String getCustomerServerFqdn(Integer customerId)
    {
        try
        {
            // Returns null both when the customer cannot be loaded and when it has no
            // core.ServerFqdn property; only the first case is logged.
            return getProperty(customerId, "core.ServerFqdn");
        }
        catch (CustomerNotFoundException e)
        {
            logger.error("customer with id=\"" + customerId + "\" not found", e);
            return null;
        }
    }
    
    public String getCustomerServerFqdnInTransaction(Integer customerId)
    {
        try
        {
            // Same null results as getCustomerServerFqdn, but the load runs in the caller's
            // transaction.
            return getPropertyInTransaction(customerId, "core.ServerFqdn");
        }
        catch (FindException e)
        {
            logger.error("customer with id=\"" + customerId + "\" not found", e);
            return null;
        }
    }
}
