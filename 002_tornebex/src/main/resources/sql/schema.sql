-- Schema of the core database (MariaDB): the tables of the Hibernate mappings of
-- com.tornebex.smartman.persistence.hibernate (*.hbm.xml) and of the program's own SQL
-- (jaas.database.DBRequest, easproxy.db.DataBaseAccess, iosmdm.IOSMDMSessionHandlerCache,
-- smartcontrol.db.extern.Authorizer). Load it into an empty database, then data.sql.
-- Column tan is the version of optimistic locking; the tables named *rel join two tables.

CREATE TABLE assignedrcsmo (
	assignedrcsmoid INT NOT NULL AUTO_INCREMENT,
	status VARCHAR(255),
	action VARCHAR(255),
	deviceid INT,
	rcsobjectid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (assignedrcsmoid),
	KEY ix_assignedrcsmo_deviceid (deviceid),
	KEY ix_assignedrcsmo_rcsobjectid (rcsobjectid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE authorization (
	authorizationid INT NOT NULL AUTO_INCREMENT,
	phonenumber VARCHAR(255),
	insertdate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (authorizationid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE backupconfig (
	backupconfigid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (backupconfigid),
	KEY ix_backupconfig_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE besoperation (
	besoperationid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	name VARCHAR(255),
	operationtype VARCHAR(255),
	result INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (besoperationid),
	KEY ix_besoperation_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE besoperationproperty (
	besoperationpropertyid INT NOT NULL AUTO_INCREMENT,
	besoperationid INT,
	propertykey VARCHAR(255),
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (besoperationpropertyid),
	KEY ix_besoperationproperty_besoperationid (besoperationid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE clientcommand (
	clientcommandid INT NOT NULL AUTO_INCREMENT,
	position INT,
	type INT,
	foreignid INT,
	name VARCHAR(255),
	result INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (clientcommandid),
	KEY ix_clientcommand_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE clientcommandparameter (
	commandid INT NOT NULL,
	position INT NOT NULL,
	name VARCHAR(255),
	textvalue LONGTEXT,
	numericvalue INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (commandid, position)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE compliancecriteria (
	compliancecriteriaid INT NOT NULL AUTO_INCREMENT,
	compliancecriteriasetid INT,
	platform VARCHAR(255),
	criteriakey VARCHAR(255),
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (compliancecriteriaid),
	KEY ix_compliancecriteria_compliancecriteriasetid (compliancecriteriasetid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE compliancecriteriaset (
	compliancecriteriasetid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	androidenabled BIT(1),
	blackberryenabled BIT(1),
	iosenabled BIT(1),
	symbianenabled BIT(1),
	winmobileenabled BIT(1),
	winphoneenabled BIT(1),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (compliancecriteriasetid),
	KEY ix_compliancecriteriaset_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE complianceviolation (
	complianceviolationid INT NOT NULL AUTO_INCREMENT,
	deviceid INT,
	type VARCHAR(255),
	info LONGTEXT,
	actiondisalloweas BIT(1),
	actionemailadmin BIT(1),
	actiontransfertaskbundle VARCHAR(255),
	resolveddate DATETIME,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (complianceviolationid),
	KEY ix_complianceviolation_deviceid (deviceid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE complianceviolationaction (
	complianceviolationactionid INT NOT NULL AUTO_INCREMENT,
	compliancecriteriaid INT,
	actionkey VARCHAR(255),
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (complianceviolationactionid),
	KEY ix_complianceviolationaction_compliancecriteriaid (compliancecriteriaid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE complianceviolationhistory (
	complianceviolationhistoryid INT NOT NULL AUTO_INCREMENT,
	complianceviolationid INT,
	createdby VARCHAR(255),
	type VARCHAR(255),
	info LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (complianceviolationhistoryid),
	KEY ix_complianceviolationhistory_complianceviolationid (complianceviolationid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contact (
	contactid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (contactid),
	KEY ix_contact_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contactbook (
	contactbookid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (contactbookid),
	KEY ix_contactbook_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contactdetail (
	contactid INT NOT NULL,
	propertykey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	propertytype VARCHAR(255),
	position INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (contactid, propertykey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contactgroup (
	contactgroupid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	contactbookid INT,
	name VARCHAR(255),
	description LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (contactgroupid),
	KEY ix_contactgroup_customerid (customerid),
	KEY ix_contactgroup_contactbookid (contactbookid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE customer (
	customerid INT NOT NULL AUTO_INCREMENT,
	externalid VARCHAR(255),
	name VARCHAR(255),
	description LONGTEXT,
	technicalcontactforename VARCHAR(255),
	technicalcontactsurname VARCHAR(255),
	technicalcontactemail VARCHAR(255),
	technicalcontactphonenumber VARCHAR(255),
	technicalcontactmobilephonenumber VARCHAR(255),
	technicalcontactadditionalinfo LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (customerid),
	KEY ix_customer_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE customerproperty (
	customerid INT NOT NULL,
	propertykey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (customerid, propertykey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE deleteddevice (
	deleteddeviceid INT NOT NULL AUTO_INCREMENT,
	deviceid INT,
	customerid INT,
	name VARCHAR(255),
	description VARCHAR(255),
	osname VARCHAR(255),
	serialnumber VARCHAR(255),
	phonenumber VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deleteddeviceid),
	KEY ix_deleteddevice_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE device (
	deviceid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	osid INT,
	lastsyncdate DATETIME,
	phonebookdate DATETIME,
	managed BIT(1),
	compliant BIT(1),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deviceid),
	KEY ix_device_customerid (customerid),
	KEY ix_device_osid (osid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE devicegroup (
	devicegroupid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	compliancecriteriasetcorporateid INT,
	compliancecriteriasetemployeeid INT,
	autoenrollmentenabled BIT(1),
	autoenrollmenturl VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (devicegroupid),
	KEY ix_devicegroup_customerid (customerid),
	KEY ix_devicegroup_compliancecriteriasetcorporateid (compliancecriteriasetcorporateid),
	KEY ix_devicegroup_compliancecriteriasetemployeeid (compliancecriteriasetemployeeid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE deviceicon (
	deviceiconid INT NOT NULL AUTO_INCREMENT,
	deviceid INT,
	name VARCHAR(255),
	type INT,
	mimetype VARCHAR(255),
	size INT,
	data LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deviceiconid),
	KEY ix_deviceicon_deviceid (deviceid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE deviceinformation (
	deviceid INT NOT NULL,
	informationkey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deviceid, informationkey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE deviceproperty (
	deviceid INT NOT NULL,
	propertykey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	type VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deviceid, propertykey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE devicetemplate (
	devicetemplateid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	osid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (devicetemplateid),
	KEY ix_devicetemplate_customerid (customerid),
	KEY ix_devicetemplate_osid (osid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE devicetemplateproperty (
	devicetemplateid INT NOT NULL,
	propertykey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	type VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (devicetemplateid, propertykey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE downloadcode (
	downloadcodeid INT NOT NULL AUTO_INCREMENT,
	url LONGTEXT,
	code VARCHAR(255),
	transitionid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (downloadcodeid),
	KEY ix_downloadcode_code (code),
	KEY ix_downloadcode_transitionid (transitionid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE failedlogin (
	failedloginid INT NOT NULL AUTO_INCREMENT,
	customer VARCHAR(255),
	username VARCHAR(255),
	resource VARCHAR(255),
	reasoncode INT,
	info LONGTEXT,
	insertdate DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (failedloginid),
	KEY ix_failedlogin_customer_username (customer, username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE file (
	fileid INT NOT NULL AUTO_INCREMENT,
	rcsobjectid INT,
	file LONGTEXT,
	size INT,
	mimetype VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (fileid),
	KEY ix_file_rcsobjectid (rcsobjectid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE installedapp (
	installedappid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	deviceid INT,
	identifier VARCHAR(255),
	name VARCHAR(255),
	version VARCHAR(255),
	platform VARCHAR(255),
	appsize INT,
	datasize INT,
	managementflags INT,
	status VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (installedappid),
	KEY ix_installedapp_customerid (customerid),
	KEY ix_installedapp_deviceid (deviceid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE installedappprocess (
	installedappid INT NOT NULL,
	name VARCHAR(255) NOT NULL,
	uid VARCHAR(255) NOT NULL,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (installedappid, name, uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE installedcertificate (
	deviceid INT NOT NULL,
	fingerprintsha1 VARCHAR(255) NOT NULL,
	commonname LONGTEXT,
	subjectdn LONGTEXT,
	issuerdn LONGTEXT,
	validfrom DATETIME,
	validto DATETIME,
	identity BIT(1),
	x509data LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deviceid, fingerprintsha1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE installedprofile (
	deviceid INT NOT NULL,
	uuid VARCHAR(255) NOT NULL,
	identifier VARCHAR(255),
	name VARCHAR(255),
	version VARCHAR(255),
	description LONGTEXT,
	profiledata LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (deviceid, uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE iosmdmbootstrap (
	iosmdmbootstrapid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (iosmdmbootstrapid),
	KEY ix_iosmdmbootstrap_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE iosmdmcommand (
	iosmdmcommandid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	position INT,
	name VARCHAR(255),
	plist LONGTEXT,
	rcsobjectid INT,
	result LONGTEXT,
	errorchain LONGTEXT,
	commanduuid VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (iosmdmcommandid),
	KEY ix_iosmdmcommand_foreignid (foreignid),
	KEY ix_iosmdmcommand_commanduuid (commanduuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdm_right (
	rightid INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255) NOT NULL,
	description LONGTEXT,
	PRIMARY KEY (rightid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdm_role (
	roleid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (roleid),
	KEY ix_mdm_role_customerid (customerid),
	KEY ix_mdm_role_customerid_name (customerid, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdm_system (
	paramid INT NOT NULL AUTO_INCREMENT,
	paramkey VARCHAR(255),
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (paramid),
	KEY ix_mdm_system_paramkey (paramkey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdm_user (
	userid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	email VARCHAR(255),
	firstname VARCHAR(255),
	lastname VARCHAR(255),
	loginname VARCHAR(255),
	password VARCHAR(255),
	roleid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (userid),
	KEY ix_mdm_user_roleid (roleid),
	KEY ix_mdm_user_customerid_loginname (customerid, loginname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdm_user_property (
	userid INT NOT NULL,
	propertykey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (userid, propertykey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE omadmbootstrap (
	omadmbootstrapid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	profilepin VARCHAR(255),
	accesspointaddress VARCHAR(255),
	initialautoconnect BIT(1),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (omadmbootstrapid),
	KEY ix_omadmbootstrap_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE omadmcommand (
	omadmcommandid INT NOT NULL AUTO_INCREMENT,
	position INT,
	foreignid INT,
	name VARCHAR(255),
	result LONGTEXT,
	resultvalue LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (omadmcommandid),
	KEY ix_omadmcommand_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE omadmcommandparameter (
	commandid INT NOT NULL,
	position INT NOT NULL,
	node LONGTEXT,
	value LONGTEXT,
	type VARCHAR(255),
	format VARCHAR(255),
	resultvalue LONGTEXT,
	rcsmoref INT,
	rcsmoencodeb64 BIT(1),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (commandid, position)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE omadmprofile (
	omadmprofileid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (omadmprofileid),
	KEY ix_omadmprofile_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE omadmprofiletemplate (
	omadmprofiletemplateid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (omadmprofiletemplateid),
	KEY ix_omadmprofiletemplate_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE omadssyncsource (
	omadssyncsourceid INT NOT NULL AUTO_INCREMENT,
	deviceid INT,
	syncsource VARCHAR(255),
	lastanchorserver VARCHAR(255),
	lastanchorclient VARCHAR(255),
	syncstart DATETIME,
	syncend DATETIME,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (omadssyncsourceid),
	KEY ix_omadssyncsource_deviceid (deviceid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE os (
	osid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	platform VARCHAR(255),
	version VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (osid),
	KEY ix_os_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE publication (
	publicationid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	name VARCHAR(255),
	description LONGTEXT,
	path LONGTEXT,
	pushchanges BIT(1),
	sendnotification BIT(1),
	notificationtext LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (publicationid),
	KEY ix_publication_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE publicationfile (
	publicationid INT NOT NULL,
	file VARCHAR(255) NOT NULL,
	size INT,
	lastmodified VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (publicationid, file)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE rcsmanagedobject (
	rcsobjectid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	internalname VARCHAR(255),
	internalversion INT,
	name VARCHAR(255),
	description LONGTEXT,
	version VARCHAR(255),
	objecttype VARCHAR(255),
	invisible BIT(1),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (rcsobjectid),
	KEY ix_rcsmanagedobject_customerid (customerid),
	KEY ix_rcsmanagedobject_internalname (internalname),
	KEY ix_rcsmanagedobject_objecttype (objecttype)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE rcsmanagedobjectproperty (
	rcsobjectid INT NOT NULL,
	propertykey VARCHAR(255) NOT NULL,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (rcsobjectid, propertykey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE redemptioncode (
	rcsobjectid INT NOT NULL,
	code VARCHAR(255) NOT NULL,
	udid VARCHAR(255),
	status VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (rcsobjectid, code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE redirectrule (
	redirectruleid INT NOT NULL AUTO_INCREMENT,
	serialnumber VARCHAR(255) NOT NULL,
	target VARCHAR(1024) NOT NULL,
	PRIMARY KEY (redirectruleid),
	KEY ix_redirectrule_serialnumber (serialnumber)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE servercommand (
	servercommandid INT NOT NULL AUTO_INCREMENT,
	position INT,
	type INT,
	foreignid INT,
	name VARCHAR(255),
	result INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (servercommandid),
	KEY ix_servercommand_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE servercommandparameter (
	commandid INT NOT NULL,
	position INT NOT NULL,
	name VARCHAR(255),
	textvalue LONGTEXT,
	numericvalue INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (commandid, position)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE taskbundletask (
	taskbundletaskid INT NOT NULL AUTO_INCREMENT,
	position INT,
	foreignid INT,
	name VARCHAR(255),
	wizardtype VARCHAR(255),
	predecessorcondition LONGTEXT,
	rcsobjectid INT,
	enforce BIT(1),
	transitionid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (taskbundletaskid),
	KEY ix_taskbundletask_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE taskbundletaskproperty (
	taskbundletaskpropertyid INT NOT NULL AUTO_INCREMENT,
	taskbundletaskid INT,
	propertykey VARCHAR(255),
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (taskbundletaskpropertyid),
	KEY ix_taskbundletaskproperty_taskbundletaskid (taskbundletaskid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE trafficcounter (
	trafficcounterid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	type VARCHAR(255),
	deviceid INT,
	year INT,
	month INT,
	monthsum BIGINT,
	day1 BIGINT,
	day2 BIGINT,
	day3 BIGINT,
	day4 BIGINT,
	day5 BIGINT,
	day6 BIGINT,
	day7 BIGINT,
	day8 BIGINT,
	day9 BIGINT,
	day10 BIGINT,
	day11 BIGINT,
	day12 BIGINT,
	day13 BIGINT,
	day14 BIGINT,
	day15 BIGINT,
	day16 BIGINT,
	day17 BIGINT,
	day18 BIGINT,
	day19 BIGINT,
	day20 BIGINT,
	day21 BIGINT,
	day22 BIGINT,
	day23 BIGINT,
	day24 BIGINT,
	day25 BIGINT,
	day26 BIGINT,
	day27 BIGINT,
	day28 BIGINT,
	day29 BIGINT,
	day30 BIGINT,
	day31 BIGINT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (trafficcounterid),
	KEY ix_trafficcounter_customerid (customerid),
	KEY ix_trafficcounter_deviceid (deviceid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE transition (
	transitionid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	deviceid INT,
	rcsobjectid INT,
	devicegroupid INT,
	enforce BIT(1),
	scheduleddate DATETIME,
	executiondate DATETIME,
	packagename VARCHAR(255),
	createdby VARCHAR(255),
	status SMALLINT,
	errorcode SMALLINT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (transitionid),
	KEY ix_transition_customerid (customerid),
	KEY ix_transition_deviceid (deviceid),
	KEY ix_transition_rcsobjectid (rcsobjectid),
	KEY ix_transition_devicegroupid (devicegroupid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE transitionhistory (
	transitionhistoryid INT NOT NULL AUTO_INCREMENT,
	transitionid INT,
	customerid INT,
	deviceid INT,
	rcsobjectid INT,
	devicegroupid INT,
	enforce BIT(1),
	scheduleddate DATETIME,
	executiondate DATETIME,
	packagename VARCHAR(255),
	createdby VARCHAR(255),
	status SMALLINT,
	errorcode SMALLINT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (transitionhistoryid),
	KEY ix_transitionhistory_transitionid (transitionid),
	KEY ix_transitionhistory_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE usercertificate (
	usercertificateid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	username VARCHAR(255),
	systemid VARCHAR(255),
	data LONGTEXT,
	password VARCHAR(255),
	externalid VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (usercertificateid),
	KEY ix_usercertificate_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE vppuser (
	vppuserid INT NOT NULL AUTO_INCREMENT,
	customerid INT,
	guid VARCHAR(255),
	firstname VARCHAR(255),
	lastname VARCHAR(255),
	email VARCHAR(255),
	vppstatus VARCHAR(255),
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (vppuserid),
	KEY ix_vppuser_customerid (customerid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE winmobileconvertedprofile (
	winmobileconvertedprofileid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (winmobileconvertedprofileid),
	KEY ix_winmobileconvertedprofile_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE winmobileprofile (
	winmobileprofileid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (winmobileprofileid),
	KEY ix_winmobileprofile_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE winmobileprofiletemplate (
	winmobileprofiletemplateid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	value LONGTEXT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (winmobileprofiletemplateid),
	KEY ix_winmobileprofiletemplate_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE winphoneenrollment (
	winphoneenrollmentid INT NOT NULL AUTO_INCREMENT,
	foreignid INT,
	insertdate DATETIME,
	updatedate DATETIME,
	tan INT NOT NULL DEFAULT 0,
	PRIMARY KEY (winphoneenrollmentid),
	KEY ix_winphoneenrollment_foreignid (foreignid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contactbookdevicerel (
	contactbookid INT NOT NULL,
	deviceid INT NOT NULL,
	PRIMARY KEY (contactbookid, deviceid),
	KEY ix_contactbookdevicerel_deviceid (deviceid),
	CONSTRAINT fk_contactbookdevicerel_contactbookid FOREIGN KEY (contactbookid) REFERENCES contactbook (contactbookid) ON DELETE CASCADE,
	CONSTRAINT fk_contactbookdevicerel_deviceid FOREIGN KEY (deviceid) REFERENCES device (deviceid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contactgrouprel (
	contactid INT NOT NULL,
	contactgroupid INT NOT NULL,
	PRIMARY KEY (contactid, contactgroupid),
	KEY ix_contactgrouprel_contactgroupid (contactgroupid),
	CONSTRAINT fk_contactgrouprel_contactid FOREIGN KEY (contactid) REFERENCES contact (contactid) ON DELETE CASCADE,
	CONSTRAINT fk_contactgrouprel_contactgroupid FOREIGN KEY (contactgroupid) REFERENCES contactgroup (contactgroupid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE devicegrouprel (
	deviceid INT NOT NULL,
	devicegroupid INT NOT NULL,
	PRIMARY KEY (deviceid, devicegroupid),
	KEY ix_devicegrouprel_devicegroupid (devicegroupid),
	CONSTRAINT fk_devicegrouprel_deviceid FOREIGN KEY (deviceid) REFERENCES device (deviceid) ON DELETE CASCADE,
	CONSTRAINT fk_devicegrouprel_devicegroupid FOREIGN KEY (devicegroupid) REFERENCES devicegroup (devicegroupid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdm_rolerightrel (
	roleid INT NOT NULL,
	rightid INT NOT NULL,
	PRIMARY KEY (roleid, rightid),
	KEY ix_mdm_rolerightrel_rightid (rightid),
	CONSTRAINT fk_mdm_rolerightrel_roleid FOREIGN KEY (roleid) REFERENCES mdm_role (roleid) ON DELETE CASCADE,
	CONSTRAINT fk_mdm_rolerightrel_rightid FOREIGN KEY (rightid) REFERENCES mdm_right (rightid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE publicationdevicerel (
	publicationid INT NOT NULL,
	deviceid INT NOT NULL,
	PRIMARY KEY (publicationid, deviceid),
	KEY ix_publicationdevicerel_deviceid (deviceid),
	CONSTRAINT fk_publicationdevicerel_publicationid FOREIGN KEY (publicationid) REFERENCES publication (publicationid) ON DELETE CASCADE,
	CONSTRAINT fk_publicationdevicerel_deviceid FOREIGN KEY (deviceid) REFERENCES device (deviceid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE rcsmanagedobjectcustomerrel (
	rcsobjectid INT NOT NULL,
	customerid INT NOT NULL,
	PRIMARY KEY (rcsobjectid, customerid),
	KEY ix_rcsmanagedobjectcustomerrel_customerid (customerid),
	CONSTRAINT fk_rcsmanagedobjectcustomerrel_rcsobjectid FOREIGN KEY (rcsobjectid) REFERENCES rcsmanagedobject (rcsobjectid) ON DELETE CASCADE,
	CONSTRAINT fk_rcsmanagedobjectcustomerrel_customerid FOREIGN KEY (customerid) REFERENCES customer (customerid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE rcsmanagedobjectosrel (
	rcsobjectid INT NOT NULL,
	osid INT NOT NULL,
	PRIMARY KEY (rcsobjectid, osid),
	KEY ix_rcsmanagedobjectosrel_osid (osid),
	CONSTRAINT fk_rcsmanagedobjectosrel_rcsobjectid FOREIGN KEY (rcsobjectid) REFERENCES rcsmanagedobject (rcsobjectid) ON DELETE CASCADE,
	CONSTRAINT fk_rcsmanagedobjectosrel_osid FOREIGN KEY (osid) REFERENCES os (osid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
