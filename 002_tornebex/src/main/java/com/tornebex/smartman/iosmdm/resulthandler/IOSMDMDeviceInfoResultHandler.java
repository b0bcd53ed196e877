/*
 * Copies the Status of a device-lock result onto commandDTO and updates the command; with no
 * command nothing is recorded and 0 is returned.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Iterator;

public class IOSMDMDeviceInfoResultHandler extends IOSMDMAbstractCommandResultHandler
{
    private static final String     PARAM_QUERYRESPONSES            = "QueryResponses";
    
    /**
     * Put in front of the serial number to form the default ActiveSync ID; for example, serial
     * ABC123 gives ApplABC123.
     */
    private static final String     IOS_ACTIVESYNC_PREFIX           = "Appl";
    
    /**
     * Property name for the device's own EASDeviceIdentifier, kept apart from the "ActiveSync ID"
     * property written after the loop.
     */
    private static final String     REPORTED_ACTIVE_SYNC_ID         = "ActiveSync ID reported";
    
    /**
     * Shown for cellular technology codes other than 1 or 2, and for battery levels that are
     * negative or not numeric.
     */
    private static final String     VALUE_UNKNOWN                   = "---";
    private static final String     CELL_TECH_GSM                   = "GSM";
    private static final String     CELL_TECH_CDMA                  = "CDMA";
    
    @Override
    public short doProcessResult()
    throws ResponseHandlerException
    {
        logger.debug("processResult()");
        
        // store the reported query responses as device properties
        short errorCode = 0;
        
        // getKeys with a prefix yields only the keys under QueryResponses, in full form, such as
        // "QueryResponses.IMEI".
        Iterator iterator = resultPlist.getKeys(PARAM_QUERYRESPONSES);
        
        DeviceUtils deviceUtils = new DeviceUtils(factory);
        
        while (iterator.hasNext())
        {
            Object o = iterator.next();
            // Keys that are not Strings are skipped.
            if (o instanceof String)
            {
                String currentKey = (String) o;
                Object currentValue = resultPlist.getProperty(currentKey);
                // The value was already read with the full key; the "QueryResponses." prefix is
                // now removed so the property is stored under the bare name, for example "IMEI".
                currentKey = currentKey.replaceFirst(PARAM_QUERYRESPONSES + ".", "");
                
                if (currentKey.equalsIgnoreCase("IMEI"))
                {
                    // Spaces are removed, so "35 123456 789012 3" is stored as "351234567890123".
                    currentValue = ((String) currentValue).replaceAll(" ", "");
                }
                else if (currentKey.equalsIgnoreCase("PhoneNumber"))
                {
                    // skip if phone number reported is empty
                    if (((String)currentValue).equals(""))  
                    {
                        // An empty phone number is not written at all.
                        continue;
                    }
                    currentKey = "Reported phonenumber"; // rename
                }
                else if (currentKey.equalsIgnoreCase("CellularTechnology"))
                {
                    // The codes arrive as strings: "1" maps to GSM, "2" to CDMA, and anything else
                    // to "---".
                    if (currentValue.equals("1"))
                    {
                        currentValue = CELL_TECH_GSM;
                    }
                    else if (currentValue.equals("2"))
                    {
                        currentValue = CELL_TECH_CDMA;
                    }
                    else
                    {
                        currentValue = VALUE_UNKNOWN;
                    }
                }
                else if (currentKey.equalsIgnoreCase("BatteryLevel"))
                {
                    String batteryLevel = VALUE_UNKNOWN;
                    try 
                    {
                        Double tmp = Double.valueOf(currentValue.toString()); 
                        // The reported level is a fraction, scaled to a truncated percentage: 0.5
                        // gives "50%", while a negative value such as -1, or text that does not
                        // parse, stays "---".
                        if (tmp >= 0 ) 
                        {
                            batteryLevel = (int)(100 * tmp.doubleValue()) + "%";
                        }
                    } 
                    catch (NumberFormatException e) 
                    {
                        batteryLevel = VALUE_UNKNOWN;
                    }
                    currentValue = batteryLevel;
                }
                else if (currentKey.equalsIgnoreCase("EASDeviceIdentifier"))
                {
                    currentKey = REPORTED_ACTIVE_SYNC_ID;
                }
                else if ("WiFiMAC".equalsIgnoreCase(currentKey)) 
                {
                    currentKey = "Wi-Fi MAC address"; // rename
                    // Everything except letters and digits is dropped and the rest is upper-cased,
                    // so "a4:5e:60:12:34:56" becomes "A45E60123456".
                    currentValue = ((String)currentValue).replaceAll("[^A-Za-z0-9]", "").toUpperCase();
                }
                
                // Keys that match none of the branches above are stored with their value
                // unchanged, under the "device" category.
                deviceUtils.setProperty(deviceDTO, currentKey, currentValue.toString(), "device" );
            }
        }
        
        
        // default ios activesync id
        String serial = deviceUtils.getProperty(deviceDTO, "SerialNumber");
        // This runs after the loop, so a SerialNumber reported in this same response can feed the
        // default ID; with no serial, no ActiveSync ID is written.
        if (serial != null) 
        {
            String activesyncId = new StringBuilder(IOS_ACTIVESYNC_PREFIX).append(serial).toString();
            deviceUtils.setProperty(deviceDTO, "ActiveSync ID", activesyncId, "device");
        }
        
        
        if (commandDTO != null)
        {
            commandDTO.setResult(resultPlist.getString("Status"));
            
            try
            {
                updateCommandDto();
            }
            catch (Exception e)
            {
                logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
                // The failure is logged and reported through the return value, not thrown.
                errorCode = -27;
            }
        }
        
        return errorCode;
    }
}
