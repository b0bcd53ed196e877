package com.tornebex.smartman.selfprovisioning.menu;

import com.tornebex.smartman.selfprovisioning.BeanGetter;
import com.tornebex.smartman.selfprovisioning.util.Utilities;
import com.tornebex.ssp.jsf.component.requestcontrol.RequestController;

import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NavigationHelper{
	public static final String SHOW_DEVICES_JSP = "/content/inv_management/showDevices.jsp";
	private static final String CHANGE_PASSWORD_JSP = "/content/userSettings/changePassword.jsp";
	
	private String currentPage;
	private String modalDialogToShowUri;
	private String showModalDialog;
	private static final String SHOW_MODAL_DIALOG = "yes";
	private static final String DO_NOT_SHOW_MODAL_DIALOG = "no";
		
	private transient Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Creates a new {@link NavigationHelper} and then calls {@link #init()}.
	 */
	public NavigationHelper() {
		logger.debug("NavigationHelper()");
		init();
	}
	
	/**
	 * Resets all variables to default value: <br>
	 * currentPage=/content/inv_management/showDevices.jsp
	 */
	public void init() {
		logger.trace("init()");
		currentPage = SHOW_DEVICES_JSP;
	}

	/**
	 * Reset the navigation to defaults and close any open modal dialogs.
	 */
	public void resetNavigationHelper() {
		setCurrentPage(SHOW_DEVICES_JSP);
		resetShowModalDialog(null);
	}
	
	/**
	 * Handles a navigation action event.
	 * 
	 * The nav_page parameter tells the {@link NavigationHelper} 
	 * where to forward the requests.
	 * @param event the navigation action event
	 */
	public void handleNavigation(ActionEvent event){
		if(event == null){
			logger.error("handleNavigation() - ActionEvent is null!");
			return;
		}
		
		Map<String, Object> parameterMap = Utilities.getRequestParams(event);
		
		// The page comes from the request, so it is checked before it is used as the included
		// page.
		String tmpPage =  (String) parameterMap.get("nav_page");		
		if(tmpPage != null) {
			if (isIncludablePage(tmpPage)) {
				setCurrentPage(tmpPage);
			} else {
				logger.warn("handleNavigation() - rejected nav_page \"" + tmpPage + "\"");
			}
		}
		// Any navigation, accepted or rejected, closes an open modal dialog.
		setShowModalDialogOnNextRender(false, null);
	}

	/**
	 * Checks that a requested page neither leaves its folder nor points into
	 * the web application's WEB-INF or META-INF folder.
	 * @param page the requested page uri
	 * @return <code>true</code> if the page may be included
	 */
	private static boolean isIncludablePage(String page) {
		// Rejects any ".." segment and a first real segment of WEB-INF or META-INF,
		// case-insensitively. Backslashes count as separators, matrix parameters after ';' and
		// surrounding blanks are stripped, and empty or "." segments are skipped, so
		// "/./web-inf;x/a.jsp" is still recognised as WEB-INF.
		boolean firstSegment = true;
		for (String segment : page.replace('\\', '/').split("/")) {
			int paramIndex = segment.indexOf(';');
			String name = (paramIndex >= 0 ? segment.substring(0, paramIndex) : segment).trim();
			if (name.length() == 0 || ".".equals(name)) {
				continue;
			}
			if ("..".equals(name)) {
				return false;
			}
			if (firstSegment && ("WEB-INF".equalsIgnoreCase(name) || "META-INF".equalsIgnoreCase(name))) {
				return false;
			}
			firstSegment = false;
		}
		return true;
	}

	/**
	 * Forwarding to a page and close any open modal dialogs.
	 * @param page the page uri to which we want to forward
	 */
	public void forward(String page) {
		if(page == null){
			logger.error("handleNavigation() - page is null!");
			return;
		}
		
		setCurrentPage(page);
		setShowModalDialogOnNextRender(false, null);
	}

	/**
	 * Sets the showModalDialog attribute to "yes" or "no" and stores
	 * the uri of the dialog to show.
	 * @param show <code>true</code> to change the value to yes, else no
	 * @param dialogToShowUri change the uri
	 */
	public void setShowModalDialogOnNextRender(boolean show, String dialogToShowUri){
		if (show){
			this.showModalDialog = SHOW_MODAL_DIALOG;
		}
		else{
			this.showModalDialog = DO_NOT_SHOW_MODAL_DIALOG;
		}
		this.modalDialogToShowUri = dialogToShowUri;
	}
	
	/**
	 * Sets the showModalDialog attribute to "no".
	 */
	public void resetShowModalDialog(ActionEvent event) {
		this.showModalDialog = DO_NOT_SHOW_MODAL_DIALOG;
	}
	
	/**
	 * For internal usage, calls {@link #init()}.
	 * @return returns an empty string
	 */
	public String getInitialize() {
		init();
		return "";
	}
	
	/**
	 * @return  the current selected jsp page, or the change password page if the user needs a password change
	 */
	public String getCurrentPage() {
		// A pending password change overrides whatever page was selected, without changing the
		// stored page.
		if (BeanGetter.getUser().isNeedsPasswordChange()){
			return CHANGE_PASSWORD_JSP;
		} else {
			return currentPage;
		}
	}
	
	/**
	 * Sets the attribute currentPage but if the new value is the showDevices.jsp it also calls 
	 * the refreshItemLists() method of the device bean in order to make sure that there are 
	 * refreshed item lists.
	 * @param currentPage the new value for the current page
	 */
	public void setCurrentPage(String currentPage) {
		// Selecting the device page refreshes the device lists first, so they are current when it
		// renders.
		if(SHOW_DEVICES_JSP.equals(currentPage)){
			BeanGetter.getDeviceBean().refreshItemLists();
		}
		this.currentPage = currentPage;
	}
		
	/**
	 * Returns the expected request id of the session's requestController as text, or an empty
	 * string when there is no external context or no controller.
	 */
	public String getExpectedRequestControlId() {
    	FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext extContext = context.getExternalContext();
		if (extContext != null) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) extContext.getRequest();
            RequestController rc = (RequestController) httpServletRequest.getSession().getAttribute("requestController");
            if (rc != null)
                return String.valueOf(rc.getExpectedRequestId());
            logger.warn("requestController attribute not found in session, could not get expected requestControl id");
		} else {
			logger.warn("external faces context not found, could not get expected requestControl id");
		}
        return "";
    }
	
    /**
     * Intentionally ignored: the value is always read from the session's RequestController.
     */
    public void setExpectedRequestControlId(String ignored) {
    	// NON-OP
    }	
	
	public String getShowModalDialog(){
		return showModalDialog;
	}
	
	public void setShowModalDialog(String showModalDialog){
	// NON-OP
	}

	public String getModalDialogToShowUri() {
		return modalDialogToShowUri;
	}

	public void setModalDialogToShowUri(String modalDialogToShowUri) {
	// NON-OP	
	}
	
	/** 
	 * @return <code>true</code> if <code>getCurrentPage()</code> returns the showDevices.jsp url, else <code>false</code>
	 */
	public boolean isCurrentPageShowDevices(){
		return SHOW_DEVICES_JSP.equals(getCurrentPage());
	}
	
    /** 
	 * @return <code>true</code> if <code>getCurrentPage()</code> returns the changePassword.jsp url, else <code>false</code>
	 */
	public boolean isCurrentPageChangePassword(){
		// True when the current page is a suffix of the change password path; an empty current
		// page also matches.
		return CHANGE_PASSWORD_JSP.endsWith(getCurrentPage());
	}
}
