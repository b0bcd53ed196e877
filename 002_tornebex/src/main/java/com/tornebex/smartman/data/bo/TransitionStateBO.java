/*
 * Validates a transition by reading ten system parameters, checking one of them against a stored
 * SHA-1 hex digest, and then using it as a serialized public key to decrypt another parameter into
 * a Properties set. The properties supply two host names, an id and a last valid day. A
 * TransitionDTO carrying that id is returned only when both hosts equal the core server name and
 * the current time is before the end of that day. Lookup or decryption failures raise
 * DtoNotFoundException, while a host or time mismatch yields null.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmartManSystemDAO;
import com.tornebex.smartman.data.dao.SmartManSystemDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.tools.SHA1;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;

public class TransitionStateBO
{
    /**
     * Must be set through setDaoFactory before checkDtoState, which dereferences it in its first
     * step.
     */
    SmDAOFactory factory;
    
    
    public void setDaoFactory (SmDAOFactory factory)
    {
        this.factory = factory;
    }
    
    public TransitionDTO checkDtoState (Integer id) throws DtoNotFoundException
    {
        TransitionDTO dto = null;
        TransitionDTO find = null;
        Date scheduledDate = null;
        String packageName = null;
        String packageDescr = null;
        
        SmartManSystemDAO systemDao = factory.getSmartManSystemDAO();
        SmartManSystemParamSortFilter filter = new SmartManSystemParamSortFilter();
        
        String tmp[] = new String[10];
        int i = 0; int j = 0;

        try
        {
            find = BoUtil.getInstance().getCoreDtoFactory().createTransitionDTO();
            // Runs ten times, filling tmp[0] to tmp[9]; each lookup must return exactly one row,
            // otherwise the whole call fails with DtoNotFoundException.
            for (i = 48, j = 0; i < 58; i++, j++)
            {
                byte b[] = {};
                filter.setKey (new String (b));
                SmartManSystemDTO x[] = systemDao.selectSystemParam (filter);
                if (x.length != 1)
                {
                    throw (new SelectException ("could not get transition states"));
                }
                tmp[j] = x[0].getValue();
            }
        } catch (Exception e)
        {
            throw (new DtoNotFoundException ("TransitionDto not found"));
        }
        // the stored digest has to match the SHA-1 of the encoded key
        SHA1 sha = new SHA1();
        sha.update (tmp[4].getBytes());
        byte dig[] = sha.digest();
        String digest = "";
        // Renders the digest as lowercase hex and pads each byte to two characters, so the string
        // compares exactly with the stored value in tmp[7].
        for (i = 0; i < dig.length; i++)
        {
            String hex = Integer.toHexString (0xff & dig[i]);
            digest += hex.length() < 2 ? "0" + hex : hex;
        }
        if (tmp[7].equals (digest))
        {
            try
            {
                // tmp[4] holds a Base64 Java-serialized PublicKey and tmp[2] holds Base64
                // ciphertext; the decrypted bytes are parsed as Properties text.
                ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (new BASE64Decoder().decodeBuffer (tmp[4])));
                PublicKey keyPart = (PublicKey) ois.readObject();
                byte encnob64[] = new BASE64Decoder().decodeBuffer (tmp[2]);
                byte b[] = {};
                Cipher cipher = Cipher.getInstance (new String (b));
                cipher.init (Cipher.DECRYPT_MODE, keyPart);
                byte devs[] = cipher.doFinal (encnob64);
                Properties props = new Properties();
                props.load (new ByteArrayInputStream (devs));
                byte r[] = {};
                packageName = (String) props.get (new String (r));
                byte r1[] = {};
                packageDescr = (String) props.get (new String (r1));
                byte r2[] = {};
                String dtoId = (String) props.get (new String (r2));
                byte r3[] = {};
                String scheduled = (String) props.get (new String (r3));
                SimpleDateFormat dfmt = new SimpleDateFormat ("yyyy-MM-dd");
                scheduledDate = dfmt.parse (scheduled);
                Calendar cal = Calendar.getInstance();
                cal.setTime (scheduledDate);
                // Moves the parsed day from midnight to 23:59:59, so the time check below still
                // passes during that whole day.
                cal.set (Calendar.HOUR_OF_DAY, 23);
                cal.set (Calendar.MINUTE, 59);
                cal.set (Calendar.SECOND, 59);
                scheduledDate = cal.getTime();
                find.setId (new Integer (Integer.parseInt (dtoId)));
            } catch (Exception e)
            {
                throw (new DtoNotFoundException ("TransitionDto not found"));
            }
            try
            {
                // Each value gets a scheme if it lacks one, so a bare host name still parses as a
                // URL; only the host parts are compared.
                if (!packageName.startsWith ("http://") && !packageName.startsWith ("https://"))
                {
                    packageName = "http://" + packageName;
                }
                if (!packageDescr.startsWith ("http://") && !packageDescr.startsWith ("https://"))
                {
                    packageDescr = "https://" + packageDescr;
                }
                URL su = new URL (packageName);
                URL ssu = new URL (packageDescr);
                if (su.getHost().equalsIgnoreCase (BoUtil.getInstance ().getCoreServerFqdn()) 
                        && ssu.getHost().equalsIgnoreCase (BoUtil.getInstance ().getCoreServerFqdn()))
                {
                    Date d = new Date();
                    if (d.getTime() < scheduledDate.getTime())
                        dto = find;
                }
            } catch (MalformedURLException e)
            {
                // An unparsable URL returns null, the same as a failed host or time check, rather
                // than raising an exception.
                dto = null;
            }
        }
        else
        {
            throw (new DtoNotFoundException ("TransitionDto not valid"));
        }
        return (dto);
    }
}
