/*
 * Serves a REST resource for Android profiles, which are kept as RcsMo records of type
 * "AndroidProfile" and scoped to the customer of the caller's session. Each HTTP method first
 * checks the X-SMCRS-Auth-Session header with LoginServlet and answers 401 when the session is
 * expired, then routes on the path info split at "/". GET lists profiles (all of them, or those
 * matching one property) or returns one profile's metadata or its decrypted config file, and
 * DELETE removes one profile. POST creates a profile from a multipart upload, and PUT updates
 * either the metadata or the config file. An uploaded config is parsed as SMCProfile XML, refused
 * with 409 when another profile of the customer has the same payload identifier, and written
 * AES-encrypted to a per-customer temp directory before the record is saved.
 */
package com.tornebex.smartman.restws.androidprofile;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoAndroidProfile;
import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.wrapper.OsBO;
import com.tornebex.smartman.data.bo.wrapper.RcsMoBO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.restws.RSMoProperty;
import com.tornebex.smartman.restws.login.LoginData;
import com.tornebex.smartman.restws.login.LoginServlet;
import com.tornebex.smartman.tools.aes.AES;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;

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
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.util.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds no per-request state: every handler builds its own RcsMoBO, ObjectMapper and buffers, so
 * concurrent requests share only the static logger and constants.
 */
public class AndroidProfileServlet extends HttpServlet {
    private static final long serialVersionUID = -3267274821322060030L;
    private static transient Log logger = LogFactory.getLog(AndroidProfileServlet.class);
    private static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * Used in two places: as the response content type when the config file is downloaded, and as
     * the MIME type recorded on the stored file entry.
     */
    private static final String CONTENT_TYPE_SMCPROFILE = "application/x-apple-aspen-config";
    private static final String CHARACTER_ENCODING = "UTF-8";
    /**
     * Prefix of the form-encoded body that PUT expects on "/{id}", e.g. "profile=%7B...%7D". It is
     * stripped and the rest is URL-decoded.
     */
    private static final String REQUEST_PARAM_PROFILE = "profile=";
    /**
     * Path segment after the id that selects the config file rather than the profile metadata, as
     * in "/12/file".
     */
    private static final String REQUEST_PATH_FILE = "file";
    /**
     * Multipart field carrying the raw SMCProfile XML. POST needs it and so does PUT on
     * "/{id}/file". Field names are matched case-insensitively.
     */
    private static final String MULTIPART_FORM_DATA_CONTENT = "content";
    /**
     * Multipart field carrying the profile metadata (name, version, description, properties) in
     * the text form that RSAndroidProfile.valueOf parses.
     */
    private static final String MULTIPART_FORM_DATA_PROFILE = "profile";
    
