/*
 * Models a certificate payload that installs a base64 certificate into the user's personal
 * certificate store on the device and can remove it again. Both command lists key the store node
 * on certificateHash, so the hash must be set before either list is built and must stay the same
 * between install and removal. The device argument is not read. Name and password are carried in
 * the XML but enter no command.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

public class Pkcs12Certificate extends Payload {

	@Element(required=true)
	private String certificateHash;
	
	@Element(required=true)
	private String encodedCertificate;
	
	@Element(required=true)
	private String certificateName;
	
	@Element(required=true)
	private String certificatePassword;
	
	private static final String CMD_ADD						= "add";
	private static final String CMD_DELETE					= "delete";
	private static final String FORMAT_B64					= "b64";
	private static final String PREFIX 						= "./Vendor/MSFT/CertificateStore/My/User/";
	private static final String ENCODED_CERTIFICATE			= "/EncodedCertificate";
    
	
	
	public Pkcs12Certificate() {
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID( uuid );
	}
	

	@Override
	public List<OmaDmCommand> toOmaDmCommands(DeviceDTO device) {
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		commands.add( this.getEncodedCertificateCommand() );		
		return commands;
	}
	
	
	@Override
	public List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO device) {
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		commands.add( this.getRemoveCommand() );		
		return commands;
	}
	
	private OmaDmCommand getRemoveCommand() {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		// Deletes the node for this hash, which is the parent of the EncodedCertificate leaf
		// written by the install command.
		params[0].setNode(PREFIX + this.certificateHash);
		params[0].setType(CMD_DELETE);
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}
	
	private OmaDmCommand getEncodedCertificateCommand() {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		// For hash AB12, the node is the store prefix followed by AB12/EncodedCertificate. The
		// value is passed as stored, with format b64 and type add.
		params[0].setNode(PREFIX + this.certificateHash + ENCODED_CERTIFICATE);
		params[0].setFormat(FORMAT_B64);
		params[0].setType(CMD_ADD);
		params[0].setValue(this.encodedCertificate);
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}

	public String getCertificateHash() {
		return certificateHash;
	}


	public void setCertificateHash(String certificateHash) {
		// Upper-cases the hash so the install and removal paths share one case; for example,
		// "ab12" is stored as "AB12". A null argument throws NullPointerException.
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


	public String getCertificatePassword() {
		return certificatePassword;
	}


	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}

}
