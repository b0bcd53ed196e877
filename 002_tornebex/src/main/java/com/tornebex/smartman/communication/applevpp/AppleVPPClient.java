package com.tornebex.smartman.communication.applevpp;

import com.tornebex.smartman.communication.applevpp.entities.GetLicensesResult;
import com.tornebex.smartman.communication.applevpp.entities.GetUsersResult;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicense;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicenseWithUser;
import com.tornebex.smartman.communication.applevpp.entities.VPPUser;
import com.tornebex.smartman.communication.applevpp.entities.VPPUserWithLicenses;
import com.tornebex.smartman.communication.applevpp.exception.AppleVPPException;
import com.tornebex.smartman.communication.applevpp.exception.AppleVPPLoginRequiredException;
import com.tornebex.smartman.communication.applevpp.exception.AppleVPPUserNotFoundException;
import com.tornebex.smartman.communication.applevpp.exception.AppleVppLicenseAlreadyAssignedException;
import com.tornebex.smartman.data.bo.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds one cached VPP connection per customer, keyed by customer id, together with delta caches
 * of users and licenses built up through the since-modified tokens returned by the service.
 */
public class AppleVPPClient {
	private static Logger	logger	= Logger.getLogger(AppleVPPClient.class);

	/**
	 * Shared by all threads; every access goes through the class lock and this map's own lock.
	 */
	private static Map<Integer, AppleVPPClient>	vppMap	= new HashMap<>();		

	private AppleVPPInterface	vpp;
	
	private String activeAndRetiredUsersSinceModifiedToken;
	private Set<VPPUser>	activeAndRetiredUsers	= new HashSet<>();

	private String activeUsersSinceModifiedToken;
	private Set<VPPUser>	activeUsers	= new HashSet<>();

	/**
	 * Keys are adamIds, and the null key stands for the request made without an adamId, since
	 * HashMap accepts null keys.
	 */
	private Map<String, String>	sinceModifiedForAdamId	= new HashMap<>();
	private Map<String, HashSet<VPPLicenseWithUser>>	licensesForAdamId	= new HashMap<>();



/**
 * Returns an instance for interfacing with Apples VPP service for given customer.
 * If there is no instance for the given customer yet, the instance is created.
 * Synchronized
 * @param customer
 * @return
 * @throws AppleVPPException
 */
	public static synchronized AppleVPPClient getInstance(Customer customer) throws AppleVPPException {		
		// The client is created only on the first request for an id; later calls return the same
		// instance even if the customer's sToken has changed, until reinitializeInterfaceInstances
		// clears the map.
		synchronized (vppMap) {
			if (!vppMap.containsKey(customer.getId())) {
				AppleVPPClient clt = new AppleVPPClient(customer);
				vppMap.put(customer.getId(), clt);
			}
			return vppMap.get(customer.getId());
		}
	}

	
	
/**
 * Removes all instances from the map so new instances will be created
 */
	public static synchronized void reinitializeInterfaceInstances() {
		synchronized (vppMap) {
			if (vppMap != null) {
				vppMap.clear();
			}
		}
	}

	

/**
 * Checks if the given token is valid by doing a simple request
 * @param sToken
 * @return
 */
	public static boolean isSTokenValid(String sToken) {
		try {
			// Nothing is cached here, because this token may not belong to any customer yet.
			AppleVPPInterface vpp = new AppleVPPInterface(sToken);

			// a simple request is sufficient to check whether the token is valid
			vpp.getUser("check sToken");
			
			return true;
		} catch (AppleVPPUserNotFoundException e) {
			//return of user not found exception also means token is ok
			return true;
		} catch (AppleVPPException e) {
			logger.error("given sToken is not valid", e);
			return false;
		}
	}

	
	
	

/**
 * Checks if the given user is existing in the VPP account by the userdId
 * @param sToken
 * @param clientUserIdStr
 * @return
 * @throws AppleVPPException
 */
	public static boolean isUserExistingInVPPAccount(String sToken, String clientUserIdStr) throws AppleVPPException {		
		// Other VPP errors such as login failures are passed on to the caller; only a missing user
		// is turned into false.
		try {
			AppleVPPInterface vpp = new AppleVPPInterface(sToken);

			VPPUserWithLicenses tmp = vpp.getUser(clientUserIdStr);
			
			if (tmp != null) {
				return true;
			} else {
				return false;
			}
		} catch (AppleVPPUserNotFoundException e) {
			//user not found means the user does not exist in the account
			return false;
		}
	}




/**
 * Clears the local cached data. If a new request is send after clearing the cache it will return 
 * all data again
 */
	public synchronized void clearCache() {
		
		activeUsers.clear();
		activeUsersSinceModifiedToken = null;
		
		activeAndRetiredUsers.clear();
		activeAndRetiredUsersSinceModifiedToken = null;
		
		// The maps are replaced rather than cleared, so sets already handed out are left
		// unchanged.
		licensesForAdamId = new HashMap<>();
		
		sinceModifiedForAdamId = new HashMap<>();
	}



	

