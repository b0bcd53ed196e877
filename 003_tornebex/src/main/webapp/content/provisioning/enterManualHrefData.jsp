<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- New device installed from a link: its name (and the e-mail address a Windows Phone enrolls with) --%>
<f:subview id="enterManualHrefData">
<h:outputText value="#{msg.newDevice_phoneName}"/>
<h:inputText id="phoneName" value="#{prov_provisioningWizard.tmpPhoneName}" required="true"/>
<h:outputText value="#{msg.newDevice_deviceOwner}"/>
<h:selectOneMenu id="deviceOwner" value="#{prov_provisioningWizard.deviceOwner}"><f:selectItems value="#{prov_provisioningWizard.selectableDeviceOwner}"/></h:selectOneMenu>
<h:outputText value="#{msg.newDevice_emailAddress}" rendered="#{prov_provisioningWizard.enterEmailRequired}"/>
<h:inputText id="emailAddress" value="#{prov_provisioningWizard.emailAddress}" rendered="#{prov_provisioningWizard.enterEmailRequired}" required="true"/>
<h:message for="phoneName"/>
<h:commandButton id="next" value="#{msg.general_next}" actionListener="#{prov_provisioningWizard.onManualHrefDataEntered}">
	<f:param name="nav_page" value="/content/provisioning/provisioningProcess.jsp"/>
</h:commandButton>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
