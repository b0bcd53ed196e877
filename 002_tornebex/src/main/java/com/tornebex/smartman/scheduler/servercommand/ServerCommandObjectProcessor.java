/*
 * Handles scheduler transitions for server-command objects by loading the commands linked to the
 * transition's object and acting on one command of a known kind. A text SMS command fills
 * confSection with the message, which may be encrypted. Apple and Microsoft push commands are sent
 * to the device directly. Each handler writes NOTIFICATION_TYPE into confSection before any check.
 * On failure it sets an error code on the transition and returns false. All three handlers scan
 * parameters the same way: null parameters and parameters with neither a text nor a numeric value
 * are skipped, and the last "smsText" text value found wins.
 */
package com.tornebex.smartman.scheduler.servercommand;

import com.tornebex.smartman.communication.applepns.APNSConnectionManagerForApp;
import com.tornebex.smartman.communication.microsoftpns.MPNSConnectionManager;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.ServerCommandFilter;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.MicrosoftPushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.SmsCommandEncrypterException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.ServerCommandParameterDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.SmsCommandEncrypter;

import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Relies on the factory and logger inherited from ObjectProcessor to reach the DAOs and to log.
 */
public class ServerCommandObjectProcessor  extends ObjectProcessor
{

  /**
   * Title placed on every toast notification sent by handleMpnsMessage.
   */
  private static final String MPNS_MESSAGE_TITLE = "Dalvavio Mobile Control";

  /**
   * Subtitle placed on every toast notification, shown above the command's own message text.
   */
  private static final String MPNS_MESSAGE_SUBTITLE  = "You have a new message.";

  @Override
  public String getObjectType()
  {
    return "ServerCommand";
  }

  /**
   * Stamps the transition with the current time as its execution date and returns the fixed value
   * 100, whatever the object.
   */
  @Override
  protected short doCreateResult(final TransitionDTO transition, final RcsMoDTO mo)
  {
    transition.setExecutionDate(new Date());
    return 100;
  }

  @Override
  protected boolean doDataExport(final String exportMethod,
    final Properties confSection, final TransitionDTO transition,
    final RcsMoDTO rcsObject, final LdapDeviceDetails ldapDevDetails)
  {
    final ServerCommandFilter sFilter = new ServerCommandFilter();
    sFilter.setForeignId(transition.getRcsobjectId());
    // Selects commands whose foreign id is the transition's object id and whose type is 0.
    sFilter.setType(new Integer(0));

    ServerCommandDTO[] commandDto = null;
    try
    {
      // A failed query and an unusable result both end with the same error code, so the log
      // message is what tells them apart.
      commandDto = factory.getServerCommandDAO().selectServerCommand(sFilter);
    }
    catch(final SelectException e)
    {
      logger.error("Could not find commands for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
      transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
      return false;
    }
    // Dispatch needs exactly one command, matched on its name. For example, two SendTextSMS
    // commands, no command at all, or one command with an unknown name all fall to the else
    // branch, which logs the count (2, 0 or 1).
    if ( commandDto.length == 1 && commandDto[0].getName().equals( CommandType.CMD_SENDTEXTSMS ) )
    {
      return handleTextSms( transition, commandDto, confSection );
    }
    else if ( commandDto.length == 1 && commandDto[0].getName().equals( CommandType.CMD_SENDAPNSMESSAGE ) )
    {
      return handleApnsMessage( transition, commandDto, confSection );
    }
    else if ( commandDto.length == 1 && commandDto[0].getName().equals( CommandType.CMD_SENDMPNSMESSAGE ) )
    {
      return handleMpnsMessage( transition, commandDto, confSection );
    }
    else
    {
      logger.error( "Unsupported command or number of commands ("+commandDto.length+") incorrect" );
      transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
      return false;
    }
  }

  private boolean handleApnsMessage( final TransitionDTO transition, final ServerCommandDTO[] commandDto, final Properties confSection )
  {
    // Set before any check, so confSection carries NONE on every return path of this handler.
    confSection.setProperty( "NOTIFICATION_TYPE", "NONE" );

    DeviceInfo2 deviceInfo = new DeviceInfo2( transition.getDeviceDTO() );
    String message = null;
    final String udid = deviceInfo.getUdid();
    final String pushToken = deviceInfo.getApplePushServerTokenForApp();
    // Both the udid and the app push token are required, and an empty string counts as missing.
    if ( udid == null || udid.length() == 0
        || pushToken == null || pushToken.length() == 0 )
    {
      logger.error( "missing udid or apns push token, cannot send apns message" );
      transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE));
      return false;
    }
    List<ServerCommandParameterDTO> paramList = commandDto[0].getParameter();
    for ( final ServerCommandParameterDTO param : paramList )
    {
      if ( param == null || (param.getTextValue() == null && param.getNumericValue() == null))
      {
        continue;
      }
      if ( param.getName().equals( "smsText" ) && param.getTextValue() != null )
      {
        message = param.getTextValue();
      }
    }

    // An empty message is rejected here as well as a missing one.
    if ( message == null || message.length() == 0 )
    {
      logger.error( "missing message, cannot send apns message" );
      transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
      return false;
    }

