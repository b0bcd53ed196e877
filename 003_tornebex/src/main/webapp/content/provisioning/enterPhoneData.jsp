<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- New device installed by SMS: its phone number (which gets a confirmation code) and name --%>
<f:subview id="enterPhoneData">
<h:outputText value="#{msg.newDevice_phonenumber}"/>
<h:inputText id="phonenumber" value="#{prov_provisioningWizard.tmpPhoneNumber}"><f:validator validatorId="phonenumberValidator"/></h:inputText>
<h:outputText value="#{msg.newDevice_phoneName}"/>
<h:inputText id="phoneName" value="#{prov_provisioningWizard.tmpPhoneName}" required="true"/>
<h:outputText value="#{msg.newDevice_deviceOwner}"/>
<h:selectOneMenu id="deviceOwner" value="#{prov_provisioningWizard.deviceOwner}"><f:selectItems value="#{prov_provisioningWizard.selectableDeviceOwner}"/></h:selectOneMenu>
<h:message for="phonenumber"/>
<h:commandButton id="next" value="#{msg.general_next}" actionListener="#{prov_provisioningWizard.onDeviceDataEntered}">
	<f:param name="nav_page" value="/content/provisioning/confirmPhonenumber.jsp"/>
</h:commandButton>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
