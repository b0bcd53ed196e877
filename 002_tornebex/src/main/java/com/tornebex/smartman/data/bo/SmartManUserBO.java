package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PropertyValueAlreadyExistException;
import com.tornebex.smartman.data.bo.exception.SmartManUserNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmartManUserDAO;
import com.tornebex.smartman.data.dao.SmartManUserDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.UserPasswordUtils;

import java.util.Arrays;
import java.util.Date;

/**
 * Business object to access smartman users.
 */
public class SmartManUserBO {
	Integer customerId;
	SmDAOFactory factory;

	private static final int MAX_NUMBER_OF_PREVIOUS_PASSWORDS = 20;

	/**
	 * Creates an instance of this Business object. After creation, the
	 * reference to the DAO factory is set to the default.
	 */
	public SmartManUserBO() {
		this.factory = BoUtil.getInstance().getCoreDaoFactory();
	}

	/**
	 * Checks, whether a loginname already exists for a specific customerId.
	 * 
	 * @param dto
	 *            smartman user object to be checked
	 * @throws SelectException
	 *             if data could not be accessed
	 * @throws PropertyCheckException
	 *             if a login name already exists for the given customerId
	 */
	private void checkLoginName(SmartManUserDTO dto) throws SelectException, PropertyCheckException {
		SmartManUserSortFilter filter = new SmartManUserSortFilter();
		filter.setCustomer(this.customerId);
		filter.setLastName(null);
		filter.setSortField(1);
		filter.setLoginNameForIEqual(dto.getLoginName());
		SmartManUserDTO[] existing = this.factory.getSmartManUserDAO().selectSmartManUser(filter);
		// A single match is allowed only when it is the same record, so resaving a user under its
		// own login name passes. A new user has a null dto id, which equals never matches, so any
		// existing match is rejected.
		if (existing.length == 1 && !existing[0].getId().equals(dto.getId())) {
			PropertyValueAlreadyExistException e = new PropertyValueAlreadyExistException("Value already exists, loginname=\"" + dto.getLoginName() + "\", customerId=" + this.customerId);
			e.setPropertyKey("LoginName");
			throw e;
		}
		else if (existing.length > 1) {
			PropertyValueAlreadyExistException e = new PropertyValueAlreadyExistException("Value already exists, loginname=\"" + dto.getLoginName() + "\", customerId=" + this.customerId);
			e.setPropertyKey("LoginName");
			throw e;
		}
	}

	/**
	 * Gets a filtered and sorted list of smartman users. The given filter is
	 * enriched by the session customer id.
	 * 
	 * @param filter
	 *            the filter of the smartman user object
	 * @return a array of smartman users
	 * @throws PersistenceException
	 *             if a database access error ocurred
	 * @throws UnknownException
	 *             if another error ocurred
	 */
	public SmartManUser[] getList(SmartManUserSortFilter filter) throws PersistenceException, UnknownException {
		if (filter == null) {
			filter = new SmartManUserSortFilter();
		}
		filter.setCustomer(this.customerId);
		// Each method runs its own transaction on the shared factory and always commits or rolls
		// back before returning or throwing.
		this.factory.beginTransaction();
		SmartManUserDTO[] resultDto;
		try {
			resultDto = this.factory.getSmartManUserDAO().selectSmartManUser(filter);
			this.factory.commitTransaction();
		}
		catch (SelectException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not create list of smartMan users, filter=\"" + filter + "\"", e);
		}
		catch (IllegalArgumentException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (Throwable t) {
			this.factory.rollbackTransaction();
			throw new UnknownException("Could not create list of smartMan users, filter=\"" + filter + "\"", t);
		}
		// The customer is removed from the caller's filter again only on success, so a filter the
		// caller passed in can be reused. On failure it keeps this BO's customer.
		filter.resetCustomer();
		SmartManUser[] result = new SmartManUser[resultDto.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new SmartManUser(resultDto[i]);
		}

		return result;
	}

