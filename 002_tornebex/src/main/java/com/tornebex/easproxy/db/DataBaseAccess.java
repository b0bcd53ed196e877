package com.tornebex.easproxy.db;

import com.tornebex.easproxy.TrafficPermission;
import com.tornebex.easproxy.db.dto.DeviceDto;
import com.tornebex.easproxy.db.dto.DevicePropertyDto;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the access from components to the database
 * 
 * 
 */
public final class DataBaseAccess {

	/** The logger. */
	private static Log logger = LogFactory.getLog(DataBaseAccess.class);

	/**
	 * 
	 * SQL Statements
	 * 
	 */

	/** SQL name of the data source */
	private static final String DATA_SOURCE_NAME = "java:/comp/env/jdbc/SmartManDb";

	/** SQL table name of the deviceproperty table */
	private static final String DEVICEPROPERTY_TABLE_NAME = "deviceproperty";

	/** SQL name of the deviceproperty deviceid field */
	private static final String DEVICEPROPERTY_FIELD_DEVICEID = "deviceid";

	/** SQL name of the deviceproperty propertykey field */
	private static final String DEVICEPROPERTY_FIELD_PROPERTY_KEY = "propertykey";

	/** SQL name of the deviceproperty value field */
	private static final String DEVICEPROPERTY_FIELD_VALUE = "value";

	/** SQL name of the deviceproperty type field */
	private static final String DEVICEPROPERTY_FIELD_TYPE = "type";

	/** SQL name of the deviceproperty insertdate field */
	private static final String DEVICEPROPERTY_FIELD_INSERTDATE = "insertdate";

	/** SQL name of the deviceproperty updatedate field */
	private static final String DEVICEPROPERTY_FIELD_UPDATEDATE = "updatedate";

	/** SQL name of the deviceproperty tan field */
	private static final String DEVICEPROPERTY_FIELD_TAN = "tan";

	/** SQL table name of the device table */
	private static final String DEVICE_TABLE_NAME = "device";

	/** SQL name of the device deviceid field */
	private static final String DEVICE_FIELD_DEVICEID = "deviceid";

	/** SQL name of the device customerid field */
	private static final String DEVICE_FIELD_CUSTOMERID = "customerid";

	/** SQL name of the device name field */
	private static final String DEVICE_FIELD_NAME = "name";

	/** SQL name of the device description field */
	private static final String DEVICE_FIELD_DESCRIPTION = "description";

	/** SQL name of the device OS ID field */
	private static final String DEVICE_FIELD_OSID = "osid";

	/** SQL name of the device lastsyncdate field */
	private static final String DEVICE_FIELD_LASTSYNCDATE = "lastsyncdate";

	/** SQL name of the device insertdate field */
	private static final String DEVICE_FIELD_INSERTDATE = "insertdate";

	/** SQL name of the device updatedate field */
	private static final String DEVICE_FIELD_UPDATEDATE = "updatedate";

	/** SQL name of the device tan field */
	private static final String DEVICE_FIELD_TAN = "tan";

	/** The sql table name for the mdm_system table. */
	private static final String MDMSYSTEM_TABLE_NAME = "mdm_system";

	/** The sql table field name paramkey. */
	private static final String MDMSYSTEM_FIELD_PROPERTY_KEY = "paramkey";

	/** The sql table field name value. */
	private static final String MDMSYSTEM_FIELD_VALUE = "value";

	/**
	 * The prepared statement string to obtain the device id for a device property key pattern and value.
	 */
	private static final String STATEMENT_GET_DEVICEID_FOR_PERMISSION_LOOKUP = "select "
			+ DEVICEPROPERTY_FIELD_DEVICEID + " from " + DEVICEPROPERTY_TABLE_NAME + " where "
			+ DEVICEPROPERTY_FIELD_VALUE + "=? and " + DEVICEPROPERTY_FIELD_PROPERTY_KEY
			+ " like ?";