    // The marker text triggers a silent "Synchronize" push to the app, and the marker itself is
    // never delivered as a message.
    if (message.equals("__SILENTSYNC__")) {
    	logger.info("DEBUG sending silent sync trigger instead of text message");

    	try
        {
          final APNSConnectionManagerForApp connectionManager = new APNSConnectionManagerForApp();
          connectionManager.sendSilentCommandPushNotification( transition.getDeviceDTO(), deviceInfo.getApplePushServerTokenForApp(), "Synchronize", null, null );
          return true;
        }
        catch ( final ApplePushNotificationServiceException e )
        {
          logger.error( "could not send apns silent sync trigger to app", e );
          // The silent path and the normal message path report send failure with the same code.
          transition.setErrorCode( new Short((short) -44) );
          return false;
        }
    }

    try
    {
      final APNSConnectionManagerForApp connectionManager = new APNSConnectionManagerForApp();
      // Only the customer id, udid, token and text go to the push manager here; the silent path
      // passes the whole DeviceDTO instead.
      connectionManager.sendAppMessagePushNotification( transition.getCustomerId(), udid, pushToken, message );
      return true;
    }
    catch ( final ApplePushNotificationServiceException e )
    {
      logger.error( "could not send apns message to app", e );
      transition.setErrorCode( new Short((short) -44) );
      return false;
    }
  }

  private boolean handleMpnsMessage( final TransitionDTO transition, final ServerCommandDTO[] commandDto, final Properties confSection )
  {
    confSection.setProperty( "NOTIFICATION_TYPE", "NONE" );

    final DeviceInfo2 deviceInfo = new DeviceInfo2( transition.getDeviceDTO() );
    String message = null;
    final String uri = deviceInfo.getMPNSDeviceURI();
    // The URI is checked before the parameters are scanned, so a device with no URI fails with -53
    // even when the message is also missing.
    if ( uri == null || uri.length() == 0 )
    {
      logger.error( "missing MPNS uri, cannot send mpns message" );
      transition.setErrorCode( new Short((short) -53) );
      return false;
    }
    List<ServerCommandParameterDTO> paramList = commandDto[0].getParameter();
    for ( final ServerCommandParameterDTO param : paramList )
    {
      if ( param == null || (param.getTextValue() == null && param.getNumericValue() == null))
      {
        continue;
      }
      if ( param.getName().equals( "smsText" ) && param.getTextValue() != null )
      {
        message = param.getTextValue();
      }
    }

    if ( message == null || message.length() == 0 )
    {
      logger.error( "missing message, cannot send mpns message" );
      transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
      return false;
    }

    try
    {
      final MPNSConnectionManager connectionManager = new MPNSConnectionManager();
      // The push manager receives the DeviceDTO itself, not the URI checked above.
      connectionManager.sendMPNSToastNotificationMessage(transition.getDeviceDTO(), MPNS_MESSAGE_TITLE, MPNS_MESSAGE_SUBTITLE, message);
      return true;
    }
    catch ( final MicrosoftPushNotificationServiceException e )
    {
      logger.error( "could send mpns message to app", e );
      transition.setErrorCode( new Short((short) -53) );
      return false;
    }
  }

  private boolean handleTextSms( final TransitionDTO transition, final ServerCommandDTO[] commandDto, final Properties confSection )
  {
    // Both properties are set before the scan, so they stay in confSection even when the handler
    // later fails.
    confSection.setProperty( "NOTIFICATION_TYPE", "SMS" );
    confSection.setProperty( "MESSAGETYPE", String.valueOf(0) );

    String smsText = null;
    boolean encryptAsCommand = false;
    List<ServerCommandParameterDTO> paramList = commandDto[0].getParameter();
    for ( final ServerCommandParameterDTO param : paramList )
    {
      if ( param == null || (param.getTextValue() == null && param.getNumericValue() == null) )
      {
        continue;
      }
      if ( param.getName().equals( "smsText" ) && param.getTextValue() != null )
      {
        smsText = param.getTextValue();
      }
      // Boolean.parseBoolean yields true only for "true" in any letter case; any other text yields
      // false, and a later parameter overrides an earlier one.
      if ( param.getName().equals( "encryptAsCommand" ) && param.getTextValue() != null )
      {
        encryptAsCommand = Boolean.parseBoolean( param.getTextValue() );
      }
    }
    // Only a missing text fails here; unlike the push handlers, an empty smsText is accepted.
    if (smsText == null)
    {
      logger.error("Could not find server command parameter including text value for RcsMo=\"" + transition.getRcsobjectId() + "\"");
      transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
      return false;
    }

    if (encryptAsCommand)
    {
      DeviceDTO target = transition.getDeviceDTO();
      DeviceInfo2 dev = new DeviceInfo2( target );
      // replaceFirst takes a regex, but this pattern has no special characters, so the first
      // literal occurrence is removed; for example "//sM/Lock" becomes "Lock".
      smsText = smsText.replaceFirst("//sM/", "");       // remove message prefix for command
      try
      {
        // The encryption uses the device's IMEI, its OMA DS client password and its SMS protocol
        // level, all read from DeviceInfo2.
        smsText = SmsCommandEncrypter.createEncryptedSmsString(smsText, dev.getImei(), dev.getOmaDsClientPassword(), dev.getSmsProtoLevel());
      }
      catch (SmsCommandEncrypterException e)
      {
        logger.error("could not encrypt command", e);
        transition.setErrorCode(new Short(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION));
        return false;
      }
    }
    // MESSAGE is written only on success, either as the plain text or as the encrypted string.
    confSection.setProperty( "MESSAGE", smsText );
    return true;
  }
}
