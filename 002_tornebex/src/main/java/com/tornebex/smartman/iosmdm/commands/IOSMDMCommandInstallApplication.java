/*
 * Builds an InstallApplication request for an app given either by a manifest URL or by a numeric
 * store ID. Each constructor sets only one of the two sources. requestToPlistXml writes that
 * source and a ManagementFlags integer built from two boolean options. For store apps with
 * useAppAssignmentVpp set, it also adds an Options dict with PurchaseMethod 1. If neither source
 * is set, it logs an error and returns null instead of XML.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.GenericPlistType;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IOSMDMCommandInstallApplication extends IOSMDMAbstractCommand {

	private static final Log logger = LogFactory.getLog(IOSMDMCommandInstallApplication.class);

	private static final String PARAM_ITUNESSTOREID = "iTunesStoreID";
	private static final String PARAM_MANIFESTURL = "ManifestURL";
	private static final String PARAM_MANAGEMENTFLAGS = "ManagementFlags";
	private static final String PARAM_OPTIONS = "Options";
	private static final String PARAM_PURCHASEMETHOD = "PurchaseMethod";

	/**
	 * Bit values OR-ed into ManagementFlags; each boolean option sets its own bit.
	 */
	private static final int MANAGEMENTFLAG_REMOVEWITHMDMPROFILE = 1;
	private static final int MANAGEMENTFLAG_PREVENTBACKUP = 4;

	// VPP app assignment
	private static final int PURCHASEMETHOD_VPP_APP_ASSIGNMENT = 1;

	private String manifestUrl;
	private Long appStoreId;
	private Boolean removeWithMdmProfile;
	private Boolean preventBackup;
	/**
	 * Defaults to false, so the manifest URL constructor never adds the Options dict.
	 */
	private Boolean useAppAssignmentVpp = false;

	public IOSMDMCommandInstallApplication(String commandUUID, String manifestUrl, boolean removeWithMdmProfile,
			boolean preventBackup) {
		super(commandUUID);
		this.manifestUrl = manifestUrl;
		this.removeWithMdmProfile = removeWithMdmProfile;
		this.preventBackup = preventBackup;
	}

	public IOSMDMCommandInstallApplication(String commandUUID, Long appStoreId, boolean removeWithMdmProfile,
			boolean preventBackup, boolean useAppAssignmentVpp) {
		super(commandUUID);
		this.appStoreId = appStoreId;
		this.removeWithMdmProfile = removeWithMdmProfile;
		this.preventBackup = preventBackup;
		this.useAppAssignmentVpp = useAppAssignmentVpp;
	}

	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "InstallApplication");
		commandDict.addChild(requestTypeElement);

		// manifestUrl is checked first and takes precedence if both sources are set.
		if (manifestUrl != null) {
			KeyObjectElement manifestUrlElement = new KeyObjectElement(PARAM_MANIFESTURL, manifestUrl);
			commandDict.addChild(manifestUrlElement);
		} else if (appStoreId != null) {
			// The ID is wrapped as an explicit integer type built from its decimal string, so the
			// Long is written as a plist integer.
			KeyObjectElement iTunesStoreIdElement = new KeyObjectElement(PARAM_ITUNESSTOREID, new GenericPlistType("integer", appStoreId.toString()));
			commandDict.addChild(iTunesStoreIdElement);
		} else {
			logger.error("neither manifestUrl nor appStoreId are set, returning null");
			// Callers get null here rather than an exception.
			return null;
		}

		// Example: removeWithMdmProfile and preventBackup both true give 1 | 4 = 5; only
		// preventBackup gives 4; neither gives 0, which is still written.
		int mgmtFlag = 0;
		// Both constructors assign these from primitive booleans, so unboxing never meets null.
		if (removeWithMdmProfile) {
			mgmtFlag |= MANAGEMENTFLAG_REMOVEWITHMDMPROFILE;
		}
		if (preventBackup) {
			mgmtFlag |= MANAGEMENTFLAG_PREVENTBACKUP;
		}

		KeyObjectElement flags = new KeyObjectElement(PARAM_MANAGEMENTFLAGS, new Integer(mgmtFlag));
		commandDict.addChild(flags);

		// Only the store ID constructor can set this to true.
		if (useAppAssignmentVpp) {
			Dict optionsDict = new Dict(PARAM_OPTIONS, null);
			KeyObjectElement purchaseMethod = new KeyObjectElement(PARAM_PURCHASEMETHOD,
					PURCHASEMETHOD_VPP_APP_ASSIGNMENT);
			optionsDict.addChild(purchaseMethod);
			commandDict.addChild(optionsDict);
		}

		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}

}