	/** The prepared statement string to obtain the device id for a device property key and value. */
	private static final String STATEMENT_GET_DEVICEID_FROM_DEVICEPROPERTY = "select "
			+ DEVICEPROPERTY_FIELD_DEVICEID + " from " + DEVICEPROPERTY_TABLE_NAME + " where "
			+ DEVICEPROPERTY_FIELD_VALUE + "=? and " + DEVICEPROPERTY_FIELD_PROPERTY_KEY + "=?";

	/** The prepared statement string to obtain a device property from the database */
	private static final String STATEMENT_GET_DEVICEPROPERTY = "select "
			+ DEVICEPROPERTY_FIELD_DEVICEID + ", " + DEVICEPROPERTY_FIELD_PROPERTY_KEY + ", "
			+ DEVICEPROPERTY_FIELD_VALUE + ", " + DEVICEPROPERTY_FIELD_TYPE + ", "
			+ DEVICEPROPERTY_FIELD_INSERTDATE + ", " + DEVICEPROPERTY_FIELD_UPDATEDATE + ", "
			+ DEVICEPROPERTY_FIELD_TAN + " from " + DEVICEPROPERTY_TABLE_NAME + " where "
			+ " deviceid=? and propertykey =?";

	/** The prepared statement string to obtain a device from the database */
	private static final String STATEMENT_GET_DEVICE = "select " + DEVICE_FIELD_DEVICEID + ", "
			+ DEVICE_FIELD_CUSTOMERID + ", " + DEVICE_FIELD_NAME + ", " + DEVICE_FIELD_DESCRIPTION
			+ ", " + DEVICE_FIELD_OSID + ", " + DEVICE_FIELD_LASTSYNCDATE + ", "
			+ DEVICE_FIELD_INSERTDATE + ", " + DEVICE_FIELD_UPDATEDATE + ", " + DEVICE_FIELD_TAN
			+ " from " + DEVICE_TABLE_NAME + " where " + DEVICE_FIELD_DEVICEID + "=?";

	/**
	 * The prepared statement string to obtain the traffic permission for a device property.
	 */
	private static final String STATEMENT_GET_TRAFFIC_PERMISSION = "SELECT "
			+ DEVICEPROPERTY_FIELD_VALUE + " FROM " + DEVICEPROPERTY_TABLE_NAME + " WHERE "
			+ DEVICEPROPERTY_FIELD_DEVICEID + "=? AND " + DEVICEPROPERTY_FIELD_PROPERTY_KEY + "=?";

	/**
	 * The prepared statement string to obtain an EasProxy configuration value form the database
	 * table mdm_system.
	 */
	private static final String STATEMENT_GET_EASPROXYCONFIG = "SELECT "
			+ MDMSYSTEM_FIELD_VALUE + " FROM " + MDMSYSTEM_TABLE_NAME + " WHERE "
			+ MDMSYSTEM_FIELD_PROPERTY_KEY + "=?";

	/** The prepared statement string to insert a new device property */
	private static final String STATEMENT_INSERT_NEW_DEVPROPERTY = "insert into "
			+ DEVICEPROPERTY_TABLE_NAME
			+ "("
			+ DEVICEPROPERTY_FIELD_DEVICEID
			+ ", "
			+ DEVICEPROPERTY_FIELD_PROPERTY_KEY
			+ ", "
			+ DEVICEPROPERTY_FIELD_VALUE
			+ ", "
			+ DEVICEPROPERTY_FIELD_TYPE
			+ ", "
			+ DEVICEPROPERTY_FIELD_INSERTDATE
			+ ", "
			+ DEVICEPROPERTY_FIELD_UPDATEDATE
			+ ", "
			+ DEVICEPROPERTY_FIELD_TAN
			+ ") values (?, ?, ?, ?, ?, ?, ?)";

