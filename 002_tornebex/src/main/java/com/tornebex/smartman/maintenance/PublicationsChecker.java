/*
 * Stages and distributes the publications of every customer whose PUBLICATIONS property is "1".
 * Customers are read in one short transaction. Each customer then gets its own PublicationBO bound
 * to its id, which lists all of that customer's publications and calls stageAndDistribute on each
 * in turn. A PublicationStagingException skips only that publication, while any other throwable,
 * including one from getList, ends the whole run via the outer catch.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.Publication;
import com.tornebex.smartman.data.bo.PublicationBO;
import com.tornebex.smartman.data.bo.exception.PublicationStagingException;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublicationsChecker {

	private static final Log logger = LogFactory.getLog(PublicationsChecker.class.getPackage().getName());

	private SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();

	public void doWork() {
		logger.info("Check of publications started...");

		try {
			CustomerDAO cdao = daoFactory.getCustomerDAO();

			CustomerSortFilter csf = new CustomerSortFilter();
			csf.setCustomer(null);
			csf.setProperty("PUBLICATIONS", "1");

			CustomerDTO[] customers;
			try {
				daoFactory.beginTransaction();
				customers = cdao.selectCustomer(csf);
				daoFactory.commitTransaction();
			} catch (Throwable e) {
				// On a failed select nothing is checked, and the return skips the completion
				// message.
				daoFactory.rollbackTransaction();
				logger.error("Could get list of customers", e);
				return;
			}
			logger.info("found " + customers.length + " customers that have Publications enabled");
			for (int i = 0; i < customers.length; i++) {
				PublicationBO bo = new PublicationBO();
				bo.setCustomerId(customers[i].getId());
				// A null filter is passed, so the list is whatever PublicationBO returns
				// unfiltered for this customer.
				Publication[] pubs = bo.getList(null);
				for (int j = 0; j < pubs.length; j++) {
					try {
						bo.stageAndDistribute(pubs[j]);	
					} catch (PublicationStagingException e) {
						logger.error("could not check publication for customer \"" + customers[i].getName() + " (id=" + customers[i].getId()+")", e);
					}
				}
			}

		} catch (Throwable t) {
			logger.error("could not check publications", t);
		}

		logger.info("Check of publications completed");
	}

}
