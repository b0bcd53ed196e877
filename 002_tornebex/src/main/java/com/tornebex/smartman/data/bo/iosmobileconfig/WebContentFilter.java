/*
 * Models a web content filter payload and converts it to and from a property-list dictionary.
 * initFromDict fills the fields from a parsed dictionary. toDict writes them back after the shared
 * basic payload properties, adding a key only when its field is non-null. URL lists are held as
 * String arrays, and whitelisted bookmarks as a list of three-element arrays in the order URL,
 * bookmark path, title, which is the shape both methods use. main builds a profile holding one
 * filter and prints it, then parses a profile file from disk and prints that too.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebContentFilter extends Payload {

	/**
	 * Value the constructor sets as the payload type and that getSupportedPayloadType reports.
	 */
	public static final String PAYLOAD_TYPE = "com.apple.webcontent-filter";

	protected static final String KEY_AUTO_FILTER_ENABLED = "AutoFilterEnabled";
	protected static final String KEY_PERMITTED_URLS = "PermittedURLs";
	protected static final String KEY_WHITELISTED_BOOKMARKS = "WhitelistedBookmarks";
	protected static final String KEY_BLACKLISTED_URLS = "BlacklistedURLs";
	protected static final String KEY_URL = "URL";
	protected static final String KEY_BOOKMARK_PATH = "BookmarkPath";
	protected static final String KEY_TITLE = "Title";

	/**
	 * Kept as an NSNumber so that a parsed value is stored as it came; null means toDict leaves
	 * the key out.
	 */
	private NSNumber autoFilterEnabled;
	private String[] permittedURLs;
	private List<String[]> whitelistedBooksmarksList; // Array of String Arrays
														// with 3 entries each
														// of url, bookmarkpath,
														// title
	private String[] blacklistedURLs;

	public static void main(String[] args) throws Exception {
		MobileConfig newCfg = new MobileConfig();
		newCfg.setPayloadDisplayName("Exchange profile");
		newCfg.setPayloadOrganization("mdm");
		newCfg.setPayloadDescription("Exchange profile");
		newCfg.setPayloadVersion(1);

		newCfg.setPayloadIdentifier("mdm.eas.testdsl");
		newCfg.setPayloadRemovalDisallowed(true);
		ProfileRemovalPassword removalPwd = new ProfileRemovalPassword();
		removalPwd.setRemovalPassword("pwd");
		newCfg.setProfileRemovalPassword(removalPwd);

		WebContentFilter webCFilter = new WebContentFilter();
		webCFilter.setAutoFilterEnabled(true);
		
		List<String[]> whitelisted = new ArrayList<String[]>();

		whitelisted.add(new String[] { "http://www.google.de", "/test",
				"Google" });
		whitelisted.add(new String[] { "http://www.golem.de", "/test", "Golem" });

		String[] blacklist = { "http://www.computerbase.de",
				"http://www.chip.de" };

		String[] permittedlist = { "http://www.focus.de/",
				"http://www.heise.de" };

		webCFilter.setBlacklistedURLs(blacklist);
		webCFilter.setPermittedURLs(permittedlist);
		webCFilter.setWhitelistedBooksmarkList(whitelisted);

		newCfg.addWebContentFilter(webCFilter);

		System.out.println(newCfg.toPlist());

		// fromPlist takes a byte array, so the file is first copied into memory in 256-byte
		// chunks; read returns -1 at end of stream, which ends the loop.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		File file = new File("D:/ios7test.mobileconfig");
		InputStream in = new FileInputStream(file);
		int read = 0;
		byte[] buf = new byte[256];
		while ((read = in.read(buf)) != -1)
			baos.write(buf, 0, read);
		in.close();
		MobileConfig cfg = MobileConfig.fromPlist(baos.toByteArray());

		String xml = cfg.toPlist();
		System.out.println(xml);

	}

	/**
	 * Creates a new WebContentFilter object with the actual payload type,
	 * version as well as description and organization
	 */
	public WebContentFilter() {
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("Configures web content filter settings.");
		setPayloadOrganization("");
		setPayloadDisplayName("Web content filter");

		// Each instance gets a fresh random UUID in upper case. The identifier is the same text
		// with every hyphen turned into a dot, so a UUID shaped 8-4-4-4-12 becomes five
		// dot-separated groups; the "-" pattern has no special regex meaning.
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));

	}

	@Override
	protected void initFromDict(NSDictionary dict) throws Exception {
		// A missing key gives null and clears the flag; a value of another plist type makes the
		// cast throw ClassCastException.
		setAutoFilterEnabled((NSNumber) dict.objectForKey(KEY_AUTO_FILTER_ENABLED));

		NSArray permittedURLsArray = (NSArray) dict.objectForKey(KEY_PERMITTED_URLS);
		
		// An absent array leaves the field as it was. Each element becomes text through its
		// toString, so an array of n items gives a String array of length n.
		if (permittedURLsArray != null) {
			NSObject[] tmp = (permittedURLsArray).getArray();
			String[] permittedURLsTmp = new String[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				permittedURLsTmp[i] = tmp[i].toString();
			}
			setPermittedURLs(permittedURLsTmp);
		}

		NSArray whitelistedBookmarksArray = (NSArray) dict.objectForKey(KEY_WHITELISTED_BOOKMARKS);
		
		if (whitelistedBookmarksArray != null) {
			NSObject[] tmp = (whitelistedBookmarksArray).getArray();
			List<String[]> whitelistedBooksmarksList = new ArrayList<String[]>();
			for (int i = 0; i < tmp.length; i++) {
				// Each entry must be a dictionary with URL, BookmarkPath and Title. If a key is
				// missing, objectForKey returns null and the toString call throws
				// NullPointerException, which ends the whole read.
				NSDictionary tmpDict = (NSDictionary) tmp[i];
				// Slots 0, 1 and 2 hold URL, path and title, the order toDict reads them in.
				String[] tmpNSStringArray = new String[3];
				tmpNSStringArray[0] = tmpDict.objectForKey(KEY_URL).toString();
				tmpNSStringArray[1] = tmpDict.objectForKey(KEY_BOOKMARK_PATH).toString();
				tmpNSStringArray[2] = tmpDict.objectForKey(KEY_TITLE).toString();

				whitelistedBooksmarksList.add(tmpNSStringArray);
			}
			setWhitelistedBooksmarkList(whitelistedBooksmarksList);
		}

		NSArray blacklistedURLsArray = (NSArray) dict.objectForKey(KEY_BLACKLISTED_URLS);
		
		if (blacklistedURLsArray != null) {
			NSObject[] tmp = (blacklistedURLsArray).getArray();
			String[] blacklistedURLsTmp = new String[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				blacklistedURLsTmp[i] = tmp[i].toString();
			}
			setBlacklistedURLs(blacklistedURLsTmp);
		}

	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		// The common payload keys go in first; the filter-specific keys follow only for fields
		// that are set.
		appendBasicPropsToDict(dict);

		if (autoFilterEnabled != null) {
			dict.put(KEY_AUTO_FILTER_ENABLED, autoFilterEnabled);
		}
		if (permittedURLs != null) {
			// Both URL lists are written as NSSet values, one NSString per array element.
			NSSet array = new NSSet();
			for (String token : permittedURLs) {
				array.addObject(new NSString(token));
			}
			dict.put(KEY_PERMITTED_URLS, array);
		}
		if (whitelistedBooksmarksList != null) {
			NSSet array = new NSSet();
			
			for (String[] bookmarkArray : whitelistedBooksmarksList) {
				// An entry of any other length, such as {url, path}, is dropped without error, so
				// the written list can be shorter than the stored one.
				if(bookmarkArray.length!=3){
					continue; // we need 3 values for every item (url, bookmarkpath, title)
				}
				NSDictionary bookmarkDict = new NSDictionary();
				bookmarkDict.put(KEY_URL, bookmarkArray[0]);
				bookmarkDict.put(KEY_BOOKMARK_PATH, bookmarkArray[1]);
				bookmarkDict.put(KEY_TITLE, bookmarkArray[2]);
				
				array.addObject(bookmarkDict);
			}
			
			dict.put(KEY_WHITELISTED_BOOKMARKS, array);
		}
		if (blacklistedURLs != null) {
			NSSet array = new NSSet();
			for (String token : blacklistedURLs) {
				array.addObject(new NSString(token));
			}
			dict.put(KEY_BLACKLISTED_URLS, array);
		}

		return dict;
	}

	/**
	 * Hands back the stored array itself, so a caller's edits show up in the next toDict; null
	 * when unset.
	 */
	public String[] getBlacklistedURLs() {
		if (blacklistedURLs != null) {
			return blacklistedURLs;
		}
		return null;
	}

	public void setBlacklistedURLs(String[] blacklistedURLs) {
		this.blacklistedURLs = blacklistedURLs;
	}

	public String[] getPermittedURLs() {
		if (permittedURLs != null) {
			return permittedURLs;
		}
		return null;
	}

	public void setPermittedURLs(String[] permittedURLs) {
		this.permittedURLs = permittedURLs;
	}

	public List<String[]> getWhitelistedBooksmarkList() {
		if (whitelistedBooksmarksList != null) {
			return whitelistedBooksmarksList;
		}
		return null;
	}

	public void setWhitelistedBooksmarkList(
			List<String[]> whitelistedBooksmarksList) {
		this.whitelistedBooksmarksList = whitelistedBooksmarksList;
	}

	/**
	 * Private overload that lets initFromDict store the parsed NSNumber, null included.
	 */
	private void setAutoFilterEnabled(NSNumber autoFilterEnabled) {
		this.autoFilterEnabled = autoFilterEnabled;
	}

	public void setAutoFilterEnabled(boolean autoFilterEnabled) {
		this.autoFilterEnabled = new NSNumber(autoFilterEnabled);
	}

	/**
	 * Returns null rather than false when the flag was never set or was absent from the parsed
	 * dictionary.
	 */
	public Boolean getAutoFilterEnabled() {
		if (autoFilterEnabled != null) {
			return autoFilterEnabled.boolValue();
		}
		return null;
	}

}
