/*
 * Holds fixed string keys as constants; each instance getter returns the matching static value, so
 * every instance yields the same strings, and the key held in request_id is spelled requestId.
 */
package com.tornebex.smartman.selfprovisioning;

public class Parameters {
	public static final String no_edit = "no_edit";	
	public static final String item_id = "item_id";
	public static final String request_id = "requestId";
	public static final String nav_target_page = "nav_page";
	public static final String modal_dialog_url = "modal_dialog_url";

	public String getNo_edit() {
		return no_edit;
	}
	public String getItem_id() {
		return item_id;
	}
	public String getRequest_id() {
		return request_id;
	}
	public String getNav_target_page() {
		return nav_target_page;
	}
	public String getModal_dialog_url() {
		return modal_dialog_url;
	}
	
}
