/*
 * Source for imports taken from a file: the constructor sets the method code to file, and
 * sourceFile holds the file reference, empty until set.
 */
package com.tornebex.smartman.phonebook.source;

public class FileSource extends Source
{

  private String sourceFile = "";

  public FileSource()
  {
    method = METHOD_FILE;
  }

  public String getSourceFile()
  {
    return sourceFile;
  }

  public void setSourceFile( String sourceFile )
  {
    this.sourceFile = sourceFile;
  }

}
