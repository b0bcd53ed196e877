<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- New device, step 1: the customer's agreement --%>
<f:subview id="acceptAgreement">
<h:outputText id="agreement" value="#{gen_ssp_configuration.customerAgreementText}"/>
<h:selectBooleanCheckbox id="acceptAgreement" value="#{prov_provisioningWizard.acceptAgreement}"/>
<h:outputText value="#{msg.newDevice_acceptAgreement}"/>
<h:commandButton id="next" value="#{msg.general_next}" actionListener="#{prov_provisioningWizard.onAcceptAgreement}">
	<f:param name="nav_page" value="/content/provisioning/selectPlatform.jsp"/>
</h:commandButton>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
