package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.tools.x509.CertTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
 * Signs iOS configuration profiles (mobileconfig) and removes such signatures. A signed profile
 * is a PKCS#7 (CMS) SignedData structure that holds the plist itself.
 */
public class SignatureTools {

	private static Logger logger = Logger.getLogger(SignatureTools.class);

	/**
	 * True if content is a PKCS#7 signed structure, false for plain data such as a plist.
	 */
	public static boolean isSigned(byte[] content) {
		try {
			// Parsing is the test: any failure, of whatever exception type, counts as unsigned.
			new CMSSignedData(content);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the signed data of a signed profile; unsigned content is returned unchanged. The
	 * signature is not verified.
	 */
	public static byte[] stripSignature(byte[] content) throws CMSException {
		if (!isSigned(content)) {
			return content;
		}
		// Parsed a second time because isSigned discards its result.
		CMSSignedData signedData = new CMSSignedData(content);
		// Relies on the profile being held inside the signed structure, as signMobileConfig does
		// by encapsulating it.
		return (byte[]) signedData.getSignedContent().getContent();
	}

	/**
	 * Signs content with the root certificate and private key of the customer, which are created
	 * first if the customer has none yet. The certificate is included, the digest is SHA-1.
	 */
	public static byte[] signMobileConfig(byte[] content, Integer customerId) throws Exception {
		// Registers the BouncyCastle provider that the "BC" calls below name; adding it again when
		// it is already installed has no effect.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		Customer customer = new CustomerBO().getDetailed(customerId);

		CertTools certTools = new CertTools();
		// Has to run before both loads, which read what it creates.
		certTools.createRootCertificateIfNeeded(customer, true);
		X509Certificate cert = certTools.loadRootCertificate(customer);
		KeyPair keys = certTools.loadRootCertificateKeys(customer);

		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSigner(keys.getPrivate(), cert, CMSSignedDataGenerator.DIGEST_SHA1);
		CertStore certs = CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singletonList(cert)), "BC");
		generator.addCertificatesAndCRLs(certs);

		// true encapsulates the profile in the signed structure, so plist and signature travel as
		// one file.
		CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(content), true, "BC");
		logger.debug("signed mobileconfig for customerId=" + customerId);
		return signedData.getEncoded();
	}

	/**
	 * Signs the profile in the given file in place: the signed profile is written to a temporary
	 * file first, which then replaces the original.
	 */
	public static void signMobileConfig(File file, Integer customerId, FileDataDAO fileDao) throws Exception {
		byte[] signed = signMobileConfig(Files.readAllBytes(file.toPath()), customerId);

		// Signing has already finished here, so a signing failure never touches the original file.
		File temp = fileDao.createTemponaryFile("sM_signed_", ".tmp");
		try {
			Files.write(temp.toPath(), signed);
			fileDao.copyFile(temp, file);
		} finally {
			// A failed delete is only logged, so it neither hides an exception from writing or
			// copying nor fails a completed signing.
			try {
				fileDao.deleteFile(temp);
			} catch (IOException e) {
				logger.warn("could not delete temporary file \"" + temp + "\"", e);
			}
		}
	}
}
