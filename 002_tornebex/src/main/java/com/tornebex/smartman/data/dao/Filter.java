/*
 * Serves as the serializable base for query filters, holding criteria per string key, sort
 * directions per key in insertion order, and from and to as two nullable Integer values. A key is
 * formed by joining a FILTER_ prefix, which ends in a dot, with a FIELD_ name, as the customer
 * helpers do. Subclasses supply setCustomer and resetCustomer, while the protected helpers write
 * the shared customer criterion under whatever prefix they are given. Criterion values may
 * themselves be Criterion objects, so conditions nest into trees that toString prints in
 * parentheses.
 */
package com.tornebex.smartman.data.dao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Filter implements Serializable {
	private static final long serialVersionUID = -490946547841072130L;

	/** Filter types */
	public static final transient String FILTER_OS						= "OS.";
	/**
	 * Each prefix, FILTER_OS included, ends in a dot, so a prefix plus a field name gives a key
	 * such as FILTER_FILE + FIELD_CUSTOMER = FILE.CUSTOMER.
	 */
	public static final transient String FILTER_CUSTOMER				= "CUSTOMER.";
	public static final transient String FILTER_RCSMO					= "RCSMO.";
	public static final transient String FILTER_FILE					= "FILE.";
	public static final transient String FILTER_CLIENTCOMMAND			= "CLIENTCOMMAND.";
	public static final transient String FILTER_SERVERCOMMAND			= "SERVERCOMMAND.";
	public static final transient String FILTER_OMADMCOMMAND 			= "OMADMCOMMAND.";
	public static final transient String FILTER_OMADMBOOTSTRAP			= "OMADMBOOTSTRAP.";
	public static final transient String FILTER_OMADMPROFILE			= "OMADMPROFILE.";
	public static final transient String FILTER_OMADMPROFILETEMPLATE	= "OMADMPROFILETEMPLATE.";
	public static final transient String FILTER_WINMOBILEPROFILE		= "WINMOBILEPROFILE.";
	public static final transient String FILTER_WINMOBILECONVERTEDPROFILE="WINMOBILECONVERTEDPROFILE.";
	public static final transient String FILTER_WINMOBILEPROFILETEMPLATE= "WINMOBILEPROFILETEMPLATE.";
	public static final transient String FILTER_OMADSSYNCSOURCE			= "OMADSSYNCSOURCE.";
	public static final transient String FILTER_DEVICE					= "DEVICE.";
	public static final transient String FILTER_DEVICEDATA				= "DEVICEDATA.";
	public static final transient String FILTER_DEVICEICON				= "DEVICEICON.";
	public static final transient String FILTER_DEVICEGROUP				= "DEVICEGROUP.";
	public static final transient String FILTER_TRANSITION				= "TRANSITION.";
	public static final transient String FILTER_TRANSITIONHISTORY		= "TRANSITIONHISTORY.";
	public static final transient String FILTER_DEVICETYPE				= "DEVICETYPE.";
	public static final transient String FILTER_DEVICETEMPLATE			= "DEVICETEMPLATE.";
	public static final transient String FILTER_SMARTMANUSER    		= "SMARTMAN_USER.";
	public static final transient String FILTER_SMARTMANROLE    		= "SMARTMAN_ROLE.";
	public static final transient String FILTER_SMARTMANSYSTEM    		= "SMARTMAN_SYSTEM.";
	public static final transient String FILTER_CONTACT    				= "CONTACT.";
	public static final transient String FILTER_CONTACTBOOK  		 	= "CONTACTBOOK.";
	public static final transient String FILTER_CONTACTGROUP  		 	= "CONTACTGROUP.";
	public static final transient String FILTER_PUBLICATION  		 	= "PUBLICATION.";
	public static final transient String FILTER_BACKUPCONFIG  		 	= "BACKUPCONFIG.";
	public static final transient String FILTER_BACKUPTORESTORE  		= "BACKUPTORESTORE.";
	public static final transient String FILTER_TRAFFICCOUNTER  		= "TRAFFICCOUNTER.";
	public static final transient String FILTER_IOSMDMCOMMAND  		 	= "IOSMDMCOMMAND.";
	public static final transient String FILTER_IOSMDMBOOTSTRAP  		= "IOSMDMBOOTSTRAP.";
	public static final transient String FILTER_WINPHONEENROLLMENT  	= "WINPHONEENROLLMENT.";
	public static final transient String FILTER_TASKBUNDLETASK			= "TASKBUNDLETASK.";
	public static final transient String FILTER_DOWNLOADCODE			= "DOWNLOADCODE.";
	public static final transient String FILTER_BESOPERATION  		 	= "BESOPERATION.";
	public static final transient String FILTER_COMPLIANCECRITERIASET	= "COMPLIANCECRITERIASET.";
	public static final transient String FILTER_COMPLIANCEVIOLATION		= "COMPLIANCEVIOLATION.";
	public static final transient String FILTER_DELETEDDEVICE		    = "DELETEDDEVICE.";
	public static final transient String FILTER_ASSIGNEDRCSMO		    = "ASSIGNEDRCSMO.";
	public static final transient String FILTER_INSTALLEDAPP            = "INSTALLEDAPP.";
	public static final transient String FILTER_VPPUSER			        = "VPPUSER.";
	public static final transient String FILTER_USERCERTIFICATE			= "USERCERTIFICATE.";

	/** Fields keys */
	public static final transient String FIELD_ID						= "ID";
	/**
	 * Field names carry no dot and no prefix of their own; the customer helpers below always
	 * prepend the prefix they are given.
	 */
	public static final transient String FIELD_NAME						= "NAME";
	public static final transient String FIELD_DESCRIPTION				= "DESCRIPTION";
	public static final transient String FIELD_VERSION					= "VERSION";
	public static final transient String FIELD_EXTERNALID				= "EXTERNALID";
	public static final transient String FIELD_TYPE						= "TYPE";
	public static final transient String FIELD_INVISIBLE				= "INVISIBLE";
	public static final transient String FIELD_OS						= "OS";
	public static final transient String FIELD_OSNAME					= "OSNAME";
	public static final transient String FIELD_PLATFORM					= "PLATFORM";
	public static final transient String FIELD_CUSTOMER					= "CUSTOMER";
	public static final transient String FIELD_RELATED_CUSTOMER			= "RELATEDCUSTOMER";
	public static final transient String FIELD_INTERNAL_NAME			= "INTERNAL_NAME";
	public static final transient String FIELD_RCSOBJECT_ID				= "RCSMO_ID";
	public static final transient String FIELD_FOREIGNID				= "FOREIGN_ID";
	public static final transient String FIELD_DEVICEGROUP				= "DEVICEGROUP";
	public static final transient String FIELD_DEVICEGROUPNAME			= "DEVICEGROUPNAME";
	public static final transient String FIELD_DEVICE					= "DEVICE";
	public static final transient String FIELD_DEVICEID					= "DEVICEID";
	public static final transient String FIELD_DEVICENAME				= "DEVICENAME";
	public static final transient String FIELD_STATE					= "STATE";
	public static final transient String FIELD_ERROR					= "ERROR";
	public static final transient String FIELD_SCHEDULEDDATE			= "SCHEDULEDDATE";
	public static final transient String FIELD_EXECUTIONDATE			= "EXECUTIONDATE";
	public static final transient String FIELD_UPDATEDATE				= "UPDATEDATE";
	public static final transient String FIELD_TRANSITION				= "TRANSITIONID";
	public static final transient String FIELD_PROPERTY_KEY				= "PROPERTY_KEY";
	public static final transient String FIELD_PROPERTY_VALUE			= "PROPERTY_VALUE";
	public static final transient String FIELD_PROPERTY_TYPE			= "PROPERTY_TYPE";
	public static final transient String FIELD_DEVICEDATA_KEY			= "DEVICEDATA_KEY";
	public static final transient String FIELD_DEVICEDATA_VALUE			= "DEVICEDATA_VALUE";
	public static final transient String FIELD_INSERTDATE				= "INSERTDATE";
	public static final transient String FIELD_FIRSTNAME				= "FIRSTNAME";
	public static final transient String FIELD_LASTNAME					= "LASTNAME";
	public static final transient String FIELD_LOGINNAME				= "LOGINNAME";
	public static final transient String FIELD_PASSWORD					= "PASSWORD";
	public static final transient String FIELD_EMAIL					= "EMAIL";
	public static final transient String FIELD_PARAMKEY					= "PARAMKEY";
	public static final transient String FIELD_CONTACTGROUP				= "CONTACTGROUP";
	public static final transient String FIELD_CONTACTGROUPNAME			= "CONTACTGROUPNAME";
	public static final transient String FIELD_CONTACTBOOKID			= "CONTACTBOOKID";
	public static final transient String FIELD_LASTSYNCDATE				= "LASTSYNCDATE";
	public static final transient String FIELD_PHONEBOOKDATE			= "PHONEBOOKDATE";
	public static final transient String FIELD_SYNCSOURCE				= "SYNCSOURCE";
	public static final transient String FIELD_YEAR						= "YEAR";
	public static final transient String FIELD_MONTH					= "MONTH";
	public static final transient String FIELD_COMMANDUUID				= "COMMANDUUID";
	public static final transient String FIELD_POSITION					= "POSITION";
	public static final transient String FIELD_CODE 					= "CODE";
	public static final transient String FIELD_CREATEDBY 				= "CREATEDBY";
	public static final transient String FIELD_MANAGED					= "MANAGED";
	public static final transient String FIELD_COMPLIANT				= "COMPLIANT";
	public static final transient String FIELD_APP_IDENTIFIER			= "APPIDENTIFIER";
	public static final transient String FIELD_APP_NAME					= "APPNAME";
	public static final transient String FIELD_APP_VERSION				= "APPVERSION";
	public static final transient String FIELD_PROFILE_IDENTIFIER		= "PROFILEIDENTIFIER";
	public static final transient String FIELD_PROFILE_NAME				= "PROFILENAME";
	public static final transient String FIELD_PROFILE_VERSION			= "PROFILEVERSION";
	public static final transient String FIELD_COMPLIANCECRITERIASET_CORPORATE_ID	= "COMPLIANCECRITERIASETCORPORATEID";
	public static final transient String FIELD_COMPLIANCECRITERIASET_EMPLOYEE_ID	= "COMPLIANCECRITERIASETEMPLOYEEID";
	public static final transient String FIELD_ASSIGNED_RCSMO			= "ASSIGNEDRCSMO";
	public static final transient String FIELD_VPP_STATUS               = "VPPSTATUS";
	public static final transient String FIELD_GUID						= "GUID";
	public static final transient String FIELD_USER_NAME				= "USERNAME";
	public static final transient String FIELD_SYSTEM_ID                = "SYSTEMID";
		
	/** Order keys */
	public static final Boolean ASCENDING = Boolean.TRUE;
	/**
	 * toString prints TRUE as ascending and FALSE as descending, matching these two constants.
	 */
	public static final Boolean DESCENDING = Boolean.FALSE;
	
	/**
	 * Nullable and printed by toString; nothing in this class checks it against to or for a
	 * negative value.
	 */
	Integer from;
	Integer to;
	
	/**
	 * As a non-static inner class, a Criterion can only be created through a Filter instance, and
	 * serializing it also writes the enclosing Filter.
	 */
	public class Criterion implements Serializable {
		private static final long serialVersionUID = 6580393161653869036L;

		/** Criteria operations */
		public static final transient String ISNULL 			= "IsNull";
	    /**
	     * op is a free string; the constructors store any value without checking it against these
	     * names.
	     */
	    public static final transient String AND             	= "And";
	    public static final transient String OR              	= "Or";
	    public static final transient String NOT             	= "Not";
	    public static final transient String LIKE            	= "Like";
	    public static final transient String ILIKE           	= "ILike";
	    public static final transient String EQUAL           	= "Equal";
	    public static final transient String IEQUAL           	= "IEqual";
	    public static final transient String LOWER_EQUAL  		= "LowerEqual";
	    public static final transient String GREATER_EQUAL		= "GreaterEqual";
	    
	    String op;
	    /**
	     * Because the values are Serializable they can hold a plain value such as an Integer id or
	     * a nested Criterion; setCustomer builds an OR whose two values are Criterion objects.
	     */
	    Serializable value1;
	    Serializable value2;
	    
	    /**
	     * Single-operand form, as used for EQUAL with the customer id; value2 stays null.
	     */
	    public Criterion(String op, Serializable value) {
	    	this.op = op;
	    	this.value1 = value;
	    	this.value2 = null;
	    }
	    
	    /**
	     * Binary form, used in setCustomer for OR over two nested criteria.
	     */
	    public Criterion(String op, Serializable value1, Serializable value2) {
	    	this.op = op;
	    	this.value1 = value1;
	    	this.value2 = value2;
	    }
	    
	    /**
	     * Operand-free form for unary tests such as ISNULL.
	     */
	    public Criterion(String op) {
	    	this.op = op;
	    	this.value1 = null;
	    	this.value2 = null;
	    }
	    
		public String getOp() {
			return op;
		}
		
		public void setOp(String op) {
			this.op = op;
		}
		
		public Serializable getValue1() {
			return value1;
		}
		
		public void setValue1(Serializable value1) {
			this.value1 = value1;
		}
		
		public Serializable getValue2() {
			return value2;
		}
		
		public void setValue2(Serializable value2) {
			this.value2 = value2;
		}

		/**
		 * Wraps the result in one pair of parentheses and picks the layout from which values are
		 * null; nested criteria recurse through their own toString. For the setCustomer criterion
		 * with id 5 the output is ((IsNull) Or (Equal 5)).
		 */
		public String toString() {
			StringBuffer buff = new StringBuffer();
			
			buff.append("(");
			if (value1 == null && value2 == null) {
				buff.append(op);
			}
			else if (value1 == null) {
				// Only value2 set prints op then value2, so a two-value Criterion with a null
				// first value renders like a single-operand one.
				buff.append(op + " " + value2.toString());
			}
			else if (value2 == null) {
				buff.append(op + " " + value1.toString());
			}
			else {
				// With both values set, op is placed between them, as in (A Or B).
				buff.append(value1.toString() + " " + op + " " + value2.toString());
			}
			buff.append(")");
			
			return buff.toString();
		}
	}
	
	/**
	 * HashMap gives no ordering, so getFields and toString list field keys in no fixed order.
	 * Each key holds at most one criterion, and setting a key again replaces the earlier
	 * criterion.
	 */
	Map<String, Criterion> fields = new HashMap<String, Criterion>();
	/**
	 * The map keeps the order in which sorts were first added, so that order gives the relative
	 * priority of several sort keys.
	 */
	Map<String, Boolean> sorts = new LinkedHashMap<String, Boolean>();

	/**
	 * Returns null when no criterion has been set for the key.
	 */
	public Criterion getField(String key) {
		return fields.get(key);
	}
	
	/**
	 * Pass a non-null criterion, since toString calls toString on every stored one.
	 */
	protected void setField(String key, Criterion field) {
		fields.put(key, field);
	}
	
	/**
	 * Returns a fresh array of keys, so changing the array does not touch the filter.
	 */
	public String[] getFields() {
		return fields.keySet().toArray(new String[0]);
	}
	
	/**
	 * Returns true only when the key mapped to a non-null criterion; a key that held null is still
	 * removed but reports false.
	 */
	protected boolean removeField(String key) {
		if (fields.remove(key) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * null means no sort is set for the key; otherwise the value equals ASCENDING or DESCENDING.
	 */
	public Boolean getSort(String key) {
		return sorts.get(key);
	}
	
	/**
	 * Pass a non-null order, since toString unboxes each stored value; putting an existing key
	 * again changes its direction but keeps its place.
	 */
	protected void setSort(String key, Boolean order) {
		sorts.put(key, order);
	}
	
	/**
	 * Keys come back in sort priority order as a new array.
	 */
	public String[] getSorts() {
		return sorts.keySet().toArray(new String[0]);
	}
	
	/**
	 * Follows the same return rule as removeField.
	 */
	protected boolean removeSort(String key) {
		if (sorts.remove(key) != null) {
			return true;
		}
		return false;
	}

	public Integer getFrom() {
		return from;
	}

	/**
	 * No validation is done; any Integer or null is kept as given.
	 */
	public void setFrom(Integer from) {
		this.from = from;
	}

	public Integer getTo() {
		return to;
	}

	public void setTo(Integer to) {
		this.to = to;
	}
	
	/**
	 * The protected overloads below build the customer criterion for a given filter prefix.
	 */
	public abstract void setCustomer(Integer idCustomer);
	public abstract void resetCustomer();
	
	/**
	 * A null id leaves the filter unchanged, so an earlier customer or reset criterion remains.
	 * With prefix FILTER_FILE and id 5 it stores ((IsNull) Or (Equal 5)) under FILE.CUSTOMER.
	 */
	protected void setCustomer(String filterName, Integer idCustomer) {
		if (idCustomer != null) {
			// Customer specific records or public records
			Criterion cust = new Criterion(Criterion.OR, new Criterion(Criterion.ISNULL), new Criterion(Criterion.EQUAL, idCustomer));
			setField(filterName + Filter.FIELD_CUSTOMER, cust);
		}
	}
	
	/**
	 * Writes to the same key as setCustomer, so calling it afterwards replaces the OR criterion
	 * with the bare ISNULL test, and the reverse order works the same way.
	 */
	protected void resetCustomer(String filterName) {
		// Create a criterion to ensure that only public records are selected!
		Criterion cust = new Criterion(Criterion.ISNULL);
		setField(filterName + Filter.FIELD_CUSTOMER, cust);
	}
	
	/**
	 * Prints from and to, then each criterion and each sort direction; sorts appear in priority
	 * order, while criteria follow HashMap order.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		Iterator<String> iter;
		String key;
		
		buff.append("Filter: ");
		buff.append("From: \"" + from);
		buff.append("\", To: " + to);
		buff.append("\", FilterFields: [");
		iter = fields.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			buff.append("key: \"" + key);
			buff.append("\" value: \"" +  fields.get(key).toString());
			buff.append("\"" + (iter.hasNext() ? ", " : ""));
		}
		buff.append("], SortFields: [");
		iter = sorts.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			buff.append("key: \"" + key);
			buff.append("\" value: \"" +  (sorts.get(key).booleanValue() ? "ascending" : "descending"));
			buff.append("\"" + (iter.hasNext() ? ", " : ""));
        }
		buff.append("]");
		
		return buff.toString();
	}
}
