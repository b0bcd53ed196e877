/*
 * Creates and checks the OMA DM credential properties of a Windows Phone device, and merges the
 * device state collected during a sync session back into the stored device.
 * createInitialDeviceData builds a client user name from the encrypted customer and device ids,
 * random passwords, a server nonce and a short enrollment password, stores them as "server"
 * properties and saves the device in a transaction. isInitialDeviceDataPresent checks that six of
 * those keys exist. postprocessSync updates the OS, sets the managed and compliance state on the
 * session copy, then reloads the stored device, copies those fields, reconciles properties,
 * certificates and profiles, and saves it.
 */
package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncML;
import com.tornebex.smartman.winphone.mdm.security.NonceGenerator;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WinPhoneMDMManager {

	private static final long serialVersionUID = -6784381777202544582L;
	private static final Log logger = LogFactory.getLog(WinPhoneMDMManager.class);
	/**
	 * Shared random source used only by generateEnrollmentPassword.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();


	/**
	 * Returns true only if the device holds a property under each of the six keys, whatever its
	 * value; checkProperty throws on the first missing key, and any exception, including one from
	 * a null key, turns into false.
	 */
	public boolean isInitialDeviceDataPresent( final DeviceDTO device,
	    final FileDataDAO fileDataDAO )
	{
		try {
			checkProperty( device, "OmaDmClientUsername" );
			checkProperty( device, "OmaDmClientPassword" );
			checkProperty( device, "OmaDmServerId" );
			checkProperty( device, "OmaDmServerPassword" );
			checkProperty( device, "OmaDmServerNonce" );
			checkProperty( device, "OmaDmEnrollmentPassword" );
			return true;
		}
		catch( Exception ex ) {
			return false;
		}
	}

	/**
	 * Every failure is rethrown as SyncConnectorException, so the method either returns true or
	 * throws. The properties are set on the passed device first and are only saved by the final
	 * transactional update.
	 */
	public boolean createInitialDeviceData( final DeviceDTO device,
	    final SmDAOFactory factory, final FileDataDAO fileDataDao )
	    throws SyncConnectorException
	{
		final DeviceUtils utils = new DeviceUtils( factory );
		final NonceGenerator nonceGen = new NonceGenerator();
		String clientUserName = null;
		try {
			clientUserName = createUserNameEncryptAndEncode(
			    device.getCustomerId(), device.getId() );
		}
		catch( EncryptionException ex ) {
			throw new SyncConnectorException(
			    "could not create winphone client user name", ex );
		}
		final String clientPassword = nonceGen.nextAsBase64();
		final String serverPassword = nonceGen.nextAsBase64();
		final String serverNonce = nonceGen.nextAsBase64();
		// Four lowercase letters followed by two digits, such as "kqvz07".
		final String enrollmentPassword = generateEnrollmentPassword();

		try {
			utils.setProperty( device, "OmaDmClientUsername", clientUserName,
			    "server" );
			utils.setProperty( device, "OmaDmClientPassword", clientPassword,
			    "server" );
			// The server id is not generated per device; the same configured identifier is stored
			// for every device.
			utils.setProperty( device, "OmaDmServerId", BoUtil.getInstance()
			    .getCoreOmaDmServerIdentifier(), "server" );
			utils.setProperty( device, "OmaDmServerPassword", serverPassword,
			    "server" );
			utils.setProperty( device, "OmaDmServerNonce", serverNonce,
			    "server" );
			utils.setProperty( device, "OmaDmEnrollmentPassword",
			    enrollmentPassword, "server" );

			// The save runs as user "[system]"; an UpdateException here leaves the new values set
			// on the in-memory device but not stored.
			utils
			    .updateDeviceInTransaction( device, "[system]" );
			return true;
		}
		catch( UpdateException ex ) {
			throw new SyncConnectorException(
			    "could not save device properties for winphone mdm", ex );
		}
	}

	/**
	 * Plaintext is 4 random bytes, the decimal customer id, "_", the decimal device id and 4 more
	 * random bytes; for customer 12 and device 345 that is rnd1 + "12_345" + rnd2, 14 bytes. It is
	 * AES-encrypted, passed through stripPrefix and Base64 encoded. A null id is written as the
	 * text "null" by String.valueOf.
	 */
	private String createUserNameEncryptAndEncode( final Integer customerId,
	    final Integer deviceId ) throws EncryptionException
	{
		final byte[] rndBytes1 = new byte[4];
		final byte[] rndBytes2 = new byte[4];
		final NonceGenerator nonceGen = new NonceGenerator();
		// Both random parts come from one nonce, which must be at least eight bytes; a shorter one
		// makes System.arraycopy throw before the try block, so that error is not wrapped in
		// EncryptionException.
		final byte[] nonceBytes = nonceGen.next();
		System.arraycopy( nonceBytes, 0, rndBytes1, 0, rndBytes1.length );
		// Copies nonce bytes 4 to 7; the length rndBytes1.length equals rndBytes2.length, both 4.
		System.arraycopy( nonceBytes, rndBytes1.length, rndBytes2, 0,
		    rndBytes1.length );
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write( rndBytes1 );
			baos.write( String.valueOf( customerId ).getBytes() );
			baos.write( "_".getBytes() );
			baos.write( String.valueOf( deviceId ).getBytes() );
			baos.write( rndBytes2 );
			final AES aes = new AES();
			byte[] encrypted = aes.encrypt( baos.toByteArray() );
			encrypted = aes.stripPrefix( encrypted );

			return new BASE64Encoder().encode( encrypted );
		}
		catch( Exception ex ) {
			throw new EncryptionException(
			    "could not create winphone mdm user name", ex );
		}
	}

	/**
	 * Matching properties are collected first and removed afterwards with removeAll, because
	 * removing from the set while the for-each loop iterates it would throw
	 * ConcurrentModificationException. Only the in-memory set is changed; nothing is saved here. A
	 * property with a null key throws NullPointerException.
	 */
	public boolean removeDeviceData( final DeviceDTO device,
	    final SmDAOFactory daoFactory, final FileDataDAO fileSystem )
	    throws SyncConnectorException
	{
		final Set< DevicePropertyDTO > remove = new HashSet< DevicePropertyDTO >();
		final Set< DevicePropertyDTO > props = device.getDeviceProperties();
		for( DevicePropertyDTO prop : props ) {
			if( prop.getPropertyKey().equals( "OmaDmClientUsername" )
			    || prop.getPropertyKey().equals( "OmaDmClientPassword" )
			    || prop.getPropertyKey().equals( "OmaDmClientNonce" )
			    || prop.getPropertyKey().equals( "OmaDmServerId" )
			    || prop.getPropertyKey().equals( "OmaDmServerPassword" )
			    || prop.getPropertyKey().equals( "OmaDmServerNonce" ) )
			{
				remove.add( prop );
			}
		}
		props.removeAll( remove );
		return true;
	}

	public boolean removeInitialPrincipal( final DeviceDTO device )
	    throws SyncConnectorException
	{
		return true;
	}

	public DeviceDTO preprocessSync( final SyncML syncml )
	    throws PersistenceException, UnknownException,
	    SyncConnectorException
	{
		return null;
	}

	/**
	 * Steps run in a fixed order: OS update, compliance check on the session copy, then copying
	 * onto a freshly loaded device. A compliance failure is only logged, so the save still happens
	 * with the compliant flag the session copy already had.
	 */
	public void postprocessSync( final DeviceDTO inSession )
	    throws SyncConnectorException
	{
		if( inSession == null )
			return;

		final DeviceBO deviceBo = new DeviceBO();
		deviceBo.setCustomerId( inSession.getCustomerId() );
		final SmDAOFactory factory = BoUtil.getInstance()
		    .getCoreDaoFactory();
		final DeviceUtils utils = new DeviceUtils( factory );
		//
		// first update device os
		//
		inSession.setLastSyncDate( new Date() );
		try {
			deviceBo.updateDeviceOs( inSession );
		}
		catch( UpdateException ex ) {
			throw new SyncConnectorException( "could not update device os "
			    + "\"" + inSession + "\"", ex );
		}
		//
		// now check compliance of device
		//
		try {
			logger.info( "checking device compliance, device=" + "\""
			    + inSession + "\"" );
			final DeviceInfo2 info2 = new DeviceInfo2( inSession );
			// The managed flag is set before the compliance check so the checker sees the
			// enrollment state derived from this session.
			inSession.setManaged( info2.isWinPhoneEnrolled() );
			final ComplianceChecker complianceChecker = new ComplianceChecker();
			complianceChecker.checkSingleDevice( inSession, false );
		}
		catch( Exception ex ) {
			logger.warn( "could not check device compliance, device=" + "\""
			    + inSession + "\"", ex );
		}
		// now reload db device and overwrite its data with the session data
		try {
			// Only the last sync date, managed, compliant and OS fields plus the property,
			// certificate and profile sets are taken from the session; every other field keeps the
			// value loaded from the database.
			final DeviceDTO dbDevice = utils.loadDevice( inSession.getId() );
			
			// now update fields
			dbDevice.setLastSyncDate( inSession.getLastSyncDate() );
			dbDevice.setManaged( inSession.getManaged() );
			dbDevice.setCompliant( inSession.getCompliant() );
			dbDevice.setOsDTO( inSession.getOsDTO() );

			final SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
			synchronizeDeviceProperties( dbDevice, inSession, dtoFactory );
			synchronizeInstalledCertificates( dbDevice, inSession, dtoFactory );
			synchronizeInstalledProfiles( dbDevice, inSession, dtoFactory );
			synchronizeInstalledApps( dbDevice, inSession, dtoFactory );
			// Unlike createInitialDeviceData, this save uses updateDevice rather than
			// updateDeviceInTransaction.
			utils.updateDevice( dbDevice, "[system]" );
		}
		catch( FindException ex ) {
			throw new SyncConnectorException( "could not reload device \""
			    + inSession + "\"", ex );
		}
		catch( UpdateException ex ) {
			throw new SyncConnectorException( "could not update device "
			    + "\"" + inSession + "\"", ex );
		}
	}

	public void notifyAboutSyncEnd( final SyncEndedMessage msg )
	    throws SyncConnectorException
	{
	}

	/**
	 * Linear scan by key; throws a plain Exception when no property matches, which callers use as
	 * the "missing" signal.
	 */
	private void checkProperty( final DeviceDTO device,
	    final String propName ) throws Exception
	{
		final Iterator< DevicePropertyDTO > iter = device
		    .getDeviceProperties().iterator();
		while( iter.hasNext() ) {
			final DevicePropertyDTO prop = iter.next();
			if( prop.getPropertyKey().equals( propName ) ) {
				return;
			}
		}
		throw new Exception( "could not find property with key=\"" + propName
		    + "\"" );
	}

	private String generateEnrollmentPassword()
	{
		// The upper bound is exclusive, hence 'z' + 1 and '9' + 1; letters-only and digits-only
		// flags restrict the range further.
		final String s1 = RandomStringUtils.random( 4, 'a', 'z' + 1, true, false, null, RANDOM );
		final String s2 = RandomStringUtils.random( 2, '0', '9' + 1, false, true, null, RANDOM );
		return s1 + s2;
	}
	
	/**
	 * Two passes matched by key: each session property updates the first stored property with the
	 * same key or is added as new, then every stored property whose key no session property has is
	 * removed. Stored properties are replaced wholesale by the session's key set; an empty session
	 * set deletes them all. Cost is n times m comparisons.
	 */
	private void synchronizeDeviceProperties( final DeviceDTO dbDevice, final DeviceDTO sessionDevice, final SmDTOFactory dtoFactory ) {
		final Set< DevicePropertyDTO > dbProps = dbDevice.getDeviceProperties();
		final Set< DevicePropertyDTO > sessionProps = sessionDevice.getDeviceProperties();
		// create/update
		for (Iterator< DevicePropertyDTO > iterSession = sessionProps.iterator(); iterSession.hasNext(); ) {
			final DevicePropertyDTO sessionProp = iterSession.next();
            // rename the key "MAC address" to "Wi-Fi MAC address" and strip all
            // non-alphanumeric characters from its value
            //
            if( "MAC address".equals( sessionProp.getPropertyKey() ) ) {
            	// The rename changes the session object itself, so both the matching pass and the
            	// delete pass use the new key; "aa:bb:cc:dd:ee:ff" is stored as "AABBCCDDEEFF".
            	sessionProp.setPropertyKey( "Wi-Fi MAC address" );
            	if( sessionProp.getValue() != null )
            		sessionProp.setValue( sessionProp.getValue().replaceAll("[^A-Za-z0-9]", "" ).toUpperCase() );
            }
			boolean found = false;
			for( Iterator< DevicePropertyDTO > iterDb = dbProps.iterator(); iterDb.hasNext(); ) {
				final DevicePropertyDTO dbProp = iterDb.next();
				if( dbProp.getPropertyKey().equals( sessionProp.getPropertyKey() ) ) {
					found = true;
					dbProp.setValue( sessionProp.getValue() );
					break;
				}
			}
			if( !found ) {
				// The type is copied only for new properties; an existing property keeps its
				// stored type and only gets the new value.
				final DevicePropertyDTO newDbProp = dtoFactory.createDevicePropertyDTO( dbDevice );
				newDbProp.setPropertyKey( sessionProp.getPropertyKey() );
				newDbProp.setValue( sessionProp.getValue() );
				newDbProp.setType( sessionProp.getType() );
				dbProps.add( newDbProp );
			}
		}
		// delete
		final Set< DevicePropertyDTO > deleteProps = new HashSet< DevicePropertyDTO >();
		for (Iterator< DevicePropertyDTO > iterDb = dbProps.iterator(); iterDb.hasNext(); ) {
			final DevicePropertyDTO dbProp = iterDb.next();
			boolean found = false;
			for( Iterator< DevicePropertyDTO > iterSession = sessionProps.iterator(); iterSession.hasNext(); ) {
				final DevicePropertyDTO sessionProp = iterSession.next();
				if( dbProp.getPropertyKey().equals( sessionProp.getPropertyKey() ) ) {
					found = true;
					break;
				}
			}
			if( !found )
				deleteProps.add( dbProp );
		}
		// Deletion is deferred to after the loop for the same reason as in removeDeviceData.
		dbProps.removeAll( deleteProps );
		dbDevice.setDeviceProperties( dbProps );
	}

	/**
	 * Certificates are matched by SHA-1 fingerprint; the update loop has no break, so every stored
	 * certificate with that fingerprint is overwritten. A session certificate with a null
	 * fingerprint throws NullPointerException.
	 */
	private void synchronizeInstalledCertificates( final DeviceDTO dbDevice, final DeviceDTO sessionDevice, final SmDTOFactory dtoFactory ) {
		final Set< InstalledCertificateDTO > dbCerts = dbDevice.getInstalledCertificates();
		final Set< InstalledCertificateDTO > sessionCerts = sessionDevice.getInstalledCertificates();
		// create/update
		for( Iterator< InstalledCertificateDTO > iterSession = sessionCerts.iterator(); iterSession.hasNext(); ) {
			final InstalledCertificateDTO sessionCert = iterSession.next();
			boolean found = false;
			for( Iterator< InstalledCertificateDTO > iterDb = dbCerts.iterator(); iterDb.hasNext(); ) {
				final InstalledCertificateDTO dbCert = iterDb.next();
				if( sessionCert.getFingerprintSha1().equals( dbCert.getFingerprintSha1() ) ) {
					found = true;
					dbCert.setCommonName( sessionCert.getCommonName() );
					dbCert.setIdentity( sessionCert.getIdentity() );
					dbCert.setIssuerDN( sessionCert.getIssuerDN() );
					dbCert.setSubjectDN( sessionCert.getSubjectDN() );
					dbCert.setValidFrom( sessionCert.getValidFrom() );
					dbCert.setValidTo( sessionCert.getValidTo() );
					dbCert.setX509Data( sessionCert.getX509Data() );
				}
			}
			if( !found ) {
				final InstalledCertificateDTO newDbCert = dtoFactory.createInstalledCertificateDTO( dbDevice );
				newDbCert.setFingerprintSha1( sessionCert.getFingerprintSha1() );
				newDbCert.setCommonName( sessionCert.getCommonName() );
				newDbCert.setIdentity( sessionCert.getIdentity() );
				newDbCert.setIssuerDN( sessionCert.getIssuerDN() );
				newDbCert.setSubjectDN( sessionCert.getSubjectDN() );
				newDbCert.setValidFrom( sessionCert.getValidFrom() );
				newDbCert.setValidTo( sessionCert.getValidTo() );
				newDbCert.setX509Data( sessionCert.getX509Data() );
				// If the session holds two certificates with the same fingerprint, the second one
				// finds the certificate added here and updates it rather than adding another.
				dbCerts.add( newDbCert );
			}
		}
		// delete
		final Set< InstalledCertificateDTO > deleteCerts = new HashSet< InstalledCertificateDTO >();
		for( Iterator< InstalledCertificateDTO > iterDb = dbCerts.iterator(); iterDb.hasNext(); ) {
			final InstalledCertificateDTO dbCert = iterDb.next();
			boolean found = false;
			for( Iterator< InstalledCertificateDTO > iterSession = sessionCerts.iterator(); iterSession.hasNext(); ) {
				final InstalledCertificateDTO sessionCert = iterSession.next();
				if( dbCert.getFingerprintSha1().equals( sessionCert.getFingerprintSha1() ) ) {
					found = true;
					break;
				}
			}
			if( !found )
				deleteCerts.add( dbCert );
		}
		dbCerts.removeAll( deleteCerts );
	}

	/**
	 * Same two-pass reconcile as for certificates, keyed by UUID; the UUID is written only on new
	 * profiles because matched ones already share it, while the id is copied from the session in
	 * both cases.
	 */
	private void synchronizeInstalledProfiles( final DeviceDTO dbDevice, final DeviceDTO sessionDevice, final SmDTOFactory dtoFactory ) {
		final Set< InstalledProfileDTO > dbProfiles = dbDevice.getInstalledProfiles();
		final Set< InstalledProfileDTO > sessionProfiles = sessionDevice.getInstalledProfiles();
		// create/update
		for( Iterator< InstalledProfileDTO > iterSession = sessionProfiles.iterator(); iterSession.hasNext(); ) {
			final InstalledProfileDTO sessionProfile = iterSession.next();
			boolean found = false;
			for( Iterator< InstalledProfileDTO > iterDb = dbProfiles.iterator(); iterDb.hasNext(); ) {
				final InstalledProfileDTO dbProfile = iterDb.next();
				if( sessionProfile.getUuid().equals( dbProfile.getUuid() ) ) {
					found = true;
					dbProfile.setDescription( sessionProfile.getDescription() );
					dbProfile.setId( sessionProfile.getId() );
					dbProfile.setIdentifier( sessionProfile.getIdentifier() );
					dbProfile.setName( sessionProfile.getName() );
					dbProfile.setProfileData( sessionProfile.getProfileData() );
					dbProfile.setVersion( sessionProfile.getVersion() );
				}
			}
			if( !found ) {
				final InstalledProfileDTO newProfile = dtoFactory.createInstalledProfileDTO( dbDevice );
				newProfile.setDescription( sessionProfile.getDescription() );
				newProfile.setId( sessionProfile.getId() );
				newProfile.setIdentifier( sessionProfile.getIdentifier() );
				newProfile.setName( sessionProfile.getName() );
				newProfile.setProfileData( sessionProfile.getProfileData() );
				newProfile.setUuid( sessionProfile.getUuid() );
				newProfile.setVersion( sessionProfile.getVersion() );
				dbProfiles.add( newProfile );
			}
		}
		// delete
		final Set< InstalledProfileDTO > deleteProfiles = new HashSet< InstalledProfileDTO >();
		for( Iterator< InstalledProfileDTO > iterDb = dbProfiles.iterator(); iterDb.hasNext(); ) {
			final InstalledProfileDTO dbProfile = iterDb.next();
			boolean found = false;
			for( Iterator< InstalledProfileDTO > iterSession = sessionProfiles.iterator(); iterSession.hasNext(); ) {
				final InstalledProfileDTO sessionProfile = iterSession.next();
				if( dbProfile.getUuid().equals( sessionProfile.getUuid() ) ) {
					found = true;
					break;
				}
			}
			if( !found )
				deleteProfiles.add( dbProfile );
		}
		dbProfiles.removeAll( deleteProfiles );
	}

	private void synchronizeInstalledApps( final DeviceDTO dbDevice, final DeviceDTO sessionDevice, final SmDTOFactory dtoFactory ) {
	}

}
