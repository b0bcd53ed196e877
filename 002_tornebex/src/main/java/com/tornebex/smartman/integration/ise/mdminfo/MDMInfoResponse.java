package com.tornebex.smartman.integration.ise.mdminfo;

import com.tornebex.smartman.BuildCountCore;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.integration.ise.tools.Constants;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The MDM server information: API version and path, the URL where users enroll their devices
 * and the maximum number of devices returned by one query.
 */
@Root(name = "ise_api")
public class MDMInfoResponse {
	
	private static final String NAME_MDMINFO = "mdminfo";
	
	/**
	 * The path the device and action servlets are reached under: the core web module's context
	 * root and their mapping (ciscoise/devices, ciscoise/batchdevices, ciscoise/action).
	 */
	private static final String API_PATH = "/smartman/ciscoise";
	
	@Element(name = "name")
	private String name = NAME_MDMINFO;
	
	@Element(name = "api_version")
	private String apiVersion = Constants.API_VERSION;
	
	@Element(name = "api_path")
	private String apiPath = API_PATH;
	
	/**
	 * Optional, so a null redirect URL is left out of the written document.
	 */
	@Element(name = "redirect_url", required = false)
	private String redirectUrl;
	
	@Element(name = "query_max_size")
	private int queryMaxSize;
	
	/**
	 * Always written as false, because nothing in this class sets it.
	 */
	@Element(name = "messaging_support")
	private boolean messagingSupport = false;
	
	@Element(name = "product_name")
	private String productName = Constants.PRODUCT_NAME;
	
	@Element(name = "product_version")
	private String productVersion;
	
	/**
	 * Name, API version, path and product name are fixed. Only the redirect URL comes from the
	 * caller.
	 */
	public MDMInfoResponse(String redirectUrl) {
		this.redirectUrl = redirectUrl;
		// Read once when the response is built, so a changed setting applies to the next response
		// created.
		this.queryMaxSize = BoUtil.getInstance().getCoreCiscoISEQuerySize();
		this.productVersion = BuildCountCore.versionString();
	}

}
