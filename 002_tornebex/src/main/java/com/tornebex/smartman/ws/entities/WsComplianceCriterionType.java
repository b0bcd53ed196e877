/*
 * Lists the criterion keys a compliance criterion can hold, grouped by the prefixes general_,
 * android_, ios_ and wp_. WsComplianceCriterion maps stored keys through valueOf, so renaming or
 * removing a constant makes reading an existing criterion with that key throw
 * IllegalArgumentException.
 */
package com.tornebex.smartman.ws.entities;

/**
* Constant names are the stored criteria keys; they are converted with
* valueOf() and toString().
*/
public enum WsComplianceCriterionType {
    general_managed,
    general_max_osversion,
    general_min_osversion,
    general_min_clientversion,
    general_max_client_sync_gap,
    general_blacklisted_apps,
    general_whitelisted_apps,
    general_mandatory_apps,
    general_passcode_present,
    general_data_roaming_enabled,
    general_voice_roaming_enabled,
    general_smsec_max_scan_gap,
    general_smsec_malware_allowed,
    general_smsec_suspicious_allowed,
    general_smsec_unwanted_allowed,
    
    android_root_allowed,
    android_nonmarket_allowed,
    android_encryption_active,
    android_adb_allowed,
    
    ios_jailbreak_allowed,
    ios_max_app_sync_gap,
    ios_mandatory_profiles,
    ios_encryption_active,
    ios_app_locate_active,
    
    wp_max_app_sync_gap,
    wp_encryption_active
}
