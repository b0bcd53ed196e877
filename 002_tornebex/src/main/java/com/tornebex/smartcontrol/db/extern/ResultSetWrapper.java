/*
 * Wraps a JDBC ResultSet and forwards every cursor, metadata, getter and update call to it. The
 * boolean and numeric getters differ: each reads the primitive, then asks the wrapped set whether
 * that read hit SQL NULL and returns null if so, so callers need not pair every read with wasNull.
 * Reference-typed getters and all update methods pass values through unchanged, and the wrapper
 * keeps no state beyond the wrapped set.
 */
package com.tornebex.smartcontrol.db.extern;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * the ResultSetWrapper class which returns all primitive types as an object
 * this provides an easy way to check if the value was null or not 
 */
public class ResultSetWrapper {
	/**
	 * Holds the wrapped set, shared with whoever created it, so moving the cursor through the
	 * wrapper or directly moves the same cursor. Every method dereferences it, so a null set fails
	 * on first use.
	 */
	private ResultSet resultset;

	/**
	 * Keeps the given set as is, with no check; the caller still owns the Statement and Connection
	 * behind it.
	 */
	public ResultSetWrapper(ResultSet resultset) {
		this.resultset = resultset;
	}

	/**
	 * Moves to an absolute 1-based row, where a negative number counts from the end, so
	 * absolute(-1) lands on the last row. Returns false when the cursor ends up outside the rows;
	 * like first, last, previous and relative, it needs a scrollable set.
	 */
	public boolean absolute(int row) throws SQLException {
		return resultset.absolute(row);
	}

	public void afterLast() throws SQLException {
		resultset.afterLast();
	}

	public void beforeFirst() throws SQLException {
		resultset.beforeFirst();
	}

	/**
	 * Discards the changes made to the current row with the update methods before updateRow is
	 * called.
	 */
	public void cancelRowUpdates() throws SQLException {
		resultset.cancelRowUpdates();
	}

	public void clearWarnings() throws SQLException {
		resultset.clearWarnings();
	}

	/**
	 * Closes the wrapped set itself, after which reads through this wrapper fail in the underlying
	 * set.
	 */
	public void close() throws SQLException {
		resultset.close();
	}

	public void deleteRow() throws SQLException {
		resultset.deleteRow();
	}

	/**
	 * Maps a column label to its 1-based index, so a column can be looked up once and then read by
	 * index.
	 */
	public int findColumn(String columnName) throws SQLException {
		return resultset.findColumn(columnName);
	}

	public boolean first() throws SQLException {
		return resultset.first();
	}

	public Array getArray(int columnIndex) throws SQLException {
		return resultset.getArray(columnIndex);
	}

	public Array getArray(String columnName) throws SQLException {
		return resultset.getArray(columnName);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return resultset.getAsciiStream(columnIndex);
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return resultset.getAsciiStream(columnName);
	}

