/*
 * Remote EJB business interface for a filtered lookup of BES devices per customer and for
 * importing chosen results into a device template and group.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.BESLookupFilter;
import com.tornebex.smartman.data.bo.BESLookupResult;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.exception.BESDeviceImportException;
import com.tornebex.smartman.data.bo.exception.BESLookupException;
import com.tornebex.smartman.data.bo.exception.BESMisconfiguredException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface BESLookupBo extends EJBObject {
	List<BESLookupResult> getList(Integer customerId, BESLookupFilter filter) throws BESMisconfiguredException, BESLookupException, RemoteException;
	
	/**
	 * Accepts the same BESLookupResult type that getList returns, so lookup results can be passed
	 * straight back for import.
	 */
	void importDevices(Integer customerId, List<BESLookupResult> devices, DeviceTemplate deviceTemplate, DeviceGroup deviceGroup, String user) throws BESDeviceImportException, RemoteException;
}
