<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- A user of an internal directory asks for a mail with a link that resets his password --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.resetPassword_title}"/></title></head>
<body>
<h:form id="reset">
	<h:panelGrid columns="2">
		<h:outputText value="#{msg.resetPassword_customer}"/>
		<h:inputText id="customerName" value="#{passwordReset_passwordResetBean.customerName}" required="true"/>
		<h:outputText value="#{msg.resetPassword_username}"/>
		<h:inputText id="username" value="#{passwordReset_passwordResetBean.username}" required="true"/>
	</h:panelGrid>
	<h:commandButton id="submit" value="#{msg.resetPassword_submit}" actionListener="#{passwordReset_passwordResetBean.onResetPassword}"/>
	<h:outputText id="info" value="#{passwordReset_passwordResetBean.infoMessage}" rendered="#{not empty passwordReset_passwordResetBean.infoMessage}"/>
	<h:outputText id="error" value="#{passwordReset_passwordResetBean.errorMessage}" rendered="#{not empty passwordReset_passwordResetBean.errorMessage}"/>
	<h:messages id="messages"/>
</h:form>
<a href="../template/layout.jsf"><h:outputText value="#{msg.login_title}"/></a>
</body>
</html>
</f:view>
