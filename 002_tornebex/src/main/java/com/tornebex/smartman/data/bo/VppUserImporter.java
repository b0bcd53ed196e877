/*
 * Validates a VPP user import and then applies it for one customer. previewData runs
 * VppUserImportParser and gives each entry that parsed cleanly a further error code: -3 for an
 * empty name or address, -5 for an address without "@", and -4 for an address already seen earlier
 * in the same upload. importData repeats the preview and refuses the whole upload if any entry is
 * not 0. Only then does it write: users whose email already exists for the customer get their
 * names updated, and all others are created. customerId and userName must be set first, because
 * both are passed to VppUserBO.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VppUserImporter {

	private static final Log logger = LogFactory.getLog(VppUserImporter.class);

	private Integer customerId;
	private String userName;
	private VppUser[] vppUsers;


	/**
	 * Parses the import data and sets an error code on every invalid entry.
	 * @throws ImportException when preview data fails
	 */
	public List<VppUserImportEntry> previewData(byte[] content) throws ImportException {
		logger.info("vpp user importer preview started");
		VppUserImportParser vppUserImportParser = new VppUserImportParser();

		List<VppUserImportEntry> entries = vppUserImportParser.parseImport(content);

		logger.info("vpp user importer parsed " + entries.size() + " entries");

		// Only addresses of entries that passed every earlier check are recorded, so the first
		// valid occurrence keeps code 0 and later copies get -4. The comparison is exact, so
		// addresses differing only in case are not treated as duplicates.
		Set<String> emailsFound = new HashSet<String>();

		for(VppUserImportEntry entry : entries) {
			if (entry.getErrorCode() != 0) {
				continue;
			}

			if (entry.getLastName() == null || entry.getLastName().length() == 0 || entry.getFirstName() == null
					|| entry.getFirstName().length() == 0 || entry.getEmailAddress() == null || entry.getEmailAddress().length() == 0) {

				entry.setErrorCode(-3);


				continue;
			}

			if (!checkEmail(entry.getEmailAddress())) {
				entry.setErrorCode(-5);
				continue;
			}

			if (emailsFound.contains(entry.getEmailAddress())) {
				entry.setErrorCode(-4);
				continue;
			}

			emailsFound.add(entry.getEmailAddress());
		}

		return entries;
	} // end previewData

	public List<VppUserImportEntry> importData(byte[] content) throws ImportException, PropertyCheckException, PersistenceException, UnknownException, ObjectNotFoundException {
		logger.info("vpp user importer import started");

		List<VppUserImportEntry> entries = previewData(content);

		// This check runs before any user is loaded or written, so one bad line stops the whole
		// import.
		for(VppUserImportEntry entry : entries) {
			if (entry.getErrorCode() != 0) {
				throw new ImportException("import contains errors, use preview method");
			}
		}

		logger.info("loading all existing vpp users");

		VppUserBO vppUserBO = new VppUserBO();
		vppUserBO.setCustomerId(customerId);
		try {
			vppUsers = vppUserBO.getList(null);
		} catch (Exception e) {
			throw  new ImportException("could not get list of VPP users for Customer with CustomerID: "+ customerId, e);
		}

		Map<String, VppUser> existingUsersWithMail = new HashMap<String, VppUser>(vppUsers.length);

		// Users are keyed by email; if two existing users share an address, the later one in the
		// list wins.
		for (VppUser vppUser : vppUsers) {
			existingUsersWithMail.put(vppUser.getEmail(), vppUser);
		}

		for (VppUserImportEntry entry : entries) {
			VppUser tmpVppUser = existingUsersWithMail.get(entry.getEmailAddress());
			if (tmpVppUser != null) {
				// update
				// be sure to use a detailed version
				tmpVppUser = vppUserBO.getDetailed(tmpVppUser.getId());
				tmpVppUser.setFirstName(entry.getFirstName());
				tmpVppUser.setLastName(entry.getLastName());
				vppUserBO.setDetailed(tmpVppUser, userName);
			} else {
				// new user
				VppUser newVppUser = new VppUser();
				newVppUser.setEmail(entry.getEmailAddress());
				newVppUser.setFirstName(entry.getFirstName());
				newVppUser.setLastName(entry.getLastName());
				vppUserBO.setDetailed(newVppUser, userName);
			}
		}

		return entries;
	} // end importData

	/**
	 * Simple check: the address must not be empty and must contain an "@".
	 */
	private boolean checkEmail(String email) {
		if (email == null || email.length() == 0) {
			return false;
		}
		if (!email.contains("@")) {
			return false;
		}
		return true;
	} // end checkEmail

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

} // end VppUserImporter
