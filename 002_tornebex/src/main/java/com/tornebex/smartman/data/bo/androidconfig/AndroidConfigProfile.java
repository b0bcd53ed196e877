/*
 * Converts an SMCProfile to and from XML with the Simple XML Persister. Each call makes a fresh
 * Persister, and any failure is rethrown as a plain Exception whose cause is the serializer error.
 */
package com.tornebex.smartman.data.bo.androidconfig;

import com.dalvavio.mobilecontrol.android.profile.SMCProfile;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AndroidConfigProfile
{
	public static SMCProfile fromXml(String data) throws Exception
	{
		Serializer serializer = new Persister();

		try
		{
			return serializer.read(SMCProfile.class, data);
		}
		catch (Exception e)
		{
			throw new Exception("could not read android config profile object from xml", e);
		}
	}

	public static String toXml(SMCProfile profile) throws Exception
	{
		StringWriter sw = new StringWriter();

		try
		{
			Serializer s = new Persister();
			s.write(profile, sw);
		}
		catch (Exception e)
		{
			throw new Exception("could not write android config profile object to xml", e);
		}
		finally
		{
			try
			{
				// Closing a StringWriter has no effect, so toString below still returns the
				// written text.
				sw.close();
			}
			catch (Exception e)
			{
				// nop
			}
		}

		return sw.toString();
	}
}
