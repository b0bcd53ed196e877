<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The new device is installed --%>
<f:subview id="provisioningFinished">
<h:outputText id="finished" value="#{msg.newDevice_finished}"/>
<h:outputText id="postInstallMessage" value="#{gen_ssp_configuration.postInstallMessage}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
