/*
 * Carries an Android configuration profile between the web-service form and the
 * RcsMoAndroidProfile business object. The constructor copies the basic fields and operating
 * systems from an RcsMo. It then loads the object's single attached file through RcsMoBO and keeps
 * those bytes in content, decrypted when AES reports them as encrypted. toBoAndroidProfile goes
 * the other way: it validates the annotated fields, checks that content parses as an
 * AndroidConfigProfile, and loads or creates the business object. It then writes content,
 * encrypted, to a file on disk that the object references. Because that method replaces content
 * with the encrypted bytes, content may hold either form depending on which conversion ran last.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoAndroidProfile;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.androidconfig.AndroidConfigProfile;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.tools.aes.AES;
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
public class WsAndroidProfile implements Serializable {

    @XmlTransient
    private static final long serialVersionUID = -1842875997990000409L;
    /**
     * Extension and MIME type given to the profile file that toBoAndroidProfile creates or
     * rewrites.
     */
    @XmlTransient
    private static final String EXTENSION_ANDROIDCONFIG = "smcprofile";
    @XmlTransient
    private static final String MIMETYPE_ANDROIDCONFIG = "application/xml";
    /**
     * Log messages go to the category of MDMWebservice, not of this class.
     */
    @XmlTransient
    private static final Log logger = LogFactory.getLog(MDMWebservice.class);

    /**
     * Has no AttributeCheck, so it is optional: null makes toBoAndroidProfile create a new object,
     * and any other value makes it load that object for the customer.
     */
    Integer id;
    
    @AttributeCheck(required = true, minLength = 1, maxLength = 100)
    String name;
    
    @AttributeCheck(required = true, minLength = 1, maxLength = 255)
    String description;
    
    @AttributeCheck(required = true, minLength = 1, maxLength = 100)
    String version;
    
    /**
     * At least one element is required, so a converted profile always gets one or more Os entries.
     */
    @AttributeCheck(required = true, minElements = 1)
    WsOperatingSystem[] operatingSystems;
    
    /**
     * Expected to be profile XML that decodes as UTF-8, because validateContentFormat parses it
     * that way.
     */
    @AttributeCheck(required = true)
    byte[] content;
    
    /**
     * JAXB needs a no-argument constructor to unmarshal request data.
     */
    public WsAndroidProfile(){}
    
    /**
     * A type other than "AndroidProfile" is rejected before any field is set, and customerId
     * scopes the RcsMoBO lookup of the stored file.
     */
    public WsAndroidProfile(Integer customerId, RcsMo rcsMo) throws WrongRcsMoTypeException, BoToWsConversionException {

        // copy basic infos
        if(!rcsMo.getType().equals("AndroidProfile")) {
            throw new WrongRcsMoTypeException("rcs mo must be of type \"AndroidProfile\" but is \""+rcsMo.getType()+"\"");
        }
        this.id = rcsMo.getId();
        this.name = rcsMo.getName();
        this.description = rcsMo.getDescription();
        this.version = rcsMo.getVersion();
        
        // operating systems
        this.operatingSystems = new WsOperatingSystem[rcsMo.getOs().length];
        // getOs() must not be null; an empty array gives an empty operatingSystems array.
        for (int i = 0; i < rcsMo.getOs().length; i++) {
            this.operatingSystems[i] = new WsOperatingSystem(rcsMo.getOs()[i]);
        }
        
        // finally copy content
        InputStream in = null;
        try {
            RcsMoBO bo = new RcsMoBO();
            bo.setCustomerId(customerId);
            // The detailed object is fetched by id so that its file list is available; if the
            // result is not an RcsMoAndroidProfile, the ClassCastException is wrapped by the catch
            // below.
            RcsMoAndroidProfile temp = (RcsMoAndroidProfile)bo.getDetailed(rcsMo.getId());
            // This exception is itself caught by the catch (Exception) below and rethrown with a
            // generic message, keeping it as the cause.
            if(temp.getFiles() == null || temp.getFiles().length!= 1) {
                throw new BoToWsConversionException("could not load RcsMoAndroidProfile \""+rcsMo+"\" because it does not have exactly one file");
            }
            in = bo.getFileInputStream(temp, temp.getFiles()[0]);
            // available() only sizes the initial buffer; ByteArrayOutputStream grows as needed, so
            // a result of 0 still works.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(in.available());
            byte[] buf = new byte[512];
            int read = 0;
            // Reads in 512-byte chunks until read returns -1; a 1300-byte file arrives as 512, 512
            // and 276 bytes.
            while((read=in.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            this.content = baos.toByteArray();
            
            // decrypt profile
            AES aes = new AES();
            // Bytes that AES does not report as encrypted are kept unchanged.
            if(aes.isEncrypted(content)) {
                this.content = aes.decrypt(content);
            }
        } catch(Exception e) {
            throw new BoToWsConversionException("could not load RcsMoAndroidProfile", e);
        } finally {
            // close runs in finally even after a failure, and a close error is only logged so it
            // cannot replace the exception being thrown.
            if(in != null) {
                try {
                    in.close();
                } catch(IOException e) {
                    logger.warn("could not close input stream for rcsMo \""+rcsMo+"\"", e);
                }
            }
        }        
    }

    /**
     * Validation of the attributes and of the XML runs before any lookup or file write, so
     * rejected input leaves the disk untouched.
     */
    public RcsMo toBoAndroidProfile(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {

        AttributesChecker.validateAttributes(this);
        // Runs before the encryption step below, so the XML check applies to the content as
        // received.
        validateContentFormat();
        
        RcsMoAndroidProfile mo = null;
        if(id == null) {
            mo = new RcsMoAndroidProfile();
        } else {
            try {
                RcsMoBO bo = new RcsMoBO();
                bo.setCustomerId(customerId);
                // A lookup failure, or a result of another type (ClassCastException), is wrapped
                // in WsToBoConversionException.
                mo = (RcsMoAndroidProfile)bo.getDetailed(id);
            } catch(Exception e) {
                throw new WsToBoConversionException("could not convert WsAndroidProfile to RcsMoAndroidProfile", e);
            }
        }
        
        // basic information
        mo.setName(name);
        mo.setDescription(description);
        mo.setVersion(version);
        // Every object converted here is marked visible, including one that was loaded invisible.
        mo.setInvisible(false);
        // The internal name is derived only when it is empty, so an existing object keeps its name
        // and file name; "My Profile-1" becomes "My0Profile01".
        if(mo.getInternalName()==null || mo.getInternalName().equals(""))  {
            String intname = mo.getName();
            intname = intname.replaceAll("[^a-zA-Z0-9]", "0");
            mo.setInternalName(intname);
        }
        
        // modules
        Os[] os = new Os[operatingSystems.length];
        // Each entry is converted with the same customerId, and array order is kept.
        for (int i = 0; i < os.length; i++) {
            os[i] = operatingSystems[i].toBoOS(customerId);
        }
        mo.setOs(os);
        
        // content
        File boFile = null;
        java.io.File ioFile = null;
        // Unless the object has exactly one file, its file list is replaced by one new File; an
        // object with two files ends up with only the new one.
        if(mo.getFiles() == null || mo.getFiles().length != 1) {
            boFile = new File();
            mo.setFiles(new File[]{boFile});
            
            // copy profile to file
            java.io.File tempdir = new java.io.File(BoUtil.getInstance().getCoreTempfileDir(), String.valueOf(customerId));
            if(!tempdir.exists()) {
                tempdir.mkdirs();
            }
            
            // For example, internal name My0Profile01 gives the file My0Profile01.smcprofile.
            ioFile = new java.io.File(tempdir, mo.getInternalName() + "." + EXTENSION_ANDROIDCONFIG);
            boFile.setFile(ioFile);
        } else {
            // use existing file, and delete old content accordingly
            boFile = mo.getFiles()[0];
            // The existing file is reused and deleted before rewriting; the result of delete is
            // not checked.
            ioFile = boFile.getFile();
            ioFile.delete();
        }
        boFile.setMimeType(MIMETYPE_ANDROIDCONFIG);
        // Size is taken before the encryption below, so it records the length of content as
        // received, not the length written to disk.
        boFile.setSize(this.content.length);
        OutputStream out = null;
        try {
            AES aes = new AES();
            // Content is encrypted only if AES does not already report it as encrypted, and the
            // field itself is replaced, so getContent afterwards returns the encrypted bytes.
            if(!aes.isEncrypted(content)) {
                this.content = aes.encrypt(content);
            }
            out = new FileOutputStream(ioFile);
            out.write(content);
        } catch(Exception e) {
            // The cause is logged here but not attached to the exception that is thrown.
            logger.warn("could not write profile content of rcsmo \""+mo+"\" to file \""+ioFile.getAbsolutePath()+"\"", e);
            throw new WsToBoConversionException("could not write profile content");
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch(IOException e) {
                    logger.warn("could not close output stream for rcsMo \""+mo+"\" and file \""+ioFile.getAbsolutePath()+"\"", e);
                }
            }
        }
        return mo;
    }

    /**
     * The parsed profile is discarded, because only parse success matters; any failure, including
     * a null content, is reported as ValueOutOfRangeException.
     */
    private void validateContentFormat() throws ValueOutOfRangeException {
        try {
            AndroidConfigProfile.fromXml(new String(this.content, "UTF-8"));
        } catch(Exception e) {
            throw new ValueOutOfRangeException("could not parse profile, seems to be invalid");
        }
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

    /**
     * Returns the field's array itself, which holds decrypted or encrypted bytes depending on
     * which conversion ran last.
     */
    public byte[] getContent() {
        return content;
    }

}
