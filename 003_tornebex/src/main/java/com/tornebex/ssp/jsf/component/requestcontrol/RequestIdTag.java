package com.tornebex.ssp.jsf.component.requestcontrol;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders a hidden form field holding a fresh random request id and stores that id as the expected
 * one in the session's RequestController, creating the controller on first use. Each render
 * replaces the expected id, so only the form rendered most recently carries the id the controller
 * accepts.
 */
public class RequestIdTag extends TagSupport {
	private static final long serialVersionUID = -4613763092198996665L;

	private String paramName = "requestId";
	private static Random random;

	static {
		// SecureRandom makes the ids hard to predict, and the single static instance is shared by
		// all tag instances.
		random = new SecureRandom();
	}
	
	/* ================================================== PUBLIC METHODS ================================================== */
	public String getParamName() {
		return paramName;
	}

	public void setParamName(String name) {
		this.paramName = name;
	}
	
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		try {
			RequestController rc = null;
			rc = (RequestController)pageContext.getSession().getAttribute("requestController");
			if (rc == null) {
				rc = new RequestController();
				pageContext.getSession().setAttribute("requestController", rc);
			}
			long nextRequestId = 0;
			// Zero is redrawn because RequestController treats an id of 0 as the login case, where
			// no id is checked.
			while (nextRequestId == 0)
				nextRequestId = random.nextLong();
			rc.setExpectedRequestId(nextRequestId);
			out.write("<input type=\"hidden\" name=\"" + paramName + "\" value=\"" + 
					rc.getExpectedRequestId() + "\" />");
		} catch (IOException e) {
			throw new JspException("RequestIdTag", e);
		}
		return SKIP_BODY;
	}

	public int doEndTag() {
		return EVAL_PAGE;
	}
}