	private AppleVPPClient(Customer customer) throws AppleVPPException {
		vpp = new AppleVPPInterface(customer.getAppleVppSToken());
	}




/**
 * returns a list of VPP licenses. If there is no AdamId specified all available licenses will be returned.
 * If there was an AdamId specified only licenses for the given AdamId will be returned.
 * Caches all results and requests only new changes on new request
 * Synchronized
 * @param adamId 
 * @return
 * @throws AppleVPPException
 * @throws AppleVPPLoginRequiredException
 */
	public synchronized List<VPPLicenseWithUser> getLicenses(String adamId) throws AppleVPPException, AppleVPPLoginRequiredException {		
		// A null token fetches everything; a stored token asks only for changes made since the
		// last call for the same adamId key.
		GetLicensesResult result = vpp.getLicenses(sinceModifiedForAdamId.get(adamId), adamId);
		
		HashSet<VPPLicenseWithUser> cachedLicenses = licensesForAdamId.get(adamId); 
		if (cachedLicenses == null) {
			cachedLicenses = new HashSet<>();
		}
		
		//clear the licenses as it might be a updated license already in the hashset 
		cachedLicenses.removeAll(result.getLicenses());
		
		//add the new list of licenses so we get only modified ones  
		cachedLicenses.addAll(result.getLicenses());
		
		//replace the old data by the new one
		licensesForAdamId.put(adamId, cachedLicenses);
		
		//add the code so we don't receive the changes again on the next request
		sinceModifiedForAdamId.put(adamId, result.getSinceModifiedToken());
		
		// A copy is returned so callers cannot change the cache.
		return new ArrayList<>(cachedLicenses);
	}





/**
 * Returns a list of possible Users. If there was already a request with the 
 * same parameter (includeRetired) set making the sinceModified token available it will only request changes made.
 * Synchronized
 * @param includeRetired
 * @return
 * @throws AppleVPPException 
 * @throws AppleVPPLoginRequiredException 
 */
	public synchronized List<VPPUser> getUsers(boolean includeRetired) throws AppleVPPException, AppleVPPLoginRequiredException {		
		// Active-only and active-plus-retired results are cached separately, because a token from
		// one query must not be passed to the other.
		if (includeRetired) {
			
			GetUsersResult result = vpp.getUsers(activeAndRetiredUsersSinceModifiedToken, includeRetired);

			// Remove and then add so that users reported as changed replace their older equal
			// copies.
			activeAndRetiredUsers.removeAll(result.getUsers());
			activeAndRetiredUsers.addAll(result.getUsers());
			activeAndRetiredUsersSinceModifiedToken = result.getSinceModifiedToken();
			return new ArrayList<>(activeAndRetiredUsers);
			
		} else {
			
			GetUsersResult result = vpp.getUsers(activeUsersSinceModifiedToken, includeRetired);
			
			activeUsers.removeAll(result.getUsers());
			activeUsers.addAll(result.getUsers());
			activeUsersSinceModifiedToken = result.getSinceModifiedToken();
			return new ArrayList<>(activeUsers);
			
		}
	}





/**
 * Returns a user specified by the given clientUserIdStr
 * @param clientUserIdStr
 * @return
 * @throws AppleVPPException
 * @throws AppleVPPLoginRequiredException
 * @throws AppleVPPUserNotFoundException
 */
	public VPPUserWithLicenses getUser(String clientUserIdStr) throws AppleVPPException, AppleVPPLoginRequiredException, AppleVPPUserNotFoundException {
		// This call bypasses the cache and is not synchronized.
		return vpp.getUser(clientUserIdStr);
	}




/**
 * Register a user using the given clientUserIdStr and the email.
 * @param clientUserIdStr
 * @param email
 * @return
 * @throws AppleVPPException
 * @throws AppleVPPLoginRequiredException
 */
	public VPPUser registerUser(String clientUserIdStr, String email) throws AppleVPPException, AppleVPPLoginRequiredException {
		return vpp.registerUser(clientUserIdStr, email);
	}






/**
 * Retire the user specified by the given clientUserIdStr
 * @param clientUserIdStr
 * @throws AppleVPPException
 * @throws AppleVPPLoginRequiredException
 */
	public void retireUser(String clientUserIdStr) throws AppleVPPException, AppleVPPLoginRequiredException {
		vpp.retireUser(clientUserIdStr);
	}





/**
 * Associates a license by the given adamId to the given user and clears the cached licenses for that adamId.
 * @param user
 * @param adamId
 * @return
 * @throws AppleVPPException
 * @throws AppleVPPLoginRequiredException
 * @throws AppleVppLicenseAlreadyAssignedException 
 */
	public VPPLicenseWithUser associateLicense(VPPUser user, String adamId) throws AppleVPPException, AppleVPPLoginRequiredException, AppleVppLicenseAlreadyAssignedException {
		// The cache is cleared only after the call succeeds; if it throws, the cache stays as it
		// was.
		VPPLicenseWithUser lic = vpp.associateLicense(user, adamId);

		// The next getLicenses call for this adamId then fetches the full list again instead of
		// only changes.
		clearLicenseCacheForAdamId(lic.getAdamId());

		return lic;
	}





/**
 * Disassociates the given licenseId and clears the cached licenses for its adamId.
 * @param licenseId
 * @return
 * @throws AppleVPPLoginRequiredException 
 * @throws AppleVPPException 
 */
	public VPPLicense disassociateLicense(String licenseId) throws AppleVPPException, AppleVPPLoginRequiredException {
		VPPLicense lic = vpp.disassociateLicense(licenseId);

		clearLicenseCacheForAdamId(lic.getAdamId());

		return lic;
	}



/**
 * removes all cached entries so next request will return full List again and not just changes
 * !Synchronized
 * @param adamId
 */
	private void clearLicenseCacheForAdamId(String adamId) {
		// Callers do not hold the lock, so this can run at the same time as getLicenses.
		HashSet<VPPLicenseWithUser> cached = null;
		
		// The unfiltered null-key cache also holds licenses for this adamId, so it has to be reset
		// together with the adamId entry.
		cached = licensesForAdamId.get(null);
		if (cached != null) {
			cached.clear();
		}
		sinceModifiedForAdamId.remove(null);

		cached = licensesForAdamId.get(adamId);
		if (cached != null) {
			cached.clear();
		}
		sinceModifiedForAdamId.remove(adamId);
	}
}
