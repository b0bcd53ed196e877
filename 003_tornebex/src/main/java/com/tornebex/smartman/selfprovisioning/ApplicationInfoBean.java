package com.tornebex.smartman.selfprovisioning;

import com.tornebex.smartman.BuildCountCore;
import com.tornebex.smartman.data.bo.BoUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean with application information. (e.g. GUI version, core version, ...)
 */
public class ApplicationInfoBean {
  /**
   * Transient, so the logger is not written out if the bean is serialized.
   */
  private transient Log logger = LogFactory.getLog(getClass());
  
  // default redirect url
  private static final String DEFAULT_REDIRECT_URL = "../template/layout.jsf";

  /**
   * Set once in the constructor; the setter ignores writes.
   */
  private String redirectUrl;

  /**
   * Constructor.
   */
  public ApplicationInfoBean() {
    // Logs the GUI and core versions each time a bean is created.
    logger.info("this is mdm ssp " + '"' + Version.getFullVersion() + '"' + " and mdm core " + '"'
        + BuildCountCore.versionString() + '"');
    // check for absolute-url parameter
    if (BoUtil.getInstance().getGuiAbsoluteRedirectUrl() != null
        && BoUtil.getInstance().getGuiAbsoluteRedirectUrl().length() > 0) {
      // use the complete url as redirect url
      redirectUrl = BoUtil.getInstance().getGuiAbsoluteRedirectUrl() + "/ssp/template/layout.jsf";
    } else {
      // use the default relative redirect url
      redirectUrl = DEFAULT_REDIRECT_URL;
    }
  }

  /**
   * The version is read fresh on every call rather than stored.
   */
  public String getGuiVersion() {
    return Version.getFullVersion();
  }
  
  public String getCoreVersion() {
    return BuildCountCore.versionString();
  }
  
  /**
   * A no-op setter, so the property can be bound as writable without changing anything.
   */
  public void setGuiVersion(String guiVersion) {
    // empty stub
  }
  
  public void setCoreVersion(String coreVersion) {
    // empty stub
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  /**
   * Ignores the value, so the URL chosen in the constructor stays in place.
   */
  public void setRedirectUrl(String redirectUrl) {
    // do not allow to overwrite
  }
}
