/*
 * Answers an HTTP GET with an XML document that carries one property of the customer who sent the
 * request. The request must carry a Basic-style Authorization header, which
 * Authorization.authorizeSession resolves to a customer. A null customer becomes a 401, and an
 * exception becomes a 500. The resolved customer's property is wrapped in an MDMInfoResponse, and
 * a Simple XML Persister writes it to the response writer after a hand-written XML declaration.
 */
package com.tornebex.smartman.integration.ise.mdminfo;

import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.integration.ise.tools.Authorization;
import com.tornebex.smartman.integration.ise.tools.Constants;
import com.tornebex.smartman.tools.CustomerUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MDMInfoServlet extends HttpServlet {
	private static final long serialVersionUID = 1212009243792478928L;
	
	/**
	 * The logger is static, so all servlet instances share it.
	 */
	private static transient Log logger = LogFactory.getLog(MDMInfoServlet.class);
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		logger.debug("doGet()");
		// Headers and parameters are enumerated only when debug logging is on, so normal requests
		// skip the work.
		if (logger.isDebugEnabled()) {
			logHttpHeaders(req);
			logParameters(req);
		}
		

		String authorization = req.getHeader(Constants.AUTH_HEADER);
		// The prefix check lowercases both sides, so "Basic x" and "basic x" both pass. A missing
		// header is refused with sendError before any customer lookup.
		if (authorization == null || !authorization.toLowerCase().startsWith("BASIC".toLowerCase())) {
			logger.info("request has unsupported authorization type");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Auth type unsupported");
			return;
		}
		
		Authorization auth = new Authorization();
		
		CustomerDTO customer = null;
		// An exception here, such as a failed customer select, is answered with 500, while a null
		// result means the credentials were refused and is answered with 401.
		try {
			customer = auth.authorizeSession(authorization);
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
		
		CustomerUtils utils = new CustomerUtils();
		
		// The only value in the response is the customer property read under this key.
		MDMInfoResponse response = new MDMInfoResponse(utils.getProperty(customer, "nac.ciscoise.redirectUrl"));
		
		Serializer serializer = new Persister();
		logger.info("get mdminfo");
		try {
			resp.setCharacterEncoding(Constants.UTF_8);
			resp.setContentType(Constants.MIME_TYPE_XML);
			resp.setStatus(HttpServletResponse.SC_OK);
			// The XML declaration goes out first on the same writer the serializer then writes
			// into, so it prefixes the serialized element.
			resp.getWriter().write(Constants.XML_UTF_8_ENCODING);
			serializer.write(response, resp.getWriter());
			
			if (logger.isDebugEnabled()) {
				// The response is serialized a second time into memory for the debug log, because
				// the text already sent to the client writer cannot be read back.
				Serializer serializerDebug = new Persister();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				serializerDebug.write(response, bout);
				byte[] bytes = bout.toByteArray();
				logger.debug("return message: " + new String(bytes));
			}
		} catch (Exception e) {
			logger.error("could not handle do get request", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		
	}
	private void logHttpHeaders(HttpServletRequest request) {
		Enumeration<String> enumeration = request.getHeaderNames();
		String headerName = null;
		logger.debug("Http header: ");
		while (enumeration.hasMoreElements()) {
			headerName = enumeration.nextElement();
			// credentials are masked so they never reach the log
			if (Constants.AUTH_HEADER.equalsIgnoreCase(headerName)) {
				logger.debug(headerName + ": ***");
				continue;
			}
			logger.debug(headerName + ": " + request.getHeader(headerName));
		}
	}

	private void logParameters(HttpServletRequest request) {
		Enumeration<String> enumeration = request.getParameterNames();
		String paramName = null;
		logger.debug("Http Params: ");
		while (enumeration.hasMoreElements()) {
			paramName = enumeration.nextElement();
			// getParameter returns only the first value of a parameter that occurs more than once.
			logger.debug(paramName + ": " + request.getParameter(paramName));
		}
	}
}
