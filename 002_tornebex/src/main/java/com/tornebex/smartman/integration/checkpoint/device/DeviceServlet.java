/*
 * Serves NAC device lookups over HTTP GET. doGet requires a Basic authorization header, resolves
 * it to a customer through Authorization, and parses a path of the form /macaddress/<value>.
 * createResponse limits a DeviceSortFilter to that customer and matches the value against the
 * Wi-Fi MAC address device property in one DAO transaction. It then passes the matches to
 * DeviceResponseBuilder, which writes them as JSON. Rejections set a status code and return.
 */
package com.tornebex.smartman.integration.checkpoint.device;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.integration.checkpoint.tools.Authorization;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This servlet implements the device part of the NAC API from check point
 * 
 *
 */
public class DeviceServlet extends HttpServlet {

	private static final long serialVersionUID = 6866880533257251087L;

	private static transient Log logger = LogFactory
			.getLog(DeviceServlet.class);
	
	private static final String QUERY_CRITERIA_MACADDRESS = "macaddress";

	private static final String AUTH_HEADER = "authorization";

	public DeviceServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		logger.debug("doGet()");

		// Header and parameter enumeration runs only when the debug output would be kept.
		if (logger.isDebugEnabled()) {
			logHttpHeaders(req);

			logParameters(req);

			logger.debug("requested path is \"" + req.getPathInfo() + "\"");
		}

		// authorize NAC request
		String auth = req.getHeader(AUTH_HEADER);
		// Accepts the prefix in any letter case, e.g. "basic abc" or "BASIC abc"; a missing header
		// or any other scheme falls through to the 401 branch.
		if (auth != null
				&& auth.toLowerCase().startsWith("BASIC".toLowerCase())) {
			CustomerDTO customer = null;
			try {
				// Authorization may answer from a cache keyed by the full header value; a lookup
				// failure reaches this point as an exception and becomes a 500.
				customer = new Authorization().authorizeSession(auth);
			} catch (Exception e) {
				logger.error("could not authorize session", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			// Null covers an unknown user, a customer not set up for this NAC type and a wrong
			// password alike.
			if (customer == null) {
				logger.info("could not authorize session");
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}

			// retrieve devices
			String pathInfo = req.getPathInfo();
			if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/")) {
				logger.info("could not handle do get devices request with path \""
						+ pathInfo + "\"");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			// A path "/macaddress/00:11" splits into "", "macaddress" and "00:11", hence length 3;
			// split drops trailing empty strings, so "/macaddress/00:11/" also passes, while
			// "/macaddress" (2 parts) and "/a/b/c" (4 parts) do not.
			String split[] = pathInfo.split("/");
			if (split.length != 3) {
				logger.info("could not handle devices get request with path info \""
						+ pathInfo + "\"");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			String query = split[1];
			String queryValue = split[2];
			logger.info("get devices for query=\"" + query + "\" and value=\""
					+ queryValue + "\"");

			resp = this.createResponse(resp, query, queryValue, customer);
		} else {
			logger.info("request has unsupported authorization type");
			// sendError commits the response with a message, unlike the plain status codes set
			// elsewhere.
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED,
					"Auth type unsupported");
			return;
		}
	}

	/**
	 * 
	 * Creates the devices response
	 * 
	 * @param resp
	 *            the response object
	 * @param query
	 *            determines the property to be queried
	 * @param queryValue
	 *            the queried property's value
	 * @param customer
	 *            the customer
	 * @return resp, updated with the response content
	 */
	private HttpServletResponse createResponse(HttpServletResponse resp,
			String query, String queryValue, CustomerDTO customer) {

		// create DAO factory
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceDAO deviceDao = factory.getDeviceDAO();

		// create filter for all devices of the customer
		DeviceSortFilter filter = new DeviceSortFilter();
		// The customer whose id equals MTA_CUSTOMER_ID searches the devices of every customer; any
		// other customer searches only its own.
		if (Customer.MTA_CUSTOMER_ID.equals(customer.getId())) {
			filter.setFindDevicesOfAllCustomers();
		} else {
			filter.setCustomer(customer.getId());
		}

		// do query
		if (query == null || query.isEmpty() || queryValue == null
				|| queryValue.isEmpty()) {
			// Reachable from doGet with a path such as "//00:11", whose empty segment still yields
			// three parts.
			logger.info("no query criterion given");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return resp;
		}
		
		// The comparison is case-sensitive, so "/MacAddress/..." is rejected.
		if (!QUERY_CRITERIA_MACADDRESS.equals(query)) {
			logger.info("query criterion \"" + query
					+ "\" is unsupported");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return resp;
		}
		
		// Keys and values pair by index; the customer restriction set above stays in the filter.
		filter.setPropertyKeys(new String[] {
			"Wi-Fi MAC address"
		});
		filter.setPropertyValues(new String[] {
			queryValue
		});
			
		DeviceDTO[] matchingDevices = null;
		try {
			// The select runs in its own transaction; a SelectException rolls it back and the
			// client gets a 500.
			factory.beginTransaction();
			matchingDevices = deviceDao.selectDevice(filter);
			factory.commitTransaction();

		} catch (SelectException e) {
			logger.error("could not select devices, filter=\"" + filter + "\"", e);
			factory.rollbackTransaction();
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return resp;
		}

		// created response for queried devices
		resp = new DeviceResponseBuilder().createResponse(factory,
				matchingDevices, resp);
		
		return resp;
	}

	/**
	 * Called only from doGet, under the debug guard.
	 */
	private void logHttpHeaders(HttpServletRequest request) {
		@SuppressWarnings({ "unchecked" })
		Enumeration<String> enumeration = request.getHeaderNames();

		String headerName = null;

		logger.debug("Http header: ");
		while (enumeration.hasMoreElements()) {
			headerName = enumeration.nextElement();
			// never write the credentials to the log
			if (AUTH_HEADER.equalsIgnoreCase(headerName)) {
				logger.debug(headerName + ": ****");
				continue;
			}
			logger.debug(headerName + ": " + request.getHeader(headerName));
		}
	}

	/**
	 * getParameter returns only the first value, so a repeated parameter is logged with its first
	 * value alone.
	 */
	private void logParameters(HttpServletRequest request) {

		@SuppressWarnings({ "unchecked" })
		Enumeration<String> enumeration = request.getParameterNames();

		String paramName = null;

		logger.debug("Http Params: ");
		while (enumeration.hasMoreElements()) {
			paramName = enumeration.nextElement();
			logger.debug(paramName + ": " + request.getParameter(paramName));
		}
	}

}
