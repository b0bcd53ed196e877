package com.tornebex.smartman.phonebook.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The DBAccess class is responsible for all database related stuff.
 * It keeps a single connection and reopens it when it has been closed.
 */
public class DBAccess
{
  private Logger m_LogObj = Logger.getLogger( DBAccess.class );
  private Connection m_Connection;

  private String m_DbUrl;
  private String m_Driver;
  private String m_User;
  private String m_Pass;

  public DBAccess( String driver, String url, String user, String pass )
  {
    m_DbUrl = url;
    m_Driver = driver;
    m_User = user;
    m_Pass = pass;
  }

  /**
   * Binds params to placeholders in order starting at index 1 and returns the first generated key,
   * or 0 when the driver returns none.
   */
  public synchronized Long executeInsert ( String sql, Vector params )
      throws SQLException
  {
    PreparedStatement pstmt =
        getConnection().prepareStatement( sql, Statement.RETURN_GENERATED_KEYS );
    try
    {

    if ( params != null )
    {
      int i = 1;
      for ( Iterator iter = params.iterator() ; iter.hasNext() ; )
      {
        Object element = iter.next();
        pstmt.setObject( i++, element );
      }
    }


    m_LogObj.debug( "SQL-Insert:\n" + pstmt.toString() );

    pstmt.executeUpdate();
    Long id = new Long( 0 );
    // keys.next() works on forward-only and scrollable result sets alike.
    ResultSet keys = pstmt.getGeneratedKeys();
    try
    {
    if ( keys.next() )
    {
      id = new Long( keys.getLong( 1 ) );
      m_LogObj.debug( "Generated key = " + id );
    }
    }
    finally
    {
      keys.close();
    }

    return id;
    }
    finally
    {
      pstmt.close();
    }
  }

  /**
   * The returned ResultSet belongs to the caller, and its statement stays open while it is read.
   */
  public synchronized ResultSet executeSelect( String sql, Vector params )
      throws SQLException
  {

    PreparedStatement pstmt = getConnection().prepareStatement( sql );

    if ( params != null )
    {
      int i = 1;
      for ( Iterator iter = params.iterator() ; iter.hasNext() ; )
      {
        Object element = iter.next();
        pstmt.setObject( i++, element );
      }
    }

    // What this logs depends on the driver's toString of the statement.
    m_LogObj.debug( "SQL-Select:\n" + pstmt.toString() );
    ResultSet result = pstmt.executeQuery();
    return result;
  }

  /**
   * gets the database connection, creating a new one if there is none
   * or the current one has been closed
   *
   * @return a connection to the database
   * @throws SQLException
   */
  private synchronized Connection getConnection() throws SQLException
  {
    // Reopens lazily, so a connection closed elsewhere is replaced on the next call.
    if ( ( m_Connection == null ) || ( m_Connection.isClosed() ) )
    {
      m_LogObj.info( "Create database connection..." );
      m_Connection = createConnection();
    }

    return m_Connection;
  }

  private synchronized Connection createConnection() throws SQLException
  {
    try
    {
      // Loads the driver class first; a missing class is only logged, and the later getConnection
      // then fails with SQLException.
      Class.forName( m_Driver );
    }
    catch ( ClassNotFoundException cnfe )
    {
      m_LogObj.error( cnfe.getMessage() );
    }

    return DriverManager
        .getConnection( m_DbUrl, m_User, m_Pass );
  }

}
