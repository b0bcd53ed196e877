package com.tornebex.smartman.iosmdm.airplay;

/**
 * One AirPlay destination of a customer's configuration: the name and device id that a
 * RequestMirroring command addresses, and its password.
 */
public class IOSAirPlayDestination {

	private String destinationName;
	private String destinationDeviceId;
	/**
	 * Not part of toString, so the password stays out of any logged text of this object.
	 */
	private String password;

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getDestinationDeviceId() {
		return destinationDeviceId;
	}

	public void setDestinationDeviceId(String destinationDeviceId) {
		this.destinationDeviceId = destinationDeviceId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The password is left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Name and device id only; this text is safe to log.
		builder.append("IOSAirPlayDestination [destinationName=");
		builder.append(destinationName);
		builder.append(", destinationDeviceId=");
		builder.append(destinationDeviceId);
		builder.append("]");
		return builder.toString();
	}
}
