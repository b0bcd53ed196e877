<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- Asks for confirmation of the action selected for the device --%>
<f:subview id="confirmResetAppProtectionPwd">
<h:outputText id="question" value="#{msg.confirmResetAppProtectionPwd_question}"/>
<h:outputText id="device" value="#{inv_devices_deviceBean.tmpdevice.description}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{inv_devices_deviceBean.onResetAppProtectionPwd}"/>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.resetShowModalDialog}"/>
</f:subview>
