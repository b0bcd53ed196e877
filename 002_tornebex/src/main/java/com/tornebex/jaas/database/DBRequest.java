/*
 * Checks user logins against a database found through JNDI. It looks up a customer by name, loads
 * the user's role and rights, and verifies a password against stored hashes in several formats. It
 * also keeps a per-user failed-login counter and a table of failed-login reasons. Every method
 * looks up the DataSource itself, opens its own connection, runs prepared statements from the
 * constants below, then in finally closes what it opened, committing first when auto-commit is
 * off. The only instance state is the JNDI name from the constructor, and callers fill one
 * CustomerData step by step: requestCustomerData creates it with the customer id, requestRole adds
 * role id and name, and requestRights reads that role id. Inside login, the lockout check, counter
 * reset or increment, hash upgrade and failed-login entries each use a separate connection.
 */
package com.tornebex.jaas.database;

import com.tornebex.jaas.CustomerData;
import com.tornebex.jaas.FailedLoginEntry;
import com.tornebex.smartman.tools.UserPasswordUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBRequest {

    private static Log logger = LogFactory.getLog(DBRequest.class);

    /**
     * Matches the customer by exact name and returns id, external id and stored name;
     * requestCustomerData reads only the first row.
     */
    private static final String SELECT_CUSTOMER = "select CustomerID, ExternalID, Name from customer where name=?";

    /**
     * The disabled flag is a string-valued customer property; requestCustomerData treats exactly
     * "1" as disabled and a missing row as enabled.
     */
    private static final String SELECT_CUSTOMER_DISABLED = "select value from customerproperty where customerid=? and propertykey='general.disabled'";

    /**
     * Joins role, relation and right tables for one role id; each row carries the role name plus
     * one right name, so the role name repeats on every row.
     */
    private static final String SELECT_RIGHTS = "select mdm_role.name, mdm_right.name from mdm_role, mdm_rolerightrel, mdm_right where mdm_rolerightrel.roleId=? and mdm_role.roleid=mdm_rolerightrel.roleid and mdm_rolerightrel.rightid=mdm_right.rightId";

    /**
     * Returns the stored hash and the row's insert date; login uses the insert date as the salt
     * for the salted MD5 check.
     */
    private static final String SELECT_PASSWORD = "select Password, InsertDate from mdm_user where LoginName=? and CustomerId=?";

    /**
     * Finds the user's role by login name within one customer id; parameters are login name first,
     * then customer id.
     */
    private static final String SELECT_ROLE = "select mdm_role.name, mdm_role.roleid from mdm_role, mdm_user where mdm_user.LoginName=? and mdm_user.CustomerId=? and mdm_role.RoleId=mdm_user.RoleId";

    /**
     * Takes no parameters: lists the rights of the role named 'SSP USER' that belongs to customer
     * id 0.
     */
    private static final String SELECT_SSP_RIGHTS = "select m.name from mdm_right m, mdm_rolerightrel r, mdm_role mr where m.rightid = r.rightid and r.roleid = mr.roleid and mr.customerid=0 and mr.name='SSP USER'";

    /**
     * The failed-login counter is stored as a string property of the user; the subquery selects
     * the user id by customer id and login name.
     */
    private static final String SELECT_FAILED_LOGIN_COUNT = "select value from mdm_user_property where mdm_user_property.propertykey='pwd_failed_login_count' and mdm_user_property.userid=(select mdm_user.userid from mdm_user where mdm_user.customerid=? and mdm_user.loginname=?)";

    /**
     * Removes the counter row through a join on mdm_user; the WHERE conditions on mu columns limit
     * the delete to the one user in the one customer.
     */
    private static final String DELETE_FAILED_LOGIN_COUNT = "delete mup from mdm_user_property as mup left join mdm_user as mu on mu.userid=mup.userid where mu.customerid=? and mu.loginname=? and mup.propertykey='pwd_failed_login_count'";

    /**
     * Creates the counter with the literal value 1; the bound parameters are customer id, login
     * name and the insert date, in that order.
     */
    private static final String INSERT_FAILED_LOGIN_COUNT = "insert into mdm_user_property(userid, propertykey, value, insertdate) values ((select userid from mdm_user where mdm_user.customerid=? and mdm_user.loginname=?), 'pwd_failed_login_count', 1, ?)";

    /**
     * Parameter order is new counter value, customer id, login name.
     */
    private static final String UPDATE_FAILED_LOGIN_COUNT = "update mdm_user_property set mdm_user_property.value=? where propertykey='pwd_failed_login_count' and mdm_user_property.userid=(select userid from mdm_user where customerid=? and loginname=?)";

    /**
     * The failedlogin table is keyed by customer name and user name strings, not by numeric ids,
     * and this delete spans every resource.
     */
    private static final String DELETE_FAILED_LOGIN_REASONS = "delete from failedlogin where customer=? and username=?";

    private static final String INSERT_FAILED_LOGIN_REASON = "insert into failedlogin (customer, username, resource, reasoncode, info) values (?,?,?,?,?)";

    /**
     * Sorted newest first so that selectFailedLoginEntry, which reads only the first row, gets the
     * latest reason for that resource.
     */
    private static final String SELECT_FAILED_LOGIN_REASON = "select reasoncode, info from failedlogin where customer=? and username=? and resource=? order by insertdate desc";

    /**
     * A per-customer property whose parsed value caps failed logins; login skips the lockout check
     * when it is absent, unparsable or not positive.
     */
    private static final String SELECT_PWDPOLICY_MAX_FAILED_LOGINS = "select value from customerproperty where customerid=? and propertykey='pwdpolicy.maxFailedLogins'";

    /**
     * Overwrites the stored hash of one user identified by customer id and login name.
     */
    private static final String UPDATE_PASSWORD = "update mdm_user set password=? where mdm_user.customerid=? and mdm_user.loginname=?";

    /**
     * Looked up again by every method; neither the InitialContext nor the DataSource is kept
     * between calls.
     */
    private String dsJndiName;

    /**
     * 
     * @param dsJndiName The JNDI name of the database server
     * to use for this request.
     */
    public DBRequest(String dsJndiName){
        this.dsJndiName = dsJndiName;
    }

    /**
     * requestes all customer data which is stored in the database
     * 
     * @param customername the customername is the unique name of a customer in the SmartMan suite
     * @return a CustomerData object filled with the customer data from the database
     * @throws NamingException
     * @throws SQLException
     */
    public CustomerData requestCustomerData(String customername) throws NamingException, SQLException{
        /*
         * FAZIT
         * holt die CustomerID, die ExternalID und den wohlgeformten CustomerName
         * aus der smartman datenbank
         * 
         * VORAUSSETZUNG
         * Aus principal wurde der customername entnommen
         * 
         * BEEINFLUØT
         * customerData Objekt
         * 
         * AUSNAHMESITUATION
         * wenn Kunden nicht aufgefunden wird dann wird eine Exception geworfen
         */
        Context ctx = new InitialContext();
        // Load the def source
        Object obj = ctx.lookup(dsJndiName);
        // narrow casts the JNDI object to DataSource; an object of another type fails here with a
        // ClassCastException before any connection is opened.
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        CustomerData result = null;
        PreparedStatement prep = null;
        try{

            con = db.getConnection();
            prep = con.prepareStatement(SELECT_CUSTOMER);
            prep.setString(1, customername);
            rs = prep.executeQuery();
            // Only the first matching row is used, so the customer name is expected to identify
            // one row.
            if(rs.next() == true){
                result = new CustomerData();
                result.setId(new Integer(rs.getInt(1)));
                result.setExternalId(rs.getString(2));
                result.setCustomerName(rs.getString(3));
            } else{
                // IllegalArgumentException is unchecked, so it bypasses the SQLException handler
                // below and is not logged there; finally still releases the connection.
                throw new IllegalArgumentException("could not find customer name \"" + customername + "\"");
            }
            logger.info("customer \"" + result.getCustomerName() + "\" found, externalId=\"" + result.getExternalId() + "\"");
            
            // also store disabled flag (flag if the account has been disabled)
            prep.close();
            // Closing the first statement also closes its result set under JDBC, so reassigning rs
            // to the second query leaves nothing open from the first.
            prep = con.prepareStatement(SELECT_CUSTOMER_DISABLED);
            prep.setInt(1, result.getId());
            rs = prep.executeQuery();
            if(rs.next() == true){
                String disabled = rs.getString(1);
                // Only the exact string "1" marks the account disabled; values such as "0" or
                // "true" leave it enabled.
                result.setAccountDisabled(disabled.equals("1"));
            } else {
                // No property row means the account counts as enabled.
                result.setAccountDisabled(false);
            }
        } catch(SQLException e){
            logger.warn("could not select customer data", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    // Ends the read transaction when auto-commit is off before handing the
                    // connection back; any error here is swallowed so it cannot replace the
                    // method's result or the exception already propagating.
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }

        // Never null on a normal return, because a missing customer throws above.
        return result;
    }

    /**
     * Retrieves the rights applied for the SSP USERs
     * @return the SSP Rights in an String array
     * @throws NamingException
     * @throws SQLException
     */
    public String[] requestSSPUserRights() throws NamingException, SQLException{
        Context ctx = new InitialContext();
        // Load the def source
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        ArrayList<String> list = new ArrayList<String>();
        String[] result = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(SELECT_SSP_RIGHTS);
            // No parameters are bound; the role and customer id are fixed in the SQL text.
            rs = prep.executeQuery();
            while(rs.next() == true){
                list.add(rs.getString(1));
            }
            // With no matching rows this is an empty array, not null.
            result = list.toArray(new String[list.size()]);
        } catch(SQLException e){
            logger.warn("could not select ssp user rights", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
        return result;
    }

    /**
     * Retrieves the rights
     * @return the rights in an String array
     * @throws NamingException
     * @throws SQLException
     */
    public String[] requestRights(CustomerData customerData) throws NamingException, SQLException{
        Context ctx = new InitialContext();
        // Load the def source
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        ArrayList<String> list = new ArrayList<String>();
        String[] result = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(SELECT_RIGHTS);
            // Uses the role id that requestRole stored on customerData, so requestRole has to run
            // first.
            prep.setInt(1, customerData.getRoleId());
            rs = prep.executeQuery();
            while(rs.next() == true){
                // Keeps an existing role name; only when none is set is it taken from the first
                // row, and later rows never overwrite it.
                if(customerData.getRole() == null)
                    customerData.setRole(rs.getString(1));
                list.add(rs.getString(2));
            }
            logger.info("rights for user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\" requested");
            result = list.toArray(new String[list.size()]);
            // Builds the comma-joined list only when trace is enabled; for rights a, b, c it logs
            // "rights: a, b, c".
            if(logger.isTraceEnabled()){
                StringBuffer buff = new StringBuffer();
                for(int i = 0; i < result.length; i++){
                    buff.append(result[i]);
                    // The separator is added only between entries, never after the last one.
                    if(i < result.length - 1)
                        buff.append(", ");
                }
                logger.trace("rights: " + buff.toString());
            }
        } catch(SQLException e){
            logger.warn("could not select user rights", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
        return result;
    }

    /**
     * Checks whether there is a user with the given username in the
     * database and validates the password
     * 
     * @param customerData the user and customer data of the login
     * @param password the password of the user
     * @return true if the login was successful, false if not
     * @throws NamingException
     * @throws SQLException
     * @throws LoginException
     */
    public boolean login(CustomerData customerData, String password) throws NamingException, SQLException, LoginException{
        logger.info("trying to login user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
        Context ctx = new InitialContext();
        // Load the def source
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            // Looks the user up by login name and the customer id set by requestCustomerData.
            prep = con.prepareStatement(SELECT_PASSWORD);
            prep.setString(1, customerData.getUserName());
            prep.setInt(2, customerData.getId());
            rs = prep.executeQuery();
            // An unknown login name returns false without touching the failed-login counter or the
            // failedlogin table.
            if(rs.next() == false){
                logger.info("could not find user with login name \"" + customerData.getUserName() + "\"");
                return false;
            } else{
                // admingui login logic:
                // 1. check if maxFailedLogins are set for the customer (entry in table customerproperty)
                // 2. if so, check if user has an entry in mdm_user_property with propertykey "pwd_failed_login_count"
                // 3. if so, check if maxFailedLogins is reached, and if so, we know that failed logins are still locked
                String expected = rs.getString(1);  // save original password
                // Read alongside the hash because the salted MD5 variant needs the user's insert
                // date.
                Date insertDate = rs.getTimestamp(2);
                
                // (1)
                Integer maxFailedLogins = selectPwdPolicyMaxFailedLoginCount(customerData.getId());
                // The lockout applies only when the customer has a positive limit; a missing or
                // unparsable property, 0 or a negative number disables it.
                if(maxFailedLogins != null && maxFailedLogins > 0){
                    // (2)
                    Integer failedLogins = selectFailedLoginCount(customerData);
                    // Example: limit 3 and stored count 3 denies the login here, before any
                    // password check, so even a correct password is refused and the count stays at
                    // 3.
                    if(failedLogins != null && failedLogins >= maxFailedLogins){
                        logger.info("max number of failed logins is exceeded, login denied");
                        // Records reason code 2 for resource "admingui" on this lockout path; the
                        // wrong-password path below records code 1.
                        insertFailedLoginEntry(customerData, "admingui", 2, null);
                        return false;
                    }
                }
                
                // the following procedure checks and supports the following ways to store password hashes (compatibility):
                // 1. MD5 (outdated)
                // 2. MD5 with salt (outdated)
                // 3. SSHA1 (outdated)
                // 4. PBKDF2

                try{
                    // check password using several hashing algorithms to allow backwards compatibility and
                    // upgrading the hashing algorithm without the necessity of resetting all user passwords
                    boolean pwdCorrect = false;
                    // Set true only for PBKDF2, so a correct password stored in any other format
                    // is re-hashed after it verifies.
                    boolean hashingAlgorithmUpToDate = false;
                    // Formats are tested in the order SSHA1, PBKDF2, MD5, and only the first
                    // recognised format is checked.
                    if(UserPasswordUtils.isSSHA1Hash(expected) == true){
                        try{
                            // backwards compatibility
                            pwdCorrect = UserPasswordUtils.verifyPasswordSSHA1(password, expected);
                        } catch(IOException e){
                            // A verification error leaves pwdCorrect false, so it is handled
                            // exactly like a wrong password, including the counter increment.
                            logger.warn("could not verify SSHA1 password", e);
                        }
                    } else if(UserPasswordUtils.isPBKDF2Hash(expected) == true){
                        // newest algorithm
                        hashingAlgorithmUpToDate = true;
                        try{
                            pwdCorrect = UserPasswordUtils.verifyPasswordPBKDF2(password, expected);
                        } catch(Exception e){
                            // Any exception from PBKDF2 verification is logged and treated as a
                            // wrong password.
                            logger.warn("could not verify PBKDF2 password", e);
                        }
                    } else if(UserPasswordUtils.isMD5Hash(expected) == true){
                        // legacy MD5 and SMD5 (with date salt), support only if neither of those
                        // hashing algorithms could be identified
                        String md5Hash = UserPasswordUtils.hashPasswordMD5(password); // MD5 version of password
                        String oldPwd = UserPasswordUtils.hashPasswordSMD5(password, insertDate); // MD5 version of password with salt
                        // Compares case-insensitively, so a stored hex hash in upper or lower case
                        // both match.
                        boolean md5Match = hashEqualsIgnoreCase(md5Hash, expected);
                        boolean smd5Match = hashEqualsIgnoreCase(oldPwd, expected);
                        // The non-short-circuit OR keeps both comparisons evaluated; a match on
                        // either the plain or the date-salted MD5 accepts the password.
                        pwdCorrect = md5Match | smd5Match;
                    } else{
                        // An unrecognised stored format leaves pwdCorrect false, so the attempt is
                        // denied and counted as a failure.
                        logger.warn("stored password does not match any supported hash algorithm");
                    }
                    if(pwdCorrect == true){
                        // update hash to newest algorithm
                        if(hashingAlgorithmUpToDate == false){
                            try{
                                // A failed upgrade does not fail the login: every exception from
                                // the rehash or its UPDATE is logged and the login still succeeds.
                                updatePasswordToNewAlgorithm(customerData, password);
                            } catch(Exception e){
                                logger.warn("could not update password to new storage algorithm", e);
                            }
                        }
                        logger.info("user \"" + customerData.getUserName() + "\" from customer \"" + customerData.getCustomerName() + "\" logged in successfully");
                        // reset failed login count
                        resetFailedLoginCount(customerData);
                        return true;
                    } else{
                        // A wrong password increments the counter and then adds a failedlogin row
                        // with reason code 1 for resource "admingui", each on its own connection.
                        logger.info("password is incorrect, login denied");
                        // increase failed login count
                        incrementFailedLoginCount(customerData);
                        // record the failed login for the admin GUI resource
                        insertFailedLoginEntry(customerData, "admingui", 1, null);
                    }
                } catch(NoSuchAlgorithmException e){
                    // no MD5 implementation available
                    throw new LoginException("could not find MD5 implementation, no password checks possible");
                }
            }
        } catch(SQLException e){
            // Logged and rethrown unchanged, so the caller sees the original SQLException; finally
            // still closes the connection.
            logger.warn("could not login user", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
        // Reached only after the wrong-password branch, since every other path returns or throws
        // earlier.
        return false;
    }

    /**
     * Logout
     * @return true if user's logout succeed
     */
    public boolean logout(String customername, String username){
        // Touches no database and always returns true; the names are only logged.
        boolean result = true;
        logger.info("logging out user \"" + username + "\" of customer \"" + customername + "\"");

        return result;
    }

    /**
     * Retrieves the role of the user
     * @param customerData
     * @return true if user got his role successfully, else false
     * @throws LoginException
     * @throws SQLException
     * @throws NamingException
     */
    public boolean requestRole(CustomerData customerData) throws LoginException, SQLException, NamingException{
        boolean result = false;
        logger.info("trying get role of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
        Context ctx = new InitialContext();
        // Load the def source
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            Integer tmprole = null;
            prep = con.prepareStatement(SELECT_ROLE);
            prep.setString(1, customerData.getUserName());
            prep.setInt(2, customerData.getId());
            rs = prep.executeQuery();
            // Reads every row; if several match, the role id and name of the last row are the ones
            // left on customerData.
            while(rs.next() == true){
                String rolename = rs.getString(1);
                int roleid = rs.getInt(2);
                result = true;
                logger.info("found role \"" + rolename + "\" (id=" + roleid + ")");
                tmprole = new Integer(roleid);
                customerData.setRoleId(tmprole);
                customerData.setRole(rolename);
            }
            // A user without a role ends with LoginException, so a normal return from requestRole
            // always yields true.
            if(result == false){
                logger.error("could not find role of user with loginname \"" + customerData.getUserName() + "\" of customer \"" + customerData.getCustomerName() + "\"");
                throw new LoginException("could not find role of user with loginname \"" + customerData.getUserName() + "\" of customer \"" + customerData.getCustomerName() + "\"");
            }
        } catch(SQLException e){
            logger.warn("could not select user roles", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
        return result;
    }
    
    /**
     * Deletes the counter row instead of writing zero, so the next selectFailedLoginCount returns
     * null and the next failure inserts a fresh 1.
     */
    private void resetFailedLoginCount(CustomerData customerData) throws SQLException, NamingException{
        logger.info("resetting failed login count of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(DELETE_FAILED_LOGIN_COUNT);
            prep.setInt(1, customerData.getId());
            prep.setString(2, customerData.getUserName());
            prep.execute();
        } catch(SQLException e){
            logger.warn("could not reset failed login count", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Returns the first row value that parses as an int; an unparsable value is logged and the
     * next row tried, and null means no usable row. Example: rows "abc" then "2" return 2.
     */
    private Integer selectFailedLoginCount(CustomerData customerData) throws SQLException, NamingException{
        logger.debug("selecting failed login count of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(SELECT_FAILED_LOGIN_COUNT);
            prep.setInt(1, customerData.getId());
            prep.setString(2, customerData.getUserName());
            rs = prep.executeQuery();
            while(rs.next() == true){
                String tmp = rs.getString(1);
                try{
                    // Returning from inside the try still runs finally, so the connection is
                    // closed on this path too.
                    return Integer.parseInt(tmp);
                } catch(Exception e){
                    logger.warn("could not parse failed login count \"" + tmp + "\"", e);
                }
            }
            // Null covers both a missing counter row and rows whose values all failed to parse.
            return null;
        } catch(SQLException e){
            logger.warn("could not select failed login count", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Reads the current count through selectFailedLoginCount, which opens its own second
     * connection, then writes either an UPDATE or an INSERT on this one.
     */
    private void incrementFailedLoginCount(CustomerData customerData) throws SQLException, NamingException{
        logger.info("incrementing failed login count of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            // first, get the current failed login count from the database
            // if the count is not defined yet (default), set it to one
            // otherwise: increment by one
            Integer before = selectFailedLoginCount(customerData);
            if(before != null){
                // update existing failed login count
                logger.debug("updating existing failed login count of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
                prep = con.prepareStatement(UPDATE_FAILED_LOGIN_COUNT);
                // Pre-increment binds the new value: a stored count of 2 is written back as 3.
                prep.setInt(1, ++before);
                prep.setInt(2, customerData.getId());
                prep.setString(3, customerData.getUserName());
                prep.execute();
                prep.close();
            } else{
                // insert failed login count
                logger.debug("inserting existing failed login count of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
                // The insert always stores 1 through the literal in the SQL; the date is bound as
                // java.sql.Date, which holds no time of day.
                prep = con.prepareStatement(INSERT_FAILED_LOGIN_COUNT);
                prep.setInt(1, customerData.getId());
                prep.setString(2, customerData.getUserName());
                prep.setDate(3, new java.sql.Date(System.currentTimeMillis()));
                prep.execute();
                prep.close();
            }
        } catch(SQLException e){
            logger.warn("could not increment failed login count", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Removes every failed-login reason of this customer name and user name, across all resources.
     */
    public void deleteFailedLoginEntries(String customerName, String username) throws SQLException, NamingException{
        logger.debug("deleting failed login entries of user=\"" + username + "\" from customer=\"" + customerName + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(DELETE_FAILED_LOGIN_REASONS);
            prep.setString(1, customerName);
            prep.setString(2, username);
            prep.execute();
        } catch(SQLException e){
            logger.warn("could not delete failed login entries", e);
            throw e;
        } finally{
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Returns only the newest entry for the given resource, or null when there is none.
     */
    public FailedLoginEntry selectFailedLoginEntry(String customerName, String username, String resource) throws SQLException, NamingException{
        logger.debug("selecting failed login entry of user=\"" + username + "\" from customer=\"" + customerName + "\" for resource=\"" + resource + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(SELECT_FAILED_LOGIN_REASON);
            prep.setString(1, customerName);
            prep.setString(2, username);
            prep.setString(3, resource);
            rs = prep.executeQuery();
            if(rs.next() == true){
                // getInt yields 0 for a SQL NULL, so a missing reason code arrives as 0.
                Integer reason = rs.getInt(1);
                String info = rs.getString(2);
                return new FailedLoginEntry(reason, info);
            } else{
                return null;
            }
        } catch(SQLException e){
            logger.warn("could not select failed login entries", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Delegates using the customer and user names held by customerData, matching the string keys
     * of the failedlogin table.
     */
    public void insertFailedLoginEntry(CustomerData customerData, String resource, int reasonCode, String info) throws SQLException, NamingException{
        insertFailedLoginEntry(customerData.getCustomerName(), customerData.getUserName(), resource, reasonCode, info);
    }
    
    /**
     * Binds customer name, user name, resource, reason code and info in column order; no insert
     * date is set here, and login passes null for info.
     */
    public void insertFailedLoginEntry(String customerName, String userName, String resource, int reasonCode, String info) throws SQLException, NamingException{
        logger.debug("inserting failed login entry for user=\"" + userName + "\" from customer=\"" + customerName + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(INSERT_FAILED_LOGIN_REASON);
            prep.setString(1, customerName);
            prep.setString(2, userName);
            prep.setString(3, resource);
            prep.setInt(4, reasonCode);
            prep.setString(5, info);
            prep.execute();
        } catch(SQLException e){
            logger.warn("could not insert failed login entry", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Returns the first row parsed as an int, or null when no row exists or the value does not
     * parse; login treats both cases as no limit.
     */
    private Integer selectPwdPolicyMaxFailedLoginCount(Integer customerId) throws SQLException, NamingException{
        logger.debug("selecting pwd policy max failed login count for customerId=\"" + customerId + "\"");
        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            prep = con.prepareStatement(SELECT_PWDPOLICY_MAX_FAILED_LOGINS);
            // customerId is unboxed by setInt, so a null id throws NullPointerException before the
            // query runs.
            prep.setInt(1, customerId);
            rs = prep.executeQuery();
            if(rs.next() == true){
                String tmp = rs.getString(1);
                try{
                    return Integer.parseInt(tmp);
                } catch(Exception e){
                    logger.warn("could not parse pwd policy max failed login count \"" + tmp + "\"", e);
                }
            }
            return null;
        } catch(SQLException e){
            logger.warn("could not select password policy max failed logins", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Computes the PBKDF2 hash before any database work; if hashing throws, the method returns
     * quietly and the old hash stays stored.
     */
    private void updatePasswordToNewAlgorithm(CustomerData customerData, String clear) throws SQLException, NamingException{
    	logger.info("updating password storage algorithm of user=\"" + customerData.getUserName() + "\" from customer=\"" + customerData.getCustomerName() + "\"");
        String newHash = null;
        try {
        	newHash = UserPasswordUtils.hashPasswordPBKDF2(clear);
        } catch (Exception e) {
        	logger.error("could not PBKDF2 hash password", e);
        	return;

        }

        Context ctx = new InitialContext();
        // Load the DataSource
        Object obj = ctx.lookup(dsJndiName);
        DataSource db = (DataSource) PortableRemoteObject.narrow(obj, DataSource.class);

        Connection con = null;
        ResultSet rs = null;
        PreparedStatement prep = null;
        try{
            con = db.getConnection();
            // Binds the new hash, then customer id and login name; the existing hash is
            // overwritten without being checked first.
            prep = con.prepareStatement(UPDATE_PASSWORD);
            prep.setString(1, newHash);
            prep.setInt(2, customerData.getId());
            prep.setString(3, customerData.getUserName());
            prep.execute();
            prep.close();
        } catch(SQLException e){
            logger.warn("could not update password", e);
            throw e;
        } finally{
            if(rs != null)
                try{
                    rs.close();
                } catch(SQLException e){
                    // ignore
                }
            if(prep != null)
                try{
                    prep.close();
                } catch(SQLException e1){
                    // ignore
                }
            if(con != null)
                try{
                    if(con.getAutoCommit() == false)
                        con.commit();
                    con.close();
                } catch(SQLException e2){
                    // ignore
                }
        }
    }
    
    /**
     * Returns false if either side is null; otherwise upper-cases both strings and compares their
     * UTF-8 bytes with MessageDigest.isEqual. Example: "ab12" and "AB12" compare equal.
     */
    private static boolean hashEqualsIgnoreCase(String actual, String expected){
        if(actual == null || expected == null)
            return false;
        return MessageDigest.isEqual(actual.toUpperCase().getBytes(StandardCharsets.UTF_8), expected.toUpperCase().getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Shows only the JNDI name, the single piece of instance state.
     */
    @Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("DBRequest:");
        buff.append(" jndi-name: " + dsJndiName);
        return buff.toString();
    }

}
