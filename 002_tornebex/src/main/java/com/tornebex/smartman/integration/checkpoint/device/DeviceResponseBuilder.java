package com.tornebex.smartman.integration.checkpoint.device;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class builds the response for a NAC API device request
 *
 */
public class DeviceResponseBuilder {

	private static transient Log logger = LogFactory
			.getLog(DeviceResponseBuilder.class);

	private static final String UTF_8 = "UTF-8";

	private static final String MIME_TYPE_JSON = "application/json";

	private static final String API_VERSION = "1";

	/**
	 * Creates the response
	 * 
	 * @param factory
	 *            DAO factory
	 * @param devices
	 *            the devices to be sent
	 * @param resp
	 *            the response
	 * @return the given response, extended with the new content
	 */
	public HttpServletResponse createResponse(SmDAOFactory factory,
			DeviceDTO[] devices, HttpServletResponse resp) {

		DeviceResponse response = new DeviceResponse();
		// set API version
		response.setApiVersion(API_VERSION);

		ArrayList<Device> deviceList = new ArrayList<Device>();
		// A null devices array would throw here, outside the per-device try block.
		for (DeviceDTO deviceDTO : devices) {

			Device device;
			DeviceInfo2 deviceInfo;
			try {
				device = new Device();
				deviceInfo = new DeviceInfo2(deviceDTO);

				// mac address
				if (deviceInfo.getWifiMacAddress() == null) {
					// do not include this device as no mac address property is
					// available
					logger.info("skipping device with deviceId=\""
							+ deviceDTO.getId()
							+ "\", could not get MAC Address");
					// Skipping only drops this device; the rest of the list is still returned with
					// status 200.
					continue;
				}

				device.setMacAddress(deviceInfo.getWifiMacAddress());

				Compliance compliance = new Compliance();
				compliance.setCompliant(deviceDTO.getCompliant());

				// nac allowed
				compliance.setNetworkAccessAllowed(deviceInfo.isNacAllowed());

				// failure reason and remediation not implemented, so set to NULL
				if (compliance.getCompliant() != null && !compliance.getCompliant()) {
					compliance.setFailureReason(null);
					compliance.setRemediation(null);
				}
				device.setCompliance(compliance);

				// os version
				device.setOsVersion(deviceDTO.getOsDTO().getName());

				device.setManagedStatus(deviceDTO.getManaged());

			} catch (Exception e) {
				logger.error("could not get device properties for deviceId=\""
						+ deviceDTO.getId() + "\"", e);
				// One failing device aborts the whole response with 500 and nothing written to the
				// body.
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return resp;
			}

			deviceList.add(device);
		}

		response.setDeviceList(deviceList);

		// serialize result
		ObjectMapper mapper;

		try {
			mapper = new ObjectMapper();
			resp.setCharacterEncoding(UTF_8);
			resp.setContentType(MIME_TYPE_JSON);
			resp.setStatus(HttpServletResponse.SC_OK);
			try {
				mapper.writeValue(resp.getWriter(), response);
			} catch (Exception e) {
				throw new UnknownException(
						"could not write json string for usage report", e);
			}

			// Serializes a second time only to log the same JSON, so the debug cost is a full
			// extra serialization per request.
			if (logger.isDebugEnabled()) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				ObjectMapper mapper2 = new ObjectMapper();

				try {
					mapper2.writeValue(bout, response);
				} catch (Exception e) {
					throw new UnknownException(
							"could not write json string for usage report", e);
				}
				byte[] bytes = bout.toByteArray();
				// Uses the platform default charset, which may differ from the UTF-8 declared for
				// the response.
				logger.debug("return message: " + new String(bytes));
			}

		} catch (Exception e) {
			logger.error("could not handle do get request",e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return resp;
	}

}
