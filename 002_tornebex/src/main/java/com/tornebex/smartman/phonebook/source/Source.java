/*
 * Base for import sources, holding the phonebook that imports go to, the field-mapping options,
 * and a method code that each subclass sets to one of the four constants.
 */
package com.tornebex.smartman.phonebook.source;

public abstract class Source
{
  public static final short METHOD_UNDEFINED = 0;
  public static final short METHOD_JDBC = 1;
  public static final short METHOD_LDAP = 2;
  public static final short METHOD_FILE = 3;

  /**
   * Stays METHOD_UNDEFINED (0) unless a subclass constructor overwrites it, as FileSource does
   * with METHOD_FILE.
   */
  protected short method = METHOD_UNDEFINED;

  private int targetPhonebookId;

  private SourceOptions options;

  public int getTargetPhonebookId()
  {
    return targetPhonebookId;
  }

  public void setTargetPhonebookId( int targetBookId )
  {
    this.targetPhonebookId = targetBookId;
  }

  public short getMethod()
  {
    return method;
  }

  public SourceOptions getOptions()
  {
    return options;
  }

  public void setOptions( SourceOptions options )
  {
    this.options = options;
  }
}
