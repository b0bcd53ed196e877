/*
 * Wraps a remote license and user service behind one client class: the constructor picks an HTTP
 * proxy from core settings and fetches a service configuration, and each later call reads one
 * endpoint URL from that configuration. Every call opens a connection, writes a JSON request body
 * built from the stored token plus call arguments, and checks the HTTP status. It then maps the
 * JSON reply into a response object and turns a non-zero status into an exception type chosen by
 * error number. The two list calls repeat this per page, following batch tokens until none is
 * returned, and hand back a since-modified token for the next incremental query.
 */
package com.tornebex.smartman.communication.applevpp;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import com.tornebex.smartman.communication.applevpp.request.AssociateLicenseRequest;
import com.tornebex.smartman.communication.applevpp.request.DisassociateLicenseRequest;
import com.tornebex.smartman.communication.applevpp.request.GetLicensesRequest;
import com.tornebex.smartman.communication.applevpp.request.GetUserRequest;
import com.tornebex.smartman.communication.applevpp.request.GetUsersRequest;
import com.tornebex.smartman.communication.applevpp.request.RegisterUserRequest;
import com.tornebex.smartman.communication.applevpp.request.RetireUserRequest;
import com.tornebex.smartman.communication.applevpp.response.VPPAssociateLicenseResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPDisassociateLicenseResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPGetLicensesResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPGetUserResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPGetUsersResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPRegisterUserResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPRetireUserResponse;
import com.tornebex.smartman.communication.applevpp.response.VPPServiceConfig;
import com.tornebex.smartman.data.bo.BoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An instance keeps its token, proxy and service configuration fixed for its lifetime; nothing
 * here reassigns them after the constructor, so a different token or proxy setting needs a new
 * instance.
 */
public class AppleVPPInterface {
	
	private static final long serialVersionUID = 5603027536767905381L;
	
	private static Logger logger = Logger.getLogger(AppleVPPInterface.class);

	/**
	 * Only the configuration lookup uses this fixed address; every other endpoint URL is taken
	 * from the configuration it returns.
	 */
	private static final String VPP_SERVICE_CONFIG_SRV_URL = "https://vpp.itunes.apple.com/WebObjects/MZFinance.woa/wa/VPPServiceConfigSrv";
		
	/**
	 * Sent unchanged as part of every request body built by the calls below; the constructor
	 * rejects null or empty values.
	 */
	private String sToken = null;
	/**
	 * Filled once by the constructor and read by every public call to get its endpoint URL.
	 */
	private VPPServiceConfig serviceConfig = null;
	/**
	 * Never null once construction succeeds: either a configured HTTP proxy or Proxy.NO_PROXY, so
	 * openConnection(httpProxy) always gets a usable argument.
	 */
	private Proxy httpProxy = null;
	
