/*
 * Groups invoices by a key of seller tax number plus device number or account, and publishes each
 * group's order numbers as one message to "imc.sim.sim_queue". For ordinary invoices it first
 * marks every invoice as submitted with an empty result and saves the whole array before
 * publishing. Red-confirmation requests go one primary key at a time to "imc.sim.sync_aws_queue".
 * A one-hour cache entry per key and operation key stops a key from being queued twice in that
 * hour.
 */
package kd.imc.sim.common.helper.issueinvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.MqPublishUtils;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;

public class IssueInvoiceMqHelper {

    private static final Log LOGGER = LogFactory.getLog(IssueInvoiceMqHelper.class);


    /**
     * Joins ten field names into one comma-separated string, starting
     * "salertaxno,jqbh,orderno,issuestatus,...".
     */
    public static final String submitMqField = String.join(",",
            "salertaxno",
            "jqbh",
            "orderno",
            "issuestatus",
            "result",
            "issuesource",
            "id",
            "invoiceamount",
            "orgid",
            "invoicetype");

    /**
     * @Description 税号 + 设备号
     **/
    public static String getIssueInvoiceLockKey(String salertaxno, String jqbh) {
        // Builds the key as "<taxno>_<jqbh>", so ("T1", "D9") gives "T1_D9"; a null argument is
        // concatenated as the text "null" rather than failing.
        return salertaxno + "_" + jqbh;
    }

    /**
     * @Description 提交后发送MQ
     **/
    public static void submitInvoice2MQ(DynamicObject[] vatInvoiceList) {
        //按照税号+设备号对发票分组，每组发送一次mq
        Map<String, List<DynamicObject>> batchDynamicObjectMap = new HashMap<>(16);
        // Every invoice gets its status reset before grouping, so the single batch save below
        // stores the new state for all of them, not one per group.
        for (DynamicObject invoice : vatInvoiceList) {
            //设置发票状态
            invoice.set("issuestatus", IssueStatusEnum.submit.getCode());
            invoice.set("result", "");
            String lockKey = IssueInvoiceMqHelper.getIssueInvoiceLockKey(invoice.getString("salertaxno"), invoice.getString("jqbh"));
            List<DynamicObject> list = batchDynamicObjectMap.computeIfAbsent(lockKey, k -> new ArrayList<>());
            list.add(invoice);
        }

        // The save runs once, before any message is published, so the submitted status is stored
        // before its order number is queued.
        ImcSaveServiceHelper.update(vatInvoiceList);

        LOGGER.info("submitInvoice2MQ_length" + vatInvoiceList.length);
        //按照分组发送MQ
        batchDynamicObjectMap.forEach((lockKey, list) -> {
            // One message per group carries that group's order numbers; invoices keyed A_1, A_1
            // and B_2 yield two messages, holding two order numbers and one.
            MqPublishUtils.publish("imc", "imc.sim.sim_queue", list.stream().map(obj -> obj.getString("orderno")).collect(Collectors.toList()));
        });
    }

    /**
     * @Description 提交后发送MQ
     **/
    public static void submitVehicleInvoice2MQ(DynamicObject[] vehicleInvoice) {
        Map<String, List<DynamicObject>> batchDynamicObjectMap;
        // The grouping rule comes from the first invoice's type alone and applies to the whole
        // array, and an empty array throws on index 0. Unlike submitInvoice2MQ, no status is set
        // or saved here.
        if (InvoiceUtils.isAllEVehicleInv(vehicleInvoice[0].getString("invoicetype"))) {
            // Fully electronic vehicle invoices key on tax number plus account; all others key on
            // tax number plus device number.
            batchDynamicObjectMap = Stream.of(vehicleInvoice).collect(Collectors.groupingBy(
                    k -> IssueInvoiceMqHelper.getIssueInvoiceLockKey(k.getString("salertaxno"), k.getString("account"))));
        } else {
            batchDynamicObjectMap = Stream.of(vehicleInvoice).collect(Collectors.groupingBy(
                    k -> IssueInvoiceMqHelper.getIssueInvoiceLockKey(k.getString("salertaxno"), k.getString("jqbh"))));
        }
        //按照分组发送MQ
        batchDynamicObjectMap.forEach((lockKey, list) -> {
            MqPublishUtils.publish("imc", "imc.sim.sim_queue", list.stream().map(obj -> obj.getString("orderno")).collect(Collectors.toList()));
        });
    }

    /**
     * @Description 红字确认同步到AWS
     **/
    public static void submitRedConfirm2MQ(RedConfirmBillHandleRequest request) {
        Object[] pks = request.getPks();
        for (Object pk : pks) {
            // A non-blank cache value under pk + op key + "submitCache" means this pk was already
            // queued for this operation, so it is skipped.
            if (StringUtils.isBlank(CacheHelper.get(pk + request.getOpKey() + "submitCache"))) {
                // The shared request is narrowed to one pk before serialisation, so each message
                // carries a single pk; afterwards the request holds only the last pk that was
                // sent.
                request.setPks(new Object[]{pk});
                if (StringUtils.isNotBlank(request.getOpDescription())) {
                    //先将中间状态更新到数据库
                    DynamicObject redConfirm = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
                    redConfirm.set("id", pk);
                    redConfirm.set("batchstatus", request.getOpDescription());
                    ImcSaveServiceHelper.update(redConfirm);
                }
                MqPublishUtils.publish("imc", "imc.sim.sync_aws_queue",
                        SerializationUtils.toJsonString(request));
                // Marks the pk as sent for 3600 seconds, and only after the publish call has
                // returned.
                CacheHelper.put(pk + request.getOpKey() + "submitCache", "1", 60 * 60);
            }

        }
    }
}
