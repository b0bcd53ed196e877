/*
 * Reads the bundle identifier from an iOS app archive and builds the XML property list a device
 * needs to download that archive. The reader streams the ZIP entries and buffers into memory the
 * first entry whose path has exactly three segments and ends in Info.plist, ignoring case. It then
 * parses those bytes with the plist library. The writer fills placeholder tokens in a fixed XML
 * template. The two methods share only constants and the logger, so they can be called in any
 * order.
 */
package com.tornebex.smartman.tools;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.tornebex.smartman.data.bo.exception.IPAParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class IOSIPATools {

	private static Logger logger = Logger.getLogger(IOSIPATools.class);
	private final static String INFO_PLIST_NAME = "Info.plist";
	private final static String KEY_BUNDLE_IDENTIFIER = "CFBundleIdentifier";

	private static final String PLACEHOLDER_LINK_TO_IPA = "_IPALINK_";
	private static final String PLACEHOLDER_BUNDLE_IDENTIFIER = "_BUNDLEIDENTIFIER_";
	private static final String PLACEHOLDER_BUNDLE_VERSION = "_BUNDLEVERSION_";
	private static final String PLACEHOLDER_BUNDLE_NAME = "_BUNDLENAME_";

	/**
	 * Fixed XML with four placeholder tokens that createDownloadPlist swaps for escaped values; it
	 * describes a single item with one software-package asset and its metadata.
	 */
	private static String DOWNLOAD_PLIST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
			+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
			+ "<plist version=\"1.0\">" + "<dict> " + "<key>items</key> "
			+ "<array>  " + "<dict>   " + "<key>assets</key>   " + "<array>    "
			+ "<dict>     " + "<key>kind</key>     "
			+ "<string>software-package</string>     " + "<key>url</key>     "
			+ "<string>" + PLACEHOLDER_LINK_TO_IPA + "</string>    " + "</dict>   " + "</array>   "
			+ "<key>metadata</key>   " + "<dict>    "
			+ "<key>bundle-identifier</key>    " + "<string>" + PLACEHOLDER_BUNDLE_IDENTIFIER
			+ "</string>    " + "<key>bundle-version</key>    " + "<string>"
			+ PLACEHOLDER_BUNDLE_VERSION + "</string>    " + "<key>kind</key>    "
			+ "<string>software</string>    " + "<key>title</key>    " + "<string>"
			+ PLACEHOLDER_BUNDLE_NAME + "</string>   </dict>  </dict> </array></dict></plist>";

	/**
	 * Reads given IPA file and extracts the bundle-identifier.
	 */
	public String getBundleIdentifierFromIPA(InputStream in)
			throws IPAParseException {

		// Stays null unless a matching entry is found; the check after the loop turns that case
		// into an IPAParseException.
		byte[] plistContent = null;
		// open ZIP library
		ZipInputStream zis = new ZipInputStream(in);
		ZipEntry entry = null;
		try {
			// iterate over all ZIP entries
			while ((entry = zis.getNextEntry()) != null) {

				// check if ZIP entry is interesting
				// we need the Info.plist file
				// example: Payload/Go Outside.app/Info.plist
				String[] splitted = entry.getName().split("/");
				// A nested path such as Payload/X.app/Frameworks/Y/Info.plist splits into 5
				// segments and is skipped; only app-level entries qualify.
				if (splitted.length != 3) {
					continue;
				}

				// The file name match ignores case, so info.plist also qualifies.
				if (splitted[2].equalsIgnoreCase(INFO_PLIST_NAME)) {
					logger.debug("unzipping ipa entry \"" + entry.getName()
							+ "\"");
				} else {
					continue;
				}
				// read content of ZIP entry
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int size;
				// ZipInputStream.read returns -1 at the end of the current entry rather than the
				// whole archive, so only the Info.plist bytes are copied.
				while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, size);
				}
				baos.flush();
				baos.close();

				// save this content for further processing
				plistContent = baos.toByteArray();
				// Stops at the first match; any later Info.plist entries are never read.
				break;
			}
		} catch (IOException e) {
			// I/O errors while unzipping are wrapped, so callers only ever see IPAParseException.
			throw new IPAParseException("could not unzip IPA file", e);
		}

		if (plistContent == null) {
			throw new IPAParseException("could not find \""
					+ INFO_PLIST_NAME + "\"");
		}

		// now process plist content
		try {
			// The cast requires the plist root to be a dictionary; any parse or cast failure lands
			// in the catch below.
			NSDictionary rootDict = (NSDictionary) PropertyListParser
					.parse(plistContent);
			String bundleIdentifier = rootDict.objectForKey(
					KEY_BUNDLE_IDENTIFIER).toString();

			if (bundleIdentifier == null) {
				throw new IPAParseException("could not find key \""
						+ KEY_BUNDLE_IDENTIFIER + "\" in \"" + INFO_PLIST_NAME
						+ "\"");
			}

			return bundleIdentifier;
		} catch (Exception e) {
			// Every exception raised inside the try, including the one thrown above, is rewrapped
			// with this message.
			throw new IPAParseException("could not parse binary plist format", e);
		}
	}

	/**
	 * Creates download plist for given link to IPA and bundle-identifier.
	 */
	public byte[] createDownloadPlist(String ipaLink, String bundleIdentifier,
			String bundleName, String bundleVersion) {

		logger.info("creating plist for identifier=\"" + bundleIdentifier
				+ "\" and ipa link=\"" + ipaLink + "\"");

		String ret = DOWNLOAD_PLIST_TEMPLATE;

		// The link is escaped by hand with replaceAll; '&', '<' and '>' have no special meaning as
		// regex patterns, so each is matched literally.
		String ipaLinkEncoded = ipaLink;
		// The ampersand must be escaped first; otherwise the "&" in the "&lt;" and "&gt;" produced
		// next would be escaped a second time.
		ipaLinkEncoded = ipaLinkEncoded.replaceAll("&", "&amp;");
		ipaLinkEncoded = ipaLinkEncoded.replaceAll("<", "&lt;");
		ipaLinkEncoded = ipaLinkEncoded.replaceAll(">", "&gt;");
		
		ret = ret.replace(PLACEHOLDER_LINK_TO_IPA, ipaLinkEncoded);
		// The other three values go through commons-lang escapeXml, which also escapes double
		// quotes and apostrophes.
		ret = ret.replace(PLACEHOLDER_BUNDLE_IDENTIFIER, StringEscapeUtils.escapeXml(bundleIdentifier));
		ret = ret.replace(PLACEHOLDER_BUNDLE_NAME, StringEscapeUtils.escapeXml(bundleName));
		ret = ret.replace(PLACEHOLDER_BUNDLE_VERSION, StringEscapeUtils.escapeXml(bundleVersion));

		try {
			// UTF-8 matches the encoding declared at the head of the template; the fallback uses
			// the platform default charset instead.
			return ret.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("could not create download plist, UTF-8 encoding unavailable", e);
			return ret.getBytes();
		}
	}
}
