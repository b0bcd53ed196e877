/*
 * Prepares an iOS configuration profile for a scheduled device transition and builds the message
 * that tells the user where to download it. doDataExport first checks that the transition's object
 * has exactly one bootstrap record and exactly one file. It then stores the transition id as a
 * device property and builds an SMS or e-mail download message. Finally it copies the profile into
 * the download directory line by line, fills placeholders from LDAP, the user's certificate,
 * external sources and device properties, and signs the result. Both message builders share
 * createDownloadLink, and the public static createDownloadLink(Integer) rebuilds that same link
 * from just a transition id.
 */
package com.tornebex.smartman.scheduler.iosmdm;

import com.dd.plist.Base64;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.FileFilter;
import com.tornebex.smartman.data.bo.IOSMDMBootstrapFilter;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.TransitionBO;
import com.tornebex.smartman.data.bo.UserCertificateSortFilter;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.DownloadCodeGenerator;
import com.tornebex.smartman.tools.RcsMoUtils;
import com.tornebex.smartman.tools.SignatureTools;
import com.tornebex.smartman.tools.aes.AES;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class IOSMDMBootstrapObjectProcessor extends ObjectProcessor
{

	/**
	 * File suffix appended after the object's internal name in every download link built by the
	 * private createDownloadLink.
	 */
	public static final String MOBILECONFIG_EXTENSION = ".mobileconfig";
	private static final String PROFILE_ENCODING = "UTF-8";
	/**
	 * Every profile line is written with this CRLF terminator. readLine strips the original
	 * endings, so the copy uses CRLF whatever the source used.
	 */
	private static final String LF = "\r\n";




	/**
	 * Returns the fixed key for the kind of scheduler object this processor handles.
	 */
	@Override
	public String getObjectType()
	{
		return "IOSMDMBootstrap";
	}



	/**
	 * No output is produced for this object type. It only stamps the transition with the current
	 * time and always returns 100, whatever the transition or object.
	 */
	@Override
	protected short doCreateResult( TransitionDTO transition,
	                                RcsMoDTO rcsMo )
	{
		/*
		 * nothing to do here except setting the execution date
		 */
		transition.setExecutionDate( new Date() );
		return 100;
	}

	/**
	 * Each early failure sets a transition error code and returns false before any file is
	 * written. The steps are: bootstrap lookup, file lookup, device property update, then message
	 * creation. Only when all of these succeed is the profile copied, personalized and signed.
	 * Returns true only after signing finishes without an exception.
	 */
	@Override
	protected boolean doDataExport( String exportMethod,
	                                Properties props,
	                                TransitionDTO transition,
	                                RcsMoDTO mo,
	                                LdapDeviceDetails ldapDevDetails )
	{
		IOSMDMBootstrapDTO[] bootstrapDto = null;
		FileDTO[] fileDto = null;
		DeviceDTO device = transition.getDeviceDTO();


		/*
		 * first check if everything is ok
		 */
		IOSMDMBootstrapFilter bootstrapFilter = new IOSMDMBootstrapFilter();
		// The bootstrap record is found through the transition's object id. Its content is never
		// read; it only has to exist exactly once.
		bootstrapFilter.setForeignId( transition.getRcsobjectId() );

		try
		{
			bootstrapDto = factory.getIOSMDMBootstrapDAO().selectIOSMDMBootstrap( bootstrapFilter );
		}
		catch ( SelectException e )
		{
			logger.error( "Could not find bootstrap for RcsMo=\""
			        + transition.getRcsobjectId() + "\"", e );
			transition.setErrorCode( new Short( (short) -19 ) );
			return false;
		}
		// Zero matches and duplicate matches are both rejected here with the same code.
		if ( bootstrapDto.length != 1 )
		{
			logger.error( "Invalid number (" + bootstrapDto.length
			        + ") of associated IOSMDMBootstraps for transition=\""
			        + transition.getRcsobjectId() + "\"" );
			transition.setErrorCode( new Short( (short) -19 ) );
			return false;
		}

		FileFilter fileFilter = new FileFilter();
		// Files are selected by the same object id. A bootstrap needs exactly one file, because
		// fileDto[0] is used from here on as the profile source.
		fileFilter.setRcsObjectId( transition.getRcsobjectId() );
		try
		{
			fileDto = factory.getFileDAO().selectFile( fileFilter );
		}
		catch ( SelectException e )
		{
			logger.error( "Could not find files for RcsMo=\""
			        + transition.getRcsobjectId() + "\"", e );
			transition.setErrorCode( new Short( (short) -16 ) );
			return false;
		}
		if ( fileDto.length != 1 )
		{
			logger.error( "RcsMo=\""
			        + transition.getRcsobjectId()
			        + "\" must have exactly 1 file (count=" + fileDto.length + ")" );
			transition.setErrorCode( new Short( (short) -19 ) );
			return false;
		}


		DeviceUtils utils = new DeviceUtils( factory );
		try
		{
			// Records which transition last pushed a bootstrap to this device, as a server-scope
			// property set by "[system]". This happens before any message or file is produced.
			utils.setPropertyAndSaveInTransaction( device,
			                                       "update bootstrap transition",
			                                       String.valueOf( transition.getId() ), "server",
			                                       "[system]" );
			logger.info( "setting update bootstrap transition to "
			        + transition.getId() + " for device \"" + device + "\"" );
		}
		catch ( UpdateException e )
		{
			logger.warn( "could not set \""
			        + "update bootstrap transition"
			        + "\" to \"" + transition.getId() + "\" for device \"" + device + "\"", e );
			transition.setErrorCode( new Short( (short) -27 ) );
			return false;
		}



		/*
		 * create link
		 */
		boolean success = false;
		// Any export method other than "EMAIL_HREF" takes the SMS path, so exportMethod must not
		// be null. NOTIFICATION_TYPE is set before the builder runs, so it is in props even when
		// the builder fails.
		if ( exportMethod.equals( "EMAIL_HREF" ) )
		{
			props.setProperty( "NOTIFICATION_TYPE", "EMAIL" );
			success = createMessage_EMAIL_HREF( props, transition, mo, fileDto[0] );
		}
		else
		{
			props.setProperty( "NOTIFICATION_TYPE", "SMS" );
			success = createMessage_SMS_HREF( props, transition, mo, fileDto[0] );
		}
		// The builders set their own error codes on failure, so none is set here.
		if ( ! success )
		{
			logger.warn( "could not create message for transition=\"" + transition + "\"" );
			return false;
		}



		/*
		 * copy the mobileconfig to the download directory
		 */
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// Certificates are loaded lazily and cached across lines. The certificate lookup runs
			// at most once per export, on the first line that holds a certificate placeholder.
			UserCertificateDTO[] certs = null;
			// Read once before the loop. A null or empty value is only an error if a certificate
			// placeholder actually turns up.
			String sAMAccountName = new DeviceInfo2( device ).getSAMAccountName();
			FileDataDAO fileDao = BoUtil.getInstance().getCoreFileDataDAO();
			in = fileDao.getInputStream( mo, fileDto[0] );
			// The output goes to the download directory under a name derived from this transition,
			// object and file. The same arguments are passed later to getFile, so the signer finds
			// the written copy.
			out = fileDao.getOutputStream( transition, mo,
			                               fileDto[0], new File( TransitionBO.PATH_DOWNLOAD ) );
			BufferedReader reader = new BufferedReader( new InputStreamReader( in, "UTF-8" ) );
			BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( out, "UTF-8" ) );
			String line = null;
			while ( ( line = reader.readLine() ) != null )
			{
				/*
				 * fill placeholder with LDAP data
				 */
				if ( line.contains( "%_EMAILADDRESS_%" ) ||
				        line.contains( "%_USERNAME_%" ) )
				{
					// LDAP details are required only when a line really contains an LDAP
					// placeholder; profiles without them export fine for devices with no LDAP
					// user.
					if ( ldapDevDetails == null )
						throw new FillPlaceholdersException( "no LDAP user assigned to device" );

					line = replacePlaceholder( line,
					                           "%_EMAILADDRESS_%",
					                           ldapDevDetails.getEmailAddress() );
					line = replacePlaceholder( line,
					                           "%_USERNAME_%",
					                           ldapDevDetails.getUsername() );
				}


				/*
				 * fill placeholder with user certificate data
				 */
				AES aes = new AES();
				if ( line.contains( "USERCERTP12DATA=" ) ||
				        line.contains( "%_USERCERTP12PWD_%" ) )
				{
					if ( sAMAccountName == null ||
					        sAMAccountName.isEmpty() )
						throw new FillPlaceholdersException( "no LDAP user assigned to device but certificate placeholder found" );

					/*
					 * if necessary, get user certificate
					 */
					if ( certs == null )
					{
						try
						{
							UserCertificateDAO certDao = factory.getUserCertificateDAO();
							UserCertificateSortFilter certFilter = new UserCertificateSortFilter();
							certFilter.setCustomer( device.getCustomerId() );
							// The user name is matched as Base64 of the lower-cased UTF-8 account
							// name. For example, "JDoe" and "jdoe" produce the same filter value.
							certFilter.setUserName( Base64.encodeBytes( sAMAccountName.toLowerCase().getBytes( "UTF-8" ) ) );
							String systemId = RcsMoUtils.getSystemIdRef( mo );
							// The system id narrows the search only when the object carries a
							// non-empty one. Otherwise every certificate of the customer and user
							// is a candidate.
							if ( systemId != null &&
							        ! systemId.isEmpty() )
								certFilter.setSystemId( systemId );
							certs = certDao.selectUserCertificate( certFilter );
						}
						catch ( SelectException e )
						{
							throw new FillPlaceholdersException( "Could not select user certificate for sAMAccountName \"" +
							        sAMAccountName + "\" of device \"" + device + "\"", e );
						}
					}
					// Exactly one certificate must match. Both zero and several matches abort
					// personalization.
					if ( certs.length == 0 )
						throw new FillPlaceholdersException( "no user certificate found for user" );
					if ( certs.length > 1 )
						throw new FillPlaceholdersException( "more than one user certificate found for user" );


					/*
					 * get decoded certificate password
					 */
					String pwd = "";
					String certB64 = null;
					try
					{
						if ( certs[0].getPassword() != null &&
						        ! certs[0].getPassword().isEmpty() )
							pwd = new String( aes.decodeAndDecrypt( certs[0].getPassword() ), "UTF-8" );
						// The stored certificate data is decrypted to raw bytes and then
						// Base64-encoded again, so it can be written into the profile text.
						certB64 = Base64.encodeBytes( aes.decodeAndDecrypt( certs[0].getData() ) );
					}
					catch ( Exception e )
					{
						logger.error( "could not decode user certificate", e );
						throw new FillPlaceholdersException( "could not decode user certificate" );
					}

					/*
					 * replace placeholders
					 */
					line = replacePlaceholder( line,
					                           "USERCERTP12DATA=",
					                           certB64 );
					line = replacePlaceholder( line,
					                           "%_USERCERTP12PWD_%",
					                           pwd );
				}



				/*
				 * fill placeholder with external values
				 */
				line = replaceFromExternalSources( line );

				/*
				 * fill with properties
				 */
				line = replaceFromDevProps( line,
				                            device.getDeviceProperties() );

				writer.write( line + LF );
			}
			// Pushes the buffered characters through to the output stream, so the signer sees the
			// complete personalized file. The streams themselves stay open until the finally
			// block.
			writer.flush();


			/*
			 * sign the profile
			 */
			File file = fileDao.getFile( transition, mo, fileDto[0], new File( TransitionBO.PATH_DOWNLOAD ) );
			// Signing uses the customer's settings through the same file DAO. Any exception it
			// throws lands in the generic catch below.
			SignatureTools.signMobileConfig( file,
			                                 device.getCustomerId(),
			                                 fileDao );
			return true;
		}
		catch ( IOException e )
		{
			logger.error( "Could not copy file"
			        + ", transition=\"" + transition
			        + "\", rcsMo=\"" + mo
			        + "\", file=\"" + fileDto[0] + "\"", e );
			return false;
		}
		catch ( FillPlaceholdersException e )
		{
			logger.error( "Could not personalize IphoneProfile=\""
			        + fileDto[0]
			        + "\" for device=\"" + device + "\"" + ". Reason: " + e.getMessage() );
			transition.setErrorCode( new Short( (short) -42 ) );
			return false;
		}
		catch ( Exception e )
		{
			logger.error( "could not sign mobileconfig", e );
			return false;
		}
		finally
		{
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close. The reader and writer wrappers are dropped without closing, because
			// closing the underlying streams is enough.
			try
			{
				if ( in != null )
					in.close();
			}
			catch ( Exception e )
			{
				logger.error( "could not close input stream", e );
			}
			try
			{
				if ( out != null )
					out.close();
			}
			catch ( Exception e )
			{
				logger.error( "could not close output stream", e );
			}
		}
	}



	/**
	 * Builds an SMS download message. The object's internal link is stored under a newly generated
	 * download code, and the short public URL ending in that code goes into props as MESSAGE with
	 * MESSAGETYPE "0". Returns false with an error code set if code generation, code insertion,
	 * URL configuration or the length check fails.
	 */
	private boolean createMessage_SMS_HREF( Properties props,
	                                        TransitionDTO transition,
	                                        RcsMoDTO mo,
	                                        FileDTO fileDto )
	{
		props.setProperty( "MESSAGETYPE",
		                   String.valueOf( 0 ) );

		// The long link carries the customer, device, transition and file ids. Only the download
		// code record keeps it; the SMS itself carries only the short code URL.
		String link = createDownloadLink( transition, mo, fileDto );


		/*
		 * get next download code
		 */
		DownloadCodeGenerator generator = new DownloadCodeGenerator( factory );
		String code = null;
		try
		{
			code = generator.generateDownloadCodeInTransaction();
		}
		catch ( SelectException e )
		{
			logger.warn( "could not generate download code for transition=\""
			        + transition + "\"", e );
			transition.setErrorCode( Short.valueOf( (short) -27 ) );
			return false;
		}
		/*
		 * insert the download code
		 */
		DownloadCodeDTO downloadCode = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
		downloadCode.setCode( code );
		downloadCode.setUrl( link );
		downloadCode.setTransitionId( transition.getId() );
		try
		{
			factory.getDownloadCodeDAO().insertDownloadCode( downloadCode, "[system]" );
		}
		catch ( Exception e )
		{
			logger.warn( "could not insert download code for transition=\""
			        + transition + "\"", e );
			transition.setErrorCode( Short.valueOf( (short) -27 ) );
			return false;
		}

		/*
		 * add the download code also to the transition
		 */
		Set<DownloadCodeDTO> codes = new HashSet<DownloadCodeDTO>();
		// Replaces the transition's download code set with a set holding only this new code.
		codes.add( downloadCode );
		transition.setDownloadCodes( codes );


		/*
		 * append servlet url
		 */
		CustomerUtils custUtils = new CustomerUtils( factory );
		String downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl( custUtils.getCustomerServerFqdnInTransaction( transition.getCustomerId() ) );
		if ( downloadUrl == null ||
		        downloadUrl.length() == 0 )
		{
			logger.error( "download servlet url not configured, can not create link for transition=\"" + transition + "\"" );
			transition.setErrorCode( Short.valueOf( (short) -49 ) );
			return false;
		}
		if ( ! downloadUrl.endsWith( "/" ) )
			downloadUrl += "/";
		downloadUrl += code;


		/*
		 * create message content
		 */
		downloadUrl += " .";
		if ( downloadUrl.length() > BoUtil.getInstance().getCoreMaxSmsLength() )
		{
			logger.error( "can not send download link because it is too long for a single sms" +
			        ", max sms length=" + BoUtil.getInstance().getCoreMaxSmsLength() +
			        ", link=\"" + downloadUrl + "\"" );
			transition.setErrorCode( Short.valueOf( (short) -14 ) );
			return false;
		}
		props.setProperty( "MESSAGE", downloadUrl );
		return true;
	}



	/**
	 * E-mail counterpart of the SMS builder, with the same code generation, insertion and URL
	 * steps. It then fills recipients, originator, subject and content in props from the device's
	 * e-mail address and three customer properties, and sets MESSAGETYPE to "---".
	 */
	private boolean createMessage_EMAIL_HREF( Properties props,
	                                          TransitionDTO transition,
	                                          RcsMoDTO mo,
	                                          FileDTO fileDto )
	{
		props.setProperty( "MESSAGETYPE", "---" );

		String link = createDownloadLink( transition, mo, fileDto );


		/*
		 * get next download code
		 */
		DownloadCodeGenerator generator = new DownloadCodeGenerator( factory );
		String code = null;
		try
		{
			code = generator.generateDownloadCodeInTransaction();
		}
		catch ( SelectException e )
		{
			logger.warn( "could not generate download code for transition=\""
			        + transition + "\"", e );
			transition.setErrorCode( Short.valueOf( (short) -27 ) );
			return false;
		}
		/*
		 * insert the download code
		 */
		DownloadCodeDTO downloadCode = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
		downloadCode.setCode( code );
		downloadCode.setUrl( link );
		downloadCode.setTransitionId( transition.getId() );
		try
		{
			factory.getDownloadCodeDAO().insertDownloadCode( downloadCode, "[system]" );
		}
		catch ( Exception e )
		{
			logger.warn( "could not insert download code for transition=\""
			        + transition + "\"", e );
			transition.setErrorCode( Short.valueOf( (short) -27 ) );
			return false;
		}

		/*
		 * add the download code also to the transition
		 */
		Set<DownloadCodeDTO> codes = new HashSet<DownloadCodeDTO>();
		codes.add( downloadCode );
		transition.setDownloadCodes( codes );


		/*
		 * append servlet url
		 */
		CustomerUtils custUtils = new CustomerUtils( factory );
		String downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl( custUtils.getCustomerServerFqdnInTransaction( transition.getCustomerId() ) );
		if ( downloadUrl == null ||
		        downloadUrl.length() == 0 )
		{
			logger.error( "download servlet url not configured, can not create link for transition=\"" + transition + "\"" );
			transition.setErrorCode( Short.valueOf( (short) -49 ) );
			return false;
		}
		if ( ! downloadUrl.endsWith( "/" ) )
			downloadUrl += "/";
		downloadUrl += code;


		/*
		 * create message
		 */
		DeviceInfo2 devInfo = new DeviceInfo2( transition.getDeviceDTO() );
		String recipient = devInfo.getEmailAddress();
		// Only a null address is rejected here; an empty string would pass through as the
		// recipient.
		if ( recipient == null )
		{
			logger.error( "could not find property \"Email address\" for EMAIL_HREF of device=\""
			        + transition.getDeviceDTO() + "\"" );
			transition.setErrorCode( Short.valueOf( (short) -14 ) );
			return false;
		}

		CustomerDTO customer = null;
		try
		{
			customer = factory.getCustomerDAO().findCustomer( transition.getCustomerId() );
		}
		catch ( Exception e )
		{
			logger.error( "could not find customer with id=\""
			        + transition.getCustomerId() + "\" for transition=\"" + transition + "\"" );
			transition.setErrorCode( Short.valueOf( (short) -14 ) );
			return false;
		}
		String originator = customer.getPropertyValueByName( "email_href.originator" );
		String subject = customer.getPropertyValueByName( "email_href.subject" );
		String content = customer.getPropertyValueByName( "email_href.content.ios" );
		// All three customer properties must be present. If any one is null, nothing is put into
		// props apart from MESSAGETYPE and the notification type.
		if ( originator == null ||
		        subject == null ||
		        content == null )
		{
			logger.error( "could not get properties for EMAIL_HREF export for customer=\""
			        + customer + "\"" );
			transition.setErrorCode( Short.valueOf( (short) -52 ) );
			return false;
		}
		else
		{
			// The URL, device name and description are copied literally; a missing description is
			// replaced with nothing.
			String description = transition.getDeviceDTO().getDescription();
			if ( description == null )
			{
				description = "";
			}
			// The download link token is replaced only in the content. The subject gets just the
			// device name and description tokens.
			content = content.replace( "_DOWNLOAD_LINK_", downloadUrl );
			content = content.replace( "_DEVICENAME_", transition.getDeviceDTO().getName() );
			content = content.replace( "_DEVICEDESCRIPTION_", description );
			subject = subject.replace( "_DEVICENAME_", transition.getDeviceDTO().getName() );
			subject = subject.replace( "_DEVICEDESCRIPTION_", description );
			props.setProperty( "recipients", recipient );
			props.setProperty( "originator", originator );
			props.setProperty( "subject", subject );
			props.setProperty( "content", content );
		}

		return true;
	}



	private static String createDownloadLink( TransitionDTO transition,
	                                          RcsMoDTO mo,
	                                          FileDTO fileDto )
	{
		String extension;
		extension = MOBILECONFIG_EXTENSION;


		// This static helper cannot use the instance factory, so it uses the no-argument
		// CustomerUtils and the non-transactional lookup of the server name.
		CustomerUtils custUtils = new CustomerUtils();
		StringBuffer link = new StringBuffer();
		link.append( BoUtil.getInstance().getCoreWapPushLinkUrl( custUtils.getCustomerServerFqdn( transition.getCustomerId() ) ) );
		link.append( "/" + mo.getInternalName() + extension );
		link.append( "?" );
		link.append( "c=" + transition.getCustomerId() );
		link.append( "&" );
		link.append( "d=" + transition.getDeviceDTO().getId() );
		link.append( "&" );
		link.append( "t=" + transition.getId() );
		link.append( "&" );
		link.append( "f=" + fileDto.getFile() );
		link.append( "&" );
		link.append( "a=" + 0 );


		if ( ! link.toString().startsWith( "http://" ) &&
		        ! link.toString().startsWith( "https://" ) )
			link = new StringBuffer( "http://" + link.toString() );
		return link.toString();
	}



	/**
	 * Return a download link for an RcsMo belonging to a transition for a
	 * customer
	 */
	public static String createDownloadLink( Integer transitionId ) throws ObjectNotFoundException
	{
		// Reads the transition, its object and the object's files in a single transaction. Any
		// exception, including a null result from a find call that then fails on dereference,
		// rolls back and is rethrown as ObjectNotFoundException.
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		TransitionDTO transitionDto = null;
		RcsMoDTO rcsMoDto = null;
		FileDTO[] fileDto = null;
		try
		{
			factory.beginTransaction();
			transitionDto = factory.getTransitionDAO().findTransition( transitionId );
			rcsMoDto = factory.getRcsMoDAO().findRcsMo( transitionDto.getRcsobjectId() );
			FileFilter fileFilter = new FileFilter();
			fileFilter.setRcsObjectId( rcsMoDto.getId() );
			fileDto = factory.getFileDAO().selectFile( fileFilter );
			factory.commitTransaction();
		}
		catch ( Exception e )
		{
			factory.rollbackTransaction();
			throw new ObjectNotFoundException( "Could not find transition data for transitionId=\""
			        + transitionId + "\"", e );
		}
		// The same exactly-one-file rule as in doDataExport applies, so this returns the same link
		// that the export stored with the download code.
		if ( fileDto.length != 1 )
		{
			throw new ObjectNotFoundException( "RcsMo=\""
			        + rcsMoDto.getId()
			        + "\" must have exactly 1 file (count=" + fileDto.length + ")" );
		}
		return IOSMDMBootstrapObjectProcessor.createDownloadLink( transitionDto,
		                                                          rcsMoDto,
		                                                          fileDto[0] );
	}

}
