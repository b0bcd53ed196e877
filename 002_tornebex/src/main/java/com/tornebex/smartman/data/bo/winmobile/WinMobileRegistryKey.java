/*
 * A registry key mapped to XML by the Simple framework: a required id and key path as attributes,
 * plus an optional inline list of registryValue elements. When a command is rendered, the key path
 * becomes a characteristic type and each value becomes a parm inside it.
 */
package com.tornebex.smartman.data.bo.winmobile;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class WinMobileRegistryKey {

    @Attribute
    private Integer registryId;
    @Attribute(required = true)
    private String registryKey;
    @ElementList(entry = "registryValue", required = false, inline = true)
    private List<WinMobileRegistryValue> registryValues;

    public WinMobileRegistryKey() {}

    /**
     * The copy shares its registryValues list with the source, so a change made to that list
     * through either object shows in both.
     */
    public WinMobileRegistryKey(WinMobileRegistryKey clone) {
        registryId = clone.getRegistryId();
        registryKey = clone.getRegistryKey();
        registryValues = clone.getRegistryValues();
    }

    public Integer getRegistryId() {
        return registryId;
    }

    public void setRegistryId(Integer registryId) {
        this.registryId = registryId;
    }

    public String getRegistryKey() {
        return registryKey;
    }

    public void setRegistryKey(String registryKey) {
        this.registryKey = registryKey;
    }

    public List<WinMobileRegistryValue> getRegistryValues() {
        return registryValues;
    }

    public void setRegistryValues(List<WinMobileRegistryValue> registryValues) {
        this.registryValues = registryValues;
    }

}
