/*
 * The root of a Windows Mobile profile description. It maps option ids to descriptions, set ids to
 * saved options, and registry ids to registry keys, each written as inline entries keyed by an
 * attribute. savedOptions and regValues are optional in XML, so both may be null, and the command
 * builder checks for that. A saved option's optionId must appear among the keys of options.
 */
package com.tornebex.smartman.data.bo.winmobile.description;

import com.tornebex.smartman.data.bo.winmobile.WinMobileRegistryKey;

import java.util.Map;

import org.simpleframework.xml.ElementMap;

public class WinMobileProfile {

    @ElementMap(entry = "option", key = "optionsID", attribute = true, inline = true)
    private Map<Integer, WinMobileOptionDescription> options;

    @ElementMap(entry = "savedOption", key = "setID", attribute = true, inline = true, required = false)
    private Map<Integer, SavedOption> savedOptions;

    @ElementMap(entry = "savedRegistry", key = "regID", attribute = true, inline = true, required = false)
    private Map<Integer, WinMobileRegistryKey> regValues;

    public Map<Integer, WinMobileOptionDescription> getOptions() {
        return options;
    }

    public void setOptions(Map<Integer, WinMobileOptionDescription> options) {
        this.options = options;
    }

    public Map<Integer, SavedOption> getSavedOptions() {
        return savedOptions;
    }

    public void setSavedOptions(Map<Integer, SavedOption> savedOptions) {
        this.savedOptions = savedOptions;
    }

    public Map<Integer, WinMobileRegistryKey> getRegValues() {
        return regValues;
    }

    public void setRegValues(Map<Integer, WinMobileRegistryKey> regValues) {
        this.regValues = regValues;
    }

}
