package com.tornebex.smartman.integration.ise.device;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The answer to a device attributes query. The paging info is the next page to request, or "0"
 * when all devices have been returned.
 */
@Root(name = "ise_api")
public class DeviceResponse {
	
	@Element(name = "name")
	private String name;
	
	@Element(name = "api_version")
	private String apiVersion;
	
	/**
	 * A required element, so setPaginInfo must be called before writing, for example with "0" on
	 * the last page.
	 */
	@Element(name = "paging_info")
	private String pagingInfo;
	
	/**
	 * Wrapped in a deviceList element, with one child element per device.
	 */
	@ElementList(name = "deviceList")
	private ArrayList<Device> deviceList;

	public void setName(String name) {
		this.name = name;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setPaginInfo(String pagingInfo) {
		this.pagingInfo = pagingInfo;
	}

	public void setDeviceList(ArrayList<Device> deviceList) {
		this.deviceList = deviceList;
	}

}
