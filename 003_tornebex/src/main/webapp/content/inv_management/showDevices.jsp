<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://myfaces.apache.org/tomahawk" prefix="t" %>
<%-- The user's devices, each with the menu of its actions --%>
<f:subview id="showDevices">
<h:outputText id="title" value="#{msg.showDevices_title}"/>
<h:outputText id="failed" value="#{msg.showDevices_failedDeviceExists}" rendered="#{inv_devices_deviceBean.failedDeviceExists}"/>
<t:dataTable id="devices" binding="#{inv_devices_deviceBean.tableDevices}" value="#{inv_devices_deviceBean.devices}" var="device">
	<h:column><h:outputText id="description" value="#{device.headerName}"/></h:column>
	<h:column><h:outputText id="name" value="#{device.name}"/></h:column>
	<h:column><h:outputText id="phonenumber" value="#{device.phonenumber}"/></h:column>
	<h:column><h:outputText id="serialNumber" value="#{device.serialNumber}"/></h:column>
	<h:column>
		<h:outputText id="inProgress" value="#{msg.showDevices_state_inProgress}" rendered="#{device.selfProvisioningInProgress}"/>
		<h:outputText id="completed" value="#{msg.showDevices_state_completed}" rendered="#{device.selfProvisioningCompleted}"/>
		<h:outputText id="failed" value="#{msg.showDevices_state_failed}" rendered="#{device.selfProvisioningFailed}"/>
	</h:column>
	<h:column>
		<h:selectOneMenu id="action" value="#{device.selectedAction}" rendered="#{not empty device.selectableDeviceActions}">
			<f:selectItems value="#{device.selectableDeviceActions}"/>
		</h:selectOneMenu>
		<h:commandButton id="go" value="#{msg.showDevices_button_go}" actionListener="#{inv_devices_deviceBean.onActionClicked}" rendered="#{not empty device.selectableDeviceActions}">
			<f:param name="item_id" value="#{device.id}"/>
		</h:commandButton>
	</h:column>
</t:dataTable>
<h:commandButton id="newDevice" value="#{msg.showDevices_button_newDevice}" actionListener="#{prov_provisioningWizard.onNewDevice}" rendered="#{inv_devices_deviceBean.registerNewDeviceAvailable}">
	<f:param name="nav_page" value="/content/provisioning/acceptAgreement.jsp"/>
</h:commandButton>
</f:subview>
