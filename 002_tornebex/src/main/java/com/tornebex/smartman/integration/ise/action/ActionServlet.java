/*
 * Handles HTTP POST requests that ask for a device action (full wipe, corporate wipe or PIN lock)
 * on devices identified by Wi-Fi MAC address, and answers with an XML result per device. doPost
 * checks the Basic Authorization header, validates the path, reads the whole body and parses it
 * into an ActionRequest with Simple XML. It then hands the customer, action type and identifiers
 * to doActionAndCreateResponse. That method selects the matching devices in one transaction, runs
 * the action on each, adds a failure entry for each requested MAC with no device, and writes an
 * ActionResponse. Each early failure ends the request by setting an HTTP status and returning.
 */
package com.tornebex.smartman.integration.ise.action;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.integration.ise.tools.Authorization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class ActionServlet extends HttpServlet {
    private static final long serialVersionUID = -2543569541084806753L;

    /**
     * Written as the name of every ActionResponse.
     */
    private static final String NAME_ACTION = "action";
    /**
     * Passed to the wipe, decommission and lock calls as the originator of the transition.
     */
    private static final String CREATED_BY_CISCO_ISE = "Cisco ISE";
    /**
     * Action types are compared against the first path segment after the servlet path, e.g.
     * "/full_wipe" selects a full wipe.
     */
    private static final String ACTION_TYPE_FULL_WIPE = "full_wipe";
    private static final String ACTION_TYPE_CORPORATE_WIPE = "corporate_wipe";
    private static final String ACTION_TYPE_PIN_LOCK = "pin_lock";

    /**
     * Chunk size for readData only; the body may be any length, since chunks are appended until
     * end of stream.
     */
    private static final int CONTENT_BUFFER_SIZE = 2048;
    private static transient Log logger = LogFactory.getLog(ActionServlet.class);

    public ActionServlet() {
    }

    /**
     * Each check below sets its own status and returns, so later steps can rely on an authorized
     * customer, a well-formed path and a parsed, non-null request.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("doPost()");
        if (logger.isDebugEnabled()) {
            logHttpHeaders(req);
            logParameters(req);
        }
        String authorization = req.getHeader("Authorization");
        // The scheme match ignores case, so "Basic", "basic" and "BASIC" all pass; a missing
        // header or any other scheme is rejected with 401 before any credential check.
        if (authorization == null || !authorization.toLowerCase().startsWith("BASIC".toLowerCase())) {
            logger.info("request has unsupported authorization type");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Auth type unsupported");
            return;
        }

        // check authorization
        CustomerDTO customer = null;
        // An exception while checking credentials is treated as a server fault (500), whereas a
        // null customer means the credentials were refused (401).
        try {
            Authorization a = new Authorization();
            customer = a.authorizeSession(authorization);
        } catch (Exception e) {
            logger.error("could not authorize session", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        if (customer == null) {
            logger.info("could not authorize session");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        
        String pathInfo = req.getPathInfo();
        // No path or a path of just "/" names no action type, so it is rejected with 400.
        if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/")) {
            logger.info("could not handle do post action request with path \"" + pathInfo + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // The leading slash yields an empty first element, so "/pin_lock" splits into ["",
        // "pin_lock"] and "/pin_lock/x" into three elements; split drops trailing empty elements,
        // so "/pin_lock/" also gives two.
        String splitted[] = pathInfo.split("/");
        
        if(!isValidRequest(splitted)) {
            logger.info("could handle action post request with path info \"" + pathInfo + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // Only the action type is taken from the path; a third segment, when present, is accepted
        // but not used.
        String actionType = splitted[1];
        int contentLength = req.getContentLength();
        String contentType = req.getContentType();
        // Parameters such as "; charset=UTF-8" are cut off, leaving e.g. "text/xml"; the value is
        // only logged.
        if (contentType != null) {
            contentType = contentType.split(";")[0];
        }
        logger.debug("contentLength: " + contentLength);
        logger.debug("contentType: " + contentType);

        // Only an explicit length of 0 is rejected here; -1 (length unknown, e.g. chunked
        // transfer) goes on to read the stream.
        if (contentLength == 0) {
            // this is a request error: there is no content
            logger.info("content length is 0, ignoring request");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        byte[] data = (byte[]) null;
        InputStream in = null;
        try {
            in = req.getInputStream();
            // The body is buffered in memory so it can be logged and then parsed from a byte
            // array.
            data = readData(in);
            if (logger.isDebugEnabled()) {
                logger.debug(new String(data));
            }
        } catch (Exception e) {
            logger.info("Could not read request data", e);
            // this is a request error: the stream cannot be read
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        } finally {
            // A failure to close the stream is answered with 400, like a read failure.
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
                logger.info("Could not close input stream", ex);
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            in = null;
        }

        // A mismatch is only logged and the bytes actually read are parsed regardless; the check
        // is skipped when the header gave no length (-1).
        if (contentLength != -1 && contentLength != data.length) {
            logger.warn("contentLength from header (" + contentLength + ") and actual content length (" + data.length + ") don't match");
        }

        // Any exception thrown while parsing the body into ActionRequest is answered with 400.
        Serializer serializer = new Persister();
        ActionRequest actionRequest = null;
        try {
            actionRequest =  serializer.read(ActionRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e) {
            logger.info("Could not read content", e);
            // this is a request error: the content cannot be parsed
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        if (actionRequest == null) {
            logger.info("Could not read content");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // do action and create response
        try {
            logger.info("do action for actionType=\"" + actionType);
            // Any exception not handled inside doActionAndCreateResponse, such as a failure
            // outside the select call, is answered with 500.
            doActionAndCreateResponse(customer, resp, actionType, actionRequest.getIdentifiers());
        } catch (Exception e) {
            logger.error("could not handle post action request", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Builds a device filter from the customer and the requested MAC addresses, selects the
     * matching devices, applies the action to each and writes one ActionDevice entry per device
     * plus one per unmatched MAC. A failing action on one device is reported in that device's
     * Result and does not fail the whole request.
     */
    private void doActionAndCreateResponse(CustomerDTO customer, HttpServletResponse resp, String actionType, ArrayList<Identifier> identifiers) throws Exception {
        SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
        DeviceDAO deviceDao = factory.getDeviceDAO();
        DeviceSortFilter filter = new DeviceSortFilter();
        // The MTA customer may act on devices of every customer; any other customer is limited to
        // its own devices.
        if (Customer.MTA_CUSTOMER_ID.equals(customer.getId())) {
            filter.setFindDevicesOfAllCustomers();
        } else {
            filter.setCustomer(customer.getId());
        }
        ArrayList<String> valueMacList = new ArrayList<String>();
        // Identifiers without a MAC address cannot be matched, so they are skipped and get no
        // entry in the response.
        for (Identifier identifier : identifiers) {
            if (identifier.getMacaddress() == null || identifier.getMacaddress().isEmpty()) {
                logger.info("skipping identifier with username=\"" + identifier.getUsername() + "\"");
                continue;
            }
            valueMacList.add( identifier.getMacaddress());
        }
        // If every identifier was skipped there is nothing to query, so the request is rejected
        // with 400.
        if(valueMacList.isEmpty()) {
            logger.error("could not query devices, no macaddress is given");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // Keys and values are parallel arrays of equal length: for two MACs a and b the filter
        // gets keys ["Wi-Fi MAC address", "Wi-Fi MAC address"] and values [a, b].
        String[] keys = new String[valueMacList.size()];
        Arrays.fill(keys, "Wi-Fi MAC address");
        String[] values = valueMacList.toArray(new String[valueMacList.size()]);
        filter.setPropertyKeys(keys);
        filter.setPropertyValues(values);
        DeviceDTO[] selectDevices = (DeviceDTO[]) null;
        try {
            // Only a SelectException is rolled back here; any other exception from the select
            // leaves this method and is answered with 500 by doPost.
            factory.beginTransaction();
            selectDevices = deviceDao.selectDevice(filter);
            factory.commitTransaction();
        } catch (SelectException e) {
            logger.error("could not select device, filter=\"" + filter + "\"", e);
            factory.rollbackTransaction();
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        // When nothing matches, the reply is a bare 404 with no per-MAC entries, so the "device
        // not registered" loop below is never reached in that case.
        if (selectDevices == null || selectDevices.length == 0) {
            logger.info("could not find devices for customer with customerId=\"" + customer.getId() + "\"");
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The API version and the name are fixed values in every response.
        ActionResponse response = new ActionResponse();
        response.setApiVersion("1");
        response.setName(NAME_ACTION);

        ArrayList<ActionDevice> deviceList = new ArrayList<>();
        // One DeviceBO instance serves every device in the loop.
        DeviceBO deviceBo = new DeviceBO();
        // The three branches differ only in the operation called and the log and failure text;
        // each loads the detailed device first, then records success or a failure reason and moves
        // on to the next device.
        if (ACTION_TYPE_FULL_WIPE.equals(actionType)) {
            for (DeviceDTO device : selectDevices) {
                DeviceInfo2 deviceInfo = new DeviceInfo2(device);
                ActionDevice actionDevice = new ActionDevice();
                actionDevice.setMacAddress(deviceInfo.getWifiMacAddress());
                Result result = null;
                try {
                    // The detailed device is loaded with the device's own customer id, which for
                    // the MTA customer can differ from the caller's id.
                    Device deviceBO = deviceBo.getDetailed(device.getCustomerId(), device.getId());
                    deviceBo.wipeDevice(device.getCustomerId(), deviceBO, CREATED_BY_CISCO_ISE);
                    result = new Result(true, null);
                    logger.info("create wipe transition for device=\"" + device + "\"");
                } catch (Exception e) {
                    logger.error("could not wipe device=\"" + device + "\"");
                    result = new Result(false, "could not wipe device");
                }
                // The entry's MAC comes from the device record, not from the request.
                actionDevice.setResult(result);
                deviceList.add(actionDevice);
                // Matched MACs are removed so that the ones left afterwards are exactly the
                // unmatched requests. remove drops only the first occurrence, so a MAC requested
                // twice stays once. An action type other than the three is rejected with 400.
                valueMacList.remove(deviceInfo.getWifiMacAddress());
            }
        } else if (ACTION_TYPE_CORPORATE_WIPE.equals(actionType)) {
            for (DeviceDTO device : selectDevices) {
                DeviceInfo2 deviceInfo = new DeviceInfo2(device);
                ActionDevice actionDevice = new ActionDevice();
                actionDevice.setMacAddress(deviceInfo.getWifiMacAddress());
                Result result = null;
                try {
                    Device deviceBO = deviceBo.getDetailed(device.getCustomerId(), device.getId());
                    // A corporate wipe is carried out as a decommissioning of the device.
                    deviceBo.decommissionDevice(device.getCustomerId(), deviceBO, CREATED_BY_CISCO_ISE);
                    result = new Result(true, null);
                    logger.info("create decommissioning transition for device=\"" + device + "\"");
                } catch (Exception e) {
                    logger.error("could not decommissioning device=\"" + device + "\"");
                    result = new Result(false, "could not decommissioning device");
                }
                actionDevice.setResult(result);
                deviceList.add(actionDevice);
                valueMacList.remove(deviceInfo.getWifiMacAddress());
            }
        } else if (ACTION_TYPE_PIN_LOCK.equals(actionType)) {
            for (DeviceDTO device : selectDevices) {
                DeviceInfo2 deviceInfo = new DeviceInfo2(device);
                ActionDevice actionDevice = new ActionDevice();
                actionDevice.setMacAddress(deviceInfo.getWifiMacAddress());
                Result result = null;
                try {
                    Device deviceBO = deviceBo.getDetailed(device.getCustomerId(), device.getId());
                    deviceBo.lockDevice(device.getCustomerId(), deviceBO, null, CREATED_BY_CISCO_ISE, null, null);
                    result = new Result(true, null);
                    logger.info("create lock transition for device=\"" + device + "\"");
                } catch (Exception e) {
                    logger.error("could not lock device=\"" + device + "\"");
                    result = new Result(false, "could not lock device");
                }
                actionDevice.setResult(result);
                deviceList.add(actionDevice);
                valueMacList.remove(deviceInfo.getWifiMacAddress());
            }
        } else {
            // This branch is reached only after the device query, so an unknown type whose MACs
            // match no device is answered with 404.
            logger.info("could not handle unknown actionType=\"" + actionType + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // requested MAC addresses without a matching device
        for (String macAddress : valueMacList) {
            ActionDevice actionDevice = new ActionDevice();
            actionDevice.setMacAddress(macAddress);
            Result result = new Result(false, "device not registered");
            actionDevice.setResult(result);
            deviceList.add(actionDevice);
        }
        response.setDeviceList(deviceList);
        Serializer serializer = new Persister();
        try {
            // Encoding, content type and status are set before getWriter is first called, which
            // the servlet API needs for the encoding to apply; the XML declaration is written by
            // hand ahead of the serialized body.
            resp.setCharacterEncoding("UTF-8");
            resp.setContentType("text/xml");
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            serializer.write(response, resp.getWriter());
            // The response is serialized a second time into a buffer just for logging, and the
            // bytes are decoded with the platform default charset.
            if (logger.isDebugEnabled()) {
                Serializer serializerDebug = new Persister();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                serializerDebug.write(response, bout);
                byte[] bytes = bout.toByteArray();
                logger.debug("return message: " + new String(bytes));
            }
        } catch (Exception e) {
            // If part of the body has already been sent, the response is committed and this 500
            // status can no longer replace the 200 set above.
            logger.error("could not handle do get request", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Accepts a path with one segment (two elements after split) or two segments (three elements);
     * the segment contents are not checked here but later against the action types.
     */
    private boolean isValidRequest(String[] splitted) {
        if(splitted.length == 2) {
            return true;
        } else if (splitted.length == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads until read returns -1, appending each chunk; a read of 0 bytes just loops again, and
     * the result holds the whole body whatever Content-Length said.
     */
    private byte[] readData(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[CONTENT_BUFFER_SIZE];
        int read = 0;
        while (true) {
            read = in.read(buf);
            if (read < 0)
                break;
            bout.write(buf, 0, read);
        }
        return bout.toByteArray();
    }

    private void logHttpHeaders(HttpServletRequest req) {
        Enumeration<String> enumeration = req.getHeaderNames();
        String headerName = null;
        logger.debug("Http header: ");
        while (enumeration.hasMoreElements()) {
            headerName = enumeration.nextElement();
            // credentials are not written to the log
            if ("Authorization".equalsIgnoreCase(headerName)) {
                logger.debug(headerName + ": ***");
                continue;
            }
            logger.debug(headerName + ": " + req.getHeader(headerName));
        }
    }

    /**
     * Parameter values are logged as given, with no masking.
     */
    private void logParameters(HttpServletRequest request) {
        Enumeration<String> enumeration = request.getParameterNames();
        String paramName = null;
        logger.debug("Http Params: ");
        while (enumeration.hasMoreElements()) {
            paramName = enumeration.nextElement();
            logger.debug(paramName + ": " + request.getParameter(paramName));
        }
    }
}
