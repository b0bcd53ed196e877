/*
 * Derives display values from a device's location properties: the time the location was taken, a
 * Google Maps query URL and an accuracy string. The location property is read as coordinates
 * optionally followed by a parenthesised accuracy. The URL uses the part before the parenthesis,
 * and the accuracy uses the part inside it.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceLocationTools
{
    private static final String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";

    private static final Log logger = LogFactory.getLog(DeviceLocationTools.class);

    public static Date getLocationDate(Device device)
    {
        // locationAge is read as a number of seconds before the sync; a missing, empty or
        // non-numeric value gives null.
        String locationAgeAsString = device.getPropertyValue("locationAge");
        if (locationAgeAsString == null || locationAgeAsString.length() < 1)
            return null;
        Long locationAge = null;
        try
        {
            locationAge = Long.parseLong(locationAgeAsString);
        }
        catch (NumberFormatException e)
        {
            logger.error("could not parse location age \"" + locationAgeAsString + "\" for deviceid \"" + device.getId() + "\"", e);
            return null;
        }
        // Converted to milliseconds before being subtracted from the sync time: "30" becomes
        // 30000, so a sync at time T gives T minus 30000 ms.
        locationAge = locationAge * 1000;

        long timestamp = 0;
        // iOS devices use the location sync date from DeviceInfo2, others the device's last sync
        // date. When that date is null, timestamp stays 0 and a Date at the epoch is returned.
        if (device.isIosDevice())
        {
            DeviceInfo2 info = new DeviceInfo2(device);
            Date syncDate = info.getLocationSyncDate();
            if (null != syncDate)
            {
                timestamp = syncDate.getTime() - locationAge;
            }
        }
        else
        {
            Date syncDate = device.getLastSyncDate();
            if (syncDate != null)
            {
                timestamp = syncDate.getTime() - locationAge;
            }
        }

        Date date = new Date(timestamp);
        return date;
    }

    public static String getUrlForLoaction(Device device)
    {
        String location = device.getPropertyValue("location");
        if (location == null || location.length() < 1)
            return null;

        // Text from the first '(' on is dropped; for example, "1.5,2.5 (30)" gives the query
        // "1.5,2.5" after trimming.
        int index = location.indexOf('(');
        if (index != -1)
            location = location.substring(0, index);

        return String.format(GOOGLE_MAPS_URL, location.trim());
    }

    public static String getLocationAccuracy(Device device)
    {
        String location = device.getPropertyValue("location");
        if (location == null || location.length() < 1)
            return null;
        int index = location.indexOf('(');
        if (index == -1)
            return null;
        // With the same example, "(30)" becomes "30". Every parenthesis is removed, not just the
        // outer pair, and a location without '(' gives null.
        location = location.substring(index);
        location = location.replaceAll("\\(", "");
        location = location.replaceAll("\\)", "");
        return location;
    }

}
