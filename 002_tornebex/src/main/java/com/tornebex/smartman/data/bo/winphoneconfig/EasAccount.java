/*
 * Turns one mail-sync account definition, held as XML-bound fields, into the OMA DM commands that
 * create or remove that account on a device. Each command addresses a node under PREFIX followed
 * by a brace-wrapped form of the payload UUID, so the install and remove paths only meet on the
 * same node while that UUID stays the same. toOmaDmCommands calls one private builder per setting,
 * in a fixed order. toOmaDmRemoveCommands issues a single delete on the account root.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

public class EasAccount extends Payload {

    /**
     * Simple XML requires this element when reading, so a document without it fails to deserialize
     * instead of yielding a null address.
     */
    @Element(required = true)
    private String emailAddress;

    /**
     * Optional; a null domain makes toOmaDmCommands leave out the Domain command, so nothing is
     * written for it.
     */
    @Element(required = false)
    private String domain;

    @Element(required = true)
    private String accountName;

    /**
     * Optional like domain: when null, no Password command is sent.
     */
    @Element(required = false)
    private String password;

    @Element(required = true)
    private String serverName;

    @Element(required = true)
    private String userName;

    /**
     * Serialized as "1" or "0" by getUseSSLCommand; a primitive, so it is false until set.
     */
    @Element(required = true)
    private boolean useSSL;

    /**
     * Sent as its decimal string by getScheduleCommand, with no range check here.
     */
    @Element(required = true)
    private int schedule;

    @Element(required = true)
    private int mailAgeFilter;

    @Element(required = true)
    private boolean syncEmail;

    @Element(required = true)
    private boolean syncContacts;

    @Element(required = true)
    private boolean syncCalendar;

    @Element(required = true)
    private boolean syncTask;

    /**
     * The three operation types placed on each parameter; most nodes use replace, two use add, and
     * removal uses delete.
     */
    private static final String CMD_REPLACE = "replace";
    private static final String CMD_DELETE = "delete";
    private static final String CMD_ADD = "add";
    /**
     * Every value is sent in this format, numbers and flags included, which is why they are turned
     * into strings first.
     */
    private static final String FORMAT_CHR = "chr";
    /**
     * Percent-encoded curly braces wrapped around the payload UUID to form the account's node
     * segment.
     */
    private static final String BRACE_OPEN = "%7B";
    private static final String BRACE_CLOSE = "%7D";
    /**
     * Sent as the icon value exactly as written; this class fills in none of its placeholders.
     */
    private static final String ACCOUNT_ICON_LOCATION = "res://AccountSettingsSharedRes{ScreenResolution}!%s.office.outlook.png";
    private static final String EXCHANGE_VALUE = "Exchange";
    /**
     * Root of every node path built here; the brace-wrapped UUID and one of the suffixes below are
     * appended to it.
     */
    private static final String PREFIX = "./Vendor/MSFT/ActiveSync/Accounts/";
    private static final String EMAIL_ADDRESS = "/EmailAddress";
    private static final String DOMAIN = "/Domain";
    private static final String ACCOUNT_ICON = "/AccountIcon";
    private static final String ACCOUNT_TYPE = "/AccountType";
    private static final String ACCOUNT_NAME = "/AccountName";
    private static final String PASSWORD = "/Password";
    private static final String SERVER_NAME = "/ServerName";
    private static final String USER_NAME = "/UserName";
    private static final String USE_SSL = "/Options/UseSSL";
    private static final String SCHEDULE = "/Options/Schedule";
    private static final String MAIL_AGE_FILTER = "/Options/MailAgeFilter";
    private static final String LOGGING = "/Options/Logging";
    /**
     * Content-type paths are built as this prefix, then one of the GUID constants, then
     * GUID_ENABLED or GUID_NAME.
     */
    private static final String CONTENT_TYPE = "/Options/ContentTypes/";

    /**
     * Fixed content-type keys, already percent-encoded with braces, so they are appended directly
     * into node paths.
     */
    private static final String GUID_EMAIL = "%7Bc6d47067-6e92-480e-b0fc-4ba82182fac7%7D";
    private static final String GUID_CONTACTS = "%7B0dd8685c-e272-4fcb-9ecf-2ead7ea2497b%7D";
    private static final String GUID_CALENDAR = "%7B4a5d9fe0-f139-4a63-a5a4-4f31ceea02ad%7D";
    private static final String GUID_TASK = "%7B783ae4f6-4c12-4423-8270-66361260d4f1%7D";
    private static final String GUID_ENABLED = "/Enabled";
    private static final String GUID_NAME = "/Name";
    private static final String GUID_EMAIL_STRING = "Email";
    private static final String GUID_CONTACTS_STRING = "Contacts";
    private static final String GUID_CALENDAR_STRING = "Calendar";
    private static final String GUID_TASK_STRING = "Task";

    /**
     * Gives each new instance its own uppercase random UUID, which later becomes the account's
     * node name.
     */
    public EasAccount() {

        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);

    }

    /**
     * Builds the commands that create or update the account, one command per setting and fourteen
     * to sixteen in all, depending on whether domain and password are set.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(DeviceDTO dto) {

        // For example, a payload UUID of "AB12-…" gives "%7BAB12-…%7D", and the email node becomes
        // PREFIX + "%7BAB12-…%7D/EmailAddress".
        String guid = BRACE_OPEN + this.getPayloadUUID() + BRACE_CLOSE;

        List<OmaDmCommand> commands = new ArrayList<>();

        // The address comes first in the list; the remaining commands follow in the order of these
        // add calls.
        commands.add(getEmailAddressCommand(guid));

        // Only a null check: an empty domain string is still sent.
        if(this.domain != null) {

            commands.add(getDomainCommand(guid));

        }

        // Icon, type and name are always sent, with the icon and type taken from constants rather
        // than from fields.
        commands.add(getAccountIconCommand(guid));

        commands.add(getAccountTypeCommand(guid));

        commands.add(getAccountNameCommand(guid));

        // As with domain, an empty password is still sent; only null skips it.
        if(this.password != null) {

            commands.add(getPasswordCommand(guid));

        }

        commands.add(getServerNameCommand(guid));

        commands.add(getUserNameCommand(guid));

        commands.add(getUseSSLCommand(guid));

        commands.add(getScheduleCommand(guid));

        commands.add(getMailAgeFilterCommand(guid));

        // Logging is always written as "0"; no field controls it.
        commands.add(getLoggingCommand(guid));

        // Each content-type command sets both the enabled flag and the display name for one kind
        // of data.
        commands.add(getContentTypeEmailCommand(guid));

        commands.add(getContentTypeContactsCommand(guid));

        commands.add(getContentTypeCalendarCommand(guid));

        commands.add(getContentTypeTaskCommand(guid));

        return commands;

    }

    /**
     * Removes the whole account with one delete on its root node, relying on getPayloadUUID
     * returning the value used when the account was created.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO dto) {

        // Must match the derivation in toOmaDmCommands exactly, or the delete would target a
        // different node.
        String guid = BRACE_OPEN + this.getPayloadUUID() + BRACE_CLOSE;

        List<OmaDmCommand> command = new ArrayList<>();
        command.add(getRemoveCommand(guid));
        return command;

    }


    /**
     * One parameter with no format or value, only a node and the delete type, since deleting the
     * subtree needs nothing else.
     */
    private OmaDmCommand getRemoveCommand(String guid) {

        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("EASRemoveCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid);
        params[0].setType(CMD_DELETE);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Two parameters under the task content-type key: Enabled gets "1" or "0" from syncTask, and
     * Name gets GUID_TASK_STRING.
     */
    private OmaDmCommand getContentTypeTaskCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("ContentTypeTaskCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[2];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + CONTENT_TYPE + GUID_TASK + GUID_ENABLED);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);

        // The boolean is mapped to "1" or "0" because every value travels as chr text.
        if (this.syncTask) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        // Add parameter 2
        params[1] = new OmaDmCommandParameter();
        params[1].setNode(PREFIX + guid + CONTENT_TYPE + GUID_TASK + GUID_NAME);
        params[1].setFormat(FORMAT_CHR);
        params[1].setType(CMD_REPLACE);
        params[1].setValue(GUID_TASK_STRING);

        omaDmCmd.setParameter(params);

        return omaDmCmd;

    }

    /**
     * Same layout as the task builder, keyed by GUID_CALENDAR and driven by syncCalendar.
     */
    private OmaDmCommand getContentTypeCalendarCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("ContentTypeCalendarCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[2];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + CONTENT_TYPE + GUID_CALENDAR + GUID_ENABLED);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);

        if (this.syncCalendar) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        // Add parameter 2
        params[1] = new OmaDmCommandParameter();
        params[1].setNode(PREFIX + guid + CONTENT_TYPE + GUID_CALENDAR + GUID_NAME);
        params[1].setFormat(FORMAT_CHR);
        params[1].setType(CMD_REPLACE);
        params[1].setValue(GUID_CALENDAR_STRING);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Same layout as the task builder, keyed by GUID_CONTACTS and driven by syncContacts.
     */
    private OmaDmCommand getContentTypeContactsCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("ContentTypeContactsCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[2];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + CONTENT_TYPE + GUID_CONTACTS + GUID_ENABLED);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);

        if (this.syncContacts) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        // Add parameter 2
        params[1] = new OmaDmCommandParameter();
        params[1].setNode(PREFIX + guid + CONTENT_TYPE + GUID_CONTACTS + GUID_NAME);
        params[1].setFormat(FORMAT_CHR);
        params[1].setType(CMD_REPLACE);
        params[1].setValue(GUID_CONTACTS_STRING);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Same layout as the task builder, keyed by GUID_EMAIL and driven by syncEmail.
     */
    private OmaDmCommand getContentTypeEmailCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("ContentTypeEmailCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[2];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + CONTENT_TYPE + GUID_EMAIL + GUID_ENABLED);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);

        if (this.syncEmail) {
            params[0].setValue("1");
        } else {
            params[0].setValue("0");
        }

        // Add parameter 2
        params[1] = new OmaDmCommandParameter();
        params[1].setNode(PREFIX + guid + CONTENT_TYPE + GUID_EMAIL + GUID_NAME);
        params[1].setFormat(FORMAT_CHR);
        params[1].setType(CMD_REPLACE);
        params[1].setValue(GUID_EMAIL_STRING);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Writes the fixed value "0" to the Logging node, so no field of this class affects it.
     */
    private OmaDmCommand getLoggingCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("LoggingCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + LOGGING);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue("0");

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Converts mailAgeFilter with String.valueOf, so 3 becomes "3"; the number is not checked
     * here.
     */
    private OmaDmCommand getMailAgeFilterCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("MailAgeFilterCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + MAIL_AGE_FILTER);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(String.valueOf(this.mailAgeFilter));

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Converts schedule the same way, so a value of 15 is sent as "15".
     */
    private OmaDmCommand getScheduleCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("ScheduleCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + SCHEDULE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(String.valueOf(this.schedule));

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Sends useSSL as "1" or "0", using the add type where most other settings use replace.
     */
    private OmaDmCommand getUseSSLCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("UseSSLCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + USE_SSL);
        params[0].setFormat(FORMAT_CHR);
        // Add rather than replace; changing this alters which operation the device receives for
        // this node.
        params[0].setType(CMD_ADD);

        if (this.useSSL) {

            params[0].setValue("1");

        } else {

            params[0].setValue("0");

        }

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Copies userName into the value unchanged, with no null or empty check at this point.
     */
    private OmaDmCommand getUserNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("UserNameCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + USER_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.userName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Copies serverName into the value unchanged.
     */
    private OmaDmCommand getServerNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("ServerNameCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + SERVER_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.serverName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Called only when password is non-null, because toOmaDmCommands checks it first.
     */
    private OmaDmCommand getPasswordCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("PasswordCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + PASSWORD);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.password);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Copies accountName into the value unchanged.
     */
    private OmaDmCommand getAccountNameCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("AccountNameCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + ACCOUNT_NAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.accountName);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * The value is always EXCHANGE_VALUE, and like UseSSL it is sent with the add type.
     */
    private OmaDmCommand getAccountTypeCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("AccountTypeCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + ACCOUNT_TYPE);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        params[0].setValue(EXCHANGE_VALUE);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Writes the constant icon location, so the icon is the same for every account.
     */
    private OmaDmCommand getAccountIconCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("AccountIconCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + ACCOUNT_ICON);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(ACCOUNT_ICON_LOCATION);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Called only when domain is non-null, because toOmaDmCommands checks it first.
     */
    private OmaDmCommand getDomainCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("DomainCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + DOMAIN);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.domain);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Builds the first command in the install list from emailAddress.
     */
    private OmaDmCommand getEmailAddressCommand(String guid) {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        omaDmCmd.setName("EmailAddressCommand");

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        // Add parameter 1
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(PREFIX + guid + EMAIL_ADDRESS);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_REPLACE);
        params[0].setValue(this.emailAddress);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Plain accessors for the XML-bound fields; setters store values as given, and the commands
     * are built from the current values only when toOmaDmCommands runs.
     */
    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the stored password as given; a null here is what makes toOmaDmCommands skip the
     * Password command.
     */
    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Boolean and int accessors follow the same pattern; their values reach the device only
     * through the "1"/"0" and String.valueOf conversions above.
     */
    public boolean isUseSSL() {
        return this.useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public int getSchedule() {
        return this.schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getMailAgeFilter() {
        return this.mailAgeFilter;
    }

    public void setMailAgeFilter(int mailAgeFilter) {
        this.mailAgeFilter = mailAgeFilter;
    }

    /**
     * The four sync flags each drive only the Enabled value of their own content-type command.
     */
    public boolean isSyncEmail() {
        return this.syncEmail;
    }

    public void setSyncEmail(boolean syncEmail) {
        this.syncEmail = syncEmail;
    }

    public boolean isSyncContacts() {
        return this.syncContacts;
    }

    public void setSyncContacts(boolean syncContacts) {
        this.syncContacts = syncContacts;
    }

    public boolean isSyncCalendar() {
        return this.syncCalendar;
    }

    public void setSyncCalendar(boolean syncCalendar) {
        this.syncCalendar = syncCalendar;
    }

    public boolean isSyncTask() {
        return this.syncTask;
    }

    public void setSyncTask(boolean syncTask) {
        this.syncTask = syncTask;
    }


}
