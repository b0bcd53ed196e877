package com.tornebex.smartman.restws.usercertificate;

import com.dd.plist.Base64;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.data.dao.UserCertificateDTO;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Certificate result as listed: user name, system id and external id. The user name is stored
 * as the Base64 of its UTF-8 bytes and is returned decoded.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class RSUserCertificateResult {
     @XmlElement(required = true, nillable = false)
     protected String userName;
     
     @XmlElement(required = true, nillable = false)
     protected String systemId;
     
     @XmlElement(required = false, nillable = true)
     protected String externalId;
     
     public RSUserCertificateResult(UserCertificateDTO cert) throws ServletException {
          try {
               this.userName = new String(Base64.decode(cert.getUserName()), "UTF-8");
          } catch (IOException e) {
               throw new ServletException("could not decode user name of user certificate", e);
          }
          this.systemId = cert.getSystemId();
          this.externalId = cert.getExternalId();
     }
     
     public String getUserName() {
          return userName;
     }

     public void setUserName(String userName) {
          this.userName = userName;
     }

     public String getSystemId() {
          return systemId;
     }

     public void setSystemId(String systemId) {
          this.systemId = systemId;
     }

     public String getExternalId() {
          return externalId;
     }

     public void setExternalId(String externalId) {
          this.externalId = externalId;
     }

}
