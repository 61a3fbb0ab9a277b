/*
 * Prepares vehicle invoices for the platform. checkVehicleSpecial fills in account, drawer and
 * card type and sets the tax office code. It then hands over to checkVehicleCertificate, which
 * looks up the certificate by vehicle code and throws when the platform marks it as not
 * invoiceable. getVehicleLockRequest runs that check first, then builds a
 * VehicleCertificateLockUnlockRequest from the invoice, the account settings, a fresh djxh query
 * and the first item line. Platform calls made inside the class go through buildLqptService.
 */
package kd.imc.sim.common.helper.vehicle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.base.TaxpayerBaseRequest;
import kd.imc.bdm.lqpt.model.request.base.vehicle.QueryVehicleCertificateInfoRequest;
import kd.imc.bdm.lqpt.model.request.base.vehicle.VehicleCertificateLockUnlockRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.TaxpayerBaseResponse;
import kd.imc.bdm.lqpt.model.response.base.vehicle.QueryVehicleCertificateInfoResponse;
import kd.imc.bdm.lqpt.service.LqptService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class AllEVehicleHelper {

    private static final Log LOG = LogFactory.getLog(AllEVehicleHelper.class);

    /**
     * 汽车相关业务处理
     */
    public QueryVehicleCertificateInfoResponse.VehicleCertificateInfo checkVehicleSpecial(DynamicObject invoice, DynamicObject epInfo) {
        // 只处理机动车相关的
        if (!"E14".equals(invoice.getString("specialtype")) &&
            !InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoice.getString("invoicetype"))) {
            // Reached when specialtype is not "E14" and the invoice type is not
            // ALL_E_VEHICLE_NORMAL_ELE. Such invoices return null with no side effects.
            return null;
        }
        // A blank djxh is fetched from the platform and saved on a freshly loaded enterprise
        // record. From here on the local epInfo points to that reloaded record.
        if (StringUtils.isBlank(epInfo.getString("djxh"))) {
            TaxpayerBaseResponse taxpayerBaseResponse = queryEpInfoLq(invoice.getString("salertaxno"));
            if (taxpayerBaseResponse != null && StringUtils.isNotBlank(taxpayerBaseResponse.getJcxx().getDjxh())) {
                epInfo = BusinessDataServiceHelper.loadSingle(epInfo.getLong("id"), "bdm_enterprise_info");
                epInfo.set("djxh", taxpayerBaseResponse.getJcxx().getDjxh());
                ImcSaveServiceHelper.update(epInfo);
            }
        }
        DynamicObject epBaseInfo;
        // The epinfo field may hold a loaded DynamicObject or a bare key. Both paths load the base
        // info record by key.
        if (epInfo.get("epinfo") instanceof DynamicObject) {
            epBaseInfo = BusinessDataServiceHelper.loadSingle(epInfo.getDynamicObject("epinfo").getPkValue(), "bdm_enterprise_baseinfo");
        } else {
            epBaseInfo = BusinessDataServiceHelper.loadSingle(epInfo.get("epinfo"), "bdm_enterprise_baseinfo");
        }

        // The account settings for the seller tax number are loaded with every property, because
        // the loop below reads entry rows.
        DynamicObject account = BusinessDataServiceHelper.loadSingle("bdm_einvoice_account",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_einvoice_account", true), new QFilter("taxno", "=", invoice.getString("salertaxno")).toArray());

        // 处理开票人
        if (account != null) {
            DynamicObjectCollection accountItems = account.getDynamicObjectCollection("entryentity");
            // If the invoice has no account yet, the first row with channeltype "3" and isdefault
            // "1" supplies account, drawer and card type. Otherwise the row whose account matches
            // supplies drawer and card type. A blank drawer on the row keeps the invoice's drawer.
            for (DynamicObject accountItem : accountItems) {
                if (StringUtils.isBlank(invoice.getString("account"))
                        && "3".equals(accountItem.getString("channeltype")) && "1".equals(accountItem.get("isdefault"))) { // 默认开票人
                    invoice.set("account", accountItem.getString("account"));
                    if (StringUtils.isNotBlank(accountItem.getString("drawer"))) {
                        invoice.set("drawer", accountItem.getString("drawer"));
                    }
                    // The card type goes to drawercardtype on sim_vatinvoice_vehicles entities and
                    // to cardtype on every other entity type.
                    if ("sim_vatinvoice_vehicles".equals(invoice.getDataEntityType().getName())) {
                        invoice.set("drawercardtype", accountItem.getString("cardtype"));
                    } else {
                        invoice.set("cardtype", accountItem.getString("cardtype"));
                    }
                    break;
                }
                if (invoice.getString("account").equals(accountItem.getString("account"))) {
                    if (StringUtils.isNotBlank(accountItem.getString("drawer"))) {
                        invoice.set("drawer", accountItem.getString("drawer"));
                    }
                    if ("sim_vatinvoice_vehicles".equals(invoice.getDataEntityType().getName())) {
                        invoice.set("drawercardtype", accountItem.getString("cardtype"));
                    } else {
                        invoice.set("cardtype", accountItem.getString("cardtype"));
                    }
                    break;
                }
            }
        }

        // A missing tax city and a blank city number both stop processing with the same business
        // exception.
        DynamicObject taxCity = epBaseInfo.getDynamicObject("tax_city");
        if (taxCity == null) {
            throw new KDBizException(ResManager.loadKDString("\u672a\u627e\u5230\u8be5\u7a0e\u53f7\u7684\u533a\u57df\u4fe1\u606f\uff0c\u8bf7\u524d\u5f80\u201c\u53d1\u7968\u4e91>\u57fa\u7840\u8d44\u6599>\u4f01\u4e1a\u4fe1\u606f\u201d\u586b\u5199\u7a0e\u5c40\u57ce\u5e02\u53ca\u7f16\u7801\u3002", "AllEleLqIssueInvoiceImpl_19", "imc-sim-common"));
        }
        String code = taxCity.getString("number");
        if (StringUtils.isNotBlank(code)) {
            // The tax office code is "1" plus the city number plus six zeros, so city number
            // "4403" gives "14403000000". It is set on epInfo but not saved in this method.
            String newCode = "1" + code + "000000";
            epInfo.set("zgswskfjdm", newCode);
            // 执行车架号的校验
            return checkVehicleCertificate(invoice);
        } else {
            throw new KDBizException(ResManager.loadKDString("\u672a\u627e\u5230\u8be5\u7a0e\u53f7\u7684\u533a\u57df\u4fe1\u606f\uff0c\u8bf7\u524d\u5f80\u201c\u53d1\u7968\u4e91>\u57fa\u7840\u8d44\u6599>\u4f01\u4e1a\u4fe1\u606f\u201d\u586b\u5199\u7a0e\u5c40\u57ce\u5e02\u53ca\u7f16\u7801\u3002", "AllEleLqIssueInvoiceImpl_19", "imc-sim-common"));
        }
    }

    /**
     * 执行车架号的校验 冲红不用验证
     */
    private QueryVehicleCertificateInfoResponse.VehicleCertificateInfo checkVehicleCertificate(DynamicObject invoice) {
        // Only blue invoices are checked, and any other issue type returns null.
        if (!IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
            return null;
        }
        String vehicleCode = null;
        // For "E14" the vehicle code is the first item line's specification, and having no items
        // means no check. For other vehicle invoices it is the vehicleidcode field. A blank code
        // also skips the check.
        if ("E14".equals(invoice.getString("specialtype"))) {
            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            if (CollectionUtils.isEmpty(items)) {
                return null;
            }
            vehicleCode = items.get(0).getString("specification");
        } else {
            vehicleCode = invoice.getString("vehicleidcode");
        }
        if (StringUtils.isBlank(vehicleCode)) {
            return null;
        }
        QueryVehicleCertificateInfoRequest request = new QueryVehicleCertificateInfoRequest();
        request.setNsrsbh(invoice.getString("salertaxno"));
        request.setClsbdh(vehicleCode);
        LqptResponse response = buildLqptService().send(request);
        // A failed query is logged and treated as no certificate, so it does not block issuing.
        if (!response.success()) {
            LOG.warn("Query vehicle certificate info failed: " + response.getDescription());
            return null;
        }

        QueryVehicleCertificateInfoResponse responseData = (QueryVehicleCertificateInfoResponse) response.getData();
        // Only the first returned certificate is used. A kkjjdcfpbz of "N" throws with the
        // platform's reason, or with a fixed message when that reason is blank. Any other value
        // returns the certificate, whose UUID and manufacture date are used later.
        if (responseData != null && !responseData.getClsbdhList().isEmpty()) {
            QueryVehicleCertificateInfoResponse.VehicleCertificateInfo vehicleInfo = responseData.getClsbdhList().get(0);
            if ("N".equals(vehicleInfo.getKkjjdcfpbz())) {
                String errorMsg = vehicleInfo.getBkkjjdcfpyyms();
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = ResManager.loadKDString("\u5408\u683c\u8bc1\u4e0d\u53ef\u5f00\u5177\u673a\u52a8\u8f66\u84dd\u5b57\u53d1\u7968", "AllEleLqIssueInvoiceImpl_20", "imc-sim-common");
                }
                throw new KDBizException(errorMsg);
            }
            return vehicleInfo;
        }
        return null;
    }

    /**
     * 车辆制造日期不早于2021-05-01时才需传合格证UUID，日期为空或无法解析时不传
     */
    public boolean shouldIncludeVehicleUuid(String clzzrq) {
        // A blank date means no UUID.
        if (StringUtils.isBlank(clzzrq)) {
            return false;
        }

        Date vehicleDate;
        // The full timestamp format is tried first, and the date-only format is tried when that
        // throws. If both throw, the UUID is left out.
        try {
            vehicleDate = DateUtils.stringToDate(clzzrq, "yyyy-MM-dd HH:mm:ss");
        } catch (RuntimeException ex) {
            try {
                vehicleDate = DateUtils.stringToDate(clzzrq, "yyyy-MM-dd");
            } catch (RuntimeException ignore) {
                return false;
            }
        }
        // The cutoff day itself counts: "2021-05-01" gives true because it is not before the
        // cutoff, while "2021-04-30 23:59:59" gives false.
        Date cutoff = DateUtils.stringToDate("2021-05-01", "yyyy-MM-dd");
        return !vehicleDate.before(cutoff);
    }

    /**
     * 获取企业信息，用于获取登记序号
     */
    public TaxpayerBaseResponse queryEpInfoLq(String taxNo) {
        // Only a successful reply returns data; a failed one returns null, which both callers here
        // check before reading getJcxx.
        TaxpayerBaseRequest request = new TaxpayerBaseRequest();
        request.setNsrsbh(taxNo);
        LqptService service = buildLqptService();
        LqptResponse response = service.send(request);
        // 成功才返回结果
        if (response.success()) {
            TaxpayerBaseResponse responseData = (TaxpayerBaseResponse) response.getData();
            LOG.info("\u7a0e\u53f7\uff1a{} \u7eb3\u7a0e\u4eba\u57fa\u672c\u4fe1\u606f\u7ed3\u679c\uff1a{}", taxNo, responseData.toString());
            return responseData;
        }
        return null;
    }


    /**
     * 构建机动车合格证锁定请求
     */
    public VehicleCertificateLockUnlockRequest getVehicleLockRequest(LqptService lqptService, DynamicObject invoice) {
        // The enterprise record is found from the invoice's org, not from the seller tax number.
        DynamicObject epInfo = TaxUtils.getEpInfoByOrg(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));

        // This check must run first. It may throw to block the request, and it fills account,
        // drawer and card type on the invoice, which are read below. A null result, for example on
        // a red invoice, means no certificate UUID is sent.
        QueryVehicleCertificateInfoResponse.VehicleCertificateInfo vehicleInfo = this.checkVehicleSpecial(invoice, epInfo);

        VehicleCertificateLockUnlockRequest request = new VehicleCertificateLockUnlockRequest();
        String invoiceType = invoice.getString("invoicetype");
        request.setYwlxDm("01");
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank(invoice.getString("jqbh"))) {
			request.setEwmid(invoice.getString("jqbh"));
		}

        // The passed service is used only for the config that prefixes the serial number.
        LqEpConfig config = lqptService.getLqEpConfig(invoice.getString("salertaxno"));

        // The serial is the two config platform numbers followed by 32 characters of UUID text. A
        // UUID string has 36 characters with hyphens, so the doubling only guarantees length, and
        // the result is the UUID's first 32 characters, hyphens included.
        String uuid = String.valueOf(UUID.randomUUID());
		request.setYwlsh(config.getSydwptbh() + config.getJrdwptbh() + (uuid + uuid).substring(0, 32));
		request.setFppz(InvoiceType.getLqptCodeByTypeCode(invoiceType));
        request.setFphm(invoice.getString("invoiceno"));
        // This stored djxh may be blank. It is replaced below whenever the fresh platform query
        // returns a non-blank one.
        request.setXsfdjxh(epInfo.getString("djxh"));
        if (invoice.getDate("issuetime") != null) {
            request.setFpkprq(DateUtils.format(invoice.getDate("issuetime"), "yyyy-MM-dd HH:mm:ss"));
        }
        request.setKpr(invoice.getString("drawer"));

        String account = invoice.getString("account");
        String taxNo = invoice.getString("salertaxno");
        // The drawer ID number and type come from the account row matching the invoice account,
        // and the account value itself is used as the ID number. With no match, both stay unset.
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(account)) {
            DynamicObject accountObj = AllEleAuthHelper.getAccountByTaxNo(taxNo);
            if (accountObj != null) {
                DynamicObjectCollection entry = accountObj.getDynamicObjectCollection("entryentity");
                for (DynamicObject row : entry) {
                    if (account.equals(row.getString("account"))) {
                        request.setKprzjhm(account);
                        request.setKprzjlx(row.getString("cardtype"));
                        break;
                    }
                }
            }
        }

        // A second taxpayer query is made on each call, and its djxh takes precedence over the
        // stored one.
        TaxpayerBaseResponse taxpayerBaseResponse = queryEpInfoLq(invoice.getString("salertaxno"));
        if (taxpayerBaseResponse != null && StringUtils.isNotBlank(taxpayerBaseResponse.getJcxx().getDjxh())) {
            request.setXsfdjxh(taxpayerBaseResponse.getJcxx().getDjxh());
        }

        request.setGmfnsrsbh(invoice.getString("buyertaxno"));
        request.setGmfmc(invoice.getString("buyername"));
        request.setXsfnsrsbh(invoice.getString("salertaxno"));
        request.setXsfmc(invoice.getString("salername"));
        List<VehicleCertificateLockUnlockRequest.VehicleInvoiceDetail> detailList = new ArrayList<>();
        // Only the first item line becomes a detail; an empty item list sends an empty detail
        // list.
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        if (CollectionUtils.isNotEmpty(items)) {
            DynamicObject item = items.get(0);
            VehicleCertificateLockUnlockRequest.VehicleInvoiceDetail detail = new VehicleCertificateLockUnlockRequest.VehicleInvoiceDetail();
            detail.setClsbdh(item.getString("specification"));
            // stripTrailingZeros followed by toPlainString avoids exponent notation: 150000.00
            // strips to 1.5E+5 and prints as "150000".
            detail.setDj(item.getBigDecimal("unitprice").stripTrailingZeros().toPlainString());
            // 不含税金额
            detail.setBhsje(item.getBigDecimal("amount").stripTrailingZeros().toPlainString());
            // 车辆制造日期不早于2021-05-01时才传合格证UUID
            if (vehicleInfo != null && kd.bos.dataentity.utils.StringUtils.isNotBlank(vehicleInfo.getJdctzclsbdhuuid())
                    && this.shouldIncludeVehicleUuid(vehicleInfo.getClzzrq())) {
                // The certificate UUID is sent only when a certificate was found, its UUID is not
                // blank, and its manufacture date passes shouldIncludeVehicleUuid.
                detail.setJdctzclsbdhuuid(vehicleInfo.getJdctzclsbdhuuid());
            }
            detailList.add(detail);
        }
        request.setFpmxList(detailList);
        return request;

    }

    /**
     * An overridable factory for the service used by the certificate check and the taxpayer query;
     * a subclass can return a different LqptService.
     */
    protected LqptService buildLqptService() {
        return new LqptService();
    }
}
