/*
 * Saves, loads and deletes RcsMo records together with their per-type child rows and stored file
 * data, always acting for the customer id set on the instance. The constructor scans this class
 * for private handlers whose names start with removeRcsMo, saveRcsMo or loadRcsMo and keeps them
 * in a map. The public remove, save and load paths first run their own access and reference
 * checks, then append the row's object type to the prefix and invoke the matching handler by
 * reflection. Public methods begin, commit and roll back a transaction on the factory; the
 * InTransaction variants run inside one the caller already holds. Beyond persistence, the class
 * builds recommended-app XML and file-servlet links with SHA-1 auth tokens, and guesses MIME types
 * from file names.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PackageReferenceExistException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.dao.BESOperationDAO;
import com.tornebex.smartman.data.dao.BESOperationDTO;
import com.tornebex.smartman.data.dao.BackupConfigDAO;
import com.tornebex.smartman.data.dao.BackupConfigDTO;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDAO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandDAO;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;
import com.tornebex.smartman.data.dao.ServerCommandDAO;
import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDTO;
import com.tornebex.smartman.data.dao.WinMobileProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileDTO;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDTO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDAO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business layer for RcsMo objects. Each feature type has its own private save, load and remove
 * helpers, and all DAOs come from the factory field, which must be set before any call.
 * <p>
 * Business object that saves, loads and removes the child rows and file data that hang off an
 * RcsMo, one method set per profile kind. The factory and fileDataDao fields must be set before
 * any method runs.
 */
public class RcsMoBO {

	private final static Log logger = LogFactory.getLog(RcsMoBO.class);

	/**
	 * Customer on whose behalf every call runs. getList and getCount narrow their filters to it,
	 * doSave stamps it onto the row, and doRemove and doLoad reject rows owned by another
	 * customer. doSave calls customerId.equals, so it throws NullPointerException when this is
	 * still null; set it with setCustomerId before saving.
	 */
	Integer customerId;
	/**
	 * Mode flags that getList and getCount copy onto the filter. When both are true, client mode
	 * wins because it is tested first. When both are false, the filter's own mode settings are
	 * reset before the query.
	 */
	boolean clientMode, commandBundleMode;

	/**
	 * Source of every DAO used here, and the object the public methods begin, commit and roll back
	 * their transactions on, around all their DAO calls.
	 */
	SmDAOFactory factory;
	/**
	 * Holds file contents apart from the database rows. File handlers copy, move and delete data
	 * through it, always passing the owning RcsMoDTO together with the FileDTO.
	 * getInstallationLinkFromRcsMo and getFileInputStream read file contents through it.
	 */
	FileDataDAO fileDataDao;

	/**
	 * Handler name prefixes; the object type string is appended. For example, type "File" resolves
	 * to removeRcsMoFile, saveRcsMoFile and loadRcsMoFile. doRemove uses these constants, while
	 * doLoad and doSave build the key from equal string literals. A new type therefore needs
	 * handlers named this way and matching the constructor's signature checks.
	 */
	private static final String METHOD_REMOVE_PREFIX = "removeRcsMo";
	private static final String METHOD_LOAD_PREFIX = "loadRcsMo";
	private static final String METHOD_SAVE_PREFIX = "saveRcsMo";

	public static final String COMMAND_PARAM_FILE_NAME = "file";
	public static final String COMMAND_INSTALL_PACKAGE = "installPackage";

	/**
	 * These extension and MIME pairs are the same strings that guessMimeType writes out as
	 * literals in its branches.
	 */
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

	/**
	 * Query parameter names of file-servlet links. createLinkToFileServlet writes the same names
	 * as literals: rId, cId, dId, auth and task.
	 */
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_RCSMOID = "rId";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_DEVICEID = "dId";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_CUSTOMERID = "cId";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_AUTH = "auth";
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_CREATE_TRANSITION = "task";

	/**
	 * Handler lookup filled once per instance by the constructor. The key is the full method name,
	 * e.g. "saveRcsMoTaskBundle", and the value is the Method. Nothing writes to it after
	 * construction.
	 */
	Map<String, Method> methodMap = new HashMap<String, Method>();

	/**
	 * Uses the core DAO factory and file data DAO from BoUtil. The customer id and the mode flags
	 * stay at their defaults (null and false) until the setters are called.
	 */
	public RcsMoBO() {
		this(BoUtil.getInstance().getCoreDaoFactory(), BoUtil.getInstance().getCoreFileDataDAO());
	}

	/**
	 * Rejects a null factory or file data DAO with IllegalArgumentException, then registers
	 * handlers. A remove handler needs three parameters, RcsMoDAO and RcsMoDTO first, and a void
	 * return. A save handler needs three parameters, RcsMoDAO and an RcsMo or subclass first, and
	 * a void return. A load handler needs exactly RcsMoDAO and RcsMoDTO and must return an RcsMo.
	 * A method with the right prefix but another signature is not registered, and calls for its
	 * type then fail with WrongRcsMoTypeException.
	 */
	public RcsMoBO(SmDAOFactory daoFactory, FileDataDAO fileDataDao) {
		super();
		if (daoFactory == null || fileDataDao == null) {
			throw new IllegalArgumentException("Parameter cannot be null");
		} else {
			this.factory = daoFactory;
			this.fileDataDao = fileDataDao;

			// collect the remove/save/load handlers per rcsmo type, looked up by name later
			Method[] methods = RcsMoBO.class.getDeclaredMethods();
			Method m = null;
			// getDeclaredMethods returns private methods too, which is where all handlers live.
			// Inherited methods are not returned, so a handler declared in a superclass would not
			// be found.
			for (int i = 0; i < methods.length; i++) {
				m = methods[i];
				String methodName = m.getName();
				// Each branch checks the prefix, the arity, the first two parameter types and the
				// return type. The third parameter is not checked; at invoke time it receives the
				// savedBy or deletedBy string.
				if (methods[i].getName().startsWith(METHOD_REMOVE_PREFIX)
						&& methods[i].getParameterTypes().length == 3
						&& RcsMoDAO.class.isAssignableFrom(methods[i].getParameterTypes()[0])
						&& RcsMoDTO.class.isAssignableFrom(methods[i].getParameterTypes()[1])
						&& void.class.isAssignableFrom(methods[i].getReturnType())) {

					methodMap.put(methodName, methods[i]);

				} else if (methods[i].getName().startsWith(METHOD_SAVE_PREFIX)
						&& methods[i].getParameterTypes().length == 3
						&& RcsMoDAO.class.isAssignableFrom(methods[i].getParameterTypes()[0])
						&& RcsMo.class.isAssignableFrom(methods[i].getParameterTypes()[1])
						&& void.class.isAssignableFrom(methods[i].getReturnType())) {

					methodMap.put(methodName, methods[i]);

				} else if (methods[i].getName().startsWith(METHOD_LOAD_PREFIX)
						&& methods[i].getParameterTypes().length == 2
						&& RcsMoDAO.class.isAssignableFrom(methods[i].getParameterTypes()[0])
						&& RcsMoDTO.class.isAssignableFrom(methods[i].getParameterTypes()[1])
						&& RcsMo.class.isAssignableFrom(methods[i].getReturnType())) {

					methodMap.put(methodName, methods[i]);
				}
			}
		}
	}


	/**
	 * Returns the RcsMos matching the filter once it has been scoped to this customer and mode. A
	 * null filter is replaced by an empty one, so only customer and mode restrict the query. The
	 * caller's filter object is changed in place and reset afterwards, but only on success; when
	 * an exception is thrown, the filter keeps the customer and mode set here.
	 */
	public RcsMo[] getList(RcsMoSortFilter rcsMoFilter) throws PersistenceException, UnknownException {
		RcsMoDTO rcsMoDtos[];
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

		// The select runs in its own transaction. Each failure is rolled back first, then
		// SelectException becomes PersistenceException, IllegalArgumentException passes through
		// unchanged, and anything else becomes UnknownException.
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

		// Clears the customer so the caller can reuse the filter. The mode flags are cleared only
		// when one of them was set above; in the other branch the modes were already reset before
		// the query.
		rcsMoFilter.resetCustomer();
		if (isClientMode() || isCommandBundleMode()) {
			rcsMoFilter.resetClientAndCommandBundleMode();
		}

		// Each DTO is wrapped in a plain RcsMo without loading any type-specific child rows.
		// getDetailed is the call that builds the full typed object.
		RcsMo result[] = new RcsMo[rcsMoDtos.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new RcsMo(rcsMoDtos[i]);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("result length: " + result.length);
		}
		return result;
	}

	/**
	 * Scopes the filter exactly as getList does, so a count shown beside a list is computed under
	 * the same customer and mode conditions. A null filter counts everything visible to those
	 * conditions.
	 */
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

