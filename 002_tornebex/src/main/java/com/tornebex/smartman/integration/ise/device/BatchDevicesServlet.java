/*
 * Handles an HTTP POST that looks up mobile devices in bulk and answers with their attributes as
 * XML. doPost checks Basic authorization through Authorization and splits the path info into
 * paging, query type and attribute filter. It then reads the whole body and parses it into a
 * BatchDevicesRequest, whose value list drives the lookup. createResponse chooses the query type,
 * checks or slices paging, and delegates to handleMacRequest or handleComplianceRequest; both
 * query the DAO inside a transaction and turn each supported device into a Device through
 * DeviceAttributeBuilder. The paging number written back is the next page to request, with 0
 * meaning there is none.
 */
package com.tornebex.smartman.integration.ise.device;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.integration.ise.tools.Authorization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BatchDevicesServlet extends HttpServlet {
	private static final long serialVersionUID = -8845039641408758892L;
	/**
	 * split takes a regular expression, so the plus is escaped to match a literal '+'; for example
	 * "model+imei" yields two filters.
	 */
	private static final String ATTRIBUTE_SEPARATOR = "\\+";
	/**
	 * A filter segment equal to this leaves the filter array null instead of splitting it.
	 */
	private static final String ATTRIBUTE_FILTER_ALL = "all";
	private static final String QUERY_CRITERIA_MACADDRESS = "macaddress";
	private static final String QUERY_CRITERIA_COMPLIANCE = "compliance";
	private static final String QUERY_CRITERIA_USERNAME = "username";
	
	/**
	 * Chunk size for each read call in readData; it does not cap the total body size.
	 */
	private static final int CONTENT_BUFFER_SIZE = 2048;
	
	private static transient Log logger = LogFactory.getLog(BatchDevicesServlet.class);

	/**
	 * Failure paths set a status and return without a body, except an unsupported authorization
	 * scheme, which goes through sendError; the scheme test compares lowercased prefixes, so
	 * "Basic" and "BASIC" both pass.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.debug("doPost()");
		// Header and parameter dumps run only when debug logging is enabled.
		if(logger.isDebugEnabled()) {
			logHttpHeaders(req);
			logParameters(req);
		}
		String authorization = req.getHeader("Authorization");
		//first check authentication
		if(authorization != null && authorization.toLowerCase().startsWith(HttpServletRequest.BASIC_AUTH.toLowerCase())) {
			CustomerDTO customer = null;
			try {
				// Yields the customer, or null when the credentials are not accepted; an exception
				// maps to 500 and null to 401, so the code below always has a customer.
				customer = new Authorization().authorizeSession(authorization);
			} catch (Exception e) {
				logger.error("could not authorize session", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			if(customer == null) {
				logger.info("could not authorize session");
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return ;
			}
			//handle path infos
			String pathInfo = req.getPathInfo();
			// A missing, empty or "/" path info falls to the else branch and gets 400.
			if(pathInfo != null && !pathInfo.isEmpty() && !pathInfo.equals("/")) {
				// For "/0/macaddress/all" the split gives ["", "0", "macaddress", "all"]; the
				// leading empty string is why paging sits at index 1.
				String[] splitted = pathInfo.split("/");
				if(isValidRequest(splitted)) {
					//handle paging
					Integer paging = Integer.parseInt(splitted[1]);
					//handle query
					String query = splitted[2];
					//handle device attribute filters
					String attributeFilter = splitted[3];
					String[] attributeFilters = null;
					// With "all" the array stays null, and that null is passed on to
					// DeviceAttributeBuilder.
					if(!attributeFilter.equals(ATTRIBUTE_FILTER_ALL)) {
						attributeFilters = attributeFilter.split(ATTRIBUTE_SEPARATOR);
					}
					//handle content
					int contentLength = req.getContentLength();
					String contentType = req.getContentType();
					if(contentType != null) {
						// Drops parameters, so "text/xml; charset=UTF-8" becomes "text/xml"; the
						// result is only logged.
						String[] splitedContentType = contentType.split(";");
						contentType = splitedContentType[0];
					}
					logger.debug(new StringBuilder("contentLength: ").append(contentLength).toString());
					logger.debug(new StringBuilder("contentType: ").append(contentType).toString());
					//handle incoming data
					if(contentLength != 0) {
						//read content
						byte[] data = null;
						InputStream in = null;
						try {
							in = req.getInputStream();
							data = readData(in);
							if(logger.isDebugEnabled()) {
								logger.debug(new String(data));
							}
						} catch (Exception e) {
							logger.info("Could not read request data", e);
							resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							return;
						} finally {
							try {
								if(in != null) {
									in.close();
								}
							} catch (Exception ex) {
								logger.info("Could not close input stream", ex);
								resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
								return;
							}
							in = null;
						}
						// A length of -1 means the client sent none; a mismatch only warns, and
						// the bytes actually read are parsed.
						if(contentLength != -1 && contentLength != data.length) {
							logger.warn(new StringBuilder("contentLength from header (")
										.append(contentLength)
										.append(") and actual content length (")
										.append(data.length)
										.append(") don't match").toString());
						}
						//parse content
						Serializer serializer = new Persister();
						BatchDevicesRequest batchDevicesRequest = null;
						try {
							// Any parse failure, like a null result below, gives 400 before any
							// database work.
							batchDevicesRequest = serializer.read(BatchDevicesRequest.class, new ByteArrayInputStream(data));
						} catch(Exception e) {
							logger.info("Could not read content", e);
							resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							return;
						}
						if(batchDevicesRequest == null) {
							logger.info("Could not read content");
							resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
							return;
						}
						logger.info(new StringBuilder("get batchdevices for query=\"")
										.append(query)
										.append("\", paging=\"")
										.append(paging)
										.append("\" and attributefilter=\"")
										.append(attributeFilter)
										.append("\"").toString());
						// createResponse sets the status and writes the body into the same
						// response object it returns.
						resp = createResponse(customer, resp, attributeFilters, paging, query,
								batchDevicesRequest.getValueList());
					} else {
						logger.info("content length is 0, ignoring request");
						// Only an explicit length of 0 is rejected; an unknown length of -1 still
						// reads the body.
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					}
				} else {
					logger.info(new StringBuilder("could handle batchdevices post request with path info \"")
									.append(pathInfo)
									.append("\"").toString());
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				}
			} else {
				logger.info(new StringBuilder("could not handle do post request with path \"")
								.append(pathInfo)
								.append("\"").toString());
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} else {
			logger.info("request has unsupported authorization type");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Auth type unsupported");
		}
	}

	/**
	 * Creates a response object containing device informations if response has been
	 * created successfully otherwise creates a response with respective error code
	 * 
	 * @param customer the customer for whom results should be fetched
	 * @param resp the http response object
	 * @param attributeFilters the available attribute filters for fetching properties
	 * @param paging is used for paging, means the position of the result set
	 * @param query defines the type of the query, there possible values are: {@link BatchDevicesServlet#QUERY_CRITERIA_COMPLIANCE}, {@link BatchDevicesServlet#QUERY_CRITERIA_USERNAME} or {@link BatchDevicesServlet#QUERY_CRITERIA_MACADDRESS}
	 * @param valueList this are the values used for the query and depending on the type of query these could be an array of mac addresses, an array of usernames and so on 
	 * @return the response object
	 */
	private HttpServletResponse createResponse(CustomerDTO customer, HttpServletResponse resp,
			String[] attributeFilters, Integer paging, String query, List<String> valueList) {
		// Stays null when the query is empty or is not one of the handled names, which leads to
		// the 500 below.
		DeviceResponse response = null;
		if(query != null && !query.isEmpty()) {
			// The same limit caps the size of a MAC page here and sets the database row range for
			// compliance queries.
			int maxQuerySize = BoUtil.getInstance().getCoreCiscoISEQuerySize();
			if(QUERY_CRITERIA_MACADDRESS.equals(query)) {
				//query devices via MAC Address
				String[] values;
				// Example: 250 MACs with a limit of 100 give maxPaging 249 / 100 = 2, so pages 0,
				// 1 and 2 are valid.
				if(maxQuerySize < valueList.size()) {
					//make a paged request
					int maxPaging = (valueList.size() - 1) / maxQuerySize;
					// A page past the last one is rejected with 400 rather than answered with an
					// empty list.
					if(paging > maxPaging) {
						logger.error("could not handle request, invalid paging given");
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return resp;
					}
					String[] queryValues = valueList.toArray(new String[valueList.size()]);
					int startIndex = paging * maxQuerySize;
					int arrayLength = maxQuerySize;
					// Continuing the example: page 2 starts at 200, and 200 + 100 >= 250, so 50
					// entries are copied and the next page is 0; page 0 copies 100 entries and
					// reports 1 as the next page.
					if((startIndex + maxQuerySize) >= queryValues.length) {
						//this is the last retrieved entry
						arrayLength = queryValues.length - startIndex;
						paging = 0;
					} else {
						paging++;
					}
					values = new String[arrayLength];
					System.arraycopy(queryValues, startIndex, values, 0, arrayLength);
				} else {
					//do one request
					if(paging != 0) {
						logger.error("could not handle request, invalid paging given");
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return resp;
					}
					String[] keys = new String[valueList.size()];
					Arrays.fill(keys, "Wi-Fi MAC address");
					values = valueList.toArray(new String[valueList.size()]);
				}
				try {
					response = handleMacRequest(customer, values, paging, attributeFilters);
				} catch (Exception e) {
					logger.error("could not select devices", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return resp;
				}
			} else if(QUERY_CRITERIA_COMPLIANCE.equals(query)) {
				//query devices via compliance
				if(valueList.size() != 1) {
					logger.error("could not query devices, compliance criteria should only have one value");
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return resp;
				}
				//convert to boolean
				boolean compliance = Boolean.parseBoolean(valueList.get(0));
				String[] keys;
				String[] values;
				// Both branches pair the same property key twice with two different codes, so the
				// filter gets parallel arrays of equal length.
				if(compliance) {
					keys = new String[]{
							"Network access allowed",
							"Network access allowed"};
					values = new String[]{
							"1",
							"2"};
				} else {
					keys = new String[]{
							"Network access allowed",
							"Network access allowed"};
					values = new String[]{
							"0",
							"3"};
				}
				try {
					// Compliance paging goes to the database, so the full value list is not sliced
					// here.
					response = handleComplianceRequest(customer, keys, values, paging, maxQuerySize, attributeFilters);
				} catch (Exception e) {
					logger.error("could not select devices", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return resp;
				}
			} else if(QUERY_CRITERIA_USERNAME.equals(query)) {
				//query devices via user name
				logger.error("could not query devices, username criteria not supported yet");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return resp;
			}
		}
		// Reached for unknown or empty query names and for a handler that returned null.
		if(response == null) {
			logger.error("could not handle request");
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return resp;
		}
		Serializer serializer = new Persister();
		try {
			resp.setCharacterEncoding("UTF-8");
			resp.setContentType("text/xml");
			resp.setStatus(HttpServletResponse.SC_OK);
			// The declaration is written by hand, and the serializer then appends the root element
			// to the same writer.
			resp.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			serializer.write(response, resp.getWriter());
			if(logger.isDebugEnabled()) {
				// The document is serialized a second time into a buffer, because the first copy
				// went straight to the response writer and cannot be read back for the log.
				Serializer serializerDebug = new Persister();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				serializerDebug.write(response, bout);
				byte[] bytes = bout.toByteArray();
				logger.debug(new StringBuilder("return message: ").append(new String(bytes)).toString());
			}
		} catch (Exception e) {
			// A failure here still sets 500, even if part of the XML was already written.
			logger.error("could not handle do get request", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return resp;
	}
	
	/**
	 * Returns one Device for each supported matching device, plus an unregistered entry for each
	 * requested MAC left unmatched; paging is copied into the response as given.
	 */
	private DeviceResponse handleMacRequest(CustomerDTO customer, String[] macs, int paging, String[] attributeFilters) throws Exception {
		//query DB
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDAO deviceDao = factory.getDeviceDAO();
		//prepare filter
		DeviceSortFilter filter = new DeviceSortFilter();
		// The MTA customer id widens the search to devices of every customer; any other customer
		// sees only its own devices.
		if(Customer.MTA_CUSTOMER_ID.equals(customer.getId())) {
			filter.setFindDevicesOfAllCustomers();
		} else {
			filter.setCustomer(customer.getId());
		}
		String[] keys = new String[macs.length];
		// Each MAC is paired with the same property key at the same index, so keys and values line
		// up one to one.
		Arrays.fill(keys, "Wi-Fi MAC address");
		filter.setPropertyKeys(keys);
		filter.setPropertyValues(macs);
		DeviceDTO[] selectDevices = null;
		try {
			// Only a SelectException triggers the rollback; it is rethrown with the filter text so
			// the caller can map it to 500.
			factory.beginTransaction();
			selectDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		} catch(final SelectException e) {
			logger.error(new StringBuilder("could not select device, filter=\"")
							.append(filter)
							.append("\"").toString(), e);
			factory.rollbackTransaction();
			throw new SelectException(new StringBuilder("could not select device, filter=\"")
							.append(filter)
							.append("\"").toString(), e);
		}
		//convert to response
		DeviceResponse response = new DeviceResponse();
		response.setApiVersion("1");
		response.setName("attributes");
		response.setPaginInfo(String.valueOf(paging));
		//create a list of all macs, forget them later
		ArrayList<String> macAddressList = new ArrayList<String>();
		for(String macAddress : macs) {
			macAddressList.add(macAddress);
		}
		ArrayList<Device> deviceList = new ArrayList<Device>();
		DeviceAttributeBuilder deviceAttributeBuilder = new DeviceAttributeBuilder(attributeFilters);
		for(DeviceDTO deviceDTO : selectDevices) {
			Device device = new Device();
			try {
				DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDTO);
				// A device on an unsupported platform is skipped without removing its MAC, so that
				// MAC is later reported as unregistered.
				if(!deviceInfo.isAndroidDevice() && !deviceInfo.isIOSDevice() && !deviceInfo.isWinPhoneDevice()) {
					logger.info(new StringBuilder("skipping device with deviceId=\"")
									.append(deviceDTO.getId())
									.append("\" because it is not an android, iOS or Windows Phone").toString());
					continue;
				}
				//handle mac address
				device.setMacAddress(deviceInfo.getWifiMacAddress());
				// A device without a Wi-Fi MAC cannot be keyed in the response, so it is skipped.
				if(device.getMacAddress() == null) {
					logger.info(new StringBuilder("skipping device with deviceId=\"")
									.append(deviceDTO.getId())
									.append("\", could not get MAC Address").toString());
					continue;
				}
				device.setAttributes(deviceAttributeBuilder.getAttributesForDevice(deviceInfo, deviceDTO));
				deviceList.add(device);
				//forget the mac for which we already send result data
				macAddressList.remove(deviceInfo.getWifiMacAddress());
			} catch(Exception e) {
				// Any conversion failure aborts the whole batch instead of skipping that one
				// device.
				logger.error(new StringBuilder("could not get device properties for deviceId=\"")
									.append(deviceDTO.getId())
									.append("\"").toString(), e);
				throw new Exception(new StringBuilder("could not get device properties for deviceId=\"")
										.append(deviceDTO.getId())
										.append("\"").toString(), e);
			}
		}
		//handle remaining macs
		for(String macAddress : macAddressList) {
			Device device = new Device();
			device.setMacAddress(macAddress);
			Attributes attributes = new Attributes();
			attributes.setRegisterStatus(false);
			device.setAttributes(attributes);
			deviceList.add(device);
		}
		response.setDeviceList(deviceList);
		return response;
	}
	
	/**
	 * Pages through devices matching the compliance key/value pairs, using a database row range
	 * derived from paging and maxQuerySize, and returns the next page number.
	 */
	private DeviceResponse handleComplianceRequest(CustomerDTO customer, String[] keys, String[] values, int paging, int maxQuerySize, String[] attributeFilters) throws Exception {
		//query DB
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDAO deviceDao = factory.getDeviceDAO();
		//prepare filter
		DeviceSortFilter filter = new DeviceSortFilter();
		if(Customer.MTA_CUSTOMER_ID.equals(customer.getId())) {
			filter.setFindDevicesOfAllCustomers();
		} else {
			filter.setCustomer(customer.getId());
		}
		filter.setPropertyKeys(keys);
		filter.setPropertyValues(values);
		DeviceDTO[] selectDevices;
		long countDevices = 0;
		try {
			factory.beginTransaction();
			// The count runs before any range is set on the filter. Page 2 with a limit of 100
			// then selects rows 200 to 299, with both ends inclusive.
			countDevices = deviceDao.countDevice(filter);
			filter.setFrom(paging * maxQuerySize);
			filter.setTo(((paging + 1) * maxQuerySize) - 1);
			selectDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		} catch(final CountException e) {
			logger.error(new StringBuilder("could not count devices, filter=\"")
							.append(filter)
							.append("\"").toString(), e);
			factory.rollbackTransaction();
			throw new CountException(new StringBuilder("could not count devices, filter=\"")
										.append(filter)
										.append("\"").toString(), e);
		} catch(final SelectException e) {
			logger.error(new StringBuilder("could not select device, filter=\"")
							.append(filter)
							.append("\"").toString(), e);
			factory.rollbackTransaction();
			throw new SelectException(new StringBuilder("could not select device, filter=\"")
						.append(filter)
						.append("\"").toString(), e);
		}
		// Example: with 250 matching devices and a limit of 100, page 1 gives 200 < 250, so the
		// next page is 2; page 2 gives 300 < 250, false, so 0 ends paging.
		if(((paging + 1) * maxQuerySize) < countDevices) {
			paging++;
		} else {
			paging = 0;
		}
		//convert to response
		DeviceResponse response = new DeviceResponse();
		response.setApiVersion("1");
		response.setName("attributes");
		response.setPaginInfo(String.valueOf(paging));
		ArrayList<Device> deviceList = new ArrayList<Device>();
		DeviceAttributeBuilder deviceAttributeBuilder = new DeviceAttributeBuilder(attributeFilters);
		// Same conversion as for MACs, but skipped devices leave no placeholder, so a page can
		// hold fewer entries than the limit.
		for(DeviceDTO deviceDTO : selectDevices) {
			Device device = new Device();
			try {
				DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDTO);
				if(!deviceInfo.isAndroidDevice() && !deviceInfo.isIOSDevice() && !deviceInfo.isWinPhoneDevice()) {
					logger.info(new StringBuilder("skipping device with deviceId=\"")
									.append(deviceDTO.getId())
									.append("\" because it is not an android, iOS or Windows Phone").toString());
					continue;
				}
				//handle mac address
				device.setMacAddress(deviceInfo.getWifiMacAddress());
				if(device.getMacAddress() == null) {
					logger.info(new StringBuilder("skipping device with deviceId=\"")
									.append(deviceDTO.getId())
									.append("\", could not get MAC Address").toString());
					continue;
				}
				device.setAttributes(deviceAttributeBuilder.getAttributesForDevice(deviceInfo, deviceDTO));
				deviceList.add(device);
			} catch(Exception e) {
				logger.error(new StringBuilder("could not get device properties for deviceId=\"")
							.append(deviceDTO.getId())
							.append("\"").toString(), e);
				throw new Exception(new StringBuilder("could not get device properties for deviceId=\"")
										.append(deviceDTO.getId())
										.append("\"").toString(), e);
			}
		}
		response.setDeviceList(deviceList);
		return response;
	}
	
	/**
	 * This method checks if the given request is valid
	 * 
	 * @param splitted is the given request
	 * @return true when the given request is valid otherwise false
	 */
	private boolean isValidRequest(String[] splitted) {
		// split drops trailing empty strings, so "/0/macaddress/all/" still gives 4 parts; a fifth
		// segment is accepted but never read.
		if(splitted.length == 4) {
			//(empty) + / + paging + / + query + / + attributeFilter = 4
			return true;
		} else if(splitted.length == 5) {
			//same as above plus one additional path segment = 5
			return true;
		}
		return false;
	}

	private void logHttpHeaders(HttpServletRequest request) {
		Enumeration<String> enumeration = request.getHeaderNames();
		String headerName = null;
		logger.debug("Http header: ");
		while(enumeration.hasMoreElements()) {
			headerName = enumeration.nextElement();
			//never write credentials to the log
			String headerValue = "Authorization".equalsIgnoreCase(headerName) ? "***" : request.getHeader(headerName);
			logger.debug(new StringBuilder(String.valueOf(headerName))
						.append(": ").append(headerValue)
						.toString());
		}
	}
	
	private void logParameters(HttpServletRequest request) {
		Enumeration<String> enumeration = request.getParameterNames();
		String paramName = null;
		logger.debug("Http Params: ");
		while(enumeration.hasMoreElements()) {
			paramName = enumeration.nextElement();
			// Parameter values are logged verbatim.
			logger.debug(new StringBuilder(String.valueOf(paramName))
				.append(": ").append(request.getParameter(paramName))
				.toString());
		}
	}
	
	/**
	 * Reads the complete data from given input stream
	 * 
	 * @param in the input stream
	 * @return the data in a byte array
	 * @throws IOException
	 */
	private byte[] readData(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[CONTENT_BUFFER_SIZE];
		int read = 0;
		// read returns -1 only at the end of the stream, so the loop buffers the whole body in
		// memory with no upper limit.
		while((read = in.read(buf)) >= 0) {
			bout.write(buf, 0, read);
		}
		return bout.toByteArray();
	}

}
