/*
 * Builds the help link for the current view: a simplified Chinese view gets the configured manual
 * URL unchanged, while any other locale gets the customer server's help URL with its language and
 * the current page filled in.
 */
package com.tornebex.smartman.selfprovisioning.help;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.selfprovisioning.BeanGetter;

import java.util.Locale;

import javax.faces.context.FacesContext;

public class HelpBean {

	public String getHelpUrl() {
		Locale currentLocal = FacesContext.getCurrentInstance().getViewRoot().getLocale();
		Customer customer = BeanGetter.getUser().getCustomer();
		BoUtil boUtil = BoUtil.getInstance();
		String helpUrl = null; 
		// the simplified Chinese manual is returned as configured, without page parameter
		if(currentLocal.equals(Locale.SIMPLIFIED_CHINESE)) {
			return boUtil.getGuiSimplifiedChineseManualUrl();
		}
		else {
			helpUrl = boUtil.getSspHelpUrl(customer.getServerFqdn());
			// Every "XX" in the configured URL becomes the view's language code, so a German view
			// turns ".../XX/help" into ".../de/help".
			helpUrl = helpUrl.replaceAll("XX", currentLocal.getLanguage());
		}
		helpUrl += "?page=" + BeanGetter.getNavigationHelper().getCurrentPage();
		return helpUrl;
	}

}
