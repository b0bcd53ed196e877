/*
 * JUnit 3 tests that fetch the shared DataBaseAccess instance in setUp and check which
 * TrafficPermission lookUpPermissionForActiveSyncId returns for several device ids. Each test
 * looks up one id, prints the result, and asserts an allowed, denied or internal-error outcome.
 * The results therefore depend on what the database holds for those ids when the tests run.
 */
package com.tornebex.easproxy.test;

import com.tornebex.easproxy.TrafficPermission;
import com.tornebex.easproxy.db.DataBaseAccess;

import junit.framework.TestCase;

public class DbAccessTest extends TestCase {

  private  DataBaseAccess testObject;

  public DbAccessTest() {
  }

  public void setUp() {

    try {
      // If getInstance throws, the exception is only printed and testObject stays null, so each
      // test then fails when it calls the lookup.
      testObject = DataBaseAccess.getInstance();
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  public void tearDown() {
  // Drops the reference after each test; setUp fetches the instance again before the next one.
  testObject = null;
  }

  /**
   * test allowed
   * @throws Exception
   */
  public void testGetPermissionAllowed() throws Exception{
    String deviceId = "IMEI_1";
    TrafficPermission permission =
        testObject.lookUpPermissionForActiveSyncId(deviceId);

    System.out.println(deviceId + " has permission: " + permission);

    assertTrue(permission == TrafficPermission.TrafficAllowed);
  }

  /**
   * test denied
   * @throws Exception
   */
  public void testGetPermissionDeniedReasonNoDevice() throws Exception {
    // An id meant to have no row in the database, so the lookup is expected to deny traffic.
    String deviceId = "IMEI does not exist in db";
    TrafficPermission permission =
        testObject.lookUpPermissionForActiveSyncId(deviceId);

    System.out.println(deviceId + " has permission: " + permission);

    assertTrue(permission == TrafficPermission.TrafficDenied);
  }

  /**
   * test denied
   * @throws Exception
   */
  public void testGetPermissionDeniedReasonNotPropertyNotFound() throws Exception {
    String deviceId = "IMEI_2";
    TrafficPermission permission =
        testObject.lookUpPermissionForActiveSyncId(deviceId);

    System.out.println(deviceId + " has permission: " + permission);

    assertTrue(permission == TrafficPermission.TrafficDenied);
  }

  /**
   * test denied
   * @throws Exception
   */
  public void testGetPermissionDeniedReasonNotPropertyFalse() throws Exception {
    String deviceId = "IMEI_3";
    TrafficPermission permission =
        testObject.lookUpPermissionForActiveSyncId(deviceId);

    System.out.println(deviceId + " has permission: " + permission);

    assertTrue(permission == TrafficPermission.TrafficDenied);
  }

  /**
   * test internal error
   * @throws Exception
   */
  public void testGetPermissionInternalErrorReasonDbUnavailable() throws Exception {
    // Same id as the allowed test, so InternalError is expected only when the database cannot be
    // reached while this test runs.
    String deviceId = "IMEI_1";
    TrafficPermission permission =
        testObject.lookUpPermissionForActiveSyncId(deviceId);

    assertTrue(permission == TrafficPermission.InternalError);
  }

}
