package com.tornebex.easproxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version information; revision and date are parsed from keyword-expanded strings.
 */
public class Version {
	private final static int    major  = 1;
	private final static int    minor  = 4;
	private final static int    build  = 0;
	private final static String remark = "" ;

	private final static String _REVISION = "$Rev: 5473 $";
	private final static String _DATE = "$Date: 2013-06-18 13:14:39 +0200 (Di, 18 Jun 2013) $";
	
	private static Integer revision = null;
	private static Date date = null;
	
	/**
	 * Revision number, e.g. 953
	 */
	public static int getRevision(){
		
		// lazy initialization
		if(Version.revision == null){
		
	        Pattern p;
	        Matcher m;
	        
			// Example: "$Rev: 953 $" yields 953; an unexpanded or non-matching tag leaves revision
			// null.
			p = Pattern.compile("\\$Rev: (\\p{Digit}*) \\$");
			m = p.matcher(_REVISION);
			
			// An empty digit group still matches and makes parseInt throw NumberFormatException.
			if(m.find()){
				Version.revision = Integer.parseInt( m.group(1) );
				
			}
		}
		
		// -1 means the revision could not be parsed.
		return Version.revision != null ? Version.revision.intValue() : -1;
	}
	
	/**
	 * Short representation of the version, e.g. 0.1
	 * 
	 */
	public static String getShortVersion(){
		return major+"."+minor;
	}
	
	/**
	 * Full and complete representation of the version e.g. 0.1.0  (r953)
	 */
	public static String getFullVersion(){
		return major+"."+minor+"."+build+"  (r"+getRevision()+")";
	}
	
	public static int getMajor(){ return major; }
	public static int getMinor(){ return minor; }
	public static int getBuild(){ return build; }
	public static String getRemark() { return remark; }
	
	/**
	 * the version number of the current implementation
	 */
	public static String getVersion() { return "5"; }
	
	/**
	 * Return the last time the version changed from the svn Date Tag
	 */
	public static Date getDate(){
		
		// lazy initialization
		if(Version.date == null){
		
			try{
	        
				// The group keeps the leading space and the bracketed day text, so parsing stops
				// once the offset is read.
				Pattern pattern = Pattern.compile("\\$Date:(.*)\\$");
				Matcher m = pattern.matcher(_DATE);
	        
				if(m.find()){
					// "hh" is the 12-hour field; the lenient default parser still accepts hours
					// above 12.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss Z");
					Version.date = sdf.parse(m.group(1));
				}
				
			}catch(Exception e){
				// eat the exception
			}
		}
		
		// Epoch zero is returned when the tag cannot be parsed.
		return Version.date != null ? Version.date : new Date( 0 );
	}
	
}