	/**
	 * Package-private, and it performs a network request, so constructing an instance can fail
	 * with AppleVPPException when the service configuration cannot be fetched or parsed.
	 */
	AppleVPPInterface(String sToken) throws AppleVPPException {
		// Rejected before any network work, so a bad token never triggers the configuration
		// request.
		if (sToken == null || sToken.isEmpty()) {
			throw new AppleVPPException("parameter \"sToken\" is required");
		}
		
		final String proxyHost = BoUtil.getInstance().getCoreHttpProxyHost();
		final int proxyPort = BoUtil.getInstance().getCoreHttpProxyPort();
		// A proxy is used only when both parts are set: for example host "proxy" with port 0, or
		// an empty host with port 8080, both fall through to a direct connection.
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
			logger.debug("using http proxy \"" + proxyHost + ":" + proxyPort + "\"");
			this.httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));	
		} else {
			this.httpProxy = Proxy.NO_PROXY;
		}
		
		// The proxy must already be set here, because queryServiceUrls opens its connection
		// through httpProxy.
		this.sToken = sToken;
		// If this throws, no instance exists, so the public methods can assume serviceConfig is
		// set.
		this.serviceConfig = queryServiceUrls();
		logger.debug("using service urls \"" + serviceConfig + "\"");
	}
	
	/**
	 * Fetches the service configuration with a GET and maps the JSON body straight into
	 * VPPServiceConfig; a 200 or 302 status goes on to parsing, any other status is an error.
	 */
	private VPPServiceConfig queryServiceUrls() throws AppleVPPException {
		InputStream in = null;
				
		try {
			URL url = new URL(VPP_SERVICE_CONFIG_SRV_URL);
			// Goes through the same proxy choice as all later calls.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "application/json");
			conn.setUseCaches(false);
			
			// On a 302 the body is read fully and logged before the stream is taken again below
			// for parsing.
			int responseCode = conn.getResponseCode();
			if (responseCode == 302) {
				logger.warn("received response code is " + responseCode);
				in = conn.getInputStream();
				
				// Read received data
				final byte[] buf = new byte[1024];
				int read = 0;
				final StringBuilder sb = new StringBuilder();
				while ((read = in.read(buf)) != -1) {
					sb.append(new String(buf, 0, read));
				}
				logger.debug("received data is: " + sb.toString());
			} else if (responseCode != 200) {
				// Thrown inside the try, so the AppleVPPException catch below passes it on
				// unwrapped.
				throw new AppleVPPException("could not query service urls, response code is " + conn.getResponseCode());
			}
			
			in = conn.getInputStream();

			ObjectMapper mapper = new ObjectMapper();
			// Jackson reads the stream directly; a body that does not match VPPServiceConfig ends
			// up in the generic catch and is wrapped.
			VPPServiceConfig config = mapper.readValue(in, VPPServiceConfig.class);
			conn.disconnect();
			return config; 
		} catch (final AppleVPPException e) {
			throw e;
		} catch (final Exception e) {
			// Any other failure, such as a malformed URL, I/O error or JSON mapping error, becomes
			// an AppleVPPException with the cause kept.
			throw new AppleVPPException("could not query service urls", e);
		} finally {
			// Closes whichever stream was last assigned; a failure to close is only logged so it
			// cannot hide the result or the original exception.
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					logger.warn("could not close input stream", e);
				}
			}			
		}
	}
	
	/**
	 * Collects every license page into one list: each pass sends the same sinceModifiedToken and
	 * adamId with the current batch token, and the loop stops once a reply carries no batch token.
	 * For example, a first reply with 3 licenses and batch token "b1" leads to a second request
	 * with "b1"; if that reply has 2 licenses and no batch token, the result holds 5 licenses plus
	 * the since-modified token from the second reply.
	 */
	public GetLicensesResult getLicenses(String sinceModifiedToken, String adamId) throws AppleVPPException, AppleVPPLoginRequiredException {
		List<VPPLicenseWithUser> licenses = new ArrayList<VPPLicenseWithUser>();

		InputStream in = null;

		// Null on the first pass, so the first request asks for the start of the result set.
		String batchToken = null;
		// Overwritten on every page, so only the value from the last page reaches the result.
		String nextSinceModifiedToken = null;
		final ObjectMapper mapper = new ObjectMapper();
		// One ObjectMapper serves both request writing and response reading for all pages.
		do { 
			try {
				URL url = new URL(serviceConfig.getGetLicensesSrvUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "application/json");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				// Only batchToken changes between passes; token, adamId and sinceModifiedToken
				// stay the same for every page.
				GetLicensesRequest req = new GetLicensesRequest(sToken, adamId, sinceModifiedToken, batchToken);
				mapper.writeValue(conn.getOutputStream(), req);
						
				int responseCode = conn.getResponseCode();
				if (responseCode == 302) {
					logger.warn("received response code is " + responseCode);
					in = conn.getInputStream();
					
					// Read received data
					final byte[] buf = new byte[1024];
					int read = 0;
					final StringBuilder sb = new StringBuilder();
					while ((read = in.read(buf)) != -1) {
						sb.append(new String(buf, 0, read));
					}
					logger.debug("received data is: " + sb.toString());
				} 
				// A 302 is logged above and then ends the call here too, because only 200 goes on
				// to parsing.
				if (responseCode != 200) {
					throw new AppleVPPException("could not get licenses, response code is " + conn.getResponseCode());
				}
				
				in = conn.getInputStream();
	
				final VPPGetLicensesResponse licenseList = mapper.readValue(in, VPPGetLicensesResponse.class);
				conn.disconnect();
				logger.debug("received license list \"" + licenseList + "\"");
				// A 200 reply can still report failure through its status field, so this is
				// checked before any license is used.
				if (licenseList.getStatus() != 0) {
					// Error number 9601 gets its own exception type so callers can tell it apart
					// from other failures; every other non-zero status becomes a plain
					// AppleVPPException.
					if (licenseList.getErrorNumber() == 9601) {
						throw new AppleVPPLoginRequiredException("could not get licenses, status=" + licenseList.getStatus() + ", errorNumber=" + licenseList.getErrorNumber() + ", errorMessage=\"" +  licenseList.getErrorMessage() + "\"");						
					}
					throw new AppleVPPException("could not get licenses, status=" + licenseList.getStatus() + ", errorNumber=" + licenseList.getErrorNumber() + ", errorMessage=\"" +  licenseList.getErrorMessage() + "\"");
				}
				
				// A page without a license list adds nothing but still supplies the tokens that
				// decide whether to continue.
				if (licenseList.getLicenses() != null) {
					for (final VPPLicenseWithUser license : licenseList.getLicenses()) {
						licenses.add(license);
						logger.debug("received license \"" + license + "\"");
					}
				}
				// Both tokens are taken even from an empty page, since the loop condition and the
				// returned result depend on them.
				nextSinceModifiedToken = licenseList.getSinceModifiedToken();
				batchToken = licenseList.getBatchToken();
			} catch (final AppleVPPLoginRequiredException e) {
				throw e;
			} catch (final AppleVPPException e) {
				throw e;
			} catch (final Exception e) {
				throw new AppleVPPException("could not get licenses", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (final IOException e) {
						logger.warn("could not close input stream", e);
					}
				}
			}
		} while (batchToken != null);
				
		// Built only after the last page; with no licenses at all the list is empty and never
		// null.
		return new GetLicensesResult(licenses, nextSinceModifiedToken);	
	}	
	
	/**
	 * Same paging loop as getLicenses, over users: pages are requested with the current batch
	 * token until a reply has none, and includeRetired is passed through in every request.
	 */
	public GetUsersResult getUsers(String sinceModifiedToken, boolean includeRetired) throws AppleVPPException, AppleVPPLoginRequiredException {
		List<VPPUser> users = new ArrayList<VPPUser>();

		InputStream in = null;

		String batchToken = null;
		String nextSinceModifiedToken = null;
		final ObjectMapper mapper = new ObjectMapper();
		do { 
			try {
				URL url = new URL(serviceConfig.getGetUsersSrvUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "application/json");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				// Only batchToken differs between pages; sinceModifiedToken and includeRetired are
				// repeated unchanged.
				GetUsersRequest req = new GetUsersRequest(sToken, includeRetired, sinceModifiedToken, batchToken);
				mapper.writeValue(conn.getOutputStream(), req);
						
				int responseCode = conn.getResponseCode();
				if (responseCode == 302) {
					logger.warn("received response code is " + responseCode);
					in = conn.getInputStream();
					
					// Read received data
					final byte[] buf = new byte[1024];
					int read = 0;
					final StringBuilder sb = new StringBuilder();
					while ((read = in.read(buf)) != -1) {
						sb.append(new String(buf, 0, read));
					}
					logger.debug("received data is: " + sb.toString());
				} 
				if (responseCode != 200) {
					throw new AppleVPPException("could not get users, response code is " + conn.getResponseCode());
				}
				
				in = conn.getInputStream();
	
				final VPPGetUsersResponse userList = mapper.readValue(in, VPPGetUsersResponse.class);
				conn.disconnect();
				logger.debug("received user list \"" + userList + "\"");
				if (userList.getStatus() != 0) {
					// As in the other calls, 9601 maps to AppleVPPLoginRequiredException and other
					// non-zero statuses to AppleVPPException.
					if (userList.getErrorNumber() == 9601) {
						throw new AppleVPPLoginRequiredException("could not get users, status=" + userList.getStatus() + ", errorNumber=" + userList.getErrorNumber() + ", errorMessage=\"" + userList.getErrorMessage() + "\"");						
					}
					throw new AppleVPPException("could not get users, status=" + userList.getStatus() + ", errorNumber=" + userList.getErrorNumber() + ", errorMessage=\"" + userList.getErrorMessage() + "\"");
				}
				
				// A missing user list on a page is treated as empty rather than failing.
				if (userList.getUsers() != null) {
					for (final VPPUser user : userList.getUsers()) {
						users.add(user);
					}
				}
				// The since-modified token from the final page is the one returned, and a null
				// batch token ends the loop.
				nextSinceModifiedToken = userList.getSinceModifiedToken();
				batchToken = userList.getBatchToken();
			} catch (final AppleVPPLoginRequiredException e) {
				throw e;
			} catch (final AppleVPPException e) {
				throw e;
			} catch (final Exception e) {
				throw new AppleVPPException("could not get users", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (final IOException e) {
						logger.warn("could not close input stream", e);
					}
				}
			}
		} while (batchToken != null);
				
		return new GetUsersResult(users, nextSinceModifiedToken);	
	}	
	
	/**
	 * Looks up one user by client user id in a single request and returns the user object from the
	 * reply, which carries the user's licenses according to its type.
	 */
	public VPPUserWithLicenses getUser(String clientUserIdStr) throws AppleVPPException, AppleVPPLoginRequiredException, AppleVPPUserNotFoundException {
		if (clientUserIdStr == null || clientUserIdStr.isEmpty()) {
			throw new AppleVPPException("parameter \"clientUserIdStr\" is required");
		}

		final ObjectMapper mapper = new ObjectMapper();
		InputStream in = null;

		try {
			URL url = new URL(serviceConfig.getGetUserSrvUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "application/json");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			GetUserRequest req = new GetUserRequest(sToken, clientUserIdStr);
			mapper.writeValue(conn.getOutputStream(), req);
					
			int responseCode = conn.getResponseCode();
			if (responseCode == 302) {
				logger.warn("received response code is " + responseCode);
				in = conn.getInputStream();
				
				// Read received data
				final byte[] buf = new byte[1024];
				int read = 0;
				final StringBuilder sb = new StringBuilder();
				while ((read = in.read(buf)) != -1) {
					sb.append(new String(buf, 0, read));
				}
				logger.debug("received data is: " + sb.toString());
			} 
			if (responseCode != 200) {
				throw new AppleVPPException("could not get user, response code is " + conn.getResponseCode());
			}
			
			in = conn.getInputStream();

			final VPPGetUserResponse userResponse = mapper.readValue(in, VPPGetUserResponse.class);
			conn.disconnect();
			logger.debug("received user \"" + userResponse + "\"");
			if (userResponse.getStatus() != 0) {
				if (userResponse.getErrorNumber() == 9601) {
					throw new AppleVPPLoginRequiredException("could not get user, status=" + userResponse.getStatus() + ", errorNumber=" + userResponse.getErrorNumber() + ", errorMessage=\"" + userResponse.getErrorMessage() + "\"");						
				}
				// Error numbers 9604 and 9609 are both reported as AppleVPPUserNotFoundException,
				// checked after the 9601 case and before the generic fallback.
				if (userResponse.getErrorNumber() == 9604 || userResponse.getErrorNumber() == 9609) {
					throw new AppleVPPUserNotFoundException("could not find user, status=" + userResponse.getStatus() + ", errorNumber=" + userResponse.getErrorNumber() + ", errorMessage=\"" + userResponse.getErrorMessage() + "\"");						
				}
				throw new AppleVPPException("could not get user, status=" + userResponse.getStatus() + ", errorNumber=" + userResponse.getErrorNumber() + ", errorMessage=\"" + userResponse.getErrorMessage() + "\"");
			}
			
			// Returned as mapped from the reply; no null check is made on the user field.
			return userResponse.getUser();
		} catch (final AppleVPPLoginRequiredException e) {
			throw e;
		} catch (final AppleVPPException e) {
			throw e;
		} catch (final Exception e) {
			throw new AppleVPPException("could not get user", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
	}	
	
	/**
	 * Registers a user under the given client user id with an optional email and returns the user
	 * from the reply; only the id is validated, and email is passed through even if null.
	 */
	public VPPUser registerUser(String clientUserIdStr, String email) throws AppleVPPException, AppleVPPLoginRequiredException {
		if (clientUserIdStr == null || clientUserIdStr.isEmpty()) {
			throw new AppleVPPException("parameter \"clientUserIdStr\" is required");
		}

		// Logged at info level before the request, so the attempt is recorded even if the call
		// fails later.
		logger.info("registering user with clientUserIdStr \"" + clientUserIdStr + "\" and email \"" + email + "\"");
		
		final ObjectMapper mapper = new ObjectMapper();
		InputStream in = null;
		
		try {
			URL url = new URL(serviceConfig.getRegisterUserSrvUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "application/json");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			// The request carries the stored token, the id and the email exactly as given.
			RegisterUserRequest req = new RegisterUserRequest(sToken, clientUserIdStr, email);
			mapper.writeValue(conn.getOutputStream(), req);
					
			int responseCode = conn.getResponseCode();
			if (responseCode == 302) {
				logger.warn("received response code is " + responseCode);
				in = conn.getInputStream();
				
				// Read received data
				final byte[] buf = new byte[1024];
				int read = 0;
				final StringBuilder sb = new StringBuilder();
				while ((read = in.read(buf)) != -1) {
					sb.append(new String(buf, 0, read));
				}
				logger.debug("received data is: " + sb.toString());
			} 
			if (responseCode != 200) {
				throw new AppleVPPException("could not register user, response code is " + conn.getResponseCode());
			}
			
			in = conn.getInputStream();

			final VPPRegisterUserResponse registerResponse = mapper.readValue(in, VPPRegisterUserResponse.class);
			conn.disconnect();
			logger.debug("received register response \"" + registerResponse + "\"");
			if (registerResponse.getStatus() != 0) {
				if (registerResponse.getErrorNumber() == 9601) {
					throw new AppleVPPLoginRequiredException("could not register user, status=" + registerResponse.getStatus() + ", errorNumber=" + registerResponse.getErrorNumber() + ", errorMessage=\"" + registerResponse.getErrorMessage() + "\"");						
				}
				throw new AppleVPPException("could not register user, status=" + registerResponse.getStatus() + ", errorNumber=" + registerResponse.getErrorNumber() + ", errorMessage=\"" + registerResponse.getErrorMessage() + "\"");
			}
			
			return registerResponse.getUser();
		} catch (final AppleVPPLoginRequiredException e) {
			throw e;
		} catch (final AppleVPPException e) {
			throw e;
		} catch (final Exception e) {
			throw new AppleVPPException("could not register user", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
	}	
	
	/**
	 * Retires the user with the given client user id; it returns nothing, so success means the
	 * reply parsed and its status was 0.
	 */
	public void retireUser(String clientUserIdStr) throws AppleVPPException, AppleVPPLoginRequiredException {
		if (clientUserIdStr == null || clientUserIdStr.isEmpty()) {
			throw new AppleVPPException("parameter \"clientUserIdStr\" is required");
		}

		logger.info("retiring user with clientUserIdStr \"" + clientUserIdStr + "\"");
		
		final ObjectMapper mapper = new ObjectMapper();
		InputStream in = null;

		try {
			URL url = new URL(serviceConfig.getRetireUserSrvUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "application/json");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			RetireUserRequest req = new RetireUserRequest(sToken, clientUserIdStr);
			mapper.writeValue(conn.getOutputStream(), req);
					
			int responseCode = conn.getResponseCode();
			if (responseCode == 302) {
				logger.warn("received response code is " + responseCode);
				in = conn.getInputStream();
				
				// Read received data
				final byte[] buf = new byte[1024];
				int read = 0;
				final StringBuilder sb = new StringBuilder();
				while ((read = in.read(buf)) != -1) {
					sb.append(new String(buf, 0, read));
				}
				logger.debug("received data is: " + sb.toString());
			} 
			if (responseCode != 200) {
				throw new AppleVPPException("could not retire user, response code is " + conn.getResponseCode());
			}
			
			in = conn.getInputStream();

			// Only the status fields of this reply are checked; no other part of it is used.
			final VPPRetireUserResponse status = mapper.readValue(in, VPPRetireUserResponse.class);
			conn.disconnect();
			logger.debug("received status \"" + status + "\"");
			if (status.getStatus() != 0) {
				if (status.getErrorNumber() == 9601) {
					throw new AppleVPPLoginRequiredException("could not retire user, status=" + status.getStatus() + ", errorNumber=" + status.getErrorNumber() + ", errorMessage=\"" + status.getErrorMessage() + "\"");						
				}
				throw new AppleVPPException("could not retire user, status=" + status.getStatus() + ", errorNumber=" + status.getErrorNumber() + ", errorMessage=\"" + status.getErrorMessage() + "\"");
			}
		} catch (final AppleVPPLoginRequiredException e) {
			throw e;
		} catch (final AppleVPPException e) {
			throw e;
		} catch (final Exception e) {
			throw new AppleVPPException("could not retire user", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
	}		
	
	/**
	 * Assigns a license for adamId to the given user and returns the license from the reply; error
	 * number 9616 gets its own exception so callers can handle an already assigned license.
	 */
	public VPPLicenseWithUser associateLicense(VPPUser user, String adamId) throws AppleVPPException, AppleVPPLoginRequiredException, AppleVppLicenseAlreadyAssignedException {
		// Both user and a non-empty adamId are checked here because the user's client id is read
		// below without further checks.
		if (user == null || adamId == null || adamId.isEmpty()) {
			throw new AppleVPPException("parameters \"user\" and \"adamId\" are required");
		}
		
		logger.info("associating user \"" + user + "\" with license for adamId \"" + adamId + "\"");

		
		final ObjectMapper mapper = new ObjectMapper();
		InputStream in = null;

		try {
			URL url = new URL(serviceConfig.getAssociateLicenseSrvUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "application/json");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			// Only the user's client user id goes into the request; other fields of the VPPUser
			// object are not sent.
			AssociateLicenseRequest req = new AssociateLicenseRequest(sToken, user.getClientUserIdStr(), adamId);
			mapper.writeValue(conn.getOutputStream(), req);
					
			int responseCode = conn.getResponseCode();
			if (responseCode == 302) {
				logger.warn("received response code is " + responseCode);
				in = conn.getInputStream();
				
				// Read received data
				final byte[] buf = new byte[1024];
				int read = 0;
				final StringBuilder sb = new StringBuilder();
				while ((read = in.read(buf)) != -1) {
					sb.append(new String(buf, 0, read));
				}
				logger.debug("received data is: " + sb.toString());
			} 
			if (responseCode != 200) {
				throw new AppleVPPException("could not associate license, response code is " + conn.getResponseCode());
			}
			
			in = conn.getInputStream();

			final VPPAssociateLicenseResponse associateResponse = mapper.readValue(in, VPPAssociateLicenseResponse.class);
			conn.disconnect();
			logger.debug("received license \"" + associateResponse + "\"");
			if (associateResponse.getStatus() != 0) {
				if (associateResponse.getErrorNumber() == 9601) {
					throw new AppleVPPLoginRequiredException("could not associate license, status=" + associateResponse.getStatus() + ", errorNumber=" + associateResponse.getErrorNumber() + ", errorMessage=\"" + associateResponse.getErrorMessage() + "\"");						
				}
				// Checked after 9601, so a reply with 9601 is always reported as login required
				// first.
				if (associateResponse.getErrorNumber() == 9616) {
					throw new AppleVppLicenseAlreadyAssignedException("could not associate license, status=" + associateResponse.getStatus() + ", errorNumber=" + associateResponse.getErrorNumber() + ", errorMessage=\"" + associateResponse.getErrorMessage() + "\"");
				}
				throw new AppleVPPException("could not associate license, status=" + associateResponse.getStatus() + ", errorNumber=" + associateResponse.getErrorNumber() + ", errorMessage=\"" + associateResponse.getErrorMessage() + "\"");
			}
			
			// Returned without a null check; the caller gets whatever license object the reply
			// mapped to.
			return associateResponse.getLicense();
		} catch (final AppleVPPLoginRequiredException e) {
			throw e;
		} catch (final AppleVppLicenseAlreadyAssignedException e) {
			throw e;
		} catch (final AppleVPPException e) {
			throw e;
		} catch (final Exception e) {
			throw new AppleVPPException("could not associate license", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
	}

	/**
	 * Frees the license with the given id from its user and returns the license from the reply;
	 * only 9601 has a dedicated exception, every other non-zero status is a plain
	 * AppleVPPException.
	 */
	public VPPLicense disassociateLicense(String licenseId) throws AppleVPPException, AppleVPPLoginRequiredException {
		if (licenseId == null || licenseId.isEmpty()) {
			throw new AppleVPPException("parameter \"licenseId\" is required");
		}
		
		logger.info("disassociating user from licenseId \"" + licenseId + "\"");
		
		final ObjectMapper mapper = new ObjectMapper();
		InputStream in = null;

		try {
			URL url = new URL(serviceConfig.getDisassociateLicenseSrvUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(httpProxy);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "application/json");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			// The request carries only the stored token and the license id, not any user.
			DisassociateLicenseRequest req = new DisassociateLicenseRequest(sToken, licenseId);
			mapper.writeValue(conn.getOutputStream(), req);
					
			int responseCode = conn.getResponseCode();
			if (responseCode == 302) {
				logger.warn("received response code is " + responseCode);
				in = conn.getInputStream();
				
				// Read received data
				final byte[] buf = new byte[1024];
				int read = 0;
				final StringBuilder sb = new StringBuilder();
				while ((read = in.read(buf)) != -1) {
					sb.append(new String(buf, 0, read));
				}
				logger.debug("received data is: " + sb.toString());
			} 
			if (responseCode != 200) {
				throw new AppleVPPException("could not disassociate license, response code is " + conn.getResponseCode());
			}
			
			in = conn.getInputStream();

			final VPPDisassociateLicenseResponse disassociateResponse = mapper.readValue(in, VPPDisassociateLicenseResponse.class);
			conn.disconnect();
			logger.debug("received license \"" + disassociateResponse + "\"");
			if (disassociateResponse.getStatus() != 0) {
				if (disassociateResponse.getErrorNumber() == 9601) {
					throw new AppleVPPLoginRequiredException("could not disassociate license, status=" + disassociateResponse.getStatus() + ", errorNumber=" + disassociateResponse.getErrorNumber() + ", errorMessage=\"" + disassociateResponse.getErrorMessage() + "\"");						
				}
				throw new AppleVPPException("could not disassociate license, status=" + disassociateResponse.getStatus() + ", errorNumber=" + disassociateResponse.getErrorNumber() + ", errorMessage=\"" + disassociateResponse.getErrorMessage() + "\"");
			}
			
			// A null license field in a successful reply is returned as null.
			return disassociateResponse.getLicense();
		} catch (final AppleVPPLoginRequiredException e) {
			throw e;
		} catch (final AppleVPPException e) {
			throw e;
		} catch (final Exception e) {
			throw new AppleVPPException("could not disassociate license", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
	}
}
