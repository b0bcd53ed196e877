<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="/WEB-INF/requestcontrol.tld" prefix="rc" %>
<%-- The shell of the portal: the login form, or the menu, the page of gen_navigationHelper and its
     modal dialog in one form (each page is a subview of its own name, so that the components of
     one page are never taken for those of the next) --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.title}"/></title></head>
<body>
<c:choose>
<c:when test="${sessionScope.loggedOut == 'true'}">
	<meta http-equiv="refresh" content="0; url=logout.jsp"/>
	<a href="logout.jsp"><h:outputText id="loggedOut" value="#{msg.logout_done}"/></a>
</c:when>
<c:when test="${empty gen_user.username}">
	<h:outputText id="loginTitle" value="#{msg.login_title}"/>
	<c:if test="${not empty param.error}"><p id="loginError"><c:out value="${msg['login_error_' += param.error]}"/></p></c:if>
	<form method="post" action="../loginservlet/login">
		<h:outputText value="#{msg.login_username}"/>
		<c:set var="customer" value="${login_loginBean.useDefaultCustomer ? login_loginBean.defaultCustomer : login_loginBean.preselectedCustomer}"/>
		<input type="text" name="j_username" value="<c:if test="${not empty customer}"><c:out value="${customer}"/>:</c:if>"/>
		<h:outputText value="#{msg.login_password}"/> <input type="password" name="j_password"/>
		<input type="submit" value="<c:out value="${msg.login_submit}"/>"/>
	</form>
	<c:if test="${login_loginBean.restPasswordAvailable}"><a href="../passwordreset/resetPassword.jsf"><h:outputText value="#{msg.resetPassword_title}"/></a></c:if>
</c:when>
<c:otherwise>
	<h:form id="main">
		<rc:requestId/>
		<input type="hidden" name="taskview_isAutorefresh" value="0"/>
		<h:outputText id="user" value="#{gen_user.account}:#{gen_user.username}"/>
		<h:commandLink id="menuDevices" value="#{msg.menu_devices}" actionListener="#{gen_navigationHelper.handleNavigation}">
			<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
		</h:commandLink>
		<h:commandLink id="menuChangePassword" value="#{msg.menu_changePassword}" actionListener="#{gen_user.onChangePassword}" rendered="#{gen_user.passwordChangeAvailable}">
			<f:param name="nav_page" value="/content/userSettings/changePassword.jsp"/>
		</h:commandLink>
		<h:commandLink id="menuLogout" value="#{msg.menu_logout}" actionListener="#{gen_user.logout}"/>
		<h:outputLink id="menuHelp" value="#{gen_helpBean.helpUrl}"><h:outputText value="#{msg.menu_help}"/></h:outputLink>
		<h:messages id="messages" globalOnly="true"/>
		<jsp:include page="${gen_navigationHelper.currentPage}"/>
		<c:if test="${gen_navigationHelper.showModalDialog == 'yes'}">
			<jsp:include page="${gen_navigationHelper.modalDialogToShowUri}"/>
		</c:if>
	</h:form>
</c:otherwise>
</c:choose>
<h:outputText value="#{gen_applicationInfoBean.guiVersion}"/>
</body>
</html>
</f:view>
