/*
 * Gives a compliance violation as get/set pairs: deviceId, type, info, two Boolean action flags, a
 * transfer task bundle String, a raw history Set and a resolvedDate.
 */
package com.tornebex.smartman.data.dao;

import java.util.Date;
import java.util.Set;

public interface ComplianceViolationDTO
    extends BaseDTO
{
    public Integer getDeviceId();

    public void setDeviceId( Integer deviceId );

    public String getType();

    public void setType( String type );

    public String getInfo();

    public void setInfo( String info );

    /**
     * A Boolean wrapper, as is getActionEmailAdmin, so the type allows null; a condition that
     * unboxes it throws NullPointerException on null.
     */
    public Boolean getActionDisallowEas();

    public void setActionDisallowEas( Boolean actionDisallowEas );

    public Boolean getActionEmailAdmin();

    public void setActionEmailAdmin( Boolean actionEmailAdmin );

    public String getActionTransferTaskBundle();

    public void setActionTransferTaskBundle( String actionTransferTaskBundle );

    public Set getHistory();

    public void setHistory( Set history );

    public Date getResolvedDate();

    public void setResolvedDate( Date resolvedDate );

}
