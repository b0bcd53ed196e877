package com.tornebex.smartman.scheduler.file;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.scheduler.clientcommand.CommandSms;
import com.tornebex.smartman.scheduler.clientcommand.CommandType;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the configuration a freshly installed MDM agent needs for its first synchronization:
 * the sync URL, the device id and the device's initial principal. Android agents get it as
 * "setConfiguration" command SMS or as a configuration link they open; the Windows Phone app gets
 * an activation link with the server and the device's activation token.
 */
public class ConfigSmsCreator {
	private static final Log logger = LogFactory.getLog(ConfigSmsCreator.class);

	private static final String LINK_PREFIX = "smartclient://";
	private static final String LINK_HOST_CONFIG = "config";
	private static final String LINK_HOST_ACTIVATE = "activate";
	private static final String LINK_PARAM_URL = "url";
	private static final String LINK_PARAM_DEVICEID = "d";
	private static final String LINK_PARAM_USERNAME = "u";
	private static final String LINK_PARAM_PASSWORD = "p";
	private static final String LINK_PARAM_TOKEN = "t";

	private static final String LINK_ENCODING = "UTF-8";

	/**
	 * Creates the SMS segments of the "setConfiguration" command for the transition's device. The
	 * parameter values (sync URL, device id, initial user name and password) are separated by
	 * spaces and cut into segments that fit the maximum SMS length; each segment is
	 * "//smartClient/ SC index/count part", e.g. "//smartClient/ SC 1/2 https://...".
	 */
	public String[] createConfigSms(TransitionDTO transition) {
		DeviceDTO device = transition.getDeviceDTO();
		String[] values = getAndroidConfiguration(device, new CustomerUtils().getCustomerServerFqdn(transition.getCustomerId()));

		StringBuilder content = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				content.append(CommandSms.COMMAND_SEPARATOR);
			}
			content.append(values[i]);
		}

		int maxLength = BoUtil.getInstance().getCoreMaxSmsLength();
		String commandPrefix = CommandSms.SMS_SYNC_MESSAGE + CommandSms.COMMAND_SEPARATOR 
				+ CommandType.toShortName(CommandType.CMD_SETCONFIGURATION) + CommandSms.COMMAND_SEPARATOR;

		// the segment count decides the length of the segment headers, so it is raised until all
		// parts fit
		int count = 1;
		int partLength;
		while (true) {
			String header = commandPrefix + count + CommandSms.SMS_LENGTH_SEPARATOR + count + CommandSms.COMMAND_SEPARATOR;
			partLength = Math.max(1, maxLength - header.length());
			int needed = (content.length() + partLength - 1) / partLength;
			if (needed <= count) {
				break;
			}
			count = needed;
		}

		List<String> segments = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			int start = i * partLength;
			int end = Math.min(content.length(), start + partLength);
			segments.add(commandPrefix + (i + 1) + CommandSms.SMS_LENGTH_SEPARATOR + count + CommandSms.COMMAND_SEPARATOR 
					+ content.substring(start, end));
		}
		logger.debug("created " + segments.size() + " configuration sms for device \"" + device + "\"");
		return segments.toArray(new String[segments.size()]);
	}

	/**
	 * Creates the configuration link for the transition's device, within the transaction of the
	 * given factory.
	 */
	public String createAndroidActivationLink(SmDAOFactory factory, TransitionDTO transition) {
		CustomerUtils custUtils = new CustomerUtils(factory);
		String[] values = getAndroidConfiguration(transition.getDeviceDTO(), custUtils.getCustomerServerFqdnInTransaction(transition.getCustomerId()));
		return createAndroidLink(values);
	}

	/**
	 * Loads the device and creates its configuration link.
	 */
	public String createAndroidConfigLink(Integer deviceId, Integer customerId) throws FindException {
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDTO device = new DeviceUtils(factory).loadDevice(deviceId);
		String[] values = getAndroidConfiguration(device, new CustomerUtils(factory).getCustomerServerFqdn(customerId));
		return createAndroidLink(values);
	}

	/**
	 * Creates the activation link of the Windows Phone app, e.g.
	 * "smartclient://activate?url=mdm.example.com&amp;t=123456".
	 */
	public String createWPActivationLink(DeviceDTO device) {
		DeviceInfo2 info = new DeviceInfo2(device);
		String serverUrl = BoUtil.getInstance().getCoreServerFqdn(new CustomerUtils().getCustomerServerFqdn(device.getCustomerId()));

		StringBuilder link = new StringBuilder(LINK_PREFIX);
		link.append(LINK_HOST_ACTIVATE);
		link.append(FileObjectProcessor.LINK_SEARCHSTRING_START);
		link.append(LINK_PARAM_URL).append("=").append(encode(serverUrl));
		link.append(FileObjectProcessor.LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_TOKEN).append("=").append(encode(info.getActivationToken()));
		return link.toString();
	}

	/**
	 * Sync URL, device id, initial user name and initial password of the device.
	 */
	private String[] getAndroidConfiguration(DeviceDTO device, String customerServerFqdn) {
		DeviceUtils devUtils = new DeviceUtils();
		return new String[] {
				BoUtil.getInstance().getCoreSSLSyncURL(customerServerFqdn),
				String.valueOf(device.getId()),
				devUtils.getProperty(device, "OmaDsClientInitialUsername"),
				devUtils.getProperty(device, "OmaDsClientInitialPassword") };
	}

	private String createAndroidLink(String[] values) {
		StringBuilder link = new StringBuilder(LINK_PREFIX);
		link.append(LINK_HOST_CONFIG);
		link.append(FileObjectProcessor.LINK_SEARCHSTRING_START);
		link.append(LINK_PARAM_URL).append("=").append(encode(values[0]));
		link.append(FileObjectProcessor.LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_DEVICEID).append("=").append(encode(values[1]));
		link.append(FileObjectProcessor.LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_USERNAME).append("=").append(encode(values[2]));
		link.append(FileObjectProcessor.LINK_SEARCHSTRING_AND);
		link.append(LINK_PARAM_PASSWORD).append("=").append(encode(values[3]));
		return link.toString();
	}

	/**
	 * URL encoding of a link parameter; a missing value gives an empty parameter.
	 */
	private String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, LINK_ENCODING);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
