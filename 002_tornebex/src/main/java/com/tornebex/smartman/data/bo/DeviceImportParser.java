/*
 * Turns a byte array of semicolon-separated device rows into DeviceImportEntry objects, one for
 * each line after a header line that is skipped. Each line is split by tokenize, checked for
 * exactly eleven columns, copied into its entry by fixed column index and given an error code; bad
 * lines stay in the list with their code instead of stopping the parse. An IOException while
 * reading ends the whole import as an ImportException.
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

public class DeviceImportParser
{
	private static final long serialVersionUID = -1298804830706027793L;

	private static final Log logger = LogFactory.getLog(DeviceImportParser.class);

    /**
     * Three alternatives: a quoted field without inner quotes, an unquoted run without semicolons,
     * or a lone semicolon for an empty field; the first two may also consume their trailing
     * separator.
     */
    private static final String CSV_PATTERN = "\"([^\"]+?)\";?|([^;]+);?|;";

    private static Pattern csvRE = Pattern.compile(CSV_PATTERN);

    private static final String CHARSET = "UTF-8";

    /**
     * Number of columns in a data line, indexed by the TOKEN_ constants below from 0 to 10.
     */
    private int TOKEN_COUNT = 11;

    private int TOKEN_NAME = 0;
    private int TOKEN_DESCRIPTION = 1;
    private int TOKEN_TEMPLATE = 2;
    private int TOKEN_DEVICEGROUP = 3;
    private int TOKEN_PHONENUMBER = 4;
    private int TOKEN_EMAIL_ADDRESS = 5;
    private int TOKEN_OWNERSHIP = 6;
    private int TOKEN_LDAP_SERVER_ID = 7;
    private int TOKEN_LDAP_DN = 8;
    private int TOKEN_LDAP_FIELD_EMAIL = 9;
    private int TOKEN_LDAP_FIELD_USERNAME = 10;

    public DeviceImportParser()
    {
    }

    public List<DeviceImportEntry> parseImport(byte[] aData) throws ImportException
    {
        logger.info("starting parser for device import");

        List<DeviceImportEntry> entries = new ArrayList<DeviceImportEntry>();

        BufferedReader is = null;

        try
        {
            // The bytes are decoded through UnicodeReader with CHARSET; empty data gives null on
            // the first readLine and so an empty list.
            ByteArrayInputStream bais = new ByteArrayInputStream(aData);
            is = new BufferedReader(new UnicodeReader(bais, CHARSET));

            String dataSet;

            // First read is throwing away header line
            is.readLine();

            // Starts at 1 for the skipped header and is pre-incremented, so the first data line
            // gets number 2.
            int lineCnt = 1;
            while ((dataSet = is.readLine()) != null)
            {
                DeviceImportEntry entry = new DeviceImportEntry(++lineCnt);
                entries.add(entry);

                // Starts as UNKNOWN_ERROR and becomes OK only after every column has been copied.
                entry.setErrorCode(DeviceImportErrorCodes.UNKNOWN_ERROR);

                String[] tokens = tokenize(dataSet);
                // For example a line with ten columns is kept as an entry that carries only its
                // line number and TOKEN_COUNT_INVALID.
                if (tokens.length != TOKEN_COUNT)
                {
                    logger.warn("skipping line " + lineCnt
                                    + ", does not have the correct token count (expected " + TOKEN_COUNT + ", found "
                                    + tokens.length + ")");

                    entry.setErrorCode(DeviceImportErrorCodes.TOKEN_COUNT_INVALID);

                    continue;
                }

                entry.setName(tokens[TOKEN_NAME]);
                entry.setDescription(tokens[TOKEN_DESCRIPTION]);
                entry.setDevicegroup(tokens[TOKEN_DEVICEGROUP]);
                entry.setPhoneNumber(tokens[TOKEN_PHONENUMBER]);
                entry.setEmailAddress(tokens[TOKEN_EMAIL_ADDRESS]);
                entry.setTemplate(tokens[TOKEN_TEMPLATE]);

                entry.setLdapServerId(tokens[TOKEN_LDAP_SERVER_ID]);
                entry.setLdapDN(tokens[TOKEN_LDAP_DN]);
                entry.setLdapFieldEmail(tokens[TOKEN_LDAP_FIELD_EMAIL]);
                entry.setLdapFieldUserName(tokens[TOKEN_LDAP_FIELD_USERNAME]);

                entry.setErrorCode(DeviceImportErrorCodes.OK);

                // Ownership is matched case-insensitively: employee and company map to fixed
                // labels, while anything else keeps the copied fields but replaces OK with
                // OWNERSHIP_INVALID and leaves ownership null.
                if ("employee".equals(tokens[TOKEN_OWNERSHIP].toLowerCase()))
                	entry.setOwnership("Employee device");
                else if ("company".equals(tokens[TOKEN_OWNERSHIP].toLowerCase()))
                	entry.setOwnership("Corporate device");
                else
                	entry.setErrorCode(DeviceImportErrorCodes.OWNERSHIP_INVALID);
            }

            logger.info("parsed " + entries.size() + " device entries");

            return entries;
        }
        catch (IOException re)
        {
            throw new ImportException("could not read import data", re);
        }
        finally
        {
            // A close failure is only logged, so it cannot replace the returned list or the
            // ImportException.
            try
            {
                if (is != null)
                    is.close();
            }
            catch (Exception ex)
            {
                logger.warn("could not close BufferedReader", ex);
            }
        }
    }

    private String[] tokenize(String aCsvString)
    {

        List<String> list = new ArrayList<String>();

        // Appending one more separator lets a trailing empty field match the lone-semicolon
        // alternative: a;b; becomes a;b;; and yields a, b and an empty string instead of only a
        // and b.
        if (aCsvString.endsWith(";"))
            aCsvString += ";"; // to ease the use of the regexp pattern

        Matcher m = csvRE.matcher(aCsvString);
        while (m.find())
        {
            String match = m.group();

            if (match == null)
                break;
            // Drops the consumed separator, then strips one pair of enclosing quotes; for "x;y";z
            // the first match "x;y"; gives x;y, keeping the inner semicolon.
            if (match.endsWith(";"))
                match = match.substring(0, match.length() - 1);
            if (match.length() > 1 && match.startsWith("\"") && match.endsWith("\""))
            {
                match = match.substring(1, match.length() - 1);
            }
            // Trimming also turns fields made only of whitespace into empty strings.
            match = match.trim();

            list.add(match);
        }
         return list.toArray(new String[list.size()]);
    }
}
