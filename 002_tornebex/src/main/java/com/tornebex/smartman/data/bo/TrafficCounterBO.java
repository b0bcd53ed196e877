package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TrafficCounterNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TrafficCounterDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.TransitionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrafficCounterBO {
	
	/**
	 * Orders by year, then month. equals and hashCode use the same two fields, so the ordering
	 * matches equality and the class works as a map key.
	 */
	private class YearMonthContainer implements Comparable<YearMonthContainer>{
	
		private Integer year;
		private Integer month;
		
		public YearMonthContainer() {
		}

		public YearMonthContainer(Integer year, Integer month) {
			this.year = year;
			this.month = month;
		}

		public Integer getYear() {
			return year;
		}

		public void setYear(Integer year) {
			this.year = year;
		}

		public Integer getMonth() {
			return month;
		}

		public void setMonth(Integer month) {
			this.month = month;
		}
		
		public int hashCode() {
	        int result = 17;
	        result = 37* result + getYear().hashCode();
	        result = 37* result + getMonth().hashCode();
	        return result;
	    }
		
		public boolean equals(Object obj ) {
	        if(!(obj instanceof YearMonthContainer)) {
	            return false;
	        }
	        YearMonthContainer comp = (YearMonthContainer)obj;
	        if(getYear().equals(comp.getYear()) && getMonth().equals(comp.getMonth())) {
	        	return true;
	        } else {
	        	return false;
	        }
	    }

		public int compareTo(YearMonthContainer comp) {
			int value = this.getYear().compareTo(comp.getYear());
			if(value != 0) {
				return value;
			}
			return this.getMonth().compareTo(comp.getMonth());
		}
	}
	
	private static final Log logger
        = LogFactory.getLog(TrafficCounterBO.class.getPackage().getName());
	
	public static final String FILE_TRAFFICCOUNTER      = "trafficreport.xml";
	
	private static final String MSG_LIMIT_EXCEEDED_TITLE = "Warning";
	private static final String MSG_LIMIT_EXCEEDED_MSG_FORMAT = "Your device has exceeded it's monthly limit of %d MB of %s traffic. Please use %s traffic sparingly for the rest of the month.";
	private static final String MSG_LIMIT_TASK_NAME = "Traffic limit warning";
	
	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_GSM = "gsm";
	public static final String TYPE_GSM_ROAMING = "gsm_roaming";
	
	/**
	 * This stays null until setCustomerId is called. Every query, check and save uses it.
	 */
	private Integer customerId;
	
	private SmDAOFactory factory;
	private FileDataDAO fileSystem;
	
	public TrafficCounterBO(){
		this( BoUtil.getInstance().getCoreDaoFactory(), BoUtil.getInstance().getCoreFileDataDAO() );
	}
	
	public TrafficCounterBO(SmDAOFactory factory, FileDataDAO fileSystem) {
		this.fileSystem = fileSystem;
		this.factory = factory;
    }
	
	public void retrieveDataFromFile(DeviceDTO device) throws TrafficCounterNotFoundException, PersistenceException, UnknownException {
    	try{
	    	// access the traffic report file
			File trafficFile = new File( (new StringBuilder(DeviceBO.PATH_DEVICE)).append(FILE_TRAFFICCOUNTER).toString() );
			// A missing report file is signalled by an exception, not by an empty result, so no
			// limit check or cleanup runs.
			if(!fileSystem.exists(device, trafficFile)) {
	    		throw new TrafficCounterNotFoundException((new StringBuilder()).append(
	    				FILE_TRAFFICCOUNTER).append(" for device <").append(device).append("> does not exist, skipping analysis").toString());
			}
			
			InputStream in = fileSystem.getInputStream(device, trafficFile);

			// parse
			TrafficCounterParser parser = new TrafficCounterParser(in);
			List<TrafficCounterItem> items = parser.getItems();
			
			//separate months
			Map<YearMonthContainer, List<TrafficCounterItem>> monthToItems = new HashMap<YearMonthContainer, List<TrafficCounterItem>>();
			// With no parsed items nothing is saved, but limit checks and cleanup still run on the
			// stored rows.
			if(items != null && items.size() > 0) {
				List<TrafficCounterItem> dayList;
				YearMonthContainer yearMonth;
				for(TrafficCounterItem item : items) {
					// The key combines the item's year and month. hashCode and equals dereference
					// both, so an item missing either one throws here.
					yearMonth = new YearMonthContainer();
					yearMonth.setYear(item.getYear());
					yearMonth.setMonth(item.getMonth());
					dayList = monthToItems.get(yearMonth);
					if(dayList == null) {
						dayList = new ArrayList<TrafficCounterItem>();
						monthToItems.put(yearMonth, dayList);
					}
					dayList.add(item);
				}
				
				//convert each month into the database grid
				for(YearMonthContainer yearMonth2 : monthToItems.keySet()) {
					List<TrafficCounterItem> daysThisMonth = monthToItems.get(yearMonth2);
					
					//first start with gsm type
					convertXmlToDbAndSave(device, TYPE_GSM, yearMonth2, daysThisMonth);
					convertXmlToDbAndSave(device, TYPE_GSM_ROAMING, yearMonth2, daysThisMonth);
					convertXmlToDbAndSave(device, TYPE_WIFI, yearMonth2, daysThisMonth);
				}
			}
			
			//check if traffic should be limited
			checkTrafficLimitCurrentMonth(device, TrafficCounterBO.TYPE_GSM);
			checkTrafficLimitCurrentMonth(device, TrafficCounterBO.TYPE_GSM_ROAMING);
			checkTrafficLimitCurrentMonth(device, TrafficCounterBO.TYPE_WIFI);

			//delete old entries
        	try {
    			// Cleanup failures are only logged, so an import that has already been saved is
    			// not reported as failed.
    			removeEntriesOlderThanOneYear(device, "[system]");
        	} catch(Exception e) {
        		logger.warn("could not remove traffic counter items older than one year for device=\"" + device + "\"", e);
        	}
    	}catch(FileNotFoundException e) {
    		throw new TrafficCounterNotFoundException("Could not find traffic counter data, device=\"" + device + "\"", e);
    	}
	}
	
	private void checkTrafficLimitCurrentMonth(DeviceDTO device, String trafficType) {
		//get status
		String limit = null;
		Set<DevicePropertyDTO> props = device.getDeviceProperties();
		for(DevicePropertyDTO prop : props) {
			if(prop.getPropertyKey().equalsIgnoreCase("Traffic limit (MB) for " + trafficType)) {
				limit = prop.getValue();
				break;
			}
		}
		if(limit == null) {
			return;//no traffic limit
		}
		
		//get the device property, when the last warning was sent
		String lastWarningSentPropName = "Traffic warning sent for " + trafficType;
		DevicePropertyDTO propLastWarning = null;
		for(DevicePropertyDTO prop : props) {
			if(prop.getPropertyKey().equalsIgnoreCase(lastWarningSentPropName)) {
				propLastWarning = prop;
				break;
			}
		}
		
		//this month already checked/sent
		Calendar cal = new GregorianCalendar();
		// The marker is the year followed by the month without padding, so March 2024 becomes
		// "20243". It is stored in the warning property and compared by plain string equality.
		String thisMonth = ""+cal.get(Calendar.YEAR)+""+(cal.get(Calendar.MONTH)+1);
		if(propLastWarning != null && propLastWarning.getValue().equals(thisMonth)) {
			return;//this month already checked/sent
		}
		
		//get current month data
		TrafficCounterSortFilter filter = new TrafficCounterSortFilter();
		filter.setCustomer(customerId);
		filter.setDeviceId(device.getId());
		filter.setYear(cal.get(Calendar.YEAR));
		filter.setMonth(cal.get(Calendar.MONTH)+1);
		filter.setType(trafficType);
		TrafficCounter[] trafficCounters = null;
		try {
			trafficCounters = getList(filter);
		} catch(Exception e) {
    		logger.warn("could not select traffic counter items of type=\"" + trafficType + "\" for deviceId=" + device.getId(), e);
		}
		// A month with no stored row (length 0) is logged like any other count other than one, and
		// no warning is sent.
		if(trafficCounters == null){
    		logger.warn("expected none or one but found null traffic counter items of type=\"" + trafficType + "\" for deviceId=" + device.getId());
		} else if(trafficCounters.length != 1) {
    		logger.warn("expected none or one but found " + trafficCounters.length + " traffic counter items of type=\"" + trafficType + "\" for deviceId=" + device.getId());
		} else {
			Long sum = trafficCounters[0].getMonthSum();
			// Integer division truncates, so a sum of 2047 becomes 1. The comparison is done in
			// these units against the configured MB limit.
			sum /= 1024;
			// The limit property is parsed without a guard. A non-numeric value throws
			// NumberFormatException, which escapes this method and retrieveDataFromFile.
			if(sum.compareTo(Long.parseLong(limit)) > 0) {
				String msg = String.format(MSG_LIMIT_EXCEEDED_MSG_FORMAT, Long.parseLong(limit), trafficType, trafficType);
				if(msg != null) {
					// The message box is scheduled 2*60*1000 = 120000 ms, two minutes, from now.
					TransitionUtils.getInstance().createMsgBoxTransition(device, new Date(System.currentTimeMillis()+(2*60*1000)), MSG_LIMIT_TASK_NAME, MSG_LIMIT_EXCEEDED_TITLE, msg, "system");
					try {
						DeviceUtils utils = new DeviceUtils(factory);
						// The month marker is written only after the transition has been created.
						// If this write fails, it is only logged, so the same warning can be
						// scheduled again on the next run.
						utils.setProperty(device, lastWarningSentPropName, thisMonth, "server");
					}catch(Exception e) {
						logger.warn("could not update device",e);
					}
				}
			}
		}
	}
	
	private void convertXmlToDbAndSave(DeviceDTO device, String type, YearMonthContainer yearMonth, List<TrafficCounterItem> daysThisMonth) throws PersistenceException, TrafficCounterNotFoundException, UnknownException {
		//check if data exists already
		TrafficCounterSortFilter filter = new TrafficCounterSortFilter();
		filter.setCustomer(customerId);
		filter.setDeviceId(device.getId());
		filter.setYear(yearMonth.getYear());
		filter.setMonth(yearMonth.getMonth());
		filter.setType(type);
		TrafficCounter[] trafficCounters = null;
		try{
			trafficCounters = getList(filter);
		}catch(UnknownException e) {
			throw new PersistenceException("could not select traffic counter items for deviceId=" + device.getId(), e);
		}
		// If no row exists for this month and type, a new DTO is built. It has no id, so the save
		// below inserts it, and days absent from the file keep the DTO's defaults.
		if(trafficCounters == null || trafficCounters.length == 0) {
			//create a new object with zero bytes represented as a zero data transfer object
			TrafficCounterDTO dto = BoUtil.getInstance().getCoreDtoFactory().createTrafficCounterDTO();
			dto.setCustomerId(customerId);
			dto.setDeviceId(device.getId());
			dto.setYear(yearMonth.getYear());
			dto.setMonth(yearMonth.getMonth());
			dto.setType(type);
			trafficCounters = new TrafficCounter[1];
			trafficCounters[0] = new TrafficCounter(dto);
		}
		if(trafficCounters != null) {
			// More than one row for the same device, month and type is treated as an error rather
			// than merged.
			if(trafficCounters.length != 1) {
				throw new TrafficCounterNotFoundException("found " + trafficCounters.length + " traffic counter entries for deviceId=" + device.getId() + ", but should be exactly one");
			} else {
				//set day values
				for(TrafficCounterItem day : daysThisMonth) {
					try{
						//get the correct method for the day
						Method m = TrafficCounterDTO.class.getMethod("setDay"+day.getDay(), Long.class);
						if(m != null) {
							//determine the value for the given traffic type
							Long value = null;
							if(type.equals(TYPE_GSM)) {
								value = day.getKBytesGsm();
							} else if(type.equals(TYPE_GSM_ROAMING)) {
								value = day.getKBytesGsmRoaming();
							} else if(type.equals(TYPE_WIFI)) {
								value = day.getKBytesWifi();
							}
							// Negative values are clamped to 0. A null value, or a type matching
							// none of the three constants, passes null to the setter.
							if(value != null && value < 0) {
								logger.warn("found negative traffic value \"" + value +" KB\" on " + day.getYear() + "-" + day.getMonth() + "-" + day.getDay() + " for type \"" + type + "\" and device \"" + device + "\", assuming 0 KB");
								value = 0L;
							}
							//invoke method to set the value
							m.invoke(trafficCounters[0].dto, value);
						}
					}catch(Exception e){
						throw new UnknownException("could not set traffic value for year=" + yearMonth.getYear() + ", month=" + yearMonth.getMonth() + ", day=" + day.getDay() + " for deviceId=" + device.getId(),e);
					}
				}
	            try {
	    			// The DTO is wrapped again for saving. With no id it is inserted, otherwise
	    			// updated, each in its own transaction.
	    			setDetailed(new TrafficCounter(trafficCounters[0].dto), "[system]");
	    		}catch(Exception e) {
	    			throw new PersistenceException("could not store traffic counter items for deviceId=" + device.getId(), e);
	    		}
			}
		}		
	}
	
	private void removeEntriesOlderThanOneYear(DeviceDTO device, String deletedBy) throws UnknownException, PersistenceException {
		TrafficCounterSortFilter filter = new TrafficCounterSortFilter();
		filter.setCustomer(customerId);
		filter.setDeviceId(device.getId());
		TrafficCounter[] entries = getList(filter);
		YearMonthContainer maxValue = null;
		// With no entries both loops are skipped, so maxValue is never dereferenced.
		for(TrafficCounter entry : entries) {
			YearMonthContainer comp = new YearMonthContainer(entry.getYear(), entry.getMonth());
			if(maxValue == null || maxValue.compareTo(comp) < 0) {
				maxValue = comp;
			}
		}
		for(TrafficCounter entry : entries) {
			// An entry is removed when it is twelve or more months before the newest stored
			// month. For example, with newest 2024-03, the entries
			// 2023-03 and 2023-01 go, while 2023-04 stays.
			if(entry.getYear().intValue() * 12 + entry.getMonth().intValue()
					<= (maxValue.getYear().intValue() - 1) * 12 + maxValue.getMonth().intValue()) {
				remove(entry.getId(), deletedBy);
			}
		}
	}
	
    
    /**
     * Returns a list if traffic counter objects which fit to the filter criteria.
     * @param TrafficCounterSortFilter filter
     * @return TrafficCounter[]
     * @throws PersistenceException In case there is a persistence access problem
     * @throws UnknownException In case of an unexpected problem
     */
    public TrafficCounter[] getList( TrafficCounterSortFilter filter )
    	throws PersistenceException, UnknownException {
    		
    	if(filter == null) {
    		filter = new TrafficCounterSortFilter();
    	}
    	// The caller's filter is forced to this BO's customer for the query and reset afterwards.
    	// If the query throws, the reset is skipped and the filter keeps the customer.
    	filter.setCustomer(customerId);
    	TrafficCounterDTO[] resultDto;
    	factory.beginTransaction();
    	try {
    		resultDto = factory.getTrafficCounterDAO().selectTrafficCounter( filter );
    		factory.commitTransaction();
    	}catch(SelectException e) {
    		factory.rollbackTransaction();
    		throw new PersistenceException( "Could not create list of traffic counter items, filter=\"" + filter + "\"", e );
    	}catch(RuntimeException e) {
			factory.rollbackTransaction();
			throw e;
		}catch(Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not create list of traffic counter items, filter=\"" + filter + "\"", t);
		}
		filter.resetCustomer();
    
    	TrafficCounter[] result = new TrafficCounter[resultDto.length];
    	for(int i = 0; i < result.length; i++) {
    		result[i] = new TrafficCounter(resultDto[i]);
    	}
    	return result;
    }

    /**
     * Returns the number of traffic counter items matching the given filter criteria.
     * @param TrafficCounterSortFilter filter
     * @return long number of traffic counter items
     * @throws PersistenceException In case there is a persistence access problem
     * @throws UnknownException In case of an unexpected problem
     */
    public long getCount( TrafficCounterSortFilter filter )
    	throws PersistenceException, UnknownException{
    
    	if(filter == null) {
    		filter = new TrafficCounterSortFilter();
    	}
    	// As in getList, the customer is forced into the filter and is reset only on success.
    	filter.setCustomer(customerId);
    	long result;
    	factory.beginTransaction();
    	try {
    		result = factory.getTrafficCounterDAO().countTrafficCounter( filter );
    		factory.commitTransaction();
    	}catch(CountException e) {
    		factory.rollbackTransaction();
    		throw new PersistenceException( "Could not get number of traffic counter items, filter=\"" + filter + "\"", e );
    	}catch(RuntimeException e) {
			factory.rollbackTransaction();
			throw e;
		}catch(Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could get number of traffic counter items, filter=\"" + filter + "\"", t);
		}
		filter.resetCustomer();
    	return result;
    }
    
    /**
     * Return a traffic counter for a certain id.
     * @param Integer id the id of the traffic counter to return
     * @return TrafficCounter traffic counter with the given id
     * @throws TrafficCounterNotFoundException Is thrown when the
     * 										   traffic counter with the given id was not be found at the database 
     * @throws PersistenceException Is thrown in case of a general database error 
     * @throws UnknownException Is thrown in case of a general error
     */
    public TrafficCounter getDetailed( Integer id )
    	throws TrafficCounterNotFoundException, PersistenceException, UnknownException {
    	
    	factory.beginTransaction();
		try {
			// load items
			TrafficCounterDTO trafficCounterDto = factory.getTrafficCounterDAO().findTrafficCounter( id );
			
			//validate access rights
	        if (trafficCounterDto.getCustomerId() != null && !(trafficCounterDto.getCustomerId().equals(customerId))) {
	        	throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for traffic counter item with customerId=" + trafficCounterDto.getCustomerId());
	        }
		
			//get counter for the given id
			factory.commitTransaction();
	    	return new TrafficCounter(trafficCounterDto);
			
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("load access not allowed", e);
		}catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new TrafficCounterNotFoundException( "Could not find traffic counter item, id=\"" + id + "\"", e);
		}catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException( "Could not get traffic counter item , id=\"" + id + "\"",  e );
		}catch(IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		}catch(Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException( "Could not get traffic counter item, id=\"" + id + "\"", t  );
		}
    }

    /**
     * Sets a traffic counter to save it to the database.
     * @param TrafficCounter traffic counter
     * @param String savedBy the login of the user who did the change
     * @throws PersistenceException Is thrown in case of a general persistence error
     * @throws UnknownException Is thrown in case of a general error
     */
    public void setDetailed(TrafficCounter trafficCounter, String savedBy)
    	throws PersistenceException, UnknownException {
    	
		factory.beginTransaction();

		//enforce customer id
		trafficCounter.dto.setCustomerId(customerId);

		try {
        	// store traffic counter
			if(trafficCounter.getId() == null) {
				factory.getTrafficCounterDAO().insertTrafficCounter(trafficCounter.getTrafficCounterDTO(), savedBy);
			}else{
				TrafficCounterDTO stored = factory.getTrafficCounterDAO().findTrafficCounter(trafficCounter.getId());
				if (stored.getCustomerId() != null && !(stored.getCustomerId().equals(customerId))) {
					throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for traffic counter item with customerId=" + stored.getCustomerId());
				}
				factory.getTrafficCounterDAO().updateTrafficCounter(trafficCounter.getTrafficCounterDTO(), savedBy);
			}
			factory.commitTransaction();
		} catch (InsertException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store traffic counter item"
					+ ", traffic counter item=\"" + trafficCounter + "\"", e);
		} catch (UpdateException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store traffic counter item"
					+ ", traffic counter item=\"" + trafficCounter + "\"", e);
		}catch(IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		}catch(Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException( "Could not store traffic counter item"
                    + ", traffic counter item=\"" + trafficCounter + "\"", t );
		}
    }
    
    /**
     * Removes a traffic counter item from the database.
     * @param Integer traffic counter item id
     * @param String deletedBy the user who deleted the traffic counter item
     * @throws PersistenceException Is thrown in case of a general persistence error
     * @throws UnknownException Is thrown in case of a general error
     */
    public void remove(Integer id, String deletedBy)
    	throws PersistenceException, UnknownException {
    	factory.beginTransaction();
		try {
			//delete
			doRemove(id, deletedBy);
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not delete traffic counter item"
					+ ", id=\"" + id + "\"", e);
		} catch(IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		}catch(Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException( "Could not delete traffic counter item"
                    + ", id=\"" + id + "\"", t );
		}
    }
    
    /**
     * Removes multiple traffic counter items from the database.
     * @param Integer[] traffic counter item ids
     * @param String deletedBy the user who deleted the traffic counter items
     * @throws PersistenceException Is thrown in case of a general persistence error
     * @throws UnknownException Is thrown in case of a general error
     */
    public void remove(Integer[] ids, String deletedBy)
    	throws PersistenceException, UnknownException {
    	factory.beginTransaction();
		try {
			//delete
			for(int i = 0; i < ids.length; i++) {
				doRemove(ids[i], deletedBy);
			}
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not delete traffic counter items"
					+ ", ids=\"" + ids + "\"", e);
		} catch(IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		}catch(Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException( "Could not delete traffic counter items"
                    + ", ids=\"" + ids + "\"", t );
		}
    }
    
    private void doRemove(Integer id, String deletedBy)
		throws SelectException, IllegalArgumentException, UpdateException, DeleteException {
		//validate access rights
		try {
			// Any failure while loading the row, including a missing id, is reported as a
			// DeleteException, so remove maps it to PersistenceException.
			TrafficCounterDTO dto = factory.getTrafficCounterDAO().findTrafficCounter(id);
	        // The same rule as getDetailed applies: a null customer id on the row allows deletion
	        // by anyone.
	        if (dto.getCustomerId() != null && !(dto.getCustomerId().equals(customerId))) {
	        	throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for traffic counter item with customerId=" + dto.getCustomerId());
	        }
        } catch (IllegalObjectAccessException e) {
        	throw new DeleteException("delete access not allowed", e);
        } catch(Throwable e) {
			throw new DeleteException("could not verify traffic counter item's customerId against accessor's customerId", e);
        }
        //delete traffic counter
        factory.getTrafficCounterDAO().deleteTrafficCounter(id, deletedBy);
    }
    
	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
}
