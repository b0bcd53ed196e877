package com.tornebex.smartman.tools.siem;

/**
 * The device part of a SIEM event, written to JSON from its getters.
 */
public class Device {

    private Integer id;
    private String  name;
    private String  os;

    /**
     * The three values are set only here, since there are no setters; null is accepted.
     */
    public Device(Integer id, String name, String os) {
        this.id = id;
        this.name = name;
        this.os = os;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }
}
