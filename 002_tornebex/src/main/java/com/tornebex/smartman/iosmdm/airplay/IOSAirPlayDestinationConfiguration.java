/*
 * Holds a list of AirPlay destination entries and converts it to and from JSON with Jackson.
 * readFromBytes builds an instance from JSON bytes, and toJsonString writes the params list back
 * out. Each call creates its own ObjectMapper and wraps any failure in one of the project's
 * checked exceptions.
 */
package com.tornebex.smartman.iosmdm.airplay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.exception.ParseException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON properties are skipped on read, so extra keys in stored data do not cause a
 * ParseException.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class IOSAirPlayDestinationConfiguration {

	/**
	 * Starts empty, so a new instance serializes with an empty array; setParams may replace it
	 * with null.
	 */
	List<IOSAirPlayDestination> params = new ArrayList<IOSAirPlayDestination>();

	/**
	 * Any Jackson failure, such as malformed JSON or a type mismatch, becomes a ParseException
	 * with the cause attached.
	 */
	public static IOSAirPlayDestinationConfiguration readFromBytes(byte[] bytes) throws ParseException {
		ObjectMapper mapper = new ObjectMapper();
		IOSAirPlayDestinationConfiguration config;
		try {
			config = mapper.readValue(bytes, IOSAirPlayDestinationConfiguration.class);
		} catch (Exception e) {
			throw new ParseException("could not read ios managed app configuration from json", e);
		}
		return config;
	}

	public String toJsonString() throws UnknownException {
		ObjectMapper mapper = new ObjectMapper();
		StringWriter sw = new StringWriter();
		try {
			mapper.writeValue(sw, this);
		} catch (Exception e) {
			throw new UnknownException("could not write json string", e);
		}
		return sw.toString();

	}

	public List<IOSAirPlayDestination> getParams() {
		return params;
	}

	public void setParams(List<IOSAirPlayDestination> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IOSManagedAppConfiguration [");
		// A null list is left out entirely; an empty list prints as "params=[];".
		if (params != null) {
			builder.append("params=[");
			for (IOSAirPlayDestination param : params) {
				builder.append(param);
				builder.append("; ");
			}
			builder.append("];");
		}
		builder.append("]");
		return builder.toString();
	}

}
