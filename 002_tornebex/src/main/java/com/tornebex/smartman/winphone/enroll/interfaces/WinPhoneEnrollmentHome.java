/*
 * Home interface that creates one enrollment bean per HTTP session id. It also holds the bean's
 * global and component-local JNDI names.
 */
package com.tornebex.smartman.winphone.enroll.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WinPhoneEnrollmentHome extends EJBHome {
	
	public static final String JNDI_NAME = "ejb/WinPhoneEnrollment";
	public static final String COMP_NAME = "java:comp/env/ejb/WinPhoneEnrollment";
	
	public WinPhoneEnrollment create(String httpSessionId) throws CreateException, RemoteException;
}
