/*
 * Gathers a device profile made of an optional password policy, optional restrictions, and lists
 * of EAS accounts, root certificates and PKCS#12 certificates. It converts the profile to and from
 * XML with the Simple XML Persister. It also flattens the profile into OMA DM install or removal
 * commands by asking each present part for its own commands. Absent parts are skipped, so an empty
 * profile yields no commands and no payloads. The list parts are created lazily by the add
 * methods, and the remove methods do nothing until a list exists.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The root element is WindowsPhoneProfile. Because the lists are inline, each account or
 * certificate appears as a direct child named easAccount, rootCertificate or pkcs12Certificate,
 * with no wrapping list element.
 */
@Root(name = "WindowsPhoneProfile")
public class WindowsPhoneConfig extends Payload {

	@Element(name = "passwordPolicy", required = false)
	private PasswordPolicy passwordPolicy;
	
	@ElementList(entry = "easAccount", required = false, inline = true)
	private List<EasAccount> easAccounts;
	
	@ElementList(entry = "rootCertificate", required = false, inline = true)
	private List<RootCertificate> rootCertificates;
	
	@ElementList(entry = "pkcs12Certificate", required = false, inline = true)
	private List<Pkcs12Certificate> pkcs12Certificates;
	
	@Element(name = "restrictions", required = false)
	private Restrictions restrictions;
	
	/**
	 * Each new instance gets a random upper-case UUID as its payload id.
	 */
	public WindowsPhoneConfig() {
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID(uuid);
	}

	/**
	 * Any parse failure is rethrown as a plain Exception with a fixed message and the original
	 * exception as its cause.
	 */
	public static WindowsPhoneConfig fromXml(String data) throws Exception {
		Serializer serializer = new Persister();
		try {
			return serializer.read(WindowsPhoneConfig.class, data);
		} catch (Exception e) {
			throw new Exception("could not read windows phone config profile object from xml", e);
		}
	}

	/**
	 * StringWriter.close has no effect, so ignoring its failure loses nothing, and toString still
	 * returns the written XML after the finally block.
	 */
	public static String toXml(WindowsPhoneConfig profile) throws Exception {
		StringWriter sw = new StringWriter();
		try {
			Serializer s = new Persister();
			s.write(profile, sw);
		} catch (Exception e) {
			throw new Exception("could not write windows phone config profile object to xml", e);
		} finally {
			try {
				sw.close();
			} catch (Exception e) {
				// do nothing here
			}
		}
		return sw.toString();
	}	
	
	@Override
	public List<OmaDmCommand> toOmaDmCommands(DeviceDTO device) {
		// Commands are appended in a fixed order: password policy, root certificates, PKCS#12
		// certificates, EAS accounts, then restrictions, with each list kept in its own order. A
		// null part contributes nothing.
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>(); 
		if (passwordPolicy != null) {
			commands.addAll(passwordPolicy.toOmaDmCommands(device));			
		}
		if (rootCertificates != null) {
			for (RootCertificate rc : rootCertificates) {
				commands.addAll(rc.toOmaDmCommands(device));
			}
		}
		if (pkcs12Certificates != null) {
			for (Pkcs12Certificate pc : pkcs12Certificates) {
				commands.addAll(pc.toOmaDmCommands(device));
			}
		}
		if (easAccounts != null) {
			for (EasAccount eas : easAccounts) {
				commands.addAll(eas.toOmaDmCommands(device));
			}
		}
		if (restrictions != null) {
			commands.addAll(restrictions.toOmaDmCommands(device));
		}
		return commands;
	}

