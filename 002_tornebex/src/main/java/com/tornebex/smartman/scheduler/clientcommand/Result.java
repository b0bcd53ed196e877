package com.tornebex.smartman.scheduler.clientcommand;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one client command as the client reports it in its result file: the command, the
 * transition id, the parameters it was executed with and its result value (0 means no error).
 */
public class Result {
	private String command;
	private Integer transitionId;
	private Integer result;
	private List<Parameter> parameters = new ArrayList<Parameter>();

	public Result(String command, Integer transitionId, Integer result) {
		this.command = command;
		this.transitionId = transitionId;
		this.result = result;
	}

	public String getCommand() {
		return command;
	}

	public Integer getTransitionId() {
		return transitionId;
	}

	public Integer getResult() {
		return result;
	}

	public void addParameter(String name, String value) {
		parameters.add(new Parameter(name, value));
	}

	/**
	 * The parameters in the order of the result file.
	 */
	public Parameter[] getParameter() {
		return parameters.toArray(new Parameter[parameters.size()]);
	}
}
