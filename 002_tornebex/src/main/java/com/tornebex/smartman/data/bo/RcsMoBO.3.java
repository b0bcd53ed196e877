package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDAO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandDAO;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.ServerCommandDAO;
import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DaoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business layer for RcsMo objects. Each feature type has its own private save, load and remove
 * helpers, and all DAOs come from the factory field, which must be set before any call.
 */
public class RcsMoBO {
	private static final Log logger = LogFactory.getLog(RcsMoBO.class);

	SmDAOFactory factory;

	/**
	 * Saves the client command list of an RcsMoClientCommand. The list is reconciled with the
	 * stored rows: stored rows no longer in the list are deleted, rows without an id are inserted
	 * and the rest are updated. The mo argument must be an RcsMoClientCommand, otherwise the cast
	 * fails.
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
			
			// Customer propagation runs only when the invisible flag is null or false. Invisible
			// objects save their commands without touching any referenced package.
			if (mo.getInvisible() == null || mo.getInvisible() == false) {
				// check if there is a reference to a package
				for (ClientCommandParameter parameter: commands[i].getParameter()) {
					// A non-null numeric parameter value is used as the id of another RcsMo. If
					// that object cannot be loaded, the whole save is aborted with a DaoException
					// naming the command.
					if (parameter.getNumericValue() != null) {
						// load the package
						RcsMo referencedPackage = null;
						try {
							referencedPackage = doLoad(parameter.getNumericValue());
						} catch (Exception e) {
							throw new DaoException("could not load referenced package for command " + commands[i].getName(), e);
						}
						
						// Set difference of customer ids: for example, this object relates to {1,
						// 2, 3} and the package to {2}, so tmp becomes {1, 3}. Only ids the
						// package lacks are added, and nothing is ever removed from the package.
						HashSet<Integer> tmp = new HashSet<Integer>(mo.dto.getRelatedCustomers());
						tmp.removeAll(referencedPackage.dto.getRelatedCustomers());
						
						if (tmp.size() > 0) {
							// add some customer ids to the package
							logger.info("adding customer ids " + tmp + " to related customers for rcsmo \"" + referencedPackage.getName() + "\"");
							// The package's customer set is changed in memory first and then
							// persisted. If that save fails, the in-memory set still holds the
							// added ids.
							referencedPackage.dto.getRelatedCustomers().addAll(tmp);
							try {
								// The referenced package is saved before any of this object's
								// commands are written, so a failure here leaves the commands
								// untouched.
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

		// A new object has no stored children, so the lookup of stale rows is skipped and every
		// command is inserted.
		if (!newInstance) {

			// get all persisted client commands
			ClientCommandFilter filter = new ClientCommandFilter();
			filter.setForeignId(commandMo.getId());
			// Only type 0 rows belong to this list. The filter must match the type forced before
			// saving, or rows would be missed or wrongly deleted.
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
						// Ids are unique in the stored list, so the search stops after the first
						// match and each stored row is kept at most once.
						break;
					}
				}
			}

			// remove all persistent identified elements from database that are
			// not necessary anymore
			ClientCommandDTO command;
			// Stale rows are deleted before the inserts and updates that follow.
			Iterator<ClientCommandDTO> iter = commandDeleteList.iterator();
			while (iter.hasNext()) {
				command = iter.next();
				logger.trace("Try to delete ClientCommand, command=\"" + command
						+ "\"");
				commandDao.deleteClientCommand(command.getId(), savedBy);
			}
		}

		Iterator<ClientCommandDTO> iter = commandSaveList.iterator();

		ClientCommandDTO command;
		while (iter.hasNext()) {
			command = iter.next();

			// double check if rcsmo is setup right
			if (!commandMo.getRcsMoDTO().getId().equals(command.getForeignId()))
				command.setForeignId(commandMo.getRcsMoDTO().getId());
			// Type is normalised to 0 so the row is found again by the type 0 filter used on load.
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
	 * Rebuilds an RcsMoClientCommand from its stored type 0 client commands. The array order is
	 * whatever order the DAO returns.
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
	 * Deletes every server command stored for the given RcsMo. No type filter is set here.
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
	 * Same reconcile scheme as for client commands, applied to server commands, but without any
	 * customer propagation. The mo argument must be an RcsMoServerCommand.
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
			// Restricts the lookup to type 0, which matches the type forced before saving below.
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

		Iterator<ServerCommandDTO> iter = commandSaveList.iterator();

		ServerCommandDTO command;
		while (iter.hasNext()) {
			command = iter.next();

			// double check if rcsmo is setup right
			if (!commandMo.getRcsMoDTO().getId().equals(command.getForeignId()))
				command.setForeignId(commandMo.getRcsMoDTO().getId());
			// Forces type 0 so the command is found again by the type 0 filter on load.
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
	 * Rebuilds an RcsMoServerCommand from its stored type 0 server commands.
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
	 * Deletes every OMA DM command stored for the given RcsMo.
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
	 * Reconciles OMA DM commands in the same way as the other command lists. These rows carry no
	 * type, so the filter and the save use the foreign id only. The mo argument must be an
	 * RcsMoOmaDmCommand.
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
	 * Rebuilds an RcsMoOmaDmCommand from all OMA DM commands stored under its id.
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
	 * Deletes every bootstrap row stored for the given RcsMo.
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
	 * An RcsMoOmaDmBootstrap holds exactly one bootstrap. The save list therefore has a single
	 * entry, and any other stored bootstrap for this object is deleted.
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
		// The list form keeps the same reconcile steps as the command saves, although it holds
		// only one element.
		saveList.add(bootstrap.getOmaDmBootstrapDTO());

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
				// Deletion is recorded under savedBy, the same user who performs the save.
				bootstrapDao.deleteOmaDmBootstrap(tmp.getId(), savedBy);
			}
		}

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
	 * Deletes every OMA DM profile stored for the given RcsMo.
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

}
