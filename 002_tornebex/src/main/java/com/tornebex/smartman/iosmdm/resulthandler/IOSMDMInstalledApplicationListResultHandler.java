/*
 * Replaces the device's stored set of installed apps with the InstalledApplicationList array from
 * the result plist, then records the command's Status. Each array entry is a dictionary that
 * becomes one InstalledAppDTO with name, identifier, version, and bundle and data sizes in
 * kilobytes. Entries without an identifier are skipped. If the property is missing or not a list,
 * the stored apps are left as they were. A failed command update is logged and returns -27.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.tools.StringUtilities;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class IOSMDMInstalledApplicationListResultHandler extends IOSMDMAbstractCommandResultHandler
{
    private static final String      PARAM_INSTALLEDAPPLICATIONLIST  = "InstalledApplicationList";
    
    private static final String      PARAM_NAME                      = "Name";
    private static final String      PARAM_VERSION                   = "Version";
    private static final String      PARAM_IDENTIFIER                = "Identifier";
    private static final String      PARAM_BUNDLE_SIZE               = "BundleSize";
    private static final String      PARAM_DYNAMIC_SIZE              = "DynamicSize";
    
    @SuppressWarnings("unchecked")
    @Override
    public short doProcessResult()
        throws ResponseHandlerException
    {
        logger.debug("processResult()");
        
        // The property is read as a raw object so that a missing value or a non-list value can be
        // told apart from a real array.
        Object tmpObject = resultPlist.getProperty(PARAM_INSTALLEDAPPLICATIONLIST);
        
        // iterate over resultPlist and add every reported app to the deviceDTO object
        if (tmpObject instanceof List<?>)
        {
            // reuse the existing set, clearing previously stored apps
            if (deviceDTO.getInstalledApps() != null)
            {
                // Clearing the set keeps the same set object on deviceDTO; an empty reported list
                // leaves it empty.
                deviceDTO.getInstalledApps().clear();
            }
            else
            {
                deviceDTO.setInstalledApps(new HashSet<InstalledAppDTO>());
            }
            
            // The unchecked cast treats every array element as a nested plist dictionary.
            List<XMLPropertyListConfiguration> applicationList = (List<XMLPropertyListConfiguration>) tmpObject;
            SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
            
            for (XMLPropertyListConfiguration config : applicationList)
            {
                String identifier = config.getString(PARAM_IDENTIFIER);
                String name = config.getString(PARAM_NAME);
                
                // skip app without identifier
                if (identifier == null)
                {
                    logger.warn("skipping app without identifier, name=\"" + name + "\", device=\"" + deviceDTO + "\"");
                    continue;
                }
                
                InstalledAppDTO app = dtoFactory.createInstalledAppDTO();
                app.setDeviceId(deviceDTO.getId());

                // set name of app, fallback to identifier if app has no name
                if (name == null)
                {
                    // An app with no Name is listed under its identifier, for example
                    // "com.example.app".
                    name = identifier;
                }
                else
                {
                    // strip 4 byte utf-8 characters like "🚘" from name
                    name = StringUtilities.removeFourByteUTF8Characters(name);
                    
                    // fallback to "?" when nothing is left of the name
                    if( name.trim().isEmpty())
                    {
                        name = "?";
                    }
                }
                app.setName(name);
                
                app.setIdentifier(identifier);
                app.setVersion(config.getString(PARAM_VERSION));
                // Missing sizes default to 0, and integer division truncates: a BundleSize of
                // 1,536,000 bytes becomes 1500 KB, and anything under 1024 bytes becomes 0.
                Long tmpAppSize = config.getLong(PARAM_BUNDLE_SIZE, 0l);
                tmpAppSize = tmpAppSize / 1024; // byte to kilobyte
                app.setAppSize(tmpAppSize.intValue());
                // DynamicSize gets the same byte-to-kilobyte treatment and is stored as the app's
                // data size.
                Long tmpDataSize = config.getLong(PARAM_DYNAMIC_SIZE, 0l); 
                tmpDataSize = tmpDataSize / 1024; // byte to kilobyte
                app.setDataSize(tmpDataSize.intValue());
                
                deviceDTO.getInstalledApps().add(app);
            }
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
                // An update failure is logged and returned as -27 instead of being thrown.
                return -27;
            }
        }
        
        return 0;
    }
}
