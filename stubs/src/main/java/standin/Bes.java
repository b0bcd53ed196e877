/*
 * Stand-in for the web service API of a BlackBerry Enterprise Server (its core and utility SOAP
 * services at https://<server>/baaws/core/ws and /baaws/core/wsutil), which cannot be had here;
 * served by Apache CXF with the interfaces of com.rim.bes.bas. It knows the users that a run adds
 * by a POST of "user id;display name;email address;serial number" to its admin port (each user with
 * one device of that serial number), finds them page by page, and records the commands to devices.
 */
package standin;

import com.rim.bes.bas.BAACore;
import com.rim.bes.bas.BAAServiceCore;
import com.rim.bes.bas.BAAServiceUtil;
import com.rim.bes.bas.BAAUtil;
import com.rim.bes.bas.BASUserSearchCriteriaServiceAttributesType;
import com.rim.bes.bas.BASUserSearchResultServiceAttributesType;
import com.rim.bes.bas.BASUserSearchResultSortByEnum;
import com.rim.bes.bas.Device;
import com.rim.bes.bas.UserMessage;
import com.rim.bes.bas.UserSearchCriteria;
import com.rim.bes.bas.UserSearchResult;
import com.rim.bes.bas.UserSearchResultServiceAttributesType;
import com.rim.bes.bas.baa.FindDeviceForUserResult;
import com.rim.bes.bas.baa.FindDeviceForUserReturnStatusEnumType;
import com.rim.bes.bas.baa.FindUsersResult;
import com.rim.bes.bas.baa.FindUsersReturnStatusEnumType;
import com.rim.bes.bas.baa.IsKillHandheldPendingResult;
import com.rim.bes.bas.baa.IsKillHandheldPendingReturnStatusEnumType;
import com.rim.bes.bas.baa.KillHandheldResult;
import com.rim.bes.bas.baa.KillHandheldReturnStatusEnumType;
import com.rim.bes.bas.baa.ReturnStatus;
import com.rim.bes.bas.baa.SendMessageToUserResult;
import com.rim.bes.bas.baa.SendMessageToUserReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoResult;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDevicePasswordResult;
import com.rim.bes.bas.baa.SetDevicePasswordReturnStatusEnumType;
import com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnum;
import com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnum;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchCriteriaServiceAttributesType;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchResultServiceAttributesType;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.xml.namespace.QName;

import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

public class Bes implements BAACore, BAAUtil
{
	private final List<User> users = new ArrayList<User>();
	private final Set<Integer> wipes = new HashSet<Integer>();

