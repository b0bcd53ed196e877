package com.tornebex.smartman.ws.entities;

/**
* Constant names are the stored action keys; they are converted with
* valueOf() and toString().
*/
public enum WsComplianceCriterionActionType {
    disallow_eas_traffic,
    email_admin,
    transfer_taskbundle,
    disallow_network_access,
    disallow_sme
}
