package com.tornebex.smartman.restws.usercertificate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user certificate a client sends to create or update a certificate; data is given Base64
 * encoded in the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RSUserCertificate {
     @JsonIgnore
     private static transient Log logger = LogFactory.getLog(RSUserCertificate.class);
     
     private byte[] data;
     
     private String password;
     
     private String externalId;
     
     public byte[] getData() {
          return data;
     }

     public void setData(byte[] data) {
          this.data = data;
     }

     public String getPassword() {
          return password;
     }

     public void setPassword(String password) {
          this.password = password;
     }

     public String getExternalId() {
          return externalId;
     }

     public void setExternalId(String externalId) {
          this.externalId = externalId;
     }

     /**
      * Returns null when the JSON cannot be parsed.
      */
     public static RSUserCertificate valueOf(String json) {
          try {
               ObjectMapper om = new ObjectMapper();
               return om.readValue(json, RSUserCertificate.class);
          } catch (IOException e) {
               logger.error("could not read rs user certificate", e);
               return null;
          }
     }

}
