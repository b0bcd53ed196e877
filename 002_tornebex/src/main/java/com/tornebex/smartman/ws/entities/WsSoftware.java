/*
 * Converts software packages between the web-service form and the business RcsMoFile object in
 * both directions. The constructor takes an RcsMo of type "File", loads its detailed form for the
 * customer and fills either a download link or a file name with optional bytes from its single
 * attached file. toBoRcsMo runs the other way: it validates the fields, creates a new RcsMoFile or
 * loads the stored one by id, and copies the metadata and operating systems. It then writes any
 * uploaded bytes or link to a file in a per-customer temp directory and attaches that file to the
 * object.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.InstallationLink;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoFile;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.BoToWsConversionException;
import com.tornebex.smartman.ws.MDMWebservice;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsSoftware implements Serializable{
	
	@XmlTransient
	private static final long serialVersionUID = -5366528480117089830L;
	@XmlTransient
	private final static Log logger = LogFactory.getLog(MDMWebservice.class);
	/**
	 * Null on input means a new record; when set, it selects the stored RcsMoFile that toBoRcsMo
	 * loads and updates.
	 */
	Integer id;
	@AttributeCheck(required=true,minLength=1,maxLength=100)
	String name;
	@AttributeCheck(maxLength=255)
	String description;
	@AttributeCheck(required=true,minLength=1,maxLength=100)
	String version;
	@AttributeCheck(required=true,minElements=1)
	WsOperatingSystem[] operatingSystems;
	/**
	 * 52428800 is 50 × 1024 × 1024, the byte cap declared for uploaded content; toBoRcsMo also
	 * enforces a configured limit.
	 */
	@AttributeCheck(maxLength=52428800)
	byte[] fileContent;
	@AttributeCheck(maxLength=255)
	String fileName;
	/**
	 * Cannot be combined with non-empty fileContent; when set, the package is stored as an
	 * installation link instead of file bytes.
	 */
	@AttributeCheck(maxLength=255)
	String fileLink;
	
	/**
	 * Needed by JAXB, which with field access fills the fields directly when unmarshalling.
	 */
	@SuppressWarnings("unused")
	public WsSoftware(){}
	
	/**
	 * Only objects of type "File" are accepted. Any failure while loading the detailed object or
	 * reading its file, including a record with zero or several files, is reported as a
	 * BoToWsConversionException carrying the cause.
	 */
	public WsSoftware(Integer customerId, RcsMo org, boolean includeContent) throws WrongRcsMoTypeException, BoToWsConversionException{
		if (!org.getType().equals("File")){
			throw new WrongRcsMoTypeException("rcs mo must be of type \"File\" but is \""+org.getType()+"\"");
		}
		this.id=org.getId();
		this.name=org.getName();
		this.description=org.getDescription();
		this.version=org.getVersion();
		Os[] oss=org.getOs();
		this.operatingSystems=new WsOperatingSystem[oss.length];
		for (int i=0;i<oss.length;i++){
			this.operatingSystems[i]=new WsOperatingSystem(oss[i]);
		}

		InputStream in = null;
		try{
			RcsMoBO bo=new RcsMoBO();
			bo.setCustomerId(customerId);
			RcsMoFile temp=(RcsMoFile)bo.getDetailed(org.getId());
			if (temp.getFiles()!=null && temp.getFiles().length==1){
				in=bo.getFileInputStream(temp, temp.getFiles()[0]);
				// available() only sizes the initial buffer; the loop below reads in 512-byte
				// chunks until end of stream, so the buffer grows as needed.
				ByteArrayOutputStream baos=new ByteArrayOutputStream(in.available());
				byte[] buf=new byte[512];
				int read=0;
				while ((read=in.read(buf))!=-1){
					baos.write(buf, 0, read);
				}
				InstallationLink installLink=bo.getInstallationLinkFromRcsMo(temp);
				// A link and bytes are never both returned: the stream is drained either way, but
				// its bytes are kept only when no installation link exists and includeContent is
				// true.
				if (installLink!=null){
					this.fileLink=installLink.getLink();
					this.fileName=null;
					this.fileContent=null;
				}
				else{
					this.fileLink=null;
					this.fileName=temp.getFiles()[0].getFile().getName();
					if (includeContent){
						this.fileContent=baos.toByteArray();
					}
				}
			}
			else{
				throw new BoToWsConversionException("could not load RcsMoFile \""+org+"\" because it does not have exactly one file");
			}
		}
		catch(Exception e){
			throw new BoToWsConversionException("could not load RcsMoFile \""+org+"\"",e);
		}
		finally{
			if (in!=null){
				try{
					in.close();
				}
				catch(IOException e){
					logger.warn("could not close input stream for rcsMo \""+org+"\"",e);
				}
			}
		}
	}
	
	/**
	 * Validates the annotated limits first, then the cross-field rules, so a request that breaks
	 * them fails before any stored object is loaded or any file is written.
	 */
	public RcsMo toBoRcsMo(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		AttributesChecker.validateAttributes(this);
		
		if (fileContent!=null && fileContent.length>0 && (fileName==null||fileName.isEmpty())){
			throw new MandatoryValueMissingException("field fileName must be set");
		}
		
		if (fileContent!=null && fileContent.length>0 && (fileLink!=null && !fileLink.isEmpty())){
			throw new ValueOutOfRangeException("setting both fileContent and fileLink is invalid");
		}
		
		// The configured limit is in mebibytes; a setting of 50 gives 1024 × 1024 × 50 = 52428800
		// bytes.
		int maxFileSize=(1024*1024*BoUtil.getInstance().getCoreWsMaxFileUploadMBytes());
		if (fileContent!=null && fileContent.length>maxFileSize){
			throw new ValueOutOfRangeException("field \" fileContent \" of class \""+getClass().getName()+"\" must not exceed "+(maxFileSize)+" character(s) (is "+fileContent.length+")");
		}
		
		RcsMoFile mo=null;
		// A new record needs a link or content, while an update may send neither and keep its
		// stored file, because the file block below is then skipped.
		if (id==null){
			mo=new RcsMoFile();
			if ((fileContent==null||fileContent.length==0)&&(fileLink==null||fileLink.isEmpty())){
				throw new MandatoryValueMissingException("field fileLink or fileContent must be set for new WsSoftware");
			}
		}
		else{
			try{
				RcsMoBO bo=new RcsMoBO();
				bo.setCustomerId(customerId);
				mo=(RcsMoFile)bo.getDetailed(id);
			}
			catch(Exception e){
				throw new WsToBoConversionException("could not convert WsSoftware to RcsMoFile",e);
			}
		}
		mo.setName(name);
		mo.setDescription(description);
		mo.setVersion(version);
		mo.setInvisible(false);
		// The internal name is derived only once, replacing each character outside letters and
		// digits with "0", so "My App 1.0" becomes "My0App0100"; later renames keep it.
		if (mo.getInternalName()==null || mo.getInternalName().equals("")){
			String intname=mo.getName();
			intname=intname.replaceAll("[^a-zA-Z0-9]", "0");
			mo.setInternalName(intname);
		}
		Os[] os=new Os[operatingSystems.length];
		for (int i=0;i<os.length;i++){
			os[i]=operatingSystems[i].toBoOS(customerId);
		}
		mo.setOs(os);
		
		if ((fileContent!=null&&fileContent.length>0)||(fileLink!=null&&!fileLink.isEmpty())){
			File boFile=null;
			java.io.File ioFile=null;
			java.io.File oldFile=null;
			// Reuses the single existing file entry and deletes its old file on disk once the
			// replacement has been written.
			if (mo.getFiles()!=null && mo.getFiles().length==1){
				boFile=mo.getFiles()[0];
				oldFile=boFile.getFile();
			}
			else{
				boFile=new File();
				mo.setFiles(new File[]{boFile});
			}
			
			// Files are staged under the core temp directory in a subdirectory named after the
			// customer id, created on first use.
			java.io.File tempdir=new java.io.File(BoUtil.getInstance().getCoreTempfileDir(),String.valueOf(customerId));
			if (!tempdir.exists()){
				tempdir.mkdirs();
			}
			OutputStream out=null;
			try{
				// A non-empty link takes this branch; the earlier check ensures content is then
				// null or empty. The size is read from the written file after the flush.
				if (fileLink!=null && !fileLink.isEmpty()){
					ioFile=new java.io.File(tempdir,"applicationlink.xml");
					out=new FileOutputStream(ioFile);
					new InstallationLink(fileLink).writeToStream(out);
					out.flush();
					boFile.setFile(ioFile);
					boFile.setMimeType("applicationlink");
					boFile.setSize(ioFile.length());
				}
				else{
					ioFile=new java.io.File(tempdir,escapeFileName(fileName));
					out=new FileOutputStream(ioFile);
					out.write(fileContent);
					out.flush();
					boFile.setFile(ioFile);
					boFile.setMimeType(RcsMoBO.guessMimeType(fileName));
					boFile.setSize(fileContent.length);
				}
			}
			catch(Exception e){
				logger.warn("could not write content of rcsmo \""+mo+"\" to file \""+ioFile.getAbsolutePath()+"\"",e);
				throw new WsToBoConversionException("could not write content");
			}
			finally{
				if (out!=null){
					try{
						out.close();
					}
					catch(IOException e){
						logger.warn("could not close output stream for rcsMo \""+mo+"\" and file \""+ioFile.getAbsolutePath()+"\"",e);
					}
				}
			}
			// A replacement written to the same absolute path has already overwritten the old file
			// in place, so only a file at a different path is deleted.
			if (oldFile!=null && !oldFile.getAbsoluteFile().equals(ioFile.getAbsoluteFile())){
				oldFile.delete();
			}
		}
		return mo;	
	}
	
	/**
	 * Keeps the part after the last slash or, when there is none, after the last backslash, then
	 * replaces every character other than letters, digits and dots with "_", so "C:\apps\my
	 * file.apk" becomes "my_file.apk".
	 */
	private String escapeFileName(String in){
		int pos=in.lastIndexOf("/");
		if (pos==-1){
			pos=in.lastIndexOf("\\");
		}
		String filename;
		if (pos!=-1){
			filename=in.substring(pos+1);
		}
		else{
			filename=in;
		}
		return filename.replaceAll("[^a-zA-Z0-9.]", "_");
	}
	
	public Integer getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getVersion() {
		return version;
	}
	public WsOperatingSystem[] getOperatingSystems() {
		return operatingSystems;
	}
	public byte[] getFileContent() {
		return fileContent;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileLink() {
		return fileLink;
	}
}
