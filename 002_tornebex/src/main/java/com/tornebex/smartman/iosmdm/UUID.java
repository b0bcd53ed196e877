/*
 * Produces random UUID strings from java.util.UUID that never equal any reserved constant declared
 * here. The reserved list is built once when the class loads: reflection collects the value of
 * every declared field whose name starts with "UUID_". randomUUID draws again until isSpecial
 * reports no match.
 */
package com.tornebex.smartman.iosmdm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * helper class to generate <i>normal</i> uuids while ensuring
 * that these do not match any of the reserved uuids
 */
public class UUID {
	/**
	 * Any new constant named with this prefix is picked up and reserved automatically.
	 */
	private final static String SPECIAL_PREFIX = "UUID_";
	
	public final static String UUID_DEVICEINFORMATION = "00000001-0001-0001-0001-000000000001";
	public final static String UUID_SECURITYINFO = "00000001-0001-0001-0001-000000000002";
	public final static String UUID_INSTALLEDAPPS = "00000001-0001-0001-0001-000000000003";
	public final static String UUID_INSTALLEDRESTRICTIONS = "00000001-0001-0001-0001-000000000004";
	public final static String UUID_INSTALLEDPROFILES = "00000001-0001-0001-0001-000000000005";
	public final static String UUID_INSTALLEDPROVISIONINGPROFILES = "00000001-0001-0001-0001-000000000006";
	public final static String UUID_CERTIFICATELIST = "00000001-0001-0001-0001-000000000007";
	public final static String UUID_MANAGEDAPPLIST = "00000001-0001-0001-0001-000000000008";
	public final static String UUID_MANAGEDAPPCONFIGURATION = "00000001-0001-0001-0001-000000000009";
	
	/**
	 * Declared before the static block, so the list already exists when the block fills it.
	 */
	private static List<String> specialUUIDs = new ArrayList<String>(); 
	
	static {
		Field [] fields = UUID.class.getDeclaredFields();
		
		for(Field field: fields) {
			if(field.getName().startsWith(SPECIAL_PREFIX)) {
				try {
					// These are static fields, so the object passed to get is ignored.
					specialUUIDs.add((String)field.get(UUID.class));
				} catch(IllegalAccessException e) {}
			}
		}
	}
	
	public static String randomUUID() {
		String uuid = null;
		boolean isSpecial = true;
		
		// generate new uuids as long as the uuid matches one of the special uuids
		while(isSpecial == true) {
			uuid = java.util.UUID.randomUUID().toString();
			isSpecial = isSpecial(uuid);
		}
		
		return uuid;
	}
	
	public static boolean isSpecial(String uuid) {
		boolean isSpecial = false;
		
		for(String sUuid: specialUUIDs) {
			// The match ignores case, so an upper-case form of a reserved value also counts as
			// reserved.
			if(uuid.equalsIgnoreCase(sUuid)) {
				isSpecial = true;
				break;
			}
		}
		
		return isSpecial;
	}
}
