/*
 * Provides customer-scoped listing, counting, loading, saving and deletion of device groups on top
 * of the DAO layer. Every public operation opens a transaction on the shared factory, commits on
 * success and rolls back on failure before translating DAO exceptions into business exceptions
 * such as PersistenceException, DeviceGroupNotFoundException or UnknownException. The customerId
 * set through setCustomerId scopes each query filter and is compared against a stored group's
 * customer before that group is returned, updated or deleted; groups whose stored customer is null
 * pass that check. Both remove variants delegate to doRemove, which checks SSP references and
 * transitions before detaching devices and deleting the group.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.DeviceGroupAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.util.Iterator;

public class DeviceGroupBO
{
    /**
     * Length of the UUID that ends a device group's auto enrollment URL, e.g.
     * "123e4567-e89b-12d3-a456-426614174000".
     */
    public static final int AUTO_ENROLLMENT_URL_UUID_LENGTH = 36;

    /**
     * Customer scope for every operation, null until setCustomerId is called; queries filter on it
     * and stored groups with a different non-null customer are refused.
     */
    Integer customerId;

    /**
     * Taken once per instance from the BoUtil singleton; every DAO and transaction call of this
     * object goes through it, so begin, commit and rollback must stay paired within each method.
     */
    SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

    public DeviceGroupBO ()
    {
        super();
    }



    /**
     * Returns the customer's groups matching the filter, wrapping each DTO in a DeviceGroup in the
     * DAO's order; a null filter means no extra criteria. The caller's filter object is changed:
     * its customer criterion is set to this object's customerId for the query and cleared
     * afterwards.
     */
    public DeviceGroup[] getList (DeviceGroupSortFilter filter) throws PersistenceException, UnknownException
    {
        DeviceGroupDTO[] resultDto;
        DeviceGroup[] result;
        if (filter == null)
        {
            filter = new DeviceGroupSortFilter();
        }
        // Restricts the query to this object's customer.
        filter.setCustomer(customerId);
        factory.beginTransaction();
        try
        {
            resultDto = factory.getDeviceGroupDAO().selectDeviceGroup(filter);
            factory.commitTransaction();
        }
        catch (SelectException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of devicegroups, filter=\"" + filter
                    + "\"", e);
        }
        catch (RuntimeException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not create list of devicegroups, filter=\"" + filter
                    + "\"", t);
        }
        // Clears the customer criterion this method added, so the caller's filter no longer
        // carries it.
        filter.resetCustomer();
        result = new DeviceGroup[resultDto.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new DeviceGroup(resultDto[i]);
        }
        return result;
    }



    /**
     * Counts the customer's matching groups with the same scoping, transaction and exception
     * mapping as getList, without loading the rows.
     */
    public long getCount (DeviceGroupSortFilter filter) throws PersistenceException, UnknownException
    {
        long result;

        if (filter == null)
        {
            filter = new DeviceGroupSortFilter();
        }
        filter.setCustomer(customerId);
        factory.beginTransaction();
        try
        {

            result = factory.getDeviceGroupDAO().countDeviceGroup(filter);
            factory.commitTransaction();
        }
        catch (CountException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get number of devicegroups, filter=\"" + filter
                    + "\"", e);
        }
        catch (RuntimeException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could get number of devicegroups, filter=\"" + filter + "\"",
                    t);
        }
        filter.resetCustomer();
        return result;
    }



    /**
     * Loads one group by id. A group stored under another non-null customer is refused with a
     * PersistenceException rather than a not-found error. Example: with customerId 5, a group
     * stored with customer 7 fails, while one stored with 5 or with null is returned.
     */
    public DeviceGroup getDetailed (Integer id) throws DeviceGroupNotFoundException,
            PersistenceException, UnknownException
    {

        DeviceGroupDTO groupDto;

        factory.beginTransaction();
        try
        {
            groupDto = factory.getDeviceGroupDAO().findDeviceGroup(id);
            if (groupDto.getCustomerId() != null && !groupDto.getCustomerId().equals(customerId))
            {
                throw new IllegalObjectAccessException("illegal method access with customerId="
                        + customerId + " for device group with customerId=" + groupDto.getCustomerId());
            }
            // Commit happens only after the access check passed; the exception thrown by the check
            // is caught below and rolls the transaction back.
            factory.commitTransaction();
            return new DeviceGroup(groupDto);
        }
        catch (IllegalObjectAccessException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("load access not allowed", e);
        }
        catch (DtoNotFoundException e)
        {
            factory.rollbackTransaction();
            throw new DeviceGroupNotFoundException("Could not find devicegroup, id=\"" + id + "\"", e);
        }
        catch (FindException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get devicegroup , id=\"" + id + "\"", e);
        }
        catch (IllegalArgumentException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get devicegroup, id=\"" + id + "\"", t);
        }
    }



    /**
     * Inserts the group when it has no id, otherwise updates it, recording savedBy. Before
     * writing, it looks up this customer's groups whose name equals the new name ignoring case and
     * rejects a clash with DeviceGroupAlreadyExistsException.
     */
    public void setDetailed (DeviceGroup group, String savedBy) throws PersistenceException,
            UnknownException, DeviceNotFoundException, DeviceGroupAlreadyExistsException
    {

        DeviceGroupDTO[] existing;
        DeviceGroupSortFilter groupFilter;
        // Mutates the caller's group: its DTO takes this object's customer even if the save later
        // fails.
        group.getDeviceGroupDTO().setCustomerId(customerId);
        factory.beginTransaction();
        try
        {
            groupFilter = new DeviceGroupSortFilter();
            groupFilter.setCustomer(customerId);
            // Whole-name, case-insensitive match, so "Sales" and "sales" count as the same name.
            groupFilter.setNameForIEqual(group.getName());
            existing = factory.getDeviceGroupDAO().selectDeviceGroup(groupFilter);
            // A single match is a clash only when it is another group. Example: saving group 12
            // named "Lab" while "lab" is stored as group 12 passes; a new group with id null meets
            // the match with id 12 and is rejected, because 12 never equals null.
            if (existing.length == 1 && !existing[0].getId().equals(group.getId()))
            {
                throw new DeviceGroupAlreadyExistsException("Device group already exists, name=\""
                        + group.getName() + "\"");
            }
            // More than one stored match is always a clash, whatever the saved group's id.
            if (existing.length > 1)
            {
                throw new DeviceGroupAlreadyExistsException("Device group already exists, name=\""
                        + group.getName() + "\"");
            }
            if (group.getId() == null)
            {

                factory.getDeviceGroupDAO().insertDeviceGroup(group.getDeviceGroupDTO(), savedBy);
            }
            else
            {
                // Ownership is checked against the stored row's customer, not the caller's DTO,
                // which was just set to this customer and would always match.
                DeviceGroupDTO storedDto = factory.getDeviceGroupDAO().findDeviceGroup(group.getId());
                if (storedDto.getCustomerId() != null && !storedDto.getCustomerId().equals(customerId))
                {
                    throw new IllegalObjectAccessException("illegal method access with customerId="
                            + customerId + " for device group with customerId=" + storedDto.getCustomerId());
                }
                factory.getDeviceGroupDAO().updateDeviceGroup(group.getDeviceGroupDTO(), savedBy);
            }
            factory.commitTransaction();
        }
        catch (IllegalObjectAccessException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("save access not allowed", e);
        }
        catch (DeviceGroupAlreadyExistsException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (InsertException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store devicegroup, group=\"" + group + "\"", e);
        }
        catch (UpdateException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store devicegroup, group=\"" + group + "\"", e);
        }
        catch (SelectException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store devicegroup, group=\"" + group + "\"", e);
        }
        catch (IllegalArgumentException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store devicegroup, group=\"" + group + "\"", t);
        }
    }



    /**
     * Deletes one group in its own transaction via doRemove. SSP-reference and transition refusals
     * and IllegalArgumentException reach the caller unchanged; DAO failures become
     * PersistenceException and anything else UnknownException, all after rollback. A
     * foreign-customer refusal from doRemove arrives as DeleteException and is reported as a
     * delete failure.
     */
    public void remove (Integer id, String deletedBy) throws PersistenceException, UnknownException,
            TransitionExistException, ReferencedFromSSPException
    {

        factory.beginTransaction();
        try
        {
            doRemove(id, deletedBy);
            factory.commitTransaction();
        }
        catch (ReferencedFromSSPException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (SelectException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get devices of devicegroup, id=\"" + id + "\"", e);
        }
        catch (UpdateException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store devices of devicegroup, id=\"" + id + "\"", e);
        }
        catch (DeleteException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete devicegroup, id=\"" + id + "\"", e);
        }
        catch (TransitionExistException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete device, id=\"" + id + "\"", t);
        }
    }



    /**
     * Deletes several groups in one transaction, so a refusal or failure on any id also rolls back
     * the groups already removed in this call. Example: ids {3, 4, 9} where 9 has transitions
     * leaves 3 and 4 in place. An empty array commits without changes.
     */
    public void remove (Integer[] ids, String deletedBy) throws PersistenceException,
            UnknownException, TransitionExistException, ReferencedFromSSPException
    {

        factory.beginTransaction();
        try
        {
            for (int i = 0; i < ids.length; i++)
            {
                doRemove(ids[i], deletedBy);
            }
            factory.commitTransaction();
        }
        catch (ReferencedFromSSPException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (TransitionExistException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (DeleteException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete devicegroups, ids=\"" + ids + "\"", e);
        }
        catch (SelectException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get devices of devicegroup, ids=\"" + ids + "\"",
                    e);
        }
        catch (UpdateException e)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store devices of devicegroup, ids=\"" + ids
                    + "\"", e);
        }
        catch (IllegalArgumentException e)
        {
            factory.rollbackTransaction();
            throw e;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete devicegroups, ids=\"" + ids + "\"", t);
        }
    }

    /**
     * Detaches the group from all its devices and deletes it. Fails if the group belongs to
     * another customer, is used in an SSP provisioning config or has transitions.
     */
    private void doRemove (Integer id, String deletedBy) throws SelectException, IllegalArgumentException,
            UpdateException, DeleteException, TransitionExistException, ReferencedFromSSPException
    {
        DeviceDAO deviceDao = factory.getDeviceDAO();
        DeviceGroupDTO grp = null;
        // Every failure of the lookup, a foreign customer included, is turned into
        // DeleteException, so this step reports a single checked type.
        try
        {
            grp = factory.getDeviceGroupDAO().findDeviceGroup(id);
            if (grp.getCustomerId() != null && !grp.getCustomerId().equals(customerId))
            {
                throw new IllegalObjectAccessException("illegal method access with customerId="
                        + customerId + " for device group with customerId=" + grp.getCustomerId());
            }
        }
        catch (IllegalObjectAccessException e)
        {
            throw new DeleteException("delete access not allowed", e);
        }
        catch (Throwable e)
        {
            throw new DeleteException(
                    "could not verify device group's customerId against accessor's customerId", e);
        }

        CustomerDTO customerDto = null;
        try
        {
            // SSP configs are read from the group's stored customer; when that customer is
            // non-null it equals this object's customerId by the check above.
            customerDto = factory.getCustomerDAO().findCustomer(grp.getCustomerId());
            Customer customer = new Customer(customerDto);
            SSPProvisioningConfig sspConfig;
            Iterator iterator = customer.getSspProvisioningConfigs().iterator();
            while (iterator.hasNext())
            {
                sspConfig = (SSPProvisioningConfig)iterator.next();
                // A match in any of the three platform slots of any config blocks deletion, and
                // the first match found ends the scan.
                if (sspConfig.getAndroidDeviceGroupId() != null
                        && sspConfig.getAndroidDeviceGroupId().equals(id))
                    throw new ReferencedFromSSPException("device group \"" + grp
                            + "\" is set as android ssp device group and can not be deleted");
                if (sspConfig.getIosDeviceGroupId() != null
                        && sspConfig.getIosDeviceGroupId().equals(id))
                    throw new ReferencedFromSSPException("device group \"" + grp
                            + "\" is set as ios ssp device group and can not be deleted");
                if (sspConfig.getWinMobileDeviceGroupId() != null
                        && sspConfig.getWinMobileDeviceGroupId().equals(id))
                    throw new ReferencedFromSSPException("device group \"" + grp
                            + "\" is set as winmobile ssp device group and can not be deleted");
            }
        }
        catch (ReferencedFromSSPException e)
        {
            // Caught before the generic Exception branch below, which would otherwise turn the
            // refusal into DeleteException.
            throw e;
        }
        catch (Exception e)
        {
            throw new DeleteException("could not get customer of device group with id=" + id, e);
        }

        // Transitions are checked before any device is touched, so a refused deletion writes
        // nothing.
        TransitionSortFilter transitionFilter = new TransitionSortFilter();
        transitionFilter.setCustomer(customerId);
        transitionFilter.setGroups(new Integer[] { id });
        TransitionDTO[] transition = factory.getTransitionDAO().selectTransition(transitionFilter);
        if (transition.length > 0)
        {
            throw new TransitionExistException(
                    "Deletion of group not allowed, transitions exist, id=\"" + id + "\"");
        }

        // Only devices in this customer's scope that belong to the group are loaded and detached.
        DeviceSortFilter filter = new DeviceSortFilter();
        filter.setCustomer(customerId);
        filter.setGroups(new Integer[] { id });
        DeviceDTO[] deviceDto = factory.getDeviceDAO().selectDevice(filter);
        for (int i = 0; i < deviceDto.length; i++)
        {
            // Removes the group from each device's own group collection and saves the device;
            // break stops at the first entry with this id, so each device is updated at most once.
            for (Iterator<DeviceGroupDTO> iterGroup = deviceDto[i].getGroup().iterator(); iterGroup
                    .hasNext();)
            {
                DeviceGroupDTO groupDto = iterGroup.next();
                if (groupDto.getId().equals(id))
                {
                    iterGroup.remove();
                    deviceDao.updateDevice(deviceDto[i], deletedBy);
                    break;
                }
            }
        }
        // The group row is deleted last, after every loaded device's link to it has been cleared.
        factory.getDeviceGroupDAO().deleteDeviceGroup(id, deletedBy);
    }



    /**
     * @return Returns the customerId.
     */
    public Integer getCustomerId ()
    {
        return customerId;
    }



    /**
     * @param customerId
     *            The customerId to set.
     */
    public void setCustomerId (Integer customerId)
    {
        // Each method reads the current value at call time, so it must be set before any query or
        // check.
        this.customerId = customerId;
    }
}
