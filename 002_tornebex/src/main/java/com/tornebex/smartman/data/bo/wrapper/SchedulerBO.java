/*
 * Wraps the remote scheduler bean at "ejb/Scheduler" to set transition status and to start or stop
 * the scheduler, and never throws to callers. Every failure is logged and reported as false. If
 * construction fails, bo stays null, so each later call throws NullPointerException inside its own
 * try, which is logged and returns false.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.interfaces.Scheduler;
import com.tornebex.smartman.data.bo.interfaces.SchedulerHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SchedulerBO {
	
	private static final Log logger = LogFactory.getLog( SchedulerBO.class.getPackage().getName()) ;
	
	private Scheduler bo;
	
	public SchedulerBO() {
		try {
			Context ctx = new InitialContext() ;
			Object o = ctx.lookup("ejb/"+"Scheduler") ;
			SchedulerHome scheduler = (SchedulerHome)PortableRemoteObject.narrow(o, SchedulerHome.class) ;
			bo = scheduler.create() ;
		} catch (Exception e) {
			logger.error("Could not create SchedulerBO", e) ;
		}
	}
	
	public boolean setStatus(Integer id, Short status) {
		try {
			return bo.setStatus(id, status) ;
		} catch (Exception e) {
			logger.error("Could not set status \""+status+"\" for transition \"" +
					id+"\"", e) ;
			return false ;
		}
	}

	public boolean setStatus(Integer id, Short status, Short errorCode) {
		try {
			return bo.setStatus(id, status, errorCode) ;
		} catch (Exception e) {
			logger.error("Could not set status \""+status+"\" and errorCode +\"" +
					errorCode+"\" for transition \"" +
					id+"\"", e) ;
			return false ;
		}
	}

	public boolean startScheduler() {
		try {
			bo.startScheduler() ;
			// true only means the remote call returned without an exception.
			return true ;
		} catch (Exception e) {
			logger.error("Could not start scheduler", e) ;
			return false ;
		}		
	}
	
	public boolean stopScheduler() {
		try {
			bo.stopScheduler() ;
			return true ;
		} catch (Exception e) {
			logger.error("Could not stop scheduler", e) ;
			return false ;
		}		
	}
}
