/*
 * Turns stored command rows into OMA DM protocol commands. buildCommands sorts the rows by
 * position and walks them with one iterator. createCommand consumes one row, except that
 * Atomic_start and Sequence_start rows pull following rows into a container until an end row or
 * the end of input. Each command takes the next ID from the shared generator, and commandMapping
 * records which row produced each ID. "Clean" rows become Get commands kept in a separate list
 * rather than in the returned result. Unknown names raise OmaDmProfileException. The mapping and
 * clean list grow across calls, while the result list is replaced on each call.
 */
package com.tornebex.smartman.oma.dm.management;

import com.tornebex.smartman.data.bo.exception.OmaDmProfileException;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;
import com.tornebex.smartman.oma.dm.protocol.IdGenerator;
import com.tornebex.smartman.oma.dm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.dm.protocol.elements.Add;
import com.tornebex.smartman.oma.dm.protocol.elements.Atomic;
import com.tornebex.smartman.oma.dm.protocol.elements.Data;
import com.tornebex.smartman.oma.dm.protocol.elements.Delete;
import com.tornebex.smartman.oma.dm.protocol.elements.Exec;
import com.tornebex.smartman.oma.dm.protocol.elements.Get;
import com.tornebex.smartman.oma.dm.protocol.elements.Item;
import com.tornebex.smartman.oma.dm.protocol.elements.Meta;
import com.tornebex.smartman.oma.dm.protocol.elements.Replace;
import com.tornebex.smartman.oma.dm.protocol.elements.Sequence;
import com.tornebex.smartman.oma.dm.protocol.elements.Target;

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

	private class OmaDmCommandDtoComparator implements Comparator<OmaDmCommandDTO> {
		/**
		 * Rows are emitted in ascending position order.
		 */
		public int compare(OmaDmCommandDTO o1, OmaDmCommandDTO o2) {
			return o1.getPosition().compareTo(o2.getPosition());
		}
	}

	private static Logger logger = Logger.getLogger(CommandBuilder.class);

	private IdGenerator cmdIdGen;

	private ArrayList<AbstractCommand> result;

	/**
	 * Keyed by command ID, including the IDs of Atomic and Sequence containers and of Clean Gets.
	 */
	private HashMap<Long, OmaDmCommandDTO> commandMapping = new HashMap<Long, OmaDmCommandDTO>();

	private ArrayList<AbstractCommand> cleanCommands = new ArrayList<AbstractCommand>();

	public CommandBuilder(IdGenerator cmdIdGen) {
		this.cmdIdGen = cmdIdGen;
	}

	public ArrayList<AbstractCommand> buildCommands(OmaDmCommandDTO[] commandDTOs) throws OmaDmProfileException {
		this.result = new ArrayList<AbstractCommand>(commandDTOs.length);

		// Arrays.asList is backed by the array, so sorting also reorders the caller's commandDTOs
		// array in place.
		List<OmaDmCommandDTO> commandDtoList = Arrays.asList(commandDTOs);
		Collections.sort(commandDtoList, new OmaDmCommandDtoComparator());

		logger.debug("commandDTOs.length=" + commandDTOs.length);

		AbstractCommand command = null;
		Iterator<OmaDmCommandDTO> iter = commandDtoList.iterator();

		while (iter.hasNext()) {
			// createCommand may consume several rows for a container, so the loop never calls next
			// itself. Null returns, from Clean and end rows, are left out.
			command = createCommand(iter);
			if (command != null) {
				this.result.add(command);
			}
		}
		return result;
	}

	public Map<Long, OmaDmCommandDTO> getCommandMapping() {
		return commandMapping;
	}

	private AbstractCommand createCommand(Iterator<OmaDmCommandDTO> iter) throws OmaDmProfileException {
		AbstractCommand command = null;
		OmaDmCommandDTO dto = iter.next();

		String name = dto.getName();

		// A Clean row returns null, so its Get goes only into cleanCommands, although it still
		// uses up a command ID.
		if (name.equals("Clean")) {
			AbstractCommand get = createGetFromClean(dto);
			this.cleanCommands.add(get);
		} else if (name.equals("Add")) {
			command = createAdd(dto);
		} else if (name.equals("Delete")) {
			command = createDelete(dto);
		} else if (name.equals("Exec")) {
			command = createExec(dto);
		} else if (name.equals("Get")) {
			command = createGet(dto);
		} else if (name.equals("Replace")) {
			command = createReplace(dto);
		} else if (name.equals("Atomic_start")) {
			command = createAtomic(dto, iter);
		} else if (name.equals("Sequence_start")) {
			command = createSequence(dto, iter);
		} else if (name.equals("Atomic_end") || name.equals("Sequence_end")) {
			// Atomic/Sequence_end
			command = null;
		} else {
			throw new OmaDmProfileException("command type \"" + name + "\" not supported by command builder");
		}

		return command;
	}

	public ArrayList<AbstractCommand> getCleanCommands() {
		return cleanCommands;
	}

	private Add createAdd(OmaDmCommandDTO dto) {
		Add command = new Add(cmdIdGen.next());

		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			// Meta is created only when a type or format is present. A parameter with neither gets
			// no Meta, and one with only a format gets a Meta with just the format set.
			Meta meta = null;
			Item item = new Item();
			item.setTarget(new Target(param.getNode()));

			String data = param.getValue();
			// A null value leaves the item without Data.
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
		// The key is read after this command's own next call, with no other ID issued in between.
		commandMapping.put(cmdIdGen.current(), dto);
		return command;
	}

	private Replace createReplace(OmaDmCommandDTO dto) {
		Replace command = new Replace(cmdIdGen.next());

		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			Meta meta = null;
			Item item = new Item();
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
		commandMapping.put(cmdIdGen.current(), dto);
		return command;
	}

	private Get createGet(OmaDmCommandDTO dto) {
		Get command = new Get(cmdIdGen.next());

		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			Item item = new Item();
			item.setTarget(new Target(param.getNode()));
			command.addItem(item);
		}
		commandMapping.put(cmdIdGen.current(), dto);
		return command;
	}

	private Get createGetFromClean(OmaDmCommandDTO dto) {
		Get command = new Get(cmdIdGen.next());

		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			Item item = new Item();
			item.setTarget(new Target(param.getNode()));
			command.addItem(item);
		}
		commandMapping.put(cmdIdGen.current(), dto);
		return command;
	}

	private Delete createDelete(OmaDmCommandDTO dto) {
		Delete delete = new Delete(cmdIdGen.next());

		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		for (OmaDmCommandParameterDTO param : params) {
			Item item = new Item();
			item.setTarget(new Target(param.getNode()));
			delete.addItem(item);
		}
		commandMapping.put(cmdIdGen.current(), dto);
		return delete;
	}

	private Exec createExec(OmaDmCommandDTO dto) {
		Exec command = new Exec(cmdIdGen.next());

		List<OmaDmCommandParameterDTO> params = dto.getParameter();
		// The parameter is used only when there is exactly one; with none or several the Exec has
		// no items but is still mapped.
		if (params.size() == 1) {
			OmaDmCommandParameterDTO param = params.get(0);
			Item item = new Item();
			item.setTarget(new Target(param.getNode()));
			String data = param.getValue();
			item.setData(data != null ? new Data(data) : null);
			command.addItem(item);
		}

		commandMapping.put(cmdIdGen.current(), dto);
		return command;
	}

	private Atomic createAtomic(OmaDmCommandDTO dto, Iterator<OmaDmCommandDTO> iter) throws OmaDmProfileException {
		// The container takes its ID before its children, so all sub-commands get higher IDs.
		Atomic container = new Atomic(cmdIdGen.next());

		AbstractCommand subCommand = null;
		while (iter.hasNext()) {
			// Tells a Clean row apart from an end row, since both return null: only a Clean grows
			// cleanCommands. For rows Atomic_start, Add, Clean, Add, Atomic_end, the Atomic holds
			// the two Adds and the Clean's Get goes to cleanCommands. Any end row closes the
			// innermost open container.
			int cleanCount = cleanCommands.size();
			subCommand = createCommand(iter);
			if (subCommand == null) {
				if (cleanCommands.size() > cleanCount) {
					continue;
				}
				// Atomic_end reached
				break;
			}
			container.addCommand(subCommand);
		}

		// Uses the container's own ID, because the sub-commands have moved the generator past it.
		commandMapping.put(container.getCmdID(), dto);

		return container;
	}

	private Sequence createSequence(OmaDmCommandDTO dto, Iterator<OmaDmCommandDTO> iter) throws OmaDmProfileException {
		Sequence container = new Sequence(cmdIdGen.next());

		AbstractCommand subCommand = null;
		while (iter.hasNext()) {
			// Same null check as in createAtomic: a row that grew cleanCommands is skipped, and
			// any other null closes the sequence.
			int cleanCount = cleanCommands.size();
			subCommand = createCommand(iter);
			if (subCommand == null) {
				if (cleanCommands.size() > cleanCount) {
					continue;
				}
				// Sequence_end reached
				break;
			}
			container.addCommand(subCommand);
		}

		commandMapping.put(container.getCmdID(), dto);

		return container;
	}
}