	/**
	 * Checks, how many records would be returned by the given filter.
	 * 
	 * @param filter
	 *            the filter of the smartman user object
	 * @return number of smartman users found
	 * @throws PersistenceException
	 *             if a database access error ocurred
	 * @throws UnknownException
	 *             if another error ocurred
	 */
	public long getCount(SmartManUserSortFilter filter) throws PersistenceException, UnknownException {
		if (filter == null) {
			filter = new SmartManUserSortFilter();
		}
		filter.setCustomer(this.customerId);
		this.factory.beginTransaction();
		long result;
		try {
			result = this.factory.getSmartManUserDAO().countSmartManUser(filter);
			this.factory.commitTransaction();
		}
		catch (CountException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not get number of smartMan users, filter=\"" + filter + "\"", e);
		}
		catch (IllegalArgumentException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (Throwable t) {
			this.factory.rollbackTransaction();
			throw new UnknownException("Could get number of smartMan users, filter=\"" + filter + "\"", t);
		}
		filter.resetCustomer();
		return result;
	}

	/**
	 * Gets a smartman user with the specified id.
	 * 
	 * @param id
	 *            smartman user's id
	 * @return a filled smartman user object
	 * @throws SmartManUserNotFoundException
	 *             if smartman user is not found
	 * @throws PersistenceException
	 *             if a database access error ocurred
	 * @throws UnknownException
	 *             if another error ocurred
	 */
	public SmartManUser getDetailed(Integer id) throws PersistenceException, UnknownException, SmartManUserNotFoundException {
		this.factory.beginTransaction();
		SmartManUserDTO userDto = null;
		try {
			userDto = this.factory.getSmartManUserDAO().findSmartManUser(id);
			// Users without a customer, and users of the MTA customer, can be read by any
			// customer; all others only by their own.
			if (userDto.getCustomerId() != null && !userDto.getCustomerId().equals(Customer.MTA_CUSTOMER_ID) && !userDto.getCustomerId().equals(this.customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" + this.customerId + " for smartman user with customerId=" + userDto.getCustomerId());
			}
			this.factory.commitTransaction();
		}
		catch (IllegalObjectAccessException e) {
			this.factory.rollbackTransaction();
			// A cross-customer read is reported as PersistenceException, not
			// SmartManUserNotFoundException.
			throw new PersistenceException("load access not allowed", e);
		}
		catch (DtoNotFoundException e) {
			this.factory.rollbackTransaction();
			throw new SmartManUserNotFoundException("Could not find smartMan user, id=\"" + id + "\"", e);
		}
		catch (FindException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not get smartMan user , id=\"" + id + "\"", e);
		}
		catch (IllegalArgumentException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (Throwable t) {
			this.factory.rollbackTransaction();
			throw new UnknownException("Could not get smartMan user, id=\"" + id + "\"", t);
		}
		return new SmartManUser(userDto);
	}

	/**
	 * Stores a smartman user. If it's a new one the method assigns it to the
	 * user's customer.
	 * 
	 * @param user
	 *            the smartman user to store
	 * @param savedBy
	 *            name of the saving user
	 * @throws PersistenceException
	 *             if a database access error occurred
	 * @throws UnknownException
	 *             if another error occurred
	 * @throws PropertyCheckException
	 *             if a login name already exists
	 */
	public void setDetailed(SmartManUser user, String savedBy) throws PersistenceException, UnknownException, PropertyCheckException {
		// The customer is forced before the name check, so uniqueness is tested within this BO's
		// customer and a user cannot be saved under another customer.
		user.getSmartManUserDTO().setCustomerId(this.customerId);
		this.factory.beginTransaction();
		try {
			this.checkLoginName(user.getSmartManUserDTO());
			if (user.getId() == null) {
				// A new user's password is taken to be plain text and is always hashed, unlike the
				// update path below.
				String hash = UserPasswordUtils.hashPasswordPBKDF2(user.getPassword());
				user.setPassword(hash);
				user.setLastPasswordChange(new Date());
				// The stored hash is also pushed into the history, so the current password already
				// counts as a previous one.
				user.addPreviousPassword(hash);
				user.setFailedLogins(Integer.valueOf(0));
				this.factory.getSmartManUserDAO().insertSmartManUser(user.getSmartManUserDTO(), savedBy);
			}
			else {
				SmartManUserDTO existing = this.factory.getSmartManUserDAO().findSmartManUser(user.getId());
				if (existing.getCustomerId() != null && !existing.getCustomerId().equals(this.customerId)) {
					throw new IllegalObjectAccessException("illegal method access with customerId=" + this.customerId + " for smartman user with customerId=" + existing.getCustomerId());
				}
				// On update, a value that is already an MD5, SSHA1 or PBKDF2 hash is kept
				// unchanged; anything else is taken to be a new plain password and is hashed. Only
				// then are the change date, history and failed-login count reset.
				if (!UserPasswordUtils.isMD5Hash(user.getPassword()) && !UserPasswordUtils.isSSHA1Hash(user.getPassword()) && !UserPasswordUtils.isPBKDF2Hash(user.getPassword())) {
					String hash = UserPasswordUtils.hashPasswordPBKDF2(user.getPassword());
					user.setPassword(hash);
					user.setLastPasswordChange(new Date());
					user.addPreviousPassword(hash);
					user.setFailedLogins(Integer.valueOf(0));
				}
				this.factory.getSmartManUserDAO().updateSmartManUser(user.getSmartManUserDTO(), savedBy);
			}
			this.factory.commitTransaction();
		}
		catch (InsertException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not store smartMan user , user=\"" + user + "\"", e);
		}
		catch (UpdateException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not store smartMan user , user=\"" + user + "\"", e);
		}
		catch (IllegalArgumentException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (IllegalObjectAccessException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("store access not allowed", e);
		}
		catch (PropertyCheckException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (Throwable t) {
			this.factory.rollbackTransaction();
			throw new UnknownException("Could not store smartMan user , user=\"" + user + "\"", t);
		}
	}

	/**
	 * Deletes the smartman users with the specified ids in one transaction.
	 * 
	 * @param ids
	 *            ids of the users to delete
	 * @param deletedBy
	 *            name of the deleting user
	 * @throws PersistenceException
	 *             if a database access error occurred
	 * @throws UnknownException
	 *             if another error occurred
	 */
	public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
		this.factory.beginTransaction();
		try {
			// All deletions share one transaction; any failure rolls back every user removed
			// earlier in the loop.
			for (int i = 0; i < ids.length; i++) {
				this.doRemove(ids[i], deletedBy);
			}
			this.factory.commitTransaction();
		}
		catch (DeleteException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not delete smartMan users, ids=\"" + Arrays.toString(ids) + "\"", e);
		}
		catch (IllegalArgumentException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (Throwable t) {
			this.factory.rollbackTransaction();
			throw new UnknownException("Could not delete smartMan users, ids=\"" + Arrays.toString(ids) + "\"", t);
		}
	}

