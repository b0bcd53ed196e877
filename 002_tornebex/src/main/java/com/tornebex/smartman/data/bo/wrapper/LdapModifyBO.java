/*
 * Wraps a remote LDAP modification bean for local callers. The constructor looks up the bean home
 * under "ejb/LdapModifyBo" through JNDI, narrows it and creates a single bean that every later
 * call reuses. The methods cover connecting and closing; adding, listing, updating and removing
 * customers, groups and users; assigning users to groups; and previewing or running a user import
 * from raw document bytes. Each method passes its arguments straight to the bean and returns its
 * result unchanged. A RemoteException is rethrown as an unchecked IllegalStateException, so the
 * checked exceptions callers see are the declared LDAP and import ones. The wrapper keeps no state
 * besides the bean reference.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.InternalLdapUserImportEntry;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.LdapEntryAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.LdapEntryDoesNotExistException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;
import com.tornebex.smartman.data.bo.interfaces.LdapModifyBo;
import com.tornebex.smartman.data.bo.interfaces.LdapModifyBoHome;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class LdapModifyBO
{
    /**
     * Created once in the constructor and shared by all methods. connect and close are forwarded
     * to this same instance, so the calls made between them reach the same bean.
     */
    private LdapModifyBo    bo;


    public LdapModifyBO() throws CreateException
    {
        try
        {
            // Naming, remote and EJB creation failures along the lookup, narrow and create steps
            // all surface as the project's CreateException with the same message, with the
            // original exception passed as the second argument.
            Context ctx = new InitialContext();
            Object o = ctx.lookup("ejb/LdapModifyBo");
            LdapModifyBoHome boHome =
                    (LdapModifyBoHome)
                    PortableRemoteObject.narrow(o, LdapModifyBoHome.class);
            bo = boHome.create();
        } catch(RemoteException e) {
            throw new CreateException("Could not create ldap modify bo", e);
        } catch(javax.ejb.CreateException e) {
            throw new CreateException("Could not create ldap modify bo", e);
        } catch (NamingException e) {
            throw new CreateException("Could not create ldap modify bo", e);
        }
    }


    public void connect(LdapServerConfig config) throws LdapModifyException
    {
        try
        {
            // Only forwards the config. This class does not track whether connect was called, so
            // the order of calls is left to the caller and the bean.
            bo.connect(config);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void close() throws LdapModifyException
    {
        try
        {
            bo.close();
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * The return type matches the parameter of connect, so the LdapServerConfig the bean returns
     * can be handed straight to connect.
     */
    public LdapServerConfig addCustomer(Integer customerId)
    throws LdapModifyException, LdapEntryAlreadyExistsException
    {
        try
        {
            return bo.addCustomer(customerId);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * LdapEntryAlreadyExistsException is declared apart from LdapModifyException, so callers can
     * tell a duplicate entry from other failures. Both come from the bean unchanged.
     */
    public String addGroup(String entryName)
    throws LdapModifyException, LdapEntryAlreadyExistsException
    {
        try
        {
            return bo.addGroup(entryName);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public String addUser(Map<String, String> props)
    throws LdapModifyException, LdapEntryAlreadyExistsException
    {
        try
        {
            return bo.addUser(props);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Takes the user DN first and the group DN second, as unassignGroup does. Swapping them would
     * still compile because both are Strings.
     */
    public void assignGroup(String userDn, String groupDn)
    throws LdapModifyException, LdapEntryDoesNotExistException
    {
        try
        {
            bo.assignGroup(userDn, groupDn);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public List<String> listCustomers() throws LdapModifyException
    {
        try
        {
            return bo.listCustomers();
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Returns the bean's boolean as it is. A RemoteException never yields false here; it becomes
     * an IllegalStateException instead.
     */
    public boolean isCustomerExisting(Integer customerId)
    throws LdapModifyException
    {
        try
        {
            return bo.isCustomerExisting(customerId);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public List<String> listGroupMembers(String groupDn)
    throws LdapModifyException, LdapEntryDoesNotExistException
    {
        try
        {
            return bo.listGroupMembers(groupDn);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public List<String> listGroups() throws LdapModifyException
    {
        try
        {
            return bo.listGroups();
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Customers are addressed by an Integer id, while the group and user methods below take a DN
     * String.
     */
    public void removeCustomer(Integer customerId)
    throws LdapModifyException, LdapEntryDoesNotExistException
    {
        try
        {
            bo.removeCustomer(customerId);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void removeGroup(String dn)
    throws LdapModifyException, LdapEntryDoesNotExistException
    {
        try
        {
            bo.removeGroup(dn);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void removeUser(String dn)
        throws LdapModifyException, LdapEntryDoesNotExistException
    {
        try
        {
            bo.removeUser(dn);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void unassignGroup(String userDn, String groupDn)
    throws LdapModifyException, LdapEntryDoesNotExistException
    {
        try
        {
            bo.unassignGroup(userDn, groupDn);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Declares both the does-not-exist and the already-exists exceptions, so callers must handle a
     * missing entry and a name clash separately.
     */
    public void updateGroup(String groupDn, String newName)
    throws LdapModifyException, LdapEntryDoesNotExistException,
    LdapEntryAlreadyExistsException
    {
        try
        {
            bo.updateGroup(groupDn, newName);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void updateUser(String dn, Map<String, String> props)
    throws LdapModifyException, LdapEntryDoesNotExistException,
    LdapEntryAlreadyExistsException
    {
        try
        {
            bo.updateUser(dn, props);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * needsChange is forwarded untouched along with the new password. This wrapper neither checks
     * nor alters the password.
     */
    public void updateUserPassword(String dn, String newPassword,
            boolean needsChange)
    throws LdapModifyException, LdapEntryDoesNotExistException,
    LdapEntryAlreadyExistsException
    {
        try
        {
            bo.updateUserPassword(dn, newPassword, needsChange);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Previews the import of user data into the ldap.
     * @param customerId The customerId of the LdapServerConfig that should be
     *                   used.
     * @param data The raw byte data of the document to import
     *                   the data from.
     * @return The import entries.
     */
    public List<InternalLdapUserImportEntry>
    importUsersPreview(Integer customerId, byte[] data)
    throws ImportException
    {
        try
        {
            // Unlike the other methods, both import calls declare only ImportException. Any other
            // failure during an import therefore reaches callers either as that type or as an
            // unchecked exception.
            return bo.importUsersPreview(customerId, data);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Imports user data into the ldap.
     * @param customerId The customerId of the LdapServerConfig that should be
     *                   used.
     * @param data The raw byte data of the document to import
     *                   the data from.
     * @param sendWelcomeMail Whether a welcome mail is sent.
     * @return The import entries.
     */
    public List<InternalLdapUserImportEntry>
    importUsers(Integer customerId, byte[] data, boolean sendWelcomeMail)
    throws ImportException
    {
        try
        {
            // Takes the same customerId and bytes as importUsersPreview, plus sendWelcomeMail. A
            // caller can show the preview entries first and then run this with identical input.
            return bo.importUsers(customerId, data, sendWelcomeMail);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }
}
