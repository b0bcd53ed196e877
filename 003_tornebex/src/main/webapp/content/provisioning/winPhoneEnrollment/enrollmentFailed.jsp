<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The enrollment of the Windows Phone failed --%>
<f:subview id="enrollmentFailed">
<h:outputText id="failed" value="#{msg.wpEnrollment_failed}"/>
<h:outputText id="errorMessage" value="#{prov_provisioningWizard.errorMessage}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
