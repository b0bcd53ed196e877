/*
 * Wraps a list of ClientConfigParameter entries so they serialize as one ClientConfigParameters
 * element, with each entry written inline as a ClientConfigParameter child; toXml produces that
 * text.
 */
package com.tornebex.smartman.data.bo.clientconfigxml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "ClientConfigParameters")
public class ClientConfigParameterList
{
	@ElementList(entry = "ClientConfigParameter", inline = true, empty = true, required = false)
	private List<ClientConfigParameter> parameters;

	public ClientConfigParameterList()
	{
		parameters = new ArrayList<ClientConfigParameter>();
	}

	public ClientConfigParameterList(List<ClientConfigParameter> parameters)
	{
		// The given list is kept as is, so later changes by the caller show up in the XML.
		this.parameters = parameters;
	}

	public String toXml() throws Exception
	{
		StringWriter sw = new StringWriter();

		try
		{
			Serializer s = new Persister();
			s.write(this, sw);
		}
		catch (Exception e)
		{
			throw new Exception("could not write client config parameters object to xml", e);
		}
		finally
		{
			try
			{
				// Closing a StringWriter has no effect, so toString below still returns the
				// written XML.
				sw.close();
			}
			catch (Exception e)
			{
				// nop
			}
		}

		return sw.toString();
	}

	public List<ClientConfigParameter> getParameters()
	{
		return parameters;
	}

	public void setParameters(List<ClientConfigParameter> parameters)
	{
		this.parameters = parameters;
	}
}