	@Override
	public List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO device) {
		// Removal follows the same order as install rather than the reverse, so the password
		// policy's removal commands come first and the restrictions' come last.
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>(); 
		if (passwordPolicy != null) {
			commands.addAll(passwordPolicy.toOmaDmRemoveCommands(device));			
		}
		if (rootCertificates != null) {
			for (RootCertificate rc : rootCertificates) {
				commands.addAll(rc.toOmaDmRemoveCommands(device));
			}
		}
		if (pkcs12Certificates != null) {
			for (Pkcs12Certificate pc : pkcs12Certificates) {
				commands.addAll(pc.toOmaDmRemoveCommands(device));
			}
		}
		if (easAccounts != null) {
			for (EasAccount eas : easAccounts) {
				commands.addAll(eas.toOmaDmRemoveCommands(device));
			}
		}
		if (restrictions != null) {
			commands.addAll(restrictions.toOmaDmRemoveCommands(device));
		}
		return commands;	
	}

	/**
	 * The list is created on the first add. Until then the field stays null and the part is left
	 * out of both the XML and the commands.
	 */
	public void addEasAccount(EasAccount easAccount) {
		if (easAccounts == null) {
			easAccounts = new ArrayList<EasAccount>();
		}
		easAccounts.add(easAccount);
	}
	
	/**
	 * List.remove drops only the first element equal to the argument and does nothing when none
	 * matches. A list that was never created means there is nothing to remove.
	 */
	public void removeEasAccount(EasAccount easAccount) {
		if (easAccounts == null) {
			return;
		}
		easAccounts.remove(easAccount);
	}

	public void addPkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
		if (pkcs12Certificates == null) {
			pkcs12Certificates = new ArrayList<Pkcs12Certificate>();
		}
		pkcs12Certificates.add(pkcs12Certificate);
	}

	public void addRootCertificate(RootCertificate rootCertificate) {
		if (rootCertificates == null) {
			rootCertificates = new ArrayList<RootCertificate>();
		}
		rootCertificates.add(rootCertificate);
	}

	public void removeRootCertificate(RootCertificate rootCertificate) {
		if (rootCertificates == null) {
			return;
		}
		rootCertificates.remove(rootCertificate);
	}
	
	/**
	 * Like the other remove methods, this returns quietly when no PKCS#12 list has been created
	 * yet.
	 */
	public void removePkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
		if (pkcs12Certificates == null) {
			return;
		}
		pkcs12Certificates.remove(pkcs12Certificate);
	}

	public PasswordPolicy getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public List<EasAccount> getEasAccounts() {
		return easAccounts;
	}

	/**
	 * Getters and setters share the list object with the caller, so the add and remove methods
	 * here and any changes the caller makes affect each other.
	 */
	public void setEasAccounts(List<EasAccount> easAccounts) {
		this.easAccounts = easAccounts;
	}

	public List<RootCertificate> getRootCertificates() {
		return rootCertificates;
	}

	public void setRootCertificates(List<RootCertificate> rootCertificates) {
		this.rootCertificates = rootCertificates;
	}

	public List<Pkcs12Certificate> getPkcs12Certificates() {
		return pkcs12Certificates;
	}

	public void setPkcs12Certificates(List<Pkcs12Certificate> pkcs12Certificates) {
		this.pkcs12Certificates = pkcs12Certificates;
	}

	public Restrictions getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(Restrictions restrictions) {
		this.restrictions = restrictions;
	}

	/**
	 * Builds a sample profile with two EAS accounts, a password policy, restrictions and one
	 * certificate of each kind, then prints its XML. The root certificate's hash prints as
	 * CERTIFICATEHASH because its setter upper-cases it.
	 */
	public static void main(String[] args) throws Exception {
		WindowsPhoneConfig config = new WindowsPhoneConfig();

		EasAccount eas = new EasAccount();
		eas.setAccountName("accountName");
		eas.setDomain("domain");
		eas.setEmailAddress("emailAddress");
		eas.setMailAgeFilter(5);
		eas.setPassword("password");
		eas.setSchedule(5);
		eas.setServerName("serverName");
		eas.setSyncCalendar(true);
		eas.setSyncContacts(true);
		eas.setSyncEmail(true);
		eas.setUserName("userName");
		eas.setUseSSL(true);
		config.addEasAccount(eas);

		EasAccount eas2 = new EasAccount();
		eas2.setAccountName("accountName2");
		eas2.setDomain("domain2");
		eas2.setEmailAddress("emailAddress2");
		eas2.setMailAgeFilter(52);
		eas2.setPassword("password2");
		eas2.setSchedule(52);
		eas2.setServerName("serverName2");
		eas2.setSyncCalendar(false);
		eas2.setSyncContacts(false);
		eas2.setSyncEmail(false);
		eas2.setUserName("userName2");
		eas2.setUseSSL(false);
		config.addEasAccount(eas2);

		PasswordPolicy pwd = new PasswordPolicy();
		
		pwd.setAllowSimpleDevicePassword(true);
		pwd.setAlphanumericDevicePasswordRequired(4);
		pwd.setDevicePasswordEnabled(true);
		pwd.setDevicePasswordExpiration(5);
		pwd.setDevicePasswordHistory(3);
		pwd.setMaxDevicePasswordFailedAttempts(99);
		pwd.setMaxInactivityTimeDeviceLock(1);
		pwd.setMinDevicePasswordComplexCharacters(2);
		pwd.setMinDevicePasswordLength(6);
		
		config.setPasswordPolicy(pwd);
		
		Restrictions re = new Restrictions();
		re.setAllowStorageCard(false);
		config.setRestrictions(re);
		
		Pkcs12Certificate client = new Pkcs12Certificate();
		client.setCertificateHash("certificateHash");
		client.setCertificateName("certificateName");
		client.setCertificatePassword("certificatePassword");
		client.setEncodedCertificate("encodedCertificate");
		config.addPkcs12Certificate(client);
		
		RootCertificate root = new RootCertificate();
		root.setCertificateHash("certificateHash");
		root.setCertificateName("certificateName");
		root.setEncodedCertificate("encodedCertificate");
		config.addRootCertificate(root);

		System.out.println(toXml(config));
		
	}

	/**
	 * Returns a new list on each call in the order policy, restrictions, EAS accounts, PKCS#12
	 * certificates, root certificates, which differs from the order of the command methods. Null
	 * parts are skipped.
	 */
	public Collection<Payload> getAllPayloads() {
		List<Payload> payloads = new ArrayList<Payload>();
		if (passwordPolicy != null) {
			payloads.add(passwordPolicy);
		}
		if (restrictions != null) {
			payloads.add(restrictions);
		}
		if (easAccounts != null) {
			payloads.addAll(easAccounts);
		}
		if (pkcs12Certificates != null) {
			payloads.addAll(pkcs12Certificates);
		}
		if (rootCertificates != null) {
			payloads.addAll(rootCertificates);
		}
		return payloads;
	}	
	
}
