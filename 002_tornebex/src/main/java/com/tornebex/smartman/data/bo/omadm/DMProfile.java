/*
 * Holds, for XML serialization with the Simple framework, a map of option descriptions keyed by ID
 * and a map of saved option sets keyed by set ID. A counter attribute is used to hand out set IDs
 * that are not yet taken.
 */
package com.tornebex.smartman.data.bo.omadm;

import com.tornebex.smartman.data.bo.omadm.description.OptionDescription;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

public class DMProfile {

    @ElementMap(entry="option", key="optionsID", attribute=true, inline=true, required=true)
    private Map<Integer, OptionDescription> options;

    /**
     * Marked optional in the XML.
     */
    @ElementMap(entry="set", key="setID", attribute=true, inline=true, required=false)
    private Map<Integer, OptionSet> savedSets = new HashMap<Integer, OptionSet>();

    /**
     * Written as an XML attribute so the counter survives a save and reload. It only ever
     * increases.
     */
    @Attribute
    private int setCounter = 1;

    public DMProfile() {
        super();
    }

    /**
     * Advances the counter past every key already in savedSets without reserving the result. With
     * keys {1, 2, 4} and the counter at 1, it returns 3. Calling again before a set with ID 3 is
     * added returns 3 again.
     */
    public int getNextSetID() {
        while(savedSets.containsKey(new Integer(setCounter))) {
            setCounter++;
        }
        return setCounter;
    }

    public Map<Integer, OptionDescription> getOptions() {
        return options;
    }

    public void setOptions(Map<Integer, OptionDescription> options) {
        this.options = options;
    }

    public Map<Integer, OptionSet> getSavedSets() {
        return savedSets;
    }

    public void setSavedSets(Map<Integer, OptionSet> savedSets) {
        this.savedSets = savedSets;
    }

    public void setSetCounter(int setCounter) {
        this.setCounter = setCounter;
    }

    public int getSetCounter() {
        return setCounter;
    }

}
