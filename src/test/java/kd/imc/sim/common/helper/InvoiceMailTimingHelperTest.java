/*
 * Tests InvoiceMailTimingHelper.sendSmsOrEmail against a stub message server. When now lies
 * outside the SMS silent window, the SMS and the email go to the buyer at once. Inside the window
 * the SMS is kept as a sim_mail_timing row, and a timed mail strategy defers the email the same
 * way. setUp points the bdm_msg url at the stub and saves a type-026 invoice with a buyer phone
 * and email.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.stubs.msg.MsgServer;
import testsupport.Host;

class InvoiceMailTimingHelperTest {

    private DynamicObject invoice;

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        Host.save("bdm_imc_config", "type", "bdm_msg", "key", "url", "value", MsgServer.start());
        invoice = Host.save("sim_vatinvoice", "orgid", Host.ORG_ID, "invoicetype", "026", "invoiceno", "00000001",
                "buyerphone", "13800000000", "buyeremail", "b@example.com");
    }

    /**
     * Stores the org's SMS silent window as seconds of the day, relative to now. Adding 86400
     * before the modulo keeps negative offsets in range: with now=1800 and from=-3600 the start is
     * (1800-3600+86400)%86400 = 84600, a window that crosses midnight.
     */
    private static void silentWindow(int fromSeconds, int toSeconds) {
        int now = LocalTime.now().toSecondOfDay();
        Host.save("bdm_sys_parameter", "app", "bdm", "org", Host.ORG_ID, "key", "smssilenttimestart", "value", String.valueOf((now + fromSeconds + 86400) % 86400));
        Host.save("bdm_sys_parameter", "app", "bdm", "org", Host.ORG_ID, "key", "smssilenttimeend", "value", String.valueOf((now + toSeconds + 86400) % 86400));
    }

    /**
     * Turns each delivered message into "channel:recipient", in delivery order.
     */
    private static List<String> delivered() {
        return MsgServer.delivered().stream().map(m -> m.getString("channel") + ":" + m.getString("to")).collect(Collectors.toList());
    }

    /**
     * The pushstatus of every deferred row, so the tests can see both how many rows exist and what
     * state each is in.
     */
    private static List<String> deferred() {
        return QueryServiceHelper.query("sim_mail_timing", "pushstatus", null).stream().map(r -> r.getString("pushstatus")).collect(Collectors.toList());
    }

    @Test
    void sendsSmsAndMailNow() {
        // The window opens one hour ahead, so nothing is silenced now.
        silentWindow(3600, 7200);
        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, null);
        assertEquals(List.of("sms:13800000000", "email:b@example.com"), delivered());
        assertEquals(List.of(), deferred());
    }

    @Test
    void smsWaitsOutTheSilentWindow() {
        // The window runs from one hour ago to one hour ahead, so it covers now.
        silentWindow(-3600, 3600);
        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, null);
        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, null);
        assertEquals(List.of("email:b@example.com", "email:b@example.com"), delivered());
        // Two calls deliver two emails but leave only one deferred SMS row, with status 6, so the
        // repeated call does not queue a second SMS for the same invoice.
        assertEquals(List.of("6"), deferred());

        // A strategy with mailsendtype "1" delivers nothing new and adds a deferred row with
        // status 0 for the mail.
        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, Host.object("sim_mail_strategy", "mailsendtype", "1"));
        assertEquals(2, delivered().size());
        assertEquals(List.of("6", "0"), deferred());
    }

    @Test
    void timedMailStrategyDefersTheMail() {
        DynamicObject strategy = Host.object("sim_mail_strategy", "mailsendtype", "1", "mailsendgrouprule", "G1");
        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, strategy);
        assertEquals(List.of("sms:13800000000"), delivered());
        // The immediate SMS is sent with sendtype "1" while the mail waits.
        assertEquals("1", MsgServer.delivered().get(0).getString("sendtype"));
        assertEquals(List.of("0"), deferred());
    }
}
