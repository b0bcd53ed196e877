package com.tornebex.smartman.scheduler.servercommand;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Definition of command type names as used on the database.</p>
 */
public class CommandType
{
  /**
   * <p>Definition of Server Command type used on database</p>
   */
  public static final String CMD_SENDTEXTSMS = "SendTextSMS";

  /**
   * <p>Definition of short Server Command type used in logging</p>
   */
  private static final String CMDSHT_SENDTEXTSMS = "SMS";

  /**
   * <p>Definition of Server Command type used on database</p>
   */
  public static final String CMD_SENDAPNSMESSAGE = "SendApnsMsg";

  /**
   * <p>Definition of short Server Command type used in logging</p>
   */
  private static final String CMDSHT_SENDAPNSMESSAGE = "APNS";

  /**
   * <p>Definition of Server Command type used on database</p>
   */
  public static final String CMD_SENDMPNSMESSAGE = "SendMpnsMsg";

  /**
   * <p>Definition of short Server Command type used in logging</p>
   */
  private static final String CMDSHT_SENDMPNSMESSAGE = "MPNS";

  /**
   * <p>Map from Server Command type to its short name.</p>
   */
  private static final Map<String, String> nameMap;

  /** static initializer for the Map. */
  static
  {
    // The map is filled once when the class loads and never changed afterwards, so reads need no
    // locking; a new command type must get an entry here or it is neither recognized nor given a
    // short name.
    nameMap = new HashMap<String, String>();
    nameMap.put( CMD_SENDTEXTSMS, CMDSHT_SENDTEXTSMS );
    nameMap.put( CMD_SENDAPNSMESSAGE, CMDSHT_SENDAPNSMESSAGE );
    nameMap.put( CMD_SENDMPNSMESSAGE, CMDSHT_SENDMPNSMESSAGE );
  }

  /**
   * <p>get the short Command Type used in logging for a Server Command Type</p>
   *
   * @param commandType the type of Server Command
   * @return the short Command Type for the Server Command Type specified
   */
  public static String toShortName( final String commandType )
  {
    // Returns null for any name not in the map, including null itself, so callers that log the
    // result may print "null".
    return nameMap.get( commandType );
  }

  /**
   * <p>Check whether given String is a command type name or not.</p>
   *
   * @param commandType the string to be checked
   * @return true if given String is a command type, false otherwise
   */
  public static boolean isCommandType( final String commandType )
  {
    // A type counts as known only when it has a short name, so this check and toShortName always
    // agree.
    if ( nameMap.get( commandType ) != null )
    {
      return true;
    }
    return false;
  }
}
