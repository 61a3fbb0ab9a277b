/*
 * Sends an issued invoice's notice by SMS and e-mail in one post and reports an outcome code for
 * each channel. The text is built from the invoice's seller, code, number and total, and one
 * message is added for each filled-in contact. The reply's results list is matched back to each
 * channel by its "channel" field. A failed post is logged, not thrown, and every filled-in channel
 * is then reported as failed.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Sends an issued invoice to the buyer by SMS and e-mail through the mail/SMS server (setting
 * "bdm_msg"/"url"; messages are posted as one JSON to url/send).
 */
public class SendMsgEmailService {

    private static final Log LOG = LogFactory.getLog(SendMsgEmailService.class);

    public static final String CONFIG_TYPE = "bdm_msg";

    public static String sendMultiMsgJson(DynamicObject invoice, String phone, String email) {
        // A full send, with sendType "0".
        return sendMultiMsgJson(invoice, phone, email, "0");
    }

    /**
     * Sends to the phone and e-mail that are filled in. sendType "1" marks a partial send (the other
     * channel is deferred), "0" a full one; it goes with the messages. Answers the phone outcome
     * followed by the e-mail outcome: "0" sent, "1" failed, "-1" not filled (EmailAndMsgErrorType).
     */
    public static String sendMultiMsgJson(DynamicObject invoice, String phone, String email, String sendType) {
        // toPlainString keeps the total out of exponent form, e.g. 1.2E+3 is written as 1200.
        String text = String.format("您收到%s开具的发票，发票代码%s，发票号码%s，价税合计%s元。", invoice.getString("salername"),
                invoice.getString("invoicecode"), invoice.getString("invoiceno"), invoice.getBigDecimal("totalamount").toPlainString());
        JSONArray messages = new JSONArray();
        if (StringUtils.isNotBlank(phone)) {
            messages.add(new JSONObject().fluentPut("channel", "sms").fluentPut("to", phone).fluentPut("content", text));
        }
        if (StringUtils.isNotBlank(email)) {
            messages.add(new JSONObject().fluentPut("channel", "email").fluentPut("to", email)
                    .fluentPut("subject", "发票" + invoice.getString("invoiceno")).fluentPut("content", text));
        }
        // results starts empty. When nothing is posted or the post fails, every filled-in channel
        // is reported as failed.
        JSONArray results = new JSONArray();
        // With neither contact filled in, nothing is posted and the answer is "-1-1".
        if (!messages.isEmpty()) {
            try {
                String reply = HttpUtil.doPostJson(ImcConfigUtil.getValue(CONFIG_TYPE, "url") + "/send", null, null,
                        new JSONObject().fluentPut("sendtype", sendType).fluentPut("messages", messages).toJSONString());
                // A blank reply, or one without "results", leaves results empty.
                if (StringUtils.isNotBlank(reply)) {
                    JSONArray replyResults = JSON.parseObject(reply).getJSONArray("results");
                    if (replyResults != null) {
                        results = replyResults;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a reply that is not JSON, is logged here and not
                // rethrown.
                LOG.error("发送短信邮件失败", e);
            }
        }
        // The two outcomes are concatenated, so the answer is 2 to 4 chars long. For example,
        // phone sent with no e-mail gives "0-1", and phone failed with e-mail sent gives "10".
        return outcome(phone, "sms", results) + outcome(email, "email", results);
    }

    /**
     * The name an invoice's file is sent and stored under: code and number joined by "_" (the number
     * alone when there is no code) and the extension, e.g. "24440000000000000001.pdf".
     */
    public static String getFileName(DynamicObject invoice, String extension) {
        String code = invoice.getString("invoicecode");
        // A blank code drops the "_" as well, e.g. no code, number "123" and ".pdf" give
        // "123.pdf". The extension is appended as given, dot included.
        return (StringUtils.isBlank(code) ? "" : code + "_") + invoice.getString("invoiceno") + extension;
    }

    private static String outcome(String to, String channel, JSONArray results) {
        if (StringUtils.isBlank(to)) {
            return "-1";
        }
        for (int i = 0; i < results.size(); i++) {
            JSONObject result = results.getJSONObject(i);
            if (channel.equals(result.getString("channel"))) {
                // The first result for the channel decides. Any code other than "0" counts as
                // failed.
                return "0".equals(result.getString("code")) ? "0" : "1";
            }
        }
        // A filled-in contact with no matching result counts as failed.
        return "1";
    }
}
