/*
 * Settings for mapping imported fields onto contact details: which source fields become name,
 * email, phone, company, address, location or group, renames, detail ordering, a special-field
 * list with a mode, and a default group. Each is* check compares names case-insensitively and
 * returns false when the matching setting is null or empty, so an unset option never matches.
 */
package com.tornebex.smartman.phonebook.source;

import java.util.HashMap;

public class SourceOptions
{
  public static final short IGNORE_SPECIAL_FIELD_SETTING = 0;

  public static final short EXCLUDE_SPECIAL_FIELDS = 1;

  public static final short INCLUDE_SPECIAL_FIELDS_ONLY = 2;

  /**
   * Stays null until set, unlike the description, which starts as an empty string.
   */
  private String defaultGroupName = null;
  private String defaultGroupDescription = "";
  /**
   * Starts as an empty array rather than null, so isSpecialField finds no match until a list is
   * set.
   */
  private String[] specialFields = new String[0];
  /**
   * Tells how specialFields are applied, using one of the three constants above; it starts by
   * ignoring the list.
   */
  private short specialFieldMode = IGNORE_SPECIAL_FIELD_SETTING;

  private HashMap<String, String> fieldsToRename = null;
  /**
   * Maps a property key to its position; it must be set before getDetailPosition is called.
   */
  private HashMap<String, Integer> detailSorting = null;
  private String[] fieldsToUseAsName = null;
  private String fieldToUseAsCompany = null;
  private String fieldToUseAsAddress = null;
  private String fieldToUseAsLocation = null;
  private String fieldToUseAsGroupName = null;
  private String[] fieldsToUseAsEmail = null;
  private String[] fieldsToUseAsPhonenumber = null;

  public HashMap<String, String> getFieldsToRename()
  {
    return fieldsToRename;
  }

  public String[] getSpecialFields()
  {
    return specialFields;
  }

  public short getSpecialFieldMode()
  {
    return specialFieldMode;
  }

  public String[] getFieldsToUseAsName()
  {
    return fieldsToUseAsName;
  }

  public String getFieldToUseAsCompany()
  {
    return fieldToUseAsCompany;
  }

  public String getFieldToUseAsLocation()
  {
    return fieldToUseAsLocation;
  }

  public String getFieldToUseAsAddress()
  {
    return fieldToUseAsAddress;
  }

  public String getFieldToUseAsGroupName()
  {
    return fieldToUseAsGroupName;
  }

  public String[] getFieldsToUseAsPhonenumber()
  {
    return fieldsToUseAsPhonenumber;
  }

  public String[] getFieldToUseAsEmail()
  {
    return fieldsToUseAsEmail;
  }

  /**
   * Matches case-insensitively, so a configured "City" accepts "CITY"; a null argument gives false
   * because equalsIgnoreCase returns false for null.
   */
  public boolean isFieldToUseAsLocation( String fld )
  {
    if ( fieldToUseAsLocation == null )
    {
      return false;
    }
    return ( fieldToUseAsLocation.equalsIgnoreCase( fld ) );
  }

  public boolean isFieldToUseAsAddress( String fld )
  {
    if ( fieldToUseAsAddress == null )
    {
      return false;
    }
    return ( fieldToUseAsAddress.equalsIgnoreCase( fld ) );
  }

  public boolean isFieldToUseAsGroupName( String fld )
  {
    if ( fieldToUseAsGroupName == null )
    {
      return false;
    }
    return ( fieldToUseAsGroupName.equalsIgnoreCase( fld ) );
  }

  public boolean isFieldToUseAsCompany( String fld )
  {
    if ( fieldToUseAsCompany == null )
    {
      return false;
    }
    return ( fieldToUseAsCompany.equalsIgnoreCase( fld ) );
  }

  /**
   * Returns at the first entry that matches; for example, with {"mail", "Email2"} configured,
   * "EMAIL2" gives true after two checks.
   */
  public boolean isFieldToUseAsEmail( String fld )
  {
    if ( ( fieldsToUseAsEmail == null ) || ( fieldsToUseAsEmail.length == 0 ) )
    {
      return false;
    }

    for ( int i = 0 ; i < fieldsToUseAsEmail.length ; i++ )
    {
      if ( fieldsToUseAsEmail[i].equalsIgnoreCase( fld ) )
      {
        return true;
      }
    }

    return false;
  }

