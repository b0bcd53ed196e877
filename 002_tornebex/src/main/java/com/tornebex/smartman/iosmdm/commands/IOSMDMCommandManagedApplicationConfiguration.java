/*
 * Builds a ManagedApplicationConfiguration request that lists app identifiers under Identifiers in
 * the Command dict. The public constructor derives the list from a device's installed apps and
 * keeps only those whose status is "Managed". The protected constructors start with an empty list
 * or use a caller-supplied list.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.iosmdm.DeviceDTOWithApps;

import java.util.ArrayList;
import java.util.List;

public class IOSMDMCommandManagedApplicationConfiguration extends IOSMDMAbstractCommand {
	/**
	 * Compared exactly and case-sensitively with each app's status.
	 */
	private static final String STATUS_MANAGED = "Managed";

	private static final String PARAM_IDENTIFIERS = "Identifiers";

	private List<String> managedApps;

	protected IOSMDMCommandManagedApplicationConfiguration(String commandUUID) {
		super(commandUUID);
		this.managedApps = new ArrayList<>();
	}

	/**
	 * device and its installed-app list must not be null. Apps with any other status, or a null
	 * status, are left out. For statuses Managed, Unmanaged, Managed, the list holds the first and
	 * third identifiers in that order.
	 */
	public IOSMDMCommandManagedApplicationConfiguration(String commandUUID, DeviceDTOWithApps device) {
		super(commandUUID);
		this.managedApps = new ArrayList<>();
		for (InstalledAppDTO app : device.getInstalledApps()) {
			if (STATUS_MANAGED.equals(app.getStatus())) {
				managedApps.add(app.getIdentifier());
			}
		}
	}

	/**
	 * The caller's list is stored by reference, so later changes to it show up in the XML.
	 */
	protected IOSMDMCommandManagedApplicationConfiguration(String commandUUID, List<String> managedApps) {
		super(commandUUID);
		this.managedApps = managedApps;
	}

	@Override
	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "ManagedApplicationConfiguration");
		KeyObjectElement queriesElement = new KeyObjectElement(PARAM_IDENTIFIERS, managedApps);
		commandDict.addChild(requestTypeElement);
		commandDict.addChild(queriesElement);
		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}

	/**
	 * Prints the XML for a sample list of two identifiers, built with the list-taking constructor.
	 */
	public static void main(String[] args) throws Exception {

		List<String> q = new ArrayList<>();
		q.add("com.dalvavio.mobilecontrol.client");
		q.add("de.dialogs.smartman");
		IOSMDMCommandManagedApplicationConfiguration command = new IOSMDMCommandManagedApplicationConfiguration(
				"123-456-789", q);
		System.out.println(command.requestToPlistXml());

	}

}