	/**
	 * The scale variants ask for that many digits after the decimal point, while the
	 * single-argument forms keep full precision. SQL NULL already comes back as null, so no
	 * wasNull step is added.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		return resultset.getBigDecimal(columnIndex, scale);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return resultset.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		return resultset.getBigDecimal(columnName, scale);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return resultset.getBigDecimal(columnName);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return resultset.getBinaryStream(columnIndex);
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return resultset.getBinaryStream(columnName);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return resultset.getBlob(columnIndex);
	}

	public Blob getBlob(String columnName) throws SQLException {
		return resultset.getBlob(columnName);
	}

	/**
	 * The primitive getter yields false for SQL NULL, and the wasNull check right after tells a
	 * stored false apart from NULL.
	 */
	public Boolean getBoolean(int columnIndex) throws SQLException {
		boolean ret = resultset.getBoolean(columnIndex);
		// wasNull refers to the last column read, so it must come straight after the getter;
		// another get in between would make it report on the wrong column.
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Boolean getBoolean(String columnName) throws SQLException {
		boolean ret = resultset.getBoolean(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	/**
	 * Same pattern for byte: a NULL column comes back as 0 from the driver and as null from here,
	 * while a stored 0 stays Byte 0.
	 */
	public Byte getByte(int columnIndex) throws SQLException {
		byte ret = resultset.getByte(columnIndex);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Byte getByte(String columnName) throws SQLException {
		byte ret = resultset.getByte(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	/**
	 * A byte array is already a reference, and the driver returns null for SQL NULL, so it passes
	 * through as is.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		return resultset.getBytes(columnIndex);
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return resultset.getBytes(columnName);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return resultset.getCharacterStream(columnIndex);
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return resultset.getCharacterStream(columnName);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return resultset.getClob(columnIndex);
	}

	public Clob getClob(String columnName) throws SQLException {
		return resultset.getClob(columnName);
	}

	public int getConcurrency() throws SQLException {
		return resultset.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		return resultset.getCursorName();
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return resultset.getDate(columnIndex, cal);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return resultset.getDate(columnIndex);
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return resultset.getDate(columnName, cal);
	}

	public Date getDate(String columnName) throws SQLException {
		return resultset.getDate(columnName);
	}

	/**
	 * Example: a row with price NULL and another with price 0.0 both give 0.0 from the raw getter.
	 * Here the first returns null and the second Double 0.0.
	 */
	public Double getDouble(int columnIndex) throws SQLException {
		double ret = resultset.getDouble(columnIndex);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Double getDouble(String columnName) throws SQLException {
		double ret = resultset.getDouble(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public int getFetchDirection() throws SQLException {
		return resultset.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return resultset.getFetchSize();
	}

	public Float getFloat(int columnIndex) throws SQLException {
		float ret = resultset.getFloat(columnIndex);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Float getFloat(String columnName) throws SQLException {
		float ret = resultset.getFloat(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	/**
	 * Integer follows the same read-then-check order; unboxing the result into an int without a
	 * null check throws NullPointerException on a NULL column.
	 */
	public Integer getInt(int columnIndex) throws SQLException {
		int ret = resultset.getInt(columnIndex);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Integer getInt(String columnName) throws SQLException {
		int ret = resultset.getInt(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Long getLong(int columnIndex) throws SQLException {
		long ret = resultset.getLong(columnIndex);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Long getLong(String columnName) throws SQLException {
		long ret = resultset.getLong(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return resultset.getMetaData();
	}

	/**
	 * The type map tells the driver which Java class to build for SQL user-defined types; the
	 * forms without a map use the connection's own mapping.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> typeMap)
			throws SQLException {
		return resultset.getObject(columnIndex, typeMap);
	}

	public Object getObject(int columnIndex) throws SQLException {
		return resultset.getObject(columnIndex);
	}

	public Object getObject(String columnName, Map<String, Class<?>> typeMap)
			throws SQLException {
		return resultset.getObject(columnName, typeMap);
	}

	public Object getObject(String columnName) throws SQLException {
		return resultset.getObject(columnName);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return resultset.getRef(columnIndex);
	}

	public Ref getRef(String columnName) throws SQLException {
		return resultset.getRef(columnName);
	}

	/**
	 * Returns the current 1-based row number, or 0 when there is no current row, for example
	 * before the first next() call.
	 */
	public int getRow() throws SQLException {
		return resultset.getRow();
	}

	public Short getShort(int columnIndex) throws SQLException {
		short ret = resultset.getShort(columnIndex);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	public Short getShort(String columnName) throws SQLException {
		short ret = resultset.getShort(columnName);
		if (resultset.wasNull())
			return null;
		return ret;
	}

	/**
	 * Returns the Statement that produced the set, or null when the set came from elsewhere, such
	 * as metadata calls.
	 */
	public Statement getStatement() throws SQLException {
		return resultset.getStatement();
	}

	/**
	 * Strings pass through unchanged because SQL NULL already arrives as null, so unlike the
	 * numeric getters no wasNull check is needed.
	 */
	public String getString(int columnIndex) throws SQLException {
		return resultset.getString(columnIndex);
	}

	public String getString(String columnName) throws SQLException {
		return resultset.getString(columnName);
	}

	/**
	 * The Calendar overloads let the driver use that calendar's time zone when the stored value
	 * carries none; the plain forms use the JVM default zone.
	 */
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return resultset.getTime(columnIndex, cal);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return resultset.getTime(columnIndex);
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return resultset.getTime(columnName, cal);
	}

	public Time getTime(String columnName) throws SQLException {
		return resultset.getTime(columnName);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return resultset.getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return resultset.getTimestamp(columnIndex);
	}

	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return resultset.getTimestamp(columnName, cal);
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return resultset.getTimestamp(columnName);
	}

	public int getType() throws SQLException {
		return resultset.getType();
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return resultset.getUnicodeStream(columnIndex);
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return resultset.getUnicodeStream(columnName);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return resultset.getURL(columnIndex);
	}

	public URL getURL(String columnName) throws SQLException {
		return resultset.getURL(columnName);
	}

	/**
	 * Returns the first warning reported on this set, if any; the chain is cleared by
	 * clearWarnings and again each time a new row is read.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return resultset.getWarnings();
	}

	/**
	 * Writes the insert row into the set and the database; the cursor must sit on the insert row
	 * reached through moveToInsertRow.
	 */
	public void insertRow() throws SQLException {
		resultset.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		return resultset.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return resultset.isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		return resultset.isFirst();
	}

	public boolean isLast() throws SQLException {
		return resultset.isLast();
	}

	public boolean last() throws SQLException {
		return resultset.last();
	}

	public void moveToCurrentRow() throws SQLException {
		resultset.moveToCurrentRow();
	}

	/**
	 * Moves to a staging row for building a new record with the update methods; moveToCurrentRow
	 * returns to the row the cursor was on before.
	 */
	public void moveToInsertRow() throws SQLException {
		resultset.moveToInsertRow();
	}

	/**
	 * Advances one row and returns false once past the last one. The cursor starts before the
	 * first row, so next must be called before any getter.
	 */
	public boolean next() throws SQLException {
		return resultset.next();
	}

	public boolean previous() throws SQLException {
		return resultset.previous();
	}

	public void refreshRow() throws SQLException {
		resultset.refreshRow();
	}

	/**
	 * Moves by a signed number of rows from the current one, so relative(-1) acts like previous;
	 * returns false when the move leaves the rows.
	 */
	public boolean relative(int rows) throws SQLException {
		return resultset.relative(rows);
	}

	public boolean rowDeleted() throws SQLException {
		return resultset.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return resultset.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		return resultset.rowUpdated();
	}

	public void setFetchDirection(int direction) throws SQLException {
		resultset.setFetchDirection(direction);
	}

	/**
	 * Only a hint for how many rows the driver fetches per round trip; 0 lets the driver choose.
	 */
	public void setFetchSize(int rows) throws SQLException {
		resultset.setFetchSize(rows);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		resultset.updateArray(columnIndex, x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		resultset.updateArray(columnName, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		resultset.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		resultset.updateAsciiStream(columnName, x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		resultset.updateBigDecimal(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		resultset.updateBigDecimal(columnName, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		resultset.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		resultset.updateBinaryStream(columnName, x, length);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		resultset.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		resultset.updateBlob(columnName, x);
	}

	/**
	 * Update methods with primitive parameters cannot express NULL, and their change stays in the
	 * current row until updateRow or insertRow writes it.
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		resultset.updateBoolean(columnIndex, x);
	}

	public void updateBoolean(String columnName, boolean x)
			throws SQLException {
		resultset.updateBoolean(columnName, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		resultset.updateByte(columnIndex, x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		resultset.updateByte(columnName, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		resultset.updateBytes(columnIndex, x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		resultset.updateBytes(columnName, x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		resultset.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		resultset.updateCharacterStream(columnName, reader, length);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		resultset.updateClob(columnIndex, x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		resultset.updateClob(columnName, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		resultset.updateDate(columnIndex, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		resultset.updateDate(columnName, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		resultset.updateDouble(columnIndex, x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		resultset.updateDouble(columnName, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		resultset.updateFloat(columnIndex, x);
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		resultset.updateFloat(columnName, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		resultset.updateInt(columnIndex, x);
	}

	public void updateInt(String columnName, int x) throws SQLException {
		resultset.updateInt(columnName, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		resultset.updateLong(columnIndex, x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		resultset.updateLong(columnName, x);
	}

	/**
	 * Sets the column to SQL NULL in the current or insert row, which is the way to store NULL
	 * where the update method takes a primitive.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		resultset.updateNull(columnIndex);
	}

	public void updateNull(String columnName) throws SQLException {
		resultset.updateNull(columnName);
	}

	/**
	 * For DECIMAL and NUMERIC columns the scale is the number of digits kept after the decimal
	 * point; other types ignore it.
	 */
	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		resultset.updateObject(columnIndex, x, scale);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		resultset.updateObject(columnIndex, x);
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		resultset.updateObject(columnName, x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		resultset.updateObject(columnName, x);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		resultset.updateRef(columnIndex, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		resultset.updateRef(columnName, x);
	}

	/**
	 * Sends the current row's pending changes to the database, so it must follow the update calls
	 * and cannot be used on the insert row.
	 */
	public void updateRow() throws SQLException {
		resultset.updateRow();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		resultset.updateShort(columnIndex, x);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		resultset.updateShort(columnName, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		resultset.updateString(columnIndex, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		resultset.updateString(columnName, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		resultset.updateTime(columnIndex, x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		resultset.updateTime(columnName, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		resultset.updateTimestamp(columnIndex, x);
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		resultset.updateTimestamp(columnName, x);
	}

	/**
	 * Serves callers of the pass-through getters such as getString or getObject; after a wrapped
	 * numeric getter it reports the same NULL state that method already turned into null.
	 */
	public boolean wasNull() throws SQLException {
		return resultset.wasNull();
	}

}
