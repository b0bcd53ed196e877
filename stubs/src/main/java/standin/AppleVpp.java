/*
 * Stand-in for Apple's volume purchase (VPP) service, reached at its fixed address through the
 * host name mapping of the runs (see server/start.sh). One account in memory: users registered,
 * fetched and retired by clientUserIdStr; licences of an app (adamId), associated with and
 * disassociated from users. The account has bought none: only a test's own call to the stand-in's
 * operation "standinPurchase" ({"adamId":..,"count":..}) adds licences. Answers in the service's
 * JSON form.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AppleVpp implements StandIns.Answer
{
	private static final String SERVICE = "https://vpp.itunes.apple.com/WebObjects/MZFinance.woa/wa/";

	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>(); // clientUserIdStr -> userId, email, status
	private final List<String[]> licences = new ArrayList<String[]>(); // licenseId, adamId, clientUserIdStr or null

	/**
	 * No sToken is read, so every operation answers without the account token that Apple's real
	 * VPP service requires on its requests.
	 */
	public synchronized byte[] answer(HttpExchange exchange, byte[] body)
	{
		String path = exchange.getRequestURI().getPath();
		String operation = path.substring(path.lastIndexOf('/') + 1);
		String request = new String(body, StandardCharsets.UTF_8);
		String clientUserIdStr = field(request, "clientUserIdStr");
		String adamId = field(request, "adamId");
		String json;
		if (operation.equals("VPPServiceConfigSrv"))
		{
			json = "{\"registerUserSrvUrl\":\"" + SERVICE + "registerVPPUserSrv\",\"editUserSrvUrl\":\"" + SERVICE + "editVPPUserSrv\","
					+ "\"getUserSrvUrl\":\"" + SERVICE + "getVPPUserSrv\",\"retireUserSrvUrl\":\"" + SERVICE + "retireVPPUserSrv\","
					+ "\"getUsersSrvUrl\":\"" + SERVICE + "getVPPUsersSrv\",\"getLicensesSrvUrl\":\"" + SERVICE + "getVPPLicensesSrv\","
					+ "\"associateLicenseSrvUrl\":\"" + SERVICE + "associateVPPLicenseSrv\","
					+ "\"disassociateLicenseSrvUrl\":\"" + SERVICE + "disassociateVPPLicenseSrv\","
					+ "\"invitationEmailUrl\":\"" + SERVICE + "associateVPPUserWithITSAccount?inviteCode=%inviteCode%\"}";
		}
		else if (operation.equals("standinPurchase"))
		{
			for (int i = Integer.parseInt(field(request, "count")); i > 0; i--)
			{
				licences.add(new String[] { String.valueOf(5000 + licences.size()), adamId, null });
			}
			json = "{\"status\":0}";
		}
		else if (operation.equals("registerVPPUserSrv"))
		{
			if (!users.containsKey(clientUserIdStr) || "Retired".equals(users.get(clientUserIdStr)[2]))
			{
				users.put(clientUserIdStr, new String[] { String.valueOf(1000 + users.size()), field(request, "email"), "Registered" });
			}
			json = "{\"status\":0,\"user\":" + user(clientUserIdStr, false) + "}";
		}
		else if (operation.equals("getVPPUserSrv"))
		{
			json = users.containsKey(clientUserIdStr) ? "{\"status\":0,\"user\":" + user(clientUserIdStr, true) + "}"
					: error(9609, "Registered user not found");
		}
		else if (operation.equals("getVPPUsersSrv"))
		{
			StringBuilder list = new StringBuilder();
			for (String id : users.keySet())
			{
				if (!"Retired".equals(users.get(id)[2]) || "1".equals(field(request, "includeRetired")))
				{
					list.append(list.length() == 0 ? "" : ",").append(user(id, false));
				}
			}
			// The request's sinceModifiedToken is never read, so every call lists all users, while
			// the real service returns only those changed since the token; the token given back
			// here is just the current time.
			json = "{\"status\":0,\"users\":[" + list + "],\"sinceModifiedToken\":\"" + System.currentTimeMillis() + "\"}";
		}
		else if (operation.equals("retireVPPUserSrv"))
		{
			if (!users.containsKey(clientUserIdStr))
			{
				return bytes(error(9609, "Registered user not found"));
			}
			users.get(clientUserIdStr)[2] = "Retired";
			for (String[] licence : licences)
			{
				if (clientUserIdStr.equals(licence[2]))
				{
					licence[2] = null;
				}
			}
			json = "{\"status\":0}";
		}
		else if (operation.equals("getVPPLicensesSrv"))
		{
			StringBuilder list = new StringBuilder();
			for (String[] licence : licencesOf(adamId))
			{
				list.append(list.length() == 0 ? "" : ",").append(licence(licence));
			}
			// All matching licences come back in one answer with no batchToken, unlike the real
			// service, which pages large licence lists by batch token.
			json = "{\"status\":0,\"licenses\":[" + list + "],\"totalCount\":" + licencesOf(adamId).size()
					+ ",\"sinceModifiedToken\":\"" + System.currentTimeMillis() + "\"}";
		}
		else if (operation.equals("associateVPPLicenseSrv"))
		{
			json = associate(clientUserIdStr, adamId);
		}
		else if (operation.equals("disassociateVPPLicenseSrv"))
		{
			for (String[] licence : licences)
			{
				if (licence[0].equals(field(request, "licenseId")))
				{
					if (licence[2] == null)
					{
						return bytes(error(9619, "License not associated"));
					}
					licence[2] = null;
					return bytes("{\"status\":0,\"license\":" + licence(licence) + "}");
				}
			}
			json = error(9610, "License not found");
		}
		else
		{
			json = error(9600, "Missing required argument");
		}
		return bytes(json);
	}

	private String associate(String clientUserIdStr, String adamId)
	{
		if (!users.containsKey(clientUserIdStr) || "Retired".equals(users.get(clientUserIdStr)[2]))
		{
			return error(9609, "Registered user not found");
		}
		String[] free = null;
		for (String[] licence : licencesOf(adamId))
		{
			if (clientUserIdStr.equals(licence[2]))
			{
				return error(9616, "License already assigned");
			}
			free = free == null && licence[2] == null ? licence : free;
		}
		if (free == null)
		{
			return error(9610, "License not found");
		}
		free[2] = clientUserIdStr;
		return "{\"status\":0,\"license\":" + licence(free) + ",\"user\":" + user(clientUserIdStr, false) + "}";
	}

	/** The licences of one app (all apps for null). */
	private List<String[]> licencesOf(String adamId)
	{
		List<String[]> found = new ArrayList<String[]>();
		for (String[] licence : licences)
		{
			if (adamId == null || licence[1].equals(adamId))
			{
				found.add(licence);
			}
		}
		return found;
	}

	private String user(String clientUserIdStr, boolean withLicences)
	{
		String[] user = users.get(clientUserIdStr);
		StringBuilder list = new StringBuilder();
		for (String[] licence : licences)
		{
			if (withLicences && clientUserIdStr.equals(licence[2]))
			{
				list.append(list.length() == 0 ? "" : ",").append(licence(licence));
			}
		}
		return "{\"userId\":\"" + user[0] + "\",\"clientUserIdStr\":\"" + clientUserIdStr + "\",\"email\":\"" + user[1]
				+ "\",\"status\":\"" + user[2] + "\",\"inviteUrl\":\"" + SERVICE + "associateVPPUserWithITSAccount?inviteCode=" + user[0]
				+ "\"" + (withLicences ? ",\"licenses\":[" + list + "]" : "") + "}";
	}

	private String licence(String[] licence)
	{
		String holder = licence[2] == null ? "" : ",\"clientUserIdStr\":\"" + licence[2] + "\",\"userId\":\"" + users.get(licence[2])[0] + "\"";
		return "{\"licenseId\":\"" + licence[0] + "\",\"adamId\":\"" + licence[1] + "\",\"productTypeId\":7,\"productTypeName\":\"Software\","
				+ "\"pricingParam\":\"STDQ\",\"isIrrevocable\":false,\"status\":\"" + (licence[2] == null ? "Available" : "Associated") + "\""
				+ holder + "}";
	}

	private static String error(int number, String message)
	{
		return "{\"status\":-1,\"errorNumber\":" + number + ",\"errorMessage\":\"" + message + "\"}";
	}

	/** The value of a plain field of the JSON request (text, number or boolean), or null. */
	static String field(String json, String name)
	{
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return matcher.find() && !matcher.group(1).equals("null") ? matcher.group(1) : null;
	}

	private static byte[] bytes(String json)
	{
		return json.getBytes(StandardCharsets.UTF_8);
	}
}
