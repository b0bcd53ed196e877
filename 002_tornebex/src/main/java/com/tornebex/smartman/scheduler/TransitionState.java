/*
 * Holds the short codes for transition states, grouped by range. Negative values mark deleted,
 * failed and delayed transitions. Values 0 to 10 cover processing, 100 to 106 cover result
 * outcomes and session requests, and 200 and 201 are agent states.
 */
package com.tornebex.smartman.scheduler;

public class TransitionState {
	// all object which work with transitions have to copy the same state
	// constants, value order will not be changed here
 	//default values
	 public static final short STATE_DELETED                   = -4;
     public static final short STATE_COMPLETELY_FAILED         = -3;
     public static final short STATE_FAILED                    = -2;
     public static final short STATE_DELAYED                   = -1;
     public static final short STATE_NEW                       =  0;
     public static final short STATE_RETRY                     =  1;
     public static final short STATE_STARTED                   =  2;
     public static final short STATE_INPROGRESS                =  3;
     public static final short STATE_SEND_NOTIFY               =  4;
     public static final short STATE_WAIT_FOR_NOTIFICATION     =  5;
     public static final short STATE_NOTIFIED                  =  6;
     public static final short STATE_EXPORTED                  =  7;
     public static final short STATE_RESULT_RECEIVED           =  8;
     
     // when MDMAgent is used
     public static final short STATE_MDMAGENT_WAITS_FOR_CONFIG   =  9;
     // when transitionbundle is used
     public static final short STATE_TASKBUNDLE_INPROGRESS		= 10;

     
	 // result
     public static final short STATE_RESULT_SUCCESSFUL         =100;
     /**
      * The result states are chosen by doCreateResult. It returns RESULT_NOT_COMPLETE while any
      * stored result is null or pending. Otherwise it returns RESULT_SUCCESSFUL when no result has
      * a nonzero code, PARTLY_FAILED when some do, and FAILED when all do.
      */
     public static final short STATE_RESULT_ERROR             =101;
     public static final short STATE_RESULT_NOT_COMPLETE       =102;
     /**
      * doCreateResult returns this state when a stored result and its command differ in name,
      * position or parameter count.
      */
     public static final short STATE_RESULT_ABORTED           =103;
     public static final short STATE_RESULT_PARTLY_FAILED        =104;
     public static final short STATE_RESULT_FAILED         =105;
     
     // unique states
     public static final short STATE_SESSION_REQUESTED         =106;
     
     // mdmagent-states
     public static final short STATE_CLIENT_INSTALLED         =200;
     public static final short STATE_OMA_DM_BOOTSTRAPPED      =201;
}
