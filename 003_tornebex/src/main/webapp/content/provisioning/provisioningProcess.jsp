<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The tasks that install a new device, and what the user has to do in the current one; each
     rendering works out the current state again --%>
<f:subview id="provisioningProcess">
<h:outputText value="" rendered="#{prov_provisioningWizard.calculateCurrentProvisioningProcessState}"/>
<h:outputText id="state" value="#{msg['newDevice_state_' += prov_provisioningWizard.currentProvisioningProcessState]}"/>
<h:dataTable id="tasks" value="#{prov_provisioningWizard.tasks}" var="task">
	<h:column><h:outputText id="position" value="#{task.positionNumber}"/></h:column>
	<h:column><h:outputText id="name" value="#{task.name}"/></h:column>
	<h:column>
		<h:outputText id="notStarted" value="#{msg.newDevice_task_notStarted}" rendered="#{task.notStarted}"/>
		<h:outputText id="inCreation" value="#{msg.newDevice_task_inCreation}" rendered="#{task.inCreation}"/>
		<h:outputText id="inProgress" value="#{msg.newDevice_task_inProgress}" rendered="#{task.inProgress}"/>
		<h:outputText id="finished" value="#{msg.newDevice_task_finished}" rendered="#{task.finished}"/>
		<h:outputText id="failed" value="#{msg.newDevice_task_failed}" rendered="#{task.failed}"/>
	</h:column>
</h:dataTable>
<h:outputLink id="downloadLink" value="#{prov_provisioningWizard.downloadLink}" rendered="#{not empty prov_provisioningWizard.downloadLink}"><h:outputText value="#{prov_provisioningWizard.downloadLink}"/></h:outputLink>
<h:outputLink id="configurationLink" value="#{prov_provisioningWizard.configurationLink}" rendered="#{not empty prov_provisioningWizard.configurationLink}"><h:outputText value="#{prov_provisioningWizard.configurationLink}"/></h:outputLink>
<h:commandButton id="checkApps" value="#{msg.newDevice_checkManagedApps}" actionListener="#{prov_provisioningWizard.onCheckManagedAppInstallation}" rendered="#{prov_provisioningWizard.currentProvisioningProcessState == prov_provisioningProcessStates.stateManagedAppInstallation}"/>
<h:commandButton id="refresh" value="#{msg.general_refresh}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
