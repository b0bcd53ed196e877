package com.tornebex.ssp.jsf.component.requestcontrol;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-session guard that lets only the request carrying the last issued requestId through, once,
 * and keeps the captured response body for replay.
 */
public class RequestController {
	private static transient Log logger = LogFactory.getLog(RequestController.class);
	
	private long expectedRequestId;
	private long previousRequestId;
	private byte[] responseContent;
	
	/* ================================================== PUBLIC METHODS ================================================== */
	public long getExpectedRequestId() {
		return expectedRequestId;
	}

	public void setExpectedRequestId(long expectedRequestId) {
		this.expectedRequestId = expectedRequestId;
	}

	public long getPreviousRequestId() {
		return previousRequestId;
	}

	public void setPreviousRequestId(long previousRequestId) {
		this.previousRequestId = previousRequestId;
	}

	public byte[] getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(byte[] responseContent) {
		this.responseContent = responseContent;
	}

	public void control(HttpServletRequest request, HttpServletResponse response, FilterChain chain, 
			FilterConfig config) throws IOException, ServletException {
		long currentRequestId = 0;
		boolean ignoreDuplicateRequest = false;
		
		// A missing requestId leaves the id at 0; an unparsable one aborts the request without
		// forwarding.
		String requestId = request.getParameter("requestId");
		if (requestId != null) {
			try {
				currentRequestId = Long.parseLong(requestId);
			} 
			catch (NumberFormatException e) {
				logger.warn("could not parse requestId \"" + requestId + "\"");
				return;
			}
		}
		String ignore = request.getParameter("ignore_request_control");
		if (ignore != null)
			ignoreDuplicateRequest = true;
		
		boolean loggedOut = false;
		String loggedOutParm = request.getParameter("loggedOut");
		if ((loggedOutParm != null) && (Boolean.valueOf(loggedOutParm).booleanValue() == true)) {
			loggedOut = true;
			logger.debug("request param loggedOut found");
		}
		
		// if there is not requestId in both request and requestController => (one) request is login 
		if ((currentRequestId == 0) && (expectedRequestId == 0)) {
			logger.debug("is login, ignoring requestId");
			chain.doFilter(request, response);
			return;
		}

		try {
			// Locking the session's controller serializes concurrent submits, so checking,
			// processing and recording previousRequestId happen together.
			synchronized(this) {
				// if the request of the user is not the expected request: log warning and return
				if (currentRequestId != expectedRequestId) {
					logger.warn("ignoring request for requestId=" + currentRequestId + ", expected id=" +
							expectedRequestId);
					return;
				}
				// if the current request was already processed: log debug and return
				else if ((currentRequestId == previousRequestId) && (!ignoreDuplicateRequest)){
					logger.debug("ignoring duplicate request for requestId=" + currentRequestId);
					return;
				}
				else {
					// intercept response and set it in this request controller
					setResponseContent(null);
					ResponseWrapper responseWrapper = new ResponseWrapper(response);
					chain.doFilter(request, responseWrapper);
					byte[] responseContent = responseWrapper.getResponseContent();
					setResponseContent(responseContent);
					// Recorded only after the chain completes; an exception skips this, so the
					// same id may be retried.
					setPreviousRequestId(currentRequestId);
				}
			}
		}
		// print and swallow exceptions
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// forward to the loop-back unless logged out or the response is already committed
		finally {
			// Runs even for rejected or duplicate requests and after swallowed exceptions, so each
			// request ends at /loopBack unless logged out or already committed.
			if ((!loggedOut) && (!response.isCommitted())) {
				config.getServletContext().getRequestDispatcher("/loopBack").forward(request, response);
			}
		}
	}
}
