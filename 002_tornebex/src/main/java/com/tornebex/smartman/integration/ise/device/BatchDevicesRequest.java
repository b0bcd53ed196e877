package com.tornebex.smartman.integration.ise.device;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The body of a batch devices query: the values of the query criteria, e.g. a list of MAC
 * addresses. Other elements of the request are skipped.
 */
@Root(name = "ise_api", strict=false)
public class BatchDevicesRequest {
	
	/**
	 * Inline: value elements sit directly under ise_api, and the list keeps their document order.
	 */
	@ElementList(entry = "value", inline = true)
	private List<String> valueList;

	public List<String> getValueList() {
		return valueList;
	}

}
