<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The user's own password in the internal directory; a forced change asks for no old password --%>
<f:subview id="changePassword">
<h:outputText id="forced" value="#{msg.changePassword_forced}" rendered="#{gen_user.needsPasswordChange}"/>
<h:panelGrid columns="2">
	<h:outputText value="#{msg.changePassword_old}" rendered="#{!gen_user.needsPasswordChange}"/>
	<h:inputSecret id="oldPassword" value="#{gen_user.confirmOldPassword}" rendered="#{!gen_user.needsPasswordChange}"/>
	<h:outputText value="#{msg.changePassword_new}"/>
	<h:inputSecret id="newPassword" value="#{gen_user.newPassword}"/>
	<h:outputText value="#{msg.changePassword_confirm}"/>
	<h:inputSecret id="confirmPassword" value="#{gen_user.confirmNewPassword}"/>
</h:panelGrid>
<h:commandButton id="save" value="#{msg.general_save}" actionListener="#{gen_user.onSavePassword}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
