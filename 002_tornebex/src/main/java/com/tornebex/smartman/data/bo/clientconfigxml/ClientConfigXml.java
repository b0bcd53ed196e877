/*
 * Builds the client configuration for one device from its customer's properties and returns it as
 * ClientConfigParameters XML. The device's platform, found through DeviceInfo2, picks the set of
 * property keys. iOS devices get up to six parameters and Windows Phone devices up to five, each
 * sent under the same key it is read from; any other device gets an empty list. Property lookups
 * go through CustomerUtils on the customer loaded for the device's customer id.
 */
package com.tornebex.smartman.data.bo.clientconfigxml;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.CustomerUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientConfigXml
{
	/**
	 * creates the client configuration parameters of the device as xml
	 */
	public String createConfigurationAsXml(DeviceDTO device) throws Exception
	{
		// Parameters are appended in the order the keys are read below, and that is the order they
		// appear in the XML.
		List<ClientConfigParameter> configList = new ArrayList<ClientConfigParameter>();

		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		try
		{
			DeviceInfo2 info = new DeviceInfo2(device);
			CustomerUtils custUtils = new CustomerUtils(factory);
			CustomerDTO customer = custUtils.loadCustomer(device.getCustomerId());
			if (info.isIOSDevice())
			{
				String monitorPosition = custUtils.getProperty(customer, "client.ios.monitorLocationChanges");
				// Location monitoring is sent as "0" whenever general.locate is anything but "1",
				// including when it is absent. Locate "0" with monitoring "1" yields "0". With
				// locate absent, "0" is sent even if no monitoring property exists.
				if (!"1".equals(custUtils.getProperty(customer, "general.locate")))
				{
					monitorPosition = "0";
				}
				// This is only null when general.locate is "1" and the monitoring property is
				// missing; every other property below is skipped when null.
				if (monitorPosition != null)
				{
					configList.add(new ClientConfigParameter("client.ios.monitorLocationChanges", monitorPosition));
				}

				String forceMonitorPosition = custUtils.getProperty(customer, "client.ios.forceMonitorLocationChanges");
				if (forceMonitorPosition != null)
				{
					configList.add(new ClientConfigParameter("client.ios.forceMonitorLocationChanges", forceMonitorPosition));
				}

				String locateAccuracy = custUtils.getProperty(customer, "client.ios.locateAccuracyMeters");
				if (locateAccuracy != null)
				{
					configList.add(new ClientConfigParameter("client.ios.locateAccuracyMeters", locateAccuracy));
				}

				String xmlCommMinSyncGap = custUtils.getProperty(customer, "client.ios.xmlCommMinSyncGapSeconds");
				if (xmlCommMinSyncGap != null)
				{
					configList.add(new ClientConfigParameter("client.ios.xmlCommMinSyncGapSeconds", xmlCommMinSyncGap));
				}

				String propCommMinSyncGap = custUtils.getProperty(customer, "client.ios.propCommMinSyncGapSeconds");
				if (propCommMinSyncGap != null)
				{
					configList.add(new ClientConfigParameter("client.ios.propCommMinSyncGapSeconds", propCommMinSyncGap));
				}

				String brandingTitle = custUtils.getProperty(customer, "client.branding.title");
				if (brandingTitle != null)
				{
					configList.add(new ClientConfigParameter("client.branding.title", brandingTitle));
				}
			}
			else if (info.isWinPhoneDevice())
			{
				String monitorPosition = custUtils.getProperty(customer, "client.winphone.monitorLocationChanges");
				// Same override as for iOS; the Windows Phone branch has no
				// forceMonitorLocationChanges key.
				if (!"1".equals(custUtils.getProperty(customer, "general.locate")))
				{
					monitorPosition = "0";
				}
				if (monitorPosition != null)
				{
					configList.add(new ClientConfigParameter("client.winphone.monitorLocationChanges", monitorPosition));
				}

				String locateAccuracy = custUtils.getProperty(customer, "client.winphone.locateAccuracyMeters");
				if (locateAccuracy != null)
				{
					configList.add(new ClientConfigParameter("client.winphone.locateAccuracyMeters", locateAccuracy));
				}

				String xmlCommMinSyncGap = custUtils.getProperty(customer, "client.winphone.xmlCommMinSyncGapSeconds");
				if (xmlCommMinSyncGap != null)
				{
					configList.add(new ClientConfigParameter("client.winphone.xmlCommMinSyncGapSeconds", xmlCommMinSyncGap));
				}

				String propCommMinSyncGap = custUtils.getProperty(customer, "client.winphone.propCommMinSyncGapSeconds");
				if (propCommMinSyncGap != null)
				{
					configList.add(new ClientConfigParameter("client.winphone.propCommMinSyncGapSeconds", propCommMinSyncGap));
				}

				String brandingTitle = custUtils.getProperty(customer, "client.branding.title");
				if (brandingTitle != null)
				{
					configList.add(new ClientConfigParameter("client.branding.title", brandingTitle));
				}
			}
		}
		catch (Exception e)
		{
			// Failures while loading the customer or reading properties are wrapped with the
			// device's string form. Serialization errors from toXml below are not wrapped, because
			// that call is outside this block.
			throw new Exception("could not create client configuration for device \"" + device + "\"", e);
		}

		return new ClientConfigParameterList(configList).toXml();
	}
}