	/** The prepared statement string to update a device property value */
	private static final String STATEMENT_UPDATE_DEVICE_PROPERTY_VALUE = "update "
			+ DEVICEPROPERTY_TABLE_NAME + " set " + DEVICEPROPERTY_FIELD_VALUE + "=?, "
			+ DEVICEPROPERTY_FIELD_UPDATEDATE + "=?, " + DEVICEPROPERTY_FIELD_TAN + "=? where "
			+ DEVICEPROPERTY_FIELD_DEVICEID + "=? and " + DEVICEPROPERTY_FIELD_PROPERTY_KEY + "=?";

	/** The prepared statement string to update the Tan value of a device */
	private static final String STATEMENT_UPDATE_DEVICE_TAN = "update " + DEVICE_TABLE_NAME
			+ " set " + DEVICE_FIELD_TAN + "=?, " + DEVICE_FIELD_UPDATEDATE + "=? where "
			+ DEVICE_FIELD_DEVICEID + "=?";

	/** The device property name for the ActiveSync id */
	public static final String DEVICE_PROPERTY_ACTIVE_SYNC_ID = "ActiveSync ID";

	/** LIKE pattern matching all property keys starting with the ActiveSync id name */
	private static final String DEVICE_PROPERTY_WILDCARD_ACTIVE_SYNC_ID = DEVICE_PROPERTY_ACTIVE_SYNC_ID
			+ "%";

	/** The device property key for the device UUID */
	private static final String PROPERTY_INTERNAL_DEVICE_UUID = "Internal Device UUID";

	/** The device property name to specify the permission for ActiveSync traffic */
	public static final String DEVICE_PROPERTY_EAS_TRAFFIC_ALLOWED = "ActiveSync traffic allowed";

	/**
	 * Device property value to allow the device to send traffic (must be set for
	 * DEVICE_PROPERTY_EAS_TRAFFIC_ALLOWED).
	 */
	public static final String PROPERTY_VALUE_ALLOWED = "1";

	/** Singleton instance */
	private static DataBaseAccess singleton;

	/** Private constructor for singleton pattern */
	private DataBaseAccess() {
	}

	/**
	 * Get the singleton
	 * 
	 * @return the singleton instance of the DataBaseAccess
	 */
	public static DataBaseAccess getInstance() {
		// The instance is created lazily on the first call and reused afterwards. The class keeps
		// no per-instance state, so every caller shares the same behaviour.
		if (singleton == null) {
			singleton = new DataBaseAccess();
		}
		return singleton;
	}

