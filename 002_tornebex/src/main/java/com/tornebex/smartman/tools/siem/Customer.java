package com.tornebex.smartman.tools.siem;

/**
 * The customer part of a SIEM event, written to JSON from its getters.
 */
public class Customer {

    private Integer id;
    private String  name;

    /**
     * Values are fixed here, since there are no setters; null is written as given.
     */
    public Customer(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
