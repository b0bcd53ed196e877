<%@ page pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- New device, step 2: the platform (the device template configured for it) --%>
<f:subview id="selectPlatform">
<h:outputText id="title" value="#{msg.newDevice_selectPlatform}"/>
<h:selectOneRadio id="platform" value="#{prov_provisioningWizard.selectedTemplateIdAsString}" layout="pageDirection">
	<f:selectItem itemValue="#{gen_ssp_configuration.iosTemplateIdAsString}" itemLabel="#{msg.platform_ios}" itemDisabled="#{!gen_ssp_configuration.iosPlatformEnabled}"/>
	<f:selectItem itemValue="#{gen_ssp_configuration.androidTemplateIdAsString}" itemLabel="#{msg.platform_android}" itemDisabled="#{!gen_ssp_configuration.androidPlatformEnabled}"/>
	<f:selectItem itemValue="#{gen_ssp_configuration.winPhoneTemplateIdAsString}" itemLabel="#{msg.platform_winphone}" itemDisabled="#{!gen_ssp_configuration.winPhonePlatformEnabled}"/>
	<f:selectItem itemValue="#{gen_ssp_configuration.winMobileTemplateIdAsString}" itemLabel="#{msg.platform_winmobile}" itemDisabled="#{!gen_ssp_configuration.wmPlatformEnabled}"/>
</h:selectOneRadio>
<h:commandButton id="next" value="#{msg.general_next}" actionListener="#{prov_provisioningWizard.onPlatformSelected}">
	<f:param name="nav_page" value="/content/provisioning/enterPhoneData.jsp"/>
</h:commandButton>
<h:commandButton id="cancel" value="#{msg.general_cancel}" actionListener="#{gen_navigationHelper.handleNavigation}">
	<f:param name="nav_page" value="/content/inv_management/showDevices.jsp"/>
</h:commandButton>
</f:subview>
