/*
 * Customer-scoped business operations on transitions (jobs): listing, counting, loading, updating,
 * removing, fetching download files, history and client command results. Most public methods open
 * a transaction on the shared factory, call one or more DAOs, commit on success, and on failure
 * roll back and wrap DAO exceptions in PersistenceException or UnknownException;
 * IllegalArgumentException is rethrown unwrapped. The customerId field scopes every filter and
 * access check, so setCustomerId is meant to be called before the other methods; a stored
 * transition with a null customer passes the checks. Removals go through doRemove, which deletes
 * the transition, a flagged linked MO and the related client commands in that order.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TransitionNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.TransitionHistoryDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransitionBO {
	private static final Log logger = LogFactory.getLog(TransitionBO.class);
	/**
	 * Relative directory "Download" plus the platform separator (for example "Download/" on Unix);
	 * getDownloadFile passes it to fileDataDao.getFile as the target directory.
	 */
	public final static String PATH_DOWNLOAD = new StringBuilder("Download").append(
			java.io.File.separator).toString();
	
	/**
	 * Customer every query and access check is scoped to; it stays null until setCustomerId is
	 * called, and with null any transition that has a non-null customer fails the ownership
	 * checks.
	 */
	Integer customerId;
	SmDAOFactory factory;
	FileDataDAO fileDataDao;


	/**
	 * Takes the DAO factory and file data DAO from the BoUtil singleton.
	 */
	public TransitionBO() {
		factory = BoUtil.getInstance().getCoreDaoFactory();
		fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
	}

	/**
	 * Rejects a null factory but stores a null fileDataDao as given; fileDataDao is only used by
	 * getDownloadFile and by the RcsMoBO built in doRemove.
	 */
	TransitionBO(SmDAOFactory factory, FileDataDAO fileDataDao) {
		if (factory == null)
			throw new IllegalArgumentException("Factory cannot be null");

		this.factory = factory;
		this.fileDataDao = fileDataDao;
	}

	/**
	 * Gibt eine Liste von Transitions unter Angabe der Filter-/Sortierregeln zurück. 
	 */
	public Transition[] getList(TransitionSortFilter filter)
			throws PersistenceException, UnknownException {

		// A null filter is replaced by a default one, so callers may pass null to list without
		// restrictions other than the customer.
		if (filter == null)
			filter = new TransitionSortFilter();

		// Overwrites any customer the caller put in the filter with this BO's customer before the
		// DAO sees it.
		filter.setCustomer(customerId);

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		TransitionDTO[] resultDto;
		try {
			resultDto = factory.getTransitionDAO().selectTransition(filter);
			// The transaction is committed before the DTOs are wrapped. filter.resetCustomer below
			// runs only on this success path, so after an exception the caller's filter still
			// carries the customer.
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder(
							"Could not create list of transitions, filter=\"")
							.append(filter).append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			// Rethrown as is after the rollback; without this clause the Throwable branch below
			// would wrap it in UnknownException.
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(
					new StringBuilder(
							"Could not create list of transitions, filter=\"")
							.append(filter).append("\"").toString(), t);
		}
		/* END TRANSACTION */
		filter.resetCustomer();

		// One Transition per DTO in DAO order; an empty DTO array yields an empty result.
		Transition[] result = new Transition[resultDto.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Transition(resultDto[i]);
		}

		return result;
	}

	/**
	 * Gibt die Anzahl der Transitions unter Angabe der Filter-/Sortierregeln zurück.
	 */
	public long getCount(TransitionSortFilter filter)
			throws PersistenceException, UnknownException {

		// Same null-filter, customer scoping and transaction handling as getList, but the DAO
		// returns only the number of matching rows.
		if (filter == null)
			filter = new TransitionSortFilter();

		filter.setCustomer(customerId);

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		long result;
		try {
			result = factory.getTransitionDAO().countTransition(filter);
			factory.commitTransaction();
		} catch (CountException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder(
							"Could not get number of transitions, filter=\"")
							.append(filter).append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(
					new StringBuilder(
							"Could get number of transitions, filter=\"")
							.append(filter).append("\"").toString(), t);
		}
		/* END TRANSACTION */

		filter.resetCustomer();
		return result;
	}

	/**
	 * Löscht Aufträge, ihre Client-Kommandos und ggf. die im Auftrag referenzierte RCSMO. 
	 */
	public void remove(Integer[] ids, String deletedBy) throws PersistenceException,
			UnknownException {

		// All ids are removed inside one transaction: if any id fails to load or delete, the
		// rollback also undoes the removals already done for the earlier ids in the array.
		TransitionDAO transitionDao = factory.getTransitionDAO();

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		try {
			// The loop is inside the try, so a null ids array ends in the Throwable branch with a
			// rollback and an UnknownException.
			for (int i = 0; i < ids.length; i++) {
				TransitionDTO transitionDto = transitionDao
						.findTransition(ids[i]);
				// Ownership is checked inside doRemove, so one id belonging to another customer
				// aborts the whole batch with a PersistenceException.
				doRemove(transitionDto, deletedBy);
			}
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder("Could not delete transitions, ids=\"")
							.append(ids).append("\"").toString(), e);
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder("Could not delete transitions, id=\"")
							.append(ids).append("\"").toString(), e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder("Could not delete transitions, id=\"")
							.append(ids).append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(
					new StringBuilder("Could not delete transitions, ids=\"")
							.append(ids).append("\"").toString(), t);
		}
		/* END TRANSACTION */
	}

	/**
	 * Same lookup and removal as remove(Integer, String), but it never begins, commits or rolls
	 * back; the caller owns the transaction and decides what to do with the exceptions thrown
	 * here.
	 */
	void removeInTransaction(Integer id, String deletedBy) throws PersistenceException,
			UnknownException {

		TransitionDAO transitionDao = factory.getTransitionDAO();
		try {
			TransitionDTO transitionDto = transitionDao
					.findTransition(id);
			doRemove(transitionDto, deletedBy);
		} catch (DeleteException e) {
			throw new PersistenceException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), e);
		} catch (DtoNotFoundException e) {
			throw new PersistenceException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), e);
		} catch (FindException e) {
			throw new PersistenceException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Throwable t) {
			throw new UnknownException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), t);
		}
	}

	/**
	 * Removes a single transition in its own transaction, mapping exceptions exactly like the
	 * batch variant.
	 */
	public void remove(Integer id, String deletedBy) throws PersistenceException,
			UnknownException {

		TransitionDAO transitionDao = factory.getTransitionDAO();

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		try {
			TransitionDTO transitionDto = transitionDao
					.findTransition(id);
			doRemove(transitionDto, deletedBy);
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), e);
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(
					new StringBuilder("Could not delete transition, id=\"").append(id)
							.append("\"").toString(), t);
		}
		/* END TRANSACTION */
	}

	/**
	 * Order of work: access check and transition delete, then the linked MO if it carries the
	 * deletion flag, then the client commands whose foreign id is the transition id with type 1,
	 * and finally, for a WinMobileConvertedProfile MO, the commands whose foreign id is the MO id
	 * with type 0.
	 */
	private void doRemove(TransitionDTO dto, String deletedBy)
			throws IllegalArgumentException, DeleteException, DtoNotFoundException,
			FindException, PersistenceException, UnknownException,
			WrongRcsMoTypeException, IOException, SelectException {
		// delete job
		TransitionDAO transitionDao = factory.getTransitionDAO();

		// A transition without a customer may be deleted by any customer; otherwise the stored
		// customer must equal this BO's. A mismatch surfaces as a DeleteException wrapping an
		// IllegalObjectAccessException, which the callers turn into a PersistenceException.
		if (dto.getCustomerId() == null || dto.getCustomerId().equals(customerId)) {
			transitionDao.deleteTransition(dto, deletedBy);
		} else {
			throw new DeleteException("delete access not allowed",
					new IllegalObjectAccessException(new StringBuilder(
							"illegal method access with customerId=").append(customerId)
							.append(" for transition with customerId=")
							.append(dto.getCustomerId()).toString()));
		}

		// delete the connected MO if it is marked for deletion with the transition
		RcsMoDTO moDto = null;
		try {
			// A DtoNotFoundException from this lookup is swallowed below, so a transition whose MO
			// no longer exists still gets its commands removed, and moDto stays null so the final
			// MO-command block is skipped.
			moDto = factory.getRcsMoDAO().findRcsMo(dto.getRcsobjectId());

			// Properties are scanned for key "DeleteWithTransition" with value "1"; the first
			// match removes the MO and the break stops the scan, so the MO is removed at most
			// once.
			Iterator<RcsMoPropertyDTO> iter = moDto.getRcsmoProperties().iterator();
			RcsMoPropertyDTO propDto;

			while (iter.hasNext()) {
				propDto = iter.next();
				if (propDto.getPropertyKey().equals("DeleteWithTransition")
						&& propDto.getValue().equals("1")) {

					// The RcsMoBO gets the same factory, file DAO and customer id, so the MO
					// removal runs through this factory's open transaction and under the same
					// ownership scope.
					RcsMoBO bo = new RcsMoBO(factory, fileDataDao);
					bo.setCustomerId(customerId);
					bo.removeInTransaction(moDto.getId(), deletedBy);
					break;
				}
			}
		} catch (DtoNotFoundException e) {
			// ignore
		}

		// delete all connected commands
		ClientCommandDAO ccDao = factory.getClientCommandDAO();
		// Type 1 together with the transition id as foreign id selects the commands of this
		// transition; getResult uses the same filter values to read them.
		ClientCommandFilter filter = new ClientCommandFilter();
		filter.setForeignId(dto.getId());
		filter.setType(new Integer(1));
		ClientCommandDTO[] results = ccDao.selectClientCommand(filter);

		for (int i = 0; i < results.length; i++) {
			ccDao.deleteClientCommand(results[i], deletedBy);
		}

		// The filter object is reused, with foreign id and type overwritten. The in-memory moDto
		// is still used for its id and type even when the MO itself was removed above.
		if (moDto != null && moDto.getObjectType().equals("WinMobileConvertedProfile")) {
			filter.setForeignId(moDto.getId());
			filter.setType(new Integer(0));
			results = ccDao.selectClientCommand(filter);

			for (int i = 0; i < results.length; i++) {
				ccDao.deleteClientCommand(results[i], deletedBy);
			}

			return;
		}
	}

	public Integer getCustomerId() {
		return customerId;
	}

	/**
	 * Sets the customer used by every later call on this instance; it is not reset by any method.
	 */
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	/**
	 * Gibt eine Datei für Downloads unter dem Auftrag zurück.
	 */
	public java.io.File getDownloadFile(Integer id, String fileName)
			throws WrongRcsMoTypeException, PersistenceException,
			FileNotFoundException, ObjectNotFoundException, UnknownException {

		// Steps: load the transition, check ownership, load its MO, check the MO type, select the
		// MO's files and fetch the first one whose name matches into PATH_DOWNLOAD, all in one
		// transaction.
		java.io.File result = null;
		TransitionDAO transitionDao = factory.getTransitionDAO();

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		try {
			TransitionDTO transitionDto = transitionDao
					.findTransition(id);
			// Same ownership rule as the other read methods: a null stored customer passes,
			// otherwise it must equal this BO's customer.
			if (transitionDto.getCustomerId() != null
					&& !transitionDto.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException(new StringBuilder(
						"illegal method access with customerId=").append(customerId)
						.append(" for transition with customerId=")
						.append(transitionDto.getCustomerId()).toString());
			}
			RcsMoDTO moDto = factory.getRcsMoDAO().findRcsMo(
					transitionDto.getRcsobjectId());
			// only file, iphone profile and iOS MDM bootstrap objects can have files
			if (!(moDto.getObjectType().equals("File")
					|| moDto.getObjectType().equals("IphoneProfile") || moDto
						.getObjectType().equals("IOSMDMBootstrap"))) {
				// Thrown inside the try and rethrown unchanged by its own catch clause after the
				// rollback.
				throw new WrongRcsMoTypeException(new StringBuilder(
						"RcsMo has wrong type, transition=\"").append(transitionDto)
						.append("\", rcsMo=\"").append(moDto).append("\"").toString());
			}

			FileFilter filter = new FileFilter();
			filter.setRcsObjectId(moDto.getId());
			// All file rows of the MO are selected; the name match happens in memory below.
			FileDTO[] fileDto = factory.getFileDAO().selectFile(filter);

			boolean found = false;
			for (int i = 0; i < fileDto.length; i++) {
				// The match ignores case, so "Setup.CAB" finds a row stored as "setup.cab", and
				// the first matching row wins. A null fileName never matches, since
				// equalsIgnoreCase(null) is false, and ends in ObjectNotFoundException.
				if (fileDto[i].getFile().equalsIgnoreCase(fileName)) {

					result = fileDataDao.getFile(transitionDto, moDto, fileDto[i],
							new java.io.File(PATH_DOWNLOAD));
					found = true;
					break;
				}
			}

			// Thrown inside the try; the ObjectNotFoundException clause below rolls back and
			// rethrows it so the Throwable branch does not wrap it.
			if (!found) {
				throw new ObjectNotFoundException(new StringBuilder(
						"Could not get download file for transition, id=\"").append(id)
						.append("\", fileName=\"").append(fileName).append("\"")
						.toString());
			}

			// Committed only after the file was fetched, so any failure from fileDataDao.getFile
			// rolls the transaction back.
			factory.commitTransaction();
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction();
			// An ownership violation is reported as a PersistenceException rather than as a
			// not-found error.
			throw new PersistenceException("load access not allowed", e);
		} catch (WrongRcsMoTypeException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (DtoNotFoundException e) {
			// A missing transition or a missing MO both end here and are reported as
			// ObjectNotFoundException.
			factory.rollbackTransaction();
			throw new ObjectNotFoundException(new StringBuilder(
					"Could not get download file for transition, id=\"").append(id)
					.append("\", fileName=\"").append(fileName).append("\"")
					.toString(), e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(new StringBuilder(
					"Could not get download file for transition, id=\"").append(id)
					.append("\", fileName=\"").append(fileName).append("\"")
					.toString(), e);
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(new StringBuilder(
					"Could not get download file for transition, id=\"").append(id)
					.append("\", fileName=\"").append(fileName).append("\"")
					.toString(), e);
		} catch (FileNotFoundException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (ObjectNotFoundException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(new StringBuilder(
					"Could not get download file for transition, id=\"").append(id)
					.append("\", fileName=\"").append(fileName).append("\"")
					.toString(), t);
		}
		/* END TRANSACTION */
		return result;
	}

	/**
	 * Loads one transition under the usual ownership rule; a missing row becomes
	 * TransitionNotFoundException and a foreign one becomes PersistenceException.
	 */
	public Transition getDetailed(Integer id) 
			throws TransitionNotFoundException,	PersistenceException, UnknownException {
		TransitionDTO resultDto;

		/* BEGIN TRANSACTION */
		factory.beginTransaction();
		try {
			resultDto = factory.getTransitionDAO().findTransition(id);
			
			if (resultDto.getCustomerId() != null
					&& !resultDto.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException(new StringBuilder(
						"illegal method access with customerId=").append(customerId)
						.append(" for transition with customerId=")
						.append(resultDto.getCustomerId()).toString());
			}

			factory.commitTransaction();
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("load access not allowed", e);
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new TransitionNotFoundException(new StringBuilder(
					"Could not get transition , id=\"").append(id).append("\"")
					.toString(), e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(new StringBuilder(
					"Could not get transition , id=\"").append(id).append("\"")
					.toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(new StringBuilder(
					"Could not get transition, id=\"").append(id).append("\"")
					.toString(), t);
		}
		/* END TRANSACTION */

		return new Transition(resultDto);
	}

	public void setDetailed(Transition transition, String savedBy)
			throws PersistenceException, UnknownException {
		
		TransitionDAO transitionDao = factory.getTransitionDAO();
		// Read before the transaction starts, so a null transition throws NullPointerException
		// without any begin or rollback.
		TransitionDTO transitionDto = transition.getTransitionDTO();

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		// commitTransaction is called after this try block, so an exception from the commit itself
		// is neither rolled back nor wrapped here.
		try {
			// Only existing transitions can be saved here. The IllegalObjectAccessException has no
			// own catch clause in this method, so it reaches the generic clauses instead of being
			// mapped to "load access not allowed" as in the read methods.
			if (transitionDto.getId() == null) {
				throw new IllegalObjectAccessException(
						new StringBuilder(
								"cannot create new transition via BO layer, transition=\"")
								.append(transition).append("\"").toString());
			} else {
				// Ownership is checked against the stored row, not against the customer in the
				// incoming DTO.
				TransitionDTO storedDto = transitionDao
						.findTransition(transitionDto.getId());
				if (storedDto.getCustomerId() != null
						&& !storedDto.getCustomerId().equals(customerId)) {
					throw new IllegalObjectAccessException(new StringBuilder(
							"illegal method access with customerId=").append(customerId)
							.append(" for transition with customerId=")
							.append(storedDto.getCustomerId()).toString());
				}
				// The incoming DTO's customer is overwritten with this BO's. For example, a stored
				// transition with customer null saved by a BO with customer 7 is written with
				// customer 7.
				transitionDto.setCustomerId(customerId);
				transitionDao.updateTransition(transitionDto, savedBy);
			}
		} catch (UpdateException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(new StringBuilder(
					"Could not store transition, transition=\"").append(transition)
					.append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(new StringBuilder(
					"Could not store transition, transition=\"").append(transition)
					.append("\"").toString(), t);
		}
		/* END TRANSACTION */
		factory.commitTransaction();
	}

	/**
	 * Loads the history rows of one transition for this customer in one transaction, then resolves
	 * each row's device and optional device group, each lookup in its own short transaction.
	 */
	public TransitionHistory[] getTransitionHistory(Integer id)
			throws PersistenceException, UnknownException, DeviceNotFoundException, 
			DeviceGroupNotFoundException {

		// Per-call caches keyed by id, so each distinct device or group is fetched once; for
		// example, three rows on the same device cause a single device lookup.
		Map<Integer, DeviceGroupDTO> groupMap = new HashMap<Integer, DeviceGroupDTO>();
		Map<Integer, DeviceDTO> deviceMap = new HashMap<Integer, DeviceDTO>();

		TransitionHistoryFilter filter = new TransitionHistoryFilter();

		filter.setCustomer(customerId);
		filter.setTransitionId(id);

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		TransitionHistoryDTO[] history;
		try {
			history = factory.getTransitionHistoryDAO().selectTransitionHistory(filter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(
					new StringBuilder(
							"Could not create list transition history, transition id=\"")
							.append(id).append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(
					new StringBuilder(
							"Could not create list transition history, transition id=\"")
							.append(id).append("\"").toString(), t);
		}
		/* END TRANSACTION */

		TransitionHistory[] result = new TransitionHistory[history.length];
		for (int i = 0; i < result.length; i++) {

			// Only uncached devices are looked up. A missing device becomes
			// DeviceNotFoundException and stops the whole method, discarding the rows built so
			// far.
			if (!deviceMap.containsKey(history[i].getDeviceId())) {
				factory.beginTransaction();
				try {
					deviceMap.put(
							history[i].getDeviceId(),
							factory.getDeviceDAO().findDevice(
									history[i].getDeviceId()));
					factory.commitTransaction();
				} catch (FindException e) {
					factory.rollbackTransaction();
					throw new PersistenceException(
							new StringBuilder(
									"Could not get device of transition history, transition history id=\"")
									.append(history[i].getId()).append("\"").toString(),
							e);
				} catch (DtoNotFoundException e) {
					factory.rollbackTransaction();
					throw new DeviceNotFoundException(
							new StringBuilder(
									"Could not find device of transition history, transition history id=\"")
									.append(history[i].getId()).append("\"").toString(),
							e);
				} catch (IllegalArgumentException e) {
					factory.rollbackTransaction();
					throw e;
				} catch (Throwable t) {
					factory.rollbackTransaction();
					throw new UnknownException(
							new StringBuilder(
									"Could not create list transition history, transition id=\"")
									.append(id).append("\"").toString(), t);
				}
			}

			// Rows without a group skip the lookup and get a null group; a missing group becomes
			// DeviceGroupNotFoundException.
			if (history[i].getDeviceGroupId() != null
					&& !groupMap.containsKey(history[i].getDeviceGroupId())) {
				factory.beginTransaction();
				try {
					groupMap.put(
							history[i].getDeviceGroupId(),
							factory.getDeviceGroupDAO().findDeviceGroup(
									history[i].getDeviceGroupId()));
					factory.commitTransaction();
				} catch (FindException e) {
					factory.rollbackTransaction();
					throw new PersistenceException(
							new StringBuilder(
									"Could not get device group of transition history, transition history id=\"")
									.append(history[i].getId()).append("\"").toString(),
							e);
				} catch (DtoNotFoundException e) {
					factory.rollbackTransaction();
					throw new DeviceGroupNotFoundException(
							new StringBuilder(
									"Could not find device of transition history, transition history id=\"")
									.append(history[i].getId()).append("\"").toString(),
							e);
				} catch (IllegalArgumentException e) {
					factory.rollbackTransaction();
					throw e;
				} catch (Throwable t) {
					factory.rollbackTransaction();
					throw new UnknownException(
							new StringBuilder(
									"Could not create list transition history, transition id=\"")
									.append(id).append("\"").toString(), t);
				}
			}

			// The TransitionHistory constructor checks that the cached device and group ids match
			// the row's ids and throws IllegalArgumentException otherwise.
			result[i] = new TransitionHistory(history[i],
					deviceMap.get(history[i].getDeviceId()),
					(history[i].getDeviceGroupId() != null) ? groupMap
							.get(history[i].getDeviceGroupId()) : null);
		}

		return result;
	}

	public ClientCommandResult[] getResult(Integer id) throws PersistenceException,
			UnknownException {

		/* BEGIN TRANSACTION */
		factory.beginTransaction();

		// Type 1 with the transition id as foreign id selects the same commands that doRemove
		// deletes for a transition.
		ClientCommandFilter filter = new ClientCommandFilter();
		filter.setForeignId(id);
		filter.setType(new Integer(1));

		ClientCommandDTO[] clientCommand;
		try {
			// The inner try only guards the ownership check: a missing transition is ignored, so
			// commands are still selected for an id with no transition row, and only a transition
			// owned by another customer blocks the read.
			try {
				TransitionDTO transitionDto = factory
						.getTransitionDAO().findTransition(id);
				if (transitionDto.getCustomerId() != null
						&& !transitionDto.getCustomerId().equals(customerId)) {
					throw new IllegalObjectAccessException(new StringBuilder(
							"illegal method access with customerId=").append(customerId)
							.append(" for transition with customerId=")
							.append(transitionDto.getCustomerId()).toString());
				}
			} catch (DtoNotFoundException e) {
				// ignore
			}
			clientCommand = factory.getClientCommandDAO().selectClientCommand(filter);
			factory.commitTransaction();
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("load access not allowed", e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(new StringBuilder(
					"Could not create result list, transition id=\"").append(id)
					.append("\"").toString(), e);
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException(new StringBuilder(
					"Could not create result list, transition id=\"").append(id)
					.append("\"").toString(), e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException(new StringBuilder(
					"Could not create result list, transition id=\"").append(id)
					.append("\"").toString(), t);
		}
		/* END TRANSACTION */

		ClientCommandResult[] result = new ClientCommandResult[clientCommand.length];
		for (int i = 0; i < result.length; i++) {
			// One ClientCommandResult per command DTO, in the order the DAO returned them.
			result[i] = new ClientCommandResult(clientCommand[i]);
		}

		return result;
	}
}
