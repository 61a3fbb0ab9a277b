/*
 * Checks lookups across constant enums: special invoice types and their alternate codes, tables
 * from code to text and from text to code, and open-interface and bill-center entries. It also
 * checks what each lookup answers for unknown or empty input.
 */
package kd.imc.sim.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.imc.sim.common.constant.table.MatchBillConstant;
import kd.imc.sim.common.enums.MedicalInsuranceTypeEnum;
import kd.imc.sim.common.model.invoice.CoalTypeCodeEnum;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.ZzstsglEnum;

import org.junit.jupiter.api.Test;

class LookupsTest {

    @Test
    void specialTypeLookups() {
        // The lookups map both ways between E03 and 03; the unknown type X99 falls back to 00, and
        // 00 has no alternate code, which gives an empty string.
        assertEquals("03", InvoiceSpecialType.InvoiceSpecialTypeEnum.getLqCodeBySpecialType("E03"));
        assertEquals("E03", InvoiceSpecialType.InvoiceSpecialTypeEnum.getCodeByLqCode("03"));
        assertEquals("00", InvoiceSpecialType.InvoiceSpecialTypeEnum.getCodeBySpecialType("X99"));
        assertEquals("", InvoiceSpecialType.InvoiceSpecialTypeEnum.getLqCodeBySpecialType("00"));
        // BUILD is accepted by the split check and rejected by the merge check.
        assertTrue(InvoiceSpecialType.allEleSpecialSplit(InvoiceSpecialType.BUILD));
        assertFalse(InvoiceSpecialType.allEleSpecialMerge(InvoiceSpecialType.BUILD));
        assertTrue(InvoiceSpecialType.isGoldSpecialType("E34"));
    }

    @Test
    void codeAndTextLookups() {
        assertEquals("0201", CoalTypeCodeEnum.getCodeByDesc("长协煤-协议期不足半年"));
        assertEquals("免税", ZzstsglEnum.getByCode("03"));
        assertEquals("优惠政策有误。", ZzstsglEnum.getDescriptionByCode("99"));
        assertEquals("02", MedicalInsuranceTypeEnum.getCodeByDesc("城乡居民基本医疗保险"));
        // An empty description finds no code and answers null, while the match status lookup
        // answers an empty string for code 2, so the two tables answer a miss differently.
        assertNull(MedicalInsuranceTypeEnum.getCodeByDesc(""));
        assertEquals("手机、邮箱都发送失败。", EmailAndMsgErrorType.getName("11"));
        assertEquals("部分成功", MatchBillConstant.MatchStatusEnum.getDescByCode("5"));
        assertEquals("", MatchBillConstant.MatchStatusEnum.getDescByCode("2"));
    }

    @Test
    void interfaceLookups() {
        OpenApiInterfaceCodeEnum api = OpenApiInterfaceCodeEnum.getInterfaceByCode("BILL.RECEIVE");
        assertEquals(OpenApiInterfaceCodeEnum.BILL_RECEIVE, api);
        // The implementation is held as a class name string, checked here by its package fragment
        // and suffix rather than in full.
        assertTrue(api.getImpl().endsWith(".BillReceiveServiceImpl") && api.getImpl().contains(".bill."));
        // A null code answers null rather than throwing.
        assertNull(OpenApiInterfaceCodeEnum.getInterfaceByCode(null));
        BillCenterSystemEnum system = BillCenterSystemEnum.getInterfaceByCode("ZHPWN");
        assertEquals("kd.imc.sim.billcenter.sys.impl.NewTaxSysDataImpl", system.getImpl());
        assertEquals("新票务系统", system.getDesc());
    }
}