  public boolean isFieldToUseAsName( String fld )
  {
    if ( ( fieldsToUseAsName == null ) || ( fieldsToUseAsName.length == 0 ) )
    {
      return false;
    }

    for ( int i = 0 ; i < fieldsToUseAsName.length ; i++ )
    {
      if ( fieldsToUseAsName[i].equalsIgnoreCase( fld ) )
      {
        return true;
      }
    }

    return false;
  }

  public boolean isFieldToUseAsPhonenumber( String fld )
  {
    if ( ( fieldsToUseAsPhonenumber == null ) || ( fieldsToUseAsPhonenumber.length == 0 ) )
    {
      return false;
    }

    for ( int i = 0 ; i < fieldsToUseAsPhonenumber.length ; i++ )
    {
      if ( fieldsToUseAsPhonenumber[i].equalsIgnoreCase( fld ) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Only reports whether the field is listed; specialFieldMode is not consulted here.
   */
  public boolean isSpecialField( String fld )
  {
    if ( ( specialFields == null ) || ( specialFields.length == 0 ) )
    {
      return false;
    }

    for ( int i = 0 ; i < specialFields.length ; i++ )
    {
      if ( specialFields[i].equalsIgnoreCase( fld ) )
      {
        return true;
      }
    }

    return false;
  }


  /**
   * Stores the caller's map itself, so later changes to that map show through these options.
   */
  public void setFieldsToRename( HashMap<String, String> fieldsToRename )
  {
    this.fieldsToRename = fieldsToRename;
  }

  public void setFieldsToUseAsEmail( String[] fieldsToUseAsEmail )
  {
    this.fieldsToUseAsEmail = fieldsToUseAsEmail;
  }

  public void setFieldsToUseAsName( String[] fieldsToUseAsName )
  {
    this.fieldsToUseAsName = fieldsToUseAsName;
  }

  public void setFieldsToUseAsPhonenumber( String[] fieldsToUseAsPhonenumber )
  {
    this.fieldsToUseAsPhonenumber = fieldsToUseAsPhonenumber;
  }

  public void setFieldToUseAsCompany( String fieldToUseAsCompany )
  {
    this.fieldToUseAsCompany = fieldToUseAsCompany;
  }

  public void setFieldToUseAsGroupName(String fieldToUseAsGroupName)
  {
    this.fieldToUseAsGroupName = fieldToUseAsGroupName;
  }

  public void setFieldToUseAsAddress(String fieldToUseAsAddress)
  {
    this.fieldToUseAsAddress = fieldToUseAsAddress;
  }

  public void setFieldToUseAsLocation(String fieldToUseAsLocation)
  {
    this.fieldToUseAsLocation = fieldToUseAsLocation;
  }

  /**
   * The value is stored as given, without checking it against the three mode constants.
   */
  public void setSpecialFieldMode( short specialFieldMode )
  {
    this.specialFieldMode = specialFieldMode;
  }
  
  public void setSpecialFields( String[] specialFields )
  {
    this.specialFields = specialFields;
  }

  /**
   * A key not in the map gets Integer.MAX_VALUE, placing it after every listed key; with {N=1,
   * E=2}, "P" gets MAX_VALUE.
   */
  public Integer getDetailPosition( String propKey )
  {
    Integer ret = detailSorting.get( propKey );

    return ( ret != null ? ret : new Integer( Integer.MAX_VALUE ) );
  }

  public void setDetailSorting( HashMap<String, Integer> detailSorting )
  {
    this.detailSorting = detailSorting;
  }

  public String getDefaultGroupName()
  {
    return defaultGroupName;
  }

  public void setDefaultGroupName( String defaultGroupName )
  {
    this.defaultGroupName = defaultGroupName;
  }

  public String getDefaultGroupDescription()
  {
    return defaultGroupDescription;
  }

  public void setDefaultGroupDescription( String defaultGroupDescription )
  {
    this.defaultGroupDescription = defaultGroupDescription;
  }
}
