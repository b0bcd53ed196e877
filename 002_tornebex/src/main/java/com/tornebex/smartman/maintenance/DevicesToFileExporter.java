/*
 * Writes one semicolon-separated CSV report per customer whose FILE_EXPORT_DEVICES property is
 * "1", listing every device of that customer. doExport selects those customers in one transaction,
 * then for each one opens a timestamped file in the customer's "sM_daily_reports" folder. It
 * writes the header with writeCsvHeader and one row per device with writeCsvDevice. Both methods
 * look at the same customer flags, isSmartControl and isPhonebook, to add or drop the same
 * optional columns, so the rows stay aligned with the header.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.IOSMDMInstalledProfile;
import com.tornebex.smartman.data.bo.exception.ProfileItemsNotFoundException;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DevicesToFileExporter
{
	/**
	 * The logger is named after the package, not the class, so its output goes to the package's
	 * log category.
	 */
	private static final Log logger = LogFactory.getLog(DevicesToFileExporter.class.getPackage().getName());
	
	/**
	 * Both helpers are taken from the BoUtil singleton when the exporter is built, and every
	 * customer handled by doExport reuses them.
	 */
	private SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();
	private FileDataDAO fileDao = BoUtil.getInstance().getCoreFileDataDAO();
	
	private static final String DELIM = ";";
	private static final String QUOTE = "\"";
	private static final String LF = "\n";
	private static final String ITEM_DELIM = ", ";
	
	private static final String FIELD_DEVICEID = "Device ID";
	private static final String FIELD_NAME = "Name";
	private static final String FIELD_IMEI = "IMEI/MEID";
	private static final String FIELD_PHONENUMBER = "Phone number";
	private static final String FIELD_DESCRIPTION = "Description";
	private static final String FIELD_GROUP = "Group";
	private static final String FIELD_OS = "Operating system";
	private static final String FIELD_LAST_SYNC = "Last sync date";
	private static final String FIELD_MDMAGENT_INSTALLED = "MDM Agent installed";
	private static final String FIELD_MDMAGENT_VERSION = "MDM Agent version";
	private static final String FIELD_SC_INSTALLED = "smartControl client installed";
	private static final String FIELD_SC_VERSION = "smartControl client version";
	private static final String FIELD_SPB_INSTALLED = "smartPhonebook client installed";
	private static final String FIELD_SPB_VERSION = "smartPhonebook client version";
	private static final String FIELD_SPB_DATE = "smartPhonebook date";
	private static final String FIELD_INSTALLED_IOS_PROFILES = "Installed iOS profiles";
	
	public void doExport()
	{
		logger.info("Creation of device file exports started...");
		
		try
		{
			// receive customers that have FILE_EXPORT_DEVICES set
			
			CustomerDAO cdao = daoFactory.getCustomerDAO();
			CustomerSortFilter csf = new CustomerSortFilter();
			csf.setCustomer(null);
			
			// Only customers with this property set to exactly "1" are selected.
			csf.setProperty("FILE_EXPORT_DEVICES", "1");
			
			CustomerDTO[] customers;
			try
			{
				daoFactory.beginTransaction();
				customers = cdao.selectCustomer(csf);
				daoFactory.commitTransaction();
			}
			catch (Throwable e)
			{
				// If the customer list cannot be read, the transaction is rolled back and the
				// export stops before any file is created.
				daoFactory.rollbackTransaction();
				logger.error("Could get list of customers", e);
				return;
			}
			logger.info("found " + customers.length + " customers that have FILE_EXPORT_DEVICES enabled");
			
			// iterate through customers
			for (int i = 0; i < customers.length; i++)
			{
				// The detailed customer is needed for its isSmartControl and isPhonebook flags,
				// which decide the optional columns in both the header and the rows.
				Customer customer = new CustomerBO().getDetailed(customers[i].getId());
				
				// prepare file and directory
				File reportDir = fileDao.getFileInObjectBasePath(customers[i].getId(), "sM_daily_reports");
				// The name has minute precision, so two runs in the same minute for one customer
				// use the same file name, and FileOutputStream replaces the earlier file.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
				File csv = new File(reportDir, sdf.format(new Date()) + ".csv");
				logger.info("creating report file \"" + csv.getAbsolutePath() + "\"");
				
				// The stream is opened outside the try, and the finally closes it even when
				// writing a row throws. Any exception still leaves the outer loop, so the
				// remaining customers get no file in that run.
				OutputStream out = new FileOutputStream(csv);
				try
				{
					writeCsvHeader(out, customer);
					
					// after output of header, read all devices and output to csv file
					DeviceBO devBo = new DeviceBO();
					// This customer-scoped DeviceBO is passed to writeCsvDevice, which uses it to
					// load device details and iOS profiles.
					devBo.setCustomerId(customers[i].getId());
					DeviceDAO devDao = daoFactory.getDeviceDAO();
					DeviceSortFilter dsf = new DeviceSortFilter();
					dsf.setCustomer(customers[i].getId());
					daoFactory.beginTransaction();
					DeviceDTO[] devs = devDao.selectDevice(dsf);
					daoFactory.commitTransaction();
					
					for (int j = 0; j < devs.length; j++)
					{
						writeCsvDevice(out, devs[j], devBo, customer);
					}
				}
				finally
				{
					out.close();
				}
			}
		}
		catch (Throwable t)
		{
			logger.error("could not export devices to file", t);
		}
		logger.info("Creation of device file exports completed");
	}

	/**
	 * Each header cell is quoted and followed by ";", the last one too, and the line ends with a
	 * bare LF. With both flags set there are 16 columns; with neither there are 11.
	 */
	private void writeCsvHeader(OutputStream out, Customer customer) throws Exception
	{
		out.write((QUOTE + FIELD_DEVICEID + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_NAME + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_IMEI + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_PHONENUMBER + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_DESCRIPTION + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_GROUP + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_OS + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_LAST_SYNC + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_MDMAGENT_INSTALLED + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + FIELD_MDMAGENT_VERSION + QUOTE + DELIM).getBytes("UTF-8"));
		
		// These checks must stay in the same order as in writeCsvDevice, or values will land under
		// the wrong headings.
		if (customer.isSmartControl())
		{
			out.write((QUOTE + FIELD_SC_INSTALLED + QUOTE + DELIM).getBytes("UTF-8"));
			out.write((QUOTE + FIELD_SC_VERSION + QUOTE + DELIM).getBytes("UTF-8"));
		}
		if (customer.isPhonebook())
		{
			out.write((QUOTE + FIELD_SPB_INSTALLED + QUOTE + DELIM).getBytes("UTF-8"));
			out.write((QUOTE + FIELD_SPB_VERSION + QUOTE + DELIM).getBytes("UTF-8"));
			out.write((QUOTE + FIELD_SPB_DATE + QUOTE + DELIM).getBytes("UTF-8"));
		}
		out.write((QUOTE + FIELD_INSTALLED_IOS_PROFILES + QUOTE + DELIM).getBytes("UTF-8"));
		
		out.write(LF.getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * Each value is turned into text by string concatenation, so a null value is written as the
	 * text "null" inside the quotes.
	 */
	private void writeCsvDevice(OutputStream out, DeviceDTO dto, DeviceBO devBo, Customer customer) throws Exception
	{
		Device dev = devBo.getDetailed(dto.getId());
		DeviceInfo devInfo = new DeviceInfo(dev, true);
		DeviceInfo2 devInfo2 = new DeviceInfo2(dto);
		
		out.write((QUOTE + dev.getId() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + dev.getName() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + devInfo2.getImei() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + devInfo2.getPhoneNumber() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + dev.getDescription() + QUOTE + DELIM).getBytes("UTF-8"));
		// Only the first of the device's groups goes into the Group column.
		out.write((QUOTE + dev.getGroups()[0].getName() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + dev.getOsName() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + dev.getLastSyncDate() + QUOTE + DELIM).getBytes("UTF-8"));
		out.write((QUOTE + devInfo2.isMdmAgentInstalled() + QUOTE + DELIM).getBytes("UTF-8"));
		// This value fills the "MDM Agent version" column of the header.
		out.write((QUOTE + devInfo.getSmartManClientVersion() + QUOTE + DELIM).getBytes("UTF-8"));
		
		if (customer.isSmartControl())
		{
			out.write((QUOTE + devInfo.isSmartControlInstalled() + QUOTE + DELIM).getBytes("UTF-8"));
			out.write((QUOTE + devInfo.getSmartControlVersion() + QUOTE + DELIM).getBytes("UTF-8"));
		}
		if (customer.isPhonebook())
		{
			out.write((QUOTE + devInfo.isSmartPhonebookInstalled() + QUOTE + DELIM).getBytes("UTF-8"));
			out.write((QUOTE + devInfo.getSmartPhonebookVersion() + QUOTE + DELIM).getBytes("UTF-8"));
			out.write((QUOTE + dev.getPhonebookDate() + QUOTE + DELIM).getBytes("UTF-8"));
		}
		
		// output installed iOS profiles
		out.write(QUOTE.getBytes("UTF-8"));
		// All profiles share one quoted cell, for example "Name A (1), Name B (2)". If
		// ProfileItemsNotFoundException is thrown, the cell is written as "".
		try
		{
			IOSMDMInstalledProfile[] profiles = devBo.getIOSMDMInstalledProfiles(dev);
			for (int i = 0; i < profiles.length; i++)
			{
				out.write((profiles[i].getPayloadDisplayName() + " (" + profiles[i].getPayloadVersion() + ")").getBytes("UTF-8"));
				// The ", " separator is written only between items, never after the last one.
				if (i+1 < profiles.length)
				{
					out.write(ITEM_DELIM.getBytes("UTF-8"));
				}
			}
		}
		catch(ProfileItemsNotFoundException pifex) {}
		out.write(QUOTE.getBytes("UTF-8"));
		
		out.write(LF.getBytes("UTF-8"));
		// Each row is flushed as soon as it is written, so rows already finished are in the file
		// even if a later device fails.
		out.flush();
	}
}
