/*
 * Checks that IssueInvoiceMqHelper updates submitted invoices and red confirmation bills and
 * publishes them to imc message queues in groups. Order numbers go to imc.sim.sim_queue, with
 * invoices grouped by seller and device and all-electronic vehicle invoices by seller and account.
 * Red confirmations go to imc.sim.sync_aws_queue, and a bill already submitted under the same
 * operation adds no message. The host and the MessageQueue stub are reset before each test so that
 * messages can be counted exactly.
 */
package kd.imc.sim.common.helper.issueinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageQueue;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import testsupport.Host;

class IssueInvoiceMqHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        MessageQueue.reset();
    }

    /**
     * Each invoice starts with issue status "1", a failure result text and buyer "B", so the test
     * can see which fields submission changes and which it keeps.
     */
    private static DynamicObject invoice(String saler, String device, String orderNo) {
        return Host.save("sim_vatinvoice", "salertaxno", saler, "jqbh", device, "orderno", orderNo,
                "issuestatus", "1", "result", "开票失败", "buyername", "B");
    }

    @Test
    void submittedInvoicesArePublishedPerSellerAndDevice() {
        // O1 and O3 share seller S1 and device J1 while O2 uses device J2, so two messages are
        // expected: [O1, O3] and [O2].
        DynamicObject[] invoices = {invoice("S1", "J1", "O1"), invoice("S1", "J2", "O2"), invoice("S1", "J1", "O3")};
        IssueInvoiceMqHelper.submitInvoice2MQ(invoices);

        DynamicObject stored = BusinessDataServiceHelper.loadSingle(invoices[0].getPkValue(), "sim_vatinvoice");
        // Submission stores issue status "3", clears the result text and leaves the buyer name
        // untouched.
        assertEquals("3", stored.getString("issuestatus"));
        assertEquals("", stored.getString("result"));
        assertEquals("B", stored.getString("buyername"));
        List<Object> messages = MessageQueue.messages("imc", "imc.sim.sim_queue");
        assertEquals(2, messages.size());
        assertTrue(messages.contains(List.of("O1", "O3")) && messages.contains(List.of("O2")));
    }

    @Test
    void allElectronicVehicleInvoicesArePublishedPerSellerAndAccount() {
        DynamicObject[] vehicles = new DynamicObject[3];
        for (int i = 0; i < 3; i++) {
            // "A" + i % 2 gives accounts A0, A1, A0; with type "83", seller S1 and device J1
            // shared, V0 and V2 go in one message and V1 in another.
            vehicles[i] = Host.save("sim_vatinvoice_vehicles", "invoicetype", "83", "salertaxno", "S1", "jqbh", "J1",
                    "account", "A" + i % 2, "orderno", "V" + i);
        }
        IssueInvoiceMqHelper.submitVehicleInvoice2MQ(vehicles);
        List<Object> messages = MessageQueue.messages("imc", "imc.sim.sim_queue");
        assertEquals(2, messages.size());
        assertTrue(messages.contains(List.of("V0", "V2")) && messages.contains(List.of("V1")));
    }

    @Test
    void redConfirmIsSubmittedOncePerOperation() {
        DynamicObject bill1 = Host.save("sim_red_confirm_bill", "number", "N1");
        DynamicObject bill2 = Host.save("sim_red_confirm_bill", "number", "N2");
        RedConfirmBillHandleRequest request = new RedConfirmBillHandleRequest();
        request.setPks(new Object[]{bill1.getPkValue(), bill2.getPkValue()});
        request.setOpKey("confirm");
        request.setOpDescription("确认中");
        // The first call submits both bills under opKey "confirm", and the second submits bill1
        // again under the same operation.
        IssueInvoiceMqHelper.submitRedConfirm2MQ(request);
        request.setPks(new Object[]{bill1.getPkValue()});
        IssueInvoiceMqHelper.submitRedConfirm2MQ(request);

        List<Object> messages = MessageQueue.messages("imc", "imc.sim.sync_aws_queue");
        // Only two messages arrive, and the second starts with bill2, so the two bills of the
        // first call were sent separately and the repeat of bill1 sent nothing.
        assertEquals(2, messages.size());
        assertEquals(bill2.getPkValue(), JSON.parseObject((String) messages.get(1)).getJSONArray("pks").getLong(0));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill1.getPkValue(), "sim_red_confirm_bill");
        // The bill's batchstatus takes the operation description, and its number is left
        // unchanged.
        assertEquals("确认中", stored.getString("batchstatus"));
        assertEquals("N1", stored.getString("number"));
    }
}
