<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The task the portal created for a device is still running; the page submits itself as an
     auto-refresh every few seconds, and each rendering lets the task view bean move on to the final
     state page once the task has ended --%>
<f:subview id="taskInProgress">
<h:outputText value="" rendered="#{tasks_taskViewBean.calculateTransitionState}"/>
<h:outputText id="task" value="#{msg[tasks_taskViewBean.taskDescr]}"/>
<h:outputText id="device" value="#{tasks_taskViewBean.device.description}"/>
<h:outputText id="inProgress" value="#{msg.taskview_inProgress}"/>
<h:outputText id="winphoneSyncInterval" value="#{msg.taskview_winphoneSyncInterval} #{tasks_taskViewBean.winphoneSyncInterval}" rendered="#{tasks_taskViewBean.device.winPhoneDevice}"/>
<h:commandButton id="back" value="#{msg.general_back}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
<script type="text/javascript">
setTimeout(function() { var form = document.getElementById('main'); form.taskview_isAutorefresh.value = '1'; form.submit(); }, 10000);
</script>
</f:subview>