		// Same transaction and exception mapping as getList: CountException becomes
		// PersistenceException, IllegalArgumentException is rethrown, anything else becomes
		// UnknownException, each after rollback.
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
		// As in getList, the reset runs only when the count succeeded.
		rcsMoFilter.resetCustomer();
		if (isClientMode() || isCommandBundleMode()) {
			rcsMoFilter.resetClientAndCommandBundleMode();
		}
		return result;
	}

	
	
	//remove list of rcs objects
	public void remove(Integer[] rcsMoIds, String deletedBy) throws PersistenceException, UnknownException,
			WrongRcsMoTypeException, IllegalArgumentException, TransitionExistException, IOException, PackageReferenceExistException, ReferencedFromSSPException, MtaRcsMoReferenceException, ReferencedFromComplianceViolationActionException {

		// All ids are deleted in one transaction, so the first id that fails also rolls back the
		// deletions already done for earlier ids. Reference and domain exceptions are rethrown
		// after rollback, DaoException becomes PersistenceException, and any other Throwable
		// becomes UnknownException. A null array fails on length inside the try and ends as
		// UnknownException.
		factory.beginTransaction();
		try {
			// Ids are processed in array order. A later id can therefore fail on a reference that
			// an earlier id in the same array created or removed.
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
		// Single-id form with the same transaction and exception mapping as the array form. A
		// missing id fails in doRemove's lookup, which reports it as DeleteException.
		factory.beginTransaction();
		try {

			doRemove(id, deletedBy);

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
	 * For callers that already hold a transaction: it neither begins, commits nor rolls back, so
	 * the caller decides the outcome. Reference exceptions such as TransitionExistException or
	 * PackageReferenceExistException are absent from its throws clause. They reach the Throwable
	 * branch and surface as UnknownException with the cause attached.
	 */
	void removeInTransaction(Integer id, String deletedBy) throws PersistenceException, UnknownException,
			WrongRcsMoTypeException, IOException {
		try {

			doRemove(id, deletedBy);

		} catch (DaoException e) {
			throw new PersistenceException("Could not delete rcsmo, id=\"" + id + "\"", e);
		} catch (IOException e) {
			throw e;
		} catch (WrongRcsMoTypeException e) {
			throw e;
		} catch (UnknownException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Throwable t) {
			throw new UnknownException("Could not delete rcsmo, id=\"" + id + "\"", t);
		}
	}

	//internal atomic Rcs object removal
	private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DaoException, IOException,
			WrongRcsMoTypeException, TransitionExistException, UnknownException, PackageReferenceExistException, ReferencedFromSSPException, MtaRcsMoReferenceException, ReferencedFromComplianceViolationActionException {
		// Deletes one RcsMo in this order. First it verifies ownership. For visible objects it
		// then refuses deletion while this customer's task bundles or command bundles reference
		// the object, and runs the MTA checks. Next come the transition check for file and profile
		// types, then the type's remove handler for the children. The parent row is deleted last,
		// after its children.
		RcsMoDAO rcsMoDao = factory.getRcsMoDAO();

		RcsMoDTO rcsMoDto = null;
		// Any failure while loading or checking the row, including a missing id, is turned into
		// DeleteException. A row whose customer id is null passes the ownership check for every
		// caller.
		try {
			rcsMoDto = rcsMoDao.findRcsMo(id);
			if (rcsMoDto.getCustomerId() != null && !rcsMoDto.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId
						+ " for rcsmo with customerId=" + rcsMoDto.getCustomerId());
			}
		} catch (IllegalObjectAccessException e) {
			throw new DeleteException("delete access not allowed", e);
		} catch (Throwable e) {
			throw new DeleteException("could not verify rcs mo's customerId against accessor's customerId", e);
		}

		// Reference checks run only for visible objects, where an invisible flag of null also
		// counts as visible. Invisible objects skip straight to the transition check and the
		// handler.
		RcsMo mo = new RcsMo(rcsMoDto);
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
			// The reused filter keeps this customer and invisible=false. With type cleared and
			// command bundle mode on, it queries the customer's command bundles.
			for(RcsMoDTO cbRcsMoDto : depCbRcsMoDtos) {
				ClientCommandDAO clientCommandDao = factory.getClientCommandDAO();
				ClientCommandFilter clientCommandFilter = new ClientCommandFilter();
				clientCommandFilter.setForeignId(cbRcsMoDto.getId());
				ClientCommandDTO cmdDtos[] = clientCommandDao.selectClientCommand(clientCommandFilter);
				for(ClientCommandDTO commandDto : cmdDtos) {
					List<ClientCommandParameterDTO> commandPrameterDtos = commandDto.getParameter();
					for(ClientCommandParameterDTO cpDto : commandPrameterDtos) {
						// Parameters are compared by numeric value only, not by name. Any
						// parameter of any command holding this object's id blocks deletion with
						// PackageReferenceExistException.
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
				// The related customers are emptied just before checkForReferencesInBundles, which
				// then checks the bundles of customers that no longer stay related to the object.
				// A reference found there throws MtaRcsMoReferenceException.
				// checkForExistingTransitions then checks the transitions of every customer, not
				// only this one.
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
			// Transitions are looked up for the row's own customer, and this check also runs for
			// invisible objects. One or more matching transitions block the deletion with
			// TransitionExistException, whose message carries the count.
			TransitionSortFilter filter = new TransitionSortFilter();
			filter.setCustomer(rcsMoDto.getCustomerId());
			filter.setRcsObjectId(id);
			TransitionDTO transitionDtos[] = transitionDao.selectTransition(filter);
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

		// Dispatch by type: for example, "TaskBundle" invokes removeRcsMoTaskBundle(rcsMoDao,
		// rcsMoDto, deletedBy). An unknown type throws WrongRcsMoTypeException before any row of
		// this object is deleted, although the reference queries above have already run.
		Method m = methodMap.get(METHOD_REMOVE_PREFIX + rcsMoDto.getObjectType());
		if (m == null) {
			throw new WrongRcsMoTypeException("Unknown rcsmo type, type=\"" + rcsMoDto.getObjectType() + "\", rcsMo=\""
					+ rcsMoDto + "\"");
		}
		// The handler runs before the parent row is deleted. A handler that throws, such as a task
		// bundle still referenced from an SSP config, therefore leaves the parent row untouched
		// within this call.
		try {
			m.invoke(this, rcsMoDao, rcsMoDto, deletedBy);
		} catch (IllegalAccessException e) {
			if (logger.isFatalEnabled()) {
				logger.fatal("Error in internal method call", e);
			}
			throw new UnknownException("FATAL: Could not delete rcsmo, id=\"" + id + "\"");
		} catch (InvocationTargetException e) {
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
		// Parent row deleted after the handler has removed its child rows and file data; deletedBy
		// is passed to the DAO.
		rcsMoDao.deleteRcsMo(rcsMoDto, deletedBy);
	}

	/**
	 * Loads the full type-specific object in its own transaction. DtoNotFoundException is caught
	 * before the general DaoException, so a missing row is reported as RcsMoNotFoundException
	 * rather than PersistenceException. An object that belongs to another customer and is not
	 * related to this one surfaces as PersistenceException wrapping IllegalObjectAccessException.
	 */
	public RcsMo getDetailed(Integer id) throws PersistenceException, WrongRcsMoTypeException, UnknownException, RcsMoNotFoundException {
		factory.beginTransaction();
		try {
			RcsMo result = doLoad(id);
			factory.commitTransaction();
			return result;
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new RcsMoNotFoundException("Could not find rcsmo, id=\"" + id + "\"", e);
		} catch (DaoException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get rcsmo, id=\"" + id + "\"", e);
        } catch (WrongRcsMoTypeException e) {
            factory.rollbackTransaction();
            throw e;
		}catch (IllegalObjectAccessException e) {
			factory.commitTransaction();
			throw new PersistenceException("could not get detailed rcsMo with id=\"" + id + "\"" , e);
        }catch (UnknownException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (Throwable x) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get rcsmo, id=\"" + id + "\"", x);
		}
	}

	/**
	 * Same exception mapping as getDetailed, but inside the caller's transaction, which this
	 * method leaves uncommitted.
	 */
	public RcsMo getDetailedInTransaction(Integer id) throws PersistenceException, WrongRcsMoTypeException, UnknownException, RcsMoNotFoundException {
		try {
			RcsMo result = doLoad(id);
			return result;
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new RcsMoNotFoundException("Could not find rcsmo, id=\"" + id + "\"", e);
		} catch (DaoException e) {
			throw new PersistenceException("Could not get rcsmo, id=\"" + id + "\"", e);
        } catch (WrongRcsMoTypeException e) {
            throw e;
		}catch (IllegalObjectAccessException e) {
			throw new PersistenceException("could not get detailed rcsMo with id=\"" + id + "\"" , e);
        }catch (UnknownException e) {
            throw e;
        }catch (IllegalArgumentException e) {
            throw e;
        }catch (Throwable x) {
            throw new UnknownException("Could not get rcsmo, id=\"" + id + "\"", x);
        }
	}

    /**
     * Loads the row and allows access in three cases: its customer is null, it equals customerId,
     * or its related customers contain customerId. Example: caller 5, owner 3, related {3,5}
     * loads; related {3} throws IllegalObjectAccessException. Then loadRcsMo plus the object type
     * builds the typed subclass from the row and its children.
     */
    private RcsMo doLoad(Integer id) throws DaoException, WrongRcsMoTypeException, UnknownException, IllegalObjectAccessException {
        RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
        RcsMoDTO rcsMoDto = rcsMoDao.findRcsMo(id);
        //check if a rcsMo object is loaded, which could no longer be accessed by the current customer
        if(rcsMoDto.getCustomerId() != null && !rcsMoDto.getCustomerId().equals(customerId)) {
            //check if the current customer is related to this object
            if(!rcsMoDto.getRelatedCustomers().contains(customerId)){
                throw new IllegalObjectAccessException("illegal load method access " +
                        "with customerId=" + customerId + " for rcs mo with customerId=" +
                        rcsMoDto.getCustomerId());
            }
        }
        // An unknown type throws WrongRcsMoTypeException after the row has been read and the
        // access check has passed.
        Method m = methodMap.get("loadRcsMo" + rcsMoDto.getObjectType());
        if(m == null) {
            throw new WrongRcsMoTypeException("Unknown rcsmo type, type=\"" + rcsMoDto.getObjectType()  + "\", rcsMo=\"" + rcsMoDto + "\"");
        }
        try {
            return (RcsMo) m.invoke(this, new Object[] {rcsMoDao, rcsMoDto});
        }
        catch (IllegalAccessException e) {
            logger.fatal("Error in internal method call", e);
            throw new UnknownException("FATAL: Could not request rcsmo, id=\"" + id + "\"", e);
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof DaoException) throw (DaoException)e.getTargetException();
            if (e.getTargetException() instanceof WrongRcsMoTypeException) throw (WrongRcsMoTypeException)e.getTargetException();
            if (e.getTargetException() instanceof UnknownException) throw (UnknownException)e.getTargetException();
            logger.fatal("Error in internal method call", e);
            throw new UnknownException("FATAL: Could not request rcsmo, id=\"" + id + "\"", e.getTargetException());
        }
    }

	/**
	 * Saves inside the caller's transaction without committing. On MTA reference or task bundle
	 * validation failures it rolls the caller's transaction back itself before rethrowing; for
	 * other failures the rollback is left to the caller. saveRcsMoClientCommand and
	 * saveRcsMoTaskBundle call it to re-save a referenced package while their own save is still in
	 * progress.
	 */
	public void setDetailedInTransaction(RcsMo mo, String savedBy) throws PersistenceException, UnknownException, WrongRcsMoTypeException, IOException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
		try {
			doSave(mo, savedBy);
        }catch (MtaRcsMoReferenceException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForSSPException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForComplianceViolationActionException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (DaoException e) {
			throw new PersistenceException("Could not store rcsmo, rcsMo=\"" + mo + "\"", e);
		} catch (IOException e) {
			throw e;
        } catch (WrongRcsMoTypeException e) {
            throw e;
		} catch (UnknownException e) {
		    throw e;
        } catch (PersistenceException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Throwable x) {
            throw new UnknownException("Could not store rcsmo, rcsMo=\"" + mo + "\"", x);
        }
		
	}

    /**
     * Inserts or updates the object and all its children in one transaction, so any failure rolls
     * back the parent row together with every child row written so far. Domain exceptions keep
     * their type, DaoException becomes PersistenceException, and any other Throwable becomes
     * UnknownException.
     */
    public void setDetailed(RcsMo mo, String savedBy) throws PersistenceException, UnknownException, WrongRcsMoTypeException, IOException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
        factory.beginTransaction();
        try {
            doSave(mo, savedBy);
            factory.commitTransaction();
        }catch (MtaRcsMoReferenceException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForSSPException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForComplianceViolationActionException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (DaoException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store rcsmo, rcsMo=\"" + mo + "\"", e);
        } catch (IOException e) {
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
        } catch (PersistenceException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable x) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store rcsmo, rcsMo=\"" + mo + "\"", x);
        }

    }

    /**
     * Runs in this order: ownership check, related-customer check, MTA reference check, customer
     * and version stamping, insert or update of the parent row, then the type's save handler.
     * Handlers read getRcsMoDTO().getId() as the foreign id of their child rows, which is why the
     * parent row is written before them.
     */
    private void doSave(RcsMo mo, String savedBy) throws DaoException, IOException, PersistenceException, WrongRcsMoTypeException, UnknownException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
        // A row already owned by another customer cannot be saved. A row with a null owner passes
        // here and is taken over by customerId a few lines below.
        if(mo.getRcsMoDTO().getCustomerId() != null && !mo.getRcsMoDTO().getCustomerId().equals(customerId)) {
            throw new PersistenceException("save access not allowed",
                    new IllegalObjectAccessException("illegal method access " +
                            "with customerId=" + customerId + " for rcs mo with customerId=" +
                            mo.getRcsMoDTO().getCustomerId()));
        }
        // Non-MTA customers may relate an object only to themselves. Related customers [] or
        // [customerId] pass. For customer 5, [7] is rejected, and so is any list of two or more.
        // The MTA customer may set any relations.
        if(!customerId.equals(Customer.MTA_CUSTOMER_ID)){
            if(mo.getRelatedCustomers().length == 1){
                if(!mo.getRelatedCustomers()[0].equals(customerId)){
                    throw new PersistenceException("save access not allowed",
                            new IllegalObjectAccessException("illegal try to add customer relations" +
                                    " for rcs mo=\"" + mo + "\""));
                }
            }else if(mo.getRelatedCustomers().length > 1){
                throw new PersistenceException("save access not allowed",
                        new IllegalObjectAccessException("illegal try to add customer relations" +
                                " for rcs mo=\"" + mo + "\""));
            }
        }

		RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
		// No id yet means the parent row is inserted; otherwise it is updated.
		boolean newInstance = (mo.getId() == null);
        // For MTA-assigned objects, relation changes are checked against the bundles of customers
        // losing access, before anything is written.
        if(mo.isAssignedFromMta()) {
            checkForReferencesInBundles(mo);
        }
        // The owner is always set to the saving customer, even for rows created without one.
        mo.getRcsMoDTO().setCustomerId(customerId);
        // Only a row without an internal version gets one here. For a File, the version is one
        // more than the highest version among this customer's rows with the same internal name;
        // versions 0, 2 and 1 give 3, and no match gives 0. Every other type gets 0.
        if(mo.getRcsMoDTO().getInternalVersion() == null) {
            int version = 0;
            if("File".equals(mo.getType())) {
                RcsMoSortFilter filter = new RcsMoSortFilter();
                filter.setCustomer(customerId);
                filter.setInternalName(mo.getInternalName());
                RcsMoDTO[] resultDto = rcsMoDao.selectRcsMo(filter);
                for(int i = 0; i < resultDto.length; i++) {
                    // The loop keeps a running maximum plus one: starting at 0, row 0 gives 1, row
                    // 2 gives 3, and row 1 leaves 3.
                    if(version <= resultDto[i].getInternalVersion().intValue()) {
                        version = resultDto[i].getInternalVersion().intValue() + 1;
                    }
                }
            }
            mo.getRcsMoDTO().setInternalVersion(new Integer(version));
        }
        logger.trace("Try to save rcsmo, rcsMo=\"" + mo + "\"");
	    if (newInstance) {
	        rcsMoDao.insertRcsMo(mo.getRcsMoDTO(), savedBy);
		}
	    else {
		    rcsMoDao.updateRcsMo(mo.getRcsMoDTO(), savedBy);
	    }
		// Dispatch by object type after the parent row is written. An unknown type throws
		// WrongRcsMoTypeException after the insert or update, and setDetailed's rollback then
		// undoes that write.
		Method m = methodMap.get("saveRcsMo" + mo.getRcsMoDTO().getObjectType());
        if(m == null) {
            throw new WrongRcsMoTypeException("Unknown rcsmo type, type=\""  + mo.getRcsMoDTO().getObjectType()  + "\", rcsMo=\"" + mo.getRcsMoDTO() + "\"");
        }
		try {
            m.invoke(this, new Object[] {rcsMoDao, mo, savedBy});
		}
		catch (IllegalAccessException e) {
			logger.fatal("Error in internal method call", e);
			throw new UnknownException("FATAL: Could not store rcsmo, rcsMo=\"" + mo + "\"", e);
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof DaoException) throw (DaoException)e.getTargetException();
			if (e.getTargetException() instanceof IllegalArgumentException) throw (IllegalArgumentException)e.getTargetException();
			if (e.getTargetException() instanceof IOException) throw (IOException)e.getTargetException();
            if (e.getTargetException() instanceof WrongRcsMoTypeException) throw (WrongRcsMoTypeException)e.getTargetException();
			if (e.getTargetException() instanceof UnknownException) throw (UnknownException)e.getTargetException();
			if (e.getTargetException() instanceof TaskBundleInvalidForSSPException) throw (TaskBundleInvalidForSSPException)e.getTargetException();
            if (e.getTargetException() instanceof TaskBundleInvalidForComplianceViolationActionException) throw (TaskBundleInvalidForComplianceViolationActionException)e.getTargetException();
            logger.fatal("Error in internal method call", e);
			throw new UnknownException("FATAL: Could not store rcsmo, rcsMo=\"" + mo + "\"", e.getTargetException());
		}
	}

	public boolean isClientMode() {
		return clientMode;
	}
	
	public void setClientMode(boolean clientMode) {
		this.clientMode = clientMode;
	}
	
	public boolean isCommandBundleMode() {
		return commandBundleMode;
	}
	
	public void setCommandBundleMode(boolean commandBundleMode) {
		this.commandBundleMode = commandBundleMode;
	}

	public Integer getCustomerId() {
		return customerId;
	}
	
	/**
	 * Must be set before save, load or remove; until then the id is null.
	 */
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	
	/**
	 * For each file row of the object, deletes the row and then its stored data, in that order.
	 * The parent's DTO is used to locate the data. An object without files deletes nothing.
	 */
	private void removeRcsMoFile(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, IOException {
		logger.trace("Entering removeRcsMoFile");
		FileFilter filter = new FileFilter();
		filter.setRcsObjectId(dto.getId());
		FileDAO fileDao = factory.getFileDAO();
		FileDTO[] files = fileDao.selectFile(filter);
		for (int i = 0; i < files.length; i++) {
			logger.trace("Try to delete file, file=\"" + files[i].toString() + "\"");
			// The row goes first here, while the save handlers delete the data first.
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto, files[i]);
		}
		logger.trace("Leaving removeRcsMoFile");
	}
	
	/**
	 * Brings the stored file rows in line with the object's file list. Example: stored ids {1,2,3}
	 * and object files with ids 2 and null. Rows 1 and 3 lose their data and their rows, file 2 is
	 * updated, and the new file is inserted. A new object skips the deletion phase.
	 */
	private void saveRcsMoFile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException {
		logger.trace("Entering saveRcsMoFile");
		RcsMoFile fileMo = (RcsMoFile)mo;
		boolean newInstance = (mo.getId() == null);
		// The save list is the target state; the delete list starts as every stored file of the
		// object and shrinks as files still in use are found.
		List<FileDTO> fileSaveList = new ArrayList<>();
		List<FileDTO> fileDeleteList = new ArrayList<>();
		FileDAO fileDao = factory.getFileDAO();
		File[] files = fileMo.getFiles();
		for (int i = 0; i < files.length; i++) {
			fileSaveList.add(files[i].getFileDTO());
		}
		// Whether the object counts as new is decided from mo.getId() at the time the handler
		// runs, which is after doSave has already inserted or updated the parent row.
		if (!newInstance) {
			FileFilter fileFilter = new FileFilter();
			fileFilter.setRcsObjectId(fileMo.getId());
			FileDTO[] fileDto = fileDao.selectFile(fileFilter);
			fileDeleteList = new ArrayList<>(Arrays.asList(fileDto));
			// files that are still referenced are kept, all others are deleted
			Iterator<FileDTO> iterSave = fileSaveList.iterator();
			while (iterSave.hasNext()) {
				FileDTO fileSave = iterSave.next();
				if (fileSave.getId() == null) continue;
				Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
				while (iterDelete.hasNext()) {
					FileDTO fileDelete = iterDelete.next();
					if (fileDelete.getId().equals(fileSave.getId())) {
						iterDelete.remove();
						break;
					}
				}
			}
			// Data is deleted before the row, the reverse of the order in removeRcsMoFile.
			for (Iterator<FileDTO> iter = fileDeleteList.iterator(); iter.hasNext();) {
				FileDTO file = iter.next();
				logger.trace("Try to delete file, file=\"" + file + "\"");
				fileDataDao.deleteFile(fileMo.getRcsMoDTO(), file);
				fileDao.deleteFile(file.getId(), savedBy);
			}
		}
		// Three cases per file. No id: copy the data to this object and insert a row. An id with
		// no previous owner, or owned by this object: copy and update. An id owned by another
		// object: move the data out of that object's storage and update the row.
		for (Iterator<FileDTO> iter = fileSaveList.iterator(); iter.hasNext();) {
			FileDTO file = iter.next();
			RcsMoDTO oldDto = null;
			// The old owner must be looked up before setRcsObjectId overwrites its id; otherwise
			// moveFile would not know where the data comes from.
			if (!fileMo.getRcsMoDTO().getId().equals(file.getRcsObjectId())) {
				if (file.getRcsObjectId() != null) {
					oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
				}
				file.setRcsObjectId(fileMo.getRcsMoDTO().getId());
			}
			if (file.getId() == null) {
				logger.trace("Try to save file, file=\"" + file + "\"");
				fileDataDao.copyFile(fileMo.getRcsMoDTO(), file);
				fileDao.insertFile(file, savedBy);
			}
			else {
				if (oldDto == null) {
					logger.trace("Try to save file, file=\"" + file + "\"");
					fileDataDao.copyFile(fileMo.getRcsMoDTO(), file);
					fileDao.updateFile(file, savedBy);
				}
				else {
					logger.trace("Try to move file, file=\"" + file + "\"");
					fileDataDao.moveFile(oldDto, fileMo.getRcsMoDTO(), file);
					fileDao.updateFile(file, savedBy);
				}
			}
		}
		logger.trace("Leaving saveRcsMoFile");
	}
	
	/**
	 * Builds an RcsMoFile from the row and every file row whose rcsObjectId is this object's id.
	 * No files gives an empty array, not an error.
	 */
	private RcsMo loadRcsMoFile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
		logger.trace("Entering loadRcsMoFile");
		FileFilter filter = new FileFilter();
		filter.setRcsObjectId(dto.getId());
		FileDAO fileDao = factory.getFileDAO();
		logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
		FileDTO[] fileDto = fileDao.selectFile(filter);
		File[] file = new File[fileDto.length];
		for (int i = 0; i < fileDto.length; i++) {
			file[i] = new File(fileDto[i]);
		}
		logger.trace("Try to create RcsMoFile");
		RcsMo result = new RcsMoFile(dto, file);		
		logger.trace("Leaving loadRcsMoFile");
		return result;	
	}
	
	/**
	 * Deletes the object's type-0 client commands. A RestoreBackup command's "file" parameter
	 * holds the id of another RcsMo, and that object is deleted first through doRemove, with all
	 * of doRemove's ownership and reference checks and a null deletedBy.
	 */
	private void removeRcsMoClientCommand(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
		logger.trace("Entering removeRcsMoClientCommand");
		ClientCommandFilter filter = new ClientCommandFilter();
		filter.setType(new Integer(0));
		filter.setForeignId(dto.getId());
		ClientCommandDAO commandDao = factory.getClientCommandDAO();
		ClientCommandDTO[] commands = commandDao.selectClientCommand(filter);
		for (int i = 0; i < commands.length; i++) {
			logger.trace("Try to delete client command, command=\"" + commands[i] + "\"");
			
			// Only the first "file" parameter of a RestoreBackup command is followed, because of
			// the break after it. Commands with other names are deleted without looking at their
			// parameters.
			if(commands[i].getName().equals("RestoreBackup")) {
				List<ClientCommandParameterDTO> params = commands[i].getParameter();
				for(Iterator iterator = params.iterator(); iterator.hasNext();) {
					ClientCommandParameterDTO param = (ClientCommandParameterDTO)iterator.next();
					if(param.getName().equals("file")) {
						//this is a RestoreBackup command --> remove corresponding RcsMoFile
						Integer rcsId = param.getNumericValue();
						try {
							// The nested deletion runs inside the same transaction as this
							// removal. Any failure there, including a reference or transition
							// check, becomes DaoException naming the id and aborts this removal as
							// well.
							doRemove(rcsId, null);
						}catch (Exception e) {
							throw new DaoException("is RestoreBackup command, could not delete " +
									"corresponding RcsMoFile with id=" + rcsId);
						}
						break;
					}
				}	
			}
			
			// The command row itself is deleted after the file object it pointed to.
			commandDao.deleteClientCommand(commands[i].getId(), deletedBy);
		}
		logger.trace("Leaving removeRcsMoClientCommand");
	}

	/**
	 * Saves the command list with positions 0 to n-1 taken from array order, and deletes stored
	 * type-0 commands that are no longer in the list. For a visible object, each parameter with a
	 * numeric value is treated as a package id. Customers related to this object but not to the
	 * package are added to the package, which is then re-saved in the current transaction.
	 */
	private void saveRcsMoClientCommand(RcsMoDAO rcsMoDao, RcsMo mo,
			String savedBy) throws DaoException {

		logger.trace("Entering saveRcsMoClientCommand");

		// cast to feature object
		RcsMoClientCommand commandMo = (RcsMoClientCommand) mo;

		// check if new instance to save
		boolean newInstance = (mo.getId() == null);

		List<ClientCommandDTO> commandSaveList = new ArrayList<ClientCommandDTO>();
		List<ClientCommandDTO> commandDeleteList = new ArrayList<ClientCommandDTO>();

		ClientCommandDAO commandDao = factory.getClientCommandDAO();

		// get rcs command objects
		ClientCommand[] commands = commandMo.getCommands();
		for (int i = 0; i < commands.length; i++) {
			
			// The package relation step is skipped for invisible objects; their commands are still
			// positioned and saved.
			if (mo.getInvisible() == null || mo.getInvisible() == false) {
				// check if there is a reference to a package
				for (ClientCommandParameter parameter: commands[i].getParameter()) {
					if (parameter.getNumericValue() != null) {
						// load the package
						RcsMo referencedPackage = null;
						try {
							// Loading through doLoad applies the customer access check. A missing
							// or inaccessible package aborts this save with DaoException.
							referencedPackage = doLoad(parameter.getNumericValue());
						} catch (Exception e) {
							throw new DaoException("could not load referenced package for command " + commands[i].getName(), e);
						}
						
						// Example: this object is related to {3,4} and the package to {3}. The
						// difference {4} is added to the package, which is then saved. An empty
						// difference skips the package save.
						HashSet<Integer> tmp = new HashSet<Integer>(mo.dto.getRelatedCustomers());
						tmp.removeAll(referencedPackage.dto.getRelatedCustomers());
						
						if (tmp.size() > 0) {
							// add some customer ids to the package
							logger.info("adding customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"");
							referencedPackage.dto.getRelatedCustomers().addAll(tmp);
							try {
								// The package save goes through doSave, so its ownership and
								// related-customer checks apply to the package too. A failure
								// there aborts this save as DaoException.
								setDetailedInTransaction(referencedPackage, savedBy);
							}
							catch( Exception e) {
								throw new DaoException("could not add customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"", e);
							}
						}
					}
				}
			}
			
			// store position from array index
			commands[i].getClientCommandDTO().setPosition(new Integer(i));
			// add command to save list
			commandSaveList.add(commands[i].getClientCommandDTO());

		}

		// The delete list holds only the stored commands of this object with type 0, which is the
		// set the loader reads.
		if (!newInstance) {

			// get all persisted client commands
			ClientCommandFilter filter = new ClientCommandFilter();
			filter.setForeignId(commandMo.getId());
			filter.setType(new Integer(0));
			ClientCommandDTO[] commandDto = commandDao
					.selectClientCommand(filter);

			commandDeleteList = new ArrayList<ClientCommandDTO>(Arrays
					.asList(commandDto));

			// remove every element that can be saved with
			// persistent identity from the delete list
			Iterator<ClientCommandDTO> iterSave = commandSaveList.iterator();

			ClientCommandDTO commandSave;
			ClientCommandDTO commandDelete;
			// Commands without an id are skipped here and inserted later. Each command that has an
			// id keeps its stored row off the delete list.
			while (iterSave.hasNext()) {
				commandSave = iterSave.next();
				// ignore iteration if save instance has no persistent identity
				if (commandSave.getId() == null)
					continue;
				// iterate over delete instance set
				Iterator<ClientCommandDTO> iterDelete = commandDeleteList
						.iterator();
				while (iterDelete.hasNext()) {
					commandDelete = iterDelete.next();
					// remove element in delete list if instance has persistent
					// identity
					if (commandDelete.getId().equals(commandSave.getId())) {
						iterDelete.remove();
						break;
					}
				}
			}

			// remove all persistent identified elements from database that are
			// not necessary anymore
			ClientCommandDTO command;
			// Runs before any insert or update, so deleting a stale command cannot remove a row
			// that was just written.
			Iterator<ClientCommandDTO> iter = commandDeleteList.iterator();
			while (iter.hasNext()) {
				command = iter.next();
				logger.trace("Try to delete ClientCommand, command=\"" + command
						+ "\"");
				commandDao.deleteClientCommand(command.getId(), savedBy);
			}
		}

		// Commands are written in array order, each with its position already set above.
		Iterator<ClientCommandDTO> iter = commandSaveList.iterator();

		ClientCommandDTO command;
		while (iter.hasNext()) {
			command = iter.next();

			// double check if rcsmo is setup right
			if (!commandMo.getRcsMoDTO().getId().equals(command.getForeignId()))
				command.setForeignId(commandMo.getRcsMoDTO().getId());
			// The type is forced to 0, so loadRcsMoClientCommand, which filters on type 0, finds
			// the command again. Commands moved over from another object are also re-pointed to
			// this object's id.
			if (command.getType() == null
					|| command.getType().intValue() != 0)
				command.setType(new Integer(0));

			if (command.getId() == null) {
				logger.trace("Try to save ClientCommand, command=\"" + command
						+ "\"");
				commandDao.insertClientCommand(command, savedBy);
			} else {
				logger.trace("Try to save ClientCommand, command=\"" + command
						+ "\"");
				commandDao.updateClientCommand(command, savedBy);
			}
		}
	}

	/**
	 * Loads this object's type-0 client commands in the order the DAO returns them. No re-sorting
	 * by position happens here.
	 */
	private RcsMo loadRcsMoClientCommand(RcsMoDAO rcsMoDao, RcsMoDTO dto)
			throws DaoException {

		logger.trace("Entering loadRcsMoClientCommand");

		ClientCommandFilter filter = new ClientCommandFilter();
		filter.setForeignId(dto.getId());
		filter.setType(new Integer(0));

		ClientCommandDAO commandDao = factory.getClientCommandDAO();
		logger.trace("Try to load ClientCommands for rcsmo, rcsMo=\"" + dto
				+ "\"");
		ClientCommandDTO[] commandDto = commandDao.selectClientCommand(filter);

		ClientCommand[] commands = new ClientCommand[commandDto.length];
		for (int i = 0; i < commandDto.length; i++) {
			commands[i] = new ClientCommand(commandDto[i]);
		}

		logger.trace("Try to create RcsMoClientCommand");
		RcsMo result = new RcsMoClientCommand(dto, commands);

		logger.trace("Leaving loadRcsMoClientCommand");
		return result;
	}

	/**
	 * Deletes every server command with this foreign id, with no type filter. The save and load
	 * paths, by contrast, restrict themselves to type 0.
	 */
	private void removeRcsMoServerCommand(RcsMoDAO dao, RcsMoDTO dto,
			String deletedBy) throws DaoException {

		logger.trace("Entering removeRcsMoServerCommand");

		ServerCommandFilter filter = new ServerCommandFilter();
		filter.setForeignId(dto.getId());

		ServerCommandDAO commandDao = factory.getServerCommandDAO();
		ServerCommandDTO[] commands = commandDao.selectServerCommand(filter);
		for (int i = 0; i < commands.length; i++) {
			logger.trace("Try to delete server command, command=\""
					+ commands[i] + "\"");
			commandDao.deleteServerCommand(commands[i].getId(), deletedBy);
		}

		logger.trace("Leaving removeRcsMoServerCommand");
	}

	/**
	 * Same reconciliation as for client commands, without the package relation step: positions
	 * come from array order, stored type-0 commands missing from the list are deleted, and every
	 * saved command is forced to type 0.
	 */
	private void saveRcsMoServerCommand(RcsMoDAO rcsMoDao, RcsMo mo,
			String savedBy) throws DaoException {

		logger.trace("Entering saveRcsMoServerCommand");

		// cast to feature object
		RcsMoServerCommand commandMo = (RcsMoServerCommand) mo;

		// check if new instance to save
		boolean newInstance = (mo.getId() == null);

		List<ServerCommandDTO> commandSaveList = new ArrayList<ServerCommandDTO>();
		List<ServerCommandDTO> commandDeleteList = new ArrayList<ServerCommandDTO>();

		ServerCommandDAO commandDao = factory.getServerCommandDAO();

		// get rcs command objects
		ServerCommand[] commands = commandMo.getCommands();
		// Position follows array index, so the third command is stored with position 2. Reordering
		// the array reorders the stored commands.
		for (int i = 0; i < commands.length; i++) {

			// store position from array index
			commands[i].getServerCommandDTO().setPosition(new Integer(i));
			// add command to save list
			commandSaveList.add(commands[i].getServerCommandDTO());

		}

		if (!newInstance) {

			// get all persisted server commands
			ServerCommandFilter filter = new ServerCommandFilter();
			filter.setForeignId(commandMo.getId());
			// Only type-0 server commands are candidates for deletion, matching what the loader
			// reads.
			filter.setType(new Integer(0));
			ServerCommandDTO[] commandDto = commandDao
					.selectServerCommand(filter);

			commandDeleteList = new ArrayList<ServerCommandDTO>(Arrays
					.asList(commandDto));

			// remove every element that can be saved with
			// persistent identity from the delete list
			Iterator<ServerCommandDTO> iterSave = commandSaveList.iterator();

			ServerCommandDTO commandSave;
			ServerCommandDTO commandDelete;
			while (iterSave.hasNext()) {
				commandSave = iterSave.next();
				// ignore iteration if save instance has no persistent identity
				if (commandSave.getId() == null)
					continue;
				// iterate over delete instance set
				Iterator<ServerCommandDTO> iterDelete = commandDeleteList
						.iterator();
				while (iterDelete.hasNext()) {
					commandDelete = iterDelete.next();
					// remove element in delete list if instance has persistent
					// identity
					if (commandDelete.getId().equals(commandSave.getId())) {
						iterDelete.remove();
						break;
					}
				}
			}

			// remove all persistent identified elements from database that are
			// not necessary anymore
			ServerCommandDTO command;
			Iterator<ServerCommandDTO> iter = commandDeleteList.iterator();
			while (iter.hasNext()) {
				command = iter.next();
				logger.trace("Try to delete ServerCommand, command=\"" + command
						+ "\"");
				commandDao.deleteServerCommand(command.getId(), savedBy);
			}
		}

		// Insert or update runs after the deletions, with the foreign id re-pointed to this
		// object.
		Iterator<ServerCommandDTO> iter = commandSaveList.iterator();

		ServerCommandDTO command;
		while (iter.hasNext()) {
			command = iter.next();

			// double check if rcsmo is setup right
			if (!commandMo.getRcsMoDTO().getId().equals(command.getForeignId()))
				command.setForeignId(commandMo.getRcsMoDTO().getId());
			if (command.getType() == null
					|| command.getType().intValue() != 0)
				command.setType(new Integer(0));

			if (command.getId() == null) {
				logger.trace("Try to save ServerCommand, command=\"" + command
						+ "\"");
				commandDao.insertServerCommand(command, savedBy);
			} else {
				logger.trace("Try to save ServerCommand, command=\"" + command
						+ "\"");
				commandDao.updateServerCommand(command, savedBy);
			}
		}
	}

	/**
	 * Reads type-0 server commands of the object in the order the DAO returns them; an empty
	 * result gives an empty array.
	 */
	private RcsMo loadRcsMoServerCommand(RcsMoDAO rcsMoDao, RcsMoDTO dto)
			throws DaoException {

		logger.trace("Entering loadRcsMoServerCommand");

		ServerCommandFilter filter = new ServerCommandFilter();
		filter.setForeignId(dto.getId());
		filter.setType(new Integer(0));

		ServerCommandDAO commandDao = factory.getServerCommandDAO();
		logger.trace("Try to load ServerCommands for rcsmo, rcsMo=\"" + dto
				+ "\"");
		ServerCommandDTO[] commandDto = commandDao.selectServerCommand(filter);

		ServerCommand[] commands = new ServerCommand[commandDto.length];
		for (int i = 0; i < commandDto.length; i++) {
			commands[i] = new ServerCommand(commandDto[i]);
		}

		logger.trace("Try to create RcsMoServerCommand");
		RcsMo result = new RcsMoServerCommand(dto, commands);

		logger.trace("Leaving loadRcsMoServerCommand");
		return result;
	}

	/**
	 * Deletes every OMA DM command row of the object.
	 */
	private void removeRcsMoOmaDmCommand(RcsMoDAO dao, RcsMoDTO dto,
			String deletedBy) throws DaoException {

		logger.trace("Entering removeRcsMoOmaDmCommand");

		OmaDmCommandFilter filter = new OmaDmCommandFilter();
		filter.setForeignId(dto.getId());

		OmaDmCommandDAO commandDao = factory.getOmaDmCommandDAO();
		OmaDmCommandDTO[] commands = commandDao.selectOmaDmCommand(filter);
		for (int i = 0; i < commands.length; i++) {
			logger.trace("Try to delete omaDm command, command=\""
					+ commands[i] + "\"");
			commandDao.deleteOmaDmCommand(commands[i].getId(), deletedBy);
		}

		logger.trace("Leaving removeRcsMoOmaDmCommand");
	}

	/**
	 * Reconciles OMA DM commands like the other command savers: positions come from array order
	 * and stale rows are deleted first. These rows have no type field to force.
	 */
	private void saveRcsMoOmaDmCommand(RcsMoDAO rcsMoDao, RcsMo mo,
			String savedBy) throws DaoException {

		logger.trace("Entering saveRcsMoOmaDmCommand");

		// cast to feature object
		RcsMoOmaDmCommand commandMo = (RcsMoOmaDmCommand) mo;

		// check if new instance to save
		boolean newInstance = (mo.getId() == null);

		List<OmaDmCommandDTO> commandSaveList = new ArrayList<OmaDmCommandDTO>();
		List<OmaDmCommandDTO> commandDeleteList = new ArrayList<OmaDmCommandDTO>();

		OmaDmCommandDAO commandDao = factory.getOmaDmCommandDAO();

		// get rcs command objects
		OmaDmCommand[] commands = commandMo.getCommands();
		for (int i = 0; i < commands.length; i++) {

			// store position from array index
			commands[i].getOmaDmCommandDTO().setPosition(new Integer(i));
			// add command to save list
			commandSaveList.add(commands[i].getOmaDmCommandDTO());

		}

		// The delete list is every stored OMA DM command of this object; rows whose id is still in
		// the save list are taken off it below.
		if (!newInstance) {

			// get all persisted omaDm commands
			OmaDmCommandFilter filter = new OmaDmCommandFilter();
			filter.setForeignId(commandMo.getId());
			OmaDmCommandDTO[] commandDto = commandDao
					.selectOmaDmCommand(filter);

			commandDeleteList = new ArrayList<OmaDmCommandDTO>(Arrays
					.asList(commandDto));

			// remove every element that can be saved with
			// persistent identity from the delete list
			Iterator<OmaDmCommandDTO> iterSave = commandSaveList.iterator();

			OmaDmCommandDTO commandSave;
			OmaDmCommandDTO commandDelete;
			while (iterSave.hasNext()) {
				commandSave = iterSave.next();
				// ignore iteration if save instance has no persistent identity
				if (commandSave.getId() == null)
					continue;
				// iterate over delete instance set
				Iterator<OmaDmCommandDTO> iterDelete = commandDeleteList
						.iterator();
				while (iterDelete.hasNext()) {
					commandDelete = iterDelete.next();
					// remove element in delete list if instance has persistent
					// identity
					if (commandDelete.getId().equals(commandSave.getId())) {
						iterDelete.remove();
						break;
					}
				}
			}

			// remove all persistent identified elements from database that are
			// not necessary anymore
			OmaDmCommandDTO command;
			Iterator<OmaDmCommandDTO> iter = commandDeleteList.iterator();
			while (iter.hasNext()) {
				command = iter.next();
				logger.trace("Try to delete OmaDmCommand, command=\"" + command
						+ "\"");
				commandDao.deleteOmaDmCommand(command.getId(), savedBy);
			}
		}

		Iterator<OmaDmCommandDTO> iter = commandSaveList.iterator();

		OmaDmCommandDTO command;
		while (iter.hasNext()) {
			command = iter.next();

			// double check if rcsmo is setup right
			if (!commandMo.getRcsMoDTO().getId().equals(command.getForeignId()))
				command.setForeignId(commandMo.getRcsMoDTO().getId());

			// A command without an id is inserted; one with an id is updated, after its foreign id
			// has been pointed at this object.
			if (command.getId() == null) {
				logger.trace("Try to save OmaDmCommand, command=\"" + command
						+ "\"");
				commandDao.insertOmaDmCommand(command, savedBy);
			} else {
				logger.trace("Try to save OmaDmCommand, command=\"" + command
						+ "\"");
				commandDao.updateOmaDmCommand(command, savedBy);
			}
		}
	}

	/**
	 * Wraps every OMA DM command row of the object. An empty result gives an object with no
	 * commands rather than an error.
	 */
	private RcsMo loadRcsMoOmaDmCommand(RcsMoDAO rcsMoDao, RcsMoDTO dto)
			throws DaoException {

		logger.trace("Entering loadRcsMoOmaDmCommand");

		OmaDmCommandFilter filter = new OmaDmCommandFilter();
		filter.setForeignId(dto.getId());

		OmaDmCommandDAO commandDao = factory.getOmaDmCommandDAO();
		logger.trace("Try to load OmaDmCommands for rcsmo, rcsMo=\"" + dto
				+ "\"");
		OmaDmCommandDTO[] commandDto = commandDao.selectOmaDmCommand(filter);

		OmaDmCommand[] commands = new OmaDmCommand[commandDto.length];
		for (int i = 0; i < commandDto.length; i++) {
			commands[i] = new OmaDmCommand(commandDto[i]);
		}

		logger.trace("Try to create RcsMoOmaDmCommand");
		RcsMo result = new RcsMoOmaDmCommand(dto, commands);

		logger.trace("Leaving loadRcsMoOmaDmCommand");
		return result;
	}

	/**
	 * Deletes all OMA DM bootstrap rows of the object.
	 */
	private void removeRcsMoOmaDmBootstrap(RcsMoDAO dao, RcsMoDTO dto,
			String deletedBy) throws DaoException {

		logger.trace("Entering removeRcsMoOmaDmBootstrap");

		OmaDmBootstrapFilter filter = new OmaDmBootstrapFilter();
		filter.setForeignId(dto.getId());

		OmaDmBootstrapDAO bootstrapDao = factory.getOmaDmBootstrapDAO();
		OmaDmBootstrapDTO[] bootstraps = bootstrapDao
				.selectOmaDmBootstrap(filter);
		for (int i = 0; i < bootstraps.length; i++) {
			logger.trace("Try to delete omaDm bootstrap, bootstrap=\""
					+ bootstraps[i] + "\"");
			bootstrapDao.deleteOmaDmBootstrap(bootstraps[i].getId(), deletedBy);
		}

		logger.trace("Leaving removeRcsMoOmaDmBootstrap");
	}

	/**
	 * Single-child reconciliation: the save list holds exactly the object's one bootstrap. Stored
	 * bootstraps with any other id are deleted, and when the bootstrap has no id, all stored ones
	 * are deleted before it is inserted. Example: stored {8} and a bootstrap without id means 8 is
	 * deleted and a new row inserted.
	 */
	private void saveRcsMoOmaDmBootstrap(RcsMoDAO rcsMoDao, RcsMo mo,
			String savedBy) throws DaoException {

		logger.trace("Entering saveRcsMoOmaDmBootstrap");

		// cast to feature object
		RcsMoOmaDmBootstrap bootstrapMo = (RcsMoOmaDmBootstrap) mo;

		// check if new instance to save
		boolean newInstance = (mo.getId() == null);

		List<OmaDmBootstrapDTO> saveList = new ArrayList<OmaDmBootstrapDTO>();
		List<OmaDmBootstrapDTO> deleteList = new ArrayList<OmaDmBootstrapDTO>();

		OmaDmBootstrapDAO bootstrapDao = factory.getOmaDmBootstrapDAO();

		OmaDmBootstrap bootstrap = bootstrapMo.getBootstrap();
		saveList.add(bootstrap.getOmaDmBootstrapDTO());

		// Skipped for a new object, since no bootstrap rows can be stored for it yet.
		if (!newInstance) {

			// get all persisted bootstraps
			OmaDmBootstrapFilter filter = new OmaDmBootstrapFilter();
			filter.setForeignId(bootstrapMo.getId());
			OmaDmBootstrapDTO[] bootstrapDto = bootstrapDao
					.selectOmaDmBootstrap(filter);

			deleteList = new ArrayList<OmaDmBootstrapDTO>(Arrays
					.asList(bootstrapDto));

			// remove every element that can be saved with
			// persistent identity from the delete list
			Iterator<OmaDmBootstrapDTO> iterSave = saveList.iterator();

			OmaDmBootstrapDTO save;
			OmaDmBootstrapDTO delete;
			while (iterSave.hasNext()) {
				save = iterSave.next();
				// ignore iteration if save instance has no persistent identity
				if (save.getId() == null)
					continue;
				// iterate over delete instance set
				Iterator<OmaDmBootstrapDTO> iterDelete = deleteList.iterator();
				while (iterDelete.hasNext()) {
					delete = iterDelete.next();
					// remove element in delete list if instance has persistent
					// identity
					if (delete.getId().equals(save.getId())) {
						iterDelete.remove();
						break;
					}
				}
			}

			// remove all persistent identified elements from database that are
			// not necessary anymore
			OmaDmBootstrapDTO tmp;
			Iterator<OmaDmBootstrapDTO> iter = deleteList.iterator();
			while (iter.hasNext()) {
				tmp = iter.next();
				logger.trace("Try to delete OmaDmBootstrap, bootstrap=\"" + tmp
						+ "\"");
				bootstrapDao.deleteOmaDmBootstrap(tmp.getId(), savedBy);
			}
		}

		// The one bootstrap is inserted when it has no id and updated otherwise, always pointing
		// at this object.
		Iterator<OmaDmBootstrapDTO> iter = saveList.iterator();

		OmaDmBootstrapDTO boot;
		while (iter.hasNext()) {
			boot = iter.next();

			// double check if rcsmo is setup right
			if (!bootstrapMo.getRcsMoDTO().getId().equals(boot.getForeignId()))
				boot.setForeignId(bootstrapMo.getRcsMoDTO().getId());

			if (boot.getId() == null) {
				logger.trace("Try to save OmaDmBootstrap, bootstrap=\"" + boot
						+ "\"");
				bootstrapDao.insertOmaDmBootstrap(boot, savedBy);
			} else {
				logger.trace("Try to save OmaDmBootstrap, bootstrap=\"" + boot
						+ "\"");
				bootstrapDao.updateOmaDmBootstrap(boot, savedBy);
			}
		}
	}

	/**
	 * Deletes all OMA DM profile rows of the object.
	 */
	private void removeRcsMoOmaDmProfile(RcsMoDAO dao, RcsMoDTO dto,
			String deletedBy) throws DaoException {

		logger.trace("Entering removeRcsMoOmaDmProfile");

		OmaDmProfileFilter filter = new OmaDmProfileFilter();
		filter.setForeignId(dto.getId());

		OmaDmProfileDAO profileDao = factory.getOmaDmProfileDAO();
		OmaDmProfileDTO[] profiles = profileDao.selectOmaDmProfile(filter);
		for (int i = 0; i < profiles.length; i++) {
			logger.trace("Try to delete omaDm profile, profile=\""
					+ profiles[i] + "\"");
			profileDao.deleteOmaDmProfile(profiles[i].getId(), deletedBy);
		}

		logger.trace("Leaving removeRcsMoOmaDmProfile");
	}
  
  /**
   * remove all WinMobileProfile belonging to a rcs mobile object
   * @param dao the DAO doing the operation
   * @param dto the rcs mobile object for which the WinMobileProfile are to be deleted
   * @param deletedBy ID of the user who removed the rcsmo
   * @throws DaoException on error in DAO
   */
  private void removeRcsMoWinMobileProfile(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
    logger.trace("Entering removeRcsMoWinMobileProfile");
    WinMobileProfileFilter filter = new WinMobileProfileFilter();
    filter.setForeignId(dto.getId());
    
    WinMobileProfileDAO profileDao = factory.getWinMobileProfileDAO();
    // Profiles are found by foreign id alone; each is deleted by its own id, with deletedBy passed
    // to the DAO.
    WinMobileProfileDTO [] profiles = profileDao.selectWinMobileProfile(filter);
    for(int i = 0; i < profiles.length; i++) {
      logger.trace("Try to delete winMobile profile, profile=\"" + profiles[i] + "\"");
      profileDao.deleteWinMobileProfile(profiles[i].getId(), deletedBy);
    }
       
    logger.trace("Leaving removeRcsMoWinMobileProfile");
  }

  /**
   * remove all WinMobileConvertedProfile belonging to a rcs mobile object
   * @param dao the DAO doing the operation
   * @param dto the rcs mobile object for which the WinMobileConvertedProfile are to be deleted
   * @param deletedBy ID of the user who removed the rcsmo
   * @throws DaoException on error in DAO
   */
  private void removeRcsMoWinMobileConvertedProfile(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
    // Same deletion pattern for converted profiles, which are stored separately from the plain
    // WinMobile profiles.
    logger.trace("Entering removeRcsMoWinMobileConvertedProfile");
    WinMobileConvertedProfileFilter filter = new WinMobileConvertedProfileFilter();
    filter.setForeignId(dto.getId());
    
    WinMobileConvertedProfileDAO profileDao = factory.getWinMobileConvertedProfileDAO();
    WinMobileConvertedProfileDTO [] profiles = profileDao.selectWinMobileConvertedProfile(filter);
    for(int i = 0; i < profiles.length; i++) {
      logger.trace("Try to delete winMobile converted profile, profile=\"" + profiles[i] + "\"");
      profileDao.deleteWinMobileConvertedProfile(profiles[i].getId(), deletedBy);
    }
       
    logger.trace("Leaving removeRcsMoWinMobileConvertedProfile");
  }

  /**
   * Saves the specified RcsMo instance into the persistant storage
   * @param rcsMoDao the DAO doing the operation
   * @param mo the object to save to the persistant storage
   * @param savedBy the id of the subject who saved the object
   * @throws DaoException on error in DAO
   */
  private void saveRcsMoOmaDmProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    logger.trace("Entering saveRcsMoOmaDmProfile");
    RcsMoOmaDmProfile profileMo = (RcsMoOmaDmProfile)mo;	  
    boolean newInstance = mo.getId() == null;
    OmaDmProfileFilter filter;
    List<OmaDmProfileDTO> profileSaveList = new ArrayList<OmaDmProfileDTO>();
    List<OmaDmProfileDTO> profileDeleteList = new ArrayList<OmaDmProfileDTO>();
    OmaDmProfileDAO profileDao;
    
    profileDao = factory.getOmaDmProfileDAO();
    OmaDmProfile profile = profileMo.getProfile();
    // Only one profile is kept per object, and stored profiles with any other id are deleted
    // below. Example: stored ids {4,6} and profile id 6 means 4 is deleted and 6 updated.
    profileSaveList.add(profile.getOmaDmProfileDTO());
    
    // A new object has no stored profiles, so only the insert below runs.
    if(!newInstance) {
      filter = new OmaDmProfileFilter();
      filter.setForeignId(profileMo.getId());
      OmaDmProfileDTO [] profileDto = profileDao.selectOmaDmProfile(filter);
      profileDeleteList = new ArrayList<OmaDmProfileDTO>(Arrays.asList(profileDto));
      // Now collect the items to remove from the database
      for(Iterator<OmaDmProfileDTO> iterSave = profileSaveList.iterator(); iterSave.hasNext();) {
        OmaDmProfileDTO profileSave = iterSave.next();
        if(profileSave.getId() == null) // this is a new item
          continue;

        // Once here the item is not a new item and already has an id
        for(Iterator<OmaDmProfileDTO> iterDelete = profileDeleteList.iterator(); iterDelete.hasNext();) {
          OmaDmProfileDTO profileDelete = iterDelete.next();
          if(profileDelete.getId().equals(profileSave.getId())) {
            // Remove the profile from the delete list
            iterDelete.remove();
            // Break, because there can only be one entry with the
            // given id
            break;
          }
        }
      }

      // now delete the profiles in the delete list
      for(Iterator<OmaDmProfileDTO> iter = profileDeleteList.iterator(); iter.hasNext();) {
        OmaDmProfileDTO tmp = iter.next();
        logger.trace("Try to delete OmaDmProfile, profile=\"" + tmp + "\"");
        profileDao.deleteOmaDmProfile(tmp.getId(), savedBy);
      }
    }
    
    // profileSaveList contains only the profiles saved to the storage
    for(Iterator<OmaDmProfileDTO> iter = profileSaveList.iterator(); iter.hasNext();) {
      // Each profile is re-pointed to this object before it is written, which also covers a
      // profile taken from another object.
      OmaDmProfileDTO prof = iter.next();
      if(!profileMo.getRcsMoDTO().getId().equals(prof.getForeignId()))
        prof.setForeignId(profileMo.getRcsMoDTO().getId());
      
      if(prof.getId() == null) {
        logger.trace("Try to save OmaDmProfile, profile=\"" + prof + "\"");
        profileDao.insertOmaDmProfile(prof, savedBy);
      }
      else {
        logger.trace("Try to save OmaDmProfile, profile=\"" + prof + "\"");
        profileDao.updateOmaDmProfile(prof, savedBy);
      }
    }
   
  }

  /**
   * Saves the specified RcsMo instance into the persistant storage
   * @param rcsMoDao the DAO doing the operation
   * @param mo the object to save to the persistant storage
   * @param savedBy the id of the subject who saved the object
   * @throws DaoException on error in DAO
   */
  private void saveRcsMoWinMobileProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    logger.trace("Entering saveRcsMoWinMobileProfile");
    RcsMoWinMobileProfile profileMo = (RcsMoWinMobileProfile)mo;
    
    boolean newInstance = mo.getId() == null;
    WinMobileProfileFilter filter;
    List<WinMobileProfileDTO> profileSaveList = new ArrayList<WinMobileProfileDTO>();
    List<WinMobileProfileDTO> profileDeleteList = new ArrayList<WinMobileProfileDTO>();
    WinMobileProfileDAO profileDao;
    
    profileDao = factory.getWinMobileProfileDAO();
    WinMobileProfile profile = profileMo.getProfile();
    // Single-profile reconciliation as for OMA DM profiles: every stored profile whose id differs
    // from this one's is deleted, and all stored ones are deleted when it has no id.
    profileSaveList.add(profile.getWinMobileProfileDTO());
    
    if(!newInstance) {
      filter = new WinMobileProfileFilter();
      filter.setForeignId(profileMo.getId());
      WinMobileProfileDTO[] profileDto = profileDao.selectWinMobileProfile(filter);
      profileDeleteList = new ArrayList<WinMobileProfileDTO>(Arrays.asList(profileDto));
      
      // Now collect the items to remove from the database
      for(Iterator<WinMobileProfileDTO> iterSave = profileSaveList.iterator(); iterSave.hasNext();) {
        WinMobileProfileDTO profileSave = iterSave.next();
        if(profileSave.getId() == null) // this is a new item
          continue;

        // Once here the item is not a new item and already has an id
        for(Iterator<WinMobileProfileDTO> iterDelete = profileDeleteList.iterator(); iterDelete.hasNext();) {
          WinMobileProfileDTO profileDelete = iterDelete.next();
          if(profileDelete.getId().equals(profileSave.getId())) {
            // Remove the profile from the delete list
            iterDelete.remove();
            // Break, because there can only be one entry with the
            // given id
            break;
          }
        }
      }

      // now delete the profiles in the delete list
      for(Iterator<WinMobileProfileDTO> iter = profileDeleteList.iterator(); iter.hasNext();) {
        WinMobileProfileDTO tmp = iter.next();
        logger.trace("Try to delete WinMobileProfile, profile=\"" + tmp + "\"");
        profileDao.deleteWinMobileProfile(tmp.getId(), savedBy);
      }
    }
    
    // profileSaveList contains only the profiles saved to the storage
    for(Iterator<WinMobileProfileDTO> iter = profileSaveList.iterator(); iter.hasNext();) {
      WinMobileProfileDTO prof = iter.next();
      if(!profileMo.getRcsMoDTO().getId().equals(prof.getForeignId()))
        prof.setForeignId(profileMo.getRcsMoDTO().getId());
      
      if(prof.getId() == null) {
        logger.trace("Try to save WinMobileProfile, profile=\"" + prof + "\"");
        profileDao.insertWinMobileProfile(prof, savedBy);
      }
      else {
        logger.trace("Try to save WinMobileProfile, profile=\"" + prof + "\"");
        profileDao.updateWinMobileProfile(prof, savedBy);
      }
    }
   
  }

  /**
   * Saves the specified RcsMo instance into the persistant storage
   * @param rcsMoDao the DAO doing the operation
   * @param mo the object to save to the persistant storage
   * @param savedBy the id of the subject who saved the object
   * @throws DaoException on error in DAO
   */
  private void saveRcsMoWinMobileConvertedProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    logger.trace("Entering saveRcsMoWinMobileConvertedProfile");
    RcsMoWinMobileConvertedProfile profileMo = (RcsMoWinMobileConvertedProfile)mo;
    
    boolean newInstance = mo.getId() == null;
    WinMobileConvertedProfileFilter filter;
    List<WinMobileConvertedProfileDTO> profileSaveList = new ArrayList<WinMobileConvertedProfileDTO>();
    List<WinMobileConvertedProfileDTO> profileDeleteList = new ArrayList<WinMobileConvertedProfileDTO>();
    WinMobileConvertedProfileDAO profileDao;
    
    profileDao = factory.getWinMobileConvertedProfileDAO();
    WinMobileConvertedProfile profile = profileMo.getProfile();
    // Single converted-profile reconciliation with the same delete-then-write order as the other
    // profile savers.
    profileSaveList.add(profile.getWinMobileConvertedProfileDTO());
    
    if(!newInstance) {
      filter = new WinMobileConvertedProfileFilter();
      filter.setForeignId(profileMo.getId());
      WinMobileConvertedProfileDTO[] profileDto = profileDao.selectWinMobileConvertedProfile(filter);
      profileDeleteList = new ArrayList<WinMobileConvertedProfileDTO>(Arrays.asList(profileDto));
      
      // Now collect the items to remove from the database
      for(Iterator<WinMobileConvertedProfileDTO> iterSave = profileSaveList.iterator(); iterSave.hasNext();) {
        WinMobileConvertedProfileDTO profileSave = iterSave.next();
        if(profileSave.getId() == null) // this is a new item
          continue;

        // Once here the item is not a new item and already has an id
        for(Iterator<WinMobileConvertedProfileDTO> iterDelete = profileDeleteList.iterator(); iterDelete.hasNext();) {
          WinMobileConvertedProfileDTO profileDelete = iterDelete.next();
          if(profileDelete.getId().equals(profileSave.getId())) {
            // Remove the profile from the delete list
            iterDelete.remove();
            // Break, because there can only be one entry with the
            // given id
            break;
          }
        }
      }

      // now delete the profiles in the delete list
      for(Iterator<WinMobileConvertedProfileDTO> iter = profileDeleteList.iterator(); iter.hasNext();) {
        WinMobileConvertedProfileDTO tmp = iter.next();
        logger.trace("Try to delete WinMobileConvertedProfile, profile=\"" + tmp + "\"");
        profileDao.deleteWinMobileConvertedProfile(tmp.getId(), savedBy);
      }
    }
    
    // profileSaveList contains only the profiles saved to the storage
    for(Iterator<WinMobileConvertedProfileDTO> iter = profileSaveList.iterator(); iter.hasNext();) {
      WinMobileConvertedProfileDTO prof = iter.next();
      if(!profileMo.getRcsMoDTO().getId().equals(prof.getForeignId()))
        prof.setForeignId(profileMo.getRcsMoDTO().getId());
      
      if(prof.getId() == null) {
        logger.trace("Try to save WinMobileConvertedProfile, profile=\"" + prof + "\"");
        profileDao.insertWinMobileConvertedProfile(prof, savedBy);
      }
      else {
        logger.trace("Try to save WinMobileConvertedProfile, profile=\"" + prof + "\"");
        profileDao.updateWinMobileConvertedProfile(prof, savedBy);
      }
    }
   
  }

  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoOmaDmBootstrap
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoOmaDmBootstrap(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoOmaDmBootstrap");
 
    // get the OmaBootstrap object
    OmaDmBootstrapFilter filter = new OmaDmBootstrapFilter();
    filter.setForeignId(dto.getId());
    OmaDmBootstrapDAO bootstrapDao = factory.getOmaDmBootstrapDAO();
    logger.trace("Try to load OmaDmBootstrap for rcsmo, rcsMo=\"" + dto + "\"");
    OmaDmBootstrapDTO[] bootstrapDto = bootstrapDao.selectOmaDmBootstrap(filter);
    // Only the first bootstrap row is used and any further rows are ignored. An object with none
    // throws ArrayIndexOutOfBoundsException, which doLoad reports as UnknownException.
    OmaDmBootstrap bootstrap = new OmaDmBootstrap(bootstrapDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoOmaDmBootstrap");
    result = new RcsMoOmaDmBootstrap(dto, bootstrap);

    logger.trace("Leaving loadRcsMoOmaDmBootstrap");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoOmaDmProfile
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoOmaDmProfile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoOmaDmProfile");
 
    // get the OmaDmProfile object
    OmaDmProfileFilter filter = new OmaDmProfileFilter();
    filter.setForeignId(dto.getId());
    OmaDmProfileDAO profileDao = factory.getOmaDmProfileDAO();
    logger.trace("Try to load OmaDmProfile for rcsmo, rcsMo=\"" + dto + "\"");
    OmaDmProfileDTO[] profileDto = profileDao.selectOmaDmProfile(filter);
    // Requires at least one profile row; the first one found becomes the object's profile.
    OmaDmProfile profile = new OmaDmProfile(profileDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoOmaDmProfile");
    result = new RcsMoOmaDmProfile(dto, profile);

    logger.trace("Leaving loadRcsMoOmaDmProfile");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoWinMobileProfile
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoWinMobileProfile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoWinMobileProfile");
 
    // get the WinMobileProfile object
    WinMobileProfileFilter filter = new WinMobileProfileFilter();
    filter.setForeignId(dto.getId());
    WinMobileProfileDAO profileDao = factory.getWinMobileProfileDAO();
    logger.trace("Try to load WinMobileProfile for rcsmo, rcsMo=\"" + dto + "\"");
    WinMobileProfileDTO[] profileDto = profileDao.selectWinMobileProfile(filter);
    // Requires at least one WinMobile profile row; only the first is used.
    WinMobileProfile profile = new WinMobileProfile(profileDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoWinMobileProfile");
    result = new RcsMoWinMobileProfile(dto, profile);

    logger.trace("Leaving loadRcsMoWinMobileProfile");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoWinMobileConvertedProfile
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoWinMobileConvertedProfile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoWinMobileConvertedProfile");
 
    // get the WinMobileConvertedProfile object
    WinMobileConvertedProfileFilter filter = new WinMobileConvertedProfileFilter();
    filter.setForeignId(dto.getId());
    WinMobileConvertedProfileDAO profileDao = factory.getWinMobileConvertedProfileDAO();
    logger.trace("Try to load WinMobileConvertedProfile for rcsmo, rcsMo=\"" + dto + "\"");
    WinMobileConvertedProfileDTO[] profileDto = profileDao.selectWinMobileConvertedProfile(filter);
    // Requires at least one converted profile row; only the first is used.
    WinMobileConvertedProfile profile = new WinMobileConvertedProfile(profileDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoWinMobileConvertedProfile");
    result = new RcsMoWinMobileConvertedProfile(dto, profile);

    logger.trace("Leaving loadRcsMoWinMobileConvertedProfile");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoIOSMDMCommand
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoIOSMDMCommand(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoIOSMDMCommand");
    
    // now get the IOSMDMCommands
    IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
    filter.setForeignId(dto.getId());
    IOSMDMCommandDAO dao = factory.getIOSMDMCommandDAO();
    logger.trace("Try to load IOSMDMCommand for rcsmo, rcsMo=\"" + dto + "\"");
    // Commands are wrapped in DAO order, and no commands gives an empty array. Unlike the
    // single-child loaders, this one tolerates an empty result.
    IOSMDMCommandDTO[] commandDtos = dao.selectIOSMDMCommand(filter);
    IOSMDMCommand[] commands = new IOSMDMCommand[commandDtos.length];
    for(int i = 0; i < commandDtos.length; i++) {
      commands[i] = new IOSMDMCommand(commandDtos[i]);
    }
   
    RcsMo result;
    logger.trace("Try to create RcsMoIOSMDMCommand");
    result = new RcsMoIOSMDMCommand(dto, commands);    
    
    logger.trace("Leaving loadRcsMoIOSMDMCommand");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoIOSMDMBootstrap
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoIOSMDMBootstrap(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoIOSMDMBootstrap");
   
    // get the IOSMDMBootstrap object
    IOSMDMBootstrapFilter filter = new IOSMDMBootstrapFilter();
    filter.setForeignId(dto.getId());
    IOSMDMBootstrapDAO bootstrapDao = factory.getIOSMDMBootstrapDAO();
    logger.trace("Try to load IOSMDMBootstrap for rcsmo, rcsMo=\"" + dto + "\"");
    IOSMDMBootstrapDTO[] bootstrapDto = bootstrapDao.selectIOSMDMBootstrap(filter);
    // The first bootstrap row is required; the file list read below may be empty.
    IOSMDMBootstrap bootstrap = new IOSMDMBootstrap(bootstrapDto[0]);

    FileDAO fileDao = factory.getFileDAO();
    logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
    FileDTO[] fileDto = fileDao.selectFile(filter);
    File[] files = new File[fileDto.length];
    for(int i = 0; i < fileDto.length; i++) {
      files[i] = new File(fileDto[i]);
    }
    
    RcsMo result;
    logger.trace("Try to create RcsMoIOSMDMBootstrap");
    result = new RcsMoIOSMDMBootstrap(dto, bootstrap, files);
 
    logger.trace("Leaving loadRcsMoIOSMDMBootstrap");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoWinPhoneEnrollment
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoWinPhoneEnrollment(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoWinPhoneEnrollment");
   
    // get the WinPhoneEnrollment object
    WinPhoneEnrollmentFilter filter = new WinPhoneEnrollmentFilter();
    filter.setForeignId(dto.getId());
    WinPhoneEnrollmentDAO dao = factory.getWinPhoneEnrollmentDAO();
    logger.trace("Try to load WinPhoneEnrollment for rcsmo, rcsMo=\"" + dto + "\"");
    WinPhoneEnrollmentDTO[] enrollmentDto = dao.selectWinPhoneEnrollment(filter);
    // The first enrollment row is required, as with the other single-child loaders.
    WinPhoneEnrollment enrollment = new WinPhoneEnrollment(enrollmentDto[0]);

    FileDAO fileDao = factory.getFileDAO();
    logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
    FileDTO[] fileDto = fileDao.selectFile(filter);
    File[] files = new File[fileDto.length];
    for(int i = 0; i < fileDto.length; i++) {
      files[i] = new File(fileDto[i]);
    }

    RcsMo result;
    logger.trace("Try to create RcsMoWinPhoneEnrollment");
    result = new RcsMoWinPhoneEnrollment(dto, enrollment, files);    
    
    logger.trace("Leaving loadRcsMoWinPhoneEnrollment");
    return result;
  }
  
  /**
   * This method removes all OmaDmProfileTemplate belonging to a
   * rcs mobile object
   * @param dao the DAO doing the operation
   * @param dto the data transfer object for the rcs mobile object
   * @param deletedBy the id of the subject who removed the object
   * @throws DaoException on error in the underlying DAO
   */
  private void removeRcsMoOmaDmProfileTemplate(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
    // Deletes all OMA DM profile templates of the object; templates carry no file data, so nothing
    // is removed from the file store.
    logger.trace("Entering removeRcsMoOmaDmProfileTemplate");
    OmaDmProfileTemplateFilter filter = new OmaDmProfileTemplateFilter();
    filter.setForeignId(dto.getId());
    OmaDmProfileTemplateDAO profileTemplateDao = factory.getOmaDmProfileTemplateDAO();
    
    OmaDmProfileTemplateDTO[] templates = profileTemplateDao.selectOmaDmProfileTemplate(filter);
    for(int i = 0; i < templates.length; i++) {
      logger.trace("Try to delete omaDm profile template, template=\"" + templates[i] + "\"");
      profileTemplateDao.deleteOmaDmProfileTemplate(templates[i].getId(), deletedBy);
    }
       
    logger.trace("Leaving removeRcsMoOmaDmProfileTemplate");
  }
    
    private void removeRcsMoWinMobileProfileTemplate(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException{
    	// Deletes all WinMobile profile templates with this foreign id. No file data is involved.
    	logger.trace("Entering removeRcsMoWinMobileProfileTemplate");
    	
    	// read all WinMobileProfileTemplateDTO of this RcsMo
    	WinMobileProfileTemplateFilter filter = new WinMobileProfileTemplateFilter();
    	filter.setForeignId(dto.getId());
    	WinMobileProfileTemplateDAO profileTemplateDao= factory.getWinMobileProfileTemplateDAO();
    	WinMobileProfileTemplateDTO[] templates = profileTemplateDao.selectWinMobileProfileTemplate(filter);
    	
    	// delete them
    	for (int i=0;i<templates.length;i++){
        	logger.trace("Try to delete win mobile profile template, template=\""+templates[i]+"\"");
			profileTemplateDao.deleteWinMobileProfileTemplate(templates[i].getId(), deletedBy);
        }
    	logger.trace("Leaving removeRcsMoWinMobileProfileTemplate");
    }
    
    private void saveRcsMoOmaDmProfileTemplate(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    	// Single-template reconciliation. The object's one template is saved, and any stored
    	// template with another id is deleted first.
    	logger.trace("Entering saveRcsMoOmaDmProfileTemplate");

        RcsMoOmaDmProfileTemplate templateMo = (RcsMoOmaDmProfileTemplate) mo;
        boolean newInstance = mo.getId() == null;

        List<OmaDmProfileTemplateDTO> templateSaveList = new ArrayList<OmaDmProfileTemplateDTO>();
        List<OmaDmProfileTemplateDTO> templateDeleteList = new ArrayList<OmaDmProfileTemplateDTO>();

        OmaDmProfileTemplateDAO templateDao = factory.getOmaDmProfileTemplateDAO();

        OmaDmProfileTemplate template = templateMo.getProfileTemplate();
        // The save list only ever has this one entry, so the matching loop below runs at most
        // once.
        templateSaveList.add(template.getOmaDmProfileTemplateDTO());

        // only change new list if objects already exists
        if (!newInstance) {

            // read old list of templates
            OmaDmProfileTemplateFilter filter = new OmaDmProfileTemplateFilter();
            filter.setForeignId(templateMo.getId());
            OmaDmProfileTemplateDTO[] templateDto = templateDao.selectOmaDmProfileTemplate(filter);

            templateDeleteList = new ArrayList<OmaDmProfileTemplateDTO>(Arrays.asList(templateDto));

            // remove saved templates from delete list
            Iterator<OmaDmProfileTemplateDTO> iterSave = templateSaveList.iterator();
            // When a match is found, continue l1 resumes the outer loop, which has the same effect
            // as a break out of the inner loop.
            l1:
            while (iterSave.hasNext()) {
                OmaDmProfileTemplateDTO templateSave = iterSave.next();

                // Elements without an ID have never been saved
                if (templateSave.getId() == null) {
                    continue; // while
                } else {
                    Iterator<OmaDmProfileTemplateDTO> iterDelete = templateDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        OmaDmProfileTemplateDTO templateDelete = iterDelete.next();
                        if (templateDelete.getId().equals(templateSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
            }

            // delete templates which are obsolete
            Iterator<OmaDmProfileTemplateDTO> iter = templateDeleteList.iterator();
            while (iter.hasNext()) {
                OmaDmProfileTemplateDTO tmp = iter.next();
                logger.trace("Try to delete OmaDmProfileTemplate, template=\"" + tmp + "\"");
                templateDao.deleteOmaDmProfileTemplate(tmp.getId(), savedBy);
            }
        }

        // add or update templates
        Iterator<OmaDmProfileTemplateDTO> iter = templateSaveList.iterator();
        while (iter.hasNext()) {
            // The template is inserted when it has no id; otherwise it is updated with its foreign
            // id pointed at this object.
            OmaDmProfileTemplateDTO templ = iter.next();

            // update foregin id, if necessary
            if (!templateMo.getRcsMoDTO().getId().equals(templ.getForeignId())) {

                // id has changed (not yet saved object)
                templ.setForeignId(templateMo.getRcsMoDTO().getId());
            }

            // create new or update profile template
            if (templ.getId() == null) {
                logger.trace("Try to save OmaDmProfileTemplate, template=\"" + templ + "\"");
                templateDao.insertOmaDmProfileTemplate(templ, savedBy);
            } else {

                // update meta data
                logger.trace("Try to save OmaDmProfileTemplate, template=\"" + templ + "\"");
                templateDao.updateOmaDmProfileTemplate(templ, savedBy);
            }
        }
    }

    private void saveRcsMoWinMobileProfileTemplate(RcsMoDAO rcsMoDao,RcsMo mo, String savedBy) throws DaoException{
    	logger.trace("Entering saveRcsMoWinMobileProfileTemplate");
    	
    	// Same single-template reconciliation as the OMA DM saver, applied to the WinMobile
    	// template rows.
    	RcsMoWinMobileProfileTemplate templateMo = (RcsMoWinMobileProfileTemplate)mo;
    	boolean newInstance = mo.getId()==null;
    	
    	List<WinMobileProfileTemplateDTO> templateSaveList = new ArrayList<WinMobileProfileTemplateDTO>();
    	List<WinMobileProfileTemplateDTO> templateDeleteList = new ArrayList<WinMobileProfileTemplateDTO>();
    	
    	WinMobileProfileTemplateDAO templateDao= factory.getWinMobileProfileTemplateDAO();
    	
    	WinMobileProfileTemplate template = templateMo.getProfileTemplate();
    	templateSaveList.add(template.getWinMobileProfileTemplateDTO());
    	
    	// only change new list if objects already exists
    	if (!newInstance){
    		
    		// read old list of templates
    		WinMobileProfileTemplateFilter filter = new WinMobileProfileTemplateFilter();
        	filter.setForeignId(templateMo.getId());
    		WinMobileProfileTemplateDTO[] templateDto = templateDao.selectWinMobileProfileTemplate(filter);    		
    		
    		templateDeleteList = new ArrayList<WinMobileProfileTemplateDTO>(Arrays.asList(templateDto));

    		// remove saved templates from delete list
    		Iterator<WinMobileProfileTemplateDTO> iterSave = templateSaveList.iterator();
    		// The labelled continue ends the inner search at the first stored template with a
    		// matching id.
    		l1:
    		while(iterSave.hasNext()){
    			WinMobileProfileTemplateDTO templateSave =iterSave.next();

    			// Elements without an ID have never been saved
                if (templateSave.getId() == null) {
                    continue; // while
                }
                else {
                    Iterator<WinMobileProfileTemplateDTO> iterDelete = templateDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        WinMobileProfileTemplateDTO templateDelete = iterDelete.next();
                        if (templateDelete.getId().equals(templateSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
                
    		}
            
            // delete templates which are obsolete
    		Iterator<WinMobileProfileTemplateDTO> iter = templateDeleteList.iterator();
    		while(iter.hasNext()){
    			WinMobileProfileTemplateDTO tmp = iter.next();
    			logger.trace("Try to delete WinMobileProfileTemplate, template=\""+tmp+"\"");
    			templateDao.deleteWinMobileProfileTemplate(tmp.getId(), savedBy);
    		}            
    	}
    	
    	// add or update templates
    	Iterator<WinMobileProfileTemplateDTO> iter = templateSaveList.iterator();
    	while(iter.hasNext()){
    		WinMobileProfileTemplateDTO templ = iter.next();
    		
    		// update foregin id, if necessary
    		if (!templateMo.getRcsMoDTO().getId().equals(templ.getForeignId())){
    			
    			// id has changed (not yet saved object)
    			templ.setForeignId(templateMo.getRcsMoDTO().getId());
    		}
    		
    		// create new or update profile template
    		if (templ.getId()==null){
				logger.trace("Try to save WinMobileProfileTemplate, template=\""+templ+"\"");
				templateDao.insertWinMobileProfileTemplate(templ, savedBy);    			
    		}
    		else{
    			
    			// update meta data
    			logger.trace("Try to save WinMobileProfileTemplate, template=\""+templ+"\"");
    			templateDao.updateWinMobileProfileTemplate(templ, savedBy);
    		}
    	}
    }
    
    private RcsMo loadRcsMoOmaDmProfileTemplate(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {

        logger.trace("Entering loadRcsMoOmaDmProfileTemplate");

        OmaDmProfileTemplateFilter filter = new OmaDmProfileTemplateFilter();
        filter.setForeignId(dto.getId());

        OmaDmProfileTemplateDAO templateDao = factory.getOmaDmProfileTemplateDAO();

        logger.trace("Try to load OmaDmProfileTemplate for rcsmo, rcsMo=\"" + dto + "\"");
        // Only the first template row is used; an object without one fails with
        // ArrayIndexOutOfBoundsException, which doLoad wraps.
        OmaDmProfileTemplateDTO[] templateDto = templateDao.selectOmaDmProfileTemplate(filter);

        // only one template
        OmaDmProfileTemplate template = new OmaDmProfileTemplate(templateDto[0]);

        logger.trace("Try to create RcsMoOmaDmProfileTemplate");
        RcsMo result = new RcsMoOmaDmProfileTemplate(dto, template);

        logger.trace("Leaving loadRcsMoOmaDmProfileTemplate");
        return result;
    }

    private RcsMo loadRcsMoWinMobileProfileTemplate(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    	
    	logger.trace("Entering loadRcsMoWinMobileProfileTemplate");
    	
    	WinMobileProfileTemplateFilter filter = new WinMobileProfileTemplateFilter();
    	filter.setForeignId(dto.getId());
    	
    	WinMobileProfileTemplateDAO templateDao = factory.getWinMobileProfileTemplateDAO();
    	
    	logger.trace("Try to load WinMobileProfileTemplate for rcsmo, rcsMo=\""+dto+"\"");
    	// Only the first WinMobile template row is used. The trace message just below names the
    	// OMA DM type, while the object built is the WinMobile template.
    	WinMobileProfileTemplateDTO[] templateDto = templateDao.selectWinMobileProfileTemplate(filter);
    	
    	// only one template
    	WinMobileProfileTemplate template = new WinMobileProfileTemplate(templateDto[0]);
    	
    	logger.trace("Try to create RcsMoOmaDmProfileTemplate");
    	RcsMo result = new RcsMoWinMobileProfileTemplate(dto, template);
    	
    	logger.trace("Leaving loadRcsMoWinMobileProfileTemplate");
    	return result;
    }    
    
    private void removeRcsMoIphoneProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException{
    	// Deletes each file row and then its stored data, in the same order as removeRcsMoFile.
    	logger.trace("Entering removeRcsMoIphoneProfile");
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoIphoneProfile");
    }
    
    private void removeRcsMoAndroidProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException{
    	// Same file removal as for iPhone profiles: row first, then data, once per file.
    	logger.trace("Entering removeRcsMoAndroidProfile");
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoAndroidProfile");
    }
    
    private void removeRcsMoWinPhoneProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException, ReferencedFromSSPException{
    	logger.trace("Entering removeRcsMoWinPhoneProfile");
    	 
    	// do not delete, if winphone profile is used in winphone ssp
    	if (dto.getInvisible()==null || dto.getInvisible()==false){
    		// Visible profiles may not be deleted while any SSP provisioning config of the owning
    		// customer names them. Invisible profiles skip this check.
    		CustomerDTO customerDto = null;
            try {
                  customerDto = factory.getCustomerDAO().findCustomer(dto.getCustomerId());
            	      
            	      Customer customer = new Customer(customerDto);
                  List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
                  for (SSPProvisioningConfig config: sspConfigs) {
                	  // The profile id is compared with each config's WinPhone profile id; the
                	  // first match throws ReferencedFromSSPException.
                	  if (dto.getId().equals(config.getWinPhoneProfileId())){

                		  throw new ReferencedFromSSPException("winphone profile \""+dto+"\"" + " is used for SSP and can not be deleted");
                	  }
                  }

            }
            catch(ReferencedFromSSPException e){
            	throw e;
            }
            catch(Exception e){
            	// Any other failure, such as the owner customer not being found, becomes
            	// DeleteException. This happens before any file is touched.
            	throw new DeleteException("could not get customer of winphone profile with id=" + dto.getId() , e);
            }
    	}
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	// Files are removed only after the SSP check has passed.
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoWinPhoneProfile");
    }
    
    private void removeRcsMoIphoneProvisioningProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException{
    	// Deletes each file row and then its data.
    	logger.trace("Entering removeRcsMoIphoneProvisioningProfile");
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoIphoneProvisioningProfile");
    }

    private void saveRcsMoIphoneProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException{
    	// File reconciliation identical to saveRcsMoFile: stale files lose their data and rows,
    	// new files are copied and inserted, and files taken from another object are moved.
    	logger.trace("Entering saveRcsMoIphoneProfile");
    	
    	RcsMoIphoneProfile profileMo = (RcsMoIphoneProfile)mo;
    	boolean newInstance = mo.getId()==null;
    	
    	List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
    	List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();
    	
    	FileDAO fileDao= factory.getFileDAO();
    	
    	File[] files = profileMo.getFiles();
    	for (int i=0;i<files.length;i++){
    		fileSaveList.add(files[i].getFileDTO());
    	}
    	
    	// only change new list if objects already exists
    	if (!newInstance){
    		
    		// read old list of files
    		FileFilter fileFilter = new FileFilter();
    		fileFilter.setRcsObjectId(profileMo.getId());
    		FileDTO[] fileDto = fileDao.selectFile(fileFilter);
    		
    		// The delete list starts as every stored file of the object; files still present in
    		// the save list are taken off it below.
    		fileDeleteList = new ArrayList<FileDTO>(Arrays.asList(fileDto));

    		// remove saved files from delete list
    		Iterator<FileDTO> iterSave = fileSaveList.iterator();
    		l1:
    		while(iterSave.hasNext()){
    			FileDTO fileSave =iterSave.next();

    			// Elements without an ID have never been saved
                if (fileSave.getId() == null) {
                    continue; // while
                }
                else {
                    Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        FileDTO fileDelete = iterDelete.next();
                        if (fileDelete.getId().equals(fileSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
                
    		}
            
            // delete files which are obsolete
    		Iterator<FileDTO> iter = fileDeleteList.iterator();
    		while(iter.hasNext()){
    			FileDTO file = iter.next();
    			logger.trace("Try to delete file, file=\""+file+"\"");
    			fileDataDao.deleteFile(profileMo.getRcsMoDTO(), file);
    			fileDao.deleteFile(file.getId(), savedBy);
    		}            
    	}
    	
    	// add or update new files
    	Iterator<FileDTO> iter = fileSaveList.iterator();
    	// The same three cases as saveRcsMoFile: no id means copy and insert; an id with no other
    	// owner means copy and update; an id owned by another object means move and update.
    	while(iter.hasNext()){
    		FileDTO file = iter.next();
    		
    		RcsMoDTO oldDto = null;
    		
    		// update foregin id, if necessary
    		if (!profileMo.getRcsMoDTO().getId().equals(file.getRcsObjectId())){
    			
    			// save old dto
    			if (file.getRcsObjectId()!=null)
    				oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
    			
    			// id has changed (not yet saved object)
    			// => copy file to new location an update meta data
    			file.setRcsObjectId(profileMo.getRcsMoDTO().getId());
    		}
    		
    		// create new or update profile
    		if (file.getId()==null){
				// A new file's data is copied before its row is inserted, so a failing copy leaves
				// no row behind.
				logger.trace("Try to save file, file=\""+file+"\"");
				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
				fileDao.insertFile(file, savedBy);    			
    		}
    		else{
    			
    			// update meta data
    			if (oldDto==null){
    				logger.trace("Try to save file, file=\""+file+"\"");
    				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    			else{
    				logger.trace("Try to move file, file=\""+file+"\"");
    				fileDataDao.moveFile(oldDto, profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    		}
    	}
    	logger.trace("Leaving saveRcsMoIphoneProfile");
    }
    
    private void saveRcsMoAndroidProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException{
    	// Same file reconciliation as the iPhone profile, applied to Android profile files.
    	logger.trace("Entering saveRcsMoAndroidProfile");
    	
    	RcsMoAndroidProfile profileMo = (RcsMoAndroidProfile)mo;
    	boolean newInstance = mo.getId()==null;
    	
    	List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
    	List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();
    	    	
    	FileDAO fileDao= factory.getFileDAO();
    	
    	File[] files = profileMo.getFiles();
    	for (int i=0;i<files.length;i++){
    		fileSaveList.add(files[i].getFileDTO());
    	}
    	
    	// only change new list if objects already exists
    	if (!newInstance){
    		
    		// read old list of files
    		FileFilter fileFilter = new FileFilter();
    		fileFilter.setRcsObjectId(profileMo.getId());
    		FileDTO[] fileDto = fileDao.selectFile(fileFilter);
    		
    		fileDeleteList = new ArrayList<FileDTO>(Arrays.asList(fileDto));

    		// remove saved files from delete list
    		Iterator<FileDTO> iterSave = fileSaveList.iterator();
    		l1:
    		while(iterSave.hasNext()){
    			FileDTO fileSave =iterSave.next();

    			// Elements without an ID have never been saved
                if (fileSave.getId() == null) {
                    continue; // while
                }
                else {
                    Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        FileDTO fileDelete = iterDelete.next();
                        if (fileDelete.getId().equals(fileSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
                
    		}
            
            // delete files which are obsolete
    		Iterator<FileDTO> iter = fileDeleteList.iterator();
    		while(iter.hasNext()){
    			FileDTO file = iter.next();
    			logger.trace("Try to delete file, file=\""+file+"\"");
    			fileDataDao.deleteFile(profileMo.getRcsMoDTO(), file);
    			fileDao.deleteFile(file.getId(), savedBy);
    		}            
    	}
    	
    	// add or update new files
    	Iterator<FileDTO> iter = fileSaveList.iterator();
    	while(iter.hasNext()){
    		FileDTO file = iter.next();
    		
    		RcsMoDTO oldDto = null;
    		
    		// update foregin id, if necessary
    		if (!profileMo.getRcsMoDTO().getId().equals(file.getRcsObjectId())){
    			
    			// save old dto
    			if (file.getRcsObjectId()!=null)
    				oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
    			
    			// id has changed (not yet saved object)
    			// => copy file to new location an update meta data
    			file.setRcsObjectId(profileMo.getRcsMoDTO().getId());
    		}
    		
    		// create new or update profile
    		if (file.getId()==null){
				logger.trace("Try to save file, file=\""+file+"\"");
				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
				fileDao.insertFile(file, savedBy);    			
    		}
    		else{
    			
    			// update meta data
    			if (oldDto==null){
    				logger.trace("Try to save file, file=\""+file+"\"");
    				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    			else{
    				logger.trace("Try to move file, file=\""+file+"\"");
    				fileDataDao.moveFile(oldDto, profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    		}
    	}
    	logger.trace("Leaving saveRcsMoAndroidProfile");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    * @throws IOException Signals that an IO exception has occurred.
    */
    private void saveRcsMoWinPhoneProfile(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException, IOException {
        // Same file reconciliation as saveRcsMoFile. Stored files whose id is absent from the
        // profile's list are deleted, data first, before any file is written.
        logger.trace("Entering saveRcsMoWinPhoneProfile");
        
        RcsMoWinPhoneProfile winphoneProfile = (RcsMoWinPhoneProfile)rcsMo;
        
        // A new profile has no stored files to compare, so the deletion phase is skipped.
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<FileDTO> fileSave = new ArrayList<FileDTO>();
        List<FileDTO> fileDelete = new ArrayList<FileDTO>();
        
        FileDAO fileDao = factory.getFileDAO();
        
        // add all file objects to the save list
        File[] file = winphoneProfile.getFiles();
        for (int i = 0; i < file.length; i++) {
            fileSave.add(file[i].getFileDTO());
        }
        
        // determine all file objects currently stored in the database
        if (!newRcsMo) {
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(winphoneProfile.getId());
            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            // The delete list starts as every stored file of this profile.
            fileDelete = new ArrayList<FileDTO>(Arrays.asList(fileDto));
                
            // remove all file objects with a matching id both from the save list and
            // the delete list
            for (Iterator<FileDTO> iter1 = fileSave.iterator(); iter1.hasNext();) {
                FileDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<FileDTO> iter2 = fileDelete.iterator(); iter2.hasNext();) {
                    FileDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining file objects again
            for (Iterator<FileDTO> iterator = fileDelete.iterator(); iterator.hasNext();) {
                FileDTO f = iterator.next();
                logger.trace("Try to delete file, file=\"" + f + "\"");
                
                fileDataDao.deleteFile(winphoneProfile.getRcsMoDTO(), f);
                fileDao.deleteFile(f.getId(), user);
            }
        }
        
        // insert or update the remaining file objects
        for (Iterator<FileDTO> iterator = fileSave.iterator(); iterator.hasNext();) {
            // The previous owner is captured before re-pointing, so the data can be moved out of
            // its storage instead of copied.
            FileDTO f = iterator.next();
                
            RcsMoDTO oldParent = null;
            // A file already owned by this profile keeps oldParent null and falls into the
            // copy-and-update case.
            if (!winphoneProfile.getRcsMoDTO().getId().equals(f.getRcsObjectId())) {
                if (f.getRcsObjectId() != null) {
                    oldParent = dao.findRcsMo(f.getRcsObjectId());
                }
                f.setRcsObjectId(winphoneProfile.getRcsMoDTO().getId());
            }
            if (f.getId() == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(winphoneProfile.getRcsMoDTO(), f);
                fileDao.insertFile(f, user);
                
            } else if (oldParent == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(winphoneProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
                
            } else {
                logger.trace("Try to move file, file=\"" + f + "\"");
                
                fileDataDao.moveFile(oldParent, winphoneProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
            }
        }
        
        logger.trace("Leaving saveRcsMoWinPhoneProfile");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    * @throws IOException Signals that an IO exception has occurred.
    */
    private void saveRcsMoIphoneProvisioningProfile(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException, IOException {
        // Same file reconciliation for iPhone provisioning profiles: stale files are deleted, then
        // each file is copied, moved or inserted by whether it has an id and who owned it before.
        logger.trace("Entering saveRcsMoIphoneProvisioningProfile");
        
        RcsMoIphoneProvisioningProfile provisioningProfile = (RcsMoIphoneProvisioningProfile)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<FileDTO> fileSave = new ArrayList<FileDTO>();
        List<FileDTO> fileDelete = new ArrayList<FileDTO>();
        
        FileDAO fileDao = factory.getFileDAO();
        
        // add all file objects to the save list
        File[] file = provisioningProfile.getFiles();
        for (int i = 0; i < file.length; i++) {
            fileSave.add(file[i].getFileDTO());
        }
        
        // determine all file objects currently stored in the database
        if (!newRcsMo) {
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(provisioningProfile.getId());
            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDelete = new ArrayList<FileDTO>(Arrays.asList(fileDto));
                
            // remove all file objects with a matching id both from the save list and
            // the delete list
            for (Iterator<FileDTO> iter1 = fileSave.iterator(); iter1.hasNext();) {
                FileDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<FileDTO> iter2 = fileDelete.iterator(); iter2.hasNext();) {
                    FileDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining file objects again
            for (Iterator<FileDTO> iterator = fileDelete.iterator(); iterator.hasNext();) {
                FileDTO f = iterator.next();
                logger.trace("Try to delete file, file=\"" + f + "\"");
                
                fileDataDao.deleteFile(provisioningProfile.getRcsMoDTO(), f);
                fileDao.deleteFile(f.getId(), user);
            }
        }
        
        // insert or update the remaining file objects
        for (Iterator<FileDTO> iterator = fileSave.iterator(); iterator.hasNext();) {
            FileDTO f = iterator.next();
                
            RcsMoDTO oldParent = null;
            if (!provisioningProfile.getRcsMoDTO().getId().equals(f.getRcsObjectId())) {
                if (f.getRcsObjectId() != null) {
                    oldParent = dao.findRcsMo(f.getRcsObjectId());
                }
                f.setRcsObjectId(provisioningProfile.getRcsMoDTO().getId());
            }
            if (f.getId() == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(provisioningProfile.getRcsMoDTO(), f);
                fileDao.insertFile(f, user);
                
            } else if (oldParent == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(provisioningProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
                
            } else {
                logger.trace("Try to move file, file=\"" + f + "\"");
                
                fileDataDao.moveFile(oldParent, provisioningProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
            }
        }
        
        logger.trace("Leaving saveRcsMoIphoneProvisioningProfile");
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoIphoneProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        // Wraps every file row of the object; no files gives an empty array.
        logger.trace("Entering loadRcsMoIphoneProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        // File order follows the DAO result; positions are not kept for files.
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoIphoneProfile");
        RcsMoIphoneProfile result = new RcsMoIphoneProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoIphoneProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoAndroidProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        // Builds an Android profile from all file rows of the object, which may be none.
        logger.trace("Entering loadRcsMoAndroidProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoAndroidProfile");
        RcsMoAndroidProfile result = new RcsMoAndroidProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoAndroidProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoWinPhoneProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        // Builds a WinPhone profile from all file rows of the object, which may be none.
        logger.trace("Entering loadRcsMoWinPhoneProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoWinPhoneProfile");
        RcsMoWinPhoneProfile result = new RcsMoWinPhoneProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoWinPhoneProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoIphoneProvisioningProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        // Builds an iPhone provisioning profile from all file rows of the object, which may be
        // none.
        logger.trace("Entering loadRcsMoIphoneProvisioningProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoIphoneProvisioningProfile");
        RcsMoIphoneProvisioningProfile result = new RcsMoIphoneProvisioningProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoIphoneProvisioningProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoBackupConfig(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        // Requires at least one backup config row; only the first is used, and an empty result
        // ends as UnknownException through doLoad.
        logger.trace("Entering loadRcsMoBackupConfig");
        
        BackupConfigFilter filter = new BackupConfigFilter();
        filter.setForeignId(dto.getId());
        
        BackupConfigDAO profileDao = factory.getBackupConfigDAO();
        
        logger.trace("Try to load BackupConfig for rcsmo, rcsMo=\"" + dto + "\"");
        BackupConfigDTO[] profileDto = profileDao.selectBackupConfig(filter);
        BackupConfig profile = new BackupConfig(profileDto[0]);
        
        logger.trace("Try to create RcsMoBackupConfig");
        RcsMoBackupConfig result = new RcsMoBackupConfig(dto, profile);
        
        logger.trace("Leaving loadRcsMoBackupConfig");
        return result;
    }
    
    /**
    * @param dao the DAO
    * @param dto the dto
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void removeRcsMoBackupConfig(RcsMoDAO dao, RcsMoDTO dto, String user) throws DaoException {
        // Deletes both the backup config rows and the type-0 client command rows with this foreign
        // id. Unlike removeRcsMoClientCommand, it does not follow RestoreBackup "file" parameters
        // to other objects.
        logger.trace("Entering removeRcsMoBackupConfig");
        
        BackupConfigFilter filter = new BackupConfigFilter();
        filter.setForeignId(dto.getId());
        
        BackupConfigDAO configDao = factory.getBackupConfigDAO();
        
        BackupConfigDTO[] config = configDao.selectBackupConfig(filter);
        
        for (int i = 0; i < config.length; i++) {
            logger.trace("Try to delete backup config, config=\"" + config[i] + "\"");
            configDao.deleteBackupConfig(config[i].getId(), user);
        }
        
        // The same type-0 foreign-id filter the client command handlers use, so the commands
        // stored under this object are the ones removed.
        ClientCommandFilter ccFilter = new ClientCommandFilter();
        ccFilter.setType(new Integer(0));
        ccFilter.setForeignId(dto.getId());
        
        ClientCommandDAO commandDao = factory.getClientCommandDAO();
        
        ClientCommandDTO[] command = commandDao.selectClientCommand(ccFilter);
        
        for (int i = 0; i < command.length; i++) {
            logger.trace("Try to delete client command, command=\"" + command[i] + "\"");
            commandDao.deleteClientCommand(command[i].getId(), user);
        }
        
        logger.trace("Leaving removeRcsMoBackupConfig");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void saveRcsMoBackupConfig(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException {
        // Reconciles only the single backup config row. Client command rows with the same foreign
        // id are not written here, although removal deletes them.
        logger.trace("Entering saveRcsMoBackupConfig");
        
        RcsMoBackupConfig profileMo = (RcsMoBackupConfig)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<BackupConfigDTO> profileSave = new ArrayList<BackupConfigDTO>();
        List<BackupConfigDTO> profileDelete = new ArrayList<BackupConfigDTO>();
        
        BackupConfigDAO profileDao = factory.getBackupConfigDAO();
        
        // add all backup config objects to the save list
        BackupConfig profile = profileMo.getBackupConfig();
        // The save list holds the one config; stored configs with any other id are deleted below.
        profileSave.add(profile.getBackupConfigDTO());
        
        // determine all backup config objects currently stored in the database
        if (!newRcsMo) {
            BackupConfigFilter filter = new BackupConfigFilter();
            filter.setForeignId(profileMo.getId());
            BackupConfigDTO[] profileDto = profileDao.selectBackupConfig(filter);
            profileDelete = new ArrayList<BackupConfigDTO>(Arrays.asList(profileDto));
                
            // remove all backup configs with a matching id both from the save list and
            // the delete list
            for (Iterator<BackupConfigDTO> iter1 = profileSave.iterator(); iter1.hasNext();) {
                BackupConfigDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<BackupConfigDTO> iter2 = profileDelete.iterator(); iter2.hasNext();) {
                    BackupConfigDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining backup config objects again
            for (Iterator<BackupConfigDTO> iter = profileDelete.iterator(); iter.hasNext();) {
                BackupConfigDTO f = iter.next();
                logger.trace("Try to delete BackupConfig, config=\"" + f + "\"");
                
                profileDao.deleteBackupConfig(f.getId(), user);
            }
        }
        
        // insert or update the remaining backup config objects
        for (Iterator<BackupConfigDTO> iter = profileSave.iterator(); iter.hasNext();) {
            BackupConfigDTO f = iter.next();
                
            // The config is re-pointed to this object, then inserted when it has no id and updated
            // otherwise.
            if (!profileMo.getRcsMoDTO().getId().equals(f.getForeignId())) {
                f.setForeignId(profileMo.getRcsMoDTO().getId());
            }
            if (f.getId() == null) {
                logger.trace("Try to save BackupConfig, config=\"" + f + "\"");
                
                profileDao.insertBackupConfig(f, user);
                
            } else {
                logger.trace("Try to save BackupConfig, config=\"" + f + "\"");
                
                profileDao.updateBackupConfig(f, user);
            }
        }
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoBESOperation(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        // Requires at least one BES operation row; only the first is used.
        logger.trace("Entering loadRcsMoBESOperation");
        
        BESOperationFilter filter = new BESOperationFilter();
        filter.setForeignId(dto.getId());
        
        BESOperationDAO profileDao = factory.getBESOperationDAO();
        
        logger.trace("Try to load BESOperation for rcsmo, rcsMo=\"" + dto + "\"");
        BESOperationDTO[] profileDto = profileDao.selectBESOperation(filter);
        // An object without an operation row throws ArrayIndexOutOfBoundsException here, which
        // doLoad reports as UnknownException.
        BESOperation profile = new BESOperation(profileDto[0]);
        
        logger.trace("Try to create RcsMoBESOperation");
        RcsMoBESOperation result = new RcsMoBESOperation(dto, profile);
        
        logger.trace("Leaving loadRcsMoBESOperation");
        return result;
    }
    
    /**
    * @param dao the DAO
    * @param dto the dto
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void removeRcsMoBESOperation(RcsMoDAO dao, RcsMoDTO dto, String user) throws DaoException {
        // Deletes every BES operation row with this foreign id.
        logger.trace("Entering removeRcsMoBESOperation");
        
        BESOperationFilter filter = new BESOperationFilter();
        filter.setForeignId(dto.getId());
        
        BESOperationDAO operationDao = factory.getBESOperationDAO();
        
        BESOperationDTO[] operation = operationDao.selectBESOperation(filter);
        
        for (int i = 0; i < operation.length; i++) {
            logger.trace("Try to delete bes operation, operation=\"" + operation[i] + "\"");
            operationDao.deleteBESOperation(operation[i].getId(), user);
        }
        
        logger.trace("Leaving removeRcsMoBESOperation");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void saveRcsMoBESOperation(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException {
        // Single-operation reconciliation: stored operations with another id are deleted, then the
        // object's operation is inserted or updated.
        logger.trace("Entering saveRcsMoBESOperation");
        
        RcsMoBESOperation operationMo = (RcsMoBESOperation)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<BESOperationDTO> operationSave = new ArrayList<BESOperationDTO>();
        List<BESOperationDTO> operationDelete = new ArrayList<BESOperationDTO>();
        
        BESOperationDAO operationDao = factory.getBESOperationDAO();
        
        // add all bes operation objects to the save list
        BESOperation operation = operationMo.getBESOperation();
        // The save list only ever holds this one operation.
        operationSave.add(operation.getBESOperationDTO());
        
        // determine all bes operation objects currently stored in the database
        if (!newRcsMo) {
            BESOperationFilter filter = new BESOperationFilter();
            filter.setForeignId(operationMo.getId());
            BESOperationDTO[] operationDto = operationDao.selectBESOperation(filter);
            operationDelete = new ArrayList<BESOperationDTO>(Arrays.asList(operationDto));
                
            // remove all bes operations with a matching id both from the save list and
            // the delete list
            for (Iterator<BESOperationDTO> iter1 = operationSave.iterator(); iter1.hasNext();) {
                BESOperationDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<BESOperationDTO> iter2 = operationDelete.iterator(); iter2.hasNext();) {
                    BESOperationDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining bes operation objects again
            for (Iterator<BESOperationDTO> iter = operationDelete.iterator(); iter.hasNext();) {
                BESOperationDTO f = iter.next();
                logger.trace("Try to delete BESOperation, operation=\"" + f + "\"");
                
                operationDao.deleteBESOperation(f.getId(), user);
            }
        }
        
        // insert or update the remaining bes operation objects
        for (Iterator<BESOperationDTO> iter = operationSave.iterator(); iter.hasNext();) {
            BESOperationDTO f = iter.next();
                
            // The operation always points at this object before it is written.
            if (!operationMo.getRcsMoDTO().getId().equals(f.getForeignId())) {
                f.setForeignId(operationMo.getRcsMoDTO().getId());
            }
            if (f.getId() == null) {
                logger.trace("Try to save BESOperation, operation=\"" + f + "\"");
                
                operationDao.insertBESOperation(f, user);
                
            } else {
                logger.trace("Try to save BESOperation, operation=\"" + f + "\"");
                
                operationDao.updateBESOperation(f, user);
            }
        }
    }
    
    /**
    * @param dao the DAO
    * @param dto the dto
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void removeRcsMoIOSMDMCommand(RcsMoDAO dao, RcsMoDTO dto, String user) throws DaoException {
        // Deletes every iOS MDM command row of the object; the trace text names the method without
        // its RcsMo part.
        logger.trace("Entering removeIOSMDMCommand");
        
        IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
        filter.setForeignId(dto.getId());
        
        IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();
        
        IOSMDMCommandDTO[] command = commandDao.selectIOSMDMCommand(filter);
        
        for (int i = 0; i < command.length; i++) {
            logger.trace("Try to delete iosmdm command, command=\"" + command[i] + "\"");
            commandDao.deleteIOSMDMCommand(command[i].getId(), user);
        }
        
        logger.trace("Leaving removeIOSMDMCommand");
    }

    /**
     * Deletes the bootstrap rows first, then each file row followed by its stored data.
     */
    private void removeRcsMoIOSMDMBootstrap(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, IOException {
        logger.trace("Entering removeRcsMoIOSMDMBootstrap");

        IOSMDMBootstrapFilter filter = new IOSMDMBootstrapFilter();
        filter.setForeignId(dto.getId());

        IOSMDMBootstrapDAO bootstrapDao = factory.getIOSMDMBootstrapDAO();
        IOSMDMBootstrapDTO[] bootstraps = bootstrapDao.selectIOSMDMBootstrap(filter);

        for (int i = 0; i < bootstraps.length; i++) {
            logger.trace("Try to delete iOS MDM bootstrap, bootstrap=\"" + bootstraps[i] + "\"");

            bootstrapDao.deleteIOSMDMBootstrap(bootstraps[i].getId(), deletedBy);
        }

        // Files are found by rcsObjectId, the same key the file handlers use.
        FileFilter fileFilter = new FileFilter();
        fileFilter.setRcsObjectId(dto.getId());

        FileDAO fileDao = factory.getFileDAO();
        FileDTO[] files = fileDao.selectFile(fileFilter);

        for (int i = 0; i < files.length; i++) {
            logger.trace("Try to delete file, file=\"" + files[i].toString() + "\"");

            fileDao.deleteFile(files[i].getId(), deletedBy);
            fileDataDao.deleteFile(dto, files[i]);
        }

        logger.trace("Leaving removeRcsMoIOSMDMBootstrap");
    }

    /**
     * Same two-part removal as the iOS MDM bootstrap: enrollment rows first, then each file row
     * and its data.
     */
    private void removeRcsMoWinPhoneEnrollment(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, IOException {
        logger.trace("Entering removeRcsMoWinPhoneEnrollment");

        WinPhoneEnrollmentFilter filter = new WinPhoneEnrollmentFilter();
        filter.setForeignId(dto.getId());

        WinPhoneEnrollmentDAO enrollmentDao = factory.getWinPhoneEnrollmentDAO();
        WinPhoneEnrollmentDTO[] enrollments = enrollmentDao.selectWinPhoneEnrollment(filter);

        for (int i = 0; i < enrollments.length; i++) {
            logger.trace("Try to delete win phone enrollment, enrollment=\"" + enrollments[i] + "\"");

            enrollmentDao.deleteWinPhoneEnrollment(enrollments[i].getId(), deletedBy);
        }

        FileFilter fileFilter = new FileFilter();
        fileFilter.setRcsObjectId(dto.getId());

        FileDAO fileDao = factory.getFileDAO();
        FileDTO[] files = fileDao.selectFile(fileFilter);

        for (int i = 0; i < files.length; i++) {
            logger.trace("Try to delete file, file=\"" + files[i].toString() + "\"");

            fileDao.deleteFile(files[i].getId(), deletedBy);
            fileDataDao.deleteFile(dto, files[i]);
        }

        logger.trace("Leaving removeRcsMoWinPhoneEnrollment");
    }

    /**
     * Reconciles iOS MDM commands with positions from array order, deleting stored commands that
     * are no longer in the list before writing the rest.
     */
    private void saveRcsMoIOSMDMCommand(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
        logger.trace("Entering saveRcsMoIOSMDMCommand");

        RcsMoIOSMDMCommand commandMo = (RcsMoIOSMDMCommand) mo;

        boolean newInstance = (mo.getId() == null);

        List<IOSMDMCommandDTO> saveList = new ArrayList<IOSMDMCommandDTO>();
        List<IOSMDMCommandDTO> deleteList = new ArrayList<IOSMDMCommandDTO>();

        IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();

        IOSMDMCommand[] commands = commandMo.getIOSMDMCommands();
        for (int i = 0; i < commands.length; i++) {
            // Position follows array index, so the first command gets 0.
            commands[i].getIOSMDMCommandDTO().setPosition(new Integer(i));
            saveList.add(commands[i].getIOSMDMCommandDTO());
        }

        // Skipped for new objects, because there is nothing stored to prune.
        if (newInstance == false) {
            IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
            filter.setForeignId(commandMo.getId());

            IOSMDMCommandDTO[] commandDto = commandDao.selectIOSMDMCommand(filter);
            deleteList =
                new ArrayList<IOSMDMCommandDTO>(Arrays.asList(commandDto));

            // stored commands that are still in the save list are kept, the others get deleted
            Iterator<IOSMDMCommandDTO> iterSave = saveList.iterator();
            while (iterSave.hasNext()) {
                IOSMDMCommandDTO commandSave = iterSave.next();
                if (commandSave.getId() == null) {
                    continue;
                }
                Iterator<IOSMDMCommandDTO> iterDelete = deleteList.iterator();
                while (iterDelete.hasNext()) {
                    IOSMDMCommandDTO configDelete = iterDelete.next();
                    if (configDelete.getId().equals(commandSave.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<IOSMDMCommandDTO> iter = deleteList.iterator();
            while (iter.hasNext()) {
                IOSMDMCommandDTO tmp = iter.next();

                logger.trace("Try to delete iOS MDM command, command=\"" + tmp + "\"");
                commandDao.deleteIOSMDMCommand(tmp.getId(), savedBy);
            }

        }

        Iterator<IOSMDMCommandDTO> iter = saveList.iterator();
        while (iter.hasNext()) {
            IOSMDMCommandDTO conf = iter.next();
            // Each command points at this object before it is inserted or updated.
            if (commandMo.getRcsMoDTO().getId().equals(conf.getForeignId()) == false) {
                conf.setForeignId(commandMo.getRcsMoDTO().getId());
            }

            if (conf.getId() == null) {
                logger.trace("Try to save iOS MDM command, command=\"" + conf + "\"");
                commandDao.insertIOSMDMCommand(conf, savedBy);
            } else {
                logger.trace("Try to save iOS MDM command, command=\"" + conf + "\"");
                commandDao.updateIOSMDMCommand(conf, savedBy);
            }
        }
    }

    /**
     * Two reconciliations in one: the single bootstrap row, then the file list. Stored rows of
     * both kinds are deleted before anything is written. Files follow the same copy and move cases
     * as saveRcsMoFile.
     */
    private void saveRcsMoIOSMDMBootstrap(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException {
        logger.trace("Entering saveRcsMoIOSMDMBootstrap");

        RcsMoIOSMDMBootstrap bootstrapMo = (RcsMoIOSMDMBootstrap) mo;

        boolean newInstance = (mo.getId() == null);

        List<IOSMDMBootstrapDTO> saveList = new ArrayList<IOSMDMBootstrapDTO>();
        List<IOSMDMBootstrapDTO> deleteList = new ArrayList<IOSMDMBootstrapDTO>();

        List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
        List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();

        IOSMDMBootstrapDAO bootstrapDao = factory.getIOSMDMBootstrapDAO();
        FileDAO fileDao = factory.getFileDAO();

        IOSMDMBootstrap bootstrap = bootstrapMo.getBootstrap();
        // The one bootstrap is the whole save list, so any other stored bootstrap is deleted.
        saveList.add(bootstrap.getIOSMDMBootstrapDTO());

        File[] files = bootstrapMo.getFiles();
        for (int i = 0; i < files.length; i++) {
            fileSaveList.add(files[i].getFileDTO());
        }

        // Pruning happens only for objects that already exist, first for bootstraps, then for
        // files.
        if (newInstance == false) {
            IOSMDMBootstrapFilter filter = new IOSMDMBootstrapFilter();
            filter.setForeignId(bootstrapMo.getId());

            IOSMDMBootstrapDTO[] bootstrapDto = bootstrapDao.selectIOSMDMBootstrap(filter);
            deleteList =
                new ArrayList<IOSMDMBootstrapDTO>(Arrays.asList(bootstrapDto));

            // stored bootstraps that are still in the save list are kept, the others get deleted
            Iterator<IOSMDMBootstrapDTO> iterSave = saveList.iterator();
            while (iterSave.hasNext()) {
                IOSMDMBootstrapDTO save = iterSave.next();
                if (save.getId() == null) {
                    continue;
                }
                Iterator<IOSMDMBootstrapDTO> iterDelete = deleteList.iterator();
                while (iterDelete.hasNext()) {
                    IOSMDMBootstrapDTO delete = iterDelete.next();
                    if (delete.getId().equals(save.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<IOSMDMBootstrapDTO> iter = deleteList.iterator();
            while (iter.hasNext()) {
                IOSMDMBootstrapDTO tmp = iter.next();

                logger.trace("Try to delete IOSMDMBootstrap, bootstrap=\"" + tmp + "\"");
                bootstrapDao.deleteIOSMDMBootstrap(tmp.getId(), savedBy);
            }

            // File pruning: stored files whose id is not in the object's list lose their data and
            // then their row.
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(bootstrapMo.getId());

            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDeleteList =
                new ArrayList<FileDTO>(Arrays.asList(fileDto));

            Iterator<FileDTO> iterFilesSave = fileSaveList.iterator();
            while (iterFilesSave.hasNext()) {
                FileDTO fileSave = iterFilesSave.next();
                if (fileSave.getId() == null) {
                    continue;
                }
                Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                while (iterDelete.hasNext()) {
                    FileDTO fileDelete = iterDelete.next();
                    if (fileDelete.getId().equals(fileSave.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<FileDTO> deleteFilesIter = fileDeleteList.iterator();
            while (deleteFilesIter.hasNext()) {
                FileDTO file = deleteFilesIter.next();

                logger.trace("Try to delete file, file=\"" + file + "\"");

                fileDataDao.deleteFile(bootstrapMo.getRcsMoDTO(), file);
                fileDao.deleteFile(file.getId(), savedBy);
            }

        }

        // The bootstrap is written before the files; both are re-pointed to this object.
        Iterator<IOSMDMBootstrapDTO> iter = saveList.iterator();
        while (iter.hasNext()) {
            IOSMDMBootstrapDTO boot = iter.next();
            if (bootstrapMo.getRcsMoDTO().getId().equals(boot.getForeignId()) == false) {
                boot.setForeignId(bootstrapMo.getRcsMoDTO().getId());
            }

            if (boot.getId() == null) {
                logger.trace("Try to save IOSMDMBootstrap, bootstrap=\"" + boot + "\"");
                bootstrapDao.insertIOSMDMBootstrap(boot, savedBy);
            } else {
                logger.trace("Try to save IOSMDMBootstrap, bootstrap=\"" + boot + "\"");
                bootstrapDao.updateIOSMDMBootstrap(boot, savedBy);
            }
        }

        // files that belonged to another object are moved, the rest are copied
        Iterator<FileDTO> fileIter = fileSaveList.iterator();
        // Files moved over from another object have their data moved out of that object's storage;
        // the others are copied.
        while (fileIter.hasNext()) {
            FileDTO file = fileIter.next();

            RcsMoDTO oldDto = null;
            if (bootstrapMo.getRcsMoDTO().getId().equals(file.getRcsObjectId()) == false) {
                if (file.getRcsObjectId() != null) {
                    oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
                }
                file.setRcsObjectId(bootstrapMo.getRcsMoDTO().getId());
            }

            if (file.getId() == null) {
                logger.trace("Try to save file, file=\"" + file + "\"");
                fileDataDao.copyFile(bootstrapMo.getRcsMoDTO(), file);
                fileDao.insertFile(file, savedBy);
            } else {
                if (oldDto == null) {
                    logger.trace("Try to save file, file=\"" + file + "\"");
                    fileDataDao.copyFile(bootstrapMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                } else {
                    logger.trace("Try to move file, file=\"" + file + "\"");
                    fileDataDao.moveFile(oldDto, bootstrapMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                }
            }
        }
    }

    /**
     * Same structure as saveRcsMoIOSMDMBootstrap, with the single enrollment row in place of the
     * bootstrap, followed by file reconciliation.
     */
    private void saveRcsMoWinPhoneEnrollment(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException {
        logger.trace("Entering saveRcsMoWinPhoneEnrollment");

        RcsMoWinPhoneEnrollment enrollmentMo = (RcsMoWinPhoneEnrollment) mo;

        boolean newInstance = (mo.getId() == null);

        List<WinPhoneEnrollmentDTO> saveList = new ArrayList<WinPhoneEnrollmentDTO>();
        List<WinPhoneEnrollmentDTO> deleteList = new ArrayList<WinPhoneEnrollmentDTO>();

        List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
        List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();

        WinPhoneEnrollmentDAO enrollmentDao = factory.getWinPhoneEnrollmentDAO();
        FileDAO fileDao = factory.getFileDAO();

        // Only this one enrollment is kept per object, and stored ones with another id are
        // deleted.
        WinPhoneEnrollment enrollment = enrollmentMo.getWinPhoneEnrollment();
        saveList.add(enrollment.getWinPhoneEnrollmentDTO());

        File[] files = enrollmentMo.getFiles();
        for (int i = 0; i < files.length; i++) {
            fileSaveList.add(files[i].getFileDTO());
        }

        // For an existing object, stale enrollments are deleted first, then stale files (data
        // before row).
        if (newInstance == false) {
            WinPhoneEnrollmentFilter filter = new WinPhoneEnrollmentFilter();
            filter.setForeignId(enrollmentMo.getId());

            WinPhoneEnrollmentDTO[] enrollmentDto = enrollmentDao.selectWinPhoneEnrollment(filter);
            deleteList =
                new ArrayList<WinPhoneEnrollmentDTO>(Arrays.asList(enrollmentDto));

            // stored enrollments that are still in the save list are kept, the others get deleted
            Iterator<WinPhoneEnrollmentDTO> iterSave = saveList.iterator();
            while (iterSave.hasNext()) {
                WinPhoneEnrollmentDTO save = iterSave.next();
                if (save.getId() == null) {
                    continue;
                }
                Iterator<WinPhoneEnrollmentDTO> iterDelete = deleteList.iterator();
                while (iterDelete.hasNext()) {
                    WinPhoneEnrollmentDTO delete = iterDelete.next();
                    if (delete.getId().equals(save.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<WinPhoneEnrollmentDTO> iter = deleteList.iterator();
            while (iter.hasNext()) {
                WinPhoneEnrollmentDTO tmp = iter.next();

                logger.trace("Try to delete WinPhoneEnrollment, enrollment=\"" + tmp + "\"");
                enrollmentDao.deleteWinPhoneEnrollment(tmp.getId(), savedBy);
            }

            // Files are pruned against the stored file rows of this enrollment object.
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(enrollmentMo.getId());

            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDeleteList =
                new ArrayList<FileDTO>(Arrays.asList(fileDto));

            Iterator<FileDTO> iterFilesSave = fileSaveList.iterator();
            while (iterFilesSave.hasNext()) {
                FileDTO fileSave = iterFilesSave.next();
                if (fileSave.getId() == null) {
                    continue;
                }
                Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                while (iterDelete.hasNext()) {
                    FileDTO fileDelete = iterDelete.next();
                    if (fileDelete.getId().equals(fileSave.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<FileDTO> deleteFilesIter = fileDeleteList.iterator();
            while (deleteFilesIter.hasNext()) {
                FileDTO file = deleteFilesIter.next();

                logger.trace("Try to delete file, file=\"" + file + "\"");

                fileDataDao.deleteFile(enrollmentMo.getRcsMoDTO(), file);
                fileDao.deleteFile(file.getId(), savedBy);
            }

        }

        // The enrollment row is written before the files.
        Iterator<WinPhoneEnrollmentDTO> iter = saveList.iterator();
        while (iter.hasNext()) {
            WinPhoneEnrollmentDTO boot = iter.next();
            if (enrollmentMo.getRcsMoDTO().getId().equals(boot.getForeignId()) == false) {
                boot.setForeignId(enrollmentMo.getRcsMoDTO().getId());
            }

            if (boot.getId() == null) {
                logger.trace("Try to save WinPhoneEnrollment, enrollment=\"" + boot + "\"");
                enrollmentDao.insertWinPhoneEnrollment(boot, savedBy);
            } else {
                logger.trace("Try to save WinPhoneEnrollment, enrollment=\"" + boot + "\"");
                enrollmentDao.updateWinPhoneEnrollment(boot, savedBy);
            }
        }

        // files that belonged to another object are moved, the rest are copied
        Iterator<FileDTO> fileIter = fileSaveList.iterator();
        // Files are moved when they came from another object and copied otherwise, as in
        // saveRcsMoFile.
        while (fileIter.hasNext()) {
            FileDTO file = fileIter.next();

            RcsMoDTO oldDto = null;
            if (enrollmentMo.getRcsMoDTO().getId().equals(file.getRcsObjectId()) == false) {
                if (file.getRcsObjectId() != null) {
                    oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
                }
                file.setRcsObjectId(enrollmentMo.getRcsMoDTO().getId());
            }

            if (file.getId() == null) {
                logger.trace("Try to save file, file=\"" + file + "\"");
                fileDataDao.copyFile(enrollmentMo.getRcsMoDTO(), file);
                fileDao.insertFile(file, savedBy);
            } else {
                if (oldDto == null) {
                    logger.trace("Try to save file, file=\"" + file + "\"");
                    fileDataDao.copyFile(enrollmentMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                } else {
                    logger.trace("Try to move file, file=\"" + file + "\"");
                    fileDataDao.moveFile(oldDto, enrollmentMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                }
            }
        }
    }

    /**
     * Wraps every task row of the bundle in DAO order; an empty bundle gives an empty task array.
     */
    private RcsMo loadRcsMoTaskBundle(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoTaskBundle");

        TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
        filter.setForeignId(dto.getId());

        TaskBundleTaskDAO dao = factory.getTaskBundleTaskDAO();

        logger.trace("Try to load TaskBundleTask for rcsmo, rcsMo=\"" + dto + "\"");

        TaskBundleTaskDTO[] taskDtos = dao.selectTaskBundleTask(filter);
        // The task array order follows the DAO result. saveRcsMoTaskBundle treats element 0 of the
        // saved list as the first task.
        TaskBundleTask[] tasks = new TaskBundleTask[taskDtos.length];
        for (int i = 0; i < taskDtos.length; i++) {
            tasks[i] = new TaskBundleTask(taskDtos[i]);
        }

        logger.trace("Try to create RcsMoTaskBundleTask");

        RcsMo result = new RcsMoTaskBundle(dto, tasks);

        logger.trace("Leaving loadRcsMoTaskBundleTask");

        return result;
    }

	/**
	 * Saves the bundle's tasks in this order. First it spreads customer relations to referenced
	 * packages, then it prunes tasks that are gone. For stored bundles it then checks SSP and
	 * compliance use, and finally it inserts or updates the remaining tasks. A validation failure
	 * throws and the caller rolls the transaction back.
	 */
	private void saveRcsMoTaskBundle(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, TaskBundleInvalidForSSPException, TaskBundleInvalidForComplianceViolationActionException {
		logger.trace("Entering saveRcsMoTaskBundle");

		RcsMoTaskBundle taskBundleMo = (RcsMoTaskBundle) mo;

		boolean newInstance = mo.getId() == null;
		List<TaskBundleTaskDTO> saveList = new ArrayList<TaskBundleTaskDTO>();
		List<TaskBundleTaskDTO> deleteList = new ArrayList<TaskBundleTaskDTO>();

		TaskBundleTaskDAO taskBundleDao = factory.getTaskBundleTaskDAO();

		// Unlike the command savers, tasks get no position from the array index; the order of this
		// list only decides which task counts as first.
		TaskBundleTask[] tasks = taskBundleMo.getTasks();
		for(int i = 0; i < tasks.length; i++)
		{
			saveList.add(tasks[i].getTaskBundleTaskDTO());
			
			// Only visible bundles propagate relations, and only for tasks that reference a
			// package.
			if ((mo.getInvisible() == null || !mo.getInvisible()) && tasks[i].getRcsObjectId() != null)
			{
				RcsMo referencedPackage = null;

				try
				{
					// doLoad applies the customer access check; a missing or inaccessible package
					// aborts the save with DaoException.
					referencedPackage = doLoad(tasks[i].getRcsObjectId());
				} catch(Exception e)
				{
					throw new DaoException("could not load referenced package for task " + tasks[i].getName(), e);
				}
				
				// Example: bundle related to {3,4} and package related to {4} means 3 is added to
				// the package. When the package already has every customer, nothing is saved.
				HashSet<Integer> tmp = new HashSet<Integer>(mo.dto.getRelatedCustomers());
				tmp.removeAll(referencedPackage.dto.getRelatedCustomers());
				if (tmp.size() > 0)
				{
					logger.info("adding customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"");
					referencedPackage.dto.getRelatedCustomers().addAll(tmp);
					try
					{
						// The package is saved through doSave in the current transaction, with
						// doSave's ownership and relation checks.
						setDetailedInTransaction(referencedPackage, savedBy);
					} catch(Exception e)
					{
						throw new DaoException("could not add customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"",
								e);
					}
				}
			}
		}

		// A stored bundle's tasks that are no longer in the list are deleted before the validation
		// below.
		if (!newInstance)
		{
			TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
			filter.setForeignId(taskBundleMo.getId());
			TaskBundleTaskDTO[] taskDto = taskBundleDao.selectTaskBundleTask(filter);
			deleteList = new ArrayList<TaskBundleTaskDTO>(Arrays.asList(taskDto));

			Iterator<TaskBundleTaskDTO> iterSave = saveList.iterator();
			Iterator<TaskBundleTaskDTO> iterDelete;
			TaskBundleTaskDTO taskSave;
			TaskBundleTaskDTO taskDelete;

			// tasks that are still part of the bundle are kept, all others are deleted
			whileSave: while(iterSave.hasNext())
			{
				// Tasks without an id never match a stored row and are inserted later.
				taskSave = iterSave.next();
				if (taskSave.getId() == null)
					continue;
				iterDelete = deleteList.iterator();
				while(iterDelete.hasNext())
				{
					taskDelete = iterDelete.next();
					if (taskDelete.getId().equals(taskSave.getId()))
					{
						iterDelete.remove();
						// Jumps to the next saved task as soon as its stored twin has been taken
						// off the delete list.
						continue whileSave;
					}
				}
			}
			Iterator<TaskBundleTaskDTO> iter = deleteList.iterator();
			while(iter.hasNext())
			{
				TaskBundleTaskDTO tmp = iter.next();
				logger.trace("Try to delete task bundle task, task=\"" + tmp + "\"");

				taskBundleDao.deleteTaskBundleTask(tmp.getId(), savedBy);
			}
		}

		// Validation runs only for stored bundles, after stale tasks have been deleted but before
		// the remaining tasks are written.
		if (!newInstance)
		{
			try
			{
				// A bundle without tasks has no first task; the SSP checks below reject it only
				// if an SSP config refers to this bundle.
				TaskBundleTaskDTO firstTask = saveList.isEmpty() ? null : saveList.get(0);
				
				// The first task is the first entry of the saved list, which is null for an empty
				// bundle.
				CustomerDAO customerDao = factory.getCustomerDAO();
				
				// Every related customer plus the owner is checked; related {3,4} with owner 3
				// gives the set {3,4}.
				Set<Integer> tmpCustomerIds = new HashSet<Integer>();
				tmpCustomerIds.addAll(Arrays.asList(mo.getRelatedCustomers()));
				tmpCustomerIds.add(mo.getRcsMoDTO().getCustomerId());
				for(Integer id : tmpCustomerIds)
				{
					// A customer that cannot be found ends in the catch below as DaoException.
					CustomerDTO customerDto = customerDao.findCustomer(id);
					Customer customer = new Customer(customerDto);
					
					List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
					for(SSPProvisioningConfig sspConfig : sspConfigs)
					{
						// An SSP config is checked only when the platform is enabled and its task
						// bundle id equals this bundle's id.
						if (sspConfig.isAndroidEnabled())
						{
							if (mo.getId().equals(sspConfig.getAndroidTaskBundleId()))
							{
								// The bundle's os list must contain platform "android" with
								// version string "---". For example (android,"---") passes, while
								// only (android,"4.0") fails. The exception records the missing
								// platform.
								boolean valid = false;
								for(Os os : mo.getOs())
								{
									valid |= (os.getPlatform().equals("android") && "---".equals(os.getVersion()));
								}
								if (!valid)
								{
									TaskBundleInvalidForSSPException e = new TaskBundleInvalidForSSPException("task bundle is configured as android ssp taskbundle, but any android is not selected");
									e.setMissingAnyOsPlatform("android");
									throw e;
								}
								
								// The first task must have wizard type MDMAgentInstall; an empty
								// bundle fails this test.
								if (firstTask == null || !"MDMAgentInstall".equals(firstTask.getWizardType()))
									throw new TaskBundleInvalidForSSPException("task bundle is configured for SSP, but does not start with agent install");
							}
						}
						// Same rule for iOS: platform "iphone" with version "---", and a first
						// task of wizard type IOSMDMBootstrap.
						if (sspConfig.isIosEnabled())
						{
							if (mo.getId().equals(sspConfig.getIosTaskBundleId()))
							{
								boolean valid = false;
								for(Os os : mo.getOs())
								{
									valid |= (os.getPlatform().equals("iphone") && "---".equals(os.getVersion()));
								}
								if (!valid)
								{
									TaskBundleInvalidForSSPException e = new TaskBundleInvalidForSSPException("task bundle is configured as ios ssp taskbundle, but any ios is not selected");
									e.setMissingAnyOsPlatform("iphone");
									throw e;
								}
								
								if (firstTask == null || !"IOSMDMBootstrap".equals(firstTask.getWizardType()))
									throw new TaskBundleInvalidForSSPException("task bundle is configured for SSP, but does not start with bootstrap");
							}
						}
						// Same rule for WinMobile: platform "windowsmobile" with version "---",
						// and a first task of wizard type MDMAgentInstall.
						if (sspConfig.isWinMobileEnabled())
						{
							if (mo.getId().equals(sspConfig.getWinMobileTaskBundleId()))
							{
								boolean valid = false;
								for(Os os : mo.getOs())
								{
									valid |= (os.getPlatform().equals("windowsmobile") && "---".equals(os.getVersion()));
								}
								if (!valid)
								{
									TaskBundleInvalidForSSPException e = new TaskBundleInvalidForSSPException("task bundle is configured as winmobile ssp taskbundle, but any winmobile is not selected");
									e.setMissingAnyOsPlatform("windowsmobile");
									throw e;
								}
								
								if (firstTask == null || !"MDMAgentInstall".equals(firstTask.getWizardType()))
									throw new TaskBundleInvalidForSSPException("task bundle is configured for SSP, but does not start with agent install");
							}
						}
					}
				}
				
				// Compliance checks cover the same customer set. One filter object is reused, with
				// its customer reset for each id.
				ComplianceCriteriaSetDTO[] complianceCriteriaSets = null;
				ComplianceCriteriaSetSortFilter complianceCriteriaSetSortFilter = new ComplianceCriteriaSetSortFilter();
				for(Integer id : tmpCustomerIds)
				{
					complianceCriteriaSetSortFilter.setCustomer(id);
					complianceCriteriaSets = factory.getComplianceCriteriaSetDAO().selectComplianceCriteriaSet(complianceCriteriaSetSortFilter);
					for (ComplianceCriteriaSetDTO complianceCriteriaSetDTO : complianceCriteriaSets)
					{
						Set<ComplianceCriteriaDTO> criterias = complianceCriteriaSetDTO.getCriteria();
						for (ComplianceCriteriaDTO complianceCriteriaDTO : criterias)
						{
							Set<ComplianceViolationActionDTO> actions = complianceCriteriaDTO.getActions();
							for (ComplianceViolationActionDTO action : actions)
							{
								// Actions store the bundle id as a string, so id 42 matches only
								// the value "42". The os list must then contain the criteria's
								// platform with version "---".
								if ("transfer_taskbundle".equals(action.getActionKey()) && String.valueOf(mo.getId()).equals(action.getValue()))
								{
									boolean valid = false;
									for(Os os : mo.getOs())
									{
										valid |= (os.getPlatform().equals(complianceCriteriaDTO.getPlatform()) && "---".equals(os.getVersion()));
									}
									if (!valid)
									{
										TaskBundleInvalidForComplianceViolationActionException e = new TaskBundleInvalidForComplianceViolationActionException("task bundle is configured as compliance violation action for criteria \"" + complianceCriteriaDTO.getCriteriaKey() + "\" and platform \"" + complianceCriteriaDTO.getPlatform() + "\", but any os is not selected");
										e.setMissingAnyOsPlatform(complianceCriteriaDTO.getPlatform());
										throw e;
									}
								}
							}
						}
					}
				}
			} catch (TaskBundleInvalidForSSPException e)
			{
				throw e;
			} catch (TaskBundleInvalidForComplianceViolationActionException e)
			{
				throw e;
			} catch(Exception e)
			{
				// Any other failure, such as a missing customer or a failed select, becomes
				// DaoException and aborts the save.
				throw new DaoException("could not get customer of task bundle with id=" + mo.getId(), e);
			}
		}

		// The remaining tasks are written last, each pointed at this bundle.
		Iterator<TaskBundleTaskDTO> iter = saveList.iterator();
		while(iter.hasNext())
		{
			TaskBundleTaskDTO task = iter.next();

			if (!taskBundleMo.getRcsMoDTO().getId().equals(task.getForeignId()))
				task.setForeignId(taskBundleMo.getRcsMoDTO().getId());

			if (task.getId() == null)
			{
				logger.trace("Try to save task bundle task, task=\"" + task + "\"");
				taskBundleDao.insertTaskBundleTask(task, savedBy);
			}
			else
			{
				logger.trace("Try to save task bundle task, task=\"" + task + "\"");
				taskBundleDao.updateTaskBundleTask(task, savedBy);
			}
		}
	}

	/**
	 * For a visible bundle, deletion is refused when the owning customer's SSP configs name it for
	 * android, iOS or winmobile, or when any of the owner's compliance actions transfers to it.
	 * Only after those checks are its task rows deleted. Related customers are not checked here,
	 * unlike in the save path.
	 */
	private void removeRcsMoTaskBundle(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, ReferencedFromSSPException, ReferencedFromComplianceViolationActionException {
		logger.trace("Entering removeTaskBundle");
		
		// Invisible bundles skip both reference checks and go straight to task deletion.
		if (dto.getInvisible() == null || !dto.getInvisible())
		{
			CustomerDTO customerDto = null;
			try
			{
				// A missing owner or a failed customer load becomes DeleteException, so nothing is
				// deleted.
				customerDto= factory.getCustomerDAO().findCustomer(dto.getCustomerId());
				Customer customer = new Customer(customerDto);
			
				List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
				for(SSPProvisioningConfig config : sspConfigs)
				{
					// Each config is checked for all three platforms; the first match throws, and
					// the message names the platform.
					if (dto.getId().equals(config.getAndroidTaskBundleId()))
						throw new ReferencedFromSSPException("task bundle \"" + dto + "\" is used for SSP (android) and can not be deleted");
					if (dto.getId().equals(config.getIosTaskBundleId()))
						throw new ReferencedFromSSPException("task bundle \"" + dto + "\" is used for SSP (ios) and can not be deleted");
					if (dto.getId().equals(config.getWinMobileTaskBundleId()))
						throw new ReferencedFromSSPException("task bundle \"" + dto + "\" is used for SSP (winmobile) and can not be deleted");
				}
			} catch (ReferencedFromSSPException e)
			{
				throw e;
			} catch(Exception e)
			{
				throw new DeleteException("could not get customer of task bundle with id=" + dto.getId(), e);
			}
			
			try
			{
				// Only the owner customer's criteria sets are searched.
				ComplianceCriteriaSetSortFilter complianceCriteriaSetSortFilter = new ComplianceCriteriaSetSortFilter();
				complianceCriteriaSetSortFilter.setCustomer(dto.getCustomerId());
				ComplianceCriteriaSetDTO[] complianceCriteriaSets = factory.getComplianceCriteriaSetDAO().selectComplianceCriteriaSet(complianceCriteriaSetSortFilter);
				for (ComplianceCriteriaSetDTO complianceCriteriaSetDTO : complianceCriteriaSets)
				{
					Set<ComplianceCriteriaDTO> criterias = complianceCriteriaSetDTO.getCriteria();
					for (ComplianceCriteriaDTO complianceCriteriaDTO : criterias)
					{
						Set<ComplianceViolationActionDTO> actions = complianceCriteriaDTO.getActions();
						for (ComplianceViolationActionDTO action : actions)
						{
							// Matching works as in saveRcsMoTaskBundle: action key
							// transfer_taskbundle and a value equal to the id as text.
							if ("transfer_taskbundle".equals(action.getActionKey()) && String.valueOf(dto.getId()).equals(action.getValue()))
								throw new ReferencedFromComplianceViolationActionException("task bundle \"" + dto + "\" is used for compliance violation action and can not be deleted");
						}
					}
				}
			} catch (ReferencedFromComplianceViolationActionException e)
			{
				throw e;
			} catch(Exception e)
			{
				throw new DeleteException("could not get list of compliance criteria sets for customer id="+dto.getCustomerId(), e);
			}
		}

		// Task rows are deleted only after both checks pass.
		TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
		filter.setForeignId(dto.getId());
		TaskBundleTaskDAO taskBundleDao = factory.getTaskBundleTaskDAO();
		TaskBundleTaskDTO[] tasks = taskBundleDao.selectTaskBundleTask(filter);
		for(int i = 0; i < tasks.length; i++)
		{
			logger.trace("Try to delete task bundle task, task=\"" + tasks[i] + "\"");

			taskBundleDao.deleteTaskBundleTask(tasks[i].getId(), deletedBy);
		}
		logger.trace("Leaving removeTaskBundle");
	}

	/**
	 * Reads the object's single file as an InstallationLink and returns it only when the link text
	 * is non-empty. Zero or several files, a missing file, a parse failure or any other exception
	 * all give null. Only the missing-file case is logged.
	 */
	public InstallationLink getInstallationLinkFromRcsMo(RcsMoFile rcsMo)
	{
		// The installation link is read only from an object with exactly one file.
		if (rcsMo.getFiles().length != 1)
			return null;
		InputStream in = null;
		RcsMoDTO dto = rcsMo.getRcsMoDTO();
		try
		{
			in = fileDataDao.getInputStream(dto, rcsMo.getFiles()[0].getFile());
			// A link that parses but has null or empty text also gives null.
			InstallationLink loadedLink =  InstallationLink.loadFromStream(in);
			if (loadedLink != null && loadedLink.getLink() != null && loadedLink.getLink().length() > 0)
			{
				return loadedLink;
			}
			return null;
		} catch (FileNotFoundException e)
		{
			logger.warn("could not find file \"" + rcsMo.getFiles()[0].getFile() + "\"", e);
			return null;
		} catch (Exception e)
		{
			return null;
		}
		finally
		{
			// The stream is closed whatever the outcome; a close failure is only logged.
			if (in !=null) 
			{
				try
				{
					in.close();
				} catch(Exception e)
				{
					logger.warn("could not close input stream", e);
				}
			}
		}
	}

	/**
	 * Opens the stored data of one file of the given object through the file data DAO; the caller
	 * owns the returned stream and has to close it.
	 */
	public InputStream getFileInputStream(RcsMo rcsMo,File file) throws FileNotFoundException
	{
		return fileDataDao.getInputStream(rcsMo.dto, file.file);
	}

	/**
	 * Builds the recommended-app XML for a device using the passed factory, and opens no
	 * transaction itself. Devices without a supported password property give null. Query and XML
	 * failures are rethrown as Exception with the device in the message.
	 */
	public String getRecommendedAppListXmlInTransaction(DeviceDTO device, SmDAOFactory daoFactory) throws Exception
	{
		String pwdProp = null;
		DeviceUtils devUtils = new DeviceUtils();

		// The password property depends on the platform: android reads OmaDsClientPassword, while
		// iphone and windowsphone read XmlCommunicationClientPassword. Any other platform leaves
		// it null.
		if (device.getOsDTO().getPlatform().equals("android"))
		{
			pwdProp = devUtils.getProperty(device, "OmaDsClientPassword");
		}
		else if (device.getOsDTO().getPlatform().equals("iphone") || device.getOsDTO().getPlatform().equals("windowsphone"))
		{
			pwdProp = devUtils.getProperty(device, "XmlCommunicationClientPassword");
		}

		// An unsupported platform or an empty password returns null before any query runs.
		if (pwdProp == null || pwdProp.length() == 0)
		{
			logger.debug("device is of unsupported platform for recommended apps");
			return null;
		}
		RcsMoDTO[] requiredApps = null;
		RcsMoDTO[] recommendedApps = null;
		try
		{
			// One filter serves both queries. It keeps the device's customer, the device's os, the
			// sort field and the RecommendationStatus key, and only the accepted values are
			// swapped between the two queries.
			RcsMoSortFilter filter = new RcsMoSortFilter();
			filter.setCustomer(device.getCustomerId());
			filter.setOs(new Integer[] {device.getOsDTO().getId()});
			filter.setSortField(1);
			filter.setPropertyKeys(new String[]{"RecommendationStatus"});

			filter.setPropertyValues(new String[]{"Required","RequiredManaged"});
			// Required apps are those whose status is Required or RequiredManaged; the second
			// query below selects Recommended or RecommendedManaged.
			requiredApps = daoFactory.getRcsMoDAO().selectRcsMo(filter);
			filter.setPropertyValues(new String[]{"Recommended","RecommendedManaged"});
			recommendedApps = daoFactory.getRcsMoDAO().selectRcsMo(filter);
		} catch (Exception e)
		{
			throw new Exception("could not query recommended apps for device=\"" + device + "\"", e);
		}
		try
		{
			String xml = createRecommendedAppXml(daoFactory, device, pwdProp, requiredApps, recommendedApps); 
			logger.debug("created application list=\"" + xml + "\"");
			return xml;
		} catch (Exception e)
		{
			throw new Exception("could not create recommended app xml for device=\"" + device + "\"", e);
		}
	}
	
	// this method maps the required app rcs mo dtos and the recommended app rcs mo dtos to RecommendedApp objects
	// and creates the xml from these objects using RecommendedAppList
	private String createRecommendedAppXml(SmDAOFactory daoFactory, DeviceDTO device, String pwd, RcsMoDTO[] requiredApps,
			RcsMoDTO[] recommendedApps) throws Exception {
		// Required apps come first, then recommended apps, marked by setRequired or
		// setRecommended. Each app gets its own token, the SHA-1 of the device password followed
		// by the object id; password p with id 7 hashes the string "p7". An object found by both
		// queries appears twice.
		List<RecommendedApp> appList = new ArrayList<RecommendedApp>();
		
		for (RcsMoDTO rcsMo : requiredApps) {
			// recompute hash for each rcs object id
			String authToken = null;
			try {
				// The token is recomputed per object, so a token for one object id does not match
				// another.
				authToken = getSHA1Hash(pwd + rcsMo.getId());
			} catch (Exception e) {
				throw new Exception("could not compute password hash for rcs mo \"" + rcsMo.getId() + "\"", e);
			}

			RecommendedApp tmp = new RecommendedApp();
			tmp.setName(rcsMo.getName());
			tmp.setDescription(rcsMo.getDescription());
			tmp.setVersion(rcsMo.getVersion());
			tmp.setRequired(true);
			// Download links for iOS devices can be turned into itms-services links, or become
			// null when the file object cannot be loaded.
			tmp.setDownloadLink(createRecommendedAppDownloadLink(daoFactory, device, rcsMo, authToken));
			appList.add(tmp);
		}
		//add recommended apps
		for (RcsMoDTO rcsMo : recommendedApps) {
			// recompute hash for each rcs object id
			String authToken = null;
			try {
				authToken = getSHA1Hash(pwd + rcsMo.getId());
			} catch (Exception e) {
				throw new Exception("could not compute password hash for rcs mo \"" + rcsMo.getId() + "\"", e);
			}

			RecommendedApp tmp = new RecommendedApp();
			tmp.setName(rcsMo.getName());
			tmp.setDescription(rcsMo.getDescription());
			tmp.setVersion(rcsMo.getVersion());
			tmp.setRecommended(true);
			tmp.setDownloadLink(createRecommendedAppDownloadLink(daoFactory, device, rcsMo, authToken));
			appList.add(tmp);
		}
		
		// The XML is produced by RecommendedAppList from the list in its current order.
		RecommendedAppList appListLst = new RecommendedAppList(appList);
		return appListLst.toXml();
	}

	/**
	 * Loads the device's customer through CustomerUtils on the given factory and delegates to the
	 * customer-based overload. A FindException is logged and gives null.
	 */
	public String createLinkToFileServlet(SmDAOFactory daoFactory, DeviceDTO device, RcsMoDTO rcsMo, String auth) {
		CustomerUtils custUtils = new CustomerUtils(daoFactory);
		try {
			CustomerDTO customer = custUtils.loadCustomerInTransaction(device.getCustomerId());
			return createLinkToFileServlet(customer, device, rcsMo, auth);
		} catch (FindException e) {
			logger.error("could not load customer for device \"" + device + "\"", e);
			return null;			
		}
	}
	
	// creates a url of the file servlet for a given customer
	// using the device, the rcs mo and the authtoken (will be checked in servlet)
	// if the rcs mo is recommended or required as managed app, the task parameter will be set to 1, serverfqdn is read from the customerUtil
	// customer must not be null (or there will be a nullpointer), no sanity checks are performed!
	public String createLinkToFileServlet(CustomerDTO customer, DeviceDTO device, RcsMoDTO rcsMo, String auth) {
		// Example: object 12, customer 3, device 45 and token t give the servlet URL followed by
		// ?rId=12&cId=3&dId=45&auth=t. &task=1 is appended when a RecommendationStatus property is
		// RecommendedManaged or RequiredManaged.
		StringBuilder ret =  new StringBuilder();
		// Built with a null factory; it is only used to read the core.ServerFqdn property from the
		// customer passed in.
		CustomerUtils custUtils = new CustomerUtils(null);
		ret.append(BoUtil.getInstance().getCoreFileServletUrl(custUtils.getProperty(customer, "core.ServerFqdn")));
		ret.append("?");
		ret.append("rId");
		ret.append("=");
		ret.append(rcsMo.getId());
		ret.append("&");
		ret.append("cId");
		ret.append("=");
		ret.append(device.getCustomerId());
		ret.append("&");
		ret.append("dId");
		ret.append("=");
		ret.append(device.getId());
		ret.append("&");
		ret.append("auth");
		ret.append("=");
		ret.append(auth);
		
		// One &task=1 is appended for each property that matches the key and value test.
		Set<RcsMoPropertyDTO> props = rcsMo.getRcsmoProperties();
		for (RcsMoPropertyDTO prop: props) {
			if (prop.getPropertyKey().equals("RecommendationStatus") && (prop.getValue().equals("RecommendedManaged") || prop.getValue().equals("RequiredManaged"))) {
				ret.append("&");
				ret.append("task");
				ret.append("=");
				ret.append("1");
			}
		}
		return ret.toString();
	}
	
	// creates application Link usable for recommend Homescreen
	private String createRecommendedAppDownloadLink(SmDAOFactory daoFactory, DeviceDTO device, RcsMoDTO rcsMo, String authToken) {
		// create link
		String link = createLinkToFileServlet(daoFactory, device, rcsMo, authToken);
		// For iOS devices the object is reloaded as an RcsMoFile, in a transaction on this
		// instance's factory rather than on the passed daoFactory, and a load failure gives null.
		// Other devices get the plain servlet link.
		DeviceInfo2 info = new DeviceInfo2(device);
		if (info.isIOSDevice()) {
			RcsMoFile moFile = null; 
			try {
				factory.beginTransaction();
				// loadRcsMoFile is called directly, so doLoad's customer access check does not run
				// here.
				moFile = (RcsMoFile) loadRcsMoFile(factory.getRcsMoDAO(), rcsMo); 
				factory.commitTransaction();
			} catch (Exception e) {
				logger.error("could not load RcsMoFile", e);
				factory.rollbackTransaction();
				return null;
			}
			// When no installation link is stored, the decision rests on the first file's name.
			InstallationLink applicationLink = getInstallationLinkFromRcsMo(moFile);
			if (applicationLink == null) {
				// if it is .ipa file, change link to a download manifest link
				String fileName = moFile.getFiles()[0].getFile().getName();
				// The .ipa test ignores case, so App.IPA also qualifies.
				if (fileName.toLowerCase().endsWith(".ipa")) {
					try {
						// The servlet link is URL-encoded in UTF-8 so that it survives as a single
						// url parameter of the manifest link.
						link = URLEncoder.encode(link, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						logger.error("could not url encode link, encoding UTF-8 is unsupported", e1);
						// An encoding failure returns the literal text "internal server error" in
						// place of a link.
						return "internal server error";
					}
					link = "itms-services://?action=download-manifest&url=" + link;
				}
			}
		}
		return link;
	}
	
	// does the sha1 hashing
	public static String getSHA1Hash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Returns the SHA-1 digest of the input's UTF-8 bytes as 40 lowercase hex digits.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.reset();
		md.update(input.getBytes("UTF-8"));
		byte[] digest = md.digest();
		String dig = "";
		for (int i=0; i<digest.length; i++) {
			// Masking with 0xFF makes negative bytes print as two digits, so -1 becomes ff.
			// Single-digit values are zero-padded, so 10 becomes 0a.
			String tmp = Integer.toHexString(0xFF&digest[i]);
			dig += tmp.length()<2?"0" + tmp:tmp;
		}
		return dig;
	}

	// throws TransitionExistException if there exists an entry in Transitions which references the rcs mo with the given id
	private void checkForExistingTransitions(Integer rcsMoId) throws TransitionExistException, SelectException, DtoNotFoundException, FindException {
		// check transitions
		CustomerDAO customerDao = factory.getCustomerDAO(); 
		// Loads every customer and queries each one for transitions on the id, one select per
		// customer. It throws at the first customer that has any, with the count and customer in
		// the message.
		CustomerDTO[] customers = customerDao.selectCustomer(null);
		TransitionDAO transDao = factory.getTransitionDAO();
		TransitionSortFilter transFilter = new TransitionSortFilter();
		transFilter.setRcsObjectId(rcsMoId);
		for (CustomerDTO customer: customers) {
			transFilter.setCustomer(customer.getId());
			TransitionDTO[] transitions = transDao.selectTransition(transFilter);
			if (transitions.length > 0) {
				throw new TransitionExistException(transitions.length + " transitions exist for RcsMoId \"" + rcsMoId + "\" and customer + \"" + customer + "\", deletion not started");
			}
		}
	}

	// checks for references of mo
	private void checkForReferencesInBundles(RcsMo mo) throws MtaRcsMoReferenceException, SelectException, DtoNotFoundException, FindException {
		// Collects one ReferenceInfo per customer that loses its relation. Each records task
		// bundles and command bundles whose tasks or command parameters point at the object, SSP
		// use of a WinPhoneProfile or TaskBundle, and compliance actions that transfer to a
		// TaskBundle. Nothing is thrown until every customer has been checked, so one exception
		// lists all findings.
		List<MtaRcsMoReferenceException.ReferenceInfo> referenceInfos = new ArrayList<MtaRcsMoReferenceException.ReferenceInfo>();
		// After this removal, the unmodified relation list holds only customers that are no longer
		// related; those are the customers checked below.
		mo.getRelatedCustomersUnmodified().removeAll(mo.dto.getRelatedCustomers());
		//check which customer was removed from the ones associated with this mo and check if this mo is a task for a task bundle.
		RcsMoSortFilter filter = new RcsMoSortFilter();
		// One filter object is reused across customers, with customer, mode and type set again on
		// each pass.
		for (Integer removedCustomer : mo.getRelatedCustomersUnmodified()){
			logger.debug("RcsMo relation for customerId \"" + removedCustomer + "\" removed, checking customer's bundles for references");
			
			// Each customer's findings accumulate in its own info object.
			MtaRcsMoReferenceException.ReferenceInfo info = new MtaRcsMoReferenceException.ReferenceInfo(removedCustomer, mo); 
			//check Task-Bundle-Tasks of the customer
			filter.setCustomer(removedCustomer);
			filter.resetClientAndCommandBundleMode();
			filter.setType("TaskBundle");
			RcsMoDTO [] bundles = factory.getRcsMoDAO().selectRcsMo(filter);

			// Visible task bundles of the removed customer are searched for tasks whose
			// rcsObjectId equals this object's id.
			for (RcsMoDTO bundle : bundles) {
				logger.debug("checking RcsMo \"" + bundle + "\"");
				if (bundle.getInvisible() == false) {	
					TaskBundleTaskDAO taskDao = factory.getTaskBundleTaskDAO();
					TaskBundleTaskFilter taskFilter = new TaskBundleTaskFilter();
					taskFilter.setForeignId(bundle.getId());
					TaskBundleTaskDTO[] tasks = taskDao.selectTaskBundleTask(taskFilter);
					// A bundle is added once for each matching task, so a bundle with two such
					// tasks appears twice.
					for (TaskBundleTaskDTO task : tasks) {
						if (task.getRcsObjectId() != null && task.getRcsObjectId().equals(mo.getId())) {
							logger.debug("found task of type \"" + task.getWizardType() + "\" which references the RcsMo");
							info.addReferencingTaskBundle(new RcsMo(bundle));							
						}
					}
				} else {
					logger.debug("ignoring invisible task bundle \"" + bundle + "\"");
				}
			}
		
			//check command bundles of the customer
			filter.setCustomer(removedCustomer);
			// Command bundles are found by type ClientCommand in command bundle mode, restricted
			// to visible ones.
			filter.setType("ClientCommand");
			filter.setCommandBundleMode();
			filter.setInvisible(false);
			bundles = factory.getRcsMoDAO().selectRcsMo(filter);

			for (RcsMoDTO bundle : bundles) {
				logger.debug("checking RcsMo \"" + bundle + "\"");
				if (bundle.getInvisible() == false) {	
					ClientCommandDAO cmdDao = factory.getClientCommandDAO();
					ClientCommandFilter cmdFilter = new ClientCommandFilter();
					cmdFilter.setForeignId(bundle.getId());
					ClientCommandDTO[] cmds = cmdDao.selectClientCommand(cmdFilter);
					// A command parameter matches on its numeric value alone, as in doRemove.
					for (ClientCommandDTO cmd : cmds) {
						List<ClientCommandParameterDTO> params = cmd.getParameter();
						for (ClientCommandParameterDTO param : params){
							if (param.getNumericValue() != null && param.getNumericValue().equals(mo.getId())) {
								logger.debug("found command of type \"" + cmd.getName() + "\" which references the RcsMo");
								info.addReferencingCommandBundle(new RcsMo(bundle));							
							}
						}
					}
				} else {
					logger.debug("ignoring invisible cmd bundle \"" + bundle + "\"");
				}
			}
			//checks the customer's ssp provisioning configs for the win phone profile
			if ("WinPhoneProfile".equals(mo.getType())){ // only check for profiles
				// WinPhoneProfile: any SSP config of the customer that names this profile sets the
				// SSP flag.
				CustomerDTO customerDto = factory.getCustomerDAO().findCustomer(removedCustomer);
				Customer customer = new Customer(customerDto);
				List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
				for (SSPProvisioningConfig config : sspConfigs){
					if (config.getWinPhoneProfileId() != null){
						if(config.getWinPhoneProfileId().equals(mo.getId())){
							info.setUsedAsSspTaskbundle(true);
							break;
						}
					}
				}
			}
			// check Taskbundles of the customer's ssp provisioning configs
			if ("TaskBundle".equals(mo.getType())) {
				// TaskBundle: the first SSP config that names this bundle for any platform sets
				// the flag, and the break stops the config loop.
				CustomerDTO customerDto = factory.getCustomerDAO().findCustomer(removedCustomer);
				Customer customer = new Customer(customerDto);
				List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
				for (SSPProvisioningConfig config : sspConfigs){
					if (config.getAndroidTaskBundleId() != null && config.getAndroidTaskBundleId().equals(mo.getId())){
						info.setUsedAsSspTaskbundle(true);
						break;
					}
					if (config.getIosTaskBundleId() != null && config.getIosTaskBundleId().equals(mo.getId())){
						info.setUsedAsSspTaskbundle(true);
						break;
					}
					if (config.getWinMobileTaskBundleId() != null && config.getWinMobileTaskBundleId().equals(mo.getId())){
						info.setUsedAsSspTaskbundle(true);
						break;
					}
				}

				// find ComplianceViolationActions of type 'transfer taskbundle' that reference this taskbundle
				// add breaks to avoid unnecessary processing 
				ComplianceCriteriaSetDTO[] complianceCriteriaSets = null;
				// Searches the customer's compliance criteria sets for a transfer_taskbundle
				// action whose value equals this id as text.
				ComplianceCriteriaSetSortFilter complianceCriteriaSetSortFilter = new ComplianceCriteriaSetSortFilter();
				complianceCriteriaSetSortFilter.setCustomer(customer.getId());
				complianceCriteriaSets = factory.getComplianceCriteriaSetDAO().selectComplianceCriteriaSet(complianceCriteriaSetSortFilter);
				for (ComplianceCriteriaSetDTO complianceCriteriaSetDTO : complianceCriteriaSets) {

					Set<ComplianceCriteriaDTO> criterias = complianceCriteriaSetDTO.getCriteria();
					for (ComplianceCriteriaDTO complianceCriteriaDTO : criterias) {
						Set<ComplianceViolationActionDTO> actions = complianceCriteriaDTO.getActions();
						for (ComplianceViolationActionDTO action : actions) {
							// check if taskbundle is used as compliance violation action
							if ("transfer_taskbundle".equals(action.getActionKey())) {
								if (String.valueOf(mo.getId()).equals(action.getValue())) {
									info.setUsedAsComplianceViolationAction(true);
									break;
								}
							}

						}
						// Once the flag is set, the action and criteria loops stop. The loop over
						// criteria sets still runs through the remaining sets.
						if (info.isUsedAsComplianceViolationAction()) break;
					}
				}
			}

			// Only customers with some finding are reported; customers whose info holds nothing
			// are dropped.
			if (info.containsReferenceErrors() || info.isUsedAsSppTaskbundle() || info.isUsedAsComplianceViolationAction()){
				referenceInfos.add(info);
			}
		}

		// A single MtaRcsMoReferenceException carries every customer's findings.
		if (referenceInfos.size() > 0) {
			logger.debug("found references of RcsMo \"" + mo + "\" in bundles of formerly assigned customers, entries=" + referenceInfos);
			throw new MtaRcsMoReferenceException(referenceInfos, "found references of RcsMo \"" + mo + "\" in bundles of formerly assigned customers");
		}		
	}

	/**
	 * Returns a list of visible file rcs mo with the given vpnUUID as a property.
	 */
	public List<RcsMo> getRcsMosWithReferencedVpnUuid(String vpnUUID) throws PersistenceException {
		// Finds visible File objects whose iOSManagedAppVpnUUID property equals the given value.
		// The filter sets no customer, unlike getList, which always scopes to customerId.
		List<RcsMo> result = new ArrayList<RcsMo>();
		RcsMoSortFilter filter = new RcsMoSortFilter();
		filter.setPropertyKeys(new String[]{"iOSManagedAppVpnUUID"});
		filter.setPropertyValues(new String[]{vpnUUID});
		filter.setInvisible(false);
		filter.setType("File");
		// Only SelectException is rolled back and mapped to PersistenceException.
		try {
			factory.beginTransaction();
				RcsMoDTO[] references = factory.getRcsMoDAO().selectRcsMo(filter);
				for (RcsMoDTO dto : references) {
					result.add(new RcsMo(dto));
				}
			factory.commitTransaction();
		} catch (SelectException e) {
			factory.rollbackTransaction();
			logger.error("could not get list of rcs mo with referenced vpn uuid \"" + vpnUUID + "\"", e);
			throw new PersistenceException("could not get list of rcs mo with referenced vpn uuid \"" + vpnUUID + "\"", e);
		}			
		return result;
	}
	
	/**
	 * Matches the end of the lower-cased name without requiring a dot. "App.APK" gives the Android
	 * package type, and so does any name ending in "apk". The sis test does not catch sisx names,
	 * because those end in "isx". Unknown endings give application/octet-stream, and a null name
	 * throws NullPointerException.
	 */
	public static String guessMimeType(String fileName){
		String contentType = null;
		String testContentType = fileName.toLowerCase();
		// The branches are tested in order and the first matching ending wins.
		if (testContentType.endsWith("sis")){
			contentType = "application/vnd.symbian.install";
		} else if (testContentType.endsWith("sisx")){
			contentType = "x-epoc/x-sisx-app";
		} else if (testContentType.endsWith("cab")){
			contentType = "application/vnd.ms-cab-compressed";
		} else if (testContentType.endsWith("mobileconfig")){
			contentType = "application/x-apple-aspen-config";
		} else if (testContentType.endsWith("apk")){
			contentType = "application/vnd.android.package-archive";
		}
		// The fallback covers every name whose ending matched no branch.
		if (contentType == null || contentType.length() == 0){
			contentType = "application/octet-stream";
		}
		return contentType;
	}


}
