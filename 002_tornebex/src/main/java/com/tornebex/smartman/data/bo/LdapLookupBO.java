package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.LdapLookupException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LdapLookupBO {
	
	private static final Log logger = LogFactory.getLog(LdapLookupBO.class.getPackage().getName());
	
	private static final String LDAP = "ldap://";
	private static final String LDAPS = "ldaps://";
	
	private static final String COMMON_NAME = "CN";
	
	private static final String DISTINGUISHED_NAME = "DN";
	
	private static final String SAMACCOUNTNAME = "sAMAccountName";
	
	private static final String OBJECT_GUID = "objectGUID";
	private static final String OBJECT_GUID_2 = "GUID";
	private static final String OBJECT_GUID_3 = "entryUUID";
	private static final String OBJECT_GUID_4 = "dominounid";
	private static final String OBJECT_GUID_5 = "orclGuid";
	private static final String OBJECT_GUID_6 = "ibm-entryUuid";
	
	private static final String TOKEN_GROUPS = "tokenGroups";
	
	private static final String MEMBEROF = "memberOf";
	private static final String GROUPMEMBERSHIP = "groupMembership";
	
	private LdapContext ctx;
	
	private LdapServerConfig config;
	
	public LdapServerConfig[] getConfiguredServers(Integer customerId) {
		try {
			Customer customer = (new CustomerBO()).getDetailed(customerId);
			Map<Integer, LdapServerConfig> tmp = customer.getLdapServerConfigs();
			return tmp.values().toArray(new LdapServerConfig[tmp.values().size()]);
		}
		catch (Exception e) {
			logger.error("could not load ldap configs for customer", e);
		}
		return null;
	}
	
	public LdapContext connect(LdapServerConfig config) throws LdapLookupException {
		this.config = config;
		try {
			ctx = connect(config.getPrimaryUrl(), config.getLookupUser(), config.getLookupPassword());
			return ctx;
		}
		catch (NamingException e) {
			logger.warn("could not connect to ldap on primary url for ldap=\"" + config + "\"", e);
		
			if ((config.getBackupUrl() != null) && (!LDAP.equalsIgnoreCase(config.getBackupUrl())) && (!LDAPS.equalsIgnoreCase(config.getBackupUrl()))) {
				logger.info("trying backup url instead");
				try {
					ctx = connect(config.getBackupUrl(), config.getLookupUser(), config.getLookupPassword());
					return ctx;
				}
				catch (NamingException e1) {
					logger.warn("could not connect to ldap on backup url for ldap=\"" + config + "\"", e1);
				
					throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e1.getMessage());
				}
			}
			throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
		}
	}
	
	private LdapContext connect(String url, String username, String password) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.PROVIDER_URL, url);
	    env.put("java.naming.ldap.attributes.binary", "objectGUID GUID tokenGroups");
		if (url.startsWith("ldaps")) {
			env.put("java.naming.ldap.factory.socket", LdapSSLSocketFactory.class.getName());
		}
		
		return new InitialLdapContext(env, null);
	}
	
	public void close() throws LdapLookupException {
		try {
			if (ctx != null) {
				ctx.close();
			}
		}
		catch (NamingException e) {
			throw new LdapLookupException("could not close connection", e);
		}
	}
	
	private LdapLookupResult createResultFromProps(SearchResult searchResult) throws NamingException {
		LdapLookupResult result = new LdapLookupResult();
		result.setDistinguishedName(searchResult.getNameInNamespace());
		NamingEnumeration<? extends Attribute> props = searchResult.getAttributes().getAll();
		while (props.hasMoreElements()) {
			Attribute prop = props.next();
			if ((prop.size() != 1) && (! (prop.getID().equalsIgnoreCase(COMMON_NAME) || prop.getID().equalsIgnoreCase(MEMBEROF) || prop.getID().equalsIgnoreCase(TOKEN_GROUPS) || prop.getID().equalsIgnoreCase(GROUPMEMBERSHIP)))) {
				logger.warn("ignoring attribute "+ prop.getID() + " because it contains more than one value");
				continue;
			}
			
			if ((config.getAlternativeGUID() == null) || (config.getAlternativeGUID().length() == 0)) {
				if (prop.getID().equalsIgnoreCase(OBJECT_GUID) || prop.getID().equalsIgnoreCase(OBJECT_GUID_2)) {
					byte[] tmp = (byte[]) prop.get();
					String guidString = convertGuidToString(tmp);
					result.setGuid(guidString);
				}
				else if (prop.getID().equalsIgnoreCase(OBJECT_GUID_3) || prop.getID().equalsIgnoreCase(OBJECT_GUID_4) || prop.getID().equalsIgnoreCase(OBJECT_GUID_5) || prop.getID().equalsIgnoreCase(OBJECT_GUID_6)) {
					result.setGuid((String) prop.get());
				}
			}
			else {
				result.setGuidField(config.getAlternativeGUID());
				if (prop.getID().equalsIgnoreCase(config.getAlternativeGUID())) {
					result.setGuid((String) prop.get());
				}
			}
			
			if (prop.getID().equalsIgnoreCase(COMMON_NAME)) {
				result.setCommonName((String) prop.get());
			}
			else if (prop.getID().equalsIgnoreCase(SAMACCOUNTNAME)) {
				result.setSAMAccountName((String) prop.get());
			}
			else if (prop.getID().equalsIgnoreCase(MEMBEROF)) {
				for (int i = 0; i < prop.size(); i++) {
					result.addMemberOfGroups((String) prop.get(i));
				}
			}
			else if (prop.getID().equalsIgnoreCase(TOKEN_GROUPS)) {
				for (int i = 0; i < prop.size(); i++) {
					String sid = binarySidToStringSid((byte[]) prop.get(i));
					String grpDn = getGroupDNBySid(sid);
					if (grpDn != null) {
						result.addMemberOfGroups(grpDn);
					}
				}
			}
			else if (prop.getID().equalsIgnoreCase(GROUPMEMBERSHIP)) {
				for (int i = 0; i < prop.size(); i++) {
					result.addMemberOfGroups((String) prop.get(i));
				}
			}
			
			if (config.getFieldsPhonenumbers().contains(prop.getID())) {
				result.addPhonenumber(prop.getID(), (String) prop.get());
			}
			if (config.getFieldsEmailAdresses().contains(prop.getID())) {
				result.addEmailAddress(prop.getID(), (String) prop.get());
			}
			if (config.getFieldsUsernames().contains(prop.getID())) {
				result.addUsername(prop.getID(), (String) prop.get());
			}
			if (config.getFieldsOther().contains(prop.getID())) {
				result.addOtherField(prop.getID(), (String) prop.get());
			}
		}
		
		String searchFilter = "(&(objectClass=groupOfNames)(member={0}))";
		SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(new String[] { "" });
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        try {
			NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, new Object[] { searchResult.getNameInNamespace() }, searchControls);

			while (results.hasMoreElements()) {
				SearchResult groupResult = results.next();
				result.addMemberOfGroups(groupResult.getNameInNamespace());
			}
		}
		catch (NamingException e) {
			logger.warn("could not query group memberships", e);
		}

        return result;
	}

	private String getGroupDNBySid(String sid) throws NamingException {
		String groupSearchFilter = "(|(objectSid=" + sid + "))";
		SearchControls groupsSearchCtls = new SearchControls();
		groupsSearchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		groupsSearchCtls.setReturningAttributes(new String[] { COMMON_NAME });
		NamingEnumeration<SearchResult> groupResults = ctx.search(config.getLookupSearchBase(), groupSearchFilter, groupsSearchCtls);
		if (groupResults.hasMoreElements()) {
			SearchResult res = groupResults.next();
			return res.getNameInNamespace();
		}
		return null;
	}

	private LdapLookupResult getDetailedByDefaultGuid(String guid) throws LdapLookupException {
		try {
			byte[] tmp = convertStringToGuid(guid);
            Object[] filterArgs = new Object[] { guid, tmp };
            
            String searchFilter = null;
            switch (config.getType()) {
            case Domino:
            	searchFilter = "(|(" + OBJECT_GUID_4 +"={0}))";
            	break;
            case eDirectory:
            	searchFilter = "(|(" + OBJECT_GUID_2 +"={1}))";
            	break;
            default:
            	searchFilter = "(|(" + OBJECT_GUID +"={1})(" + 
            				OBJECT_GUID_2 +"={1})(" + 
            				OBJECT_GUID_3 +"={0})(" + 
            				OBJECT_GUID_4 +"={0})(" + 
            				OBJECT_GUID_5 +"={0})(" + 
            				OBJECT_GUID_6 +"={0}))";
            	break;
            }
            
            SearchControls searchControls = new SearchControls();
	        searchControls.setReturningAttributes(new String[] { DISTINGUISHED_NAME, "entryDN" });
	        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        
	        logger.debug("getting results with ldap lookup search base \"" + config.getLookupSearchBase() + "\" and filter \"" + searchFilter + "\" for guid \"" + guid + "\" with config=\"" + config + "\"");
	        NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, filterArgs, searchControls);

	        if (results.hasMoreElements()) {
	            SearchResult result = results.next();
	            LdapLookupResult tmpResult = createResultFromProps(result);
	            return getDetailedByDN(tmpResult.getDistinguishedName());
	        }
		}
		catch (Exception e) {
			throw new LdapLookupException("could not lookup entry from server=\"" + config + "\" with guid=\"" + guid + "\"", e);
		}
		
		return null;
	}

	public LdapLookupResult getDetailedByGuid(String guid, String guidField) throws LdapLookupException {
		logger.debug("getting ldap details for guid \"" + guid + "\" and guid field \"" + guidField + "\" with config=\"" + config + "\"");

		if ((guidField == null) || (guidField.length() == 0)) {
			return getDetailedByDefaultGuid(guid);
		}
		
		try {			
            String searchFilter = "(" + guidField + "={0})";
            
            SearchControls searchControls = new SearchControls();
	        searchControls.setReturningAttributes(new String[] { DISTINGUISHED_NAME, "entryDN" });
	        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        
	        logger.debug("getting results with ldap lookup search base \"" + config.getLookupSearchBase() + "\" and filter \"" + searchFilter + "\" for guid \"" + guid + "\" with config=\"" + config + "\"");
	        NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, new Object[] { guid }, searchControls);

	        if (results.hasMoreElements()) {
	            SearchResult result = results.next();
	            LdapLookupResult tmpResult = createResultFromProps(result);
	            return getDetailedByDN(tmpResult.getDistinguishedName());
	        }
		}
		catch (Exception e) {
			throw new LdapLookupException("could not lookup entry from server=\"" + config + "\" with guid=\"" + guid + "\" for guidField=\"" + guidField + "\"", e);
		}
		
		return null;
	}
	
	public LdapLookupResult getDetailedByDN(String dn) throws LdapLookupException {
		try {
			String searchFilter = "(objectClass=*)";
			SearchControls searchControls = new SearchControls();
	        searchControls.setReturningAttributes(createResultAttributes());
	        searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
	        
	        String escapedDn = shortenDn(dn);
	        escapedDn = escapedDn.replaceAll("\\\\", "\\\\\\\\");
	        escapedDn = escapedDn.replaceAll("\\/", "\\\\\\/");
	        
	        logger.debug("getting result for DN \"" + dn + "\" with escaped DN \"" + escapedDn + "\" with config=\"" + config + "\"");
	        NamingEnumeration<SearchResult> results = ctx.search(escapedDn, searchFilter, searchControls);

	        if (results.hasMoreElements()) {
	            SearchResult result = results.next();
	            LdapLookupResult ret = createResultFromProps(result);
	            logger.debug("found ldap result=\"" + ret + "\" for dn=\"" + dn + "\" with config=\"" + config + "\"");
	            return ret;
	        }
		}
		catch (NameNotFoundException | InvalidNameException e) {
			logger.warn("entry with DN \"" + dn + "\" not found, reason: " + e.getMessage());
		}
		catch (NamingException e) {
			throw new LdapLookupException("could not query entry with DN \"" + dn + "\"", e);
		}

        return null;
	}
	
	public LdapLookupResult[] getList(LdapLookupSearchFilter filter) throws LdapLookupException {
		if (filter == null) {
			throw new LdapLookupException("filter must not be null");
		}
		
		String searchFilter = createSearchString(filter);
		
		SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(new String[] { DISTINGUISHED_NAME, "entryDN" });
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {
			NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, searchControls);
			List<LdapLookupResult> lookupResults = new ArrayList<LdapLookupResult>();

			while (results.hasMoreElements()) {
				SearchResult result = results.next();
				LdapLookupResult tmp = createResultFromProps(result);
				lookupResults.add(getDetailedByDN(tmp.getDistinguishedName()));
			}
			
			return lookupResults.toArray(new LdapLookupResult[lookupResults.size()]);
		}
		catch (NameNotFoundException e) {
			logger.info("could not find entries of server=\"" + config + "\" with filter=\"" + filter + "\", reason: " + e.getMessage());
			return new LdapLookupResult[0];
		}
		catch (NamingException e) {
			throw new LdapLookupException("could not lookup entries from server=\"" + config + "\" with filter=\"" + filter + "\"", e);
		}
	}

	private String createSearchString(LdapLookupSearchFilter filter) {
		if (filter == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("(&(|(objectCategory=person)(objectClass=organizationalPerson)(objectClass=inetOrgPerson))");
		if ((filter.getCommonName() != null) && (filter.getCommonName().length() > 0)) {
			sb.append("(" + COMMON_NAME + "=" + escapeFilterValue(filter.getCommonName()) + ")");
		}
		if ((filter.getSAMAccountName() != null) && (filter.getSAMAccountName().length() > 0)) {
			sb.append("(" + SAMACCOUNTNAME + "=" + escapeFilterValue(filter.getSAMAccountName()) + ")");
		}
		if ((filter.getPhonenumber() != null) && (filter.getPhonenumber().length() > 0)) {
			sb.append("(|");
			for (String field : config.getFieldsPhonenumbers()) {
				sb.append("(" + field + "=" + escapeFilterValue(filter.getPhonenumber()) + ")");
			}
			sb.append(")");
		}
		if ((filter.getEmailAddress() != null) && (filter.getEmailAddress().length() > 0)) {
			sb.append("(|");
			for (String field : config.getFieldsEmailAdresses()) {
				sb.append("(" + field + "=" + escapeFilterValue(filter.getEmailAddress()) + ")");
			}
			sb.append(")");
		}
		if ((filter.getUsername() != null) && (filter.getUsername().length() > 0)) {
			sb.append("(|");
			for (String field : config.getFieldsUsernames()) {
				sb.append("(" + field + "=" + escapeFilterValue(filter.getUsername()) + ")");
			}
			sb.append(")");
		}
		
		sb.append(")");
		return sb.toString();
	}
	
	// escapes characters that would change the filter structure; '*' stays usable as wildcard
	private String escapeFilterValue(String filter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filter.length(); i++) {
			char curChar = filter.charAt(i);
			switch (curChar) {
			case '\\':
				sb.append("\\5C");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(curChar);
				break;
			}
		}
		return sb.toString();
	}

	private String[] createResultAttributes() {
		List<String> attribs = new ArrayList<String>();
		attribs.add(OBJECT_GUID);
		attribs.add(OBJECT_GUID_2);
		attribs.add(OBJECT_GUID_3);
		attribs.add(OBJECT_GUID_4);
		attribs.add(OBJECT_GUID_5);
		attribs.add(OBJECT_GUID_6);
		attribs.add(COMMON_NAME);
		attribs.add(DISTINGUISHED_NAME);
		attribs.add(SAMACCOUNTNAME);
		attribs.add(MEMBEROF);
		attribs.add(TOKEN_GROUPS);
		attribs.add(GROUPMEMBERSHIP);
		for (String field : config.getFieldsPhonenumbers()) {
			attribs.add(field);
		}
		for (String field : config.getFieldsEmailAdresses()) {
			attribs.add(field);
		}
		for (String field : config.getFieldsUsernames()) {
			attribs.add(field);
		}
		for (String field : config.getFieldsOther()) {
			attribs.add(field);
		}
		return attribs.toArray(new String[attribs.size()]);
	}
	
	private String convertGuidToString(byte[] guid) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append(addLeadingZero(guid[3] & 0xFF));
		sb.append(addLeadingZero(guid[2] & 0xFF));
		sb.append(addLeadingZero(guid[1] & 0xFF));
		sb.append(addLeadingZero(guid[0] & 0xFF));
		sb.append("-");
		sb.append(addLeadingZero(guid[5] & 0xFF));
		sb.append(addLeadingZero(guid[4] & 0xFF));
		sb.append("-");
		sb.append(addLeadingZero(guid[7] & 0xFF));
		sb.append(addLeadingZero(guid[6] & 0xFF));
		sb.append("-");
		sb.append(addLeadingZero(guid[8] & 0xFF));
		sb.append(addLeadingZero(guid[9] & 0xFF));
		sb.append("-");
		sb.append(addLeadingZero(guid[10] & 0xFF));
		sb.append(addLeadingZero(guid[11] & 0xFF));
		sb.append(addLeadingZero(guid[12] & 0xFF));
		sb.append(addLeadingZero(guid[13] & 0xFF));
		sb.append(addLeadingZero(guid[14] & 0xFF));
		sb.append(addLeadingZero(guid[15] & 0xFF));
		sb.append("}");
		
		return sb.toString();
	}
	
	private String binarySidToStringSid(byte[] sid) {
		String strSID = "";
		// add SID revision level
		strSID = "S";
		long version = sid[0];
		strSID = strSID + "-" + Long.toString(version);
		// get identifier authority value
		long authority = sid[4];
		for (int i = 0; i < 4; i++) {
			authority <<= 8;
			authority += sid[4+i] & 0xFF;
		}
		strSID = strSID + "-" + Long.toString(authority);
		// iterate all sub authorities
		long count = sid[2];
		count <<= 8;
		count += sid[1] & 0xFF;
		for (int j=0;j<count;j++) {
			long rid = sid[11+(j*4)] & 0xFF;
			for (int k=1;k<4;k++) {
			rid <<= 8;
			rid += sid[11-k+(j*4)] & 0xFF;
			}
			strSID = strSID + "-" + Long.toString(rid);
		}
		return strSID;
	}
	
	private String addLeadingZero(int k) {
		return k <= 0xF ? "0" + Integer.toHexString(k) : Integer.toHexString(k);
	}

	private byte[] convertStringToGuid(String input) throws Exception {
		try {
			byte[] ret = new byte[16];
			
			String text = input;
			text = text.replaceAll("\\{", "");
			text = text.replaceAll("\\}", "");
			text = text.replaceAll("-", "");
			
			ret[3] = (byte) Integer.parseInt(text.substring(0, 2), 16);
			ret[2] = (byte) Integer.parseInt(text.substring(2, 4), 16);
			ret[1] = (byte) Integer.parseInt(text.substring(4, 6), 16);
			ret[0] = (byte) Integer.parseInt(text.substring(6, 8), 16);
			ret[5] = (byte) Integer.parseInt(text.substring(8, 10), 16);
			ret[4] = (byte) Integer.parseInt(text.substring(10, 12), 16);
			ret[7] = (byte) Integer.parseInt(text.substring(12, 14), 16);
			ret[6] = (byte) Integer.parseInt(text.substring(14, 16), 16);
			ret[8] = (byte) Integer.parseInt(text.substring(16, 18), 16);
			ret[9] = (byte) Integer.parseInt(text.substring(18, 20), 16);
			ret[10] = (byte) Integer.parseInt(text.substring(20, 22), 16);
			ret[11] = (byte) Integer.parseInt(text.substring(22, 24), 16);
			ret[12] = (byte) Integer.parseInt(text.substring(24, 26), 16);
			ret[13] = (byte) Integer.parseInt(text.substring(26, 28), 16);
			ret[14] = (byte) Integer.parseInt(text.substring(28, 30), 16);
			ret[15] = (byte) Integer.parseInt(text.substring(30, 32), 16);
			
			return ret;
		}
		catch (Exception e) {
			throw new Exception("could not convert string \"" + input + "\" to binary guid", e);
		}
	}
	
	private String shortenDn(String dn) throws LdapLookupException {
		String ldapUrl = null;
		try {
			Object obj = ctx.getEnvironment().get("java.naming.provider.url");
			if ((obj == null) || (!(obj instanceof String))) {
				throw new LdapLookupException("could not get ldap context url");
			}
			else {
				ldapUrl = (String) obj;
			}
		}
		catch (NamingException e) {
			throw new LdapLookupException("could not get ldap context url", e);
		}
		
		String shortendedDn = dn;
		int pos = ldapUrl.lastIndexOf("/");
		if (pos != -1) {
			ldapUrl = ldapUrl.substring(pos+1);
		}
		shortendedDn = shortendedDn.replace(ldapUrl, "");
		if (shortendedDn.endsWith(",")) {
			shortendedDn = shortendedDn.substring(0, shortendedDn.length() - 1);
		}
		return shortendedDn;
	}
	
}
