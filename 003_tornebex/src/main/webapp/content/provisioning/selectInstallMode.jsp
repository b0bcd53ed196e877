<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- New Android device: install from a download link shown here, or by SMS --%>
<f:subview id="selectInstallMode">
<h:selectOneRadio id="installMode" value="#{prov_provisioningWizard.selectedInstallMode}" layout="pageDirection">
	<f:selectItem itemValue="1" itemLabel="#{msg.newDevice_installMode_manual}"/>
	<f:selectItem itemValue="0" itemLabel="#{msg.newDevice_installMode_sms}"/>
</h:selectOneRadio>
<h:commandButton id="next" value="#{msg.general_next}" actionListener="#{prov_provisioningWizard.onInstallModeSelected}">
	<f:param name="nav_page" value="/content/provisioning/enterPhoneData.jsp"/>
</h:commandButton>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
