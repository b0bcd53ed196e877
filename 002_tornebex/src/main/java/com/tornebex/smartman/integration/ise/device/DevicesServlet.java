/*
 * Serves HTTP GET requests that list managed mobile devices as XML, scoped to the customer found
 * from a Basic Authorization header. doGet authenticates the caller and splits the path into a
 * page number, an optional query criterion and value, and an attribute filter, then hands these to
 * createResponse. createResponse picks a MAC lookup, a compliance lookup or an all-devices
 * listing. Each of these builds a DeviceSortFilter, reads devices from the DAO inside a
 * transaction, keeps Android, iOS and Windows Phone devices that have a Wi-Fi MAC address, and
 * returns a DeviceResponse. createResponse then writes that response with the Simple XML
 * serializer, and handler failures become HTTP status codes.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * All fields are static constants or the logger, so request data travels only through method
 * parameters and concurrent requests on the one servlet instance share nothing mutable.
 */
public class DevicesServlet extends HttpServlet
{
	/**
	 * generated serialization id
	 */
	private static final long serialVersionUID = -311153943070835496L;
	private transient static Log logger = LogFactory.getLog(DevicesServlet.class); 
	
	/**
	 * This is a regular expression for String.split, so the backslash makes the plus literal:
	 * "a+b" splits into "a" and "b".
	 */
	private static final String ATTRIBUTE_SEPARATOR = "\\+";

	/**
	 * This filter segment asks for no attribute filtering and becomes a null filter array.
	 */
	private static final String ATTRIBUTE_FILTER_ALL = "all";
	private static final String QUERY_CRITERIA_MACADDRESS = "macaddress";
	private static final String QUERY_CRITERIA_COMPLIANCE = "compliance";
	private static final String QUERY_CRITERIA_USERNAME = "username";

