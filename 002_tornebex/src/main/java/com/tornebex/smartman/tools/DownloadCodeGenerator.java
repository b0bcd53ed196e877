/*
 * Creates download codes of ten random characters that differ from every code already stored.
 * generateDownloadCodeInTransaction reads all existing codes through the factory's DAO inside the
 * caller's transaction, then doGenerate keeps drawing codes until one matches none of them. The
 * no-argument constructor leaves the factory null, so generating requires the factory constructor.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.log4j.Logger;

public class DownloadCodeGenerator
{
	private static Logger logger = Logger.getLogger(DownloadCodeGenerator.class);
	private SmDAOFactory factory;
	private Random random = new SecureRandom();
	
	public DownloadCodeGenerator()
	{
		
	}
	
	public DownloadCodeGenerator(SmDAOFactory factory)
	{
		this();
		
		this.factory = factory;
	}
	
	public String generateDownloadCodeInTransaction() throws SelectException
	{
		DownloadCodeDTO[] existingCodes = null;
		try {
			existingCodes = factory.getDownloadCodeDAO().selectDownloadCode(null);
		} 
		catch (SelectException e) {
			logger.warn("could not get list of download codes", e);
			throw e;
		}
		
		return doGenerate(existingCodes);
	}
	
	private String doGenerate(DownloadCodeDTO[] existingCodes)
	{
		String newCode = null;
		boolean exists = true;
		while (exists)
		{
			// The existing codes are read once, so each retry compares against the same snapshot,
			// using exact case-sensitive matching.
			newCode = generateCode();
			exists = false;
			for (DownloadCodeDTO code : existingCodes)
			{
				if (code.getCode().equals(newCode))
				{
					exists = true;
					break;
				}
			}
		}
		return newCode;
	}
	
	private String generateCode()
	{
		int randomNumber;
		String code = "";
		
		while (code.length() < 10)
		{
			// SecureRandom draws each index uniformly from the alphabet, one character per pass,
			// until the code has ten.
			randomNumber = random.nextInt(CHARACTERS.length());
			
			code += CHARACTERS.charAt(randomNumber);
		}
		
		return code;
	}
	
	
	private static final String CHARACTERS = "abcdefghkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	
}
