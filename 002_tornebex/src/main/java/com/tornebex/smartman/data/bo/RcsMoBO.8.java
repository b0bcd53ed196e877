package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ReferencedFromComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForSSPException;
import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsMoBO
{
	private static final Log		logger	= LogFactory.getLog(RcsMoBO.class);

	SmDAOFactory				factory;
	FileDataDAO			fileDataDao;

	/**
	 * Saves a task bundle: widens the customers of referenced packages, deletes stored tasks no
	 * longer present, checks SSP and compliance references, then inserts or updates the tasks.
	 */
	private void saveRcsMoTaskBundle(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, TaskBundleInvalidForSSPException, TaskBundleInvalidForComplianceViolationActionException {
		logger.trace("Entering saveRcsMoTaskBundle");

		RcsMoTaskBundle taskBundleMo = (RcsMoTaskBundle) mo;

		boolean newInstance = mo.getId() == null;
		List<TaskBundleTaskDTO> saveList = new ArrayList<TaskBundleTaskDTO>();
		List<TaskBundleTaskDTO> deleteList = new ArrayList<TaskBundleTaskDTO>();

		TaskBundleTaskDAO taskBundleDao = factory.getTaskBundleTaskDAO();

		TaskBundleTask[] tasks = taskBundleMo.getTasks();
		for(int i = 0; i < tasks.length; i++)
		{
			saveList.add(tasks[i].getTaskBundleTaskDTO());
			
			// For visible bundles, a package referenced by a task must be related to at least the
			// same customers as the bundle, so customers missing from the package are added to it.
			if ((mo.getInvisible() == null || !mo.getInvisible()) && tasks[i].getRcsObjectId() != null)
			{
				RcsMo referencedPackage = null;

				try
				{
					referencedPackage = doLoad(tasks[i].getRcsObjectId());
				} catch(Exception e)
				{
					throw new DaoException("could not load referenced package for task " + tasks[i].getName(), e);
				}
				
				// Set difference: bundle customers minus package customers; for example {1,2,3}
				// minus {2} leaves {1,3}, which are added to the package.
				HashSet<Integer> tmp = new HashSet<Integer>(mo.dto.getRelatedCustomers());
				tmp.removeAll(referencedPackage.dto.getRelatedCustomers());
				if (tmp.size() > 0)
				{
					logger.info("adding customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"");
					referencedPackage.dto.getRelatedCustomers().addAll(tmp);
					try
					{
						// Saves the package right away, so a later failure in this method can
						// leave the package already widened.
						setDetailedInTransaction(referencedPackage, savedBy);
					} catch(Exception e)
					{
						throw new DaoException("could not add customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"",
								e);
					}
				}
			}
		}

		if (!newInstance)
		{
			TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
			filter.setForeignId(taskBundleMo.getId());
			// Tasks currently stored for this bundle; after the loop below, whatever is left in
			// deleteList is no longer in saveList and gets deleted.
			TaskBundleTaskDTO[] taskDto = taskBundleDao.selectTaskBundleTask(filter);
			deleteList = new ArrayList<TaskBundleTaskDTO>(Arrays.asList(taskDto));

			Iterator<TaskBundleTaskDTO> iterSave = saveList.iterator();
			Iterator<TaskBundleTaskDTO> iterDelete;
			TaskBundleTaskDTO taskSave;
			TaskBundleTaskDTO taskDelete;

			// tasks that are still part of the bundle are kept, all others are deleted
			whileSave: while(iterSave.hasNext())
			{
				taskSave = iterSave.next();
				// New tasks have no id yet, so they cannot match a stored task; they are inserted
				// later and never protect a stored task from deletion.
				if (taskSave.getId() == null)
					continue;
				iterDelete = deleteList.iterator();
				while(iterDelete.hasNext())
				{
					taskDelete = iterDelete.next();
					if (taskDelete.getId().equals(taskSave.getId()))
					{
						// Once a stored task matches, it is dropped from the delete list and the
						// outer loop moves on to the next save candidate, so each save task
						// removes at most one entry.
						iterDelete.remove();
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

		// The SSP and compliance checks only run for bundles that already have an id, because SSP
		// configs and compliance actions refer to a bundle by its id.
		if (!newInstance)
		{
			try
			{
				// Throws IndexOutOfBoundsException when the bundle has no tasks; the catch-all
				// below turns that into a DaoException, even if no SSP config refers to this
				// bundle.
				TaskBundleTaskDTO firstTask = saveList.get(0);
				
				CustomerDAO customerDao = factory.getCustomerDAO();
				
				// The owning customer and every related customer are checked, and the set keeps a
				// customer that appears in both lists from being checked twice.
				Set<Integer> tmpCustomerIds = new HashSet<Integer>();
				tmpCustomerIds.addAll(Arrays.asList(mo.getRelatedCustomers()));
				tmpCustomerIds.add(mo.getRcsMoDTO().getCustomerId());
				for(Integer id : tmpCustomerIds)
				{
					CustomerDTO customerDto = customerDao.findCustomer(id);
					Customer customer = new Customer(customerDto);
					
					List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
					for(SSPProvisioningConfig sspConfig : sspConfigs)
					{
						if (sspConfig.isAndroidEnabled())
						{
							if (mo.getId().equals(sspConfig.getAndroidTaskBundleId()))
							{
								boolean valid = false;
								for(Os os : mo.getOs())
								{
									// Only an OS entry with version "---" for the platform counts;
									// a bundle limited to specific Android versions is rejected as
									// an Android SSP bundle.
									valid |= (os.getPlatform().equals("android") && "---".equals(os.getVersion()));
								}
								if (!valid)
								{
									TaskBundleInvalidForSSPException e = new TaskBundleInvalidForSSPException("task bundle is configured as android ssp taskbundle, but any android is not selected");
									e.setMissingAnyOsPlatform("android");
									throw e;
								}
								
								// An Android SSP bundle must begin with the agent install wizard;
								// the order of saveList follows getTasks(), so the first task
								// there is the one checked.
								if (firstTask == null || !"MDMAgentInstall".equals(firstTask.getWizardType()))
									throw new TaskBundleInvalidForSSPException("task bundle is configured for SSP, but does not start with agent install");
							}
						}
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
								
								// iOS SSP bundles must begin with the bootstrap wizard instead of
								// the agent install.
								if (firstTask == null || !"IOSMDMBootstrap".equals(firstTask.getWizardType()))
									throw new TaskBundleInvalidForSSPException("task bundle is configured for SSP, but does not start with bootstrap");
							}
						}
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
								// Compliance actions keep the bundle id as a string value, so the
								// id is compared through String.valueOf.
								if ("transfer_taskbundle".equals(action.getActionKey()) && String.valueOf(mo.getId()).equals(action.getValue()))
								{
									boolean valid = false;
									for(Os os : mo.getOs())
									{
										// The required "any version" entry must be for the
										// platform of the criteria that triggers the transfer.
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
				throw new DaoException("could not get customer of task bundle with id=" + mo.getId(), e);
			}
		}

		Iterator<TaskBundleTaskDTO> iter = saveList.iterator();
		while(iter.hasNext())
		{
			TaskBundleTaskDTO task = iter.next();

			// Makes sure every task points at this bundle, for example when a new bundle received
			// its id only after its tasks were created.
			if (!taskBundleMo.getRcsMoDTO().getId().equals(task.getForeignId()))
				task.setForeignId(taskBundleMo.getRcsMoDTO().getId());

			// Insert or update is decided by whether the task has an id; the deletions above have
			// already run, so a stored task that was dropped is gone before the rest are written.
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
	 * Deletes the tasks of a task bundle; a visible bundle is refused while an SSP config of its
	 * owning customer or a transfer_taskbundle compliance action refers to it.
	 */
	private void removeRcsMoTaskBundle(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, ReferencedFromSSPException, ReferencedFromComplianceViolationActionException {
		logger.trace("Entering removeTaskBundle");
		
		if (dto.getInvisible() == null || !dto.getInvisible())
		{
			CustomerDTO customerDto = null;
			try
			{
				customerDto= factory.getCustomerDAO().findCustomer(dto.getCustomerId());
				Customer customer = new Customer(customerDto);
			
				List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
				for(SSPProvisioningConfig config : sspConfigs)
				{
					// Only the owning customer's SSP configs are checked here, unlike the save
					// path, which also checks related customers.
					if (config.getAndroidTaskBundleId().equals(dto.getId()))
						throw new ReferencedFromSSPException("task bundle \"" + dto + "\" is used for SSP (android) and can not be deleted");
					if (config.getIosTaskBundleId().equals(dto.getId()))
						throw new ReferencedFromSSPException("task bundle \"" + dto + "\" is used for SSP (ios) and can not be deleted");
					if (config.getWinMobileTaskBundleId().equals(dto.getId()))
						throw new ReferencedFromSSPException("task bundle \"" + dto + "\" is used for SSP (winmobile) and can not be deleted");
				}
			} catch (ReferencedFromSSPException e)
			{
				throw e;
			} catch(Exception e)
			{
				// Any failure while looking up the customer, other than a reference, is reported
				// as a DeleteException.
				throw new DeleteException("could not get customer of task bundle with id=" + dto.getId(), e);
			}
			
			try
			{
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

		// Invisible bundles skip the reference checks and go straight to task deletion.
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
	 * Returns the installation link stored in a single-file package, or null when there is not
	 * exactly one file, the file is missing or unreadable, or the link is empty.
	 */
	public InstallationLink getInstallationLinkFromRcsMo(RcsMoFile rcsMo)
	{
		if (rcsMo.getFiles().length != 1)
			return null;
		InputStream in = null;
		RcsMoDTO dto = rcsMo.getRcsMoDTO();
		try
		{
			in = fileDataDao.getInputStream(dto, rcsMo.getFiles()[0].getFile());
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
			// Other read errors are swallowed without logging, and the result is null just as for
			// a file without a link.
			return null;
		}
		finally
		{
			// The stream is always closed; a failure to close is only logged, so it does not
			// replace the returned value.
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

	public InputStream getFileInputStream(RcsMo rcsMo,File file) throws FileNotFoundException
	{
		return fileDataDao.getInputStream(rcsMo.dto, file.file);
	}

	/**
	 * Builds the recommended-app XML for a device; returns null when the device has no client
	 * password property for its platform.
	 */
	public String getRecommendedAppListXmlInTransaction(DeviceDTO device, SmDAOFactory daoFactory) throws Exception
	{
		String pwdProp = null;
		DeviceUtils devUtils = new DeviceUtils();

		if (device.getOsDTO().getPlatform().equals("android"))
		{
			pwdProp = devUtils.getProperty(device, "OmaDsClientPassword");
		}
		else if (device.getOsDTO().getPlatform().equals("iphone") || device.getOsDTO().getPlatform().equals("windowsphone"))
		{
			pwdProp = devUtils.getProperty(device, "XmlCommunicationClientPassword");
		}

		// Platforms other than android, iphone and windowsphone never get a password, so they also
		// end up here.
		if (pwdProp == null || pwdProp.length() == 0)
		{
			logger.debug("device is of unsupported platform for recommended apps");
			return null;
		}
		RcsMoDTO[] requiredApps = null;
		RcsMoDTO[] recommendedApps = null;
		try
		{
			RcsMoSortFilter filter = new RcsMoSortFilter();
			filter.setCustomer(device.getCustomerId());
			filter.setOs(new Integer[] {device.getOsDTO().getId()});
			// Both queries share one filter; only the property values change between them, so both
			// lists keep the same customer, OS and sort settings.
			filter.setSortField(1);
			filter.setPropertyKeys(new String[]{"RecommendationStatus"});

			filter.setPropertyValues(new String[]{"Required","RequiredManaged"});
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

}
