/*
 * Turns persistence entities into single-line audit text of the form
 * "ClassName=[label=value,label=value,...]", with nested blocks and lists inside the brackets.
 * Each public log* method builds its string in a StringBuilder. dumpClassName opens the block, the
 * dumpValue overloads append a label, a value and a comma, and deleteLastComma drops the final
 * comma before a closing bracket. Nested collections are written only when the matching flag on
 * AuditLoggerToStringBuilder.getInstance() is on, and customer and device properties must also
 * pass a per-item whitelist there. Composite loggers call the child loggers (logTransition calls
 * logDevice, which calls logDeviceGroup and logOsDTO), so whether a child's text ends with a comma
 * decides how the parent separates and closes it.
 */
package com.tornebex.smartman.tools.auditlogger;

import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.persistence.hibernate.ClientCommand;
import com.tornebex.smartman.persistence.hibernate.ClientCommandParameter;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteria;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteriaSet;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolation;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolationAction;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolationHistory;
import com.tornebex.smartman.persistence.hibernate.Customer;
import com.tornebex.smartman.persistence.hibernate.CustomerProperty;
import com.tornebex.smartman.persistence.hibernate.Device;
import com.tornebex.smartman.persistence.hibernate.DeviceGroup;
import com.tornebex.smartman.persistence.hibernate.DeviceInformation;
import com.tornebex.smartman.persistence.hibernate.DeviceProperty;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplate;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplateProperty;
import com.tornebex.smartman.persistence.hibernate.DownloadCode;
import com.tornebex.smartman.persistence.hibernate.File;
import com.tornebex.smartman.persistence.hibernate.IOSMDMBootstrap;
import com.tornebex.smartman.persistence.hibernate.IOSMDMCommand;
import com.tornebex.smartman.persistence.hibernate.InstalledApp;
import com.tornebex.smartman.persistence.hibernate.InstalledAppProcess;
import com.tornebex.smartman.persistence.hibernate.InstalledCertificate;
import com.tornebex.smartman.persistence.hibernate.InstalledProfile;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommand;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommandParameter;
import com.tornebex.smartman.persistence.hibernate.OmaDmProfile;
import com.tornebex.smartman.persistence.hibernate.OmaDsSyncSource;
import com.tornebex.smartman.persistence.hibernate.Os;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObject;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObjectProperty;
import com.tornebex.smartman.persistence.hibernate.RedemptionCode;
import com.tornebex.smartman.persistence.hibernate.ServerCommand;
import com.tornebex.smartman.persistence.hibernate.ServerCommandParameter;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTask;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTaskProperty;
import com.tornebex.smartman.persistence.hibernate.TrafficCounter;
import com.tornebex.smartman.persistence.hibernate.Transition;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Every member is static and every field is a final String constant, so no call changes shared
 * state. The output depends only on the entity passed in and on the flags read from
 * AuditLoggerToStringBuilder at the moment of the call.
 */
public class AuditLoggerHelper {

	/**
	 * The separator that every dumpValue overload appends after its value; deleteLastComma removes
	 * exactly one of these before a closing bracket.
	 */
	private static final String COMMA = ",";
	/**
	 * Each label ends with "=" so that dumpValue only has to concatenate label, value and COMMA.
	 * These texts appear verbatim in the audit lines, so changing one changes the logged format.
	 */
	private static final String FIELD_CUSTOMERID = "customerID=";
	private static final String FIELD_DESCRIPTION = "description=";
	private static final String FIELD_ID = "id=";
	private static final String FIELD_IDENTIFIER = "identifier=";
	private static final String FIELD_FOREIGNID = "foreognID=";
	private static final String FIELD_NAME = "name=";
	private static final String FIELD_TYPE = "type=";
	private static final String FIELD_PLATFORM = "platform=";
	private static final String FIELD_MANAGED = "managed=";
	private static final String FIELD_COMPLIANT = "compliant=";
	private static final String FIELD_PROP_KEY = "key=";
	private static final String FIELD_PROP_VALUE = "value=";
	/**
	 * Same text as FIELD_TYPE, and FIELD_PROP_VALUE has the same text as FIELD_VALUE, so the
	 * output cannot tell which constant produced an entry.
	 */
	private static final String FIELD_PROP_TYPE = "type=";
	private static final String FIELD_VERSION = "version=";
	private static final String FIELD_INTERNAL_VERSION = "internalVersion=";
	private static final String FIELD_RESULT = "result=";
	private static final String FIELD_POSITION = "position=";
	private static final String FIELD_NUMERICVALUE = "numericValue=";
	private static final String FIELD_TEXTVALUE = "textValue=";
	private static final String FIELD_VALUE = "value=";
	private static final String FIELD_INFO = "info=";
	private static final String FIELD_CREATEDBY = "createdBy=";
	private static final String FIELD_UID = "uid=";
	private static final String FIELD_UUID = "uuid=";
	private static final String FIELD_UDID = "udid=";
	private static final String FIELD_RCSOBJECTID = "rcsObjectID=";
	private static final String FIELD_ENFORCE = "enforce=";
	private static final String FIELD_INVISIBLE = "invisible=";
	private static final String FIELD_CODE = "code=";
	private static final String FIELD_WIZARDTYPES = "wizardType=";
	private static final String FIELD_PREDECESSOR_CONDITION = "predecessorCondition=";
	/**
	 * These six platform labels are used by logComplianceCriteriaSet, one for each per-platform
	 * enabled value of a criteria set.
	 */
	private static final String FIELD_ANDROIDENABLED = "android=";
	private static final String FIELD_BLACKBERRYENABLED = "blackberry=";
	private static final String FIELD_IOSENABLED = "ios=";
	private static final String FIELD_SYBIANENABLED = "symbian=";
	private static final String FIELD_WINMOBILEENABLED = "winmobile=";
	private static final String FIELD_WINPHONEENABLED = "winphone=";
	private static final String FIELD_SIZE = "size=";
	private static final String FIELD_FILE = "file=";
	private static final String FIELD_MIMETYPE = "mimeType=";
	private static final String FIELD_APPSIZE = "appSize=";
	private static final String FIELD_APPDATA = "appData=";
	private static final String FIELD_MANAGEMENTFLAGS = "flags=";
	private static final String FIELD_STATUS = "status=";
	private static final String FIELD_PARAMETER = "parameter=";
	private static final String FIELD_URL = "url=";
	private static final String FIELD_TRANSITIONID = "transitionID=";
	private static final String FIELD_MONTH = "month=";
	private static final String FIELD_YEAR = "year=";
	private static final String FIELD_MONTHSUM = "monthSum=";
	private static final String FIELD_PACKAGENAME = "packageName=";
	private static final String FIELD_SCHEDULEDDATE = "scheduledDate=";
	private static final String FIELD_EXECUTIONDATE = "executionDate=";
	private static final String FIELD_ERRORCODE = "errorCode=";
	private static final String FIELD_ISSUERDN = "issuerDN=";
	private static final String FIELD_SUBJECTDN = "subjectDN=";
	private static final String FIELD_FINGERPRINTSHA1 = "fingerprintSHA1=";
	private static final String FIELD_COMMONNAME = "commonName=";
	private static final String FIELD_VALIDFROM = "validFrom=";
	private static final String FIELD_VALIDTO = "validTo=";
	private static final String FIELD_RESULTVALUE = "resultValue=";
	private static final String FIELD_NODE = "node=";
	private static final String FIELD_RCSMOREF = "rcsMoRef=";
	private static final String FIELD_RCSMOENCODEB64 = "rcsMoEncodeB64=";
	private static final String FIELD_FORMAT = "format=";
	private static final String FIELD_LASTANCHORSERVER = "lastAnchorServer=";
	private static final String FIELD_SYNCSOURCE = "syncSource=";
	private static final String FIELD_SYNCSTART = "syncStart=";
	private static final String FIELD_SYNCSTOP = "syncEnd=";

