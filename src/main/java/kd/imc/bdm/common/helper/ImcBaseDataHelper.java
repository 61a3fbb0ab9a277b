/*
 * Builds the organisation filter that other helpers extend to look up red confirmations.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;

/**
 * Filters on the module's base records.
 */
public class ImcBaseDataHelper {

    /** The red confirmations (sim_red_confirm_bill) of the organisation. */
    public static QFilter getRedConfirmFilter(long orgId) {
        // Holds only the org condition; RedConfirmHelper adds the number to it.
        return new QFilter("org", "=", orgId);
    }
}
