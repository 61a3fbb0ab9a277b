/*
 * Tests the red-invoice check in the abstract plug-in by putting a blue invoice code and number on
 * the model and reading the KDBizException message.
 */
package kd.imc.sim.common.plugin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.exception.KDBizException;

import org.junit.jupiter.api.Test;

class AbstractCheckInvoicePluginTest {

    /** A red-invoice form's plug-in, as the module's forms subclass it. */
    static class RedInvoicePlugin extends AbstractCheckInvoicePlugin {
        void check(String code, String no) {
            getModel().setValue("originalinvoicecode", code);
            getModel().setValue("originalinvoiceno", no);
            checkRedInvoice();
        }
    }

    private String message(String code, String no) {
        return assertThrows(KDBizException.class, () -> new RedInvoicePlugin().check(code, no)).getMessage();
    }

    @Test
    void checksBlueInvoiceCodeAndNumber() {
        // A 12-digit code with an 8-digit number passes; a blank or null field, an 8-digit code or
        // a 7-digit number each fail with their own message.
        assertDoesNotThrow(() -> new RedInvoicePlugin().check("044031900111", "12345678"));
        // A single space counts as missing.
        assertEquals("请输入对应“蓝票代码”。", message(" ", "12345678"));
        assertEquals("请输入对应“蓝票号码”。", message("044031900111", null));
        assertEquals("对应蓝票代码格式错误。", message("04403190", "12345678"));
        assertEquals("对应蓝票号码格式错误。", message("044031900111", "1234567"));
    }
}