    /**
     * Routes on the path: empty or "/" lists all visible profiles, "/{key}/{value}" lists profiles
     * with that property, "/{id}" returns the metadata as JSON and "/{id}/file" streams the
     * decrypted config. Any other shape gets 400.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.debug("doGet()");

        // The session token travels in a custom header, not a cookie. Every handler reads it the
        // same way.
        String authToken = req.getHeader("X-SMCRS-Auth-Session");

        // Runs before the login data is fetched, so all later uses of ld assume a session that is
        // still valid.
        if (LoginServlet.isSessionExpired(authToken)) {
            logger.info("received auth token is not valid or expired");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        LoginData ld = LoginServlet.getLoginDataFromCache(authToken);

        String pathInfo = req.getPathInfo();
        logger.info(ld + " doGet() " + pathInfo);

        // A null, empty or "/" path info means the collection itself. The check must come before
        // splitting, because "/".split("/") gives an empty array.
        if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/")) {
            logger.info(ld + " get list of all android profiles");
            try {
                RcsMoBO rcsMoBo = new RcsMoBO();

                // Restricts the list to the caller's customer, to visible records, and to the
                // "AndroidProfile" type, so other managed object types are never returned here.
                RcsMoSortFilter filter = new RcsMoSortFilter();
                filter.setCustomer(ld.getCustomerId());
                filter.setInvisible(false);
                filter.setType("AndroidProfile");
                
                RcsMo[] rcsMos = rcsMoBo.getList(ld.getCustomerId(), filter, false, false);
                List<RSAndroidProfileResult> profiles = new ArrayList<RSAndroidProfileResult>();
                logger.info(ld + " return " + rcsMos.length + " android profiles");
                for (RcsMo rcsMo : rcsMos) {
                    profiles.add(new RSAndroidProfileResult(rcsMo));
                }

                resp.setContentType(CONTENT_TYPE_JSON);
                resp.setCharacterEncoding(CHARACTER_ENCODING);
                ObjectMapper om = new ObjectMapper();
                // Serializes the whole list as one JSON array of RSAndroidProfileResult. An empty
                // result gives "[]", not an error.
                om.writeValue(resp.getWriter(), profiles); 

                resp.setStatus(HttpServletResponse.SC_OK);
                
                return;
            } catch (Exception e) {
                logger.error("could not handle getList request", e);
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } else {
            // String.split drops trailing empty strings and keeps the leading one. For example,
            // "/12/file" gives ["", "12", "file"], length 3, and "/12/" gives ["", "12"], length
            // 2.
            String[] splitted = pathInfo.split("/");
            // Accepts one to three segments after the leading slash. Longer paths such as
            // "/a/b/c/d" give 400.
            if (splitted.length > 1 && splitted.length <= 4) {
                // "/{propertyKey}/{propertyValue}" lists profiles by property, anything else addresses a single profile
                if (splitted.length >= 3 && !splitted[1].isEmpty() && !splitted[2].isEmpty() && !splitted[2].equals(REQUEST_PATH_FILE)) {
                    // This branch takes any path whose second segment is present and is not
                    // exactly "file". For example, "/os/android" looks up profiles whose property
                    // "os" equals "android", and a property value of exactly "file" is routed to
                    // the id branch instead.
                    logger.info(ld + " get list of android profiles with propertyKey \"" + splitted[1] + " and value \"" + splitted[2] + "\"");
                    try {
                        RcsMoBO rcsMoBo = new RcsMoBO();

                        RcsMoSortFilter filter = new RcsMoSortFilter();
                        filter.setCustomer(ld.getCustomerId());
                        filter.setInvisible(false);
                        filter.setType("AndroidProfile");
                        // The key and value arrays hold one element each and are paired by index,
                        // so the filter matches a single property.
                        filter.setPropertyKeys(new String[] { splitted[1] });
                        filter.setPropertyValues(new String[] { splitted[2] });
                        
                        RcsMo[] rcsMos = rcsMoBo.getList(ld.getCustomerId(), filter, false, false);
                        List<RSAndroidProfileResult> profiles = new ArrayList<RSAndroidProfileResult>();
                        logger.info(ld + " return " + rcsMos.length + " matching android profiles");
                        for (RcsMo rcsMo : rcsMos) {
                            profiles.add(new RSAndroidProfileResult(rcsMo));
                        }

                        resp.setContentType(CONTENT_TYPE_JSON);
                        resp.setCharacterEncoding(CHARACTER_ENCODING);
                        ObjectMapper om = new ObjectMapper();
                        om.writeValue(resp.getWriter(), profiles); 
                        
                        resp.setStatus(HttpServletResponse.SC_OK);

                        return;
                    } catch (Exception e) {
                        logger.error("could not handle getList request", e);
                        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }

                } else if (splitted[1].matches("\\d.*")) {
                    try {
                        logger.info("get android profile with id " + splitted[1]);
                        // The regex only demands a leading digit, so "12abc" reaches this line.
                        // parseInt then throws NumberFormatException, which the catch below turns
                        // into 400.
                        Integer profileId = Integer.parseInt(splitted[1]);
                        RcsMoBO rcsMoBo = new RcsMoBO();
                        // Looks the id up within the caller's customer. A missing record raises
                        // RcsMoNotFoundException, which becomes 404.
                        RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

                        // An id that belongs to some other kind of managed object is reported as
                        // 404, so this endpoint never exposes other types.
                        if (!"AndroidProfile".equals(rcsMo.getType())) {
                            logger.info("could not find an android profile with id " + profileId);
                            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                            return;
                        }

                        resp.setCharacterEncoding(CHARACTER_ENCODING);
                        // "/12" and "/12/" return metadata, and "/12/file" returns the file. Other
                        // shapes that start with a digit, such as "/12/x", fall through to 400.
                        if (isValidProfileRequest(splitted)) {
                            logger.info(ld + " get android profile with id " + profileId);
                            RSAndroidProfileDetailedResult detailed = new RSAndroidProfileDetailedResult(rcsMo);

                            resp.setContentType(CONTENT_TYPE_JSON);
                            ObjectMapper om = new ObjectMapper();
                            om.writeValue(resp.getWriter(), detailed); 
                            
                            resp.setStatus(HttpServletResponse.SC_OK);
                            
                            return;
                        } else if (isValidContentRequest(splitted)) {
                            logger.info(ld + " get android profile file with id " + profileId);

                            resp.setContentType(CONTENT_TYPE_SMCPROFILE);
                            InputStream in = null;
                            try {
                                in = rcsMoBo.getFileInputStream(ld.getCustomerId(), rcsMo, ((RcsMoAndroidProfile) rcsMo).getFiles()[0]);
                                // Reads the whole stored file into memory before writing anything.
                                // This is needed because decryption works on the complete byte
                                // array, not on a stream.
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                int read;
                                byte[] tmpBuffer = new byte[1024];
                                while ((read = in.read(tmpBuffer)) != -1) {
                                    buffer.write(tmpBuffer, 0, read);
                                }

                                tmpBuffer = buffer.toByteArray();
                                AES aes = new AES();
                                // Files may be stored plain or encrypted. Only content that AES
                                // recognises as encrypted is decrypted, and anything else is sent
                                // as stored.
                                if (aes.isEncrypted(tmpBuffer)) {
                                    tmpBuffer = aes.decrypt(tmpBuffer);
                                }

                                // Sends the XML bytes in the aspen-config content type. No
                                // explicit status is set, so the container default applies.
                                resp.getOutputStream().write(tmpBuffer);

                                return;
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
                            logger.info("could handle android profile get request with path info \"" + pathInfo + "\"");
                            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                            return;
                        }
                    } catch (NumberFormatException e) {
                        // Reached when the path starts with a digit but is not a valid integer,
                        // e.g. "/12x" or a number beyond the int range.
                        logger.info("could not parse android profile id from path info \"" + pathInfo + "\"");
                        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                        return;
                    } catch (RcsMoNotFoundException e) {
                        logger.info("could not find an android profile with path " + pathInfo + " and customer id " + ld.getCustomerId());
                        resp.setStatus(HttpServletResponse.SC_NOT_FOUND);

                        return;
                    } catch (Exception e) {
                        logger.error("could not handle get android pofile request", e);
                        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                        return;
                    }
                } else {
                    logger.info("could handle android profile get request with path info \"" + pathInfo + "\"");
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                    return;
                }

            } else {
                logger.info("could handle android profile get request with path info \"" + pathInfo + "\"");
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                return;
            }
        }
    }
    
    /**
     * Deletes one profile addressed as "/{id}" or "/{id}/" and answers 204. Unknown ids, other
     * types and profiles assigned from MTA answer 404, and any other path shape answers 400.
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
            // A path of "/" splits to an empty array, which isValidProfileRequest rejects, so
            // deleting the collection root answers 400.
            String[] splitted = pathInfo.split("/");
            if (isValidProfileRequest(splitted)) {
                try {
                    // A path like "/abc" passes the shape check, so a non-numeric id is only
                    // caught here by the NumberFormatException handler.
                    Integer profileId = Integer.parseInt(splitted[1]);
                    logger.info(ld + " delete android profile with id " + profileId);
                    
                    RcsMoBO rcsMoBo = new RcsMoBO();
                    RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

                    // Profiles flagged as assigned from MTA are hidden from deletion by answering
                    // 404, exactly as if they did not exist.
                    if (!"AndroidProfile".equals(rcsMo.getType()) || rcsMo.isAssignedFromMta()) {
                        logger.info("could not find an android profile with id " + profileId + " and customer id " + ld.getCustomerId());
                        resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                        return;
                    }
                    
                    // Removes by the record's own id, not the parsed path value, and passes the
                    // user name so the business layer knows who made the change.
                    rcsMoBo.remove(ld.getCustomerId(), rcsMo.getId(), ld.getUserName());

                    resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                    
                    return;
                } catch (NumberFormatException e) {
                    logger.info("could not parse android profile id from path info \"" + pathInfo + "\"");
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                    return;
                } catch (RcsMoNotFoundException e) {
                    logger.info("could not find an android profile with path " + pathInfo + " and customer id " + ld.getCustomerId());
                    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);

                    return;
                } catch (Exception e) {
                    logger.error("could not delete android profile", e);
                    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                    return;
                }
            } else {
                logger.info("could not handle do delete request with path \"" + pathInfo + "\"");
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                return;
            }
        } else {
            logger.info("could not handle do delete request with path \"" + pathInfo + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

            return;
        }

    }
    
    /**
     * Creates a profile from a multipart request posted to the collection root. It needs a
     * non-empty "content" part with SMCProfile XML and a "profile" part with name, version and
     * description, and it answers 200 with the new profile's details as JSON.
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
        // Only the collection root may be posted to. Any id or sub-path gets 400 before the body
        // is read.
        if (pathInfo != null && !pathInfo.isEmpty() && !pathInfo.equals("/")) {
            logger.info("could not handle do post request with path \"" + pathInfo + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

            return;
        }
        logger.info(ld + " doPost() " + pathInfo);

        // Uses the streaming FileUpload API, so each part must be read fully while the iterator
        // points at it. Parts cannot be revisited later.
        ServletFileUpload upload = new ServletFileUpload();
        String profileParam = null;
        int read;
        byte[] tmpBuffer;
        // Shared across loop iterations, so if several "content" parts are sent, their bytes are
        // appended in order into one buffer.
        ByteArrayOutputStream smcProfileConfigBuffer = new ByteArrayOutputStream();
        try {
            FileItemIterator iter = upload.getItemIterator(req);
            RcsMoBO rcsMoBo = new RcsMoBO();

            while (iter.hasNext()) {
                FileItemStream fileItemStream = iter.next();
                // Parts with other field names are skipped without being read, and the iterator
                // moves past them.
                if (MULTIPART_FORM_DATA_CONTENT.equalsIgnoreCase(fileItemStream.getFieldName())) {
                    InputStream in = null;
                    try {
                        in = fileItemStream.openStream();
                        tmpBuffer = new byte[1024];
                        while ((read = in.read(tmpBuffer)) != -1) {
                            smcProfileConfigBuffer.write(tmpBuffer, 0, read);
                        }
                    } catch (Exception e) {
                        logger.error("could not read smcprofile config from multipart form data", e);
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
                        // readLine strips line terminators and the loop appends lines with no
                        // separator, so a multi-line "profile" part is joined into one string. For
                        // example, "a\nb" becomes "ab".
                        BufferedReader br = new BufferedReader(new InputStreamReader(in, CHARACTER_ENCODING));
                        String line = br.readLine();
                        while (line != null) {
                            sb.append(line);
                            line = br.readLine();
                        }
                        profileParam = sb.toString();
                    } catch (Exception e) {
                        logger.error("could not read smcprofile config from multipart form data", e);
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

                // Stops reading once both parts have been seen, so any parts after that are
                // ignored.
                if (smcProfileConfigBuffer.size() > 0 && profileParam != null) {
                    break;
                }
            }

            // An empty "content" part counts as missing. It is checked before the profile part, so
            // a request lacking both reports the content error.
            if (smcProfileConfigBuffer.size() < 1) {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                logger.info("cannot create profile, could find \"content\" parameter in multipartform data request");

                return;
            }
            
            if (profileParam == null || profileParam.isEmpty()) {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                logger.info("cannot create profile, could find \"profile\" parameter in multipartform data request");

                return;
            }

            // A null result from valueOf is treated as unparseable input and gives 400.
            RSAndroidProfile profile = RSAndroidProfile.valueOf(profileParam);
            if (profile == null) {
                logger.info("could not read profile param in request");
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                return;
            }
            // Name, version and description are all required on create. An empty string is refused
            // just like a missing value.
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

            // Parses the uploaded bytes as SMCProfile XML with the Simple framework. Malformed XML
            // throws, and the outer catch reports 500.
            Serializer serializer = new Persister();
            SMCProfile smcProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(smcProfileConfigBuffer.toByteArray()));
            String payloadIdentifier = smcProfile.getIdentifier();
            // The payload identifier is the key used for the uniqueness check, so a config without
            // one cannot be stored.
            if (payloadIdentifier == null) {
                logger.info("uploaded profile does not have a valid payload");
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                return;
            }
            
            // Gathers every Android OS entry of the customer, sorted ascending, and attaches the
            // whole list to the new profile.
            OsBO osbo = new OsBO();
            OsSortFilter ossortfilter = new OsSortFilter();
            ossortfilter.setCustomer(ld.getCustomerId());
            ossortfilter.setSortField(1);
            ossortfilter.setSortOrder(Filter.ASCENDING);
            ossortfilter.setPlatform("android");

            RcsMoAndroidProfile rcsMo = new RcsMoAndroidProfile();
            rcsMo.setOs(osbo.getList(ld.getCustomerId(), ossortfilter));
            rcsMo.setDescription(profile.getDescription());
            rcsMo.setName(profile.getName());
            // Every character outside ASCII letters and digits becomes '0'. For example, "My
            // Profile-1" becomes "My0Profile01", which then names the stored file.
            String internalName = profile.getName().replaceAll("[^a-zA-Z0-9]", "0");
            rcsMo.setInternalName(internalName);
            rcsMo.setVersion(profile.getVersion());
            rcsMo.setInvisible(false);
            // The record has no id yet, so writeSmcProfileConfig creates a new file entry and
            // attaches it. This happens before the duplicate check below.
            writeSmcProfileConfig(smcProfileConfigBuffer.toByteArray(), rcsMo, ld);

            // Passes the new record's id, which is still unset at this point, so no stored profile
            // is skipped and every existing profile of the customer is compared.
            if (isIdentifierDuplicate(payloadIdentifier, rcsMo.getId(), rcsMoBo, ld.getCustomerId())) {
                logger.info("a profile with this identifier already exisits");
                resp.setStatus(HttpServletResponse.SC_CONFLICT);

                return;
            }
            
            // Caller-supplied properties are applied first. "ProfileEditable" is then set to "0"
            // afterwards, so a caller cannot override it.
            if (profile.getProperties() != null) {
                for (RSMoProperty prop : profile.getProperties()) {
                    rcsMo.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
                }
            }
            rcsMo.setProperty("ProfileEditable", "0");

            logger.info(ld + " creating new android profile with name " + rcsMo.getName());
            // Persists the record together with its file entry. The JSON written below is built
            // from the same in-memory object after this call.
            rcsMoBo.setDetailed(ld.getCustomerId(), rcsMo, ld.getUserName());
            
            resp.setContentType(CONTENT_TYPE_JSON);
            resp.setCharacterEncoding(CHARACTER_ENCODING);
            RSAndroidProfileDetailedResult detailed = new RSAndroidProfileDetailedResult(rcsMo);
            ObjectMapper om = new ObjectMapper();
            om.writeValue(resp.getWriter(), detailed); 
            
            resp.setStatus(HttpServletResponse.SC_OK);

            return;
        } catch (Exception e) {
            logger.error("could not create new android profile", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
    }
    
    /**
     * Updates one profile. "/{id}" takes a form-encoded "profile=" body and changes only the
     * fields it supplies, and "/{id}/file" takes a multipart "content" part that replaces the
     * config file. Both answer 204 on success.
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
        // Unlike GET, a null or empty path is refused outright. "/" splits to an empty array and
        // also ends in 400 further down.
        if (pathInfo == null || pathInfo.isEmpty()) {
            logger.info("could not handle do put request with path \"" + pathInfo + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

            return;
        }

        logger.info(ld + " doPut() " + pathInfo);

        // Shape checks come before any parsing. A non-numeric id such as "/abc" passes the shape
        // check and is caught by the NumberFormatException handler.
        String[] splitted = pathInfo.split("/");

        try {
            RcsMoBO rcsMoBo = new RcsMoBO();
            if (isValidProfileRequest(splitted)) {
                Integer profileId = Integer.parseInt(splitted[1]);
                logger.info(ld + " update android profile with id " + profileId);

                RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

                if (!"AndroidProfile".equals(rcsMo.getType()) || rcsMo.isAssignedFromMta()) {
                    logger.info("could not find an android profile with id " + profileId + " and customer id " + ld.getCustomerId());
                    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }

                // Only the first line of the body is read, so the "profile=" parameter must come
                // first. Any later parameters or lines are ignored.
                BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream()));
                String profileParam = br.readLine();
                if (profileParam != null && profileParam.startsWith(REQUEST_PARAM_PROFILE)) {
                    // Strips the prefix and then URL-decodes the rest as UTF-8. For example,
                    // "profile=%7B%22name%22%3A%22x%22%7D" becomes {"name":"x"}.
                    profileParam = profileParam.replaceFirst(REQUEST_PARAM_PROFILE, "");
                    profileParam = URLDecoder.decode(profileParam, CHARACTER_ENCODING);
                    RSAndroidProfile profile = RSAndroidProfile.valueOf(profileParam);
                    if (profile == null) {
                        logger.info("could not parse profile param");
                        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                        return;
                    }

                    // Partial update: a null or empty name, version or description keeps the
                    // stored value. Properties are set one by one, so existing keys that are not
                    // mentioned stay as they are.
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
                    // Set after the caller's properties, so the flag always ends up "0" whatever
                    // the request contained.
                    rcsMo.setProperty("ProfileEditable", "0");

                    rcsMoBo.setDetailed(ld.getCustomerId(), rcsMo, ld.getUserName());
                    resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                } else {
                    logger.info("could not find profile param in request or profile param is not the first parameter");
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                }

                return;
            } else if (isValidContentRequest(splitted)) {
                // Same lookup and type/MTA guard as the metadata branch. The file is replaced only
                // on a profile that exists, belongs to the customer and is not assigned from MTA.
                Integer profileId = Integer.parseInt(splitted[1]);
                logger.info(ld + " update android profile smcprofile with id " + profileId);

                RcsMo rcsMo = rcsMoBo.getDetailed(ld.getCustomerId(), profileId);

                if (!"AndroidProfile".equals(rcsMo.getType()) || rcsMo.isAssignedFromMta()) {
                    logger.info("could not find an android profile with id " + profileId + " and customer id " + ld.getCustomerId());
                    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }

                ServletFileUpload upload = new ServletFileUpload();
                int read;
                byte[] tmpBuffer;
                ByteArrayOutputStream smcProfileConfigBuffer = new ByteArrayOutputStream();
                InputStream in = null;
                try {
                    // Reads every part without stopping early. Each "content" part is appended to
                    // the same buffer, and all other fields are skipped.
                    FileItemIterator iter = upload.getItemIterator(req);
                    while (iter.hasNext()) {
                        FileItemStream fileItemStream = iter.next();
                        if ((MULTIPART_FORM_DATA_CONTENT).equalsIgnoreCase(fileItemStream.getFieldName())) {
                            in = fileItemStream.openStream();
                            tmpBuffer = new byte[1024];
                            while ((read = in.read(tmpBuffer)) != -1) {
                                smcProfileConfigBuffer.write(tmpBuffer, 0, read);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("could not read smcprofile config from multipart form data", e);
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

                // An upload with no "content" part, or only empty ones, gets 400 and the stored
                // file is left unchanged.
                if (smcProfileConfigBuffer.size() < 1) {
                    logger.info("could not find \"content\" parameter in multipartform data request");
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }

                try {
                    Serializer serializer = new Persister();
                    SMCProfile smcProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(smcProfileConfigBuffer.toByteArray()));
                    String payloadIdentifier = smcProfile.getIdentifier();
                    if (payloadIdentifier == null) {
                        logger.info("uploaded profile does not have a valid payload");
                        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                        return;
                    }
                    
                    // Passes the profile's own id so that re-uploading a config with the same
                    // identifier as its current one is not counted as a conflict.
                    if (isIdentifierDuplicate(payloadIdentifier, rcsMo.getId(), rcsMoBo, ld.getCustomerId())) {
                        logger.info("a profile with this identifier already exisits");
                        resp.setStatus(HttpServletResponse.SC_CONFLICT);

                        return;
                    }

                    // The record already has an id, so the existing first file entry is reused and
                    // pointed at the newly written, encrypted file.
                    writeSmcProfileConfig(smcProfileConfigBuffer.toByteArray(), rcsMo, ld);

                    // Saving the record is what makes the new file entry stick. Without this call
                    // the replaced file would not be recorded against the profile.
                    rcsMoBo.setDetailed(ld.getCustomerId(), rcsMo, ld.getUserName());

                    resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                } catch (IOException e) {
                    throw e;
                } catch (ConfigurationException e) {
                    logger.info("could not read smcprofile config from multipartform data request", e);
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            logger.error("could not close inputstream", e);
                        }
                    }
                }

                return;
            } else {
                logger.info("could handle android profile put request with path info \"" + pathInfo + "\"");
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

                return;
            }
        } catch (NumberFormatException e) {
            logger.info("could not parse android profile id from path info \"" + pathInfo + "\"");
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

            return;
        } catch (RcsMoNotFoundException e) {
            logger.info("could not find an android profile with path " + pathInfo + " and customer id " + ld.getCustomerId());
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);

            return;
        } catch (Exception e) {
            logger.error("could not update android profile", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            return;
        }
    }
    
    
    // matches "/{id}/file" with an optional trailing slash
    private boolean isValidContentRequest(String[] splitted) {
        // "/12/file" splits to ["", "12", "file"], length 3, and matches here. The word "file" is
        // compared case-insensitively and the id segment is not checked, so callers still parse
        // it.
        if (splitted.length == 3 && REQUEST_PATH_FILE.equalsIgnoreCase(splitted[2])) {
            return true;
        }

        if (splitted.length == 4 && REQUEST_PATH_FILE.equalsIgnoreCase(splitted[2]) && splitted[3].isEmpty()) {
            return true;
        }

        return false;
    }

    // matches "/{id}" with an optional trailing slash
    private boolean isValidProfileRequest(String[] splitted) {
        // "/12" and "/12/" both split to ["", "12"], length 2. The id segment is not validated, so
        // callers parse it and handle NumberFormatException.
        if (splitted.length == 2) {
            return true;
        }

        // Needs the third element to be empty. "/12/file" fails here because its third element is
        // "file".
        if (splitted.length == 3 && splitted[2].isEmpty()) {
            return true;
        }

        return false;
    }
    
    /**
     * Writes the config bytes AES-encrypted to "<core temp
     * dir>/<customerId>/<internalName>.smcprofile", then points the profile's first file entry at
     * that file. A new entry is created when the profile has no id yet.
     */
    private void writeSmcProfileConfig(byte[] data, RcsMo rcsmo, LoginData ld) throws IOException, EncryptionException {
        // One directory per customer keeps equal internal names of different customers apart. The
        // result of mkdirs is not checked, so a failure shows up when the stream is opened.
        File tempdir = new File(BoUtil.getInstance().getCoreTempfileDir(), String.valueOf(ld.getCustomerId()));
        if (!tempdir.exists()) {
            tempdir.mkdirs();
        }

        // The file name comes only from the internal name, so two profiles of one customer with
        // the same internal name write to the same path.
        File outfile = new File(tempdir, rcsmo.getInternalName() + ".smcprofile");

        OutputStream out = new FileOutputStream(outfile);
        AES aes = new AES();
        try {
            // The encrypted bytes are written in one call. The stream is closed in the finally
            // block even when encryption throws.
            out.write(aes.encrypt(data));
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                logger.error("could not close outputstream", e);
            }
        }

