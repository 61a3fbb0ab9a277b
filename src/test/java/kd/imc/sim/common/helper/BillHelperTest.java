/*
 * Exercises BillHelper against the in-memory Host store. Each test resets the store, then saves
 * config, parameter, bill, invoice and relation records as it needs them. The tests check tracing
 * between bills and invoices, bill statuses derived from settings, refusal to close, tax compared
 * with red confirmation tolerances, red and blue classification, and the device dialog.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import testsupport.Host;

class BillHelperTest {

    @BeforeEach
    void setUp() {
        // Every test starts from an empty store, so records saved in one test never reach another.
        Host.reset();
    }

    /**
     * Saves a bdm_imc_config record from a type, key and value.
     */
    private static void config(String type, String key, String value) {
        Host.save("bdm_imc_config", "type", type, "key", key, "value", value);
    }

    /**
     * Saves a system parameter of the sim app for one organisation; the tests pass Host.ORG_ID, so
     * the values apply to the current organisation.
     */
    private static void parameter(long org, String key, String value) {
        Host.save("bdm_sys_parameter", "app", "sim", "org", org, "key", key, "value", value);
    }

    /**
     * A list plugin bound to a ListView of the given form, so shown forms, tips and invoked
     * operations can be read back.
     */
    private static AbstractListPlugin listOf(String billFormId) {
        AbstractListPlugin plugin = new AbstractListPlugin();
        plugin.setView(new ListView(billFormId));
        return plugin;
    }

    private static ListView view(AbstractFormPlugin plugin) {
        return (ListView) plugin.getView();
    }

    /**
     * Checks only the last shown form: it must be a list of the target form whose filter, in
     * string form, selects exactly the given id.
     */
    private static void assertOpenedList(AbstractFormPlugin plugin, String billFormId, Object id) {
        List<FormShowParameter> forms = view(plugin).getShownForms();
        ListShowParameter list = (ListShowParameter) forms.get(forms.size() - 1);
        assertEquals(billFormId, list.getBillFormId());
        assertEquals("(id in [" + id + "])", list.getListFilterParameter().getFilter().toString());
    }

    @Test
    void traceDownToTheInvoiceAndUpToTheBill() {
        // Grants the current user the query permission item on the organisation before any
        // tracing.
        Host.save("perm_userperm", "user", Host.USER_ID, "org", Host.ORG_ID, "permitem", "imc_query");
        DynamicObject bill = Host.save("sim_original_bill", "billno", "T1", "orgid", Host.ORG_ID);
        DynamicObject invoice = Host.save("sim_vatinvoice", "billno", "T1", "issuestatus", "0", "orgid", Host.ORG_ID,
                "invoiceamount", new BigDecimal("100"));
        // One relation record links the bill as source to the invoice as target, and the tracing
        // in both directions below runs over this record.
        Host.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "tbillid", invoice.getPkValue(), "tbillno", "T1");

        AbstractListPlugin bills = listOf("sim_original_bill");
        // Going down from the bill opens the invoice list filtered to the related invoice id.
        BillHelper.nextQuery(bills, new Object[]{bill.getPkValue()});
        assertOpenedList(bills, "sim_vatinvoice", invoice.getPkValue());

        AbstractListPlugin invoices = listOf("sim_vatinvoice");
        // Going up from the invoice opens the original bill list filtered to its source bill.
        BillHelper.trackup(invoices, "sim_vatinvoice", new Object[]{invoice.getPkValue()});
        assertOpenedList(invoices, "sim_original_bill", bill.getPkValue());

        // a bill made from another: up to its source bill, without the platform's trackup
        DynamicObject copy = Host.save("sim_original_bill", "billno", "T2", "billsource", "1");
        // A bill relation of type 0 links the copy to its source bill, and originalBillTrackup
        // follows it from the selected row.
        Host.save("sim_bill_relation", "sbillid", bill.getPkValue(), "tbillid", copy.getPkValue(), "relationtype", "0");
        view(bills).select(copy.getPkValue());
        BillHelper.originalBillTrackup(bills);
        assertOpenedList(bills, "sim_original_bill", bill.getPkValue());
        // No operation was invoked on the view, so the trace was done by BillHelper itself and not
        // through the platform's trackup.
        assertTrue(view(bills).getInvokedOperations().isEmpty());

        BillHelper.nextQuery(bills, new Object[]{copy.getPkValue()});
        // The copy has no invoice relation, so going down shows a tip instead of opening a list.
        assertEquals(List.of("没有关联数据"), view(bills).getTips());
    }

    @Test
    void billStatusFromSettings() {
        // Three settings are saved: a plain status for invoices, a JSON map by status code for red
        // info, and a JSON rule list for original bills with one field-matching rule and one
        // catch-all other rule.
        config("sim_not_approval_required", "sim_vatinvoice", "B");
        config("sim_not_approval_required", "sim_red_info", "{\"2\":\"C\",\"3\":\"Z\"}");
        config("sim_not_approval_required", "sim_original_bill_field",
                "[{\"field\":\"billsource\",\"value\":\"2\",\"status\":\"B\"},{\"other\":\"other\",\"status\":\"C\"}]");
        // The organisation parameter gives original bills status A when no bill object is passed.
        parameter(Host.ORG_ID, "sim_original_bill", "A");

        // There is no setting for sim_match_bill, and D is answered.
        assertEquals("D", BillHelper.getBillStatusByTableName("sim_match_bill", "2"));
        assertEquals("B", BillHelper.getBillStatusByTableName("sim_vatinvoice", "2"));
        assertEquals("C", BillHelper.getBillStatusByTableName("sim_red_info", "2"));
        // The setting maps code 3 to Z, yet D is expected.
        assertEquals("D", BillHelper.getBillStatusByTableName("sim_red_info", "3"));
        assertEquals("A", BillHelper.getBillStatusByTableName("sim_original_bill", "2", Host.ORG_ID));
        // For organisation 200 the parameter does not apply, so the JSON rules decide: billsource
        // 2 matches the field rule and gives B.
        assertEquals("B", BillHelper.getBillStatusByTableName("sim_original_bill", "2", 200L,
                Host.object("sim_original_bill", "billsource", "2")));
        // billsource 5 matches no field rule and falls to the other rule, which gives C.
        assertEquals("C", BillHelper.getBillStatusByTableName("sim_original_bill", "2", 200L,
                Host.object("sim_original_bill", "billsource", "5")));
        // Bill statuses map to comprehensive status codes; Z has none and gives an empty string.
        assertEquals("11", BillHelper.getComprehensiveStatusByBillStatus("A"));
        assertEquals("12", BillHelper.getComprehensiveStatusByBillStatus("B"));
        assertEquals("01", BillHelper.getComprehensiveStatusByBillStatus("D"));
        assertEquals("", BillHelper.getComprehensiveStatusByBillStatus("Z"));
    }

    @Test
    void closeIsRefusedWhileARelatedDocumentIsNotIssued() {
        // The relation has isdelete N; while the invoice's issue status is 2 the check refuses,
        // and after it changes to 0 the check passes.
        DynamicObject bill = Host.save("sim_original_bill", "billno", "K1");
        DynamicObject invoice = Host.save("sim_vatinvoice", "issuestatus", "2");
        Host.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "tbillid", invoice.getPkValue(), "isdelete", "N");
        List<Object> pks = List.of(bill.getPkValue());
        // The bill ids go in the second list, and the first and third lists are empty here.
        KDBizException refused = assertThrows(KDBizException.class, () -> BillHelper.checkRelation(List.of(), pks, List.of()));
        assertEquals("所选单据存在未开具的发票，不支持关闭", refused.getMessage());

        // Saving with the same id updates the invoice; with issue status 0 the same check passes
        // without throwing.
        Host.save("sim_vatinvoice", "id", invoice.getPkValue(), "issuestatus", "0");
        BillHelper.checkRelation(List.of(), pks, List.of());
        // A red confirmation bill with a blank invoice number, related to source id 7, makes the
        // check throw when 7 is passed in the third list.
        DynamicObject redConfirm = Host.save("sim_red_confirm_bill", "invoiceno", "");
        Host.save("sim_bill_inv_relation", "sbillid", 7L, "tbillid", redConfirm.getPkValue());
        assertThrows(KDBizException.class, () -> BillHelper.checkRelation(List.of(), List.of(), List.of(7L)));
    }

    @Test
    void taxDifferenceAgainstTheRedConfirmationTolerance() {
        // The tolerance for the organisation is 0.06, and the bill's tax is compared with the red
        // confirmation that its infocode names.
        parameter(Host.ORG_ID, "negativebilldiff", "0.06");
        Host.save("sim_red_confirm_bill", "number", "RC1", "totaltax", new BigDecimal("-100.00"));
        DynamicObject near = Host.object("sim_original_bill", "orgid", Host.ORG_ID, "billno", "NB1", "infocode", "RC1",
                "totaltax", new BigDecimal("-100.05"));
        // The difference between -100.05 and -100.00 is 0.05, within 0.06, so a warning text is
        // answered rather than an exception.
        assertTrue(BillHelper.getNegativeBillDiffError(new DynamicObject[]{near}).toString().contains("存在税额差异为0.05,允许容差范围±0.06"));

        near.set("totaltax", new BigDecimal("-100.10"));
        // A difference of 0.10 exceeds 0.06, so the check throws and names the bill number.
        KDBizException beyond = assertThrows(KDBizException.class, () -> BillHelper.getNegativeBillDiffError(new DynamicObject[]{near}));
        assertTrue(beyond.getMessage().startsWith("单据：NB1,合计税额与红字确认单税额差异已超过容差范围"));

        // For an organisation without the parameter the check answers an empty text.
        near.set("orgid", 200L);
        assertEquals("", BillHelper.getNegativeBillDiffError(new DynamicObject[]{near}).toString());
    }

    @Test
    void matchBillTaxDifferenceAgainstTheRedConfirmationOfItsBills() {
        parameter(Host.ORG_ID, "negativebilldiff", "0.06");
        Host.save("sim_red_confirm_bill", "number", "RC1", "totaltax", new BigDecimal("-100.00"));
        DynamicObject bill = Host.save("sim_original_bill", "billno", "NB1", "infocode", "RC1");
        // The match bill reaches the red confirmation through its related original bill's
        // infocode, and its applytax is the tax that is compared.
        DynamicObject match = Host.save("sim_match_bill", "org", Host.ORG_ID, "billno", "MB1", "applytax", new BigDecimal("-100.05"));
        Host.save("sim_matchbill_relation", "sbillid", bill.getPkValue(), "tbillid", match.getPkValue());
        DynamicObjectCollection matchBills = new DynamicObjectCollection("sim_match_bill");
        // The same match bill is added twice, yet the expected text has a single line.
        matchBills.add(match);
        matchBills.add(match);
        // The red confirmation tax prints as -100 without trailing zeros, while the bill's tax
        // prints as -100.05.
        assertEquals("单据：MB1,合计税额与红字确认单存在税额差异为0.05,允许容差范围±0.06,单据税额-100.05,红字确认单税额-100\n",
                BillHelper.getMatchNegativeBillDiffError(matchBills).toString());

        match.set("applytax", new BigDecimal("-100.10"));
        // At a difference of 0.10 the match check throws, as the bill check does.
        KDBizException beyond = assertThrows(KDBizException.class, () -> BillHelper.getMatchNegativeBillDiffError(matchBills));
        assertTrue(beyond.getMessage().startsWith("单据：MB1,合计税额与红字确认单税额差异已超过容差范围"));
    }

    @Test
    void redAndBlueClassification() {
        Date issued = new Date();
        // Type 08xdp with an infocode counts as filled blue.
        assertTrue(BillHelper.isFilledBlue(Host.object("sim_original_bill", "invoicetype", "08xdp", "infocode", "RC1")));
        // For 10xdp, salerorbuyer 0 with a blue number and an original issue time counts as filled
        // blue, and salerorbuyer 1 does not.
        assertTrue(BillHelper.isFilledBlue(Host.object("sim_original_bill", "invoicetype", "10xdp", "salerorbuyer", "0",
                "blueinvoiceno", "N1", "originalissuetime", issued)));
        assertFalse(BillHelper.isFilledBlue(Host.object("sim_original_bill", "invoicetype", "10xdp", "salerorbuyer", "1",
                "blueinvoiceno", "N1", "originalissuetime", issued)));
        // For 004 the applicant decides: 0 with a blue code, number and time counts as filled
        // blue, and 1 does not.
        DynamicObject special = Host.object("sim_original_bill", "invoicetype", "004", "applicant", "0",
                "blueinvoicecode", "C1", "blueinvoiceno", "N1", "originalissuetime", issued);
        assertTrue(BillHelper.isFilledBlue(special));
        special.set("applicant", "1");
        assertFalse(BillHelper.isFilledBlue(special));
        // For 026 a blue code and number are enough; clearRedInvoiceData removes them, after which
        // the bill no longer counts.
        DynamicObject normal = Host.object("sim_original_bill", "invoicetype", "026", "blueinvoicecode", "C1", "blueinvoiceno", "N1");
        assertTrue(BillHelper.isFilledBlue(normal));
        BillHelper.clearRedInvoiceData(normal);
        assertFalse(BillHelper.isFilledBlue(normal));

        // A negative 004 bill counts as red info until iselepaper is 1, and from then it counts as
        // an all-electronic red confirmation instead.
        DynamicObject red = Host.object("sim_original_bill", "invoicetype", "004", "totalamount", new BigDecimal("-1"));
        assertTrue(BillHelper.isRedInfo(red));
        assertFalse(BillHelper.isAllERedConfirm(red));
        red.set("iselepaper", "1");
        assertFalse(BillHelper.isRedInfo(red));
        assertTrue(BillHelper.isAllERedConfirm(red));
        // A 10xdp bill with a zero amount is not an all-electronic red confirmation.
        assertFalse(BillHelper.isAllERedConfirm(Host.object("sim_original_bill", "invoicetype", "10xdp", "totalamount", BigDecimal.ZERO)));
    }

    @Test
    void deviceDialogLimitsAndLabels() {
        AbstractFormPlugin plugin = listOf("sim_original_bill");
        Set<Object> typeSet = Set.of("issue");
        // A copy of the type set is passed, and the dialog is expected to carry an equal set.
        BillHelper.issuePushBill(plugin, new Object[]{1L}, new HashSet<>(typeSet), "张三");
        // issuePushBill opens a modal device selection form; its close callback action and its
        // drawer and typeSet parameters are checked.
        FormShowParameter dialog = view(plugin).getShownForms().get(0);
        assertEquals("sim_select_device", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        assertEquals("btn_clickopeninvoice", dialog.getCloseCallBack().getActionId());
        assertEquals("张三", dialog.getCustomParam("drawer"));
        assertEquals(typeSet, dialog.getCustomParam("typeSet"));

        config("sim_originalbill_config", "submit_limit_count", "50");
        // A negative item limit is answered as 0.
        config("sim_originalbill_config", "submit_item_limit_count", "-3");
        assertEquals(50, BillHelper.getBillLimitCount());
        assertEquals(0, BillHelper.getBillItemLimitCount());
        // A key with no setting answers the given default, 7.
        assertEquals(7, BillHelper.getLimitCount("sim_originalbill_config", "none", 7));
        // Suffixes are padded with zeros to four digits, and longer numbers are kept whole.
        assertEquals("0007", BillHelper.getBatchNumbersuffix(7));
        assertEquals("12345", BillHelper.getBatchNumbersuffix(12345));
        // Status -1 reads as failed, and null reads as completed.
        assertEquals("处理失败", BillHelper.getBatchStatusDescription("-1"));
        assertEquals("处理完成", BillHelper.getBatchStatusDescription(null));
    }
}
