/*
 * Checks CustomerThreadFilter decisions by renaming the current thread and passing an INFO event
 * to decide.
 */
package com.tornebex.log4j;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class CustomerThreadFilterTest
{
	private static int decide(CustomerThreadFilter filter, String threadName)
	{
		// The name is restored in finally, so a failing decide never leaves the runner thread
		// renamed.
		String old = Thread.currentThread().getName();
		Thread.currentThread().setName(threadName);
		try
		{
			return filter.decide(new LoggingEvent(Logger.class.getName(), Logger.getLogger("test"), Level.INFO, "m", null));
		}
		finally
		{
			Thread.currentThread().setName(old);
		}
	}

	@Test
	public void routesByCustomerPrefixOfTheThreadName()
	{
		CustomerThreadFilter filter = new CustomerThreadFilter();
		assertEquals(Filter.NEUTRAL, decide(filter, "acme.worker"));
		// With ACME set, the prefix before the dot must match ignoring case; other prefixes, no
		// dot or an empty prefix are denied.
		filter.setCustomerName("ACME");
		assertEquals(Filter.ACCEPT, decide(filter, "Acme.worker"));
		assertEquals(Filter.DENY, decide(filter, "other.worker"));
		assertEquals(Filter.DENY, decide(filter, "nodot"));
		assertEquals(Filter.DENY, decide(filter, ".acme"));
	}
}
