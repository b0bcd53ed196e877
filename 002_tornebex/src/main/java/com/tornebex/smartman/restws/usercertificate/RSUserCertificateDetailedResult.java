/*
 * Extends the basic user certificate result with insert and update timestamps and author fields,
 * built directly from a UserCertificateDTO. Unknown JSON properties are ignored on input, and the
 * field annotations mark which parts are required for XML binding.
 */
package com.tornebex.smartman.restws.usercertificate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.data.dao.UserCertificateDTO;

import java.util.Date;

import javax.servlet.ServletException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class RSUserCertificateDetailedResult extends RSUserCertificateResult {
     @XmlElement(required = false, nillable = true)
     protected Date updateDate;
     
     /**
      * The only one of the added fields marked required and non-nillable; the update date and both
      * author fields may be null.
      */
     @XmlElement(required = true, nillable = false)
     protected Date insertDate;
     
     @XmlElement(required = false, nillable = true)
     protected String updatedby;
     
     @XmlElement(required = false, nillable = true)
     protected String insertedby;
     
     /**
      * The superclass constructor runs first and may throw ServletException. The two dates are
      * then copied from the DTO as given, and both author fields start as empty strings rather
      * than being read from the certificate.
      */
     public RSUserCertificateDetailedResult(UserCertificateDTO cert) throws ServletException{
          super(cert);
          
          this.insertDate = cert.getInsertDate();
          this.updateDate = cert.getUpdateDate();          
          this.insertedby = "";
          this.updatedby = "";
     }
     
     public Date getUpdateDate() {
          return updateDate;
     }

     public void setUpdateDate(Date updateDate) {
          this.updateDate = updateDate;
     }

     public Date getInsertDate() {
          return insertDate;
     }

     public void setInsertDate(Date insertDate) {
          this.insertDate = insertDate;
     }

     public String getUpdatedby() {
          return updatedby;
     }

     public void setUpdatedby(String updatedby) {
          this.updatedby = updatedby;
     }

     public String getInsertedby() {
          return insertedby;
     }

     public void setInsertedby(String insertedby) {
          this.insertedby = insertedby;
     }

}
