<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The compliance violations of the selected device, newest first --%>
<f:subview id="showComplianceViolations">
<h:outputText id="title" value="#{msg.showComplianceViolations_title}"/>
<h:dataTable id="violations" value="#{inv_devices_deviceBean.deviceViolations}" var="violation">
	<h:column><h:outputText id="date" value="#{violation.insertDate}"/></h:column>
	<h:column><h:outputText id="type" value="#{violation.type}"/></h:column>
	<h:column><h:outputText id="info" value="#{violation.info}"/></h:column>
</h:dataTable>
<h:commandButton id="back" value="#{msg.general_back}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
