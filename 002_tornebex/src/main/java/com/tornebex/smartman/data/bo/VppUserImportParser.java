/*
 * Turns an uploaded byte array of semicolon-separated lines into one VppUserImportEntry per data
 * line, holding last name, first name, email address and an error code. parseImport decodes the
 * bytes, skips the header line and hands each remaining line to tokenize, which splits it with
 * CSV_PATTERN and strips optional quotes. A line that does not yield exactly three fields stays in
 * the result with error code -2, so callers can still report it by line number.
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

public class VppUserImportParser {

	private static final Log logger = LogFactory.getLog(InternalLdapUserImportParser.class);

	/**
	 * Three alternatives: a quoted field, an unquoted run of non-semicolon characters, or a lone
	 * semicolon standing for an empty field; each may also consume its trailing separator.
	 */
	private static final String CSV_PATTERN = "\"([^\"]+?)\";?|([^;]+);?|;";
	private static Pattern csvRE = Pattern.compile(CSV_PATTERN);
	private static final String CHARSET = "UTF-8";

	// count of needed entries and index in array
	private int TOKEN_COUNT = 3;
	/**
	 * Column positions within a line; TOKEN_COUNT is the exact number of fields a line must have.
	 */
	private int TOKEN_LASTNAME = 0;
	private int TOKEN_FIRSTNAME = 1;
	private int TOKEN_EMAIL_ADDRESS = 2;

	public List<VppUserImportEntry> parseImport(byte[] content) throws ImportException {
		logger.info("starting parser for vpp user import");
		List<VppUserImportEntry> entries = new ArrayList<VppUserImportEntry>();

		BufferedReader reader = null;

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(content);
			reader = new BufferedReader(new UnicodeReader(bais, CHARSET));
			String dataSet;
			// read first line and skip it -> contains only headers
			reader.readLine();
			int lineCnt = 1; // first line is 1
			while ((dataSet = reader.readLine()) != null) {
				lineCnt++;
				// The line counter starts at 1 for the header, so the first data line is numbered
				// 2. The entry is added and marked -1 before parsing, so every data line appears
				// in the result even when rejected; an empty line yields no tokens and ends as -2.
				VppUserImportEntry entry = new VppUserImportEntry(lineCnt);
				entries.add(entry);

				entry.setErrorCode(-1);

				String[] tokens = tokenize(dataSet);

				if (tokens.length != TOKEN_COUNT) {
					logger.warn("skipping line " + lineCnt + ", does not have the correct token count (expected " + TOKEN_COUNT + ", found " + tokens.length + ")");
					entry.setErrorCode(-2);
					continue;
				}

				entry.setLastName(tokens[TOKEN_LASTNAME]);

				entry.setFirstName(tokens[TOKEN_FIRSTNAME]);

				entry.setEmailAddress(tokens[TOKEN_EMAIL_ADDRESS]);

				entry.setErrorCode(0);
			}
		} catch (IOException e) {
			throw new ImportException("could not read import data", e);
		} finally {
			try {
				// A close failure is only logged, so the entries already read are still returned.
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				logger.warn("could not close BufferedReader", e);
			}
		}

		logger.info("parsed " + entries.size() + " vpp user entries");

		return entries;
	} // end parseImport

	private String[] tokenize(String line) {
		List<String> list = new ArrayList<String>();
		// Example: "a;b;" becomes "a;b;;", which matches "a;", "b;" and ";" and gives three
		// tokens, the last one empty; without the extra separator only two would be found.
		if (line.endsWith(";")) {
			// to get the last empty token...
			line += ";";
		}
		Matcher m = csvRE.matcher(line);
		while (m.find()) {
			String match = m.group();
			if (match == null) {
				break;
			}
			if (match.endsWith(";")) {
				match = match.substring(0, match.length() - 1);
			}
			if (match.startsWith("\"")) {
				// Only a quoted field starts with a quote; its closing quote may be missing, so
				// the last character is cut only when it is a quote.
				int end = (match.length() > 1 && match.endsWith("\"")) ? match.length() - 1 : match.length();
				match = match.substring(1, end);
			}
			// Trimming happens after the quotes are removed, so spaces inside quotes are dropped
			// too.
			match = match.trim();
			list.add(match);
		}
		return list.toArray(new String[list.size()]);
	} // end tokenize

} // end VppUserImportParser
