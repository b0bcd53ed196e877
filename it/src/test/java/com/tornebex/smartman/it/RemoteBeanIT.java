/*
 * Calls the program's session beans remotely and checks them against rows that each test writes or
 * reads through Program. Every test creates uniquely named rows, looks up a bean's home interface
 * with lookup, creates the bean and asserts on what it returns. Each test except the download code
 * test creates its own customer. Each test deletes its own rows in a finally block. lookup builds
 * a new InitialContext for each call, with the WildFly naming client pointed at the program's URL.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.DownloadCode;
import com.tornebex.smartman.data.bo.DownloadCodeSortFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.interfaces.CustomerBo;
import com.tornebex.smartman.data.bo.interfaces.CustomerBoHome;
import com.tornebex.smartman.data.bo.interfaces.DeviceBoHome;
import com.tornebex.smartman.data.bo.interfaces.DownloadCodeBoHome;
import com.tornebex.smartman.data.bo.interfaces.LdapLookupBo;
import com.tornebex.smartman.data.bo.interfaces.LdapLookupBoHome;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

/**
 * The session beans as the admin client calls them: remotely (WildFly remoting over the HTTP
 * port), logged in as the local user of this machine.
 */
public class RemoteBeanIT
{
	@Test
	public void theDirectoryServersOfACustomerAreReadRemotely() throws Exception
	{
		String name = "remote-" + System.nanoTime();
		// A customer with a unique name; its properties name one directory, 0.
		long customer = Program.update("insert into customer (name, insertdate) values (?, now())", name);
		try
		{
			String[][] properties = { { "ldap.0.Id", "0" }, { "ldap.0.DisplayName", "company" },
					{ "ldap.0.Url.Primary", "ldap://localhost:18389/o=" + name + ",dc=internaluser,dc=com" },
					{ "ldap.0.Lookup.User", "cn=admin,dc=internaluser,dc=com" }, { "ldap.0.Fields.Username.0", "uid" } };
			for (String[] property : properties)
			{
				Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (?, ?, ?, now())", customer, property[0], property[1]);
			}
			LdapLookupBo lookup = ((LdapLookupBoHome) lookup("LdapLookupBo", LdapLookupBoHome.class)).create();
			// The bean takes the customer id as an int, so the long from the insert is narrowed.
			LdapServerConfig[] servers = lookup.getConfiguredServers((int) customer);
			assertEquals(1, servers.length);
			assertEquals("company", servers[0].getDisplayName());
			// The username fields come back as a list built from the numbered Fields.Username
			// keys.
			assertEquals(List.of("uid"), servers[0].getFieldsUsernames());
		}
		finally
		{
			// Properties are deleted before the customer row they belong to.
			Program.update("delete from customerproperty where customerid = ?", customer);
			Program.update("delete from customer where customerid = ?", customer);
		}
	}

	@Test
	public void aDirectoryServerSavedRemotelyUnderItsIdIsReadBack() throws Exception
	{
		String name = "remote-" + System.nanoTime();
		long customer = Program.update("insert into customer (name, insertdate) values (?, now())", name);
		try
		{
			CustomerBo customers = ((CustomerBoHome) lookup("CustomerBo", CustomerBoHome.class)).create();
			Customer details = customers.getDetailed((int) customer);
			LdapServerConfig server = new LdapServerConfig();
			// The server saved with id 1 should be the only one read back, under the display name
			// it was given.
			server.setServerId(1);
			server.setDisplayName("branch");
			details.setLdapConfig(server);
			customers.setDetailed(details, "remote");
			// A freshly created lookup bean reads the configuration back, so the result comes from
			// what setDetailed stored.
			LdapServerConfig[] servers = ((LdapLookupBoHome) lookup("LdapLookupBo", LdapLookupBoHome.class)).create().getConfiguredServers((int) customer);
			assertEquals(1, servers.length);
			assertEquals("branch", servers[0].getDisplayName());
		}
		finally
		{
			// Also removes the property rows that setDetailed wrote for the customer.
			Program.update("delete from customerproperty where customerid = ?", customer);
			Program.update("delete from customer where customerid = ?", customer);
		}
	}

	@Test
	public void aDownloadCodeIsReadRemotely() throws Exception
	{
		String code = "remote-" + System.nanoTime();
		long id = Program.update("insert into downloadcode (url, code, insertdate) values (?, ?, now())", "http://localhost/" + code, code);
		try
		{
			DownloadCodeSortFilter filter = new DownloadCodeSortFilter();
			// Filtering on the unique code means only the row just inserted can match.
			filter.setCode(code);
			DownloadCode[] codes = ((DownloadCodeBoHome) lookup("DownloadCodeBo", DownloadCodeBoHome.class)).create().getList(filter);
			assertEquals(1, codes.length);
			assertEquals("http://localhost/" + code, codes[0].getUrl());
		}
		finally
		{
			Program.update("delete from downloadcode where downloadcodeid = ?", id);
		}
	}

	@Test
	public void importedDevicesAreSavedSoTheLicenceCheckRefusesThem() throws Exception
	{
		String name = "remote-" + System.nanoTime();
		long customer = Program.update("insert into customer (name, insertdate) values (?, now())", name);
		long os = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'Android', 'android', '4.0', now())", customer);
		Program.update("insert into devicetemplate (customerid, name, description, osid, insertdate) values (?, 'Phone', 'a phone', ?, now())", customer, os);
		Program.update("insert into devicegroup (customerid, name, description, insertdate) values (?, 'Staff', 'staff', now())", customer);
		try
		{
			// The header names eleven semicolon-separated columns; the one data row uses the
			// template and group names inserted above and leaves email and the directory columns
			// empty.
			byte[] data = ("name;description;template;group;phone;email;owner;ldap server;ldap dn;ldap email;ldap user\n"
					+ name + ";a phone;Phone;Staff;+49301234;;company;;;;\n").getBytes(StandardCharsets.UTF_8);
			try
			{
				((DeviceBoHome) lookup("DeviceBo", DeviceBoHome.class)).create().importDevices((int) customer, data);
				// Reaching fail means the import returned normally instead of being refused.
				fail("the import was not saved");
			}
			catch (ImportException e)
			{
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// The stack trace text must pass through the licence check method, which shows
				// that the refusal came from there and not from parsing.
				assertTrue(trace.toString(), trace.toString().contains("DeviceUtils.checkIfLicenseAllowsSavingDevice"));
			}
			// The refused import leaves no device row behind.
			assertEquals(List.of(), Program.query("select deviceid from device where name = ?", name));
		}
		finally
		{
			// Rows that name the customer are deleted before the customer row.
			Program.update("delete from devicegroup where customerid = ?", customer);
			Program.update("delete from devicetemplate where customerid = ?", customer);
			Program.update("delete from os where customerid = ?", customer);
			Program.update("delete from customer where customerid = ?", customer);
		}
	}

	private static Object lookup(String bean, Class<?> home) throws Exception
	{
		Properties jndi = new Properties();
		jndi.put(Context.INITIAL_CONTEXT_FACTORY, "org.wildfly.naming.client.WildFlyInitialContextFactory");
		jndi.put(Context.PROVIDER_URL, "remote+" + Program.URL);
		// The ejb: name gives application smartman, module core, the bean name, and after the !
		// the home interface's class name.
		return new InitialContext(jndi).lookup("ejb:smartman/core/" + bean + "!" + home.getName());
	}
}