	// (SubStructure) fields
	private static final String TECHNICAL_CONTACT = "technicalContact=[";
	/**
	 * The contact labels are written inside the "technicalContact=[" block that logCustomer opens,
	 * and that block is written regardless of any flag.
	 */
	private static final String TECHNICAL_CONTACT_FIRST_NAME = "firstname=";
	private static final String TECHNICAL_CONTACT_LAST_NAME = "lastname=";
	private static final String TECHNICAL_CONTACT_EMAIL = "email=";
	private static final String TECHNICAL_CONTACT_PHONENUMBER = "phonenumber=";
	private static final String TECHNICAL_CONTACT_MOBILE_PHONENUMBER = "mobile phonenumber=";

	/**
	 * Every SET_ label ends with "[" and opens a list; the method that appends it must append "]"
	 * itself after deleteLastComma has removed the comma left by the last item. With no items the
	 * list renders as "label=[]", because deleteLastComma leaves a builder ending in "["
	 * untouched.
	 */
	private static final String SET_CLIENTCOMMANDPARAMETER = "clientCommandParameter=[";
	private static final String SET_COMPLIANCE_VIOLATION_ACTIONS = "complianceViolationActions=[";
	private static final String SET_COMPLIANCE_CRITERIAS = "complianceCriteria=[";
	private static final String SET_COMPLIANCE_VIOLATION_HISTORIES = "complianceViolationHistories=[";
	private static final String SET_CUSTOMER_PROPERTIES = "customerProperties=[";
	private static final String SET_DEVICE_PROPERTIES = "deviceProperties=[";
	private static final String SET_DEVICE_GROUPS = "deviceGroups=[";
	private static final String SET_INSTALLED_APPS = "installedApps=[";
	private static final String SET_DEVICE_INFORMATION = "deviceInformation=[";
	private static final String SET_INSTALLED_CERTIFICATES = "installedCertificates=[";
	private static final String SET_INSTALLED_PROFILES = "installedProfiles=[";
	private static final String SET_DEVICE_TEMPLATE_PROPERTIES = "deviceTemplateProperties=[";
	private static final String SET_INSTALLED_APP_PROZESSES = "installedAppProzesses=[";
	private static final String SET_OMADM_COMMAND_PARAMETER = "omaDmCommandParameters=[";
	private static final String SET_OS = "os=[";
	private static final String SET_RELATED_CUSTOMERS = "relatedCustomers=[";
	private static final String SET_RCSMANAGEDOBJECT_PROPERTIES = "rcsManagedObjectProperties=[";
	private static final String SET_REDEMPTIONCODES = "redemptionCodes=[";
	private static final String SET_SERVERCOMMAND_PARAMETERS = "servercommandParameters=[";
	private static final String SET_TASKBUNDLETASK_PROPERTIES = "tastBundleTaskProperties=[";
	private static final String SET_DOWNLOADCODES = "downloadCodes=[";

