/*
 * Checks the blue-invoice code and number fields on a red-invoice form before the form goes
 * further, reading both from the form model. The protected method is for subclasses or the package
 * to call, and it throws a KDBizException with a localized message at the first failure.
 */
package kd.imc.sim.common.plugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.util.RegexUtil;

public class AbstractCheckInvoicePlugin extends AbstractFormPlugin {

    /**
     * Both blank checks run before either format check. A form with a malformed code and an empty
     * number therefore reports the missing number first.
     */
    protected void checkRedInvoice() {
        String originalInvoiceCode = (String) this.getModel().getValue("originalinvoicecode");
        String originalInvoiceNo = (String) this.getModel().getValue("originalinvoiceno");
        if (StringUtils.isBlank(originalInvoiceCode)) {
            throw new KDBizException(ResManager.loadKDString("请输入对应“蓝票代码”。", "AbstractCheckInvoicePlugin_0", "imc-sim-common", new Object[0]));
        }
        if (StringUtils.isBlank(originalInvoiceNo)) {
            throw new KDBizException(ResManager.loadKDString("请输入对应“蓝票号码”。", "AbstractCheckInvoicePlugin_1", "imc-sim-common", new Object[0]));
        }
        // The code and number formats are decided by RegexUtil. This method only maps a failed
        // check to its own message key.
        if (!RegexUtil.isInvoiceCode(originalInvoiceCode)) {
            throw new KDBizException(ResManager.loadKDString("对应蓝票代码格式错误。", "AbstractCheckInvoicePlugin_2", "imc-sim-common", new Object[0]));
        }

        if (!RegexUtil.isInvoiceNo(originalInvoiceNo)) {
            throw new KDBizException(ResManager.loadKDString("对应蓝票号码格式错误。", "AbstractCheckInvoicePlugin_3", "imc-sim-common", new Object[0]));
        }
    }
}
