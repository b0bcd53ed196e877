<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The task the portal created for a device has ended --%>
<f:subview id="taskInFinalState">
<h:outputText id="task" value="#{msg[tasks_taskViewBean.taskDescr]}"/>
<h:outputText id="device" value="#{tasks_taskViewBean.device.description}"/>
<h:outputText id="succeeded" value="#{msg.taskview_succeeded}" rendered="#{!tasks_taskViewBean.transitionFailed}"/>
<h:outputText id="failed" value="#{msg.taskview_failed} #{tasks_taskViewBean.failedReason}" rendered="#{tasks_taskViewBean.transitionFailed}"/>
<h:commandButton id="ok" value="#{msg.general_ok}" actionListener="#{tasks_taskViewBean.onOkClicked}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
