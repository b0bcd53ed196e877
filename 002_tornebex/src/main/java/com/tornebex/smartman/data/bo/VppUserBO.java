/*
 * Manages VPP user records for one customer and keeps them in step with the Apple VPP service.
 * Database work goes through DAOs from the shared factory inside begin/commit/rollback blocks, and
 * DAO failures are rethrown as business-layer exceptions. The remote side is reached through an
 * AppleVPPClient for the customer. Deletes retire users and drop their revocable licenses, lists
 * merge in remote status, saves sync licenses, and invitations register users and send mail.
 * setCustomerId should be called first, because customerId drives the ownership checks, the filter
 * scoping and the customer lookups.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.applevpp.AppleVPPClient;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicense;
import com.tornebex.smartman.communication.applevpp.entities.VPPUser;
import com.tornebex.smartman.communication.applevpp.entities.VPPUserWithLicenses;
import com.tornebex.smartman.communication.applevpp.exception.AppleVPPException;
import com.tornebex.smartman.communication.applevpp.exception.AppleVPPUserNotFoundException;
import com.tornebex.smartman.communication.applevpp.exception.AppleVppLicenseAlreadyAssignedException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PropertyValueAlreadyExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.VppUserDAO;
import com.tornebex.smartman.data.dao.VppUserDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.smartMailer.MailerSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VppUserBO {

    private static final Log logger = LogFactory.getLog(VppUserBO.class.getPackage().getName());

    /**
     * Customer of the caller. It is null until setCustomerId is called. It scopes the list and
     * count filters and the guid uniqueness check, and it is compared with each record's
     * customerId before a delete, load or update.
     */
    Integer customerId;

    /**
     * Supplies the DAOs and owns the transaction; every begin, commit and rollback in this class
     * goes through this one object.
     */
    SmDAOFactory factory;

    public VppUserBO() {
        // Takes the core DAO factory from the BoUtil singleton.
        factory = BoUtil.getInstance().getCoreDaoFactory();
    }

    VppUserBO(SmDAOFactory factory) {
        // Lets code in the same package supply the factory to use.
        this.factory = factory;
    }

    /**
     * Runs inside the caller's transaction and never begins or commits one. The order is ownership
     * check, then remote license removal and retirement, then the database delete. If any remote
     * step fails, the record is not deleted. Remote calls made before that failure are not
     * reverted here.
     */
    void doRemove(final Integer id, final String deletedBy) throws IllegalArgumentException, DeleteException {
        final VppUserDAO userDao = factory.getVppUserDAO();
        VppUserDTO user = null;
        // check if user owns the id
        try {
            user = userDao.findVppUser(id);
            // A record with a null customerId passes the check. If the accessor has customerId 5
            // and the record has 7, access is refused. When the field customerId is null, every
            // record with a non-null customerId is refused.
            if (user.getCustomerId() != null && !user.getCustomerId().equals(customerId)) {
                throw new IllegalObjectAccessException(
                        new StringBuilder("illegal method access with customerId=").append(customerId)
                                .append(" for vpp user with customerId=").append(user.getCustomerId()).toString());
            }
        }
        catch (final IllegalObjectAccessException ioae) {
            // Access refusal keeps its own message; every other failure of the lookup, including a
            // missing row, falls to the generic DeleteException below.
            throw new DeleteException("delete access not allowed", ioae);
        }
        catch (final Throwable t) {
            throw new DeleteException("could not verify vpp user's customerId against accessor's customerId", t);
        }

        // check if vpp service is enabled for user, retire user from vpp
        // service, if enabled
        if (user.getVppStatus() != null) {
            // Remote user key: customer id, an underscore, then the guid. For example, customer 5
            // with guid "abc" gives "5_abc".
            final String clientUserIdStr = user.getCustomerId() + "_" + user.getGuid();
            try {
                // The VPP client is chosen by the record's own customer, loaded from the database.
                final Customer customer = new Customer(factory.getCustomerDAO().findCustomer(user.getCustomerId()));
                final AppleVPPClient vppClient = AppleVPPClient.getInstance(customer);
                // Fetches the user together with its current licenses from the service.
                VPPUserWithLicenses vppUserWithLicenses = vppClient.getUser(clientUserIdStr);
                // remove licenses
                if (vppUserWithLicenses.getLicenses() != null) {
                    for (VPPLicense license : vppUserWithLicenses.getLicenses()) {
                        // do not remove irrevocable licenses
                        if (!license.isIsIrrevocable()) {
                            logger.debug(new StringBuilder("removing vpp license \"").append(license).append("\" from user \"").append(user).append("\"").toString());
                            vppClient.disassociateLicense(license.getLicenseId());
                        }
                    }
                }
                // retire user
                if ("Retired".equals(vppUserWithLicenses.getStatus())) {
                    logger.debug(new StringBuilder("vpp user \"").append(vppUserWithLicenses).append("\" was already retiered from vpp service").toString());
                }
                else {
                    logger.debug(new StringBuilder("retire user \"").append(vppUserWithLicenses).append("\" from vpp service").toString());
                    vppClient.retireUser(clientUserIdStr);
                }
            }
            catch (final AppleVPPUserNotFoundException apvuex) {
                // A user that is missing on the service is only logged, and the database delete
                // still goes ahead.
                logger.warn(new StringBuilder("could not find vpp user with clientIserIdStr \"").append(clientUserIdStr).append("\"").toString(), apvuex);
            }
            catch (final Exception ex) {
                // Any other remote failure aborts the delete, so the caller rolls back.
                throw new DeleteException(new StringBuilder("could not retire user with clientUserIdStr\"")
                        .append(clientUserIdStr).append("\"").toString(), ex);
            }

        }

        // delete user in db
        userDao.deleteVppUser(id, deletedBy);
    }

    /**
     * Deletes one user in its own transaction. DeleteException becomes PersistenceException,
     * IllegalArgumentException passes through unchanged, and anything else becomes
     * UnknownException, with a rollback in each case.
     */
    public void remove(final Integer id, final String deletedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();

        try {
            // check if user owns the id
            doRemove(id, deletedBy);
            factory.commitTransaction();
        }
        catch (final DeleteException de) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not delete vpp user, id=\"").append(id)
                    .append("\"").toString(), de);
        }
        catch (final IllegalArgumentException iae) {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (final Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException(new StringBuilder("Could not delete vpp user, id=\"").append(id).append("\"")
                    .toString(), t);
        }
    }

    /**
     * Deletes all ids in one transaction. The first failing id stops the loop and rolls back the
     * database deletes of the earlier ids, but their remote retirements remain. An empty array
     * commits with no work, and a null array fails at ids.length and ends as UnknownException.
     */
    public void remove(Integer[] ids, final String deletedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();

        try {
            for (int i = 0; i < ids.length; i++) {
                // check if user owns the id
                doRemove(ids[i], deletedBy);
            }
            factory.commitTransaction();
        }
        catch (final DeleteException de) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not delete vpp users, ids=\"").append(ids)
                    .append("\"").toString(), de);
        }
        catch (final IllegalArgumentException iae) {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (final Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException(new StringBuilder("Could not delete vpp users, ids=\"").append(ids).append("\"")
                    .toString(), t);
        }
    }

    public void setCustomerId(final Integer customerId) {
        // An ownership check compares against this value. With null, any record that has a
        // customer id is treated as foreign.
        this.customerId = customerId;
    }

    /**
     * The caller owns the transaction. A null filter is replaced by an empty one. The customer is
     * set on the filter for the select, then resetCustomer is called. If the select throws, the
     * reset is skipped.
     */
    VppUserDTO[] getListInTransaction(VppUserSortFilter filter) throws Throwable {
        if (filter == null) {
            filter = new VppUserSortFilter();
        }
        filter.setCustomer(customerId);
        final VppUserDTO[] resultDto = factory.getVppUserDAO().selectVppUser(filter);
        filter.resetCustomer();

        return resultDto;
    }

    /**
     * Works in two phases. The database rows and the customer are read in one transaction, then
     * the remote status is merged in after the commit. A failure on the remote side therefore
     * surfaces as UnknownException even though the read already succeeded.
     */
    public VppUser[] getList(VppUserSortFilter filter) throws PersistenceException, UnknownException {
        VppUser[] result = null;
        final VppUserDTO[] resultDto;
        Customer customer = null;
        factory.beginTransaction();

        try {
            resultDto = getListInTransaction(filter);
            // Loaded by the accessor's customerId, because it selects the VPP account queried
            // below.
            customer = new Customer(factory.getCustomerDAO().findCustomer(customerId));
            factory.commitTransaction();
        }
        catch (final SelectException se) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not create list of vpp users, filter=\"")
                    .append(filter).append("\"").toString(), se);
        }
        catch (final IllegalArgumentException iae) {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (final Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException(new StringBuilder("Could not create list of vpp users, filter=\"")
                    .append(filter).append("\"").toString(), t);
        }

        try {
            // Maps each remote client user id string to one status.
            final Map<String, String> usersToStatus = new HashMap<String, String>();

            // associate vpp status
            final AppleVPPClient vppClient = AppleVPPClient.getInstance(customer);
            List<VPPUser> users = vppClient.getUsers(true);
            // a user may have more than one vpp user record; a status other
            // than "Retired" takes precedence
            for (VPPUser user : users) {
                // Worked example for key "5_abc": "Retired" then "Invited" gives "Invited";
                // "Invited" then "Retired" keeps "Invited"; two non-retired records keep the
                // first.
                String oldStatus = usersToStatus.get(user.getClientUserIdStr());
                if (oldStatus == null) {
                    usersToStatus.put(user.getClientUserIdStr(), user.getStatus());
                }
                else {
                    if (oldStatus.equals("Retired")) {
                        usersToStatus.put(user.getClientUserIdStr(), user.getStatus());
                    }
                }
            }
            users = null;

            // Each DTO is wrapped. The remote status replaces the stored one only when the key was
            // found; otherwise the row keeps the status it had.
            result = new VppUser[resultDto.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = new VppUser(resultDto[i]);
                final String status = usersToStatus.get(result[i].getClientUserIdStr());
                if (status != null) {
                    result[i].setVppStatus(status);
                }
            }

            return result;
        }
        catch (AppleVPPException e) {
            logger.error("could not get vpp users from apple vpp service", e);
            throw new UnknownException("could not get vpp users from apple vpp service", e);
        }
    }

    /**
     * Counts the rows matching the filter for the accessor's customer, in one transaction. A null
     * filter counts all of them.
     */
    public long getCount(VppUserSortFilter filter) throws PersistenceException, UnknownException {
        long result;
        if (filter == null) {
            filter = new VppUserSortFilter();
        }
        filter.setCustomer(customerId);
        factory.beginTransaction();

        try {
            result = factory.getVppUserDAO().countVppUser(filter);
            factory.commitTransaction();
        }
        catch (final CountException ce) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not get number of vpp users, filter=\"")
                    .append(filter).append("\"").toString(), ce);
        }
        catch (final IllegalArgumentException iae) {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (final Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException(new StringBuilder("Could get number of vpp users, filter=\"").append(filter)
                    .append("\"").toString(), t);
        }
        // Reached only after a successful commit, so on failure the filter keeps the customer set
        // above.
        filter.resetCustomer();
        return result;
    }

    /**
     * Loads one user in a transaction, then, after the commit, attaches remote user and license
     * data when the record has a VPP status. A missing row becomes ObjectNotFoundException and an
     * ownership refusal becomes PersistenceException.
     */
    public VppUser getDetailed(final Integer id) throws PersistenceException, UnknownException, ObjectNotFoundException {
        factory.beginTransaction();
        VppUser user = null;
        VppUserDTO userDto = null;
        Customer customer = null;

        try {
            userDto = factory.getVppUserDAO().findVppUser(id);
            // check if object belongs to customer
            if (userDto.getCustomerId() != null && !userDto.getCustomerId().equals(Customer.MTA_CUSTOMER_ID)
                    && !userDto.getCustomerId().equals(customerId)) {
                throw new IllegalObjectAccessException(new StringBuilder("illegal method access with customerId=")
                        .append(customerId).append(" for vpp user with customerId=").append(userDto.getCustomerId())
                        .toString());
            }
            // Uses the record's customer, which may be the MTA customer, to pick the VPP account.
            customer = new Customer(factory.getCustomerDAO().findCustomer(userDto.getCustomerId()));
            factory.commitTransaction();
            user = new VppUser(userDto);
        }
        catch (final IllegalObjectAccessException ioca) {
            factory.rollbackTransaction();
            throw new PersistenceException("load access not allowed", ioca);
        }
        catch (final DtoNotFoundException dnne) {
            factory.rollbackTransaction();
            // Handled before FindException, so a missing row is reported as
            // ObjectNotFoundException, not PersistenceException.
            throw new ObjectNotFoundException(new StringBuilder("Could not find vpp user, id=\"").append(id)
                    .append("\"").toString(), dnne);
        }
        catch (final FindException fe) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not get vpp user , id=\"").append(id).append("\"")
                    .toString(), fe);
        }
        catch (final IllegalArgumentException iae) {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (final Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException(new StringBuilder("Could not get vpp user, id=\"").append(id).append("\"")
                    .toString(), t);
        }

        // get vpp status
        if (user.getVppStatus() != null) {
            try {
                final AppleVPPClient vppClient = AppleVPPClient.getInstance(customer);
                logger.debug(new StringBuilder("getting vpp user with clientUserIdStr \"")
                        .append(user.getClientUserIdStr()).append("\" from vpp service").toString());
                user.setVppUserWithLicenses(vppClient.getUser(user.getClientUserIdStr()));
            }
            catch (final AppleVPPUserNotFoundException apvue) {
                // if user was removed from vpp support site, remove status from
                // user
                logger.warn(new StringBuilder("could not find user with clientUserIdStr \"")
                        .append(user.getClientUserIdStr()).append("\" in apple vpp account for customer \"")
                        .append(customer).append("\"").toString());
                // Clears the status only on the returned object; nothing is written back to the
                // database here.
                user.setVppStatus(null);

            }
            catch (final Exception e) {
                logger.error(
                        new StringBuilder("could not get vpp user with ClientUserIdStr \"")
                                .append(user.getClientUserIdStr()).append("\"").toString(), e);
                // Any other remote failure fails the whole load, even though the database read
                // succeeded.
                throw new UnknownException(new StringBuilder("could not get vpp user with ClientUserIdStr \"")
                        .append(user.getClientUserIdStr()).append("\"").toString(), e);
            }
        }
        return user;
    }

    /**
     * Inserts a new user, or updates an existing one and then syncs its licenses with the service.
     * All of this runs in one transaction that commits only after the remote sync. A remote
     * failure therefore rolls back the update, while remote changes made before it remain.
     */
    public void setDetailed(final VppUser user, final String savedBy) throws PersistenceException, UnknownException,
            PropertyCheckException {
        // set customer id
        user.getVppUserDTO().setCustomerId(customerId);

        factory.beginTransaction();

        try {
            // add guid if missing
            if (user.getGuid() == null || user.getGuid().isEmpty()) {
                // A missing or empty guid gets a random UUID string, which also makes the client
                // user id unique for new users.
                user.setGuid(UUID.randomUUID().toString());
            }
            // Must follow guid assignment so that the uniqueness query uses the final guid.
            checkLdapGuid(user.getVppUserDTO());
            if (user.getId() == null) {
                // New users are only inserted; no license sync is attempted for them.
                factory.getVppUserDAO().insertVppUser(user.getVppUserDTO(), savedBy);
            }
            else {
                final VppUserDTO stored = factory.getVppUserDAO().findVppUser(user.getId());
                if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId)) {
                    // Same rule as delete: a stored record with a null customerId may be updated
                    // by anyone.
                    throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for vpp user with customerId=" + stored.getCustomerId());
                }
                factory.getVppUserDAO().updateVppUser(user.getVppUserDTO(), savedBy);
                // is user registered to vpp ?
                if (user.getVppStatus() != null) {
                    final Customer customer = new Customer(factory.getCustomerDAO().findCustomer(user.getCustomerId()));
                    final AppleVPPClient vppClient = AppleVPPClient.getInstance(customer);
                    final VPPUserWithLicenses vppUserWithLicenses = vppClient.getUser(user.getClientUserIdStr());
                    logger.debug(new StringBuilder("given vpp user is \"").append(user.getVppUserWithLicenses())
                            .append("\"").toString());
                    logger.debug(new StringBuilder("refreshed vpp user is \"").append(vppUserWithLicenses).append("\"")
                            .toString());
                    // Worked example: the service holds revocable A/L1 and B/L2, and the given
                    // user holds A/L1 and C. L2 is marked for removal and adamId C for
                    // association.
                    final Set<String> licensesToRemove = new HashSet<String>();
                    final Set<String> adamIdsToAdd = new HashSet<String>();
                    // check user's existing licenses
                    for (VPPLicense license : vppUserWithLicenses.getLicenses()) {
                        // do not remove irrevocable licenses
                        if (!license.isIsIrrevocable()) {
                            boolean found = false;
                            for (VPPLicense checkLicense : user.getVppUserWithLicenses().getLicenses()) {
                                // A remote license is kept only if the given user has one with the
                                // same adamId and the same licenseId.
                                if (license.getAdamId().equals(checkLicense.getAdamId())
                                        && license.getLicenseId().equals(checkLicense.getLicenseId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                licensesToRemove.add(license.getLicenseId());
                            }
                        }
                    }
                    // check for new assigned application licenses
                    for (VPPLicense license : user.getVppUserWithLicenses().getLicenses()) {
                        // A given license needs association only when no remote license shares its
                        // adamId. Because these are sets, two given licenses with one adamId yield
                        // a single association.
                        boolean found = false;
                        for (VPPLicense checkLicense : vppUserWithLicenses.getLicenses()) {
                            if (checkLicense.getAdamId().equals(license.getAdamId())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            adamIdsToAdd.add(license.getAdamId());
                        }
                    }

                    // remove licenses
                    for (String license : licensesToRemove) {
                        logger.debug(new StringBuilder("removing vpp license \"").append(license)
                                .append("\" from user \"").append(user.getVppUserDTO()).append("\"").toString());
                        vppClient.disassociateLicense(license);
                    }

                    // add licenses
                    for (String adamId : adamIdsToAdd) {
                        logger.debug(new StringBuilder("associate a license for adamid \"").append(adamId)
                                .append("\" for user \"").append(user.getVppUserDTO()).append("\"").toString());
                        try {
                            // Associates against the given user object rather than the refreshed
                            // one.
                            vppClient.associateLicense(user.getVppUserWithLicenses(), adamId);
                        }
                        catch (AppleVppLicenseAlreadyAssignedException e) {
                            // An already assigned license is logged and skipped; any other remote
                            // error aborts the save through the generic catch below.
                            logger.warn(new StringBuilder("could not associate a license for adamid \"")
                                    .append(adamId).append("\" for user \"").append(user.getVppUserDTO())
                                    .append("\", user has already a assigned license").toString());
                        }
                    }
                }
            }
            // Commits only after every remote call has succeeded.
            factory.commitTransaction();
        }
        catch (final InsertException ie) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not store vpp user , user=\"").append(user)
                    .append("\"").toString(), ie);
        }
        catch (final UpdateException ue) {
            factory.rollbackTransaction();
            throw new PersistenceException(new StringBuilder("Could not store vpp user , user=\"").append(user)
                    .append("\"").toString(), ue);
        }
        catch (final IllegalArgumentException iae) {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (final PropertyCheckException pce) {
            factory.rollbackTransaction();
            // Rethrown unchanged so that the caller keeps the property key set in checkLdapGuid.
            throw pce;
        }
        catch (final Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException(new StringBuilder("Could not store vpp user , user=\"").append(user)
                    .append("\"").toString(), t);
        }
    }

    /**
     * Registers users with the service and mails invitations, without an enclosing transaction.
     * Only a failure to load the customer or the remote user list throws. Each user's
     * registration, mail or status update failure is logged, and the loop moves on to the next
     * user.
     */
    public void inviteUsersToVpp(final VppUser[] users, final boolean enforceInvitationMail)
            throws OperationFailedException {
        Customer customer = null;
        try {
            final CustomerBO customerBo = new CustomerBO();
            customer = customerBo.getDetailed(customerId);
        }
        catch (final Exception e) {
            logger.error(new StringBuilder("could not load customer with id=").append(customerId).toString(), e);
            throw new OperationFailedException(new StringBuilder("could not load customer with id=").append(customerId)
                    .toString(), e);
        }

        AppleVPPClient vppClient = null;
        List<VPPUser> appleRegisteredVppUsers = null;
        try {
            vppClient = AppleVPPClient.getInstance(customer);
            // Fetched once and scanned for each user.
            appleRegisteredVppUsers = vppClient.getUsers(false);
        }
        catch (final Exception e) {
            logger.error("could not retrieve vpp users from apple vpp service", e);
            throw new OperationFailedException("could not retrieve vpp users from apple vpp service", e);
        }

        for (final VppUser user : users) {
            VPPUser registeredUser = null;
            // Built from the loaded customer's id, in the same format as the key in doRemove.
            final String clientUserIdStr = customer.getId() + "_" + user.getGuid();
            // has user not been already registered to vpp service ? invite
            // email should only
            // be sent to new registered users
            // if enforceInvitationMail is set to true

            boolean sendInvitation = enforceInvitationMail;
            for (VPPUser tmpVppUser : appleRegisteredVppUsers) {
                // Only a non-retired remote record counts as a registration; this comparison
                // ignores case.
                if (clientUserIdStr.equals(tmpVppUser.getClientUserIdStr())
                        && !"Retired".equalsIgnoreCase(tmpVppUser.getStatus())) {
                    registeredUser = tmpVppUser;
                    break;
                }
            }
            if (registeredUser == null) {
                logger.debug(new StringBuilder("register new user \"").append(user).append("\" to vpp").toString());
                try {
                    registeredUser = vppClient.registerUser(clientUserIdStr, null);
                    // A user registered just now is invited even when enforceInvitationMail is
                    // false.
                    sendInvitation = true;
                }
                catch (final Exception e) {
                    logger.error(new StringBuilder("could not register user \"").append(user)
                            .append("\" to apple vpp service").toString(), e);
                    // A failed registration skips only this user.
                    continue;
                }
            }

            // send invitation mail if required
            if (sendInvitation && (registeredUser.getInviteUrl() == null || registeredUser.getInviteUrl().isEmpty())) {
                // Without an invitation URL no mail is sent and the stored status is left as it
                // was.
                logger.info(new StringBuilder("could not send vpp invitation to user \"").append(registeredUser)
                        .append("\", no invitation url available").toString());
                continue;
            }
            else if (sendInvitation) {
                logger.debug(new StringBuilder("sending vpp invitation to user \"").append(registeredUser)
                        .append("\"").toString());
                try {
                    // SMTP host and credentials come from the core configuration. Sender, subject
                    // and body template come from the customer.
                    final MailerSettings mailersettings = new MailerSettings();
                    mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
                    mailersettings.setUsername(BoUtil.getInstance().getCoreEmailSmtpUsername());
                    mailersettings.setPassword(BoUtil.getInstance().getCoreEmailSmtpPassword());
                    mailersettings.setOriginator(customer.getAppleVppInvitationEmailOriginator());
                    mailersettings.setRecipients(new String[] { user.getEmail() });
                    mailersettings.setSubject(customer.getAppleVppInvitationEmailSubject());
                    String content = customer.getAppleVppInvitationEmailContent();
                    // replace content variables; a missing name is left empty
                    content = content.replaceAll("_FIRSTNAME_", Matcher.quoteReplacement(user.getFirstName() == null ? "" : user.getFirstName()));
                    content = content.replaceAll("_LASTNAME_", Matcher.quoteReplacement(user.getLastName() == null ? "" : user.getLastName()));
                    content = content.replace("_VPP_INVITATION_URL_",
                            Matcher.quoteReplacement(registeredUser.getInviteUrl()));

                    final Mailer mailer = new Mailer(mailersettings);
                    mailer.sendMail(content);
                    // The status is set in memory before the write, so the object says "Invited"
                    // even if the update below fails.
                    user.setVppStatus("Invited");
                    // Each user gets a separate short transaction after the mail has gone out, so
                    // a failed update leaves a mail sent but no stored status.
                    factory.beginTransaction();
                    try {
                        factory.getVppUserDAO().updateVppUser(user.getVppUserDTO(), "[system]");
                        factory.commitTransaction();
                    }
                    catch (final Exception e) {
                        factory.rollbackTransaction();
                        throw e;
                    }
                }
                catch (MailerException e) {
                    // Mail errors are only logged; the loop continues with the next user.
                    logger.error(new StringBuilder("could not send apple vpp invitation mail to user \"")
                            .append(user).append("\"").toString(), e);
                }
                catch (Exception e) {
                    logger.error(new StringBuilder("could not send apple vpp invitation mail or update vpp status for user \"")
                            .append(user).append("\" to status invited").toString(), e);
                }
            }
        }
    }

    /**
     * Rejects a guid already used by another record of the accessor's customer. A single match
     * conflicts unless it has the same id, so for a new user with a null id any match conflicts;
     * updating record 12 with its own guid passes. More than one match always conflicts. Both
     * cases report property key "LoginName".
     */
    private void checkLdapGuid(final VppUserDTO dto) throws SelectException, PropertyCheckException {
        VppUserSortFilter filter = new VppUserSortFilter();
        filter.setCustomer(customerId);
        filter.setSortField(2);
        filter.setGuid(dto.getGuid());
        VppUserDTO[] existing = factory.getVppUserDAO().selectVppUser(filter);
        if (existing.length == 1 && !existing[0].getId().equals(dto.getId())) {
            PropertyValueAlreadyExistException e = new PropertyValueAlreadyExistException(new StringBuilder(
                    "Value already exists, guid=\"").append(dto.getGuid()).append("\", customerId=")
                    .append(customerId).toString());
            e.setPropertyKey("LoginName");
            throw e;
        }
        if (existing.length > 1) {
            PropertyValueAlreadyExistException e = new PropertyValueAlreadyExistException(new StringBuilder(
                    "Value already exists, guid=\"").append(dto.getGuid()).append("\", customerId=")
                    .append(customerId).toString());
            e.setPropertyKey("LoginName");
            throw e;
        }
    }

    /**
     * Uses the customerId parameter, not the field, and hands the bytes to a fresh
     * VppUserImporter.
     */
    public List<VppUserImportEntry> importVppUsers(Integer customerId, String userName, byte[] data)
            throws ImportException, PropertyCheckException, PersistenceException, UnknownException,
            ObjectNotFoundException {
        VppUserImporter importer = new VppUserImporter();
        importer.setCustomerId(customerId);
        importer.setUserName(userName);
        return importer.importData(data);
    }
}
