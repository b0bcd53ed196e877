/*
 * Turns an uploaded byte array of semicolon-separated user rows into one
 * InternalLdapUserImportEntry per data line, read as UTF-8 with the header line skipped. Each line
 * goes through tokenize, which splits it with a regex and strips trailing semicolons, surrounding
 * quotes and whitespace. Rows with exactly eight fields are copied into the entry by fixed column
 * positions. The error code on each entry records how far parsing got: -1 while in progress, -2
 * for a wrong field count, 0 when every field was set.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.tools.UnicodeReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InternalLdapUserImportParser {
	private static final long serialVersionUID = -1298804830706027793L;

	private static final Log logger = LogFactory.getLog(InternalLdapUserImportParser.class);

	/**
	 * Three alternatives: a quoted field with an optional trailing semicolon, an unquoted run with
	 * an optional semicolon, or a lone semicolon, which stands for an empty field such as the
	 * middle one in "a;;b".
	 */
	private static final String CSV_PATTERN = "\"([^\"]+?)\";?|([^;]+);?|;";
	private static Pattern csvRE = Pattern.compile(CSV_PATTERN);

	private static final String CHARSET = "UTF-8";

	/**
	 * Column positions in a row. A row must have exactly TOKEN_COUNT fields, and the email column
	 * comes before the phone column.
	 */
	private int TOKEN_COUNT = 8;
	private int TOKEN_LOGINNAME = 0;
	private int TOKEN_LASTNAME = 1;
	private int TOKEN_FIRSTNAME = 2;
	private int TOKEN_EMAIL_ADDRESS = 3;
	private int TOKEN_PHONENUMBER = 4;
	private int TOKEN_GROUP1 = 5;
	private int TOKEN_GROUP2 = 6;
	private int TOKEN_GROUP3 = 7;

	/**
	 * parse internal ldap user import
	 * 
	 * @param content
	 *            import
	 * @return list of InternalLdapUserImportEntry's
	 * @throws ImportException
	 *             if was not able to parse import
	 */
	public List<InternalLdapUserImportEntry> parseImport(byte[] content) throws ImportException {
		logger.info("starting parser for internal ldap user import");
		List<InternalLdapUserImportEntry> entries = new ArrayList<InternalLdapUserImportEntry>();
		BufferedReader reader = null;

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(content);
			reader = new BufferedReader(new UnicodeReader(bais, CHARSET));

			String dataSet, tokens[];
			InternalLdapUserImportEntry entry;

			// Starts at 1 for the skipped header, so the first data line gets 2 and each entry
			// carries its real line number in the file.
			int lineCnt = 1;

			// drop first line as we have no use for the headers
			reader.readLine();

			while ((dataSet = reader.readLine()) != null) {
				lineCnt++;

				// The entry is added before any check, so rejected lines also appear in the result
				// with a nonzero error code.
				entry = new InternalLdapUserImportEntry(lineCnt);
				entries.add(entry);
				entry.setErrorCode(-1);

				tokens = tokenize(dataSet);
				// An empty line yields no regex matches, so it has 0 tokens and is marked -2.
				if (tokens.length != TOKEN_COUNT) {
					logger.warn("skipping line " + lineCnt
					        + ", does not have the correct token count (expected " + TOKEN_COUNT
					        + ", found " + tokens.length + ")");
					entry.setErrorCode(-2);
					continue;
				}

				entry.setLoginName(tokens[TOKEN_LOGINNAME]);
				entry.setLastName(tokens[TOKEN_LASTNAME]);
				entry.setFirstName(tokens[TOKEN_FIRSTNAME]);
				entry.setPhoneNumber(tokens[TOKEN_PHONENUMBER]);
				entry.setEmailAddress(tokens[TOKEN_EMAIL_ADDRESS]);
				entry.setGroup1(tokens[TOKEN_GROUP1]);
				entry.setGroup2(tokens[TOKEN_GROUP2]);
				entry.setGroup3(tokens[TOKEN_GROUP3]);

				entry.setErrorCode(0);
			}
			logger.info("parsed " + entries.size() + " internal ldap user entries");
			return entries;
		} catch (IOException e) {
			throw new ImportException("could not read import data", e);
		} finally {
			// Close failures are only logged, so they never replace the result or an
			// ImportException already thrown.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				logger.warn("could not close BufferedReader", e);
			}
		}
	}

	/**
	 * split line into multiple tokens based on the regex pattern
	 * 
	 * @param line
	 *            data
	 * @return tokens
	 */
	private String[] tokenize(String line) {
		// Each regex match becomes one field in order. A quoted match keeps semicolons inside the
		// quotes, and an empty match from a lone ";" becomes "".
		List<String> list = new ArrayList<String>();

		// add trailing ;
		if (line.endsWith(";")) {
			// Doubling a trailing semicolon makes the empty last field count: "a;b;" becomes
			// "a;b;;", matched as "a;", "b;", ";" and giving 3 tokens instead of 2.
			line = new StringBuilder(line).append(";").toString();
		}

		Matcher m = csvRE.matcher(line);
		while (m.find()) {
			String match = m.group();
			if (match == null)
				break;

			// remove trailing ";"
			if (match.endsWith(";")) {
				match = match.substring(0, match.length() - 1);
			}

			// remove starting and trailing quotation
			if (match.length() > 1 && match.startsWith("\"") && match.endsWith("\"")) {
				match = match.substring(1, match.length() - 1);
			}

			// remove whitespaces
			match = match.trim();
			list.add(match);
		}

		return list.toArray(new String[list.size()]);
	}
}
