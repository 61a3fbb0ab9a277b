/*
 * Issues an invoice through the host-mode trusteeship service. It accepts invoices whose issue
 * source EquipmentHelper recognises as a host-mode device. issue() first trims the remark and
 * prepares the request data, then serialises the invoice with its items. Outside unit tests it
 * sends the data as "HostModeOpenInvoice"/"openinvoice"; under unit tests it builds a simulated
 * reply instead. Either reply goes through warpResponseData with the "hbhx" tag. For the "hb"
 * area, red list invoices have their items rebuilt from the red information form or from the
 * original invoice before they are sent.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.RequestUtils;

/**
 * 河北航信托管开票实现类
 */
public class HostModeIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {
    @Override
    public boolean support(DynamicObject invoice) {
        return EquipmentHelper.isHostModeDevice(invoice.getString("issuesource"));

    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {

        MsgResponse msgResponse = new MsgResponse();
        try {
            InvoiceUtils.cutTaxControlRemark(invoice);

            // This must run before serialisation so that the rebuilt items and the final inventory
            // mark are what gets sent.
            initRequestData(invoice);

            JSONObject invoiceJSON = DynamicObjectUtil.dynamicObject2JsonContainItems(invoice);
            String invoiceStr = SerializationUtils.toJsonString(invoiceJSON);

            if (UnitTestHelper.isUnitTest()) {
                buildUnitTestData(msgResponse);
            } else {
                if (log.isInfoEnabled()) {
                    log.info(String.format("流水号：%s,税号：%s,河北航信托管请求开票数据:%s", invoice.getString("orderno"), invoice.getString("salertaxno"), invoiceStr));
                }
                msgResponse = RequestUtils.doRequestTrusteeship("HostModeOpenInvoice",
                        "openinvoice",
                        invoiceStr);
                if (log.isInfoEnabled()) {
                    log.info(String.format("流水号：%s,税号：%s,河北航信托管开票返回数据:%s", invoice.getString("orderno"), invoice.getString("salertaxno"), JSONObject.toJSONString(msgResponse)));
                }

            }
            // Runs for the simulated reply as well, so unit tests exercise the same response
            // handling.
            warpResponseData(invoice, msgResponse, "hbhx");
        } catch (Exception e) {
            log.error(e.getMessage(), e);

            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("操作失败", "HostModeIssueInvoiceImpl_0", "imc-sim-common"));
        }

        return msgResponse;
    }

    private void initRequestData(DynamicObject invoice) {
        // 区域为hb且为清单开票的红冲：红字信息表取其明细，原票红冲取原票明细（金额取负）
        String QD_BZ = invoice.getString("inventorymark");

        // Special type "08" forces mark "4". The mark then never equals "1", so item rebuilding is
        // skipped for these invoices.
        if ("08".equals(invoice.getString("specialtype"))) {
            QD_BZ = "4";
        }
        String area = ImcConfigUtil.getValue("hotsmodeconfig", "area");

        if ("hb".equals(area)) {
            boolean isRedInvoice = IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"));
            // Only list invoices (mark "1") that are red in the "hb" area have their items
            // replaced; every other invoice keeps its own items.
            if ("1".equals(QD_BZ)) {
                // 开票项目走明细
                DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
                long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));

                boolean isRedInfo = InvoiceUtils.isRedInfo(invoice);

                if (isRedInvoice) {
                    // The existing items are cleared first, so the sent lines come only from the
                    // source record and are not added on top of the current lines.
                    items.clear();
                    DynamicObjectCollection tempItems;
                    if (isRedInfo) {
                        tempItems = getItemByRedInfo(invoice.getString("infocode"), orgId);
                    } else {
                        tempItems = getItemByInvoice(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"), orgId);
                    }
                    for (DynamicObject item : tempItems) {
                        DynamicObject dynamicObject = items.addNew();
                        DynamicObjectUtil.copyDynamicObject(item, dynamicObject, false);
                    }
                }
            }
        }

        // The possibly changed mark is written back for every area, not only "hb".
        invoice.set("inventorymark", QD_BZ);

        rewriteInvoice(invoice);
    }

    /**
     * Loads the original sim_vatinvoice by code, number and organisation, and throws
     * KDBizException if it is missing. It then negates tax, amount, num and taxamount on each
     * loaded item; for example, an amount of 100 becomes -100. Other item fields keep their sign.
     */
    private DynamicObjectCollection getItemByInvoice(String invoiceCode, String invoiceNo, long orgId) {

        QFilter qFilter = new QFilter("invoicecode", "=", invoiceCode);
        qFilter.and("invoiceno", "=", invoiceNo);
        qFilter.and("orgid", "=", orgId);
        String selectProperties = PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true);
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", selectProperties, qFilter.toArray());
        if (null == invoice) {
            throw new KDBizException(ResManager.loadKDString("原发票在发票云不存在。", "HostModeIssueInvoiceImpl_1", "imc-sim-common"));
        }

        DynamicObjectCollection dynamicObjectCollection = invoice.getDynamicObjectCollection("items");
        for (DynamicObject item : dynamicObjectCollection) {
            item.set("tax", item.getBigDecimal("tax").negate());
            item.set("amount", item.getBigDecimal("amount").negate());
            item.set("num", item.getBigDecimal("num").negate());
            item.set("taxamount", item.getBigDecimal("taxamount").negate());
        }

        return dynamicObjectCollection;
    }

    /**
     * Loads the red information form by info code, filtered on the "org" field, and returns its
     * items without any sign change. It throws KDBizException when no form matches.
     */
    private DynamicObjectCollection getItemByRedInfo(String infoCode, long orgId) {
        QFilter qFilter = new QFilter("infocode", "=", infoCode);
        qFilter.and("org", "=", orgId);
        String selectProperties = PropertieUtil.getAllPropertiesSplitByComma("sim_red_info", true);
        DynamicObject redIfon = BusinessDataServiceHelper.loadSingle("sim_red_info", selectProperties, qFilter.toArray());
        if (null == redIfon) {
            throw new KDBizException(ResManager.loadKDString("红字信息表在发票云不存在。", "HostModeIssueInvoiceImpl_2", "imc-sim-common"));
        }
        return redIfon.getDynamicObjectCollection("items");
    }


    /**
     * 单元测试时构造模拟的开票返回数据
     */
    private void buildUnitTestData(MsgResponse msgResponse) {
        // The reply holds random invoice code, number, check code, skm and file URL values, the
        // current time, and a fixed "jqbh" value. The response is marked with the success code.
        JSONObject hostModeOpenInvoice = new JSONObject();
        hostModeOpenInvoice.put("invoicecode", RandomString.nextString(10, true, false));
        hostModeOpenInvoice.put("invoiceno", RandomString.nextString(8, true, false));
        hostModeOpenInvoice.put("issuetime", new Date());
        hostModeOpenInvoice.put("checkcode", "checkCode" + RandomString.nextString(10, false, false));
        hostModeOpenInvoice.put("skm", "skm" + RandomString.nextString(10, false, false));
        hostModeOpenInvoice.put("fileurl", "fileUrl" + RandomString.nextString(6, false, false));
        hostModeOpenInvoice.put("jqbh", "661017057677");

        msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
        msgResponse.setRespData(hostModeOpenInvoice.toJSONString());
    }
}
