/*
 * Serves a REST interface for iOS configuration profiles, kept as RcsMo records of type
 * "IphoneProfile" and scoped to the customer of the session whose token arrives in the
 * X-SMCRS-Auth-Session header. GET lists profiles (all of them, or those matching one property
 * key/value pair from the path), returns one profile as JSON, or streams its stored mobileconfig
 * file decrypted. POST creates a profile from a multipart upload that carries a "profile" part and
 * a "content" plist part. PUT either updates metadata from a form-style body or replaces the file
 * from a multipart upload, and DELETE removes a profile. Uploaded plists are validated and checked
 * against the PayloadIdentifier of the customer's other profiles, then written AES-encrypted by
 * writeMobileConfig before setDetailed persists the record.
 */
package com.tornebex.smartman.restws.iosprofile;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoIphoneProfile;
import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.iosmobileconfig.MobileConfig;
import com.tornebex.smartman.data.bo.wrapper.OsBO;
import com.tornebex.smartman.data.bo.wrapper.RcsMoBO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.restws.RSMoProperty;
import com.tornebex.smartman.restws.login.LoginData;
import com.tornebex.smartman.restws.login.LoginServlet;
import com.tornebex.smartman.tools.aes.AES;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.util.IOUtils;

/**
 * Holds no per-request fields: every handler builds its own RcsMoBO, ObjectMapper and buffers, so
 * the static constants and the logger are the only members shared across requests.
 */
public class IosProfileServlet extends HttpServlet {
	private static final long serialVersionUID = 8275042827579611529L;
	private static transient Log logger = LogFactory.getLog(IosProfileServlet.class);

	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CONTENT_TYPE_MOBILECONFIG = "application/x-apple-aspen-config";
	private static final String CHARACTER_ENCODING = "UTF-8";
	/**
	 * doPut requires the first body line to start with this prefix. It is then removed and the
	 * rest is URL-decoded, so "profile=abc%20def" yields "abc def".
	 */
	private static final String REQUEST_PARAM_PROFILE = "profile=";

	/**
	 * Path segment after the id that selects the mobileconfig file instead of the JSON metadata.
	 * isValidContentRequest compares it case-insensitively.
	 */
	private static final String REQUEST_PATH_FILE = "file";
	/**
	 * Multipart field names are compared with equalsIgnoreCase, so "Content" and "PROFILE" are
	 * accepted as well.
	 */
	private static final String MULTIPART_FORM_DATA_CONTENT = "content";
	private static final String MULTIPART_FORM_DATA_PROFILE = "profile";

