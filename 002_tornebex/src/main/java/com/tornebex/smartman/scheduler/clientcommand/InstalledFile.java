package com.tornebex.smartman.scheduler.clientcommand;

import java.io.Serializable;

/**
 * A uid/process pair of an installed item. Two entries are equal when uid and name are equal.
 */
public class InstalledFile implements Serializable {
	static final long serialVersionUID = 4425310874426190571L;

	private String uid;
	private String name;

	public InstalledFile(String uid, String name) {
		this.uid = (uid != null) ? uid : "";
		this.name = (name != null) ? name : "";
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "uid: " + uid + ", process: " + name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if ((obj instanceof InstalledFile) == false) {
			return false;
		}
		InstalledFile comp = (InstalledFile) obj;
		return uid.equals(comp.uid) && name.equals(comp.name);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + uid.hashCode();
		result = 37 * result + name.hashCode();
		return result;
	}
}
