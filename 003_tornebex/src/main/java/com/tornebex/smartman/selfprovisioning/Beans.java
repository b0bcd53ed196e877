package com.tornebex.smartman.selfprovisioning;

import com.tornebex.smartman.data.bo.wrapper.ComplianceViolationBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.bo.wrapper.DownloadCodeBO;
import com.tornebex.smartman.selfprovisioning.devices.DeviceBean;
import com.tornebex.smartman.selfprovisioning.help.HelpBean;
import com.tornebex.smartman.selfprovisioning.menu.NavigationHelper;
import com.tornebex.smartman.selfprovisioning.provisioning.ProvisioningProcessStates;
import com.tornebex.smartman.selfprovisioning.provisioning.ProvisioningWizard;
import com.tornebex.smartman.selfprovisioning.taskview.TaskViewBean;
import com.tornebex.smartman.selfprovisioning.technicalcontact.TechnicalContactBean;
import com.tornebex.smartman.selfprovisioning.user.User;

import javax.faces.context.FacesContext;

/**
 * Contains names of all beans that have been defined in the 
 * faces-config.xml file.
 * 
 */
public class Beans {
  // Generic Beans
  
  public static final String gen_applicationInfoBean = "#{gen_applicationInfoBean}";
  /**
   * Each constant is a complete value expression, "#{...}" included, so it can be passed straight
   * to createValueBinding.
   */
  public static final String gen_user = "#{gen_user}";
  public static final String gen_menu = "#{gen_menu}";
  /**
   * The expression text uses camel case "navigationHelper", while the constant name is all lower
   * case; the expression text is what counts.
   */
  public static final String gen_navigationhelper = "#{gen_navigationHelper}";
  public static final String gen_params = "#{gen_params}";
  public static final String gen_errorBean = "#{gen_errorBean}";
  public static final String gen_helpBean = "#{gen_helpBean}";
  public static final String gen_constants = "#{gen_constants}";
  
  // Product GUI beans

  public static final String appl_sw_rcsmobo = "#{appl_sw_rcsMoBo}";
  public static final String taskview_transitionBo = "#{taskview_transitionBo}";
  public static final String inv_devices_deviceBean = "#{inv_devices_deviceBean}";
  public static final String inv_devices_deviceBo = "#{inv_devices_deviceBo}";
  public static final String inv_devicetemplates_templateBo = "#{inv_devicetemplates_templateBo}";
  public static final String inv_devicegroups_devicegroupBo = "#{inv_devicegroups_devicegroupBo}";
  
  // Generic (not product-specific) beans
  public static final String technicalContact_technicalContactBean = "#{technicalContact_technicalContactBean}";
  /**
   * Renaming a bean in faces-config.xml requires changing the text of its constant here as well.
   */
  public static final String gen_ssp_configuration = "#{gen_ssp_configuration}";
  public static final String prov_provisioningProcessStates = "#{prov_provisioningProcessStates}";
  public static final String prov_provisioningWizard = "#{prov_provisioningWizard}";
  public static final String tasks_taskViewBean = "#{tasks_taskViewBean}";
  public static final String download_downloadCodeBo = "#{download_downloadCodeBo}";
  public static final String compliance_complianceViolationBO = "#{compliance_complianceViolationBO}";

  /**
   * Returns application info bean.
   * 
   * @return application info bean
   */
  public ApplicationInfoBean getGen_applicationInfoBean() {
    // The instance getters expose beans to code that reaches them through this object; each needs
    // an active faces context.
    final FacesContext context = FacesContext.getCurrentInstance();
    // The cast fails at run time if the bean configured under this name has another type.
    return (ApplicationInfoBean) context.getApplication().createValueBinding(gen_applicationInfoBean).getValue(context);
  }

  /**
   * Returns the help bean.
   * 
   * @return the help bean.
   */
  public HelpBean getGen_helpBean() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (HelpBean) context.getApplication().createValueBinding(gen_helpBean).getValue(context);
  }

  /**
   * Returns the device bo.
   * 
   * @return the device bo.
   */
  public DeviceBO getInv_devices_deviceBo() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (DeviceBO) context.getApplication().createValueBinding(inv_devices_deviceBo).getValue(context);
  }

  /**
   * Returns the device bean.
   * 
   * @return the device bean.
   */
  public DeviceBean getInv_devices_deviceBean() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (DeviceBean) context.getApplication().createValueBinding(inv_devices_deviceBean).getValue(context);
  }

  /**
   * Returns the user object.
   * 
   * @return the user object.
   */
  public User getGen_user() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (User) context.getApplication().createValueBinding(gen_user).getValue(context);
  }

  /**
   * Returns the navigation helper.
   * 
   * @return the navigation helper.
   */
  public NavigationHelper getGen_navigationhelper() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (NavigationHelper) context.getApplication().createValueBinding(gen_navigationhelper).getValue(context);
  }

  /**
   * Returns the gen params.
   * 
   * @return the gen params.
   */
  public Parameters getGen_params() {
    final FacesContext context = FacesContext.getCurrentInstance();
    // Parameters is resolved from the same package.
    return (Parameters) context.getApplication().createValueBinding(gen_params).getValue(context);
  }
  
  /**
   * Returns the technical contact bean.
   * 
   * @return the technical contact bean.
   */
  public TechnicalContactBean getTechnicalContact_technicalContactBean() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (TechnicalContactBean) context.getApplication().createValueBinding(technicalContact_technicalContactBean).getValue(context);
  }  
  
  /**
   * Returns the configuration bean.
   * 
   * @return the configuration bean.
   */
  public SSPConfiguration getGen_ssp_configuration() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (SSPConfiguration) context.getApplication().createValueBinding(gen_ssp_configuration).getValue(context);
  }
  
  /**
   * Returns the provisioning process states management bean.
   * 
   * @return the provisioning process states management bean
   */
  public ProvisioningProcessStates getProv_provisioningProcessStates() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (ProvisioningProcessStates) context.getApplication().createValueBinding(prov_provisioningProcessStates).getValue(context);
  }  

  /**
   * Returns the provisioning wizard states management bean.
   * 
   * @return the provisioning wizard states management bean
   */
  public ProvisioningWizard getProv_provisioningWizard() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (ProvisioningWizard) context.getApplication().createValueBinding(prov_provisioningWizard).getValue(context);
  }  
  
  /**
   * Gets the DownloadCode business object.
   * 
   * @return the business object.
   */
  public DownloadCodeBO getDownload_downloadCodeBo() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (DownloadCodeBO) context.getApplication().createValueBinding(download_downloadCodeBo).getValue(context);
  }

  /**
   * Returns the task view bean.
   * 
   * @return the task view bean
   */
  public TaskViewBean getTasks_taskViewBean() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (TaskViewBean) context.getApplication().createValueBinding(tasks_taskViewBean).getValue(context);
  }
  
  /**
   * Returns the compliance violation bo.
   * 
   * @return the compliance violation bo
   */
  public ComplianceViolationBO getCompliance_complianceViolationBO() {
    final FacesContext context = FacesContext.getCurrentInstance();
    return (ComplianceViolationBO) context.getApplication().createValueBinding(compliance_complianceViolationBO).getValue(context);
  }
}
