/*
 * Wraps the remote BES lookup bean so callers can list BES lookup results for a customer and
 * import chosen ones as devices. The constructor looks up the bean's home in JNDI and creates one
 * bean instance, which every later call on this wrapper reuses. Lookup and creation failures
 * become this package's CreateException. Remote failures during calls become an unchecked
 * IllegalStateException, while the bean's own checked exceptions reach the caller unchanged.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.BESLookupFilter;
import com.tornebex.smartman.data.bo.BESLookupResult;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.exception.BESDeviceImportException;
import com.tornebex.smartman.data.bo.exception.BESLookupException;
import com.tornebex.smartman.data.bo.exception.BESMisconfiguredException;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.interfaces.BESLookupBo;
import com.tornebex.smartman.data.bo.interfaces.BESLookupBoHome;

import java.rmi.RemoteException;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BESLookupBO {

	private static final Log logger = LogFactory.getLog(BESLookupBO.class.getPackage().getName());
	
	/**
	 * Set once in the constructor; if construction throws, no wrapper exists, so the methods never
	 * run without it.
	 */
	private BESLookupBo bo;
	
	public BESLookupBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			Object objref = ctx.lookup("ejb/BESLookupBo");
			// The JNDI result is narrowed, not cast, because a remote reference under RMI-IIOP may
			// not be castable directly to the home interface.
			BESLookupBoHome home = (BESLookupBoHome)PortableRemoteObject.narrow(objref, BESLookupBoHome.class);
			bo = home.create();
		} catch (RemoteException e) {
			// All three failure kinds get the same message and keep the original exception as
			// cause.
			throw new CreateException("Could not create BES lookup bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create BES lookup bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create BES lookup bo", e);
		}
	}
	
	public List<BESLookupResult> getList(Integer customerId, BESLookupFilter filter) throws BESLookupException, BESMisconfiguredException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Passes the caller's result list, template, group and importer name to the bean in one remote
	 * call; import failures surface as BESDeviceImportException.
	 */
	public void importDevices(Integer customerId, List<BESLookupResult> results, DeviceTemplate template, DeviceGroup deviceGroup, String importedBy) throws BESDeviceImportException {
		try {
			bo.importDevices(customerId, results, template, deviceGroup, importedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
}
