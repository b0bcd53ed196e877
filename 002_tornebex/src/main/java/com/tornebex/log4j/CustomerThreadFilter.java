/*
 * Log4j filter that accepts events whose lowercased thread name begins with a configured customer
 * name plus a dot, and denies all other thread names; with no names set, or a null thread name, it
 * stays neutral.
 */
package com.tornebex.log4j;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class CustomerThreadFilter extends Filter
{

	Set<String> customerSet = new HashSet<String>();
	
	public void activateOptions()
	{
		super.activateOptions();
	}
	
	public void setCustomerName(String cs)
	{
		// Lowercased so that matching ignores case.
		this.customerSet.add(cs.toLowerCase());
	}
	
	@Override
	public int decide(LoggingEvent event) {
		
		String currentContext = event.getThreadName();
		
		if(!customerSet.isEmpty() && currentContext != null)
		{
			currentContext = currentContext.toLowerCase();
			// the customer name is the thread name part before the first dot
			int ix = currentContext.indexOf(".");
			// ix of 0 or -1 is denied, so "acme.w1" checks "acme" while ".x" and "acme" are
			// denied.
			if(ix > 0)
			{
				if(customerSet.contains(currentContext.substring(0, ix)))
				{
					return Filter.ACCEPT;
				}
				else
				{
					return Filter.DENY;
				}
			}
			else
			{
				return Filter.DENY;
			}
		}
		else
		{
			return Filter.NEUTRAL;
		}
	}


}
