<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- New device installed by SMS: the code sent to its phone number --%>
<f:subview id="confirmPhonenumber">
<h:outputText value="#{msg.newDevice_confirmPhonenumber}"/> <h:outputText id="phonenumber" value="#{prov_provisioningWizard.tmpPhoneNumber}"/>
<h:inputText id="confirmationCode" value="#{prov_provisioningWizard.enteredConfirmationCode}"/>
<h:commandButton id="next" value="#{msg.general_next}" actionListener="#{prov_provisioningWizard.onConfirmationCodeEntered}">
	<f:param name="nav_page" value="/content/provisioning/provisioningProcess.jsp"/>
</h:commandButton>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
