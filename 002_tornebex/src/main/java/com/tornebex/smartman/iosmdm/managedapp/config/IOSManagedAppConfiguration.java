/*
 * Holds an iOS managed app configuration, a list of parameters plus a VPN UUID, and converts it to
 * and from JSON with Jackson. readFromBytes builds an instance from JSON bytes and toJsonString
 * writes one back, both through the bean getters and setters.
 */
package com.tornebex.smartman.iosmdm.managedapp.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.exception.ParseException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON fields with no matching property are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IOSManagedAppConfiguration {
	private List<IOSManagedAppConfigurationParam> params = new ArrayList<IOSManagedAppConfigurationParam>();
	private String vpnUUID;
	
	/**
	 * Any exception from Jackson is wrapped in ParseException with the cause kept, so callers
	 * handle one checked type.
	 */
	public static IOSManagedAppConfiguration readFromBytes(byte[] bytes) throws ParseException {
		ObjectMapper mapper = new ObjectMapper();
		try {
			IOSManagedAppConfiguration config = mapper.readValue(bytes, IOSManagedAppConfiguration.class);
			return config;
		} catch (Exception e) {
			throw new ParseException("could not read ios managed app configuration from json", e);
		}
	}
	
	/**
	 * Serialises the params and vpnUUID properties into a StringWriter; a failure becomes
	 * UnknownException and no partial string is returned.
	 */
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

	public List<IOSManagedAppConfigurationParam> getParams() {
		return params;
	}

	public void setParams(List<IOSManagedAppConfigurationParam> params) {
		this.params = params;
	}

	public String getVpnUUID() {
		return vpnUUID;
	}

	public void setVpnUUID(String vpnUUID) {
		this.vpnUUID = vpnUUID;
	}
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IOSManagedAppConfiguration [");
		if(params != null) {
			builder.append("params=[");
			for(IOSManagedAppConfigurationParam param : params) {
				builder.append(param);
				builder.append("; ");
			}
			builder.append("];");
		}
		if(vpnUUID != null) {
			builder.append("vpnUUID=");
			builder.append(vpnUUID);
		}
		builder.append("]");
		return builder.toString();
	}
}