	/**
	 * Writes the command's own values, then, when the client-command-parameter flag is on, every
	 * parameter in list order. Parameters get no separator of their own, and the trailing comma of
	 * each parameter's last value keeps them apart. Example: parameters (a,1,x,0) and (b,2,y,1)
	 * give
	 * "clientCommandParameter=[name=a,numericValue=1,textValue=x,position=0,name=b,numericValue=2,textValue=y,position=1]".
	 */
	public static String logClientCommand(ClientCommand clientCommand) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(clientCommand));
		sb.append(dumpValue(FIELD_ID, clientCommand.getId()));
		sb.append(dumpValue(FIELD_NAME, clientCommand.getName()));
		sb.append(dumpValue(FIELD_TYPE, clientCommand.getType()));
		sb.append(dumpValue(FIELD_FOREIGNID, clientCommand.getForeignId()));
		sb.append(dumpValue(FIELD_RESULT, clientCommand.getResult()));
		sb.append(dumpValue(FIELD_POSITION, clientCommand.getPosition()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogClientCommandParameterActive()) {
			// A null list and an empty list both give "clientCommandParameter=[]", since nothing
			// is appended between the label and the closing bracket.
			List<ClientCommandParameter> ccpl = clientCommand.getParameter();
			sb.append(SET_CLIENTCOMMANDPARAMETER);
			if (ccpl != null && ccpl.size() > 0) {
				for (ClientCommandParameter ccp : ccpl) {
					sb.append(logClientCommandParameter(ccp));
				}
			}
			// deleteLastComma returns a new builder when it strips a comma, so the reassignment is
			// required; calling it without assigning would leave the comma in place.
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End) ----------------------------------------
		return sb.toString();
	}

	/**
	 * Returns four labelled values, each followed by a comma, with no class prefix and no
	 * brackets. The final comma is kept, and logClientCommand relies on it to separate consecutive
	 * parameters.
	 */
	public static String logClientCommandParameter(
			ClientCommandParameter clientCommandParameter) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_NAME, clientCommandParameter.getName()));
		sb.append(dumpValue(FIELD_NUMERICVALUE,
				clientCommandParameter.getNumericValue()));
		sb.append(dumpValue(FIELD_TEXTVALUE,
				clientCommandParameter.getTextValue()));
		sb.append(dumpValue(FIELD_POSITION, clientCommandParameter.getPosition()));
		return sb.toString();
	}

	/**
	 * Writes a criterion as raw "platform:key=value,". When the violation-action flag is on, it
	 * then adds "complianceViolationActions=[k1:v1,k2:v2]". Example: platform android, key pwLen,
	 * value 6 and one action lock:1 give "android:pwLen=6,complianceViolationActions=[lock:1]".
	 * With no actions the list is "complianceViolationActions=[]".
	 */
	public static String logComplianceCriteria(
			ComplianceCriteria complianceCriteria) {
		StringBuilder sb = new StringBuilder();
		sb.append(complianceCriteria.getPlatform());
		sb.append(":");
		sb.append(complianceCriteria.getCriteriaKey());
		sb.append("=");
		sb.append(complianceCriteria.getValue());
		sb.append(COMMA);
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogComplianceViolationActionActive()) {
			// Actions come from a Set, so their order in the text follows the set's iteration
			// order and not any stored position.
			Set<ComplianceViolationAction> set = complianceCriteria
					.getActions();
			sb.append(SET_COMPLIANCE_VIOLATION_ACTIONS);
			if (set != null && set.size() > 0) {
				for (ComplianceViolationAction cva : set) {
					sb.append(logComplianceViolationAction(cva));
					sb.append(COMMA);
				}

			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End) --------------------------
		return sb.toString();
	}

	/**
	 * Writes id, name, customer id, description and the six per-platform enabled values. When the
	 * criteria flag is on, it adds each criterion in parentheses, then closes the block. Example
	 * with one criterion that has no actions:
	 * "ComplianceCriteriaSet=[id=...,winphone=...,complianceCriteria=[(android:pwLen=6,complianceViolationActions=[])]]".
	 */
	public static String logComplianceCriteriaSet(
			ComplianceCriteriaSet complianceCriteriaSet) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(complianceCriteriaSet));
		sb.append(dumpValue(FIELD_ID, complianceCriteriaSet.getId()));
		sb.append(dumpValue(FIELD_NAME, complianceCriteriaSet.getName()));
		sb.append(dumpValue(FIELD_CUSTOMERID,
				complianceCriteriaSet.getCustomerId()));
		sb.append(dumpValue(FIELD_DESCRIPTION,
				complianceCriteriaSet.getDescription()));
		sb.append(dumpValue(FIELD_ANDROIDENABLED,
				complianceCriteriaSet.getAndroidEnabled()));
		sb.append(dumpValue(FIELD_BLACKBERRYENABLED,
				complianceCriteriaSet.getBlackBerryEnabled()));
		sb.append(dumpValue(FIELD_IOSENABLED,
				complianceCriteriaSet.getIOSEnabled()));
		sb.append(dumpValue(FIELD_SYBIANENABLED,
				complianceCriteriaSet.getSymbianEnabled()));
		sb.append(dumpValue(FIELD_WINMOBILEENABLED,
				complianceCriteriaSet.getWinMobileEnabled()));
		sb.append(dumpValue(FIELD_WINPHONEENABLED,
				complianceCriteriaSet.getWinPhoneEnabled()));
		// Sub-Object (Start) ----------------------------
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogComlianceCriteriaActive()) {
			Set<ComplianceCriteria> set = complianceCriteriaSet.getCriteria();

			sb.append(SET_COMPLIANCE_CRITERIAS);
			if (set != null && set.size() > 0) {
				for (ComplianceCriteria complianceCriteria : set) {
					// Parentheses mark each criterion because a criterion's own text contains
					// commas, so the comma between items alone would not show where one criterion
					// ends.
					sb.append("(");
					sb.append(logComplianceCriteria(complianceCriteria));
					sb.append(")");
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End) ------------------------
		sb.append("]"); // End the class information string
		return sb.toString();
	}

	/**
	 * Writes id, type and info. When the history flag is on, it adds each history as a complete
	 * block, separated by commas. Example with one history:
	 * "ComplianceViolation=[id=5,type=1,info=y,complianceViolationHistories=[ComplianceViolationHistory=[type=2,info=x,createdBy=admin]]]".
	 */
	public static String logComplianceViolation(
			ComplianceViolation complianceViolation) {

		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(complianceViolation));
		sb.append(dumpValue(FIELD_ID, complianceViolation.getId()));
		sb.append(dumpValue(FIELD_TYPE, complianceViolation.getType()));
		sb.append(dumpValue(FIELD_INFO, complianceViolation.getInfo()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogComplianceViolationHistoryActive()) {
			Set<ComplianceViolationHistory> set = complianceViolation
					.getHistory();
			sb.append(SET_COMPLIANCE_VIOLATION_HISTORIES);
			if (set != null && set.size() > 0) {
				for (ComplianceViolationHistory cvh : set) {
					sb.append(logComplianceViolationHistory(cvh));
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End) ------------------------
		sb.append("]"); // Closing brackets for structure
		return sb.toString();
	}

	public static String logComplianceViolationAction(
			ComplianceViolationAction complianceViolationAction) {
		StringBuilder sb = new StringBuilder();
		sb.append(complianceViolationAction.getActionKey());
		sb.append(":");
		sb.append(complianceViolationAction.getValue());
		return sb.toString();
	}

	/**
	 * Returns a closed block of its own, so callers only have to separate entries with a comma.
	 * deleteLastComma drops the comma after createdBy before the "]".
	 */
	public static String logComplianceViolationHistory(
			ComplianceViolationHistory complianceViolationHistory) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(complianceViolationHistory));
		sb.append(dumpValue(FIELD_TYPE, complianceViolationHistory.getType()));
		sb.append(dumpValue(FIELD_INFO, complianceViolationHistory.getInfo()));
		sb.append(dumpValue(FIELD_CREATEDBY,
				complianceViolationHistory.getCreatedBy()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Writes id, name and description, then a "technicalContact=[...]" block of five contact
	 * values that is written regardless of flags. When the customer-property flag is on, it adds
	 * only the properties that isCustomerPropWhiteListed accepts. Example: properties a:1 and b:2,
	 * where only a passes, give "customerProperties=[a:1]". If none passes, or the set is null or
	 * empty, the list is "customerProperties=[]".
	 */
	public static String logCustomer(Customer customer) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(customer));
		sb.append(dumpValue(FIELD_ID, customer.getId()));
		sb.append(dumpValue(FIELD_NAME, customer.getName()));
		sb.append(dumpValue(FIELD_DESCRIPTION, customer.getDescription()));
		// Sub-Object (Start)
		sb.append(TECHNICAL_CONTACT);
		sb.append(dumpValue(TECHNICAL_CONTACT_FIRST_NAME,
				customer.getTechnicalContactForename()));
		sb.append(dumpValue(TECHNICAL_CONTACT_LAST_NAME,
				customer.getTechnicalContactSurname()));
		sb.append(dumpValue(TECHNICAL_CONTACT_EMAIL,
				customer.getTechnicalContactEmail()));
		sb.append(dumpValue(TECHNICAL_CONTACT_PHONENUMBER,
				customer.getTechnicalContactPhoneNumber()));
		sb.append(dumpValue(TECHNICAL_CONTACT_MOBILE_PHONENUMBER,
				customer.getTechnicalContactMobilePhoneNumber()));
		// Strips the comma after the mobile number so the contact block closes as "...,mobile
		// phonenumber=X]"; the comma appended after the "]" separates that block from the
		// properties list.
		sb = deleteLastComma(sb);
		// Sub-Object (End)
		sb.append("]");
		sb.append(",");
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogCustomerPropertiesActive()) {
			Set<CustomerProperty> set = customer.getProperties();

			sb.append(SET_CUSTOMER_PROPERTIES);
			if (set != null && set.size() > 0) {
				for (CustomerProperty prop : set) {
					// The whitelist is asked once for each property at log time, so a property
					// outside it never reaches the audit text, even with the property flag on.
					if (AuditLoggerToStringBuilder.getInstance()
							.isCustomerPropWhiteListed(prop)) {
						sb.append(logCustomerProperty(prop));
						sb.append(",");
					}
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb.append("]"); // Closing brackets for the class information
		return sb.toString();
	}

	/**
	 * Writes "key:value" with no label and no trailing comma, and the caller adds the separator. A
	 * null key or value appears as "null", since StringBuilder.append writes null references that
	 * way.
	 */
	public static String logCustomerProperty(CustomerProperty customerProperty) {
		StringBuilder sb = new StringBuilder();
		sb.append(customerProperty.getPropertyKey());
		sb.append(":");
		sb.append(customerProperty.getValue());
		return sb.toString();
	}

	/**
	 * Writes the scalar values, an optional OS block, managed and compliant, every group block,
	 * and then up to five flag-gated lists in a fixed order: device properties, installed apps,
	 * device information, installed certificates and installed profiles. Every list except
	 * profiles ends with "]," so the next can follow directly. The device must not be null,
	 * because dumpClassName calls getClass on it.
	 */
	public static String logDevice(Device device) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(device));
		sb.append(dumpValue(FIELD_ID, device.getId()));
		sb.append(dumpValue(FIELD_CUSTOMERID, device.getCustomerId()));
		sb.append(dumpValue(FIELD_NAME, device.getName()));
		sb.append(dumpValue(FIELD_DESCRIPTION, device.getDescription()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance().isLogOsActive()) {
			// logOsDTO returns a closed block named after the runtime class of getOsDTO() and with
			// no trailing comma. The COMMA that follows is appended whether or not the OS flag is
			// on. getOsDTO() must be non-null when the flag is on.
			sb.append(logOsDTO(device.getOsDTO()));
		}
		// Sub-Object (End)
		sb.append(COMMA);
		sb.append(dumpValue(FIELD_MANAGED, device.getManaged()));
		sb.append(dumpValue(FIELD_COMPLIANT, device.getCompliant()));
		// Sub-Object (Start)
		Set<DeviceGroup> setGroups = device.getGroup();
		// Groups are not gated by a flag, unlike the other sub-objects. Each group is a complete
		// closed block from logDeviceGroup, appended in the set's iteration order.
		if (setGroups != null && setGroups.size() > 0)
		{
			for (DeviceGroup group : setGroups) {
				sb.append(logDeviceGroup(group));
			}
		}

		// Sub-Object (End)
		sb.append(COMMA);
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogDevicePropertiesActive()) {
			Set<DeviceProperty> set = device.getDeviceProperties();
			sb.append(SET_DEVICE_PROPERTIES);
			if (set != null && set.size() > 0) {
				for (DeviceProperty devProp : set) {
					// The same per-item whitelist rule as for customer properties applies, here
					// through isDevicePropWhiteListed. Each accepted property is written as
					// "type:key=value" and followed by a comma.
					if (AuditLoggerToStringBuilder.getInstance()
							.isDevicePropWhiteListed(devProp)) {
						sb.append(logDeviceProperty(devProp));
						sb.append(",");
					}
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
			sb.append(",");
		}

		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogInstalledAppsActive()) {
			Set<InstalledApp> set = null;
			sb.append(SET_INSTALLED_APPS);
			if (set != null && set.size() > 0) {
				for (InstalledApp app : set) {
					sb.append("(");
					sb.append(logInstalledApp(app));
					sb.append(")");

					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
			sb.append(",");
		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogDeviceInformationActive()) {
			// Each entry is wrapped in parentheses because logDeviceInformation returns several
			// comma-separated values; an entry looks like "(id=7,key=model,type=X1)".
			Set<DeviceInformation> set = device.getDeviceInformation();
			sb.append(SET_DEVICE_INFORMATION);
			if (set != null && set.size() > 0) {
				for (DeviceInformation info : set) {
					sb.append("(");
					sb.append(logDeviceInformation(info));
					sb.append(")");
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
			sb.append(",");
		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogInstalledCertificatesActive()) {
			// Each certificate is wrapped in parentheses because its text holds seven
			// comma-separated values.
			Set<InstalledCertificate> set = device.getInstalledCertificates();
			sb.append(SET_INSTALLED_CERTIFICATES);
			if (set != null && set.size() > 0) {
				for (InstalledCertificate cert : set) {
					sb.append("(");
					sb.append(logInstalledCertificate(cert));
					sb.append(")");
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
			sb.append(",");
		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogInstalledProfilesActive()) {
			// Profiles are the last list, so no comma follows their "]", and each profile is
			// wrapped in parentheses like the other multi-value entries.
			Set<InstalledProfile> set = device.getInstalledProfiles();
			sb.append(SET_INSTALLED_PROFILES);
			if (set != null && set.size() > 0) {
				for (InstalledProfile prof : device.getInstalledProfiles()) {
					sb.append("(");
					sb.append(logInstalledProfile(prof));
					sb.append(")");
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb = deleteLastComma(sb);
		// The deleteLastComma before this bracket removes whatever comma the last written part
		// left. When every flagged list is off, that is the group COMMA. When profiles are off but
		// an earlier list ran, it is the "," after that list's "]". The block therefore closes as
		// "...]]".
		sb.append("]"); // End of class information
		return sb.toString();
	}
	/**
	 * Writes id, name, customer id and description. When the criteria-set flag is on, it adds
	 * summaries of the corporate and the employee criteria set (id, name and description only),
	 * not the full logComplianceCriteriaSet text. Both sets must be non-null then, because their
	 * getters are called directly. Example:
	 * "DeviceGroup=[id=3,name=Sales,customerID=1,description=d,complianceCriteriaSetCorporate=[id=10,name=C,description=c],complianceCriteriaSetEmployee=[id=11,name=E,description=e]]".
	 */
	public static String logDeviceGroup(DeviceGroup group)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(group));
		sb.append(dumpValue(FIELD_ID, group.getId()));
		sb.append(dumpValue(FIELD_NAME, group.getName()));
		sb.append(dumpValue(FIELD_CUSTOMERID, group.getCustomerId()));
		sb.append(dumpValue(FIELD_DESCRIPTION, group.getDescription()));
		//Sub-Object (Start)
		if(AuditLoggerToStringBuilder.getInstance().isLogComplianceCriteriaSetActive())
		{
			{
				// Corporate
				ComplianceCriteriaSet set = group.getComplianceCriteriaSetCorporate();
				// Uses its own label instead of dumpClassName, so the block names the role
				// (corporate) rather than the class; the employee summary below does the same.
				sb.append("complianceCriteriaSetCorporate=[");
				sb.append(dumpValue(FIELD_ID,set.getId()));
				sb.append(dumpValue(FIELD_NAME,set.getName()));
				sb.append(dumpValue(FIELD_DESCRIPTION,set.getDescription()));
				sb = deleteLastComma(sb);
				sb.append("]");
				sb.append(",");
						
			}
			{
				// Employee
				ComplianceCriteriaSet set = group.getComplianceCriteriaSetEmployee();
				sb.append("complianceCriteriaSetEmployee=[");
				sb.append(dumpValue(FIELD_ID,set.getId()));
				sb.append(dumpValue(FIELD_NAME,set.getName()));
				sb.append(dumpValue(FIELD_DESCRIPTION,set.getDescription()));
				sb = deleteLastComma(sb);
				sb.append("]");
			}
		}
		//Sub-Object (End)
		sb.append("]"); // End of class..
		return sb.toString();
	}

	/**
	 * Returns "id=..,key=..,type=.." with its last comma removed and no brackets; logDevice adds
	 * the parentheses around it.
	 */
	public static String logDeviceInformation(
			DeviceInformation deviceInformation) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_ID, deviceInformation.getId()));
		sb.append(dumpValue(FIELD_PROP_KEY,
				deviceInformation.getInformationKey()));
		// The information value is written under FIELD_PROP_TYPE, whose text is "type=".
		sb.append(dumpValue(FIELD_PROP_TYPE, deviceInformation.getValue()));
		sb = deleteLastComma(sb);
		return sb.toString();
	}

	/**
	 * Writes "type:key=value"; for example, type S, key color and value red give "S:color=red".
	 * There is no trailing comma, and logDevice adds the separators.
	 */
	public static String logDeviceProperty(DeviceProperty deviceProperty) {
		StringBuilder sb = new StringBuilder();
		sb.append(deviceProperty.getType());
		sb.append(":");
		sb.append(deviceProperty.getPropertyKey());
		sb.append("=");
		sb.append(deviceProperty.getValue());
		return sb.toString();
	}

	/**
	 * Writes id, name, customer id and description, then an optional OS block. When the
	 * template-property flag is on, it adds the template properties separated by commas, then
	 * closes the block.
	 */
	public static String logDeviceTemplate(DeviceTemplate deviceTemplate) {

		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(deviceTemplate));
		sb.append(dumpValue(FIELD_ID, deviceTemplate.getId()));
		sb.append(dumpValue(FIELD_NAME, deviceTemplate.getName()));
		sb.append(dumpValue(FIELD_CUSTOMERID, deviceTemplate.getCustomerId()));
		sb.append(dumpValue(FIELD_DESCRIPTION, deviceTemplate.getDescription()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance().isLogOsActive()) {
			sb.append(logOsDTO(deviceTemplate.getOsDTO()));
		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogDeviceTemplatePropertiesActive()) {
			Set<DeviceTemplateProperty> set = deviceTemplate
					.getDeviceTemplateProperties();
			sb.append(SET_DEVICE_TEMPLATE_PROPERTIES);
			if (set != null && set.size() > 0) {
				for (DeviceTemplateProperty deviceTemplateProperty : set) {
					sb.append(logDeviceTemplateProperty(deviceTemplateProperty));
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb.append("]"); // End of class information
		return sb.toString();
	}

	/**
	 * Uses the order "type=key:value", for example "S=color:red", with the separators swapped
	 * relative to logDeviceProperty's "type:key=value". Anything that reads both kinds must handle
	 * each shape.
	 */
	public static String logDeviceTemplateProperty(
			DeviceTemplateProperty deviceTemplateProperty) {

		StringBuilder sb = new StringBuilder();
		sb.append(deviceTemplateProperty.getType());
		sb.append("=");
		sb.append(deviceTemplateProperty.getPropertyKey());
		sb.append(":");
		sb.append(deviceTemplateProperty.getValue());
		return sb.toString();
	}

	/**
	 * Writes "id=..,url=..,code=..,transitionID=..," with no class prefix or brackets, keeping the
	 * comma after the last value; logTransition calls it once for each download code.
	 */
	public static String logDownloadCode(DownloadCode downloadCode) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_ID, downloadCode.getId()));
		sb.append(dumpValue(FIELD_URL, downloadCode.getUrl()));
		sb.append(dumpValue(FIELD_CODE, downloadCode.getCode()));
		sb.append(dumpValue(FIELD_TRANSITIONID, downloadCode.getTransitionId()));
		return sb.toString();
	}

	/**
	 * Returns a closed block of four values; deleteLastComma drops the comma after mimeType before
	 * the "]".
	 */
	public static String logFile(File file) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(file));
		sb.append(dumpValue(FIELD_ID, file.getId()));
		sb.append(dumpValue(FIELD_SIZE, file.getSize()));
		sb.append(dumpValue(FIELD_FILE, file.getFile()));
		sb.append(dumpValue(FIELD_MIMETYPE, file.getMimeType()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Writes the app's values with no class prefix. When the installed-app-process flag is on, it
	 * then adds an "installedAppProzesses=[...]" list; with that flag off, the text ends with the
	 * comma after status.
	 */
	public static String logInstalledApp(InstalledApp installedApp) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_IDENTIFIER, installedApp.getIdentifier()));
		sb.append(dumpValue(FIELD_NAME, installedApp.getName()));
		sb.append(dumpValue(FIELD_VERSION, installedApp.getIdentifier()));
		sb.append(dumpValue(FIELD_IDENTIFIER, installedApp.getIdentifier()));
		sb.append(dumpValue(FIELD_APPSIZE, installedApp.getAppSize()));
		sb.append(dumpValue(FIELD_APPDATA, installedApp.getDataSize()));
		sb.append(dumpValue(FIELD_MANAGEMENTFLAGS,
				installedApp.getManagementFlags()));
		sb.append(dumpValue(FIELD_STATUS, installedApp.getStatus()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogInstalledAppProcessActive()) {
			Set<InstalledAppProcess> set = installedApp.getProcesses();
			sb.append(SET_INSTALLED_APP_PROZESSES);
			if (set != null && set.size() > 0) {
				for (InstalledAppProcess proc : set) {
					sb.append(logInstalledAppProzess(proc));
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		return sb.toString();
	}

	/**
	 * Writes name and uid, each followed by a comma, and keeps the final comma.
	 */
	public static String logInstalledAppProzess(InstalledAppProcess prozess) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_NAME, prozess.getName()));
		sb.append(dumpValue(FIELD_UID, prozess.getUid()));
		return sb.toString();
	}

	/**
	 * Writes seven values in this order: issuer DN, subject DN, SHA-1 fingerprint, common name,
	 * identity (under "identifier="), valid-from and valid-to. Each is followed by a comma, and
	 * the final comma is kept.
	 */
	public static String logInstalledCertificate(
			InstalledCertificate installedCertificate) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_ISSUERDN, installedCertificate.getIssuerDN()));
		sb.append(dumpValue(FIELD_SUBJECTDN,
				installedCertificate.getSubjectDN()));
		sb.append(dumpValue(FIELD_FINGERPRINTSHA1,
				installedCertificate.getFingerprintSha1()));
		sb.append(dumpValue(FIELD_COMMONNAME,
				installedCertificate.getCommonName()));
		sb.append(dumpValue(FIELD_IDENTIFIER,
				installedCertificate.getIdentity()));
		sb.append(dumpValue(FIELD_VALIDFROM,
				installedCertificate.getValidFrom()));
		sb.append(dumpValue(FIELD_VALIDTO, installedCertificate.getValidTo()));
		return sb.toString();
	}

	/**
	 * Writes name, description, version, identifier and uuid, each followed by a comma, with no
	 * prefix or brackets.
	 */
	public static String logInstalledProfile(InstalledProfile installedProfile) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_NAME, installedProfile.getName()));
		sb.append(dumpValue(FIELD_DESCRIPTION, installedProfile.getDescription()));
		sb.append(dumpValue(FIELD_VERSION, installedProfile.getVersion()));
		sb.append(dumpValue(FIELD_IDENTIFIER, installedProfile.getIdentifier()));
		sb.append(dumpValue(FIELD_UUID, installedProfile.getUuid()));
		return sb.toString();
	}

	/**
	 * Returns a closed block of id and foreign id, prefixed with the runtime class's simple name.
	 */
	public static String logIOSMDMBootstrap(IOSMDMBootstrap iosmdmBootstrap) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(iosmdmBootstrap));
		sb.append(dumpValue(FIELD_ID, iosmdmBootstrap.getId()));
		sb.append(dumpValue(FIELD_FOREIGNID, iosmdmBootstrap.getForeignId()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns a closed block of name, result, position, error chain and command UUID.
	 */
	public static String logIOSMDMCommand(IOSMDMCommand iOSMDMCommand) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(iOSMDMCommand));
		sb.append(dumpValue(FIELD_NAME, iOSMDMCommand.getName()));
		sb.append(dumpValue(FIELD_RESULT, iOSMDMCommand.getResult()));
		sb.append(dumpValue(FIELD_POSITION, iOSMDMCommand.getPosition()));
		// These two labels are inline literals rather than constants, so changing the other labels
		// leaves them as they are.
		sb.append(dumpValue("errorChain=", iOSMDMCommand.getErrorChain()));
		sb.append(dumpValue("commandUUID=", iOSMDMCommand.getCommandUUID()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Writes the command's values. When the OMA DM parameter flag is on, it adds each parameter in
	 * list order, wrapped in parentheses, then closes the block. With the flag on and no
	 * parameters, the list is "omaDmCommandParameters=[]".
	 */
	public static String logOmaDmCommand(OmaDmCommand omaDmCommand) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(omaDmCommand));
		sb.append(dumpValue(FIELD_NAME, omaDmCommand.getName()));
		sb.append(dumpValue(FIELD_RESULT, omaDmCommand.getResult()));
		sb.append(dumpValue(FIELD_POSITION, omaDmCommand.getPosition()));
		sb.append(dumpValue(FIELD_RESULTVALUE, omaDmCommand.getResultValue()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogOmaDMCommandParameterActive()) {
			List<OmaDmCommandParameter> list = omaDmCommand.getParameter();
			sb.append(SET_OMADM_COMMAND_PARAMETER);
			if (list != null && list.size() > 0) {
				for (OmaDmCommandParameter omaDmCommandParameter : list) {
					// Parentheses are needed because each parameter's text holds eight
					// comma-separated values.
					sb.append("(");
					sb.append(logOmaDmCommandParameter(omaDmCommandParameter));
					sb.append(")");
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb.append("]"); // End the class information
		return sb.toString();
	}

	/**
	 * Writes eight values (value, type, position, result value, node, RCS MO ref, Base64 flag and
	 * format), each followed by a comma, and keeps the final comma.
	 */
	public static String logOmaDmCommandParameter(
			OmaDmCommandParameter omaDmCommandParameter) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_VALUE, omaDmCommandParameter.getValue()));
		sb.append(dumpValue(FIELD_TYPE, omaDmCommandParameter.getType()));
		sb.append(dumpValue(FIELD_POSITION,
				omaDmCommandParameter.getPosition()));
		sb.append(dumpValue(FIELD_RESULTVALUE,
				omaDmCommandParameter.getResultValue()));
		sb.append(dumpValue(FIELD_NODE, omaDmCommandParameter.getNode()));
		sb.append(dumpValue(FIELD_RCSMOREF, omaDmCommandParameter.getRcsMoRef()));
		sb.append(dumpValue(FIELD_RCSMOENCODEB64,
				omaDmCommandParameter.getRcsMoEncodeB64()));
		sb.append(dumpValue(FIELD_FORMAT, omaDmCommandParameter.getFormat()));
		return sb.toString();
	}

	/**
	 * Returns a closed block of id and value.
	 */
	public static String logOmaDmProfile(OmaDmProfile oma) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(oma));
		sb.append(dumpValue(FIELD_ID, oma.getId()));
		sb.append(dumpValue(FIELD_VALUE, oma.getValue()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns a closed block of last server anchor, sync source, start and end.
	 */
	public static String logOmaDsSyncSource(OmaDsSyncSource oma) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(oma));
		sb.append(dumpValue(FIELD_LASTANCHORSERVER, oma.getLastAnchorServer()));
		sb.append(dumpValue(FIELD_SYNCSOURCE, oma.getSyncSource()));
		sb.append(dumpValue(FIELD_SYNCSTART, oma.getSyncStart()));
		// The end value goes under FIELD_SYNCSTOP, whose text is "syncEnd=".
		sb.append(dumpValue(FIELD_SYNCSTOP, oma.getSyncEnd()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Uses the same layout as logOsDTO; only the prefix differs, since it comes from the runtime
	 * class name.
	 */
	public static String logOs(Os os) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(os));
		sb.append(dumpValue(FIELD_ID, os.getId()));
		sb.append(dumpValue(FIELD_NAME, os.getName()));
		sb.append(dumpValue(FIELD_PLATFORM, os.getPlatform()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Writes the object's values, an optional OS list, version and type details, and the
	 * related-customer ids. Optional property and redemption-code lists follow, each gated by its
	 * own flag, and then the block is closed.
	 */
	public static String logRCSManagedObject(RcsManagedObject rcsManagedObject) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(rcsManagedObject));
		sb.append(dumpValue(FIELD_ID, rcsManagedObject.getId()));
		sb.append(dumpValue(FIELD_NAME, rcsManagedObject.getName()));
		sb.append(dumpValue(FIELD_CUSTOMERID, rcsManagedObject.getCustomerId()));
		sb.append(dumpValue(FIELD_DESCRIPTION, rcsManagedObject.getDescription()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance().isLogOsActive()) {
			// Each OS is passed to logOsDTO, which returns a closed block, and the entries are
			// separated by commas. A null or empty set gives "os=[],".
			Set<Os> setOs = rcsManagedObject.getOs();
			sb.append(SET_OS);
			if (setOs != null && setOs.size() > 0) {
				for (Os os : setOs) {
					sb.append(logOsDTO(os));
					sb.append(",");
				}
				sb = deleteLastComma(sb);
			}
			sb.append("]");
			sb.append(",");
		}
		// Sub-Object (End)
		sb.append(dumpValue(FIELD_VERSION, rcsManagedObject.getVersion()));
		sb.append(dumpValue(FIELD_NAME, rcsManagedObject.getInternalName()));
		sb.append(dumpValue(FIELD_INTERNAL_VERSION,
				rcsManagedObject.getInternalVersion()));
		sb.append(dumpValue(FIELD_TYPE, rcsManagedObject.getObjectType()));
		sb.append(dumpValue(FIELD_INVISIBLE, rcsManagedObject.getInvisible()));
		// Sub-Object (Start)
		Set<Integer> setRelCust = rcsManagedObject.getRelatedCustomers();
		// Related customers are plain Integer ids, written as repeated "id=" entries in the set's
		// iteration order; for example, ids 4 and 9 give "relatedCustomers=[id=4,id=9],".
		sb.append(SET_RELATED_CUSTOMERS);
		if (setRelCust != null && setRelCust.size() > 0) {
			for (Integer id : setRelCust) {
				sb.append(dumpValue(FIELD_ID, id));
			}
			sb = deleteLastComma(sb);
			sb.append("]");
			sb.append(",");
		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogRcsManagedObjectPropertyActive()) {
			// Each property is written as "key:value" by logRCSManagedObjectProperty and followed
			// by a comma.
			Set<RcsManagedObjectProperty> set = rcsManagedObject
					.getRcsmoProperties();
			sb.append(SET_RCSMANAGEDOBJECT_PROPERTIES);
			if (set != null && set.size() > 0) {
				for (RcsManagedObjectProperty prop : set) {
					sb.append(logRCSManagedObjectProperty(prop));
					sb.append(",");
				}
				sb = deleteLastComma(sb);
				sb.append("]");
				sb.append(",");
			}

		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogRedemptionCodeActive()) {
			// Redemption codes form the last list, so no comma follows its "]" before the block's
			// own closing bracket.
			Set<RedemptionCode> set = rcsManagedObject.getRedemptionCodes();
			sb.append(SET_REDEMPTIONCODES);
			if (set != null && set.size() > 0) {
				for (RedemptionCode redemptionCode : set) {
					sb.append(logRedemptionCode(redemptionCode));
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb.append("]"); // Closing the class information
		return sb.toString();
	}

	/**
	 * Writes "key:value" with no label or trailing comma, in the same shape as
	 * logCustomerProperty.
	 */
	public static String logRCSManagedObjectProperty(
			RcsManagedObjectProperty rcsManagedObjectProperty) {
		StringBuilder sb = new StringBuilder();
		sb.append(rcsManagedObjectProperty.getPropertyKey());
		sb.append(":");
		sb.append(rcsManagedObjectProperty.getValue());
		return sb.toString();
	}

	/**
	 * Writes id, code, status and udid, each followed by a comma, with no prefix or brackets.
	 */
	public static String logRedemptionCode(RedemptionCode redemptionCode) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_ID, redemptionCode.getId()));
		sb.append(dumpValue(FIELD_CODE, redemptionCode.getCode()));
		sb.append(dumpValue(FIELD_STATUS, redemptionCode.getStatus()));
		sb.append(dumpValue(FIELD_UDID, redemptionCode.getUdid()));
		return sb.toString();
	}

	/**
	 * Writes the command's values. When the server-command-parameter flag is on, it adds each
	 * parameter in list order, wrapped in parentheses, then closes the block. Example with the
	 * flag on and no parameters:
	 * "ServerCommand=[id=1,name=n,type=t,result=r,position=0,servercommandParameters=[]]".
	 */
	public static String logServerCommand(ServerCommand serverCommand) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(serverCommand));
		sb.append(dumpValue(FIELD_ID, serverCommand.getId()));
		sb.append(dumpValue(FIELD_NAME, serverCommand.getName()));
		sb.append(dumpValue(FIELD_TYPE, serverCommand.getType()));
		sb.append(dumpValue(FIELD_RESULT, serverCommand.getResult()));
		sb.append(dumpValue(FIELD_POSITION, serverCommand.getPosition()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogServerCommandParameteActive()) {
			List<ServerCommandParameter> list = serverCommand.getParameter();
			sb.append(SET_SERVERCOMMAND_PARAMETERS);
			if (list != null && list.size() > 0) {
				for (ServerCommandParameter serverCommandParameter : list) {
					// Parentheses mark each parameter because its text holds four comma-separated
					// values.
					sb.append("(");
					sb.append(logServerCommandParameter(serverCommandParameter));
					sb.append(")");
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb.append("]"); // Closing the whole structure
		return sb.toString();
	}

	/**
	 * The order is name, position, numeric value, text value. This differs from
	 * logClientCommandParameter, which puts position last.
	 */
	public static String logServerCommandParameter(
			ServerCommandParameter serverCommandParameter) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpValue(FIELD_NAME, serverCommandParameter.getName()));
		sb.append(dumpValue(FIELD_POSITION,
				serverCommandParameter.getPosition()));
		sb.append(dumpValue(FIELD_NUMERICVALUE,
				serverCommandParameter.getNumericValue()));
		sb.append(dumpValue(FIELD_TEXTVALUE,
				serverCommandParameter.getTextValue()));
		return sb.toString();
	}

	/**
	 * Writes name before id, then position, transition, RCS object, wizard type, enforce and
	 * predecessor condition. When the task-property flag is on, it adds the properties as
	 * comma-separated "key:value" entries, then closes the block.
	 */
	public static String logTaskBundleTask(TaskBundleTask taskBundleTask) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(taskBundleTask));
		sb.append(dumpValue(FIELD_NAME, taskBundleTask.getName()));
		sb.append(dumpValue(FIELD_ID, taskBundleTask.getId()));
		sb.append(dumpValue(FIELD_POSITION, taskBundleTask.getPosition()));
		sb.append(dumpValue(FIELD_TRANSITIONID, taskBundleTask.getTransitionId()));
		sb.append(dumpValue(FIELD_RCSOBJECTID, taskBundleTask.getRcsObjectId()));
		sb.append(dumpValue(FIELD_WIZARDTYPES, taskBundleTask.getWizardType()));
		sb.append(dumpValue(FIELD_ENFORCE, taskBundleTask.getEnforce()));
		sb.append(dumpValue(FIELD_PREDECESSOR_CONDITION,
				taskBundleTask.getPredecessorCondition()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance()
				.isLogTaskBundleTaskPropertyActive()) {
			// Properties come from a Set, so their order follows the set's iteration order.
			Set<TaskBundleTaskProperty> set = taskBundleTask.getProperties();
			sb.append(SET_TASKBUNDLETASK_PROPERTIES);
			if (set != null && set.size() > 0) {
				for (TaskBundleTaskProperty prop : set) {
					sb.append(logTaskbundleTaskPropperty(prop));
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
		}
		// Sub-Object (End)
		sb.append("]"); // Close the whole structure
		return sb.toString();
	}

	/**
	 * Writes "key:value" with no label and no trailing comma.
	 */
	public static String logTaskbundleTaskPropperty(
			TaskBundleTaskProperty taskBundleTaskProperty) {
		StringBuilder sb = new StringBuilder();
		sb.append(taskBundleTaskProperty.getPropertyKey());
		sb.append(":");
		sb.append(taskBundleTaskProperty.getValue());
		return sb.toString();
	}

	/**
	 * Returns a closed block of id, type, month, year and month sum.
	 */
	public static String logTrafficCounter(TrafficCounter trafficCounter) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(trafficCounter));
		sb.append(dumpValue(FIELD_ID, trafficCounter.getId()));
		sb.append(dumpValue(FIELD_TYPE, trafficCounter.getType()));
		sb.append(dumpValue(FIELD_MONTH, trafficCounter.getMonth()));
		sb.append(dumpValue(FIELD_YEAR, trafficCounter.getYear()));
		sb.append(dumpValue(FIELD_MONTHSUM, trafficCounter.getMonthSum()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Writes the transition's values, then an optional "downloadCodes=[...]," list and an optional
	 * full device block from logDevice. The final deleteLastComma removes the comma after the
	 * download-code list when the device flag is off, or the comma after errorCode when both flags
	 * are off. In that last case the text ends "...,errorCode=0]".
	 */
	public static String logTransition(Transition transition) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(transition));
		sb.append(dumpValue(FIELD_ID, transition.getId()));
		sb.append(dumpValue(FIELD_PACKAGENAME, transition.getPackageName()));
		sb.append(dumpValue(FIELD_CUSTOMERID, transition.getCustomerId()));
		sb.append(dumpValue(FIELD_CREATEDBY, transition.getCreatedBy()));
		sb.append(dumpValue(FIELD_STATUS, transition.getStatus()));
		sb.append(dumpValue(FIELD_RCSOBJECTID, transition.getRcsobjectId()));
		sb.append(dumpValue(FIELD_ENFORCE, transition.getEnforce()));
		sb.append(dumpValue(FIELD_SCHEDULEDDATE, transition.getScheduledDate()));
		sb.append(dumpValue(FIELD_EXECUTIONDATE, transition.getExecutionDate()));
		sb.append(dumpValue(FIELD_ERRORCODE, transition.getErrorCode()));
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance().isLogDownloadCodeActive()) {
			// A null or empty set gives "downloadCodes=[],".
			Set<DownloadCode> set = transition.getDownloadCodes();
			sb.append(SET_DOWNLOADCODES);
			if (set != null && set.size() > 0) {
				for (DownloadCode proc : set) {
					sb.append(logDownloadCode(proc));
					sb.append(",");
				}
			}
			sb = deleteLastComma(sb);
			sb.append("]");
			sb.append(",");
		}
		// Sub-Object (End)
		// Sub-Object (Start)
		if (AuditLoggerToStringBuilder.getInstance().isLogDeviceActive()) {
			// getDevice() goes straight to logDevice, which throws NullPointerException in
			// dumpClassName if the device is null; the device must be set whenever the device flag
			// is on.
			Device device = transition.getDevice();
			sb.append(logDevice(device));
		}
		// Sub-Object (End)
		sb = deleteLastComma(sb);
		sb.append("]"); // End the whole structure
		return sb.toString();
	}

	/**
	 * Returns a closed block of id, name and platform, prefixed with the runtime class's simple
	 * name; os must be non-null, because dumpClassName calls getClass on it.
	 */
	public static String logOsDTO(OsDTO os) {
		StringBuilder sb = new StringBuilder();
		sb.append(dumpClassName(os));
		sb.append(dumpValue(FIELD_ID, os.getId()));
		sb.append(dumpValue(FIELD_NAME, os.getName()));
		sb.append(dumpValue(FIELD_PLATFORM, os.getPlatform()));
		sb = deleteLastComma(sb);
		sb.append("]");
		return sb.toString();
	}

	// Helper function for class information
	private static String dumpClassName(Object o) {
		StringBuilder sb = new StringBuilder();
		// getSimpleName gives the unqualified runtime class name, so an Os instance yields "Os=[".
		// A null argument throws NullPointerException here, so every log* method that starts with
		// this needs a non-null entity.
		sb.append(o.getClass().getSimpleName());
		sb.append("=[");
		return sb.toString();
	}

	private static String dumpEnding(String line, String ending) {
		if (line.endsWith(",")) {
			return line.substring(0, line.length() - 1) + ending;
		}
		return ending;
	}

	/**
	 * Removes at most one trailing comma. When it removes one, it returns a new StringBuilder
	 * holding all but the last character, and the argument keeps its comma. Otherwise it returns
	 * the argument itself. Callers must therefore assign the result. Example:
	 * "Os=[id=3,name=A,platform=B," becomes "Os=[id=3,name=A,platform=B".
	 */
	private static StringBuilder deleteLastComma(StringBuilder sb) {
		// A builder ending in "[" or "]" is returned unchanged, which is what keeps an empty list
		// as "[]" and a closed nested block intact.
		if (sb.toString().endsWith(",")) {
			StringBuilder sbTemp = new StringBuilder(sb.substring(0, sb.toString().length() - 1));
			return sbTemp;
		}
		return sb;
	}



	// ////////////////////////////////////////////////////////////
	// //Helper Functions for dump values /////////////////////////
	// ////////////////////////////////////////////////////////////
	private static String dumpValue(String name, Integer value) {
		// Writes label, value and a comma, so ("id=", 42) gives "id=42,". A null Integer is
		// written as "null" by StringBuilder.append, giving "id=null,".
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(value);
		sb.append(",");
		return sb.toString();

	}

	/**
	 * Values are copied verbatim: a null becomes "null", and a value containing "," or "]" appears
	 * unchanged inside the block.
	 */
	private static String dumpValue(String name, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(value);
		sb.append(",");
		return sb.toString();

	}

	/**
	 * Primitive overload; it writes "true" or "false", for example "enforce=true,".
	 */
	private static String dumpValue(String name, boolean value) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(value);
		sb.append(",");
		return sb.toString();

	}

	/**
	 * Same layout as the Integer overload; a null Long is written as "null".
	 */
	private static String dumpValue(String name, Long value) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(value);
		sb.append(",");
		return sb.toString();

	}

	/**
	 * Same layout as the Integer overload; a null Short is written as "null".
	 */
	private static String dumpValue(String name, Short value) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(value);
		sb.append(",");
		return sb.toString();

	}

	/**
	 * A null Date yields the field name, "<null>" and a trailing comma. Example: executionDate
	 * null gives "...scheduledDate=X,executionDate=<null>,errorCode=...". Every other overload
	 * appends the name, the text "null" and a comma.
	 */
	private static String dumpValue(String name, Date value) {
		if (value == null)
			return name + "<null>" + COMMA;
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		// A non-null Date is written through Date.toString(), which uses the pattern "EEE MMM dd
		// HH:mm:ss zzz yyyy" in the JVM's default time zone and drops milliseconds.
		sb.append(value);
		sb.append(",");
		return sb.toString();
	}

}
