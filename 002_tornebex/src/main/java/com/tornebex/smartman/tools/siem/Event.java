/*
 * Carries one event record (time, severity, customer, device, type, info) and renders it as JSON
 * with Jackson, which finds the properties through the public getters. The constructor wraps the
 * customer and device values into Customer and Device objects.
 */
package com.tornebex.smartman.tools.siem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies only when reading JSON into Event; writing through toJsonString is not affected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

    private static final Log logger = LogFactory.getLog(Event.class);

    private long   timestamp;
    private String severity;
    private Customer customer;
    private Device   device;
    private String   type;
    private String   info;

    public String toJsonString() {
        ObjectMapper mapper = new ObjectMapper();

        StringWriter sw = new StringWriter();
        try {
            // On any failure the error is logged and whatever the writer already holds is
            // returned, possibly an empty string, instead of throwing.
            mapper.writeValue(sw, this);
        }
        catch (Exception e) {
            logger.error("could not write json string for SIEM log", e);
        }

        return sw.toString();
    }


    public Event(long timestamp, String severity, Integer customerId, String customerName, Integer deviceId, String deviceName, String deviceOs, String type, String info) {
        this.timestamp = timestamp;
        this.severity = severity;
        this.customer = new Customer(customerId, customerName);
        this.device = new Device(deviceId, deviceName, deviceOs);
        this.type = type;
        this.info = info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Device getDevice() {
        return device;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public String getSeverity() {
        return severity;
    }
}
