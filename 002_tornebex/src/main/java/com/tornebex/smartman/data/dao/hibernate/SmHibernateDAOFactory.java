/*
 * Supplies Hibernate-backed DAOs and the transaction boundaries they run in. Each getter builds a
 * fresh DAO around this factory, and those DAOs reach the database through the package-private
 * session accessor, so all DAOs taken from one factory share its current session and transaction.
 * A unit of work starts with beginTransaction, which opens a session if needed, and ends with
 * commitTransaction or rollbackTransaction, both of which close that session. The SessionFactory
 * behind the sessions is static, so every instance draws sessions from the same one, found by JNDI
 * or built locally.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.AssignedRcsMoDAO;
import com.tornebex.smartman.data.dao.BESOperationDAO;
import com.tornebex.smartman.data.dao.BackupConfigDAO;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ContactBookDAO;
import com.tornebex.smartman.data.dao.ContactDAO;
import com.tornebex.smartman.data.dao.ContactGroupDAO;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.DeletedDeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceGroupDAO;
import com.tornebex.smartman.data.dao.DeviceIconDAO;
import com.tornebex.smartman.data.dao.DeviceTemplateDAO;
import com.tornebex.smartman.data.dao.DownloadCodeDAO;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDAO;
import com.tornebex.smartman.data.dao.OmaDmCommandDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDAO;
import com.tornebex.smartman.data.dao.OsDAO;
import com.tornebex.smartman.data.dao.PublicationDAO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.ServerCommandDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmartManRoleDAO;
import com.tornebex.smartman.data.dao.SmartManSystemDAO;
import com.tornebex.smartman.data.dao.SmartManUserDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TrafficCounterDAO;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionHistoryDAO;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.VppUserDAO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDAO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDAO;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SmHibernateDAOFactory implements SmDAOFactory {
	private static final long serialVersionUID = -2141291103193846573L;

	/**
	 * Looked up on every call to getSessionFactory until a lookup fails.
	 */
	private static final String JNDI_NAME = "java:/smartManSessionFactory";
	/**
	 * Per-instance state; being transient, it comes back null after Java deserialization, and
	 * beginTransaction then opens a new session.
	 */
	private transient Session session;
	private transient Transaction transaction;
	/**
	 * Static, so once a JNDI lookup fails in any instance, all instances stop trying JNDI and use
	 * the locally built factory from then on.
	 */
	private static transient boolean local = false;

	/**
	 * Overwritten by each successful JNDI lookup; in local mode it is built only while still null
	 * and then reused.
	 */
	private static transient SessionFactory sf;

	@Override
	public TransitionHistoryDAO getTransitionHistoryDAO() {
		// Like every getter below, this returns a new DAO on each call rather than a cached one,
		// handed this factory, whose session exists only between beginTransaction and
		// commitTransaction or rollbackTransaction.
		return new HibernateTransitionHistoryDAO(this);
	}

	@Override
	public TransitionDAO getTransitionDAO() {
		return new HibernateTransitionDAO(this);
	}

	@Override
	public DeviceGroupDAO getDeviceGroupDAO() {
		return new HibernateDeviceGroupDAO(this);
	}

	@Override
	public DeviceDAO getDeviceDAO() {
		return new HibernateDeviceDAO(this);
	}

	@Override
	public DeviceIconDAO getDeviceIconDAO() {
		return new HibernateDeviceIconDAO(this);
	}

	@Override
	public DeviceTemplateDAO getDeviceTemplateDAO() {
		return new HibernateDeviceTemplateDAO(this);
	}

	@Override
	public CustomerDAO getCustomerDAO() {
		return new HibernateCustomerDAO(this);
	}

	@Override
	public OsDAO getOsDAO() {
		return new HibernateOsDAO(this);
	}

	@Override
	public RcsMoDAO getRcsMoDAO() {
		return new HibernateRcsMoDAO(this);
	}

	@Override
	public FileDAO getFileDAO() {
		return new HibernateFileDAO(this);
	}

	@Override
	public ClientCommandDAO getClientCommandDAO() {
		return new HibernateClientCommandDAO(this);
	}

	@Override
	public ServerCommandDAO getServerCommandDAO() {
		return new HibernateServerCommandDAO(this);
	}

	@Override
	public OmaDmCommandDAO getOmaDmCommandDAO() {
		return new HibernateOmaDmCommandDAO(this);
	}

	@Override
	public OmaDmBootstrapDAO getOmaDmBootstrapDAO() {
		return new HibernateOmaDmBootstrapDAO(this);
	}

	@Override
	public OmaDmProfileDAO getOmaDmProfileDAO() {
		return new HibernateOmaDmProfileDAO(this);
	}

	@Override
	public OmaDmProfileTemplateDAO getOmaDmProfileTemplateDAO() {
		return new HibernateOmaDmProfileTemplateDAO(this);
	}

	@Override
	public WinMobileProfileDAO getWinMobileProfileDAO() {
		return new HibernateWinMobileProfileDAO(this);
	}

	@Override
	public WinMobileConvertedProfileDAO getWinMobileConvertedProfileDAO() {
		return new HibernateWinMobileConvertedProfileDAO(this);
	}

	@Override
	public WinMobileProfileTemplateDAO getWinMobileProfileTemplateDAO() {
		return new HibernateWinMobileProfileTemplateDAO(this);
	}

	@Override
	public OmaDsSyncSourceDAO getOmaDsSyncSourceDAO() {
		return new HibernateOmaDsSyncSourceDAO(this);
	}

	@Override
	public SmartManUserDAO getSmartManUserDAO() {
		return new HibernateSmartManUserDAO(this);
	}

	@Override
	public SmartManRoleDAO getSmartManRoleDAO() {
		return new HibernateSmartManRoleDAO(this);
	}

	@Override
	public SmartManSystemDAO getSmartManSystemDAO() {
		return new HibernateSmartManSystemDAO(this);
	}

	@Override
	public ContactDAO getContactDAO() {
		return new HibernateContactDAO(this);
	}

	@Override
	public ContactBookDAO getContactBookDAO() {
		return new HibernateContactBookDAO(this);
	}

	@Override
	public ContactGroupDAO getContactGroupDAO() {
		return new HibernateContactGroupDAO(this);
	}

	@Override
	public PublicationDAO getPublicationDAO() {
		return new HibernatePublicationDAO(this);
	}

	@Override
	public BackupConfigDAO getBackupConfigDAO() {
		return new HibernateBackupConfigDAO(this);
	}

	@Override
	public TrafficCounterDAO getTrafficCounterDAO() {
		return new HibernateTrafficCounterDAO(this);
	}

	@Override
	public DeletedDeviceDAO getDeletedDeviceDAO() {
		return new HibernateDeletedDeviceDAO(this);
	}

	@Override
	public IOSMDMCommandDAO getIOSMDMCommandDAO() {
		return new HibernateIOSMDMCommandDAO(this);
	}

	@Override
	public IOSMDMBootstrapDAO getIOSMDMBootstrapDAO() {
		return new HibernateIOSMDMBootstrapDAO(this);
	}

	@Override
	public WinPhoneEnrollmentDAO getWinPhoneEnrollmentDAO() {
		return new HibernateWinPhoneEnrollmentDAO(this);
	}

	@Override
	public TaskBundleTaskDAO getTaskBundleTaskDAO() {
		return new HibernateTaskBundleTaskDAO(this);
	}

	@Override
	public BESOperationDAO getBESOperationDAO() {
		return new HibernateBESOperationDAO(this);
	}

	@Override
	public DownloadCodeDAO getDownloadCodeDAO() {
		return new HibernateDownloadCodeDAO(this);
	}

	@Override
	public ComplianceCriteriaSetDAO getComplianceCriteriaSetDAO() {
		return new HibernateComplianceCriteriaSetDAO(this);
	}

	@Override
	public ComplianceViolationDAO getComplianceViolationDAO() {
		return new HibernateComplianceViolationDAO(this);
	}

	@Override
	public AssignedRcsMoDAO getAssignedRcsMoDAO() {
		return new HibernateAssignedRcsMoDAO(this);
	}

	@Override
	public InstalledAppDAO getInstalledAppDAO() {
		return new HibernateInstalledAppDAO(this);
	}

	@Override
	public VppUserDAO getVppUserDAO() {
		return new HibernateVppUserDAO(this);
	}

	@Override
	public UserCertificateDAO getUserCertificateDAO() {
		return new HibernateUserCertificateDAO(this);
	}

	@Override
	public void beginTransaction() {
		// A new session is opened when none exists yet or the last one was closed by
		// commitTransaction or rollbackTransaction; an open session is reused.
		if (session == null || !session.isOpen()) {
			this.session = this.getSessionFactory().openSession();
		}
		// Both commitTransaction and rollbackTransaction reset this field to null, so a
		// transaction still set here belongs to a unit of work that was never ended and is passed
		// to rollback under the status check below.
		if (this.transaction != null) {
			if (!this.transaction.wasCommitted() || !this.transaction.wasRolledBack()) {
				this.transaction.rollback();
			}
		}
		// The new transaction is the one isTransactionActive reports and commitTransaction ends.
		this.transaction = this.session.beginTransaction();
	}

	@Override
	public void commitTransaction() {
		try {
			// Needs beginTransaction to have run first, since the session is used without a null
			// check; with no transaction the method only closes the session.
			if (this.session.isOpen() && this.transaction != null) {
				// Flushing first sends pending entity changes as SQL into the open transaction so
				// that the commit covers them.
				this.session.flush();
				this.transaction.commit();
			}
		} catch (HibernateException ex) {
			// A failed flush or commit is rolled back and the same exception rethrown, so the
			// caller still sees the failure.
			this.transaction.rollback();
			throw ex;
		} finally {
			// Running in finally, this clears the transaction and closes the session on success
			// and failure alike, so the next unit of work must call beginTransaction again.
			this.transaction = null;
			if (this.session.isOpen()) {
				this.session.close();
			}
		}
	}

	@Override
	public void rollbackTransaction() {
		try {
			// Rolls back only when a transaction was begun; otherwise the method just closes the
			// session.
			if (this.session.isOpen() && this.transaction != null) {
				this.transaction.rollback();
			}
		} finally {
			this.transaction = null;
			if (this.session.isOpen()) {
				this.session.close();
			}
		}
	}

	/**
	 * Nur Package internal verfuegbar, nicht nach aussen exponieren
	 * 
	 * @return Session
	 */
	Session getSession() {
		// Returns whatever session beginTransaction last opened: null before the first
		// beginTransaction and closed after commit or rollback.
		return this.session;
	}

	/**
	 * Holt die SessionFactory per JNDI; ist diese nicht erreichbar, wird
	 * einmalig eine lokale SessionFactory aus der Konfiguration erzeugt.
	 * 
	 * @return SessionFactory
	 */
	private SessionFactory getSessionFactory() {
		// Until the first failure, a JNDI lookup runs on every call, so the bound factory is
		// always the one returned in that mode.
		if (!local) {
			try {
				Context ctx = new InitialContext();
				Object obj = ctx.lookup(SmHibernateDAOFactory.JNDI_NAME);
				// narrow casts the looked-up object to SessionFactory, which also covers a remote
				// stub.
				sf = (SessionFactory) PortableRemoteObject.narrow(obj, SessionFactory.class);
			} catch (NamingException e) {
				// A missing binding or naming service switches to local mode for good.
				local = true;
			}
		}
		if (local && sf == null) {
			// configure() with no arguments reads hibernate.cfg.xml from the classpath; this runs
			// once, on the first call after switching to local mode.
			sf = new Configuration().configure().buildSessionFactory();
		}
		return sf;
	}

	@Override
	public boolean isTransactionActive() {
		// Reports only that a transaction was begun and not yet ended through this factory's
		// commit or rollback; it does not ask the database or Hibernate about the transaction's
		// state.
		if (this.transaction != null) {
			return true;
		}
		return false;
	}
}
