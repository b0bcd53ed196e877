/*
 * Rebuilds a device's set of installed certificates from a CertificateList reply. Each listed
 * dictionary becomes an InstalledCertificateDTO whose key is the SHA-1 fingerprint of its parsed
 * X.509 data, and entries without a usable fingerprint are dropped. The parsed set is then merged
 * into the device's existing set by fingerprint: matching entries are updated in place, new ones
 * added and unreported ones removed. Finally the reply status is stored on the command through
 * updateCommandDto.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMRequestProtocol;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * IOSMDMCertificateListResultHandler.<br />
 * Command type: CertificateList.
 */
@SuppressWarnings("unchecked")
public class IOSMDMCertificateListResultHandler extends IOSMDMAbstractCommandResultHandler {

    /** certificate list parameter name. */
    private final static String PARAM_CERTIFICATELIST = "CertificateList";
    /** common name parameter name. */
    private final static String PARAM_COMMONNAME = "CommonName";
    /** data parameter name. */
    private final static String PARAM_DATA = "Data";
    /** identity parameter name. */
    private final static String PARAM_ISIDENTITY = "IsIdentity";

    /*
     * (non-Javadoc)
     * @see com.tornebex.smartman.iosmdm.resulthandler.
     * IOSMDMAbstractCommandResultHandler#doProcessResult()
     */
    @Override
    public short doProcessResult() throws ResponseHandlerException {
        logger.debug("IOSMDMCertificateListResultHandler doProcessResult()");

        // bouncycastle has to be installed
        Security.addProvider(new BouncyCastleProvider());

        // parse certificates from result into a set of installed certificates (dto's)
        Set<InstalledCertificateDTO> parsedCerts = new HashSet<InstalledCertificateDTO>();

        // there is a list of certificate dictionaries
        List certList = resultPlist.getList(PARAM_CERTIFICATELIST);
        SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
        // An empty certificate list leaves parsedCerts empty. The removal pass below then deletes
        // every stored certificate of the device.
        for (Object tmpCert : certList) {
            // Every list element gets a fresh DTO tied to the device, even non-dictionary
            // elements. Those are discarded later for lacking a fingerprint.
            InstalledCertificateDTO tmpPhoneCert = dtoFactory.createInstalledCertificateDTO(deviceDTO);
            if (tmpCert instanceof XMLPropertyListConfiguration) {
                XMLPropertyListConfiguration parsedCert = (XMLPropertyListConfiguration) tmpCert;
                // each certificate has common name, isIdentity and data properties
                Iterator iterCertInfo = parsedCert.getKeys();
                // Keys other than CommonName, IsIdentity and Data are ignored.
                while (iterCertInfo.hasNext()) {
                    Object tmpCertInfo = iterCertInfo.next();
                    String tmpKey = (String) tmpCertInfo;
                    if (tmpCertInfo.equals(PARAM_COMMONNAME)) {
                        tmpPhoneCert.setCommonName((String) parsedCert.getProperty(tmpKey));
                    } else if (tmpCertInfo.equals(PARAM_ISIDENTITY)) {
                        tmpPhoneCert.setIdentity((Boolean) parsedCert.getProperty(tmpKey));
                    } else if (tmpCertInfo.equals(PARAM_DATA)) {
                        // parse certificate to find out fingerprint and other infos
                        try {
                            // parse certificate data
                            byte[] certData = (byte[]) parsedCert.getProperty(tmpKey);
                            InputStream is = new ByteArrayInputStream(certData);
                            // The X.509 factory is taken from provider "BC", which is why
                            // BouncyCastle is registered at the top. Later calls re-registering it
                            // have no effect, since addProvider ignores a provider already
                            // installed.
                            CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
                            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

                            // SHA-1 is taken over cert.getEncoded() and hex-encoded by
                            // byteToHexStr. The stored X509Data is instead Base64 of the original
                            // Data bytes.
                            MessageDigest md = MessageDigest.getInstance("SHA1");
                            md.update(cert.getEncoded());
                            byte[] fp = md.digest();

                            String fpStr = StringUtilities.byteToHexStr(fp);
                            tmpPhoneCert.setFingerprintSha1(fpStr);
                            tmpPhoneCert.setSubjectDN(cert.getSubjectDN().toString());
                            tmpPhoneCert.setIssuerDN(cert.getIssuerDN().toString());
                            tmpPhoneCert.setValidFrom(cert.getNotBefore());
                            tmpPhoneCert.setValidTo(cert.getNotAfter());
                            tmpPhoneCert.setX509Data(new BASE64Encoder().encode(certData));

                        } catch (Exception e) {
                            // A parse failure is logged per certificate and leaves this DTO
                            // without a fingerprint. It is then skipped below instead of failing
                            // the whole command.
                            logger.warn("could not parse certificate for device \"" + deviceDTO + "\"", e);
                        }
                    }
                }
            }
            // The fingerprint is the key for the merge. Entries without one are dropped:
            // non-dictionary elements, and entries with missing or unparseable Data.
            if (tmpPhoneCert.getFingerprintSha1() != null && tmpPhoneCert.getFingerprintSha1().length() > 0) {
                parsedCerts.add(tmpPhoneCert);
            } else {
                logger.warn("could not parse valid certificate fingerprint for device \"" + deviceDTO + "\"");
            }
        }

        // persist installed certificates
        Set<InstalledCertificateDTO> oldCerts = deviceDTO.getInstalledCertificates();
        // Reused by both passes below and reset at the start of each outer iteration.
        boolean foundNewCertToUpdate;

        // update old certificates
        for (InstalledCertificateDTO tmpNewCert : parsedCerts) {
            foundNewCertToUpdate = false;
            for (InstalledCertificateDTO oldCert : oldCerts) {
                // Matching is by fingerprint string equality. The existing DTO object is kept and
                // only its fields are overwritten.
                if (oldCert.getFingerprintSha1().equals(tmpNewCert.getFingerprintSha1())) {
                    foundNewCertToUpdate = true;
                    oldCert.setCommonName(tmpNewCert.getCommonName());
                    oldCert.setSubjectDN(tmpNewCert.getSubjectDN());
                    oldCert.setIssuerDN(tmpNewCert.getIssuerDN());
                    oldCert.setValidFrom(tmpNewCert.getValidFrom());
                    oldCert.setValidTo(tmpNewCert.getValidTo());
                    oldCert.setIdentity(tmpNewCert.getIdentity());
                    oldCert.setX509Data(tmpNewCert.getX509Data());
                    break;
                }
            }
            if (foundNewCertToUpdate == false) {
                // Unmatched parsed entries are added as they are to the device's own set.
                oldCerts.add(tmpNewCert);
            }
        }

        // remove not installed certificates
        Set<InstalledCertificateDTO> toRemove = new HashSet<InstalledCertificateDTO>();
        // Drops stored certificates whose fingerprint is absent from the reply. For example,
        // stored {A,B} with reported {B,C} ends as B updated, C added and A removed. Entries added
        // above find themselves in parsedCerts and stay.
        for (InstalledCertificateDTO oldCert : oldCerts) {
            foundNewCertToUpdate = false;
            for (InstalledCertificateDTO tmpNewCert : parsedCerts) {
                if (oldCert.getFingerprintSha1().equals(tmpNewCert.getFingerprintSha1())) {
                    foundNewCertToUpdate = true;
                    break;
                }
            }
            if (foundNewCertToUpdate == false) {
                toRemove.add(oldCert);
            }
        }
        // Removals are collected and applied after the loop, because removing from a standard set
        // while iterating it invalidates the iterator.
        oldCerts.removeAll(toRemove);

        if (commandDTO != null) {
            commandDTO.setResult(resultPlist.getString(IOSMDMRequestProtocol.PROPERTY_STATUS));
            try {
                updateCommandDto();
            } catch (Exception e) {
                logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
                // A failure to persist the command returns -27, which processResult writes to the
                // transition.
                return -27;
            }
        }
        return 0;
    }
}
