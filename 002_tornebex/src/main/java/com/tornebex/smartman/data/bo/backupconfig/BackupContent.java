package com.tornebex.smartman.data.bo.backupconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One path on the device whose content is backed up.
 */
@Root(name = "backupcontent")
public class BackupContent {

	/**
	 * Required, so reading XML without a path attribute fails.
	 */
	@Attribute(required = true, name = "path")
	private String path;
}
