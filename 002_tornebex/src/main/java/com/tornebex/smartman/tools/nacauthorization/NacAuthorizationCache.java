package com.tornebex.smartman.tools.nacauthorization;

import com.tornebex.smartman.data.dao.CustomerDTO;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class NacAuthorizationCache {

    private static Logger logger = Logger.getLogger(NacAuthorizationCache.class);

    private Map<String, CustomerDTOWithTimestamp> cache = new HashMap<String, CustomerDTOWithTimestamp>();

    private static NacAuthorizationCache singleton;

    private final static int MAX_AGE = 5 * 60 * 1000; // 5 minutes

    private NacAuthorizationCache() {
        logger.info("NacAuthorizationCache instantiated");
    }

    /**
     * The lazy creation is not synchronized, so two threads calling this at once can each build an
     * instance.
     */
    public static NacAuthorizationCache getInstance() {
        if (singleton == null) {
            singleton = new NacAuthorizationCache();
        }
        return singleton;
    }

    /**
     * Add a new user to the cache. Overwrites the old user, if it exists already.
     *
     * @param user Name of the user
     * @param customer Customer data of the user
     */
    public void addNewUser(String user, CustomerDTO customer) {
        // Every access locks the map, because HashMap is not safe for concurrent use.
        synchronized (cache) {
            cache.put(user, new CustomerDTOWithTimestamp(customer, System.currentTimeMillis()));
        }
    }

    /**
     * Remove a user from the cache.
     *
     * @param user Name of the user
     */
    public void removeUser(String user) {
        synchronized (cache) {
            cache.remove(user);
        }
    }

    /**
     * Returns the customer DTO for the given user name.
     *
     * @param user Name of the user
     * @return CustomerDTO object, if found in cache. null otherwise.
     */
    public CustomerDTO getCustomerDTO(String user) {
        synchronized (cache) {
            if (cache.get(user) != null) {
                long now = System.currentTimeMillis();
                long timeStamp = cache.get(user).getTimestamp();
                // Entries expire lazily: a stale one is removed only when it is read; unread
                // entries stay in the map.
                if ((now - timeStamp) > MAX_AGE) {
                    logger.debug("releasing user \"" + user + "\"");
                    cache.remove(user);
                    return null;
                }
                else {
                    return cache.get(user).getCustomerDTO();
                }
            }
            else {
                return null;
            }
        }
    }
}
