/*
 * Builds the server-side objects that drive OMA DM device management. Some are canned XACML policy
 * packages kept as string constants. Others are RcsMoOmaDmCommand objects for a device info sync,
 * a wipe, a lock, an unlock and an initial role-mapping policy delivery. Each create method
 * assembles OmaDmCommand objects with node/value parameters, wraps them with version "1.0.0" and a
 * DeleteAfterTransition property of "1", passes the result with the customer id to a new RcsMoBO,
 * and returns it. Any failure surfaces as an OmaDmException carrying the cause. Policy strings are
 * looked up by name through a lazily built shared map.
 */
package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoOmaDmCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.exception.OmaDmException;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so callers never need an instance. Static fields are set in
 * class-initialization order, so ROLES_MAPPING_POLICY_RULE already has its value before any create
 * method can run.
 */
public class PolicyTools {

    /**
     * Evaluated once when the class loads, by asking the BoUtil singleton for the core server
     * identifier and appending it. An identifier of "core1" gives
     * "roles_mapping_policy_rule_core1". If that lookup throws, class initialization fails and no
     * member of this class can be used. createInitialPolicyRcsMo writes this value into its RuleId
     * attribute.
     */
    public static final String ROLES_MAPPING_POLICY_RULE = new StringBuilder("roles_mapping_policy_rule_")
            .append( BoUtil.getInstance().getCoreOmaDmServerIdentifier() ).toString();

    /**
     * Package that adds one Permit rule under the target email_enforcement_policy. Its single
     * subject match compares the literal COMCOM with the trusted_subject attribute through a
     * ResourceAttributeDesignator. The rule sits inside a CDATA section, so its markup travels as
     * plain text of the Data element and is not parsed as part of the package.
     */
    private static final String email_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"email_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"email_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();