	static void start(int port, int adminPort, KeyManager[] keys) throws Exception
	{
		final Bes bes = new Bes();
		TLSServerParameters tls = new TLSServerParameters();
		tls.setKeyManagers(keys);
		BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class).setTLSServerParametersForPort("127.0.0.1", port, tls);
		publish("https://127.0.0.1:" + port + "/baaws/core/ws", BAACore.class, BAAServiceCore.NAME, bes);
		publish("https://127.0.0.1:" + port + "/baaws/core/wsutil", BAAUtil.class, BAAServiceUtil.NAME, bes);
		StandIns.http(adminPort, "besadmin", new StandIns.Answer()
		{
			public byte[] answer(HttpExchange exchange, byte[] body)
			{
				bes.add(new String(body, StandardCharsets.UTF_8).split(";"));
				return new byte[0];
			}
		});
	}

	private static void publish(String address, Class<?> type, QName name, Object implementation)
	{
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setAddress(address);
		factory.setServiceClass(type);
		factory.setServiceName(name);
		factory.setServiceBean(implementation);
		factory.create();
	}

	/** A user of the BES with one device. */
	private static class User
	{
		UserSearchResult found = new UserSearchResult();
		String name;
		String email;
		int id;
		Device device = new Device();
	}

	private synchronized void add(String[] fields)
	{
		User user = new User();
		user.id = Integer.parseInt(fields[0]);
		user.name = fields[1];
		user.email = fields[2];
		BASUserSearchResultServiceAttributesType bas = new BASUserSearchResultServiceAttributesType();
		bas.setUserId(user.id);
		bas.setDisplayName(user.name);
		EmailCommonUserSearchResultServiceAttributesType email = new EmailCommonUserSearchResultServiceAttributesType();
		email.setUserEmailAddress(user.email);
		user.found.getUserSearchResultServiceAttributes().add(bas);
		user.found.getUserSearchResultServiceAttributes().add(email);
		user.device.setDeviceId(users.size() + 1);
		user.device.setSerialNumber(fields[3]);
		users.add(user);
	}

	private static boolean contains(String value, String part)
	{
		return part == null || value.toLowerCase().contains(part.toLowerCase());
	}

	private static void record(String what, String body)
	{
		try
		{
			StandIns.record("bes", what, body.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * sortBy and locale are ignored: results are always ordered by display name, then reversed for
	 * descending order, where a real BES sorts by the field that sortBy names.
	 */
	public synchronized FindUsersResult findUsers(UserSearchCriteria criteria, BASUserSearchResultSortByEnum sortBy, boolean sortAscending,
			String locale, UserSearchResult lastResult, int pageSize)
	{
		String name = null;
		String email = null;
		for (Object attributes : criteria.getUserSearchCriteriaServiceAttributes())
		{
			if (attributes instanceof BASUserSearchCriteriaServiceAttributesType)
			{
				name = ((BASUserSearchCriteriaServiceAttributesType) attributes).getDisplayName();
			}
			else if (attributes instanceof EmailCommonUserSearchCriteriaServiceAttributesType)
			{
				email = ((EmailCommonUserSearchCriteriaServiceAttributesType) attributes).getUserEmailAddress();
			}
		}
		List<User> found = new ArrayList<User>();
		for (User user : users)
		{
			if (contains(user.name, name) && contains(user.email, email))
			{
				found.add(user);
			}
		}
		Collections.sort(found, new Comparator<User>()
		{
			public int compare(User one, User other)
			{
				return one.name.compareTo(other.name);
			}
		});
		if (!sortAscending)
		{
			Collections.reverse(found);
		}
		int from = 0;
		for (int i = 0; lastResult != null && i < found.size(); i++)
		{
			for (UserSearchResultServiceAttributesType attributes : lastResult.getUserSearchResultServiceAttributes())
			{
				if (attributes instanceof BASUserSearchResultServiceAttributesType && ((BASUserSearchResultServiceAttributesType) attributes).getUserId() == found.get(i).id)
				{
					from = i + 1;
				}
			}
		}
		FindUsersResult result = new FindUsersResult(new ReturnStatus<FindUsersReturnStatusEnumType>(FindUsersReturnStatusEnumType.SUCCESS, null));
		for (User user : found.subList(from, Math.max(from, Math.min(from + pageSize, found.size()))))
		{
			result.getUserSearchResult().add(user.found);
		}
		return result;
	}

	/**
	 * loadDetails is ignored, and the status is SUCCESS even when no user has this id; the device
	 * is then simply left unset.
	 */
	public synchronized FindDeviceForUserResult findDeviceForUser(int userId, String locale, boolean loadDetails)
	{
		FindDeviceForUserResult result = new FindDeviceForUserResult(new ReturnStatus<FindDeviceForUserReturnStatusEnumType>(
				FindDeviceForUserReturnStatusEnumType.SUCCESS, null));
		for (User user : users)
		{
			if (user.id == userId)
			{
				result.setDevice(user.device);
			}
		}
		return result;
	}

	public synchronized SetDevicePasswordResult setDevicePassword(int deviceId, String password)
	{
		record("setDevicePassword " + deviceId, String.valueOf(password));
		SetDevicePasswordReturnStatusEnumType status = SetDevicePasswordReturnStatusEnumType.SUCCESS;
		if (deviceId < 1 || deviceId > users.size())
		{
			status = SetDevicePasswordReturnStatusEnumType.DEVICE_NOT_FOUND;
		}
		else if (password == null || password.length() == 0)
		{
			status = SetDevicePasswordReturnStatusEnumType.INVALID_PASSWORD;
		}
		return new SetDevicePasswordResult(new ReturnStatus<SetDevicePasswordReturnStatusEnumType>(status, status.toString()));
	}

	/**
	 * delayTime and userOverride are ignored, and the device id is not checked; because nothing
	 * ever removes an id from wipes, isKillHandheldPending stays true for good, while on a real
	 * server the pending wipe ends once the device carries it out.
	 */
	public synchronized KillHandheldResult killHandheld(int deviceId, int delayTime, boolean userOverride)
	{
		record("killHandheld " + deviceId, "");
		wipes.add(deviceId);
		return new KillHandheldResult(new ReturnStatus<KillHandheldReturnStatusEnumType>(KillHandheldReturnStatusEnumType.SUCCESS, null));
	}

	public synchronized IsKillHandheldPendingResult isKillHandheldPending(int deviceId)
	{
		IsKillHandheldPendingResult result = new IsKillHandheldPendingResult(new ReturnStatus<IsKillHandheldPendingReturnStatusEnumType>(
				IsKillHandheldPendingReturnStatusEnumType.SUCCESS, null));
		result.setKillHandheldPending(wipes.contains(deviceId));
		return result;
	}

	public SetDeviceOwnerInfoResult setDeviceOwnerInfo(int deviceId, String ownerDisplayName, String ownerInfo)
	{
		record("setDeviceOwnerInfo " + deviceId, ownerDisplayName + "\n" + ownerInfo);
		return new SetDeviceOwnerInfoResult(new ReturnStatus<SetDeviceOwnerInfoReturnStatusEnumType>(SetDeviceOwnerInfoReturnStatusEnumType.SUCCESS, null));
	}

	/**
	 * Nothing is delivered here: only the user id is recorded and the message itself is dropped,
	 * whereas the real server sends it to the device as a PIN message.
	 */
	public SendMessageToUserResult sendMessageToUser(int userId, UserMessage message, DispatcherMessageTypeEnum messageType)
	{
		record("sendPinMessageToUser " + userId, "");
		return new SendMessageToUserResult(new ReturnStatus<SendMessageToUserReturnStatusEnumType>(SendMessageToUserReturnStatusEnumType.SUCCESS, null));
	}

	public SendMessageToUserResult sendMessageToUser(int userId, UserMessage message, EmailCommonMessageTypeEnum messageType)
	{
		record("sendEmailToUser " + userId, "");
		return new SendMessageToUserResult(new ReturnStatus<SendMessageToUserReturnStatusEnumType>(SendMessageToUserReturnStatusEnumType.SUCCESS, null));
	}

	/** The stand-in knows the user by the name as given. */
	public String encodeUsername(String username, String domain, String authenticatorType, int authenticatorId, String credentialStore)
	{
		return username;
	}

	/**
	 * A fixed single locale, where a real BES lists the locales installed on the server.
	 */
	public List<String> findLocales()
	{
		return Collections.singletonList("en_US");
	}
}
