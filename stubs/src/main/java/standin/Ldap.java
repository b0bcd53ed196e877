/*
 * Stand-in for the internal LDAP directory (setting config.core.internalLdapUrl): UnboundID's
 * in-memory directory server with the standard schema, base dc=internaluser,dc=com and the
 * lookup user of the settings. Passwords stored as {SSHA} values are checked on bind.
 */
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;

import java.net.InetAddress;
import java.security.MessageDigest;

class Ldap
{
	static void start(int port) throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=internaluser,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		config.addAdditionalBindCredentials("cn=admin,dc=internaluser,dc=com", "admin");
		config.setPasswordEncoders(null, new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA}",
				Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("SHA-1"), 8, true, true));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=internaluser,dc=com", "objectClass: top", "objectClass: domain", "dc: internaluser");
		// Entries live in memory only; each start loses what a real directory keeps.
		server.startListening();
	}
}
