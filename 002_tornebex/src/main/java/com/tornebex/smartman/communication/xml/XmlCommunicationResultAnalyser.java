package com.tornebex.smartman.communication.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs completed xml synchronizations.
 */
public class XmlCommunicationResultAnalyser {

    /**
     * Logs under the package name, so its output follows that package's logger configuration.
     */
    private static final Log logger = LogFactory.getLog(XmlCommunicationManager.class.getPackage().getName());

    /**
     * Logs the completion of a sync.
     * @param syncMsg sync details
     */
    public void deviceXmlSynchronized( XmlSynchronizationMessage syncMsg ) {
        logger.info("device synchronized: " + syncMsg);
    }

}
