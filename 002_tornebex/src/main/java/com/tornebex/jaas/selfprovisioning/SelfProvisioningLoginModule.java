/*
 * Extends the JAAS LoginModule contract without adding methods. It only supplies shared
 * user-property key names and prefixes for extra and internal device properties.
 */
package com.tornebex.jaas.selfprovisioning;

import javax.security.auth.spi.LoginModule;

public interface SelfProvisioningLoginModule extends LoginModule {
	public static final String USER_PROPERTY_USERNAME = "USER_NAME";
	public static final String USER_PROPERTY_USERID = "USER_ID";
	public static final String EXTRA_DEVICE_PROPERTY_PREFIX = "Extra_Device_Property_";
	public static final String INTERNAL_DEVICE_PROPERTY_PREFIX = "Internal_Device_Property_";
}
