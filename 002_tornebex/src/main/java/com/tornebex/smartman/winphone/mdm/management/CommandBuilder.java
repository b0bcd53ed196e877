/*
 * Turns stored OMA DM command records into SyncML command objects. Records are sorted by position,
 * then read one by one: plain commands become Add, Replace, Get, Delete or Exec objects, while
 * start and end markers fold the records between them into nested Atomic or Sequence containers.
 * Clean records become Get commands kept in a separate list instead of the result. Every built
 * command, containers and Clean Gets included, is entered in a map from command ID back to its
 * record, and that map and the Clean list grow across calls to buildCommands.
 */
package com.tornebex.smartman.winphone.mdm.management;

import com.tornebex.smartman.data.bo.exception.OmaDmProfileException;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;
import com.tornebex.smartman.winphone.mdm.protocol.IdGenerator;
import com.tornebex.smartman.winphone.mdm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Add;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Atomic;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Data;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Delete;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Exec;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Get;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Item;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Meta;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Replace;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Sequence;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommandBuilder {
	/**
	 * Orders records by their position value so markers and commands are read in their stored
	 * order.
	 */
	private class OmaDmCommandDtoComparator implements Comparator<OmaDmCommandDTO> {
		@Override
		public int compare(OmaDmCommandDTO o1, OmaDmCommandDTO o2) {
			return o1.getPosition().compareTo(o2.getPosition());
		}
	}
	
	private static Logger logger = Logger.getLogger(CommandBuilder.class);
	/**
	 * Every built command takes exactly one ID from this generator, a container before any of its
	 * children.
	 */
	private IdGenerator cmdIdGen;
	private ArrayList<AbstractCommand> result;
	/**
	 * Command ID to the record it came from; never cleared, so it spans every buildCommands call
	 * on this builder.
	 */
	private HashMap<Long, OmaDmCommandDTO> commandMapping = new HashMap<Long, OmaDmCommandDTO>();
	private ArrayList<AbstractCommand> cleanCommands = new ArrayList<AbstractCommand>();
	
	public CommandBuilder(IdGenerator cmdIdGen) {
		this.cmdIdGen = cmdIdGen;
	}
	
	
	/**
	 * builds recursively commands out of OmaDmCommnandDTOs.
	 * 
	 * <p>
	 * It returns a list of the top-level commands. Commands inside a container command are 
	 *  only stored in their container.
	 * </p>
	 * @throws OmaDmProfileException 
	 */
	public ArrayList<AbstractCommand> buildCommands(OmaDmCommandDTO[] commandDTOs) throws OmaDmProfileException {
		// Only the result list is fresh per call; commandMapping and cleanCommands keep earlier
		// entries.
		result = new ArrayList<AbstractCommand>(commandDTOs.length);
		// Arrays.asList wraps the caller's array, so sorting the list reorders that array in
		// place.
		List<OmaDmCommandDTO> commandDtoList = Arrays.asList(commandDTOs);
		Collections.sort(commandDtoList, new OmaDmCommandDtoComparator());
		logger.debug("commandDTOs.length=" + commandDTOs.length);
		AbstractCommand command = null;
		Iterator<OmaDmCommandDTO> iter = commandDtoList.iterator();
		while (iter.hasNext()) {
			// createCommand may consume many records at once for a container; the null it returns
			// for Clean records and for end markers met at top level is dropped.
			command = createCommand(iter);
			if (command != null) result.add(command);
		}
		return this.result;
	}

	
	public Map<Long, OmaDmCommandDTO> getCommandMapping() {
		return commandMapping;
	}

	private AbstractCommand createCommand(Iterator<OmaDmCommandDTO> iter) throws OmaDmProfileException {
		AbstractCommand command = null;
		OmaDmCommandDTO dto = iter.next();
		String name = dto.getName();
		// Clean leaves command null, so the Get it builds never appears in the result or in an
		// enclosing container.
		if (name.equals("Clean")) {
			AbstractCommand get = createGetFromClean(dto);
			cleanCommands.add(get);
		}
		else if (name.equals("Add")) {
			command = createAdd(dto);
		}
		else if (name.equals("Delete")) {
			command = createDelete(dto);			
		}
		else if (name.equals("Exec")) {
			command = createExec(dto);			
		}
		else if (name.equals("Get")) {
			command = createGet(dto);			
		}
		else if (name.equals("Replace")) {
			command = createReplace(dto);			
		}
		else if (name.equals("Atomic_start")) {
			command = createAtomic(dto, iter);
		}
		else if (name.equals("Sequence_start")) {
			command = createSequence(dto, iter);
		}
		else if (name.equals("Atomic_end") || name.equals("Sequence_end")) {	
			command = null;
		}
		else {
			// Any other name aborts the whole build.
			throw new OmaDmProfileException("command type \"" + name + "\" not supported by command builder");
		}
		return command;
	}
	
	
	public ArrayList<AbstractCommand> getCleanCommands() {
		return cleanCommands;
	}

	private Add createAdd(OmaDmCommandDTO dto) {
		Add command = new Add(this.cmdIdGen.next());
		Item item;
		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		Meta meta;
		for (OmaDmCommandParameterDTO param : params) {
			// Meta is reset per item and created only when type or format is set, then shared by
			// both, so an item with neither has no Meta at all.
			meta = null;
			item = new Item();
			item.setTarget(new Target(param.getNode()));
			String data = param.getValue();
			item.setData(data != null ? new Data(data) : null);
			String type = param.getType();
			if (type != null) {
				if (meta == null) {
					meta = new Meta();
					item.setMeta(meta);
				}
				meta.setType(type);
			}
			String format = param.getFormat();
			if (format != null) {
				if (meta == null) {
					meta = new Meta();
					item.setMeta(meta);
				}
				meta.setFormat(format);
			}
			command.addItem(item);
		}
		// No other ID is drawn between next() above and current() here, so the key is this
		// command's own ID.
		this.commandMapping.put(this.cmdIdGen.current(), dto);
		return command;
	}
	
	private Replace createReplace(OmaDmCommandDTO dto) {
		Replace command = new Replace(this.cmdIdGen.next());
		Item item;
		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		Meta meta;
		for (OmaDmCommandParameterDTO param : params) {
			meta = null;
			item = new Item();
			item.setTarget(new Target(param.getNode()));
			String data = param.getValue();
			item.setData(data != null ? new Data(data) : null);
			String type = param.getType();
			if (type != null) {
				if (meta == null) {
					meta = new Meta();
					item.setMeta(meta);
				}
				meta.setType(type);
			}
			String format = param.getFormat();
			if (format != null) {
				if (meta == null) {
					meta = new Meta();
					item.setMeta(meta);
				}
				meta.setFormat(format);
			}
			command.addItem(item);
		}
		this.commandMapping.put(this.cmdIdGen.current(), dto);
		return command;
	}
	
	private Get createGet(OmaDmCommandDTO dto) {
		Get command = new Get(this.cmdIdGen.next());
		Item item;
		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			item = new Item();
			item.setTarget(new Target(param.getNode()));
			command.addItem(item);
		}
		this.commandMapping.put(this.cmdIdGen.current(), dto);
		return command;
	}
	
	/**
	 * builds a Get command on the nodes of a Clean command.
	 */
	private Get createGetFromClean(OmaDmCommandDTO dto) {
		// Draws an ID and is mapped like any other command, though the Get goes to cleanCommands
		// rather than the result.
		Get command = new Get(this.cmdIdGen.next());
		Item item;
		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			item = new Item();
			item.setTarget(new Target(param.getNode()));
			command.addItem(item);
		}
		this.commandMapping.put(this.cmdIdGen.current(), dto);
		return command;
	}
	
	private Delete createDelete(OmaDmCommandDTO dto) {
		Delete delete = new Delete(this.cmdIdGen.next());
		Item item;
		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			item = new Item();
			item.setTarget(new Target(param.getNode()));
			delete.addItem(item);
		}
		this.commandMapping.put(this.cmdIdGen.current(), dto);
		return delete;
	}
	
	private Exec createExec(OmaDmCommandDTO dto) {
		Exec command = new Exec(this.cmdIdGen.next());
		Item item;
		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		// Only a single parameter is used; with zero or several the Exec is still built and
		// mapped, with no items.
		if (params.size() == 1) {
			OmaDmCommandParameterDTO param = params.get(0);
			item = new Item();
			item.setTarget(new Target(param.getNode()));
			String data = param.getValue();
			item.setData(data != null ? new Data(data) : null);
			command.addItem(item);
		}
		this.commandMapping.put(this.cmdIdGen.current(), dto);
		return command;
	}
	
	private Atomic createAtomic(OmaDmCommandDTO dto, Iterator<OmaDmCommandDTO> iter) throws OmaDmProfileException {
		// The container draws its ID first, so its children get their IDs after it even though it
		// is returned last.
		Atomic container = new Atomic(this.cmdIdGen.next());
		AbstractCommand subCommand = null;
		while (iter.hasNext()) {
			// Snapshot of the Clean list size, used below to tell a Clean's null apart from an end
			// marker's null.
			int cleanCount = cleanCommands.size();
			subCommand = createCommand(iter);
			// Stops at an end marker or when the DTOs run out, so a missing end marker closes the
			// container at the end of input. A Clean only adds to cleanCommands and is skipped.
			if (subCommand == null && cleanCommands.size() > cleanCount) continue;
			if (subCommand == null) break;
			container.addCommand(subCommand);
		}
		// Keyed by the container's own ID, since current() has moved on while its children were
		// built.
		this.commandMapping.put(container.getCmdID(), dto);
		return container;
	}

	private Sequence createSequence(OmaDmCommandDTO dto, Iterator<OmaDmCommandDTO> iter) throws OmaDmProfileException {
		Sequence container = new Sequence(this.cmdIdGen.next());
		AbstractCommand subCommand = null;
		while (iter.hasNext()) {
			int cleanCount = cleanCommands.size();
			subCommand = createCommand(iter);
			// Same closing rules as createAtomic; either end marker closes the innermost open
			// container, so Atomic_end also closes a Sequence.
			if (subCommand == null && cleanCommands.size() > cleanCount) continue;
			if (subCommand == null) break;
			container.addCommand(subCommand);
		}
		this.commandMapping.put(container.getCmdID(), dto);
		return container;
	}

}
