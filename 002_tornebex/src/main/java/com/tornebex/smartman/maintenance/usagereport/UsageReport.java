/*
 * Holds one usage report: the creation time and the server FQDN, taken at construction, plus a
 * list of product modules. Jackson turns it into JSON through its getters. The main method builds
 * a sample report with three modules and prints its JSON.
 */
package com.tornebex.smartman.maintenance.usagereport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.BuildCountCore;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsageReport {
    /**
    * @return the report as JSON string
    * @throws UnknownException
    */
   public String toJsonString() throws UnknownException {
       // Jackson serializes the public getters, so the JSON holds created, fqdn and modules. Any
       // failure is wrapped in UnknownException.
       ObjectMapper mapper = new ObjectMapper();
       StringWriter sw = new StringWriter();
       try {
           mapper.writeValue(sw, this);
       } catch (Exception e) {
           throw new UnknownException("could not write json string for usage report", e);
       }
       return sw.toString();
   }

   private long created;
   private String fqdn;
   private List<UsageReportModule> modules;

   public UsageReport() {
       // Epoch milliseconds at construction, not the time the report is posted.
       created = System.currentTimeMillis();
       fqdn = BoUtil.getInstance().getCoreServerFqdn();
   }

   /**
    * add product module
    * @param module
    */
   public void addModule(UsageReportModule module) {
       // The list is created on the first add, so a report with no modules returns null from
       // getModules.
       if(modules == null)
           modules = new ArrayList<UsageReportModule>();

       modules.add(module);
   }

   public long getCreated() {
       return created;
   }
   public String getFqdn() {
       return fqdn;
   }

   public List<UsageReportModule> getModules() {
       return modules;
   }


   public static void main(String[] args) throws Exception {
       UsageReport rep = new UsageReport();
       UsageReportModule module1 = new UsageReportModule(UsageReportModule.MODULE_SMC, BuildCountCore.versionString(), true, 500, 300);
       rep.addModule(module1);
       UsageReportModule module2 = new UsageReportModule(UsageReportModule.MODULE_SMSEC, null, null, 100, 80);
       rep.addModule(module2);
       UsageReportModule module3 = new UsageReportModule(UsageReportModule.MODULE_SME, null, null, 100, 80);
       rep.addModule(module3);

       System.out.println(rep.toJsonString());
   }

}