	/**
	 * Get a configuration value with a specified key.
	 * 
	 * @param configKey
	 *            the configuration key
	 * @return the configuration value or null if no value was found
	 * @throws DatabaseAccessException
	 *             is thrown if an unexpected exception occurred while getting the configuration
	 *             value.
	 */
	public String getConfigurationValue(String configKey) throws DatabaseAccessException {
		logger.debug("getConfigurationValue()");

		String configValue = null;
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			// Autocommit is off even for this read, so commit() ends the transaction normally and
			// rollback() ends it on failure before the connection is closed.
			connection.setAutoCommit(false);
			stmt = connection
					.prepareStatement(STATEMENT_GET_EASPROXYCONFIG,
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, configKey);
			result = stmt.executeQuery();

			// first() needs the scrollable result set requested above. When the key is absent,
			// configValue stays null.
			if (result.first()) {
				configValue = result.getString("value");
			}

			connection.commit();
		} catch (Exception e) {
			logger.error("could not get config value for key '" + configKey + "'");
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", e);
			}
			// Unlike the lookup methods, this one reports failures to the caller as
			// DatabaseAccessException instead of returning a default.
			throw new DatabaseAccessException("could not get config value for key '" + configKey
					+ "'", e);
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				logger.error("could not close result set", e);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		// null means no mdm_system row exists for the key.
		return configValue;
	}

	/**
	 * Lookup whether a device, identified by the magic header of the current HTTP request, is
	 * allowed to send ActiveSync traffic or not.
	 * 
	 * @param magicHeader
	 *            the magic header
	 * @return the TrafficPermission
	 */
	public TrafficPermission lookUpPermissionForMagicHeader(String magicHeader) {
		logger.debug("lookUpPermissionForMagicHeader()");

		// be restrictive in the default case
		TrafficPermission permission = TrafficPermission.TrafficDenied;

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			int dataBaseDeviceId = -1;
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(STATEMENT_GET_DEVICEID_FOR_PERMISSION_LOOKUP,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, magicHeader);
			// The UUID key goes through the LIKE statement without a wildcard, so it only matches
			// keys equal to it under the database's LIKE rules.
			stmt.setString(2, PROPERTY_INTERNAL_DEVICE_UUID);
			result = stmt.executeQuery();

			// Only the first matching row is used; if several devices carry the same value,
			// whichever row the database returns first decides. The first() call needs the
			// scrollable result set requested above.
			if (result.first()) {
				dataBaseDeviceId = result.getInt(DEVICEPROPERTY_FIELD_DEVICEID);
				result.close();
				stmt.close();
			}

			// -1 is the "no row matched" marker. It maps to UnknownActiveSyncId, not to
			// TrafficDenied, so callers can tell an unregistered device from one that is blocked.
			if (dataBaseDeviceId == -1) {
				logger.warn("could not find database entry for magic header " + magicHeader);
				permission = TrafficPermission.UnknownActiveSyncId;
			} else {
				result.close();
				stmt.close();
				stmt = connection.prepareStatement(STATEMENT_GET_TRAFFIC_PERMISSION,
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				stmt.setInt(1, dataBaseDeviceId);
				stmt.setString(2, DEVICE_PROPERTY_EAS_TRAFFIC_ALLOWED);
				result = stmt.executeQuery();

				// Only the exact string "1" grants traffic. Any other value, including null,
				// leaves the default TrafficDenied.
				if (result.first()) {
					String trafficPermit = result.getString(DEVICEPROPERTY_FIELD_VALUE);
					if (PROPERTY_VALUE_ALLOWED.equals(trafficPermit)) {
						permission = TrafficPermission.TrafficAllowed;
					}
				} else {
					logger.warn("could not find device property \""
							+ DEVICE_PROPERTY_EAS_TRAFFIC_ALLOWED + "\" for device id \""
							+ dataBaseDeviceId + "\"");
					permission = TrafficPermission.TrafficDenied;
				}
			}

			connection.commit();
		} catch (Exception e) {
			// Any failure, including a failed data source lookup, yields InternalError rather than
			// a denial.
			logger.error("could not lookup magic header '" + magicHeader + "'", e);
			permission = TrafficPermission.InternalError;
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", e);
			}
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				logger.error("could not close result set", e);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		logger.debug("lookUpDeviceId returns " + permission);
		return permission;
	}

	/**
	 * Look up whether a device, identified by the ActiveSync ID of the current HTTP request, is
	 * allowed to send ActiveSync traffic or not.
	 * 
	 * @param activeSyncId
	 *            the ActiveSync ID
	 * @return the TrafficPermission
	 */
	public TrafficPermission lookUpPermissionForActiveSyncId(String activeSyncId) {
		logger.debug("lookUpPermissionForActiveSyncId()");

		// be restrictive in the default case
		TrafficPermission permission = TrafficPermission.TrafficDenied;

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			int dataBaseDeviceId = -1;
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(STATEMENT_GET_DEVICEID_FOR_PERMISSION_LOOKUP,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, activeSyncId);
			// The trailing % lets any property key that starts with "ActiveSync ID" match, so a
			// device whose key carries a suffix is still found by its id value.
			stmt.setString(2, DEVICE_PROPERTY_WILDCARD_ACTIVE_SYNC_ID);
			result = stmt.executeQuery();

			if (result.first()) {
				dataBaseDeviceId = result.getInt(DEVICEPROPERTY_FIELD_DEVICEID);
				result.close();
				stmt.close();
			}

			// -1 is the "no row matched" marker. It maps to UnknownActiveSyncId, so an
			// unregistered device is reported apart from a blocked one.
			if (dataBaseDeviceId == -1) {
				logger.warn("could not find database entry for ActiveSync id " + activeSyncId);
				permission = TrafficPermission.UnknownActiveSyncId;
			} else {
				result.close();
				stmt.close();
				stmt = connection.prepareStatement(STATEMENT_GET_TRAFFIC_PERMISSION,
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				stmt.setInt(1, dataBaseDeviceId);
				stmt.setString(2, DEVICE_PROPERTY_EAS_TRAFFIC_ALLOWED);
				result = stmt.executeQuery();

				// Only the exact string "1" grants traffic. Any other value, including null,
				// leaves the default TrafficDenied.
				if (result.first()) {
					String trafficPermit = result.getString(DEVICEPROPERTY_FIELD_VALUE);
					if (PROPERTY_VALUE_ALLOWED.equals(trafficPermit)) {
						permission = TrafficPermission.TrafficAllowed;
					}
				} else {
					logger.warn("could not find device property \""
							+ DEVICE_PROPERTY_EAS_TRAFFIC_ALLOWED + "\" for device id \""
							+ dataBaseDeviceId + "\"");
					permission = TrafficPermission.TrafficDenied;
				}
			}

			connection.commit();
		} catch (Exception e) {
			// Any failure yields InternalError, never TrafficAllowed.
			logger.error("could not lookup deviceid '" + activeSyncId + "'", e);
			permission = TrafficPermission.InternalError;
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", e);
			}
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				logger.error("could not close result set", e);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		logger.debug("lookUpDeviceId returns " + permission);
		return permission;
	}

	/**
	 * Query for devices using a specific property value
	 * 
	 * @param propertyKey
	 *            the name of the property
	 * @param propertyValue
	 *            the value of the property
	 * @return list of all devices owning the property or an empty list if no devices could be
	 *         found or an error occurrs
	 */
	public List<DeviceDto> queryDevicesUsingPropertyValue(String propertyKey, String propertyValue) {
		logger.debug("queryDevicesUsingPropertyValue()");

		List<DeviceDto> devices = new ArrayList<DeviceDto>();
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(STATEMENT_GET_DEVICEID_FROM_DEVICEPROPERTY,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmt.setString(1, propertyValue);
			stmt.setString(2, propertyKey);
			result = stmt.executeQuery();

			// set is used to avoid double entries ... but the DB should handle that
			Set<Integer> deviceIds = new HashSet<Integer>();
			while (result.next()) {
				deviceIds.add(result.getInt(DEVICEPROPERTY_FIELD_DEVICEID));
			}

			// These are closed here because the loop below reassigns stmt and result for every
			// device id.
			result.close();
			stmt.close();

			logger.debug("found " + deviceIds.size() + " device ids for propertykey '"
					+ propertyKey + "' and property value '" + propertyValue + "'");

			Iterator<Integer> iterator = deviceIds.iterator();
			while (iterator.hasNext()) {
				Integer deviceId = iterator.next();
				stmt = connection
						.prepareStatement(STATEMENT_GET_DEVICE, ResultSet.TYPE_SCROLL_INSENSITIVE,
								ResultSet.CONCUR_READ_ONLY);
				stmt.setInt(1, deviceId);
				result = stmt.executeQuery();

				// Each id is fetched with its own statement. An id with no device row adds
				// nothing, so the list can be shorter than the id set.
				while (result.next()) {
					DeviceDto device = new DeviceDto();

					device.setDeviceId(result.getInt(DEVICE_FIELD_DEVICEID));
					device.setCustomerId(result.getInt(DEVICE_FIELD_CUSTOMERID));
					device.setName(result.getString(DEVICE_FIELD_NAME));
					device.setDecription(result.getString(DEVICE_FIELD_DESCRIPTION));
					device.setOsId(result.getInt(DEVICE_FIELD_OSID));
					device.setLastsyncDate(result.getDate(DEVICE_FIELD_LASTSYNCDATE));
					device.setInsertDate(result.getDate(DEVICE_FIELD_INSERTDATE));
					device.setUpdateDate(result.getDate(DEVICE_FIELD_UPDATEDATE));
					device.setTan(result.getInt(DEVICE_FIELD_TAN));
					devices.add(device);
				}

				result.close();
				stmt.close();
			}

			connection.commit();
		} catch (Exception e) {
			logger.error("could not query devices ", e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", sqle);
			}
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				logger.error("could not close result set", e);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		return devices;
	}

	/**
	 * Query for a key-value pair of a device
	 * 
	 * @param device
	 *            the device
	 * @param propertyKey
	 *            the name of the property
	 * @return the device property or null if no device property could be found or an error occurs
	 */
	public DevicePropertyDto queryDeviceProperty(DeviceDto device, String propertyKey) {
		logger.debug("queryDeviceProperty()");

		Connection connection = null;
		PreparedStatement stmt = null;
		DevicePropertyDto devProp = null;
		ResultSet result = null;

		try {
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(STATEMENT_GET_DEVICEPROPERTY,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The device must not be null; only its id is used for the lookup.
			stmt.setInt(1, device.getDeviceId());
			stmt.setString(2, propertyKey);

			result = stmt.executeQuery();

			if (result.first()) {
				devProp = new DevicePropertyDto();
				devProp.setDeviceId(result.getInt(DEVICEPROPERTY_FIELD_DEVICEID));
				devProp.setPropertyKey(result.getString(DEVICEPROPERTY_FIELD_PROPERTY_KEY));
				devProp.setPropertyValue(result.getString(DEVICEPROPERTY_FIELD_VALUE));
				devProp.setType(result.getString(DEVICEPROPERTY_FIELD_TYPE));
				devProp.setInsertDate(result.getDate(DEVICEPROPERTY_FIELD_INSERTDATE));
				devProp.setUpdateDate(result.getDate(DEVICEPROPERTY_FIELD_UPDATEDATE));
				devProp.setTan(result.getInt(DEVICEPROPERTY_FIELD_TAN));

				// A second row for the same device and key counts as an error. The catch block
				// then discards the row already read and returns null.
				if (result.next()) {
					throw new SQLException("found more than one row for propertykey " + propertyKey
							+ " and " + device);
				}
			}

			connection.commit();
		} catch (Exception e) {
			devProp = null;
			logger.error("could not query device property '" + propertyKey + "' for " + device, e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", sqle);
			}
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				logger.error("could not close result set", e);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		return devProp;
	}

	/**
	 * Inserts a new device property
	 * 
	 * @param devProp
	 *            the device property to insert
	 * @param device
	 *            the corresponding device which owns the device property
	 * @return true if insert succeeded
	 */
	public boolean insertNewDeviceProperty(DevicePropertyDto devProp, DeviceDto device) {
		logger.debug("insertNewDeviceProperty()");

		Connection connection = null;
		PreparedStatement stmt = null;
		boolean success = false;

		try {
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);

			// The statement is not scrollable because it only writes.
			stmt = connection.prepareStatement(STATEMENT_INSERT_NEW_DEVPROPERTY);

			stmt.setInt(1, devProp.getDeviceId());
			stmt.setString(2, devProp.getPropertyKey());
			stmt.setString(3, devProp.getPropertyValue());
			stmt.setString(4, devProp.getType());
			stmt.setDate(5, devProp.getInsertDate());
			stmt.setDate(6, devProp.getUpdateDate());
			stmt.setInt(7, devProp.getTan());

			stmt.execute();
			// The tan update runs on the same connection before commit, so the new property row
			// and the raised device tan are committed or rolled back together.
			incrementDeviceTan(device, connection);
			// success becomes true only after the commit returns. Any failure before that,
			// including in the tan update, rolls back and returns false.
			connection.commit();
			success = true;
		} catch (Exception e) {
			success = false;
			logger.error("could not insert " + devProp, e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", sqle);
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		return success;
	}

	/**
	 * increments the Tan value of a device in the database. But carefull:
	 * The connection must already be initialized.
	 * 
	 * @param device
	 *            the device whose Tan will be updated.
	 * @param connection
	 *            the database connection
	 * @throws SQLException
	 *             in case of errors.
	 */
	private void incrementDeviceTan(DeviceDto device, Connection connection) throws SQLException {
		logger.debug("incrementDeviceTan()");

		PreparedStatement stmt = null;

		// The caller's DeviceDto is changed here, before the database write. Its tan and update
		// date hold the new values even if the transaction is later rolled back.
		device.setTan(device.getTan() + 1);
		// The update date is the current time stored as a java.sql.Date.
		device.setUpdateDate(new Date(System.currentTimeMillis()));

		try {
			stmt = connection.prepareStatement(STATEMENT_UPDATE_DEVICE_TAN);

			stmt.setInt(1, device.getTan());
			stmt.setDate(2, device.getUpdateDate());
			stmt.setInt(3, device.getDeviceId());

			int result = stmt.executeUpdate();
			// Exactly one device row must change. Zero means the device id does not exist, and the
			// exception makes the caller roll back the whole transaction.
			if (result != 1) {
				throw new SQLException("update device tan failed, updated " + result
						+ " rows, but should be exactly one");
			}
		} catch (SQLException e) {
			logger.error("could not update tan of " + device);
			// Rethrown so the caller's rollback covers the statement that ran before this one.
			throw e;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
		}
	}

	/**
	 * Updates a device property
	 * 
	 * @param devProp
	 *            the device property to update
	 * @param device
	 *            the corresponding device which owns the device property
	 * @return true if update succeeded
	 */
	public boolean updateDeviceProperty(DevicePropertyDto devProp, DeviceDto device) {
		logger.debug("updateDeviceProperty()");

		Connection connection = null;
		PreparedStatement stmt = null;
		boolean success = false;

		try {
			DataSource dataSource = obtainDataSource();
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);

			stmt = connection.prepareStatement(STATEMENT_UPDATE_DEVICE_PROPERTY_VALUE);
			stmt.setString(1, devProp.getPropertyValue());
			stmt.setDate(2, devProp.getUpdateDate());
			stmt.setInt(3, devProp.getTan());
			stmt.setInt(4, devProp.getDeviceId());
			stmt.setString(5, devProp.getPropertyKey());
			int rowsUpdated = stmt.executeUpdate();

			// Zero rows means no property exists for this device id and key. It becomes an
			// exception so the transaction is rolled back and false is returned.
			if (rowsUpdated != 1) {
				throw new SQLException("updateDeviceProperty updated " + rowsUpdated
						+ "rows, but should be exactly one");
			}

			// Runs inside the same transaction as the property update, so a failed tan update also
			// rolls back the property change.
			incrementDeviceTan(device, connection);
			// success becomes true only after both updates are committed.
			connection.commit();
			success = true;
		} catch (Exception e) {
			success = false;
			logger.error("could not update " + devProp, e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("could not rollback transaction", sqle);
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}

		return success;
	}

	/**
	 * Obtain the data source from the JNDI context.
	 * 
	 * @return the data source
	 * @throws NamingException
	 *             throw if the lookup of the data source fails
	 */
	private DataSource obtainDataSource() throws NamingException {
		logger.debug("obtainDataSource()");

		// A new InitialContext is created on every call, and the data source is looked up again
		// each time.
		InitialContext context = new InitialContext();
		try {
			return (DataSource) context.lookup(DATA_SOURCE_NAME);
		} catch (NamingException e) {
			// A failed lookup is logged as fatal and then tried once more. If the second attempt
			// also fails, its NamingException goes to the caller, whose catch block handles it.
			logger.fatal("could not lookup data source", e);
			// if this fails, we do not have a working setup
			return (DataSource) context.lookup(DATA_SOURCE_NAME);
		}
	}
}
