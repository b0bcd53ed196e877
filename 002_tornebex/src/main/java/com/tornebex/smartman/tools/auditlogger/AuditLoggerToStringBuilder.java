/*
 * Turns a single domain object into one audit-log line of the form who;operation;content, with
 * configurable whitelists deciding which classes show up. Callers set who, the operation and the
 * object on the shared instance, then call toString. dump first checks the object's exact class
 * name against the object whitelist. It then tries a type-specific formatter in AuditLoggerHelper
 * and otherwise reflects over the class's declared fields, recursing through dumpValue for nested
 * values. The whitelist sets are static and must be supplied through the setters before any
 * rendering or any isLog…Active query, since those loops dereference them directly.
 */
package com.tornebex.smartman.tools.auditlogger;

import com.tornebex.smartman.data.dao.BaseDTO;
import com.tornebex.smartman.persistence.hibernate.ClientCommand;
import com.tornebex.smartman.persistence.hibernate.ClientCommandParameter;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteria;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteriaSet;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolation;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolationAction;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolationHistory;
import com.tornebex.smartman.persistence.hibernate.Customer;
import com.tornebex.smartman.persistence.hibernate.CustomerProperty;
import com.tornebex.smartman.persistence.hibernate.Device;
import com.tornebex.smartman.persistence.hibernate.DeviceGroup;
import com.tornebex.smartman.persistence.hibernate.DeviceInformation;
import com.tornebex.smartman.persistence.hibernate.DeviceProperty;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplate;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplateProperty;
import com.tornebex.smartman.persistence.hibernate.DownloadCode;
import com.tornebex.smartman.persistence.hibernate.File;
import com.tornebex.smartman.persistence.hibernate.IOSMDMBootstrap;
import com.tornebex.smartman.persistence.hibernate.IOSMDMCommand;
import com.tornebex.smartman.persistence.hibernate.InstalledApp;
import com.tornebex.smartman.persistence.hibernate.InstalledAppProcess;
import com.tornebex.smartman.persistence.hibernate.InstalledCertificate;
import com.tornebex.smartman.persistence.hibernate.InstalledProfile;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommand;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommandParameter;
import com.tornebex.smartman.persistence.hibernate.OmaDmProfile;
import com.tornebex.smartman.persistence.hibernate.OmaDsSyncSource;
import com.tornebex.smartman.persistence.hibernate.Os;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObject;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObjectProperty;
import com.tornebex.smartman.persistence.hibernate.RedemptionCode;
import com.tornebex.smartman.persistence.hibernate.ServerCommand;
import com.tornebex.smartman.persistence.hibernate.ServerCommandParameter;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTask;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTaskProperty;
import com.tornebex.smartman.persistence.hibernate.TrafficCounter;
import com.tornebex.smartman.persistence.hibernate.Transition;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class AuditLoggerToStringBuilder
{
    /**
     * Root object rendered by toString. It is shared state on the single instance, so it is
     * overwritten by each caller that sets it.
     */
    private Object object;
    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    private static AuditLoggerToStringBuilder instance = null;
    /**
     * Actor written as the first segment of the log line; null is rendered as "[system]".
     */
    private String who;
    private String operation;
    /**
     * Fully qualified class names (Class.getName form) allowed into the log. Matching is exact
     * string equality, so a subclass or a runtime proxy class with a different name does not match
     * its parent's entry.
     */
    private static Set<String> whiteListObjects;
    /**
     * Property keys checked by isCustomerPropWhiteListed.
     */
    private static Set<String> whiteListCustomerProps;
    /**
     * Property keys checked by isDevicePropWhiteListed.
     */
    private static Set<String> whiteListDeviceProps;
    private boolean enableAuditLogFilter;

    /**
     * Both flags are false and have no setter, so accept() always rejects static and transient
     * fields.
     */
    private boolean appendStatics = false;
    private boolean appendTransients = false;
    
    /**
     * Fully qualified names of entity classes, compared against whiteListObjects by the
     * isLog…Active queries. Using getName keeps them in the same format
     * isObjectWhiteListed(Object) builds from obj.getClass().
     */
    private static final String CLASS_NAME_DEVICEPROPERTIES = DeviceProperty.class.getName();
    private static final String CLASS_NAME_INSTALLEDAPP = InstalledApp.class.getName();
    private static final String CLASS_NAME_INSTALLEDAPPPROZESS = InstalledAppProcess.class.getName();
    private static final String CLASS_NAME_DEVICEINFORMATION = DeviceInformation.class.getName();
    private static final String CLASS_NAME_DEVICETEMPLATEPROPERTY = DeviceTemplateProperty.class.getName();
    private static final String CLASS_NAME_INSTALLEDCERTIFICATES = InstalledCertificate.class.getName();
    private static final String CLASS_NAME_INSTALLEDPROFILES = InstalledProfile.class.getName();
    private static final String CLASS_NAME_CUSTOMERPROPERTIES = CustomerProperty.class.getName();
    private static final String CLASS_NAME_CLIENTCOMMANDPARAMETERS = ClientCommandParameter.class.getName();
    private static final String CLASS_NAME_COMPLIANCEVIOLATIONACTION = ComplianceViolationAction.class.getName();
    private static final String CLASS_NAME_COMPLIANCECRITERIA = ComplianceCriteria.class.getName();
    private static final String CLASS_NAME_COMPLIANCECRITERIASET = ComplianceCriteriaSet.class.getName();
    private static final String CLASS_NAME_COMPLIANCEVIOLATIONHISTORY = ComplianceViolationHistory.class.getName();
    private static final String CLASS_NAME_OS = Os.class.getName();
    private static final String CLASS_NAME_OMADMCOMMANDPARAMETER = OmaDmCommandParameter.class.getName();
    private static final String CLASS_NAME_RCSMANAGEDOBJECTPROPERTY = RcsManagedObjectProperty.class.getName();
    private static final String CLASS_NAME_REDEMPTIONCODE = RedemptionCode.class.getName();
    private static final String CLASS_NAME_SERVERCOMMANDPARAMETER = ServerCommandParameter.class.getName();
    private static final String CLASS_NAME_TASKBUNDLETASKPROPERTY = TaskBundleTaskProperty.class.getName();
    private static final String CLASS_NAME_DOWNLOADCODE = DownloadCode.class.getName();
    private static final String CLASS_NAME_DEVICE = Device.class.getName();
    
    private AuditLoggerToStringBuilder()
    {
        
    }

    /**
     * Lazily creates the single shared instance. who, operation and the object to log are instance
     * state, so they are shared by every caller of this instance, who holds its lock from the
     * first setter to toString.
     */
    public static synchronized AuditLoggerToStringBuilder getInstance()
    {
        if(instance == null)
        {
            instance = new AuditLoggerToStringBuilder();
        }
        
        return instance;
    }

    /**
     * Decides whether a non-Set field is rendered by dump. It returns false for names containing
     * '$' (such as the this$0 reference to an enclosing instance), for transient fields and for
     * static fields, given the flags above.
     */
    private boolean accept(Field field)
    {
        if (field.getName().indexOf('$') != -1)
        {
            return false;
        }
        if (Modifier.isTransient(field.getModifiers()) && !this.isAppendTransients())
        {
            return false;
        }
        if (Modifier.isStatic(field.getModifiers()) && !this.isAppendStatics())
        {
            return false;
        }

        return true;
    }

    /**
     * Produces who;operation;content, or null when the object is null or filtered out. For
     * example, who "admin", operation "UPDATE" and content "Foo=[id=5,]" give
     * "admin;UPDATE;Foo=[id=5,]". A null operation is appended as the text "null".
     */
    @Override
    public String toString()
    {
        // The whole result depends on dump; a null here means nothing is logged for this object.
        String content = dump(this.getObjectToLog());

        if(content != null)
        {
            StringBuilder sb = new StringBuilder(4096);
            
            sb.append( who != null? who : "[system]");
            sb.append(";");
            sb.append(operation);
            sb.append(";");
            sb.append(content);
            
            return sb.toString();
        }
        
        return null;
    }

    /**
     * Renders one object, or returns null when it is null or its class is not whitelisted.
     * Whitelisted objects get an AuditLoggerHelper format when one exists, otherwise
     * SimpleName=[field=value,...]. For a class Foo with id=5L, name="x" and note=null the output
     * is "Foo=[id=5,name=x,]": null fields are dropped and each kept field carries a trailing
     * comma.
     */
    private String dump(Object obj)
    {
        if(obj == null){
            return null;
        }
        
        // The whitelist gate applies at every nesting level, because dumpValue calls back into
        // dump for nested objects. A nested object whose class is not listed therefore yields null
        // and its field is omitted.
        if(!isObjectWhiteListed(obj)){
            return null;
        }
        
        // Type-specific formatting wins; reflection is used only when no helper type matches or
        // the helper returns null.
        String content = logFilteredObject(obj);
        
        if(content != null)
        {
            return content;
        }
        
        StringBuilder builder = new StringBuilder();

        builder.append(obj.getClass().getSimpleName() + "=" + "[");
        // getDeclaredFields returns only fields declared on the object's own class, so fields
        // inherited from superclasses are not rendered.
        Field[] fields = obj.getClass().getDeclaredFields();
        // Required for reading private fields through Field.get below; without it those reads
        // throw IllegalAccessException and are swallowed by the catch.
        AccessibleObject.setAccessible(fields, true);

        for (int i = 0; i < fields.length; i++)
        {

            try
            {
                Object value = fields[i].get(obj);

                // Set-valued fields are handled before accept() is consulted, so this branch runs
                // whatever the field's modifiers are. The continue skips the scalar handling
                // below.
                if (value instanceof java.util.Set)
                {
                    Set<Object> sets = (Set) value;
                    
                    for(Iterator iter = sets.iterator(); iter.hasNext();){
                        Object object = iter.next();
                        // BaseDTO elements go through dumpValue and so through the whitelist gate;
                        // elements of other types are rendered inline with the field name.
                        if(object instanceof BaseDTO){
                            String cont = dumpValue(object);
                            if(cont != null)
                            {
                                builder.append((value + ","));
                            }
                        }
                        else{
                            builder.append(fields[i].getName() + "=" + dumpValue(object));
                            if (i < fields.length - 1)
                            {
                                builder.append(",");
                            }
                        }
                    }
                    builder.append("]" + ",");
                    continue;

                }

                // Only non-Set values reach this filter.
                if (this.accept(fields[i]))
                {
                    String cont = dumpValue(value);
                    
                    // A null rendering (a null value, or a nested object that is filtered out)
                    // leaves the field out entirely rather than printing field=null.
                    if(cont != null)
                    {       
                        builder.append(fields[i].getName() + "=" + cont);
                        builder.append(",");
                    }
                }
            }
            catch (Exception e)
            {
                // A failure reading one field is printed and that field is skipped; the remaining
                // fields are still rendered.
                e.printStackTrace();
            }

        }
        // The closing bracket follows the trailing comma of the last rendered field, so output
        // ends in ",]" whenever any field was written.
        builder.append("]");
        
        return builder.toString();
    }

    /**
     * Returns toString for boxed primitives, String and Date. Any other non-null value is rendered
     * by dump, which recurses through the whitelist and helper logic; null yields null.
     */
    private String dumpValue( Object value){
        if(value == null){
            return null;
        }
        
        // value.getClass() is never a primitive class for an object reference, so boxed types are
        // caught by the explicit checks. Short and Date use instanceof, so their subclasses such
        // as java.sql.Timestamp also count as simple. The others need the exact class.
        if (value.getClass().isPrimitive() || value instanceof Short ||
                        value.getClass() == Long.class  || 
                        value.getClass() == String.class || 
                        value.getClass() == Integer.class || 
                        value.getClass() == Float.class || 
                        value.getClass() == Byte.class || 
                        value.getClass() == Character.class || 
                        value.getClass() == Double.class || 
                        value instanceof Date || 
                        value.getClass() == Boolean.class) 
        {

            return value.toString();
        } 
        else{
            return dump(value);
        }
    }
    
    /**
     * Dispatches to the AuditLoggerHelper formatter for the first listed type the object is an
     * instance of. The order of the checks decides which formatter a class matching more than one
     * of them receives.
     */
    private String logFilteredObject(Object object)
    {
        String content = null;
        
        // Each branch returns the helper's result directly, including null, in which case dump
        // falls back to reflection.
        if(object instanceof ClientCommand)
        {
            ClientCommand command = (ClientCommand) object;
            
            return AuditLoggerHelper.logClientCommand(command);
        }
        
        else if(object instanceof ComplianceCriteriaSet)
        {
            ComplianceCriteriaSet criteriaSet = (ComplianceCriteriaSet) object;
            
            return AuditLoggerHelper.logComplianceCriteriaSet(criteriaSet);
        }
        
        else if(object instanceof ComplianceViolation)
        {
            ComplianceViolation violation = (ComplianceViolation) object;
            
            return AuditLoggerHelper.logComplianceViolation(violation);            
        }
        
        else if(object instanceof Customer)
        {
            Customer customer = (Customer) object;
            
            return AuditLoggerHelper.logCustomer(customer);
        }
        
        else if( object instanceof Device)
        {
            Device device = (Device) object;      
            
            return AuditLoggerHelper.logDevice(device);
        }
        
        else if( object instanceof DeviceGroup)
        {
            DeviceGroup group = (DeviceGroup) object;
            
            return AuditLoggerHelper.logDeviceGroup(group);
        }
        else if(object instanceof DeviceTemplate)
        {
            DeviceTemplate deviceTemplate =  (DeviceTemplate) object;

            return AuditLoggerHelper.logDeviceTemplate(deviceTemplate);
        }
        
        else if( object instanceof DownloadCode)
        {
            DownloadCode code = (DownloadCode) object;
            
            return AuditLoggerHelper.logDownloadCode(code);
        }
        
        else if(object instanceof File)
        {
            File file = (File) object;
            
            return AuditLoggerHelper.logFile(file);
        }
        
        else if( object instanceof IOSMDMBootstrap)
        {
            IOSMDMBootstrap bootstrap = (IOSMDMBootstrap) object;
            
            return AuditLoggerHelper.logIOSMDMBootstrap(bootstrap);
        }
        
        else if( object instanceof IOSMDMCommand)
        {
            IOSMDMCommand command = (IOSMDMCommand) object;
            
            return AuditLoggerHelper.logIOSMDMCommand(command);
        }
        
        else if(object instanceof OmaDmCommand)
        {
            OmaDmCommand command = (OmaDmCommand) object;
            
            return AuditLoggerHelper.logOmaDmCommand(command);
        }
        
        else if(object instanceof OmaDmProfile)
        {
            OmaDmProfile omaDmProfile = (OmaDmProfile) object;
            
            return AuditLoggerHelper.logOmaDmProfile(omaDmProfile);
        }
        
        else if(object instanceof OmaDsSyncSource)
        {
            OmaDsSyncSource dsSyncSource = (OmaDsSyncSource) object;
            
            return AuditLoggerHelper.logOmaDsSyncSource(dsSyncSource);
        }
        
        else if(object instanceof Os)
        {
            Os os = (Os) object;
            
            return AuditLoggerHelper.logOs(os);
        }
        
        else if(object instanceof RcsManagedObject)
        {
            RcsManagedObject managedObject = (RcsManagedObject) object;
            
            return AuditLoggerHelper.logRCSManagedObject(managedObject);
        }
        
        else if(object instanceof ServerCommand)
        {
            ServerCommand serverCommand = (ServerCommand) object;
            
            return AuditLoggerHelper.logServerCommand(serverCommand);
        }
        
        else if(object instanceof TaskBundleTask)
        {
            TaskBundleTask bundleTask = (TaskBundleTask) object;
            
            return AuditLoggerHelper.logTaskBundleTask(bundleTask);
        }
        
        else if( object instanceof TrafficCounter)
        {
            TrafficCounter trafficCounter = (TrafficCounter) object;
            
            return AuditLoggerHelper.logTrafficCounter(trafficCounter);
        }
        
        else if( object instanceof Transition)
        {
            Transition transition = (Transition) object;
            
            return AuditLoggerHelper.logTransition(transition);
        }
        
        // content is never reassigned, so an object matching no listed type returns null and dump
        // renders it by reflection.
        return content;
    }

    /**
     * Uses Set.contains on the property key; whiteListDeviceProps must have been set, or the call
     * throws NullPointerException.
     */
    public boolean isDevicePropWhiteListed(DeviceProperty prop)
    {
        return whiteListDeviceProps.contains(prop.getPropertyKey());
    }

    /**
     * Scans the set linearly and compares with prop.getPropertyKey().equals. A property with a
     * null key throws NullPointerException once the set has at least one entry, and an empty set
     * yields false.
     */
    public boolean isCustomerPropWhiteListed(CustomerProperty prop)
    {
        boolean keyIsInWhitelist = false; 
                
        for(String whiteProp : whiteListCustomerProps)
        {
            if(prop.getPropertyKey().equals(whiteProp))
            {
                keyIsInWhitelist = true;
                break;
            }
        }
          
        return keyIsInWhitelist;
    }
    
    
    /**
     * Linear scan for an exact match of the runtime class name; an empty whitelist rejects every
     * object.
     */
    private boolean isObjectWhiteListed(Object obj)
    {
        boolean objectIsInWhiteList = false; 
        String className = obj.getClass().getName();
        
        for(String whitelistedObject : whiteListObjects)
        {
            if(className.equals(whitelistedObject))
            {
                objectIsInWhiteList = true;
                break;
            }
        }
          
        return objectIsInWhiteList;
    }

    /**
     * Same exact-name check as the Object overload, for callers that hold a class-name constant
     * rather than an instance.
     */
    private boolean isObjectWhiteListed(String calssName)
    {
        boolean objectIsInWhiteList = false; 

        
        for(String whitelistedObject : whiteListObjects)
        {
            if(calssName.equals(whitelistedObject))
            {
                objectIsInWhiteList = true;
                break;
            }
        }
          
        return objectIsInWhiteList;
    }
    
    /**
     * Each isLog…Active method reports whether one entity class is in whiteListObjects. This lets
     * callers check if that kind of data would appear in the log before rendering it.
     */
    public boolean isLogDevicePropertiesActive()
    {
        return isObjectWhiteListed(CLASS_NAME_DEVICEPROPERTIES);
    }
    
    public boolean isLogInstalledAppsActive()
    {
        return isObjectWhiteListed(CLASS_NAME_INSTALLEDAPP);
    }

    public boolean isLogDeviceInformationActive()
    {
        return isObjectWhiteListed(CLASS_NAME_DEVICEINFORMATION);
    }

    public boolean isLogInstalledCertificatesActive()
    {
        return isObjectWhiteListed(CLASS_NAME_INSTALLEDCERTIFICATES);
    }
    
    public boolean isLogInstalledProfilesActive()
    {
        return isObjectWhiteListed(CLASS_NAME_INSTALLEDPROFILES);
    }
    
    public boolean isLogCustomerPropertiesActive()
    {
        return isObjectWhiteListed(CLASS_NAME_CUSTOMERPROPERTIES);
    }
    
    public boolean isLogClientCommandParameterActive()
    {
        return isObjectWhiteListed(CLASS_NAME_CLIENTCOMMANDPARAMETERS);
    }
    
    public boolean isLogComplianceViolationActionActive()
    {
        return isObjectWhiteListed(CLASS_NAME_COMPLIANCEVIOLATIONACTION);
    }

    public boolean isLogComlianceCriteriaActive()
    {
        return isObjectWhiteListed(CLASS_NAME_COMPLIANCECRITERIA);
    }

    public boolean isLogComplianceViolationHistoryActive()
    {
        return isObjectWhiteListed(CLASS_NAME_COMPLIANCEVIOLATIONHISTORY);
    }

    public boolean isLogOsActive()
    {
        return isObjectWhiteListed(CLASS_NAME_OS);
    }

    public boolean isLogDeviceTemplatePropertiesActive()
    {
        return isObjectWhiteListed(CLASS_NAME_DEVICETEMPLATEPROPERTY);
    }

    public boolean isLogComplianceCriteriaSetActive()
    {
        return isObjectWhiteListed(CLASS_NAME_COMPLIANCECRITERIASET);
    }

    public boolean isLogInstalledAppProcessActive()
    {
        return isObjectWhiteListed(CLASS_NAME_INSTALLEDAPPPROZESS);
    }

    public boolean isLogOmaDMCommandParameterActive()
    {
        return isObjectWhiteListed(CLASS_NAME_OMADMCOMMANDPARAMETER);
    }

    public boolean isLogRcsManagedObjectPropertyActive()
    {
        return isObjectWhiteListed(CLASS_NAME_RCSMANAGEDOBJECTPROPERTY);
    }

    public boolean isLogRedemptionCodeActive()
    {
        return isObjectWhiteListed(CLASS_NAME_REDEMPTIONCODE);
    }

    public boolean isLogServerCommandParameteActive()
    {
        return isObjectWhiteListed(CLASS_NAME_SERVERCOMMANDPARAMETER);
    }

    public boolean isLogTaskBundleTaskPropertyActive()
    {
        return isObjectWhiteListed(CLASS_NAME_TASKBUNDLETASKPROPERTY);
    }

    public boolean isLogDownloadCodeActive()
    {
        return isObjectWhiteListed(CLASS_NAME_DOWNLOADCODE);
    }

    public boolean isLogDeviceActive()
    {
        return isObjectWhiteListed(CLASS_NAME_DEVICE);
    }
    
    private boolean isAppendStatics() {
        return appendStatics;
    }

    private boolean isAppendTransients() {
        return appendTransients;
    }

    public String getWho() {
        return who;
    }

    public String getOperation() {
        return operation;
    }

    /**
     * Returns the live static set rather than a copy, so changes made through the returned
     * reference affect filtering.
     */
    public Set<String> getWhiteListObjects() {
        return whiteListObjects;
    }

    public Set<String> getWhiteListCustomerProps() {
        return whiteListCustomerProps;
    }

    public Set<String> getWhiteListDeviceProps() {
        return whiteListDeviceProps;
    }

    public boolean isEnableAuditLogFilter() {
        return enableAuditLogFilter;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * The whitelist fields are static but are assigned through the instance; since only one
     * instance exists, the effect is the same. Call this before any rendering or isLog…Active
     * query.
     */
    public void setWhiteListObjects(Set<String> whiteListObjects) {
        this.whiteListObjects = whiteListObjects;
    }

    public void setWhiteListCustomerProps(Set<String> whiteListCustomerProps) {
        this.whiteListCustomerProps = whiteListCustomerProps;
    }

    public void setWhiteListDeviceProps(Set<String> whiteListDeviceProps) {
        this.whiteListDeviceProps = whiteListDeviceProps;
    }

    public void setEnableAuditLogFilter(boolean enableAuditLogFilter) {
        this.enableAuditLogFilter = enableAuditLogFilter;
    }
    
    /**
     * Not synchronized. Callers that share the instance must set the object and call toString
     * under a common lock, or another thread may swap the object in between.
     */
    public void setObjectToLog(Object object){
        this.object = object;
    }
    
    public Object getObjectToLog(){
        return this.object;
    }
}
