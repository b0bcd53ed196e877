/*
 * Pairs a CustomerDTO with a long timestamp. Both fields are package-private and can be changed
 * through setters, and the constructor stores both values as given.
 */
package com.tornebex.smartman.tools.nacauthorization;

import com.tornebex.smartman.data.dao.CustomerDTO;

public class CustomerDTOWithTimestamp {

    CustomerDTO customerDTO;
    long timestamp;

    public CustomerDTOWithTimestamp(CustomerDTO customerDTO,
                                    long timestamp) {
        this.customerDTO = customerDTO;
        this.timestamp = timestamp;
    }

    public CustomerDTO getCustomerDTO() {
        return customerDTO;
    }

    public void setCustomerDTO(CustomerDTO customerDTO) {
        this.customerDTO = customerDTO;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