	/**
	 * Every early exit sets an error status and returns; a successful response is written inside
	 * createResponse.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		logger.debug("doGet()");
		if (logger.isDebugEnabled())
		{
			logHttpHeaders(req);
			logParameters(req);
		}

		// The scheme check is a case-insensitive prefix test, so "basic …" and "Basic …" both
		// pass. A missing header or any other scheme gets 401 before any customer lookup.
		String authorization = req.getHeader("Authorization");

		// check auth header
		if (authorization == null || !authorization.toLowerCase().startsWith("BASIC".toLowerCase()))
		{
			logger.info("request has unsupported authorization type");
			// not supported authorization type
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Auth type unsupported");
			return;
		}

		CustomerDTO customer = null;
		try
		{
			// An exception while authorizing maps to 500, while a null customer (credentials
			// rejected) maps to 401 below.
			customer = new Authorization().authorizeSession(authorization);
		}
		catch (Exception e)
		{
			logger.error("could not authorize session", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		if (customer == null) {
			logger.info("could not authorize session");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		// PathInfo ./{paging_number}/{query_criteria}/{query_value}/{attribute_filters}
		String pathInfo = req.getPathInfo();
		if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/"))
		{
			logger.info("could not handle do get devices request with path \""+pathInfo+"\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// Path info starts with '/', so element 0 is always the empty string, and split drops
		// trailing empty strings. "/0/all" and "/0/all/" both give ["", "0", "all"] (length 3),
		// while "/0" gives length 2 and is rejected.
		String[] splitted = pathInfo.split("/");
		if (splitted.length <= 2 || splitted.length > 6)
		{
			logger.info("could handle devices get request with path info \""+pathInfo+"\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		// Lengths 3 and 4 both land here, so in "/1/a+b/x" the fourth element "x" is ignored.
		if (isValidRequestOnlyAttributeFilter(splitted))
		{
			// The page segment must be a decimal integer for parseInt.
			Integer paging = Integer.parseInt(splitted[1]);
			String attributeFilter = splitted[2];
			String[] attributeFilters = (String[]) null;
			if (!attributeFilter.equals(ATTRIBUTE_FILTER_ALL))
			{
				attributeFilters = attributeFilter.split(ATTRIBUTE_SEPARATOR);
			}
			logger.info("get all devices with paging=\""+paging+"\" and attributefilter=\""+attributeFilter+"\"");
			resp = createResponse(customer, resp, attributeFilters, paging, null, null);
			return;
		}
		// For example, "/0/compliance/true/all" splits into ["", "0", "compliance", "true", "all"]
		// (length 5). With length 6, the last element is ignored.
		if (isValidRequestForAllParameter(splitted))
		{
			Integer paging = Integer.parseInt(splitted[1]);
			String query = splitted[2];
			String queryValue = splitted[3];
			String attributeFilter = splitted[4];
			String[] attributeFilters = (String[]) null;
			if (!attributeFilter.equals(ATTRIBUTE_FILTER_ALL))
			{
				attributeFilters = attributeFilter.split(ATTRIBUTE_SEPARATOR);
			}
			logger.info("get devices for query=\""+query+"\", value=\""+queryValue+"\", paging=\""+paging+"\" and attributefilter=\""+attributeFilter+"\"");
			resp = createResponse(customer, resp, attributeFilters, paging, query, queryValue);
			return;
		}
		logger.info("could handle devices get request with path info \""+pathInfo+"\"");
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		return;
	}

	/**
	 * Builds the device list for the chosen criterion and writes it as XML. When the query or its
	 * value is null or empty, or the criterion is not recognised, keys stay null and the request
	 * is served as an all-devices listing.
	 */
	private HttpServletResponse createResponse(CustomerDTO customer, HttpServletResponse resp, String[] attributeFilters, Integer paging, String query, String queryValue)
	{
		DeviceResponse response = null;
		String[] keys = (String[]) null;
		String[] values = (String[]) null;
		
		// This is the page size; handlers turn page n into the inclusive row range n*size to
		// (n+1)*size-1.
		int maxQuerySize = BoUtil.getInstance().getCoreCiscoISEQuerySize();
		if (query != null && !query.isEmpty() && queryValue != null && !queryValue.isEmpty())
		{
			if (QUERY_CRITERIA_MACADDRESS.equals(query))
			{
				keys = new String[] { "Wi-Fi MAC address" };
				values = new String[] { queryValue };
				// MAC lookups are not paged, so the page info returned is always 0.
				paging = 0;
				try
				{
					response = handleMacRequest(customer, values, paging, attributeFilters);
				}
				catch(Exception e)
				{
					logger.error("could not select devices", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return resp;
				}
			}
			else if (QUERY_CRITERIA_COMPLIANCE.equals(query))
			{
				// parseBoolean is true only for "true", ignoring case. Any other value, such as
				// "yes", selects the non-compliant pair.
				boolean compliance = Boolean.parseBoolean(queryValue);
				
				if (compliance)
				{
					// The key is repeated once per value so the filter can pair them by position:
					// this branch matches "1" or "2", the other matches "0" or "3".
					keys = new String[] { "Network access allowed", "Network access allowed" };
					values = new String[] { "1", "2" };
				}
				else
				{
					keys = new String[] { "Network access allowed", "Network access allowed" };
					values = new String[] { "0", "3" };
				}
				try
				{
					response = handleComplianceRequest(customer, keys, values, paging, maxQuerySize, attributeFilters);
				}
				catch(Exception e)
				{
					logger.error("could not select devices", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return resp;
				}
			}
			else if (QUERY_CRITERIA_USERNAME.equals(query))
			{
				// A username query is answered with 400 rather than falling through to the full
				// listing.
				logger.error("could not query devices, username criteria not supported yet");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return resp;
			}
		}
		// This branch is reached, for example, by "/0//x/all" (empty criterion) or
		// "/0/serial/x/all" (unknown criterion), as well as by the short path form.
		if (keys == null && values == null)
		{
			keys = new String[] { "Wi-Fi MAC address" };
			values = new String[] { "" };
			try
			{
				response = handleAllDevicesRequest(customer, paging, maxQuerySize, attributeFilters);
			}
			catch(Exception e)
			{
				logger.error("could not select devices", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return resp;
			}
		}
		if (response == null)
		{
			logger.error("could not handle request");
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return resp;
		}
		Serializer serializer = new Persister();
		try
		{
			// Encoding, content type and status are set before the first write, and the XML
			// declaration is written by hand ahead of the serializer's output.
			resp.setCharacterEncoding("UTF-8");
			resp.setContentType("text/xml");
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			serializer.write(response, resp.getWriter());
			if (logger.isDebugEnabled())
			{
				// A second serialization into memory feeds the debug log only. new String(bytes)
				// decodes with the platform default charset.
				Serializer serializerDebug = new Persister();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				serializerDebug.write(response, bout);
				byte[] bytes = bout.toByteArray();
				logger.debug("return message: "+new String(bytes));
			}
		}
		catch(Exception e)
		{
			logger.error("could not handle do get request", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return resp;
	}

	/**
	 * Looks up the given MACs and returns one entry per matched supported device, plus an
	 * unregistered entry for every requested MAC that no returned device reported.
	 */
	private DeviceResponse handleMacRequest(CustomerDTO customer, String[] macs, int paging, String[] attributeFilters) throws Exception
	{
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDAO deviceDao = factory.getDeviceDAO();
		
		DeviceSortFilter filter = new DeviceSortFilter();
		// The MTA customer id widens the search to every customer; any other customer sees only
		// its own devices. The other two handlers scope their queries the same way.
		if (Customer.MTA_CUSTOMER_ID.equals(customer.getId()))
		{
			filter.setFindDevicesOfAllCustomers();
		}
		else
		{
			filter.setCustomer(customer.getId());
		}
		String[] keys = (String[]) null;
		// One key per MAC keeps the i-th key paired with the i-th value in the filter.
		keys = new String[macs.length];
		Arrays.fill(keys, "Wi-Fi MAC address");
		filter.setPropertyKeys(keys);
		filter.setPropertyValues(macs);
		
		DeviceDTO[] selectDevices = (DeviceDTO[]) null;
		try
		{
			// A SelectException rolls back the transaction and is rethrown, and createResponse
			// turns it into 500.
			factory.beginTransaction();
			selectDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		}
		catch(SelectException e)
		{
			logger.error("could not select device, filter=\""+filter+"\"", e);
			factory.rollbackTransaction();
			throw new SelectException("could not select device, filter=\""+filter+"\"", e);
		}

        DeviceResponse response = new DeviceResponse();
        response.setApiVersion("1");
        response.setName("attributes");
        response.setPaginInfo(String.valueOf(paging));
        // Starts as a copy of the requested MACs. Each matched device removes its MAC, so the
        // leftovers are the unmatched ones.
        ArrayList<String> macAddressList = new ArrayList<String>();
        for (String macAddress : macs)
        {
        	macAddressList.add(macAddress);
        }
        
        ArrayList<Device> deviceList = new ArrayList<Device>();
        DeviceAttributeBuilder deviceAttributeBuilder = new DeviceAttributeBuilder(attributeFilters);
        for (DeviceDTO deviceDTO : selectDevices)
        {
        	Device device = new Device();
        	try
			{
				DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDTO);
				// Devices of other platforms, or without a Wi-Fi MAC, are logged and left out of
				// the list.
				if (!deviceInfo.isAndroidDevice() && !deviceInfo.isIOSDevice() && !deviceInfo.isWinPhoneDevice())
				{
					logger.info("skipping device with deviceId=\""+deviceDTO.getId()+"\" because it is not an android, iOS or Windows Phone");
				}
				else
				{
					device.setMacAddress(deviceInfo.getWifiMacAddress());
					if (device.getMacAddress() == null)
					{
						logger.info("skipping device with deviceId=\""+deviceDTO.getId()+"\", could not get MAC Address");
					}
					else
					{
						device.setAttributes(deviceAttributeBuilder.getAttributesForDevice(deviceInfo, deviceDTO));
			        	deviceList.add(device);
			        	// remove uses String.equals, so only an exact, case-sensitive match takes
			        	// the requested MAC off the list.
			        	macAddressList.remove(deviceInfo.getWifiMacAddress());
					}
				}
			}
			catch (Exception e)
			{
				logger.error("could not get device properties for deviceId=\""+deviceDTO.getId()+"\"", e);
				// One device whose properties cannot be read aborts the whole response.
				throw new Exception("could not get device properties for deviceId=\""+deviceDTO.getId()+"\"", e);
			}
        }
        //add devices that are not registered in MTA
        for (String macAddress : macAddressList)
        {
        	// Unmatched MACs are reported with registerStatus false and no other attributes set.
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
	 * Lists one page of devices for the customer and reports the next page number in the response.
	 */
	private DeviceResponse handleAllDevicesRequest(CustomerDTO customer,  int paging, int maxQuerySize, String[] attributeFilters) throws Exception
	{
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDAO deviceDao = factory.getDeviceDAO();
		
		DeviceSortFilter filter = new DeviceSortFilter();
		if (Customer.MTA_CUSTOMER_ID.equals(customer.getId()))
		{
			filter.setFindDevicesOfAllCustomers();
		}
		else
		{
			filter.setCustomer(customer.getId());
		}
		String[] keys = { "Wi-Fi MAC address" };
		String[] values = { "" };
		filter.setPropertyKeys(keys);
		// The empty value is passed with the "ILike" match mode; the DAO decides which rows this
		// matches.
		filter.setPropertyValues(values, "ILike");
		
		DeviceDTO[] selectDevices = (DeviceDTO[]) null;
		long countDevices = (long) 0;
		try
		{
			factory.beginTransaction();
			// The count is taken before the row range is set on the filter. Then, with size 50 and
			// page 2, rows 100 to 149 are selected.
			countDevices = deviceDao.countDevice(filter);
			filter.setFrom(paging*maxQuerySize);
			filter.setTo((paging+1)*maxQuerySize-1);
			selectDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		}
		catch(SelectException e)
		{
			logger.error("could not select device, filter=\""+filter+"\"", e);
			factory.rollbackTransaction();
			throw new SelectException("could not select device, filter=\""+filter+"\"", e);
		}
		// With size 50 and page 2, a count of 151 reports next page 3 (150 < 151), while a count
		// of 150 reports 0, meaning there are no further pages.
		if((paging+1)*maxQuerySize<countDevices)
		{
			paging++;
		}
		else
		{
			paging = 0;
		}
        DeviceResponse response = new DeviceResponse();
        response.setApiVersion("1");
        response.setName("attributes");
        response.setPaginInfo(String.valueOf(paging));
        
        ArrayList<Device> deviceList = new ArrayList<Device>();
        DeviceAttributeBuilder deviceAttributeBuilder = new DeviceAttributeBuilder(attributeFilters);
        // Skipped devices still used slots in the selected range, so a page can hold fewer than
        // maxQuerySize entries.
        for (DeviceDTO deviceDTO : selectDevices)
        {
        	Device device = new Device();
        	try
			{
				DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDTO);
				if (!deviceInfo.isAndroidDevice() && !deviceInfo.isIOSDevice() && !deviceInfo.isWinPhoneDevice())
				{
					logger.info("skipping device with deviceId=\""+deviceDTO.getId()+"\" because it is not an android, iOS or Windows Phone");
				}
				else
				{
					device.setMacAddress(deviceInfo.getWifiMacAddress());
					if (device.getMacAddress() == null)
					{
						logger.info("skipping device with deviceId=\""+deviceDTO.getId()+"\", could not get MAC Address");
					}
					else
					{
						device.setAttributes(deviceAttributeBuilder.getAttributesForDevice(deviceInfo, deviceDTO));
			        	deviceList.add(device);
					}
				}
			}
			catch (Exception e)
			{
				logger.error("could not get device properties for deviceId=\""+deviceDTO.getId()+"\"", e);
				throw new Exception("could not get device properties for deviceId=\""+deviceDTO.getId()+"\"", e);
			}
        }
        response.setDeviceList(deviceList);
		return response;
	}

	/**
	 * Lists one page of devices whose properties match the key/value pairs, with the same range
	 * and next-page logic as the all-devices listing.
	 */
	private DeviceResponse handleComplianceRequest(CustomerDTO customer, String[] keys, String[] values, int paging, int maxQuerySize, String[] attributeFilters) throws Exception
	{
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDAO deviceDao = factory.getDeviceDAO();
		
		DeviceSortFilter filter = new DeviceSortFilter();
		if (Customer.MTA_CUSTOMER_ID.equals(customer.getId()))
		{
			filter.setFindDevicesOfAllCustomers();
		}
		else
		{
			filter.setCustomer(customer.getId());
		}
		filter.setPropertyKeys(keys);
		filter.setPropertyValues(values);
		long countDevices = (long) 0;
		DeviceDTO[] selectDevices;
		try
		{
			factory.beginTransaction();
			countDevices = deviceDao.countDevice(filter);
			filter.setFrom(paging*maxQuerySize);
			filter.setTo((paging+1)*maxQuerySize-1);
			selectDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		}
		catch (CountException e)
		{
			// Count failures roll back and are rethrown like select failures, and both end as 500
			// in createResponse.
			logger.error("could not count devices, filter=\""+filter+"\"", e);
			factory.rollbackTransaction();

			throw new CountException("could not count devices, filter=\""+filter+"\"", e);
		}
		catch(SelectException e)
		{
			logger.error("could not select device, filter=\""+filter+"\"", e);
			factory.rollbackTransaction();
			throw new SelectException("could not select device, filter=\""+filter+"\"", e);
		}
		if((paging+1)*maxQuerySize<countDevices)
		{
			paging++;
		}
		else
		{
			paging = 0;
		}
        DeviceResponse response = new DeviceResponse();
        response.setApiVersion("1");
        response.setName("attributes");
        response.setPaginInfo(String.valueOf(paging));
        
        ArrayList<Device> deviceList = new ArrayList<Device>();
        DeviceAttributeBuilder deviceAttributeBuilder = new DeviceAttributeBuilder(attributeFilters);
        for (DeviceDTO deviceDTO : selectDevices)
        {
        	Device device = new Device();
        	try
			{
				DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDTO);
				if (!deviceInfo.isAndroidDevice() && !deviceInfo.isIOSDevice() && !deviceInfo.isWinPhoneDevice())
				{
					logger.info("skipping device with deviceId=\""+deviceDTO.getId()+"\" because it is not an android, iOS or Windows Phone");
				}
				else
				{
					device.setMacAddress(deviceInfo.getWifiMacAddress());
					if (device.getMacAddress() == null)
					{
						logger.info("skipping device with deviceId=\""+deviceDTO.getId()+"\", could not get MAC Address");
					}
					else
					{
						device.setAttributes(deviceAttributeBuilder.getAttributesForDevice(deviceInfo, deviceDTO));
			        	deviceList.add(device);
					}
				}
			}
			catch (Exception e)
			{
				logger.error("could not get device properties for deviceId=\""+deviceDTO.getId()+"\"", e);
				throw new Exception("could not get device properties for deviceId=\""+deviceDTO.getId()+"\"", e);
			}
        }
        response.setDeviceList(deviceList);
		return response;
	}

	/**
	 * Accepts the paging-plus-filter form: length 3 ("", page, filter) or 4, where the extra
	 * element is ignored.
	 */
	private boolean isValidRequestOnlyAttributeFilter(String[] splitted)
	{
		// PathInfo ./{paging_number}/{attribute_filters}
		if (splitted.length == 3)
		{
			return true;
		}
		else if (splitted.length == 4)
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts the full form: length 5 ("", page, criterion, value, filter) or 6, where the extra
	 * element is ignored.
	 */
	private boolean isValidRequestForAllParameter(String[] splitted)
	{
		// PathInfo ./{paging_number}/{query_criteria}/{query_value}/{attribute_filters}
		if (splitted.length == 5)
		{
			return true;
		}
		else if (splitted.length == 6)
		{
			return true;
		}
		return false;
	}

	/**
	 * Called only when debug logging is enabled. The Authorization value is replaced by "***" so
	 * credentials never reach the log.
	 */
	private void logHttpHeaders(HttpServletRequest request)
	{
		Enumeration<String> enumeration = request.getHeaderNames();
		String headerName = null;
		logger.debug("Http header: ");
		while (enumeration.hasMoreElements())
		{
			headerName = enumeration.nextElement();
			// credentials are not written to the log
			if ("Authorization".equalsIgnoreCase(headerName))
			{
				logger.debug(headerName + ": ***");
				continue;
			}
			logger.debug(headerName + ": " + request.getHeader(headerName));
		}
	}
	
	/**
	 * Logs each request parameter's first value, unmasked, and is called only at debug level.
	 */
	private void logParameters(HttpServletRequest request)
	{
		Enumeration<String> enumeration = request.getParameterNames();
		String paramName = null;
		logger.debug("Http Params: ");
		while (enumeration.hasMoreElements())
		{
			paramName = enumeration.nextElement();
			logger.debug(paramName + ": " + request.getParameter(paramName));
		}
	}
}
