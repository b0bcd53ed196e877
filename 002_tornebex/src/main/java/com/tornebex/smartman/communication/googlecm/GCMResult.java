package com.tornebex.smartman.communication.googlecm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * The JSON reply of the GCM service to one send request: how many messages were accepted and
 * refused, and per registration id either a "message_id" or an "error" code such as
 * "NotRegistered". Fields the class does not know are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMResult
{
	/**
	 * Counts of registration ids the service accepted and refused; each stays 0 if the reply lacks
	 * its field.
	 */
	private int success;

	private int failure;

	/**
	 * Stays null if the reply has no "results" field.
	 */
	private List<Map<String, String>> results;

	public int getSuccess()
	{
		return success;
	}

	public int getFailure()
	{
		return failure;
	}

	public List<Map<String, String>> getResults()
	{
		return results;
	}

	@Override
	public String toString()
	{
		return "GCMResult [success=" + success + ", failure=" + failure + ", results=" + results + "]";
	}
}
