/*
 * Backs a password-reset form: after customerName and username are set through the setters,
 * onResetPassword resolves exactly one customer by that name and checks that the customer has at
 * least one internal directory configuration. It then searches those internal directories for the
 * username and hands the customer, the matching configuration and the found user to
 * UserPasswordUtils to perform the reset. The outcome is reported only through infoMessage or
 * errorMessage, filled from message-bundle keys via the current FacesContext.
 */
package com.tornebex.smartman.selfprovisioning.passwordreset;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.wrapper.CustomerBO;
import com.tornebex.smartman.selfprovisioning.util.Utilities;
import com.tornebex.smartman.tools.UserPasswordUtils;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PasswordResetBean {

  private transient Log logger = LogFactory.getLog(this.getClass());

  /**
   * Form inputs read by onResetPassword; both must be set before it runs, and they are passed to
   * the lookups exactly as entered.
   */
  private String customerName;
  private String username;

  private String infoMessage;
  private String errorMessage;

  public PasswordResetBean() {
    logger.debug("PasswordResetBean()");
  }

  /**
   * called on user click
   * 
   * @param event
   */
  public void onResetPassword(ActionEvent event) {
    logger.info("onResetPassword()");
    // Both messages are cleared first so a result from an earlier click never lingers; each exit
    // path below then sets exactly one of them.
    infoMessage = null;
    errorMessage = null;

    // Step 1. check if we have an extend customer in for this "customerName"
    CustomerBO customerBo;
    Customer customer = null;
    try {
      customerBo = new CustomerBO();
      CustomerSortFilter filter = new CustomerSortFilter();
      filter.setNameForIEqual(customerName);
      Customer[] customers = customerBo.getList(filter);

      // Zero matches reuse the unknown-user-data message also used for an unknown user, while more
      // than one match is reported as an internal error instead.
      if (customers == null || customers.length == 0) {
        logger.info("could not find a customer with name \"" + customerName + "\"");
        errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_unknownUserData", FacesContext
            .getCurrentInstance());
        return;
      } else if (customers.length > 1) {
        logger.error("could not find a customer with name \"" + customerName + "\", found " + customers.length
            + " customers, but should be exactly one");
        logger.error("could not query customer \"" + customerName + "\"");
        errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_internalError", FacesContext
            .getCurrentInstance());
        return;
      }
      customer = customers[0];
    } catch (Exception e) {
      logger.error("could not query customer \"" + customerName + "\"");
      errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_internalError", FacesContext
          .getCurrentInstance());
      return;
    }

    // step 2. check if this customer has an internal ldap configured
    Map<Integer, LdapServerConfig> configs = customer.getLdapServerConfigs();
    // This first pass only decides whether any internal directory exists, so a customer without
    // one gets its own message before any directory connection is opened.
    boolean foundInternalLdap = false;
    for (LdapServerConfig config : configs.values()) {
      if (config.isInternalDirectory()) {
        foundInternalLdap = true;
        break;
      }
    }
    if (!foundInternalLdap) {
      logger.info("could not reset password for user \"" + username + "\", because customer with name \""
          + customerName + "\" has no internal ldap");
      errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_noInternalLdapConfigured", FacesContext
          .getCurrentInstance());
      return;
    }

    // step 3. check if this user exist in this ldap
    LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
    filter.setUsername(username);
    LdapLookupResultInternal user = null;
    LdapServerConfig matchingConfig = null;
    // Internal directories are tried in the map's iteration order and the first one returning
    // exactly one entry wins; a directory with zero or several matches, or one that throws, is
    // skipped. Example: directory A returns two entries and B returns one, so B's entry and
    // configuration are used.
    for (LdapServerConfig config : configs.values()) {
      if (!config.isInternalDirectory())
        continue;
      LdapLookupInternalBO internalLookUp = null;
      try {
        internalLookUp = new LdapLookupInternalBO();
        internalLookUp.connect(config);
        LdapLookupResultInternal[] results = internalLookUp.getList(filter);
        if (results == null || results.length == 0) {
          continue;
        } else if (results.length > 1) {
          continue;
        } else {
          user = results[0];
          matchingConfig = config;
          break;
        }
      } catch (Exception e) {
        logger.error("could not query user with name \"" + username + "\" in ldap config " + config);
        continue;
      } finally {
        // Runs on every path out of the try, including break and continue, so each opened
        // connection is closed; a close failure is only logged and does not change the result.
        if (internalLookUp != null)
          try {
            internalLookUp.close();
          } catch (LdapLookupException e) {
            logger.error("could not close connection to internal ldap", e);
          }
      }
    }
    // Reached when no internal directory gave a single match, which shares the unknown-user-data
    // message with the customer lookup.
    if (matchingConfig == null || user == null) {
      logger.info("could not find a ssp user with loginname \"" + username + "\" and customer " + customerName);
      errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_unknownUserData", FacesContext
          .getCurrentInstance());
      return;
    }

    // step 4. call helper method to do this job
    UserPasswordUtils util = new UserPasswordUtils();
    UserPasswordUtils.ResetPasswordStatus status = util.handleResetSspPasswordRequest(matchingConfig, customer, user);
    // UNKNOWN_CUSTOMER and UNKNOWN_USER share one message key, only OKAY fills infoMessage, and
    // any other status falls to the internal-error message.
    switch (status) {
      case UNKNOWN_CUSTOMER:
        errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_unknownUserData", FacesContext
            .getCurrentInstance());
        break;
      case UNKNOWN_USER:
        errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_unknownUserData", FacesContext
            .getCurrentInstance());
        break;
      case NO_EMAIL_ADDRESS:
        errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_noEmail", FacesContext
            .getCurrentInstance());
        break;
      case OKAY:
        infoMessage = Utilities.getMessageFromMessageBundle("resetPassword_okay", FacesContext.getCurrentInstance());
        break;
      default:
        errorMessage = Utilities.getMessageFromMessageBundle("resetPassword_internalError", FacesContext
            .getCurrentInstance());
        break;
    }
  }

  /*
   * ============================= get / set
   * =====================================
   */

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getInfoMessage() {
    return infoMessage;
  }

  public void setInfoMessage(String infoMessage) {
    this.infoMessage = infoMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

}
