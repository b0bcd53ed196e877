/*
 * Keeps one process-wide record of unknown devices keyed by IMEI and saves it as XML to
 * "OmaDsStatistics.xml" in the log archiver directory, using Simple's Persister. getInstance
 * creates the singleton on first use: it reads the file, or starts empty if the file is missing or
 * cannot be read. Serialization goes through the annotated getter and setter pair, which turns the
 * map into a sorted list and back.
 */
package com.tornebex.smartman.oma.ds.statistics;

import com.tornebex.smartman.data.bo.BoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="smartManOmaDsStatistics", strict=false)
public class DsStats {
	
	private static DsStats instance;
	
	private static final Logger logger = Logger.getLogger(DsStats.class);
	
	private static File statsFile;
	
	private Map<String, UnknownDevice> unknownDevices =
		new HashMap<String, UnknownDevice>();
	
	private DsStats() {}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. statsFile is set only
	 * here, so load and store rely on getInstance having run first.
	 */
	public static synchronized DsStats getInstance() {
		if (instance == null) {
			File logDir = new File(BoUtil.getInstance().getCoreLogArchiverLogDir());
			statsFile = new File(logDir, "OmaDsStatistics.xml");
			
			try {
				load();
			} catch (FileNotFoundException e) {
				logger.warn("DS statistics file does not exists (" + e.getMessage() + ")");
				instance = new DsStats();
			} catch (Exception e) {
				logger.warn("could not load DS statistics from file", e);
				instance = new DsStats();
			}
		}
		return instance;
	}

	/**
	 * Assigns the read object to instance instead of returning it. The finally block closes the
	 * stream even when parsing fails.
	 */
	protected static void load() throws Exception {
		Serializer ser = new Persister();
		FileInputStream fis = new FileInputStream(statsFile);
		try {
			instance = ser.read(DsStats.class, fis);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	public void store() {
		Serializer ser = new Persister();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(statsFile);
			ser.write(instance, os);
		} catch (Exception e) {
			logger.warn("could not store DS statistics", e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				logger.warn("could not close DS statistics file", e);
			}
		}
	}
	
	/**
	 * Returns the existing entry, or creates and registers one with zero attempts, so repeated
	 * calls with one IMEI share a single object.
	 */
	public UnknownDevice getUnknownDevice(String imei) {
		UnknownDevice dev = unknownDevices.get(imei);
		if (dev == null) {
			dev = new UnknownDevice(imei);
			unknownDevices.put(imei, dev);
		}
		return dev;
	}
	
	@ElementList(name="unknownDevices")
	protected ArrayList<UnknownDevice> getUnknownDevices() {
		// Sorting by last attempt and then IMEI gives the written XML a stable order.
		ArrayList<UnknownDevice> list = 
			new ArrayList<UnknownDevice>(unknownDevices.values());
		Collections.sort(list);
		return list;
	}
	
	@ElementList(name="unknownDevices")
	protected void setUnknownDevices(ArrayList<UnknownDevice> list) {
		// Builds a fresh map. A later list entry with the same IMEI replaces an earlier one.
		unknownDevices = new HashMap<String, UnknownDevice>();
		for (UnknownDevice ud : list) {
			unknownDevices.put(ud.getImei(), ud);
		}
	}
	
}
