<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The Windows Phone is enrolled --%>
<f:subview id="enrollmentFinished">
<h:outputText id="finished" value="#{msg.wpEnrollment_finished}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