        com.tornebex.smartman.data.bo.File boFile = null;
        // A null id marks a profile that is not yet persisted, so a fresh one-element file array
        // is attached. Otherwise the first existing entry is updated in place.
        if (rcsmo.getId() == null) {
            boFile = new com.tornebex.smartman.data.bo.File();
            ((RcsMoAndroidProfile) rcsmo).setFiles(new com.tornebex.smartman.data.bo.File[] { boFile });
        } else {
            boFile = ((RcsMoAndroidProfile) rcsmo).getFiles()[0];
        }
        boFile.setFile(outfile);
        boFile.setMimeType(CONTENT_TYPE_SMCPROFILE);
        // Measured after the stream is closed, so it reflects the encrypted size on disk, not the
        // length of the plain input.
        boFile.setSize(outfile.length());
    }
    
    /**
     * Returns true when any other AndroidProfile of the customer has a stored config whose payload
     * identifier equals the given one. Each candidate's file is loaded, decrypted if needed and
     * parsed, so the cost grows with the number of profiles.
     */
    private boolean isIdentifierDuplicate(String identifier, Integer rcsMoId, RcsMoBO moBo, Integer customerId) throws Exception {
        RcsMoSortFilter filter = new RcsMoSortFilter();
        filter.setCustomer(customerId);
        // Unlike the listing in doGet, this filter does not exclude invisible records, so hidden
        // profiles also count as duplicates.
        filter.setType("AndroidProfile");
        RcsMo[] rcsMos = moBo.getList(customerId, filter, false, false);

        for (RcsMo mo : rcsMos) {
            logger.info("rcsmo type is " + mo.getType());
            // Skips the profile being updated. On create rcsMoId is null, equals never matches,
            // and no profile is skipped.
            if (mo.getId().equals(rcsMoId)) {
                continue;
            }
            // Re-checks the type on each listed record before the cast to RcsMoAndroidProfile
            // below.
            if (!"AndroidProfile".equals(mo.getType())) {
                continue;
            }

            // The list entries are summaries, so each profile is loaded in detail to get its file
            // entries.
            RcsMoAndroidProfile moProfile = (RcsMoAndroidProfile) moBo.getDetailed(customerId, mo.getId());

            com.tornebex.smartman.data.bo.File[] tmpFile = moProfile.getFiles();

            // Profiles with no file array are skipped and never count as duplicates.
            if (tmpFile != null) {
                InputStream in = null;
                try {
                    in = moBo.getFileInputStream(customerId, mo, tmpFile[0]);
                    // Reads the whole stored file, decrypts it only when AES recognises it as
                    // encrypted, and parses it the same way as an uploaded config.
                    byte[] bytes = IOUtils.toByteArray(in);
                    AES aes = new AES();
                    if (aes.isEncrypted(bytes)) {
                        bytes = aes.decrypt(bytes);
                    }
                    Serializer serializer = new Persister();
                    SMCProfile smcProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(bytes));
                    // Stops at the first match. Later profiles are not loaded once a duplicate is
                    // found.
                    if (smcProfile.getIdentifier().equals(identifier)) {
                        return true;
                    }
                } catch (IOException e) {
                    logger.error("could not read smcprofile config from file system", e);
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
        
        // Reached only after every other AndroidProfile with a file has been parsed and compared
        // without a match.
        return false;
    }
    
}
