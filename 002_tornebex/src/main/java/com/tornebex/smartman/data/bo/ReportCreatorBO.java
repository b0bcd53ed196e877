/*
 * Builds an Excel workbook in memory from the rows of a database view and returns it as bytes. The
 * constructor looks up a DataSource once. Each call to createReportFromDbView then runs these
 * steps: check the view name and the customer, query the view, and write a header block and a
 * styled row of column names. It then copies every result row as text, dropping customer ID
 * columns and renaming platform codes, places a logo at the top left and writes out the workbook.
 * Connection, statement and result set live only inside that one call.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ReportCreatorBO {

	private static Log logger = LogFactory.getLog(ReportCreatorBO.class);

	// Names with this prefix also start with REPORT_PREFIX_ONE, so they pass the first name check.
	// Only the second check separates them from single-customer views.
	private static final String REPORT_PREFIX_MTA = "report_all_";
	private static final String REPORT_PREFIX_ONE = "report_";
	// Columns with exactly this name, compared case-sensitively, are read from the view but left
	// out of the sheet.
	private static final String COLUMN_NAME_CUSTOMERID = "CustomerID";
	private static final String COLUMN_NAME_PLATFORM = "Platform";
	
	private DataSource dataSource;

	// The JNDI name comes from BoUtil; if nothing is bound under it, construction fails with
	// NamingException.
	public ReportCreatorBO() throws NamingException {
		InitialContext context = new InitialContext();
		dataSource = (DataSource) context.lookup(BoUtil.getInstance().getCoreDataSourceJndiName());
	}

	// Returns a complete .xlsx file. The access checks run before the try block, so their
	// IllegalObjectAccessException reaches the caller unwrapped. Any later failure, including a
	// missing logo file, arrives as an SQLException that wraps the cause.
	public byte[] createReportFromDbView(Integer customerId, String viewName, String localizedReportName, String createdBy) throws IllegalObjectAccessException, SQLException {
		// the view name is put into the SQL text, so only plain identifiers are accepted
		if ((!viewName.startsWith(REPORT_PREFIX_ONE) && !viewName.startsWith(REPORT_PREFIX_MTA)) || !viewName.matches("[A-Za-z0-9_]+")) {
			throw new IllegalObjectAccessException("report generation for view \"" + viewName + "\" not allowed");
		}

		// Only the customer whose id equals Customer.MTA_CUSTOMER_ID may produce views with the
		// all-customers prefix. A null customerId never matches, so it is rejected here.
		if (viewName.startsWith(REPORT_PREFIX_MTA) && !Customer.MTA_CUSTOMER_ID.equals(customerId)) {
			throw new IllegalObjectAccessException("report generation for view \"" + viewName + "\" not allowed for this customer");
		}

		long before = System.currentTimeMillis();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			connection = dataSource.getConnection();
			connection.setAutoCommit(true);

			XSSFWorkbook wb = new XSSFWorkbook();
			
			// add doc properties:
			POIXMLProperties xmlProps = wb.getProperties();
			POIXMLProperties.CoreProperties coreProps = xmlProps.getCoreProperties();
			coreProps.setCreator(createdBy);
			
			XSSFSheet sheet = wb.createSheet("SMC Report");
			
		    // The logo path is built from the jboss.home.dir system property. If the file is
		    // absent, the constructor throws and the whole report fails.
		    InputStream is = new FileInputStream(System.getProperty("jboss.home.dir") + "/htdocs/logos/product_logo.png");
		    byte[] bytes = IOUtils.toByteArray(is);
		    int pictureIdx = wb.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);
		    
		    is.close();
		    
		    Font fontCaption = wb.createFont();
		    fontCaption.setFontHeightInPoints((short)14);
		    fontCaption.setColor((short)14);
		    fontCaption.setBoldweight(Font.BOLDWEIGHT_BOLD);
		    
		    Font fontColumnHeaders = wb.createFont();
		    fontColumnHeaders.setBoldweight(Font.BOLDWEIGHT_BOLD);
		    
		    CellStyle cellStyleCaption = wb.createCellStyle();
		    cellStyleCaption.setFont(fontCaption);
		    
		    CellStyle cellStyleColumnNames = wb.createCellStyle();
		    cellStyleColumnNames.setBorderBottom(CellStyle.BORDER_THIN);
		    cellStyleColumnNames.setFont(fontColumnHeaders);
		    cellStyleColumnNames.setFillPattern(CellStyle.SOLID_FOREGROUND);
		    cellStyleColumnNames.setFillForegroundColor((short)22);
		    
			// All-customers views are read unfiltered. Other views are limited to the caller's
			// rows through the bound customerid parameter.
			if (viewName.startsWith(REPORT_PREFIX_MTA)) {
				stmt = connection.prepareStatement("select * from " + viewName);
			}
			else {
				stmt = connection.prepareStatement("select * from " + viewName + " where customerid=?");
				stmt.setInt(1, customerId);
			}
			
			result = stmt.executeQuery();

			int rownum = 0;
			int cellsPerLine = 0;
			Row row = null;
			Cell cell = null;
			
			// print header:
			row = sheet.createRow(rownum++);
		    row = sheet.createRow(rownum++);	    
		    row = sheet.createRow(rownum++);	    
		    row = sheet.createRow(rownum++);	    
		    row = sheet.createRow(rownum++);
		 
		    cell = row.createCell(0);
		    cell.setCellValue("Report name:");
		    cell = row.createCell(1);
		    cell.setCellValue(localizedReportName);

		    row = sheet.createRow(rownum++);
		    cell = row.createCell(0);
		    cell.setCellValue("Generated by:");
		    cell = row.createCell(1);
		    cell.setCellValue(createdBy);

		    row = sheet.createRow(rownum++);		    
		    cell = row.createCell(0);
		    cell.setCellValue("Report date:");
		    cell = row.createCell(1);
		    cell.setCellValue(String.valueOf(new Date()));

			ResultSetMetaData meta = result.getMetaData();
			
			// Rows 7 and 8 are created, and the loop below fills row 8 with column names, so data
			// starts at row 9.
			row = sheet.createRow(rownum++);
			row = sheet.createRow(rownum++);
			
			List<Integer> platformColumns = new ArrayList<Integer>();
			List<Integer> columnsToSkip = new ArrayList<Integer>();

			int skippedHeaders = 0;
			
			// Each skipped column shifts later headers one cell to the left. Example: columns
			// CustomerID, Platform, Name give skippedHeaders 1, Platform in cell 0, Name in cell 1
			// and cellsPerLine 2.
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				if (COLUMN_NAME_PLATFORM.equals(meta.getColumnName(i))) {
					platformColumns.add(i);
				}

				// skip customerid from output:
				if (COLUMN_NAME_CUSTOMERID.equals(meta.getColumnName(i))) {
					columnsToSkip.add(i);
					skippedHeaders++;
				}
				else {
					cellsPerLine++;
					
					cell = row.createCell(i - 1 - skippedHeaders);
					cell.setCellStyle(cellStyleColumnNames);					
					cell.setCellValue(meta.getColumnName(i));
				}
			}
			
			// Dates are printed with a 12-hour clock, an AM/PM marker and the JVM's time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a z");
			
			while (result.next()) {
				row = sheet.createRow(rownum++);
				
				int skippedColumns = 0;
				
				// Uses the same offset arithmetic as the header loop, so each value lands under
				// its column name. Every value is written as a string, and null becomes an empty
				// string.
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					if (columnsToSkip.contains(i)) {
						skippedColumns++;
					}
					else {					
						cell = row.createCell(i - 1 - skippedColumns);
	
						Object val = result.getObject(i);
						
						// The platform check comes first, so a platform column is always
						// translated as text, whatever its JDBC type.
						if (platformColumns.contains(i)) {
							cell.setCellValue((val == null)?"":translatePlatform(String.valueOf(val)));
						}
						else if (val instanceof java.util.Date) {
							cell.setCellValue((val == null)?"":sdf.format((java.util.Date)val));
						}
						else {
							cell.setCellValue((val == null)?"":String.valueOf(val));
						}
					}
				}
			}

			result.close();
			stmt.close();

			// set a fixed width for the columns:
			for (int i = 0; i < cellsPerLine; i++) {
				sheet.setColumnWidth(i, 30 * 256);
			}
			
			CreationHelper helper = wb.getCreationHelper();
			
		    Drawing drawing = sheet.createDrawingPatriarch();
		    ClientAnchor anchor = helper.createClientAnchor();
		    
		    //set top-left corner of the picture,
		    //subsequent call of Picture#resize() will operate relative to it
		    anchor.setCol1(0);
		    anchor.setRow1(0);
		 
		    anchor.setAnchorType(3);
		    Picture pict = drawing.createPicture(anchor, pictureIdx );
		    // A scale of 1 sizes the picture to its own image size, measured from the anchor's
		    // top-left cell.
		    pict.resize(1);
		    
			wb.write(out);

			logger.info("report generation for \"" + viewName + "\" took " + (System.currentTimeMillis() - before) + " ms");
			
			return out.toByteArray();
			
		} catch (Exception e) {
			throw new SQLException("could not create report from view \"" + viewName + "\"", e);
		}
		finally {
			// Each close has its own try, so a failure is only logged and the remaining resources
			// still get closed.
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception e) {
				logger.error("could not close result set", e);
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				logger.error("could not close statement", e);
			}

			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				logger.error("could not close database connection", e);
			}
		}
	}
	
	
	// Maps lowercase platform codes by exact, case-sensitive match and returns any other value
	// unchanged. For example, "iphone" becomes "iOS", but "IPhone" stays "IPhone".
	private String translatePlatform(String platform) {
		
		if ("android".equals(platform)) {
			return "Android";
		}
		else if ("blackberry".equals(platform)) {
			return "BlackBerry OS";
		}
		else if ("iphone".equals(platform)) {
			return "iOS";
		}
		else if ("symbian".equals(platform)) {
			return "Symbian S60";
		}
		else if ("windowsmobile".equals(platform)) {
			return "Windows Mobile";
		}
		else if ("windowsphone".equals(platform)) {
			return "Windows Phone";
		}
		else {
			return platform;
		}
		
	}
	
}
