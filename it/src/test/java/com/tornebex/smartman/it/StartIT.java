package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StartIT
{
	@Test
	public void startsTheSchedulerAndWritesTheDiagnosticLog() throws Exception
	{
		String log = Program.applicationLog();
		assertTrue(log.contains("Starting query timer..."));
		assertTrue(log.contains("Timer for query=\"0\" started"));
		assertTrue(log.contains("Starting maintenance timer..."));
		assertTrue(log.contains("#### DiagnosticLogger finished"));
	}

	@Test
	public void theLicenceServerRefusesTheAdvancedLicenceAndTheCustomerStaysUnchanged() throws Exception
	{
		String key = "MADE-UP-" + System.nanoTime();
		String properties = "select concat(propertykey, '=', coalesce(value, '')) from customerproperty where customerid = 0 order by propertykey";
		Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (0, 'advancedLicense.activeKey', ?, now())", key);
		try
		{
			List<String> before = Program.query(properties);
			Program.redeploy();
			assertTrue(Program.recorded("license").stream().anyMatch(request -> request.contains(key)));
			assertTrue(Program.applicationLog().contains("could not verify smsec license: status 1"));
			assertEquals(before, Program.query(properties));
		}
		finally
		{
			Program.update("delete from customerproperty where customerid = 0 and propertykey = 'advancedLicense.activeKey'");
		}
	}
}
