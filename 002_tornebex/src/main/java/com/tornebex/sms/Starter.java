/*
 * Sends one test text message over HTTPS: main loads a JKS truststore, gives it to an HttpSmsPost
 * sender, sets the message fields, then calls sendSms and prints the result.
 */
package com.tornebex.sms;

import com.tornebex.sms.http.HttpSmsPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

public class Starter {
	protected static final String SMSSRV_SEND_DIRECTORY = "C:\\smssrv\\SMSGSM\\gsm_to";

	public static void main(String[] args) throws Exception {
		SMSSender sender = new HttpSmsPost();
		
		
        // Relative path resolved against the working directory; a missing file makes
        // FileInputStream throw out of main.
        File trustStore = new File("smsTrustStore.keystore");
        System.out.println("loading truststore from " + trustStore.getAbsolutePath());
        InputStream in = new FileInputStream(trustStore);
        KeyStore ks = KeyStore.getInstance("jks");
        ks.load(in, "TRUSTSTORE_PASSWORD".toCharArray());
        in.close();
        
        sender.setSSLTrustStore(ks);
        // Type 0 is SMSSender.TYPE_TEXT.
        sender.setType((short) 0);
        sender.setCustomerId("CUSTOMER_ID");
        sender.setCustomerName("examplecustomer");
        sender.setOriginator("examplesender");
        sender.setValidityPeriod("2880");
        sender.setMessage("test for ssl");
        sender.setRecipient("015550100000");
        sender.setSmsId("-1");

        sender.setSmsdcUrl("https://203.0.113.10/smsdc.cgi");
        
        
		try {
			// False prints a not-sent notice; only SMSSenderException is caught, so other failures
			// leave main through its throws clause.
			if (sender.sendSms()){
				System.out.println("sms sent");
			}
			else System.out.println("sms not sent");
		} catch (SMSSenderException e) {
			e.printStackTrace();
		}

	}

}
