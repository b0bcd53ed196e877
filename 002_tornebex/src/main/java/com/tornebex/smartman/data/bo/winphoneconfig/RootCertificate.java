/*
 * Describes one certificate, given as base64 text with its hash and name, and turns it into OMA DM
 * commands. Install writes it under both the CA and the ROOT certificate store nodes, and removal
 * deletes it from both. Node paths are a fixed store prefix plus the hash, so install and removal
 * reach the same nodes only while the hash stays unchanged between the two calls.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

public class RootCertificate extends Payload {
	private static final String CMD_ADD = "add";
	private static final String CMD_DELETE = "delete";
	private static final String FORMAT_B64 = "b64";
	private static final String NODE_CERTIFICATE_STORE_CA = "./Vendor/MSFT/CertificateStore/CA/";
	private static final String NODE_CERTIFICATE_STORE_ROOT = "./Vendor/MSFT/CertificateStore/ROOT/";
	private static final String ENCODED_CERTIFICATE = "/EncodedCertificate";

	/**
	 * All three elements are required, so reading XML fails when any of them is absent.
	 */
	@Element(required = true)
	private String certificateHash;
	
	@Element(required = true)
	private String encodedCertificate;
	
	@Element(required = true)
	private String certificateName;	
	
	/**
	 * Each new instance gets a random upper-case UUID as its payload id.
	 */
	public RootCertificate() {
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID(uuid);
	}

	@Override
	public List<OmaDmCommand> toOmaDmCommands(DeviceDTO device) {
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		// Two install commands, CA first and then ROOT, each with one parameter. The device
		// argument does not change the result.
		commands.add(getEncodedCertificateCommand(NODE_CERTIFICATE_STORE_CA));
		commands.add(getEncodedCertificateCommand(NODE_CERTIFICATE_STORE_ROOT));
		return commands;
	}
	
	/**
	 * Removal deletes both the CA and ROOT store nodes written on install.
	 */
	private OmaDmCommand getRemoveCommand() {
		// One command with two delete parameters aimed at the hash nodes themselves, without the
		// /EncodedCertificate suffix used on install.
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("RemoveCertificateCommand");
		OmaDmCommandParameter[] params = new OmaDmCommandParameter[2];
		params[0] = new OmaDmCommandParameter();
		params[0].setNode(NODE_CERTIFICATE_STORE_CA + certificateHash);
		params[0].setType(CMD_DELETE);
		params[1] = new OmaDmCommandParameter();
		params[1].setNode(NODE_CERTIFICATE_STORE_ROOT + certificateHash);
		params[1].setType(CMD_DELETE);
		omaDmCmd.setParameter(params);
		return omaDmCmd;
	}

	@Override
	public List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO device) {
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		commands.add(getRemoveCommand());
		return commands;
	}
	
	private OmaDmCommand getEncodedCertificateCommand(String nodePrefix) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("InstallCertificateCommand");
		OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
		int i = 0;
		params[i] = new OmaDmCommandParameter();
		// With hash AB12 and the CA prefix, the node is
		// ./Vendor/MSFT/CertificateStore/CA/AB12/EncodedCertificate, and the value is the base64
		// text marked with format b64.
		params[i].setNode(nodePrefix + certificateHash + ENCODED_CERTIFICATE);
		params[i].setFormat(FORMAT_B64);
		params[i].setType(CMD_ADD);
		params[i].setValue(encodedCertificate);
		omaDmCmd.setParameter(params);
		return omaDmCmd;
	}

	public String getCertificateHash() {
		return certificateHash;
	}

	public void setCertificateHash(String certificateHash) {
		// Upper-casing keeps node paths in one case, so abcd and ABCD reach the same node. A null
		// argument throws NullPointerException.
		this.certificateHash = certificateHash.toUpperCase();
	}

	public String getEncodedCertificate() {
		return encodedCertificate;
	}

	public void setEncodedCertificate(String encodedCertificate) {
		this.encodedCertificate = encodedCertificate;
	}

	public String getCertificateName() {
		return certificateName;
	}

	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}

}
