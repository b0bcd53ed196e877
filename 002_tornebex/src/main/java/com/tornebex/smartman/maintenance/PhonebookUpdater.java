/*
 * Refreshes phonebooks for every customer whose PHONEBOOK property is "1". The customer list is
 * read in its own short transaction. Then a new Updater is built for each customer, with the
 * shared DAO factory, DTO factory and file DAO, and run in list order. A
 * PhonebookDistributionException only skips that customer, while any other throwable ends the
 * whole run through the outer catch.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.phonebook.Updater;
import com.tornebex.smartman.phonebook.exception.PhonebookDistributionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhonebookUpdater {

	private static final Log logger = LogFactory.getLog(PhonebookUpdater.class.getPackage().getName());

	/**
	 * All three collaborators come from the BoUtil singleton when the object is created and are
	 * handed unchanged to each Updater.
	 */
	private SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();
	private SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
	private FileDataDAO fileDao = BoUtil.getInstance().getCoreFileDataDAO();

	public void doUpdates() {
		logger.info("Update of phonebooks started...");

		try {
			CustomerDAO cdao = daoFactory.getCustomerDAO();

			CustomerSortFilter csf = new CustomerSortFilter();
			csf.setCustomer(null);
			csf.setProperty("PHONEBOOK", "1");

			CustomerDTO[] customers;
			try {
				daoFactory.beginTransaction();
				customers = cdao.selectCustomer(csf);
				daoFactory.commitTransaction();
			} catch (Throwable e) {
				// If the select fails, the transaction is rolled back, no customer is processed
				// and the completion message is not logged.
				daoFactory.rollbackTransaction();
				logger.error("Could get list of customers", e);
				return;
			}
			logger.info("found " + customers.length + " customers that have smartPhonebook enabled");
			for (int i = 0; i < customers.length; i++) {
				Updater upd = new Updater(daoFactory, dtoFactory, fileDao, customers[i]);
				try {
					upd.doWork();
				} catch (PhonebookDistributionException e) {
					logger.error("could not update phonebook for customer \"" + customers[i].getName() + " (id=" + customers[i].getId()+")", e);
				}
			}

		} catch (Throwable t) {
			logger.error("could not update phonebooks", t);
		}

		logger.info("Update of phonebooks completed");
	}

}
