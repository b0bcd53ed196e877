/*
 * Client-side wrapper around the TrafficCounterBo enterprise bean for reading the traffic counters
 * of one customer. The constructor resolves the bean once through JNDI and keeps it. Every read
 * method forwards its arguments unchanged to that same reference.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.TrafficCounter;
import com.tornebex.smartman.data.bo.TrafficCounterSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TrafficCounterNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.TrafficCounterBo;
import com.tornebex.smartman.data.bo.interfaces.TrafficCounterBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TrafficCounterBO {
	
	public static final String TYPE_WIFI = "wifi";
	
	public static final String TYPE_GSM = "gsm";
	
	public static final String TYPE_GSM_ROAMING = "gsm_roaming";
	
    private TrafficCounterBo bo;
	
	/**
	 * Construction fails at once: a missing JNDI name, a remote failure and a bean creation
	 * failure all become the project's CreateException with the same message, so no instance
	 * exists without a bean.
	 */
	public TrafficCounterBO() throws CreateException
	{
		try {
			final Context context = new InitialContext();
	        Object obj = context.lookup("ejb/TrafficCounterBo");
	        // narrow is needed for RMI-IIOP references, where a plain cast of the looked-up object
	        // may fail.
	        final TrafficCounterBoHome home = (TrafficCounterBoHome)PortableRemoteObject.narrow(obj, TrafficCounterBoHome.class);
	        bo = home.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create traffic counter bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create traffic counter bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create traffic counter bo", e);
		}
	}
	
	public TrafficCounter[] getList(final Integer customerId, final TrafficCounterSortFilter filter) throws PersistenceException, UnknownException
	{
		try {
			// The customerId and filter go straight to the bean. PersistenceException and
			// UnknownException propagate as declared, while RemoteException becomes an unchecked
			// IllegalStateException.
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public long getCount(final Integer customerId, final TrafficCounterSortFilter filter) throws PersistenceException, UnknownException
	{
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public TrafficCounter getDetailed(final Integer customerId, final Integer id) throws TrafficCounterNotFoundException, PersistenceException, UnknownException
	{
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
