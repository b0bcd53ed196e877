/*
 * Jackson-bound holder for the API version and device list of a device response; unknown JSON
 * fields are skipped instead of failing the read, and an absent list leaves deviceList null.
 */
package com.tornebex.smartman.integration.checkpoint.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * 
 * Class representing the response of a NAC API device request
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceResponse {

	private String apiVersion;

	private ArrayList<Device> deviceList;

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public ArrayList<Device> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(ArrayList<Device> deviceList) {
		this.deviceList = deviceList;
	}

}
