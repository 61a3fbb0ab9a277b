/*
 * Builds the filter that finds one red confirmation by number within an organisation.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;

/**
 * Finding red confirmations (sim_red_confirm_bill).
 */
public class RedConfirmHelper {

    /** The red confirmation of this number of the organisation. */
    public static QFilter getFilter(String number, long orgId) {
        // Extends the shared org filter with the number condition.
        return ImcBaseDataHelper.getRedConfirmFilter(orgId).and("number", "=", number);
    }
}
