<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- A new Windows Phone enrolls with these data; each rendering looks whether it has done so --%>
<f:subview id="enrollmentInProgress">
<h:outputText value="" rendered="#{prov_provisioningWizard.calculateCurrentEnrollmentProcessState}"/>
<h:panelGrid columns="2">
	<h:outputText value="#{msg.wpEnrollment_email}"/> <h:outputText id="email" value="#{prov_provisioningWizard.wpEnrollmentEMail}"/>
	<h:outputText value="#{msg.wpEnrollment_domain}"/> <h:outputText id="domain" value="#{prov_provisioningWizard.wpEnrollmentDomain}"/>
	<h:outputText value="#{msg.wpEnrollment_user}"/> <h:outputText id="user" value="#{prov_provisioningWizard.wpEnrollmentUser}"/>
	<h:outputText value="#{msg.wpEnrollment_password}"/> <h:outputText id="password" value="#{prov_provisioningWizard.wpEnrollmentPwd}"/>
	<h:outputText value="#{msg.wpEnrollment_server}"/> <h:outputText id="server" value="#{prov_provisioningWizard.wpEnrollmentUrl}"/>
</h:panelGrid>
<h:commandButton id="refresh" value="#{msg.general_refresh}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
