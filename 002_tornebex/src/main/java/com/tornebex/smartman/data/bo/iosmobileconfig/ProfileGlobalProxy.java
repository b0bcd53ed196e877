/*
 * Models a global HTTP proxy payload: proxy type, server, port, user name, password and PAC URL,
 * each optional, on top of the shared payload keys. Reading runs through Payload.fromDict into
 * initFromDict, which copies each value through the public NSString or NSNumber setters. Writing
 * runs through toDict, which adds the shared keys and then only the values that are set. Both the
 * plist-typed and the plain-typed setters are public, and values are stored as given.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/*
 * obligatory: PayloadDescription, PayloadDisplayName, PayloadOrganization,
 * PayloadVersion
 */
public class ProfileGlobalProxy extends Payload
{
	public static final String PAYLOAD_TYPE = "com.apple.proxy.http.global";

	/**
	 * The KEY_ prefix lets Payload's reflective scan accept these keys during fromDict.
	 */
	protected final static String KEY_PROXY_TYPE = "ProxyType";
	protected final static String KEY_PROXY_SERVER = "ProxyServer";
	protected final static String KEY_PROXY_SERVER_PORT = "ProxyServerPort";
	protected final static String KEY_PROXY_USERNAME = "ProxyUsername";
	protected final static String KEY_PROXY_PASSWORD = "ProxyPassword";
	protected final static String KEY_PROXY_PAC_URL = "ProxyPACURL";

	/**
	 * Each field stays null until set, and toDict leaves null fields out of its output.
	 */
	private NSString proxyType;
	private NSString proxyServer;
	private NSNumber proxyServerPort;
	private NSString proxyUserName;
	private NSString proxyPassword;
	private NSString proxyPACURL;

	/**
	 * Sets the default description and display name and an empty organization. The identifier is
	 * the upper-case UUID with hyphens turned into dots.
	 */
	public ProfileGlobalProxy()
	{
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("adds a proxy");
		setPayloadOrganization("");
		setPayloadDisplayName("Global proxy");
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	/**
	 * Every field is overwritten, so keys missing from the dictionary become null. ProxyServerPort
	 * must be a plist number and the others plist strings, or the casts throw ClassCastException.
	 */
	@Override
	protected void initFromDict(NSDictionary dict) throws Exception
	{
		setPacUrl((NSString) dict.objectForKey(KEY_PROXY_PAC_URL));
		setPassword((NSString) dict.objectForKey(KEY_PROXY_PASSWORD));
		setProxyType((NSString) dict.objectForKey(KEY_PROXY_TYPE));
		setServer((NSString) dict.objectForKey(KEY_PROXY_SERVER));
		setServerPort((NSNumber) dict.objectForKey(KEY_PROXY_SERVER_PORT));
		setUsername((NSString) dict.objectForKey(KEY_PROXY_USERNAME));
	}

	@Override
	protected String getSupportedPayloadType()
	{
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict()
	{
		NSDictionary dict = new NSDictionary();
		appendBasicPropsToDict(dict);

		if (proxyType != null)
			dict.put(KEY_PROXY_TYPE, proxyType);
		if (proxyServer != null)
			dict.put(KEY_PROXY_SERVER, proxyServer);
		if (proxyServerPort != null)
			dict.put(KEY_PROXY_SERVER_PORT, proxyServerPort);
		if (proxyUserName != null)
			dict.put(KEY_PROXY_USERNAME, proxyUserName);
		if (proxyPassword != null)
			dict.put(KEY_PROXY_PASSWORD, proxyPassword);
		if (proxyPACURL != null)
			dict.put(KEY_PROXY_PAC_URL, proxyPACURL);

		return dict;
	}

	/**
	 * The NSString overloads store the plist object directly and are the ones initFromDict calls.
	 * The String overloads wrap the value in a new NSString, or store null for null.
	 */
	public void setProxyType(NSString proxyType)
	{
		this.proxyType = proxyType;
	}

	public String getProxyType()
	{
		String proxyTypeStr = null;
		if (proxyType != null)
			proxyTypeStr = proxyType.toString();
		return proxyTypeStr;
	}

	public void setProxyType(String proxyType)
	{
		if (proxyType == null)
			this.proxyType = null;
		else
			this.proxyType = new NSString(proxyType);
	}

	public void setServer(NSString server)
	{
		this.proxyServer = server;
	}

	public String getServer()
	{
		String serverStr = null;
		if (proxyServer != null)
			serverStr = proxyServer.toString();
		return serverStr;
	}

	public void setServer(String server)
	{
		if (server == null)
			this.proxyServer = null;
		else
			this.proxyServer = new NSString(server);
	}

	public void setServerPort(NSNumber serverPort)
	{
		this.proxyServerPort = serverPort;
	}

	/**
	 * Returns the port as text from NSNumber.toString, not as a number, even though setServerPort
	 * takes an int. It returns null when no port is set.
	 */
	public String getServerPort()
	{
		String serverPortStr = null;
		if (proxyServerPort != null)
			serverPortStr = proxyServerPort.toString();
		return serverPortStr;
	}

	public void setServerPort(int serverPort)
	{
		this.proxyServerPort = new NSNumber(serverPort);
	}

	public void setUsername(NSString username)
	{
		this.proxyUserName = username;
	}

	public String getUsername()
	{
		String usernameStr = null;
		if (proxyUserName != null)
			usernameStr = proxyUserName.toString();
		return usernameStr;
	}

	public void setUsername(String username)
	{
		if (username == null)
			this.proxyUserName = null;
		else
			this.proxyUserName = new NSString(username);
	}

	public void setPassword(NSString password)
	{
		this.proxyPassword = password;
	}

	public String getPassword()
	{
		String passwordStr = null;
		if (proxyPassword != null)
			passwordStr = proxyPassword.toString();
		return passwordStr;
	}

	public void setPassword(String password)
	{
		if (password == null)
			this.proxyPassword = null;
		else
			this.proxyPassword = new NSString(password);
	}

	public void setPacUrl(NSString pacUrl)
	{
		this.proxyPACURL = pacUrl;
	}

	public String getPacUrl()
	{
		String pacUrlStr = null;
		if (proxyPACURL != null)
			pacUrlStr = proxyPACURL.toString();
		return pacUrlStr;
	}

	public void setPacUrl(String pacUrl)
	{
		if (pacUrl == null)
			this.proxyPACURL = null;
		else
			this.proxyPACURL = new NSString(pacUrl);
	}
}