	/**
	 * Routes by path: null, "" or "/" lists every visible profile; "/key/value" filters by one
	 * property; "/{id}" returns JSON details; "/{id}/file" returns the decrypted mobileconfig.
	 * Every other form gets 400.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.debug("doGet()");

		// Every handler checks the token first, so an expired or unknown session gets 401 before
		// any path parsing or data access.
		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		if (LoginServlet.isSessionExpired(authToken)) {
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		// The customer id in ld scopes every lookup below, so one customer cannot list or fetch
		// another customer's profiles through these calls.
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);

		String pathInfo = req.getPathInfo();
		logger.info(ld + " doGet() " + pathInfo);

		// All three forms mean the collection itself, so they share the unfiltered listing.
		if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/")) {
			logger.info(ld + " get list of all ios profiles");

			try {
				RcsMoBO rcsMoBo = new RcsMoBO();
				RcsMoSortFilter filter = new RcsMoSortFilter();
				filter.setCustomer(ld.getCustomerId());
				// Only visible records of type "IphoneProfile" belonging to this customer are
				// listed. Each one is wrapped as an RSIosProfileResult before serialization.
				filter.setInvisible(false);
				filter.setType("IphoneProfile");
				RcsMo[] rcsMos = rcsMoBo.getList(ld.getCustomerId(), filter, false, false);

				List<RSIosProfileResult> profiles = new ArrayList<RSIosProfileResult>();

				logger.info(ld + " return " + rcsMos.length + " ios profiles");
				for (RcsMo rcsMo : rcsMos) {
					profiles.add(new RSIosProfileResult(rcsMo));
				}

				resp.setContentType(CONTENT_TYPE_JSON);
				resp.setCharacterEncoding(CHARACTER_ENCODING);
				ObjectMapper om = new ObjectMapper();
				om.writeValue(resp.getWriter(), profiles);
				resp.setStatus(HttpServletResponse.SC_OK);
			} catch (Exception e) {
				logger.error("could not handle getList request", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			// The leading slash yields an empty first element, and String.split drops trailing
			// empty strings. So "/42/file" gives ["", "42", "file"] (length 3), and "/42/" gives
			// ["", "42"], the same as "/42".
			String[] splitted = pathInfo.split("/");
			// Accepts two to four elements: "/42" gives 2, "/color/red" gives 3, and "/a/b/c"
			// gives 4. A path such as "//" splits to an empty array and lands here.
			if (splitted.length <= 1 || splitted.length > 4) {
				logger.info("could handle ios profile get request with path info \"" + pathInfo + "\"");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// A non-empty second element that is not exactly the lowercase "file" makes the path a
			// property filter. For example, "/color/red" searches with key "color" and value
			// "red". A fourth element, if present, is ignored.
			if (splitted.length >= 3 && !splitted[1].isEmpty() && !(splitted[2].isEmpty()) && !splitted[2].equals("file")) {
				// get list of profiles with given property
				logger.info(ld + " get list of ios profiles with propertyKey \"" + splitted[1] + " and value \"" + splitted[2] + "\"");
				try {
					RcsMoBO rcsMoBo = new RcsMoBO();
					RcsMoSortFilter filter = new RcsMoSortFilter();
					filter.setCustomer(ld.getCustomerId());
					filter.setInvisible(false);
					filter.setType("IphoneProfile");
					filter.setPropertyKeys(new String[] { splitted[1] });
					filter.setPropertyValues(new String[] { splitted[2] });
					RcsMo[] rcsMos = rcsMoBo.getList(ld.getCustomerId(), filter, false, false);

					List<RSIosProfileResult> profiles = new ArrayList<RSIosProfileResult>();

					logger.info(ld + " return " + rcsMos.length + " matching ios profiles");
					for (RcsMo rcsMo : rcsMos) {
						profiles.add(new RSIosProfileResult(rcsMo));
					}

					resp.setContentType(CONTENT_TYPE_JSON);
					resp.setCharacterEncoding(CHARACTER_ENCODING);
					ObjectMapper om = new ObjectMapper();
					om.writeValue(resp.getWriter(), profiles);
					resp.setStatus(HttpServletResponse.SC_OK);
				} catch (Exception e) {
					logger.error("could not handle getList request", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} else if (splitted[1].matches("\\d.*")) {
				try {
					// try to get a ios profile with this id
					logger.info("get ios profile with id " + splitted[1]);

					Integer profileId = Integer.parseInt(splitted[1]);

					RcsMoBO rcsMoBo = new RcsMoBO();
					// getDetailed throws RcsMoNotFoundException for an unknown id, which is caught
					// below as 404. A record of another type is also answered with 404, so this
					// endpoint exposes only iOS profiles.
					RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

					if (!"IphoneProfile".equals(rcsMo.getType())) {
						logger.info("could not find an ios profile with id " + profileId);
						resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
						return;
					}

					resp.setCharacterEncoding(CHARACTER_ENCODING);

					// The helpers decide on the array length alone. For example, "/42" is a
					// profile request and "/42/file" is a content request. Anything else with a
					// numeric id falls to the 400 branch.
					if (isValidProfileRequest(splitted)) {
						logger.info(ld + " get ios profile with id " + profileId);

						RSIosProfileDetailedResult detailed = new RSIosProfileDetailedResult(rcsMo);
						resp.setContentType(CONTENT_TYPE_JSON);
						ObjectMapper om = new ObjectMapper();
						om.writeValue(resp.getWriter(), detailed);

						resp.setStatus(HttpServletResponse.SC_OK);
					} else if (isValidContentRequest(splitted)) {
						logger.info(ld + " get ios profile file with id " + profileId);

						resp.setContentType(CONTENT_TYPE_MOBILECONFIG);

						InputStream in = null;
						try {
							in = rcsMoBo.getFileInputStream(ld.getCustomerId(), rcsMo, ((RcsMoIphoneProfile) rcsMo).getFiles()[0]);
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();

							byte[] tmpBuffer = new byte[1024];
							int read = 0;
							while ((read = in.read(tmpBuffer)) != -1) {
								buffer.write(tmpBuffer, 0, read);
							}
							tmpBuffer = buffer.toByteArray();

							AES aes = new AES();
							// Files written by writeMobileConfig are stored encrypted. A file that
							// isEncrypted does not recognise is sent unchanged. No status is set
							// in this branch, so the container default applies.
							if (aes.isEncrypted(tmpBuffer)) {
								tmpBuffer = aes.decrypt(tmpBuffer);
							}

							resp.getOutputStream().write(tmpBuffer);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (Exception e) {
									logger.error("could not close input stream", e);
								}
							}
						}
					} else {
						logger.info("could handle ios profile get request with path info \"" + pathInfo + "\"");
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
				} catch (NumberFormatException e) {
					logger.info("could not parse ios profile id from path info \"" + pathInfo + "\"");
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} catch (RcsMoNotFoundException e) {
					logger.info("could not find an ios profile with path " + pathInfo + " and customer id " + ld.getCustomerId());
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				} catch (Exception e) {
					logger.error("could not handle get ios pofile request", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
			} else {
				logger.info("could handle ios profile get request with path info \"" + pathInfo + "\"");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		}
	}

	/**
	 * Accepts only "/{id}" (a trailing slash is dropped by split). Every path that does not return
	 * inside the branch reaches the 400 at the end of the method. Success is answered with 204 and
	 * no body.
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.debug("doDelete()");

		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		if (LoginServlet.isSessionExpired(authToken)) {
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);
		String pathInfo = req.getPathInfo();
		logger.info(ld + " doDelete() " + pathInfo);

		if (pathInfo != null && !pathInfo.isEmpty()) {
			String[] splitted = pathInfo.split("/");

			if (isValidProfileRequest(splitted)) {
				// try to delete profile with such an id
				try {
					// Unlike doGet, no digit check precedes parsing, so "/abc" goes straight to
					// the NumberFormatException handler and gets 400.
					Integer profileId = Integer.parseInt(splitted[1]);
					logger.info(ld + " delete ios profile with id " + profileId);

					RcsMoBO rcsMoBo = new RcsMoBO();
					RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

					// Profiles assigned from MTA are answered with 404, like profiles of other
					// types, so this endpoint neither deletes nor reveals them.
					if (!"IphoneProfile".equals(rcsMo.getType()) || rcsMo.isAssignedFromMta()) {
						logger.info("could not find an ios profile with id " + profileId + " and customer id " + ld.getCustomerId());
						resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
						return;
					} else {
						rcsMoBo.remove(ld.getCustomerId(), rcsMo.getId(), ld.getUserName());
						resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
						return;
					}
				} catch (NumberFormatException e) {
					logger.info("could not parse ios profile id from path info \"" + pathInfo + "\"");
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} catch (RcsMoNotFoundException e) {
					logger.info("could not find an ios profile with path " + pathInfo + " and customer id " + ld.getCustomerId());
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				} catch (Exception e) {
					logger.error("could not delete ios profile", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
			}
		}

		// Reached only when the path is null, empty, or not of the "/{id}" form, because every
		// outcome inside the branch returns.
		logger.info("could not handle do delete request with path \"" + pathInfo + "\"");
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * Creates a profile. Only the collection path is accepted. The multipart body must supply
	 * non-empty "content" bytes and a "profile" description with a name, version and description.
	 * The response is the stored record as JSON.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.debug("doPost()");

		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		if (LoginServlet.isSessionExpired(authToken)) {
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);
		String pathInfo = req.getPathInfo();

		// check path info
		if (pathInfo != null && !pathInfo.isEmpty() && !pathInfo.equals("/")) {
			logger.info("could not handle do post request with path \"" + pathInfo + "\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		logger.info(ld + " doPost() " + pathInfo);

		// parse multipart form data request
		ServletFileUpload upload = new ServletFileUpload();
		String profileParam = null;
		ByteArrayOutputStream mobileconfigBuffer = new ByteArrayOutputStream();
		try {
			FileItemIterator iter = upload.getItemIterator(req);
			RcsMoBO rcsMoBo = new RcsMoBO();
			while (iter.hasNext()) {
				FileItemStream fileItemStream = iter.next();

				if (MULTIPART_FORM_DATA_CONTENT.equalsIgnoreCase(fileItemStream.getFieldName())) {
					InputStream in = null;
					try {
						in = fileItemStream.openStream();
						byte[] tmpBuffer = new byte[1024];
						int read = 0;

						// Content bytes are appended to one buffer. If several "content" parts
						// arrive before the loop breaks, their bytes are concatenated.
						while ((read = in.read(tmpBuffer)) != -1) {
							mobileconfigBuffer.write(tmpBuffer, 0, read);
						}
					} catch (Exception e) {
						logger.error("could not read mobile config from multipart form data", e);
						resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								logger.error("could not close inputstream", e);
							}
						}
					}
				} else if (MULTIPART_FORM_DATA_PROFILE.equalsIgnoreCase(fileItemStream.getFieldName())) {
					InputStream in = null;
					try {
						in = fileItemStream.openStream();

						StringBuilder sb = new StringBuilder();
						// readLine strips line terminators and the lines are joined without
						// separators, so a part containing "a\nb" becomes "ab" before
						// RSIosProfile.valueOf sees it.
						BufferedReader br = new BufferedReader(new InputStreamReader(in, CHARACTER_ENCODING));
						for (String line = br.readLine(); line != null; line = br.readLine()) {
							sb.append(line);
						}
						profileParam = sb.toString();
					} catch (Exception e) {
						logger.error("could not read mobile config from multipart form data", e);
						resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								logger.error("could not close inputstream", e);
							}
						}
					}
				}

				// if both parts of the multipart form data request have been read: break parsing
				if (mobileconfigBuffer.size() > 0 && profileParam != null) {
					break;
				}
			}

			// Content is checked before the profile parameter, so a request missing both is
			// reported as missing "content".
			if (mobileconfigBuffer.size() < 1) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				logger.info("cannot create profile, could find \"content\" parameter in multipartform data request");
				return;
			}
			if (profileParam == null || profileParam.isEmpty()) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				logger.info("cannot create profile, could find \"profile\" parameter in multipartform data request");
				return;
			}

			// try to create a corresponding profile
			RSIosProfile profile = RSIosProfile.valueOf(profileParam);
			if (profile == null) {
				logger.info("could not read profile param in request");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			if (profile.getName() == null || profile.getName().isEmpty()) {
				logger.info("given profile has no name");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			if (profile.getVersion() == null || profile.getVersion().isEmpty()) {
				logger.info("given profile has no version");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			if (profile.getDescription() == null || profile.getDescription().isEmpty()) {
				logger.info("given profile has no description");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// read mobile config
			XMLPropertyListConfiguration xmlConfig = new XMLPropertyListConfiguration();
			byte[] data = mobileconfigBuffer.toByteArray();
			try {
				xmlConfig.load(new ByteArrayInputStream(data));
			} catch (Throwable t) {
				logger.error("could not read received profile as plist", t);
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// check profile: no encrypted data in it is allowed
			Object encryptedPayload = xmlConfig.getProperty("EncryptedPayloadContent");
			if (encryptedPayload != null) {
				logger.info("uploaded profile is encrypted and therefore unsupported");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// figure out profile identifier
			String payloadIdentifier = xmlConfig.getString("PayloadIdentifier");
			if (payloadIdentifier == null) {
				logger.info("uploaded profile does not have a valid payload");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			//try to parse mobile config
			try {
				// The parsed result is discarded. Only whether fromPlist throws matters here.
				MobileConfig.fromPlist(data);
			} catch (Throwable t) {
				logger.error("could not read received profile as plist", t);
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			// load(save) supported OS
			OsBO osbo = new OsBO();
			// Loads every OS entry of platform "iphone" for this customer, sorted ascending by
			// field 1. The whole list is attached to the new profile as its supported OS.
			OsSortFilter ossortfilter = new OsSortFilter();
			ossortfilter.setCustomer(ld.getCustomerId());
			ossortfilter.setSortField(1);
			ossortfilter.setSortOrder(Filter.ASCENDING);
			ossortfilter.setPlatform("iphone");

			RcsMoIphoneProfile rcsMo = new RcsMoIphoneProfile();
			rcsMo.setOs(osbo.getList(ld.getCustomerId(), ossortfilter));
			rcsMo.setDescription(profile.getDescription());
			rcsMo.setName(profile.getName());
			// Every character outside [a-zA-Z0-9] becomes '0', so "My Profile!" gives
			// "My0Profile0". This must be set before writeMobileConfig, which uses it as the file
			// name.
			rcsMo.setInternalName(profile.getName().replaceAll("[^a-zA-Z0-9]", "0"));
			rcsMo.setVersion(profile.getVersion());
			rcsMo.setInvisible(false);

			// The new record has no id yet, so writeMobileConfig creates its single File entry.
			// The duplicate check comes after this write, and on conflict the method returns 409
			// without calling setDetailed.
			writeMobileConfig(mobileconfigBuffer.toByteArray(), rcsMo, ld);

			// check for identical profiles
			if (isIdentifierDuplicate(payloadIdentifier, rcsMo.getId(), rcsMoBo, ld.getCustomerId())) {
				logger.info("a profile with this identifier already exisits");
				resp.setStatus(HttpServletResponse.SC_CONFLICT);
				return;
			}

			// Client properties are applied first. The ProfileEditable line below then runs last,
			// so it overrides any value the client sent for that key.
			if (profile.getProperties() != null) {
				for (RSMoProperty prop : profile.getProperties()) {
					rcsMo.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
				}
			}
			// prohibit overwriting of profile
			rcsMo.setProperty("ProfileEditable", "0");
			logger.info(ld + " creating new ios profile with name " + rcsMo.getName());
			// Persists the record together with the encrypted file from writeMobileConfig. The
			// JSON response is built from the same in-memory object afterwards.
			rcsMoBo.setDetailed(ld.getCustomerId(), rcsMo, ld.getUserName());

			resp.setContentType(CONTENT_TYPE_JSON);
			resp.setCharacterEncoding(CHARACTER_ENCODING);

			RSIosProfileDetailedResult detailed = new RSIosProfileDetailedResult(rcsMo);
			ObjectMapper om = new ObjectMapper();
			om.writeValue(resp.getWriter(), detailed);

			resp.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			logger.error("could not create new ios profile", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}

	/**
	 * Two forms: "/{id}" updates metadata from a body whose first line is "profile=<url-encoded
	 * value>", and "/{id}/file" replaces the mobileconfig from a multipart "content" part. Both
	 * answer 204 on success.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.debug("doPut()");

		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		if (LoginServlet.isSessionExpired(authToken)) {
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);
		String pathInfo = req.getPathInfo();

		if (pathInfo == null || pathInfo.isEmpty()) {
			logger.info("could not handle do put request with path \"" + pathInfo + "\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		String[] splitted = pathInfo.split("/");
		logger.info(ld + " doPut() " + pathInfo);

		try {
			RcsMoBO rcsMoBo = new RcsMoBO();

			if (isValidProfileRequest(splitted)) {
				// try to update profile
				Integer profileId = Integer.parseInt(splitted[1]);

				logger.info(ld + " update ios profile with id " + profileId);

				RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

				if (!"IphoneProfile".equals(rcsMo.getType()) || rcsMo.isAssignedFromMta()) {
					logger.info("could not find an ios profile with id " + profileId + " and customer id " + ld.getCustomerId());
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				}

				// Only the first line of the body is read, using the platform default charset. The
				// profile parameter must therefore come first and must not span lines.
				BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream()));
				String profileParam = br.readLine();
				if (profileParam == null || !profileParam.startsWith(REQUEST_PARAM_PROFILE)) {
					logger.info("could not find profile param in request or profile param is not the first parameter");
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}

				// replaceFirst takes a regex, but "profile=" contains no metacharacters, so only
				// the literal leading prefix is removed.
				profileParam = profileParam.replaceFirst(REQUEST_PARAM_PROFILE, "");
				profileParam = URLDecoder.decode(profileParam, CHARACTER_ENCODING);

				RSIosProfile profile = RSIosProfile.valueOf(profileParam);
				if (profile == null) {
					logger.info("could not parse profile param");
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}

				// Only non-empty fields overwrite stored values. Properties are set one by one, so
				// keys the client does not send keep their stored values.
				if (profile.getName() != null && !profile.getName().isEmpty()) {
					rcsMo.setName(profile.getName());
				}
				if (profile.getVersion() != null && !profile.getVersion().isEmpty()) {
					rcsMo.setVersion(profile.getVersion());
				}
				if (profile.getDescription() != null && !profile.getDescription().isEmpty()) {
					rcsMo.setDescription(profile.getDescription());
				}
				if (profile.getProperties() != null) {
					for (RSMoProperty prop : profile.getProperties()) {
						rcsMo.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
					}
				}
				// prohibit overwriting of profile
				rcsMo.setProperty("ProfileEditable", "0");

				rcsMoBo.setDetailed(ld.getCustomerId(), rcsMo, ld.getUserName());

				resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
			} else if (isValidContentRequest(splitted)) {
				// try to update profile file
				Integer profileId = Integer.parseInt(splitted[1]);

				logger.info(ld + " update ios profile mobileconfig with id " + profileId);

				RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

				if (!"IphoneProfile".equals(rcsMo.getType()) || rcsMo.isAssignedFromMta()) {
					logger.info("could not find an ios profile with id " + profileId + " and customer id " + ld.getCustomerId());
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				}

				// read mobile config from req parameter
				ServletFileUpload upload = new ServletFileUpload();
				ByteArrayOutputStream mobileconfigBuffer = new ByteArrayOutputStream();
				InputStream in = null;
				try {
					FileItemIterator iter = upload.getItemIterator(req);

					while (iter.hasNext()) {
						FileItemStream fileItemStream = iter.next();

						if (MULTIPART_FORM_DATA_CONTENT.equalsIgnoreCase(fileItemStream.getFieldName())) {
							in = fileItemStream.openStream();
							byte[] tmpBuffer = new byte[1024];
							int read = 0;

							while ((read = in.read(tmpBuffer)) != -1) {
								mobileconfigBuffer.write(tmpBuffer, 0, read);
							}
						}
					}
				} catch (Exception e) {
					logger.error("could not read mobile config from multipart form data", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							logger.error("could not close inputstream", e);
						}
					}
				}

				if (mobileconfigBuffer.size() < 1) {
					logger.info("could not find \"content\" parameter in multipartform data request");
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}

				// check mobile config
				try {
					XMLPropertyListConfiguration xmlConfig = new XMLPropertyListConfiguration();
					byte[] data = mobileconfigBuffer.toByteArray();
					try {
						xmlConfig.load(new ByteArrayInputStream(data));
					} catch (Throwable t) {
						logger.error("could not read received profile as plist", t);
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}

					// check profile: no encrypted data in it is allowed
					Object encryptedPayload = xmlConfig.getProperty("EncryptedPayloadContent");
					if (encryptedPayload != null) {
						logger.info("uploaded profile is encrypted and therefore unsupported");
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}

					// figure out profile identifier
					String payloadIdentifier = xmlConfig.getString("PayloadIdentifier");
					if (payloadIdentifier == null) {
						logger.info("uploaded profile does not have a valid payload");
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}

					//try to parse mobile config
					try {
						MobileConfig.fromPlist(data);
					} catch (Throwable t) {
						logger.error("could not read received profile as plist", t);
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}

					// check that this is not a duplicate already existing
					if (isIdentifierDuplicate(payloadIdentifier, rcsMo.getId(), rcsMoBo, ld.getCustomerId())) {
						logger.info("a profile with this identifier already exisits");
						resp.setStatus(HttpServletResponse.SC_CONFLICT);
						return;
					} else {
						// write xml to disk
						writeMobileConfig(mobileconfigBuffer.toByteArray(), rcsMo, ld);
						rcsMoBo.setDetailed(ld.getCustomerId(), rcsMo, ld.getUserName());

						resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
					}
				} catch (IOException e) {
					// io problems are passed on and answered with internal server error
					throw e;
				} catch (ConfigurationException e) {
					logger.info("could not read mobile config from multipartform data request", e);
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				}
			} else {
				logger.info("could handle ios profile put request with path info \"" + pathInfo + "\"");
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		} catch (NumberFormatException e) {
			logger.info("could not parse ios profile id from path info \"" + pathInfo + "\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} catch (RcsMoNotFoundException e) {
			logger.info("could not find an ios profile with path " + pathInfo + " and customer id " + ld.getCustomerId());
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		} catch (Exception e) {
			logger.error("could not update ios profile", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}

	/**
	 * A content request is "/{id}/file" with the segment compared case-insensitively, so
	 * "/42/FILE" matches. The id element is not checked; callers parse it and handle
	 * NumberFormatException.
	 */
	private boolean isValidContentRequest(String[] splitted) {
		if (splitted.length == 3 && REQUEST_PATH_FILE.equalsIgnoreCase(splitted[2])) {
			// file request
			return true;
		} else if (splitted.length == 4 && REQUEST_PATH_FILE.equalsIgnoreCase(splitted[2]) && splitted[3].isEmpty()) {
			// file request
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts an array whose second element is the id, as produced by "/42" or "/42/". The element
	 * itself is not validated here. In doDelete, "/" splits to an empty array and is rejected.
	 */
	private boolean isValidProfileRequest(String[] splitted) {
		if (splitted.length == 2) {
			// profile request
			return true;
		} else if (splitted.length == 3 && splitted[2].isEmpty()) {
			// profile request
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes the AES-encrypted data to <core temp dir>/<customerId>/<internalName>.mobileconfig,
	 * replacing any existing file of that name, then points the profile's first File entry at it.
	 * rcsmo must be an RcsMoIphoneProfile. If it already has an id, getFiles() must hold at least
	 * one entry.
	 */
	private void writeMobileConfig(byte[] data, RcsMo rcsmo, LoginData ld) throws IOException, EncryptionException {
		File tempdir = new File(BoUtil.getInstance().getCoreTempfileDir(), String.valueOf(ld.getCustomerId()));
		if (!tempdir.exists()) {
			tempdir.mkdirs();
		}

		File outfile = new File(tempdir, rcsmo.getInternalName() + ".mobileconfig");
		OutputStream out = new FileOutputStream(outfile);
		AES aes = new AES();
		try {
			// The stream is closed in finally even when encryption or writing throws. An exception
			// thrown by close is only logged.
			out.write(aes.encrypt(data));
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				logger.error("could not close outputstream", e);
			}
		}

		com.tornebex.smartman.data.bo.File boFile = null;
		// A null id means a record that has not been persisted yet, so a fresh one-element File
		// array is attached. Persisted records reuse their first entry.
		if (rcsmo.getId() == null) {
			boFile = new com.tornebex.smartman.data.bo.File();
			((RcsMoIphoneProfile) rcsmo).setFiles(new com.tornebex.smartman.data.bo.File[] { boFile });
		} else {
			boFile = ((RcsMoIphoneProfile) rcsmo).getFiles()[0];
		}

		boFile.setFile(outfile);
		boFile.setMimeType(CONTENT_TYPE_MOBILECONFIG);
		// Size and file refer to the encrypted copy on disk, so the stored size is the encrypted
		// length, not the length of the uploaded bytes.
		boFile.setSize(outfile.length());
	}

	/**
	 * check if there is a profile with given identifier already there
	 * 
	 * @param identifier
	 *            profile identifier
	 * @param rcsMoId
	 *            id to exclude in duplicate check
	 * @param moBo
	 * @param customerId
	 * @return true if another profile already uses the identifier
	 * @throws Exception
	 */
	private boolean isIdentifierDuplicate(String identifier, Integer rcsMoId, RcsMoBO moBo, Integer customerId) throws Exception {
		logger.debug("isIdentifierDuplicate()");

		// get all profiles of this customer
		RcsMoSortFilter filter = new RcsMoSortFilter();
		// Lists every "IphoneProfile" record of the customer. Each one is then loaded in detail
		// and its file decrypted and parsed, so the cost grows with one getDetailed and one file
		// read per profile.
		filter.setCustomer(customerId);
		filter.setType("IphoneProfile");

		RcsMo[] rcsMos = moBo.getList(customerId, filter, false, false);
		for (RcsMo mo : rcsMos) {
			// exclude mo with this id because it is the one to check against
			if (mo.getId().equals(rcsMoId)) {
				continue;
			}

			if ("IphoneProfile".equals(mo.getType())) {
				RcsMoIphoneProfile moProfile = (RcsMoIphoneProfile) moBo.getDetailed(customerId, mo.getId());
				com.tornebex.smartman.data.bo.File[] tmpFile = moProfile.getFiles();
				// Profiles without a file array are skipped, and only the first file of each
				// profile is compared.
				if (tmpFile != null) {
					InputStream in = null;
					try {
						in = moBo.getFileInputStream(customerId, mo, tmpFile[0]);
						byte[] bytes = IOUtils.toByteArray(in);

						AES aes = new AES();
						if (aes.isEncrypted(bytes)) {
							bytes = aes.decrypt(bytes);
						}

						MobileConfig mobileConfigTmp = MobileConfig.fromPlist(bytes);
						// The comparison is an exact, case-sensitive string match. The method
						// returns on the first hit without reading the remaining profiles.
						if (mobileConfigTmp.getPayloadIdentifier().equals(identifier)) {
							// already an profile here with the same identifier
							return true;
						}
					} catch (IOException e) {
						// I/O failures are logged and rethrown. Any exception from here reaches
						// the caller's generic handler and ends the request with 500.
						logger.error("could not read mobile config from file system", e);
						throw e;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								logger.error("could not close inputstream", e);
							}
						}
					}
				}
			}
		}

		// No other profile of the customer has a first file whose PayloadIdentifier equals the
		// given identifier.
		return false;
	}
}
