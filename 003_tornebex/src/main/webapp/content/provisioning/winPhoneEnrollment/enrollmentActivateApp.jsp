<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The Windows Phone has enrolled; the activation of the management app was sent to it --%>
<f:subview id="enrollmentActivateApp">
<h:outputText id="activateApp" value="#{msg.wpEnrollment_activateApp}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
