<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- Asks for confirmation of the action selected for the device --%>
<f:subview id="confirmLocateDevice">
<h:outputText id="question" value="#{msg.confirmLocateDevice_question}"/>
<h:outputText id="device" value="#{inv_devices_deviceBean.tmpdevice.description}"/>
<h:panelGroup id="location" rendered="#{inv_devices_deviceBean.deviceLocationAvailable}">
	<h:outputText id="locationDate" value="#{inv_devices_deviceBean.locationDate}"/> <h:outputText id="accuracy" value="#{inv_devices_deviceBean.locationAccuracy}"/>
	<h:outputLink id="map" value="#{inv_devices_deviceBean.googleMapsLocationUrl}" target="_blank"><h:outputText value="#{msg.inv_devices_location_showLocation}"/></h:outputLink>
</h:panelGroup>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{inv_devices_deviceBean.onLocateDevice}" rendered="#{inv_devices_deviceBean.requestDeviceLocationAvailable}"/>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.resetShowModalDialog}"/>
</f:subview>
