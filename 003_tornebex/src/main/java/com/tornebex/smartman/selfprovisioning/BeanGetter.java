package com.tornebex.smartman.selfprovisioning;

import com.tornebex.smartman.data.bo.wrapper.ComplianceViolationBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceGroupBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceTemplateBO;
import com.tornebex.smartman.data.bo.wrapper.DownloadCodeBO;
import com.tornebex.smartman.data.bo.wrapper.RcsMoBO;
import com.tornebex.smartman.data.bo.wrapper.TransitionBO;
import com.tornebex.smartman.selfprovisioning.devices.DeviceBean;
import com.tornebex.smartman.selfprovisioning.menu.NavigationHelper;
import com.tornebex.smartman.selfprovisioning.provisioning.ProvisioningProcessStates;
import com.tornebex.smartman.selfprovisioning.provisioning.ProvisioningWizard;
import com.tornebex.smartman.selfprovisioning.taskview.TaskViewBean;
import com.tornebex.smartman.selfprovisioning.user.User;

import javax.faces.context.FacesContext;

/**
 * Helper class to get references to beans outside the faces-config.xml.
 */
public class BeanGetter {

  /**
   * Get reference to navigation helper.
   * 
   * @return the navigation helper
   */
  public static NavigationHelper getNavigationHelper() {
    // Each getter needs an active faces context on the current thread, so these work only while a
    // faces request is being handled.
    final FacesContext context = FacesContext.getCurrentInstance();
    // The bean is resolved by the expression held in Beans, which must match a bean name in
    // faces-config.xml; the cast fails if that bean has another type.
    return (NavigationHelper) context.getApplication().createValueBinding(Beans.gen_navigationhelper).getValue(context);
  }

  /**
   * Get reference to user.
   * 
   * @return the user
   */
  public static User getUser() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (User) context.getApplication().createValueBinding(Beans.gen_user).getValue(context);
  }

  /**
   * Get reference to device bean.
   * 
   * @return the device bean
   */
  public static DeviceBean getDeviceBean() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (DeviceBean) context.getApplication().createValueBinding(Beans.inv_devices_deviceBean).getValue(context);
  }

  /**
   * Get reference to SSP configuration.
   * 
   * @return the SSP configuration
   */
  public static SSPConfiguration getSSPConfiguration() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (SSPConfiguration) context.getApplication().createValueBinding(Beans.gen_ssp_configuration).getValue(context);
  }

  /**
   * Get reference to provisioning process states.
   * 
   * @return the provisioning process states
   */
  public static ProvisioningProcessStates getProvisioningProcessStates() {
    final FacesContext context = FacesContext.getCurrentInstance();
    // The value binding creates the bean in its configured scope if it does not exist yet.
    return (ProvisioningProcessStates) context.getApplication().createValueBinding(Beans.prov_provisioningProcessStates)
        .getValue(context);
  }
  
  /**
   * Get reference to provisioning wizard states.
   * 
   * @return the provisioning wizard states
   */
  public static ProvisioningWizard getProvisioningWizard() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (ProvisioningWizard) context.getApplication().createValueBinding(Beans.prov_provisioningWizard)
        .getValue(context);
  }

  /**
   * Get reference to task view bean.
   * 
   * @return the task view bean
   */
  public static TaskViewBean getTaskViewBean() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (TaskViewBean) context.getApplication().createValueBinding(Beans.tasks_taskViewBean).getValue(context);
  }

  /**
   * Gets a RcsMo business object.
   * 
   * @return the business object
   */
  public static RcsMoBO getRcsMoBO() {
    FacesContext context = FacesContext.getCurrentInstance();
    // The same lookup pattern as above, using the business object expressions from Beans.
    RcsMoBO tmp = (RcsMoBO) context.getApplication().createValueBinding(Beans.appl_sw_rcsmobo).getValue(context);
    return tmp;
  }

  /**
   * Gets the device business object.
   * 
   * @return the device business object
   */
  public static DeviceBO getDeviceBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    DeviceBO tmp = (DeviceBO) context.getApplication().createValueBinding(Beans.inv_devices_deviceBo).getValue(context);
    return tmp;
  }
  
  /**
   * Gets the device group business object.
   * 
   * @return the device group business object
   */
  public static DeviceGroupBO getDeviceGroupBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    DeviceGroupBO tmp = (DeviceGroupBO) context.getApplication().createValueBinding(Beans.inv_devicegroups_devicegroupBo).getValue(context);
    return tmp;
  }

  /**
   * Gets a transition business object.
   * 
   * @return the transition business object
   */
  public static TransitionBO getTransitionBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    TransitionBO tmp = (TransitionBO) context.getApplication().createValueBinding(Beans.taskview_transitionBo)
        .getValue(context);
    return tmp;
  }

  /**
   * Gets device template business object.
   * 
   * @return device template business object.
   */
  public static DeviceTemplateBO getDeviceTemplateBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    DeviceTemplateBO tmp = (DeviceTemplateBO) context.getApplication()
        .createValueBinding(Beans.inv_devicetemplates_templateBo).getValue(context);
    return tmp;
  }

  /**
   * Get a DownloadCode business object
   * 
   * @return the business object
   */
  public static DownloadCodeBO getDownloadCodeBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    DownloadCodeBO tmp = (DownloadCodeBO) context.getApplication().createValueBinding(Beans.download_downloadCodeBo)
        .getValue(context);
    return tmp;

  }

  /**
   * Resolves the compliance violation business object the same way as the other getters.
   */
  public static ComplianceViolationBO getComplianceViolationBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    ComplianceViolationBO tmp = (ComplianceViolationBO) context.getApplication().createValueBinding(
        Beans.compliance_complianceViolationBO).getValue(context);
    return tmp;
  }

}
