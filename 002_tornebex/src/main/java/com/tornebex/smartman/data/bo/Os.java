package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OsDTO;

import java.io.Serializable;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Wraps the OsDTO class to make sure no DTO objects exist on the client side
 */
public class Os implements Serializable {
	
	static final long serialVersionUID = 2677726963071529104L;
	
	public static final String PLATFORM_SYMBIAN = "symbian";
	public static final String PLATFORM_WINMOBILE = "windowsmobile";
	public static final String PLATFORM_WINPHONE = "windowsphone";
	public static final String PLATFORM_IOS = "iphone";
	public static final String PLATFORM_ANDROID = "android";
	public static final String PLATFORM_BLACKBERRY = "blackberry";
	public static final String PLATFORM_OTHER = "other";
	
	public static final String NAME_SYMBIAN = "Symbian S60";
	public static final String NAME_WINMOBILE = "Windows Mobile";
	public static final String NAME_WINPHONE = "Windows Phone";
	public static final String NAME_IOS = "iOS";
	public static final String NAME_ANDROID = "Android";
	public static final String NAME_BLACKBERRY = "BlackBerry OS";
	
	public static final String VERSION_UNKNOWN = "---";
	
	OsDTO osDto;
	
	public Os() {
		this.osDto = BoUtil.getInstance().getCoreDtoFactory().createOsDTO();
	}
	
	public Os(Os os) {
		// Shares the same OsDTO instead of copying it, so changes through either Os show in both.
		this.osDto = os.osDto;
	}
	
	public Os(OsDTO osDto) throws IllegalArgumentException {
		if (osDto == null) {
			throw new IllegalArgumentException("OsDto cannot be null");
		}
		this.osDto = osDto;
	}
	
	OsDTO getOsDTO() {
		return osDto;
	}
	
	public Integer getId() {
		return osDto.getId();
	}
	
	public String getName() {
		return osDto.getName();
	}
	
	public String getPlatform() {
		return osDto.getPlatform();
	}
	
	public String getVersion() {
		return osDto.getVersion();
	}
	
	public void setName(String name) {
		osDto.setName(name);
	}
	
	public void setPlatform(String platform) {
		osDto.setPlatform(platform);
	}
	
	public void setVersion(String version) {
		osDto.setVersion(version);
	}
	
	/**
	 * 
	 * @param compare the Os that will be compared against this Os
	 * @return null when the two OS don't have the same platform. Otherwise returns < 0, 0, > 0 like <code>Comparable.compareTo()</code>
	 */
	public Integer compareVersion(Os compare) {
		// Throws NullPointerException if this Os has no platform; a null platform on the compared
		// Os gives null.
		if (!this.getPlatform().equals(compare.getPlatform())) {
			return null;
		}
		
		// This Os must have a version, or replaceAll throws NullPointerException. Spaces are
		// stripped before parsing, so "4. 0" compares as "4.0".
		String thisVersion = this.getVersion().replaceAll(" ", "");
		// a missing version on the compared Os is treated as equal
		String compareVersion = compare.getVersion() != null ? compare.getVersion().replaceAll(" ", "") : thisVersion;
		
		DefaultArtifactVersion thisV = new DefaultArtifactVersion(thisVersion);
		DefaultArtifactVersion compareV = new DefaultArtifactVersion(compareVersion);
		
		// Maven version ordering compares numerically, so "10.0" is greater than "9.1", unlike
		// plain string order.
		return thisV.compareTo(compareV);
	}
	
}