    /**
     * Same layout as the email package, with syncml_enforcement_policy as the operation target and
     * as the prefix of the RuleId.
     */
    private static final String syncml_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"syncml_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"syncml_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Same layout as the email package, with datasync_enforcement_policy as the operation target
     * and as the RuleId prefix.
     */
    private static final String datasync_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"datasync_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"datasync_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Besides the names, differs from the email layout in one element: trusted_subject is read
     * through a SubjectAttributeDesignator rather than a ResourceAttributeDesignator.
     */
    private static final String ap_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"ap_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"ap_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<SubjectAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Same layout as the email package, including the ResourceAttributeDesignator, with
     * wlan_enforcement_policy as target and RuleId prefix.
     */
    private static final String wlan_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"wlan_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"wlan_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Same layout as the email package, with im_enforcement_policy as target and RuleId prefix.
     */
    private static final String im_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"im_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"im_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Unlike the Add packages, this one uses the action Replace. Its target_id ends in
     * _smartManRule1, while the RuleId inside the CDATA ends in _rule1. It reads trusted_subject
     * through a SubjectAttributeDesignator.
     */
    private static final String application_management_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Replace\" target_id=\"application_management_enforcement_policy_smartManRule1\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"application_management_enforcement_policy_rule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<SubjectAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Built like the application management package: a Replace operation whose target ends in
     * _smartManRule1, a RuleId ending in _rule1, and a SubjectAttributeDesignator.
     */
    private static final String customization_management_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Replace\" target_id=\"customization_management_enforcement_policy_smartManRule1\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"customization_management_enforcement_policy_rule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<SubjectAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * An Add operation laid out like the email package, except that trusted_subject is read
     * through a SubjectAttributeDesignator.
     */
    private static final String terminal_security_management_enforcement_policy =
            new StringBuilder().append("<Package>")
                    .append("<Operation action_id=\"Add\" target_id=\"terminal_security_management_enforcement_policy\">")
                    .append("<Data>")
                    .append("<![CDATA[")
                    .append("<Rule RuleId=\"terminal_security_management_enforcement_policy_smartManRule1\" Effect=\"Permit\">")
                    .append("<Target>")
                    .append("<Subjects>")
                    .append("<Subject>")
                    .append("<SubjectMatch MatchId=\"urn:nokia:names:s60:corporate:1.0:function:TrustedSubjectMatch\">")
                    .append("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<SubjectAttributeDesignator AttributeId=\"trusted_subject\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

    /**
     * Maps each policy name to one of the nine package strings above. It stays null until the
     * first getXacmlForPolicy call runs initMap.
     */
    private static Map<String, String> xacmlMap;

    /**
     * Creates a RCSMO Object for configuration - SYNC
     *
     * @param customerId
     *            - used for saving object to db
     * @param os
     *            array of Os objects to which the object will be compatible
     * @return syncRcsMo
     * @throws OmaDmException
     */
    public static RcsMo createSyncRcsMo(final Integer customerId, final Os[] os) throws OmaDmException {
        // Starts as null but is never null on return: every path either assigns it inside the try
        // or throws from the catch.
        RcsMoOmaDmCommand rcsMo = null;
        try {
            // One Get command on the ./DevInfo node. The parameter value is set to an empty string
            // rather than left unset, as in the wipe command.
            OmaDmCommand[] commands = new OmaDmCommand[1];
            commands[0] = new OmaDmCommand();
            commands[0].setName("Get");
            OmaDmCommandParameter[] nodeParams = new OmaDmCommandParameter[1];
            nodeParams[0] = new OmaDmCommandParameter();
            nodeParams[0].setNode("./DevInfo");
            nodeParams[0].setValue("");
            commands[0].setParameter(nodeParams);

            // Every object built in this class carries this DeleteAfterTransition property with
            // the value "1".
            RcsMoProperty prop = new RcsMoProperty();
            prop.setPropertyKey("DeleteAfterTransition");
            prop.setValue("1");

            rcsMo = new RcsMoOmaDmCommand();
            rcsMo.setName("Sync");
            rcsMo.setInternalName("Sync");
            rcsMo.setOs(os);
            rcsMo.setVersion("1.0.0");
            rcsMo.setOmaDmCommands(commands);
            rcsMo.setProperties(new RcsMoProperty[] { prop });
            // A fresh RcsMoBO gets the customer id, then the finished rcsMo with the label
            // "[system]". The result of that call is not kept; the method returns the rcsMo built
            // here.
            RcsMoBO rcsmobo = new RcsMoBO();
            rcsmobo.setCustomerId(customerId);
            rcsmobo.setDetailed(rcsMo, "[system]");
        } catch (Exception e) {
            throw new OmaDmException("could create device sync rcsMo", e);
        }
        return rcsMo;
    }

    /**
     * Creates a RCSMO Object for commanding to wipe a device
     *
     * @param customerId
     *            - used for saving object to db
     * @param os
     *            array of Os objects to which the object will be compatible
     * @return rcsWipeMo
     * @throws OmaDmException
     */
    public static RcsMo createDeviceWipeRcsMo(final Integer customerId, final Os[] os) throws OmaDmException {
        RcsMoOmaDmCommand rcsMo = null;
        try {
            // A single Exec on ./TerminalSecurity/DeviceWipe with an empty value. Apart from this
            // command, the names and the error text, the steps match createSyncRcsMo.
            OmaDmCommand[] commands = new OmaDmCommand[1];
            commands[0] = new OmaDmCommand();
            commands[0].setName("Exec");
            OmaDmCommandParameter[] nodeParams = new OmaDmCommandParameter[1];
            nodeParams[0] = new OmaDmCommandParameter();
            nodeParams[0].setNode("./TerminalSecurity/DeviceWipe");
            nodeParams[0].setValue("");
            commands[0].setParameter(nodeParams);

            RcsMoProperty prop = new RcsMoProperty();
            prop.setPropertyKey("DeleteAfterTransition");
            prop.setValue("1");

            rcsMo = new RcsMoOmaDmCommand();
            rcsMo.setName("Device Wipe");
            rcsMo.setInternalName("Device Wipe");
            rcsMo.setOs(os);
            rcsMo.setVersion("1.0.0");
            rcsMo.setOmaDmCommands(commands);
            rcsMo.setProperties(new RcsMoProperty[] { prop });
            // Same hand-off as in createSyncRcsMo; an exception here is also wrapped by the catch
            // below.
            RcsMoBO rcsmobo = new RcsMoBO();
            rcsmobo.setCustomerId(customerId);
            rcsmobo.setDetailed(rcsMo, "[system]");
        } catch (Exception e) {
            throw new OmaDmException("could create device wipe rcsMo", e);
        }
        return rcsMo;
    }

    /**
     * Creates a RCSMO Object for commanding to lock a device
     *
     * @param customerId
     * @param os
     *            array of Os objects to which the object will be compatible
     * @return rcsMo
     */
    public static RcsMo createDeviceLockRcsMo(final Integer customerId, final Os[] os, final String lockCode)
            throws OmaDmException {
        RcsMoOmaDmCommand rcsMo = null;
        try {

            // Two Replace commands, kept in array order: first the caller's lock code, then
            // LockLevel set to "1".
            OmaDmCommand[] commands = new OmaDmCommand[2];

            commands[0] = new OmaDmCommand();
            commands[0].setName("Replace");
            // This variable is reassigned for the second command, so each command keeps its own
            // one-element parameter array and the first is not overwritten.
            OmaDmCommandParameter[] nodeParams;
            nodeParams = new OmaDmCommandParameter[1];
            nodeParams[0] = new OmaDmCommandParameter();
            nodeParams[0].setNode("./TerminalSecurity/DeviceLock/LockCode");
            // lockCode is passed on unchanged; this method does not check it for null or empty.
            nodeParams[0].setValue(lockCode);
            commands[0].setParameter(nodeParams);

            commands[1] = new OmaDmCommand();
            commands[1].setName("Replace");
            nodeParams = new OmaDmCommandParameter[1];
            nodeParams[0] = new OmaDmCommandParameter();
            nodeParams[0].setNode("./TerminalSecurity/DeviceLock/LockLevel");
            nodeParams[0].setValue("1");
            commands[1].setParameter(nodeParams);

            RcsMoProperty prop = new RcsMoProperty();
            prop.setPropertyKey("DeleteAfterTransition");
            prop.setValue("1");

            rcsMo = new RcsMoOmaDmCommand();
            rcsMo.setName("Device Lock");
            rcsMo.setInternalName("Device Lock");
            rcsMo.setOs(os);
            rcsMo.setVersion("1.0.0");
            rcsMo.setOmaDmCommands(commands);
            rcsMo.setProperties(new RcsMoProperty[] { prop });
            RcsMoBO rcsmobo = new RcsMoBO();
            rcsmobo.setCustomerId(customerId);
            rcsmobo.setDetailed(rcsMo, "[system]");
        } catch (Exception e) {
            throw new OmaDmException("could create device lock rcsMo", e);
        }
        return rcsMo;
    }

    /**
     * Creates a RCSMO Object for commanding to unlock a device
     *
     * @param customerId
     * @param os
     *            array of Os objects to which the object will be compatible
     * @return rcsMo
     */
    public static RcsMo createDeviceUnlockRcsMo(final Integer customerId, final Os[] os) throws OmaDmException {
        RcsMoOmaDmCommand rcsMo = null;
        try {
            // Only LockLevel is replaced, with "0". The LockCode node is not written, unlike in
            // createDeviceLockRcsMo, which sets both nodes.
            OmaDmCommand[] commands = new OmaDmCommand[1];
            commands[0] = new OmaDmCommand();
            commands[0].setName("Replace");
            OmaDmCommandParameter[] nodeParams = new OmaDmCommandParameter[1];
            nodeParams[0] = new OmaDmCommandParameter();
            nodeParams[0].setNode("./TerminalSecurity/DeviceLock/LockLevel");
            nodeParams[0].setValue("0");
            commands[0].setParameter(nodeParams);

            RcsMoProperty prop = new RcsMoProperty();
            prop.setPropertyKey("DeleteAfterTransition");
            prop.setValue("1");

            rcsMo = new RcsMoOmaDmCommand();
            rcsMo.setName("Device Unlock");
            rcsMo.setInternalName("Device Unlock");
            rcsMo.setOs(os);
            rcsMo.setVersion("1.0.0");
            rcsMo.setOmaDmCommands(commands);
            rcsMo.setProperties(new RcsMoProperty[] { prop });
            RcsMoBO rcsmobo = new RcsMoBO();
            rcsmobo.setCustomerId(customerId);
            rcsmobo.setDetailed(rcsMo, "[system]");
        } catch (Exception e) {
            throw new OmaDmException("could create device unlock rcsMo", e);
        }
        return rcsMo;
    }

    /**
     * Creates a RCSMO Object for TARM establishment
     *
     * @param customerId
     *            - used for saving object to db
     * @param os
     *            array of Os objects to which the object will be compatible
     * @return initialRcsMo
     * @throws OmaDmException
     */
    public static RcsMo createInitialPolicyRcsMo(final Integer customerId, final Os[] os) throws OmaDmException {
        RcsMoOmaDmCommand rcsMo = null;
        String value = "";
        try {
            // Built inline rather than as a constant because the RuleId embeds
            // ROLES_MAPPING_POLICY_RULE. The single Subject holds two string-equal matches: COMCOM
            // against trusted_subject, and trustedadmin against the role_id attribute. The
            // operation also sets use_bearer_certificate to true and targets roles_mapping_policy.
            value = new StringBuilder().append("<Package>")
                    .append("<Operation action_id = \"Add\" target_id = \"roles_mapping_policy\" use_bearer_certificate = \"true\">").append("<Data>")
                    .append("<![CDATA[").append("<Rule RuleId=\"").append(ROLES_MAPPING_POLICY_RULE).append("\" ").append("Effect=\"Permit\">")
                    .append("<Target>").append("<Subjects>").append("<Subject>")
                    .append("<SubjectMatch ").append("MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">")
                    .append("<AttributeValue ").append("DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("COMCOM")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator ").append("AttributeId=\"trusted_subject\" ")
                    .append("DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("<SubjectMatch ").append("MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">")
                    .append("<AttributeValue ").append("DataType=\"http://www.w3.org/2001/XMLSchema#string\">")
                    .append("trustedadmin")
                    .append("</AttributeValue>")
                    .append("<ResourceAttributeDesignator ").append("AttributeId=\"urn:nokia:names:s60:corporate:1.0:subject:role_id\" ")
                    .append("DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>")
                    .append("</SubjectMatch>")
                    .append("</Subject>")
                    .append("</Subjects>")
                    .append("</Target>")
                    .append("</Rule>")
                    .append("]]>")
                    .append("</Data>")
                    .append("</Operation>")
                    .append("</Package>").toString();

            String fingerprint = BoUtil.getInstance().getCoreCertificateFingerprint();
            // the fingerprint prompt is switched off, so the Alert command is never added
            fingerprint = null;

            // The array length depends on whether the Alert step is added: 3 with it, 2 without.
            // pos always points at the next free slot, so the Exec and Get steps land right after
            // the optional Alert.
            OmaDmCommand[] commands = null;

            int pos = 0;

            // Trace: a fingerprint "AB12" would give 3 slots, with Alert at index 0, Exec at 1 and
            // Get at 2. With the null assigned above, the array has 2 slots, holding Exec at 0 and
            // Get at 1.
            if (fingerprint != null && fingerprint.length() > 0) {
                commands = new OmaDmCommand[3];
                commands[pos] = new OmaDmCommand();
                commands[pos].setName("Alert");
                // The Alert's two parameters carry values only, no node: "MINDT=5", and a prompt
                // built from the fingerprint, such as Please enter "AB12" when asked.
                OmaDmCommandParameter params[] = new OmaDmCommandParameter[2];
                params[0] = new OmaDmCommandParameter();
                params[0].setValue("MINDT=5");

                params[1] = new OmaDmCommandParameter();
                params[1].setValue(new StringBuilder().append("Please enter \"").append(fingerprint).append("\" when asked.").toString());
                commands[pos].setParameter(params);
                pos++;
            } else {
                commands = new OmaDmCommand[2];
            }

            // The Exec delivers the package string built above to ./PolicyMgmt/Delivery/Sink as
            // the parameter value.
            commands[pos] = new OmaDmCommand();
            commands[pos].setName("Exec");
            OmaDmCommandParameter[] nodeParams1 = new OmaDmCommandParameter[1];
            nodeParams1[0] = new OmaDmCommandParameter();
            nodeParams1[0].setNode("./PolicyMgmt/Delivery/Sink");
            nodeParams1[0].setValue(value);
            commands[pos].setParameter(nodeParams1);

            // Moves to the next slot so the Get does not overwrite the Exec.
            pos++;
            commands[pos] = new OmaDmCommand();
            commands[pos].setName("Get");
            // Reads ./PolicyMgmt/Delivery/LastStatus after the Exec, in the same command list.
            // Unlike every other node parameter in this class, its value is never set.
            OmaDmCommandParameter[] nodeParams2 = new OmaDmCommandParameter[1];
            nodeParams2[0] = new OmaDmCommandParameter();
            nodeParams2[0].setNode("./PolicyMgmt/Delivery/LastStatus");
            commands[pos].setParameter(nodeParams2);

            RcsMoProperty prop = new RcsMoProperty();
            prop.setPropertyKey("DeleteAfterTransition");
            prop.setValue("1");

            // Name and internal name are the same string here, as in the other create methods.
            rcsMo = new RcsMoOmaDmCommand();
            rcsMo.setName("Establish TARM relationship");
            rcsMo.setInternalName("Establish TARM relationship");
            rcsMo.setOs(os);
            rcsMo.setVersion("1.0.0");
            rcsMo.setOmaDmCommands(commands);
            rcsMo.setProperties(new RcsMoProperty[] { prop });
            RcsMoBO rcsmobo = new RcsMoBO();
            rcsmobo.setCustomerId(customerId);
            rcsmobo.setDetailed(rcsMo, "[system]");
        } catch (Exception e) {
            throw new OmaDmException("could create initial TARM rcsMo", e);
        }
        return rcsMo;

    }

    // ---------------------------------------------------------------------------------------------
    // MAPS  ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    private static boolean mapInitialized = false;

    /**
     * Fills a new HashMap with all nine package strings, keyed by the names used as their targets.
     * mapInitialized is set only after the last put.
     */
    private static void initMap() {
        xacmlMap = new HashMap<String, String>();
        xacmlMap.put("email_enforcement_policy", email_enforcement_policy);
        xacmlMap.put("syncml_enforcement_policy", syncml_enforcement_policy);
        xacmlMap.put("datasync_enforcement_policy", datasync_enforcement_policy);
        xacmlMap.put("ap_enforcement_policy", ap_enforcement_policy);
        xacmlMap.put("wlan_enforcement_policy", wlan_enforcement_policy);
        xacmlMap.put("im_enforcement_policy", im_enforcement_policy);
        xacmlMap.put("application_management_enforcement_policy", application_management_enforcement_policy);
        xacmlMap.put("customization_management_enforcement_policy", customization_management_enforcement_policy);
        xacmlMap.put("terminal_security_management_enforcement_policy", terminal_security_management_enforcement_policy);
        mapInitialized = true;
    }

    /**
     * Returns the package for an exact, case-sensitive name such as "wlan_enforcement_policy". A
     * name outside the nine keys, including null, yields null, as HashMap.get does. The first call
     * builds the map, and later calls reuse it.
     */
    public static String getXacmlForPolicy(final String policyName) {
        if (!mapInitialized) {
            initMap();
        }
        return xacmlMap.get(policyName);
    }
     
}