	/**
	 * Deletes a smartman user with the specified id.
	 * 
	 * @param id
	 *            id of the user to delete
	 * @param deletedBy
	 *            String
	 * @throws PersistenceException
	 *             if a database access error occurred
	 * @throws UnknownException
	 *             if another error occurred
	 */

	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
		this.factory.beginTransaction();
		try {
			this.doRemove(id, deletedBy);
			this.factory.commitTransaction();
		}
		catch (DeleteException e) {
			this.factory.rollbackTransaction();
			throw new PersistenceException("Could not delete smartMan user, id=\"" + id + "\"", e);
		}
		catch (IllegalArgumentException e) {
			this.factory.rollbackTransaction();
			throw e;
		}
		catch (Throwable t) {
			this.factory.rollbackTransaction();
			throw new UnknownException("Could not delete smartMan user, id=\"" + id + "\"", t);
		}
	}

	private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		SmartManUserDAO userDao;
		userDao = this.factory.getSmartManUserDAO();
		try {
			SmartManUserDTO user = userDao.findSmartManUser(id);
			// Unlike getDetailed, there is no MTA exception here: only users without a customer,
			// or of this customer, may be deleted.
			if (user.getCustomerId() != null && !user.getCustomerId().equals(this.customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" + this.customerId + " for smartman user with customerId=" + user.getCustomerId());
			}
		}
		catch (IllegalObjectAccessException e) {
			throw new DeleteException("delete access not allowed", e);
		}
		catch (Throwable e) {
			throw new DeleteException("could not verify smartman user's customerId against accessor's customerId", e);
		}
		userDao.deleteSmartManUser(id, deletedBy);
	}

	/**
	 * Getter for property customerId.
	 * 
	 * @return Value of property customerId.
	 */
	public Integer getCustomerId() {
		return this.customerId;
	}

	/**
	 * Setter for property customerId.
	 * 
	 * @param customerId
	 *            New value of property customerId.
	 */
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
}
