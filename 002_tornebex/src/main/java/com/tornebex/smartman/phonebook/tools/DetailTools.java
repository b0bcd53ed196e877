/*
 * Defines short codes for contact detail property types and static helpers that clean up imported
 * values: they normalize phone numbers, make header names unique, split names into parts, and
 * flatten text.
 */
package com.tornebex.smartman.phonebook.tools;

import java.util.HashSet;

public class DetailTools
{
  public static final String PROPTYPE_NAME = "N";
  public static final String PROPTYPE_EMAIL = "E";
  public static final String PROPTYPE_PHONE = "P";
  public static final String PROPTYPE_PHONE_DISPLAY = "PD";
  public static final String PROPTYPE_COMPANY = "C";
  public static final String PROPTYPE_LOCATION = "L";
  public static final String PROPTYPE_ADDRESS = "A";

  /**
   * Removes every non-digit and keeps a leading plus. With a plus, "(0)" is dropped first: "+49
   * (0)30 123-45" becomes "+493012345".
   */
  public static String correctPhonenumber( String val )
  {
    if ( val == null || val.length() < 2 ) { return ""; }

    val = val.trim();

    if ( val.length() == 0 ) { return ""; }

    boolean startingPlus = false;
    if ( val.charAt( 0 ) == '+' )
    {
      startingPlus = true;
      val = val.substring( 1 );
      val = val.replace( "(0)", "" );
    }

    val = val.replaceAll( "[^0123456789]*", "" );

    if ( startingPlus )
    {
      val = "+" + val;
    }

    return val;
  }

  /**
   * Appends a running counter until each name is unique, changing the input array as well:
   * "a","a","a" becomes "a","a0","a01".
   */
  public static String[] checkHeadersForDuplicates( String[] headers )
  {
    String[] ret = new String[headers.length];

    HashSet<String> set = new HashSet<String>();

    for ( int i = 0 ; i < headers.length ; i++ )
    {
      int cnt = 0;
      while ( set.contains( headers[i] ) )
      {
        headers[i] = headers[i] + cnt;
        cnt++;
      }
      set.add( headers[i] );
      ret[i] = headers[i];
    }

    return ret;
  }

  /**
   * Splits on spaces and hyphens and pads with empty strings: "Ann Lee-Ray" with 2 parts gives
   * {"Ann","Lee"}, and a null name gives all empty strings.
   */
  public static String[] splitNameToParts( String name, int parts )
  {
    String[] ret = new String[parts];

    for ( int i = 0 ; i < ret.length ; i++ )
    {
      ret[i] = "";
    }

    if ( name != null )
    {
      String[] split = name.split( "[ -]" );
      for ( int i = 0 ; i < split.length && i < ret.length ; i++ )
      {
        ret[i] = split[i];
      }
    }

    return ret;
  }

  public static String escapeString( String val )
  {
    if ( val == null ) { return null; }

    val = val.replaceAll( "\n", " " );
    val = val.replaceAll( "\r", " " );
    val = val.replaceAll( "\t", " " );
    // Line breaks and tabs become spaces, and each single quote is doubled, the form a quoted SQL
    // string literal expects: "it's" becomes "it''s".
    val = val.replaceAll( "'", "''" );

    return val;
  }
}
