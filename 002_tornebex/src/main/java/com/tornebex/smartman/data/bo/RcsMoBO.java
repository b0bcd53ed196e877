package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PackageReferenceExistException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsMoBO {

	private final static Log logger = LogFactory.getLog(RcsMoBO.class);

	Integer customerId;
	/**
	 * When both flags are set, client mode wins in getList and getCount.
	 */
	boolean clientMode, commandBundleMode;

	SmDAOFactory factory;
	FileDataDAO fileDataDao;

	private static final String METHOD_REMOVE_PREFIX = "removeRcsMo";
	private static final String METHOD_LOAD_PREFIX = "loadRcsMo";
	private static final String METHOD_SAVE_PREFIX = "saveRcsMo";

	public static final String COMMAND_PARAM_FILE_NAME = "file";
	public static final String COMMAND_INSTALL_PACKAGE = "installPackage";

	public static final String EXTENSION_SIS = "sis";
	public static final String MIMETYPE_SIS = "application/vnd.symbian.install";
	public static final String EXTENSION_SISX = "sisx";
	public static final String MIMETYPE_SISX = "x-epoc/x-sisx-app";
	public static final String EXTENSION_CAB = "cab";
	public static final String MIMETYPE_CAB = "application/vnd.ms-cab-compressed";
	public static final String EXTENSION_MOBILECONFIG = "mobileconfig";
	public static final String MIMETYPE_MOBILECONFIG = "application/x-apple-aspen-config";
	public static final String EXTENSION_APK = "apk";
	public static final String MIMETYPE_APK = "application/vnd.android.package-archive";
	public static final String MIMETYPE_APPLICATIONLINK = "applicationlink";
	public static final String MIMETYPE_FALLBACK = "application/octet-stream";
	public static final String APPLICATION_LINK_FILENAME = "applicationlink.xml";

	public static final String RECOMMENDED_APPLIST_LINK_PARAM_RCSMOID = "rId";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_DEVICEID = "dId";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_CUSTOMERID = "cId";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_AUTH = "auth";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_CREATE_TRANSITION = "task";

	Map<String, Method> methodMap = new HashMap<String, Method>();

	public RcsMoBO() {
		this(BoUtil.getInstance().getCoreDaoFactory(), BoUtil.getInstance().getCoreFileDataDAO());
	}

	public RcsMoBO(SmDAOFactory daoFactory, FileDataDAO fileDataDao) {
		super();
		// Both dependencies are required; the default constructor takes them from BoUtil.
		if (daoFactory == null || fileDataDao == null) {
			throw new IllegalArgumentException("Parameter cannot be null");
		} else {
			this.factory = daoFactory;
			this.fileDataDao = fileDataDao;

			// collect the remove/save/load handlers per rcsmo type, looked up by name later
			Method[] methods = RcsMoBO.class.getDeclaredMethods();
			Method m = null;
			for (int i = 0; i < methods.length; i++) {
				m = methods[i];
				String methodName = m.getName();
				if (methods[i].getName().startsWith(METHOD_REMOVE_PREFIX)
						&& methods[i].getParameterTypes().length == 3
						&& RcsMoDAO.class.isAssignableFrom(methods[i].getParameterTypes()[0])
						&& RcsMoDTO.class.isAssignableFrom(methods[i].getParameterTypes()[1])
						&& void.class.isAssignableFrom(methods[i].getReturnType())) {

					// Remove handlers take a DAO, a DTO and one more argument, and return void.
					methodMap.put(methodName, methods[i]);

				} else if (methods[i].getName().startsWith(METHOD_SAVE_PREFIX)
						&& methods[i].getParameterTypes().length == 3
						&& RcsMoDAO.class.isAssignableFrom(methods[i].getParameterTypes()[0])
						&& RcsMo.class.isAssignableFrom(methods[i].getParameterTypes()[1])
						&& void.class.isAssignableFrom(methods[i].getReturnType())) {

					// Save handlers take a RcsMo as the second argument, not a DTO.
					methodMap.put(methodName, methods[i]);

				} else if (methods[i].getName().startsWith(METHOD_LOAD_PREFIX)
						&& methods[i].getParameterTypes().length == 2
						&& RcsMoDAO.class.isAssignableFrom(methods[i].getParameterTypes()[0])
						&& RcsMoDTO.class.isAssignableFrom(methods[i].getParameterTypes()[1])
						&& RcsMo.class.isAssignableFrom(methods[i].getReturnType())) {

					// Load handlers take two arguments and must return an RcsMo.
					methodMap.put(methodName, methods[i]);
				}
			}
		}
	}


	public RcsMo[] getList(RcsMoSortFilter rcsMoFilter) throws PersistenceException, UnknownException {
		RcsMoDTO rcsMoDtos[];
		if (rcsMoFilter == null) {
			rcsMoFilter = new RcsMoSortFilter();
		}
		// The filter is changed in place with this BO's customer and mode, then reset after the
		// query, so a filter the caller passes in comes back without customer or mode set.
		rcsMoFilter.setCustomer(customerId);
		if (isClientMode()) {
			rcsMoFilter.setClientMode();
		} else if (isCommandBundleMode()) {
			rcsMoFilter.setCommandBundleMode();
		} else {
			rcsMoFilter.resetClientAndCommandBundleMode();
		}

		factory.beginTransaction();
		try {
			RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
			rcsMoDtos = rcsMoDao.selectRcsMo(rcsMoFilter);
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not create list of rcsmos, filter=\"" + rcsMoFilter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not create list of rcsmos, filter=\"" + rcsMoFilter + "\"", t);
		}

		// This reset is skipped when the query throws, so on failure the caller's filter keeps the
		// customer and mode settings.
		rcsMoFilter.resetCustomer();
		if (isClientMode() || isCommandBundleMode()) {
			rcsMoFilter.resetClientAndCommandBundleMode();
		}

		RcsMo result[] = new RcsMo[rcsMoDtos.length];
		for (int i = 0; i < result.length; i++) {
			// Creates one RcsMo per row in query order; an empty result gives an empty array,
			// never null.
			result[i] = new RcsMo(rcsMoDtos[i]);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("result length: " + result.length);
		}
		return result;
	}

	public long getCount(RcsMoSortFilter rcsMoFilter) throws PersistenceException, UnknownException {
		long result = 0;
		if (rcsMoFilter == null) {
			rcsMoFilter = new RcsMoSortFilter();
		}
		rcsMoFilter.setCustomer(customerId);
		if (isClientMode()) {
			rcsMoFilter.setClientMode();
		} else if (isCommandBundleMode()) {
			rcsMoFilter.setCommandBundleMode();
		} else {
			rcsMoFilter.resetClientAndCommandBundleMode();
		}

		if (logger.isTraceEnabled()) {
			logger.trace("getCount: filter = " + rcsMoFilter.toString());
		}

		factory.beginTransaction();
		try {
			RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
			result = rcsMoDao.countRcsMo(rcsMoFilter);
			factory.commitTransaction();
		} catch (CountException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get number of rcsmos, filter=\"" + rcsMoFilter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could get number of rcsmos, filter=\"" + rcsMoFilter + "\"", t);
		}
		rcsMoFilter.resetCustomer();
		if (isClientMode() || isCommandBundleMode()) {
			rcsMoFilter.resetClientAndCommandBundleMode();
		}
		return result;
	}

	
	
	//remove list of rcs objects
	public void remove(Integer[] rcsMoIds, String deletedBy) throws PersistenceException, UnknownException,
			WrongRcsMoTypeException, IllegalArgumentException, TransitionExistException, IOException, PackageReferenceExistException, ReferencedFromSSPException, MtaRcsMoReferenceException, ReferencedFromComplianceViolationActionException {

		// All ids share one transaction, so one refused or failing id rolls back the deletions
		// already done for earlier ids in the array.
		factory.beginTransaction();
		try {
			// A null array throws NullPointerException here, which ends up wrapped as
			// UnknownException. An empty array commits an empty transaction.
			for (int i = 0; i < rcsMoIds.length; i++) {
				doRemove(rcsMoIds[i], deletedBy);
			}
			factory.commitTransaction();
		} catch (MtaRcsMoReferenceException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (ReferencedFromSSPException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (ReferencedFromComplianceViolationActionException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (DaoException e) {
			factory.rollbackTransaction();
			// The array is concatenated directly, so the message holds the array's identity
			// string, not the ids.
			throw new PersistenceException("Could not delete rcsmos, ids=\"" + rcsMoIds + "\"", e);
		} catch (IOException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (WrongRcsMoTypeException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (TransitionExistException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (UnknownException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (PackageReferenceExistException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not delete rcsmos, ids=\"" + rcsMoIds + "\"", t);
		}
	}
	
	
	//remove single rcs object
	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException,
			WrongRcsMoTypeException, IllegalArgumentException, TransitionExistException, IOException, PackageReferenceExistException, ReferencedFromSSPException, MtaRcsMoReferenceException, ReferencedFromComplianceViolationActionException {
		factory.beginTransaction();
		try {

			doRemove(id, deletedBy);

			factory.commitTransaction();

		} catch (MtaRcsMoReferenceException e) {
			factory.rollbackTransaction();
			throw (MtaRcsMoReferenceException) e;
		} catch (ReferencedFromSSPException e) {
			factory.rollbackTransaction();
			throw (ReferencedFromSSPException) e;
		} catch (ReferencedFromComplianceViolationActionException e) {
			factory.rollbackTransaction();
			throw (ReferencedFromComplianceViolationActionException) e;
		} catch (DaoException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not delete rcsmo, id=\"" + id + "\"", e);
		} catch (IOException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (TransitionExistException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (PackageReferenceExistException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (WrongRcsMoTypeException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (UnknownException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not delete rcsmo, id=\"" + id + "\"", t);
		}

	}

	/**
	 * Runs inside a transaction the caller has already opened and neither commits nor rolls back;
	 * the caller must do that. Reference exceptions that are not declared here arrive wrapped as
	 * UnknownException.
	 */
	void removeInTransaction(Integer id, String deletedBy) throws PersistenceException, UnknownException,
			WrongRcsMoTypeException, IOException {
		try {

			doRemove(id, deletedBy);

		} catch (DaoException e) {
			throw new PersistenceException("Could not delete rcsmo, id=\"" + id + "\"", e);
		} catch (IOException e) {
			throw (IOException) e;
		} catch (WrongRcsMoTypeException e) {
			throw (WrongRcsMoTypeException) e;
		} catch (UnknownException e) {
			throw (UnknownException) e;
		} catch (IllegalArgumentException e) {
			throw (IllegalArgumentException) e;
		} catch (Throwable t) {
			throw new UnknownException("Could not delete rcsmo, id=\"" + id + "\"", t);
		}
	}

	//internal atomic Rcs object removal
	private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DaoException, IOException,
			WrongRcsMoTypeException, TransitionExistException, UnknownException, PackageReferenceExistException, ReferencedFromSSPException, MtaRcsMoReferenceException, ReferencedFromComplianceViolationActionException {
		RcsMoDAO rcsMoDao = factory.getRcsMoDAO();

		RcsMoDTO rcsMoDto = null;
		try {
			rcsMoDto = rcsMoDao.findRcsMo(id);
			// An object with a null customerId passes this check for any accessor; only an object
			// owned by a different customer is refused.
			if (rcsMoDto.getCustomerId() != null && !rcsMoDto.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId
						+ " for rcsmo with customerId=" + rcsMoDto.getCustomerId());
			}
		} catch (IllegalObjectAccessException e) {
			throw new DeleteException("delete access not allowed", e);
		} catch (Throwable e) {
			throw new DeleteException("could not verify rcs mo's customerId against accessor's customerId", e);
		}

		RcsMo mo = new RcsMo(rcsMoDto);
		// The reference checks against task bundles, command bundles and MTA assignments run only
		// for visible objects; invisible ones skip straight to the transition check.
		if(mo.getInvisible() == null || !mo.getInvisible()){
			
			
			//check if this rcs mo is used in a package of type "TaskBundle" of the customer who wants to delete it
			RcsMoSortFilter taskBundleRcsMoFilter = new RcsMoSortFilter();
			taskBundleRcsMoFilter.setCustomer(customerId);
			taskBundleRcsMoFilter.setType("TaskBundle");
			taskBundleRcsMoFilter.setInvisible(false);
			//get all task bundles
			RcsMoDTO[] taskBundleRcsMoDTOs= factory.getRcsMoDAO().selectRcsMo(taskBundleRcsMoFilter);
			TaskBundleTaskFilter taskFilter = new TaskBundleTaskFilter();
			taskFilter.setCustomer(customerId);
			for(RcsMoDTO taskBundleRcsMoDTO : taskBundleRcsMoDTOs){
				TaskBundleTaskDAO taskBundleDao = factory.getTaskBundleTaskDAO();
				taskFilter.setForeignId(taskBundleRcsMoDTO.getId());
				TaskBundleTaskDTO taskDtos[];
				taskDtos = taskBundleDao.selectTaskBundleTask(taskFilter);
				for(TaskBundleTaskDTO taskDTO : taskDtos) {
					// Any task of any visible task bundle of this customer that points at this
					// object blocks deletion.
					if(taskDTO.getRcsObjectId() != null && taskDTO.getRcsObjectId().equals(mo.getId())) {
						if(logger.isDebugEnabled()){
							logger.debug("found task of type \"" + taskDTO.getWizardType() + "\" which references the RcsMo");
						}
						throw new PackageReferenceExistException();
					}
				}
			}
			
			//check whether this RcsMo is used in a command of a command bundle of this customer
			
			
			//check for commands inside commandbundles with a parameter which references rcsmo.id
			taskBundleRcsMoFilter.setType(null);
			taskBundleRcsMoFilter.setCommandBundleMode();
			//get all command bundles of the customer
			RcsMoDTO[] depCbRcsMoDtos = factory.getRcsMoDAO().selectRcsMo(taskBundleRcsMoFilter);
			for(RcsMoDTO cbRcsMoDto : depCbRcsMoDtos) {
				ClientCommandDAO clientCommandDao = factory.getClientCommandDAO();
				ClientCommandFilter clientCommandFilter = new ClientCommandFilter();
				clientCommandFilter.setForeignId(cbRcsMoDto.getId());
				ClientCommandDTO cmdDtos[] = clientCommandDao.selectClientCommand(clientCommandFilter);
				for(ClientCommandDTO commandDto : cmdDtos) {
					List<ClientCommandParameterDTO> commandPrameterDtos = commandDto.getParameter();
					for(ClientCommandParameterDTO cpDto : commandPrameterDtos) {
						// A command parameter is treated as a reference when its numeric value
						// equals this object's id, whatever the parameter's name.
						if(cpDto.getNumericValue()!=null && cpDto.getNumericValue().equals(mo.getId())) {
							//found-> stop deletion
							if(logger.isDebugEnabled()){
								logger.debug("found command of type \"" + commandDto.getName() + "\" which references the RcsMo");
							}
							throw new PackageReferenceExistException();
						}
					}
				}
			}
			
			
			//check if the package is assigned from the MTA
			if(mo.isAssignedFromMta()){
				// Related customers are cleared before the bundle check, so the check looks at the
				// object as if it were no longer shared.
				mo.setRelatedCustomers(new Integer[0]);
				checkForReferencesInBundles(mo);
				checkForExistingTransitions(mo.getId());
			} 
		
		}
		
		// transition to install or update file or sisx file exists?
		if (rcsMoDto.getObjectType().equals("File")
				|| rcsMoDto.getObjectType().equals("OmaDmProfile")
				|| rcsMoDto.getObjectType().equals("WinMobileProfile")
				|| rcsMoDto.getObjectType().equals("IphoneProfile")
				|| rcsMoDto.getObjectType().equals("AndroidProfile")) {
			// a File, IPhone, Android, WindowsMobile profile or OmaDmProfile can only be
			// deleted, if there is no transition which uses this file!
			// check if any transition with rcsObjectId == id exist
			TransitionDAO transitionDao = factory.getTransitionDAO();
			TransitionSortFilter filter = new TransitionSortFilter();
			// Transitions are looked up with the object's own customerId, not the accessor's,
			// which can be null.
			filter.setCustomer(rcsMoDto.getCustomerId());
			filter.setRcsObjectId(id);
			TransitionDTO transitionDtos[] = transitionDao.selectTransition(filter);
			// A single transition in any state is enough to refuse deletion.
			if (transitionDtos.length > 0) {
				// transitions which refer to this package already exist (in some state)
				// -> do not delete
				if (logger.isDebugEnabled()) {
					logger.debug("Deletion of RcsMo \"" + rcsMoDto.toString()
							+ "\" not started because " + transitionDtos.length
							+ " transitions refer to this package.");
				}
				throw new TransitionExistException(transitionDtos.length + " transitions exist for RcsMo \""
						+ rcsMoDto.toString() + "\", deletion not started");
			}
		}

		// Dispatch is by name: an object type "File" looks up "removeRcsMoFile". A type with no
		// matching declared method fails here with WrongRcsMoTypeException before anything is
		// deleted.
		Method m = methodMap.get(METHOD_REMOVE_PREFIX + rcsMoDto.getObjectType());
		if (m == null) {
			throw new WrongRcsMoTypeException("Unknown rcsmo type, type=\"" + rcsMoDto.getObjectType() + "\", rcsMo=\""
					+ rcsMoDto + "\"");
		}
		try {
			// The handler is called with this DAO, the loaded DTO and deletedBy, so a
			// removeRcsMo<Type> method must take exactly those three arguments in that order; the
			// constructor's signature check only registers methods that fit. Its checked
			// exceptions arrive wrapped in InvocationTargetException and are unwrapped below.
			m.invoke(this, rcsMoDao, rcsMoDto, deletedBy);
		} catch (IllegalAccessException e) {
			if (logger.isFatalEnabled()) {
				logger.fatal("Error in internal method call", e);
			}
			throw new UnknownException("FATAL: Could not delete rcsmo, id=\"" + id + "\"");
		} catch (InvocationTargetException e) {
			// Unwrap the handler's own exception so callers see the same checked types as a direct
			// call would throw. Any other cause, including unchecked ones not listed, becomes
			// UnknownException.
			if (e.getTargetException() instanceof DaoException) {
				throw (DaoException) e.getTargetException();
			} else if (e.getTargetException() instanceof IllegalArgumentException) {
				throw (IllegalArgumentException) e.getTargetException();
			} else if (e.getTargetException() instanceof IOException) {
				throw (IOException) e.getTargetException();
			} else if (e.getTargetException() instanceof WrongRcsMoTypeException) {
				throw (WrongRcsMoTypeException) e.getTargetException();
			} else if (e.getTargetException() instanceof UnknownException) {
				throw (UnknownException) e.getTargetException();
			} else if (e.getTargetException() instanceof ReferencedFromSSPException) {
				throw (ReferencedFromSSPException) e.getTargetException();
			} else if (e.getTargetException() instanceof ReferencedFromComplianceViolationActionException) {
				throw (ReferencedFromComplianceViolationActionException) e.getTargetException();
			} else {
				if (logger.isFatalEnabled()) {
					logger.fatal("Error in internal method call", e);
				}
				throw new UnknownException("FATAL: Could not delete rcsmo, id=\"" + id + "\"",
						e.getTargetException());
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Try to delete RcsMoDto, rcsMo=\"" + rcsMoDto + "\"");
		}
		// The row itself is deleted only after the type-specific handler has returned normally, so
		// a failing handler leaves the row in place.
		rcsMoDao.deleteRcsMo(rcsMoDto, deletedBy);
	}

}
