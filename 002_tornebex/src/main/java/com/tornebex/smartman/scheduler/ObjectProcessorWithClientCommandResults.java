package com.tornebex.smartman.scheduler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ClientCommandFilter;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.clientcommand.Parameter;
import com.tornebex.smartman.scheduler.clientcommand.Result;
import com.tornebex.smartman.scheduler.clientcommand.ResultFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Base for processors whose transition outcome comes from matching stored client command results
 * against the device's Result.xml. Subclasses inherit doCreateResult, which returns a
 * TransitionState value and sets an error code on failure paths.
 */
abstract public class ObjectProcessorWithClientCommandResults extends
		ObjectProcessor {

	/**
	 * Compares the commands of the MO with the stored results of the
	 * transition; if they do not match, the transition gets an error code.
	 * 
	 * Reads Result.xml, finds all entries with the transition ID and writes
	 * the client's result values into the matching results.
	 */

	private static final int RESULT_PENDING = -100;
	private static final int RESULT_NO_ERROR = 0;

	@Override
	protected short doCreateResult(TransitionDTO transition, RcsMoDTO mo) {

		SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
		ClientCommandDAO commandDao = this.factory.getClientCommandDAO();
		ClientCommandDTO[] commandDto;
		ClientCommandDTO[] resultDto;
		// Reset first so a code left from an earlier run does not survive a successful pass; each
		// failure path below overwrites it.
		transition.setErrorCode(Short.valueOf(ErrorCodes.NO_ERROR));

		ClientCommandFilter filter = new ClientCommandFilter();
		filter.setForeignId(transition.getRcsobjectId());
		// Type 0 selects the MO's commands (keyed by RCS object id); type 1 below selects results
		// keyed by transition id.
		filter.setType(Integer.valueOf(0));
		try {
			commandDto = commandDao.selectClientCommand(filter);
		} catch (SelectException e1) {
			// inconsistent, no Mo found
			logger.error("Could not find commands for RcsMo=\""
					+ transition.getRcsobjectId()
					+ "\" of transition=\""
					+ transition.getId()
					+ "\"");
			transition.setErrorCode(Short
					.valueOf((short) -19));
			return TransitionState.STATE_FAILED;
		}

		filter.setType(Integer.valueOf(1));
		filter.setForeignId(transition.getId());
		try {
			resultDto = commandDao.selectClientCommand(filter);

			int length = 0;
			// Only the overlapping prefix is compared; e.g. 5 commands and 3 stored results check
			// indexes 0..2.
			if (commandDto.length > resultDto.length) {
				length = resultDto.length;
			} else {
				length = commandDto.length;
			}

			// Check if result and commands are consistent
			for (int i = 0; i < length; i++) {
				// Stored results must line up with commands by index (same name, position and
				// parameter count), otherwise the whole result set is rejected.
				if (!checkResult(commandDto[i], resultDto[i])) {
					transition.setErrorCode(Short
							.valueOf((short) -25));
					logger
							.error("Results and commands are not consistent for device=\""
									+ transition.getDeviceDTO().toString()
									+ "\", Command=\""
									+ commandDto[i]
									+ "\", result=\"" + resultDto[i] + "\"");
					return TransitionState.STATE_RESULT_ABORTED;
				}
			}

			// result list is to short
			if (commandDto.length > resultDto.length) {

				// Keeps the existing results and appends fresh unsaved rows for the commands that
				// have none, so resultDto ends with one row per command.
				ClientCommandDTO[] temp = new ClientCommandDTO[commandDto.length];
				for (int i = 0; i < resultDto.length; i++) {
					temp[i] = resultDto[i];
				}
				for (int i = resultDto.length; i < commandDto.length; i++) {
					temp[i] = createResult(transition.getId(), commandDto[i],
							dtoFactory);
				}
				resultDto = temp;
			}

		} catch (SelectException e1) {
			// No results in database store match
			resultDto = new ClientCommandDTO[commandDto.length];
			// No stored results at all: one new row per command, all without an id, so they are
			// inserted later.
			for (int i = 0; i < commandDto.length; i++) {
				resultDto[i] = createResult(transition.getId(), commandDto[i],
						dtoFactory);
			}
		}

		// read result file
		ResultFile resultFile;
		InputStream in = null;
		try {
			in = this.fileDao
					.getInputStream(transition.getDeviceDTO(),
							new File(ResultFile.PATH_RESULT + "Result.xml"));
			resultFile = new ResultFile(in);
		} catch (FileNotFoundException e) {

			// Result file does not exist, so it's not fully processed by client
			transition.setErrorCode(Short
					.valueOf((short) -23));
			logger.error("Could not find result file=\"Result.xml\""
					+ " for device=\"" + transition.getDeviceDTO().toString()
					+ "\"");
			// A missing file is treated as the client not being finished rather than as a failure.
			return TransitionState.STATE_RESULT_NOT_COMPLETE;

		} catch (Exception e) {
			logger.error("Could not read result file=\"Result.xml\""
					+ " for device=\"" + transition.getDeviceDTO().toString()
					+ "\"", e);
			// Other read errors leave the error code untouched and also report the result as not
			// complete.
			return TransitionState.STATE_RESULT_NOT_COMPLETE;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("Could not close result file=\"Result.xml\""
							+ " for device=\""
							+ transition.getDeviceDTO().toString() + "\"", e);
				}
			}
		}

		// get results for transition
		Result[] result = resultFile.getResultsByTransitionID(transition
				.getId());
		// An empty match leaves nothing to write, so nothing is stored in the database.
		if (result.length == 0) {
			transition.setErrorCode(Short
					.valueOf((short) -26));

			logger.error("Could not find results for transition=\""
					+ transition.toString() + "\"");

			return TransitionState.STATE_RESULT_NOT_COMPLETE;
		}

		// process results with parameter list for each command and write result
		// value
		int actResult = 0;

		// find first empty result
		while (actResult < resultDto.length
				&& resultDto[actResult].getResult() != null
				&& resultDto[actResult].getResult().intValue() != RESULT_PENDING
				&& resultDto[actResult].getName().equals(
						result[0].getCommand())) {
			actResult++;
		}

		// process results of client and add them to empty results of
		// transition
		for (int i = 0; i < result.length & actResult < resultDto.length; i++) {

			// check if result command and result command in command list of
			// MO are the same command
			if (resultDto[actResult].getName().toLowerCase().equals(
					result[i].getCommand().toLowerCase())) {

				ClientCommandParameterDTO[] paramDto = (ClientCommandParameterDTO[]) resultDto[actResult]
						.getParameter().toArray(
								new ClientCommandParameterDTO[0]);

				Parameter[] param = result[i].getParameter();
				int fileParams = 0;
				for (int j = 0; j < param.length; j++) {
					if (param[j].getName().toLowerCase().equals(
							"file".toLowerCase())) {
						fileParams++;
					}
				}
				int lengthResult = param.length;
				if (fileParams > 0) {
					// every file parameter is expanded to one
					// parameter-record/entry (filename) on client
					// so subtract number of files to avoid none matching
					// because of different length of parameter lists
					lengthResult -= fileParams - 1;
				}

				// check length of parameter list
				paramDto = removeParameter(paramDto, "executionDelay");

				if (paramDto.length == lengthResult) {

					boolean compare = true;
					int offset = 0;
					// lengths are equal, check contents
					for (int j = 0; j < paramDto.length; j++) {
						if (paramDto[j].getName().toLowerCase().equals(
								"file".toLowerCase())) {
							// Ignore File-Parameters at this time, because
							// client expands file parameter to multiple
							// parameters
							offset = fileParams > 0 ? fileParams - 1 : 0;
							continue;
						}

						// Parameters are compared by index, shifted past the client's expanded
						// file entries; a null text value on the stored side matches any client value.
						if (!paramDto[j].getName().toLowerCase().equals(
								param[j + offset].getName().toLowerCase())
								|| ((paramDto[j].getTextValue() != null) && !paramDto[j]
										.getTextValue().equals(
												param[j + offset].getValue()))) {
							compare = false;
							break;
						}
					}

					if (compare) {
						// all parameters are the same (result to command order!)
						resultDto[actResult++].setResult(result[i].getResult());
					}
				}
			}
		}

		boolean complete = true;
		int resultError = 0;
		// store all results
		for (int i = 0; i < resultDto.length; i++) {

			try {

				// Rows without an id were created in this call and are inserted; others are
				// updated. Store errors are logged and do not stop the loop.
				if (resultDto[i].getId() == null) {
					commandDao.insertClientCommand(resultDto[i], "[system]");
				} else {
					commandDao.updateClientCommand(resultDto[i], "[system]");
				}

			} catch (DaoException e) {
				logger.error("Could not store result for transition, "
						+ "transition=\"" + transition + "\", "
						+ "result=\"" + resultDto[i] + "\"", e);
			} catch (IllegalArgumentException e) {
				logger.error("Could not store result for transition, "
						+ "transition=\"" + transition + "\", "
						+ "result=\"" + resultDto[i] + "\"", e);
			}

			// Completeness is judged from the in-memory values, even if storing that row failed.
			if (resultDto[i].getResult() == null
					|| resultDto[i].getResult().intValue() == RESULT_PENDING) {
				// there is no result for  commands (first time)
				complete = false;
			} else if (resultDto[i].getResult().intValue() != RESULT_NO_ERROR) {
				resultError++;
			}
		}

		if (! complete) {
			return TransitionState.STATE_RESULT_NOT_COMPLETE;
		}

		// set date to execution date
		transition.setExecutionDate(new Date());

		// set transition to result error because of client error (client
		// error != 0)
		if (resultError == 0) {
			return TransitionState.STATE_RESULT_SUCCESSFUL;
		} else if (resultError < resultDto.length) {
			return TransitionState.STATE_RESULT_PARTLY_FAILED;
		} else {
			return TransitionState.STATE_RESULT_FAILED;
		}
	}

	private ClientCommandParameterDTO[] removeParameter(
			ClientCommandParameterDTO[] params, String paramName) {

		int cnt = 0;
		for (int i = 0; i < params.length; i++) {
			// Name match here is case-sensitive, unlike the other name comparisons in this class.
			if (params[i].getName().equals(paramName)) {
				logger.debug("parameter \"" + paramName
						+ "\" found, will be ignored for result matching");
				// Nulls entries in the caller's array in place before compacting.
				params[i] = null;
				cnt++;
			}
		}

		if (cnt == 0) {
			return params;
		}

		ClientCommandParameterDTO[] ret = new ClientCommandParameterDTO[params.length
				- cnt];

		int pos = 0;
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null) {
				ret[pos++] = params[i];
			}
		}

		return ret;
	}

	private ClientCommandDTO createResult(Integer transitionId,
			ClientCommandDTO source, SmDTOFactory dtoFactory) {

		ClientCommandDTO result = dtoFactory.createClientCommandDTO();

		result.setForeignId(transitionId);

		result.setName(source.getName());
		result.setPosition(source.getPosition());
		// Type 1 marks a result row; foreign id points to the transition, not the MO.
		result.setType(Integer.valueOf(1));

		List<ClientCommandParameterDTO> paramList = new ArrayList<ClientCommandParameterDTO>();

		Iterator<ClientCommandParameterDTO> iter = source.getParameter()
				.iterator();
		while (iter.hasNext()) {
			ClientCommandParameterDTO param = iter.next();
			// Null parameters are skipped, so the copy can have fewer parameters than the source.
			if (param == null) {
				continue;
			}
			ClientCommandParameterDTO newParam = BoUtil.getInstance()
					.getCoreDtoFactory().createClientCommandParameterDTO(
							result);

			newParam.setName(param.getName());
			newParam.setNumericValue(param.getNumericValue());
			newParam.setPosition(param.getPosition());
			newParam.setTextValue(param.getTextValue());

			paramList.add(newParam);
		}

		result.setParameter(paramList);
		return result;
	}

	private boolean checkResult(ClientCommandDTO command,
			ClientCommandDTO result) {
		if (!command.getName().toLowerCase().equals(
				result.getName().toLowerCase())) {
			return false;
		}

		if (!command.getPosition().equals(result.getPosition())) {
			return false;
		}

		// Only the parameter counts are compared here; values are compared later against the
		// client file.
		if (command.getParameter().size() != result.getParameter().size()) {
			return false;
		}

		return true;
	}
}
