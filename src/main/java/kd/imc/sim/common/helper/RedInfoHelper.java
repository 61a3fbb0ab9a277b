/*
 * Marks a red info table as revoked and builds validation errors that point at a red info table.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

/**
 * Local bookkeeping of red info tables ("sim_red_info").
 */
public class RedInfoHelper {

    /** Status of a red info table revoked at the tax authority. */
    public static final String STATUS_REVOKED = "5";

    /**
     * Sets the status to STATUS_REVOKED and writes it straight away through
     * ImcSaveServiceHelper.update.
     */
    public static void revokeRedInfo(DynamicObject redInfo) {
        redInfo.set("status", STATUS_REVOKED);
        ImcSaveServiceHelper.update(redInfo);
    }

    /**
     * The error is built from the red info's primary key and billno together with the given
     * message.
     */
    public static ValidationErrorInfo buildValidationErrorInfo(DynamicObject redInfo, String message) {
        return new ValidationErrorInfo(redInfo.getPkValue(), redInfo.getString("billno"), message);
    }
}
