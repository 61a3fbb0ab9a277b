/*
 * Stores one vehicle or used-car invoice from a JSON request as a sim_vatinvoice_vehicles record
 * and reports the outcome in a MsgResponse. The entry method works in four steps. It copies blank
 * top-level goods fields from the first items entry. It maps the JSON onto a new record, common
 * fields first, then vehicle or used-car fields chosen by invoiceType. It then looks up an
 * existing record by invoice code and number. If one exists, only its status is updated when the
 * status differs; otherwise the new record is saved. Any exception becomes a FAIL response that
 * carries the exception message.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.UUID;

public class VehicleInvoiceAddService {

    private static final Log LOGGER = LogFactory.getLog(VehicleInvoiceAddService.class);

    /**
     * These names are used both at the top level of the request and in an items entry.
     * fillFromItemsIfEmpty copies them across under the same key.
     */
    private static final String[] VEHICLE_ITEM_FIELDS = {
            "goodsName", "goodsCode", "specModel", "taxRate", "taxAmount", "detailAmount",
            "zeroTaxRateFlag", "specificBusType", "unitPrice", "unit", "num"
    };

    /**
     * 机动车发票入库
     *
     * @param insertJSON 增加发票JSON
     * @return 新增结果
     */
    public static MsgResponse VehicleInvoiceAddService(JSONObject insertJSON) {
        long start = System.currentTimeMillis();
        MsgResponse response = new MsgResponse();
        LOGGER.info("VehicleInvoiceAddServiceVehicleInvoiceAddServiceJSON:" + insertJSON);
        // 添加发票
        try {
            DynamicObject vehicleDy = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_vehicles");
            // 将 items 字段内的关键信息同步到对应的同级字段 ↓
            fillFromItemsIfEmpty(insertJSON);
            dealWithVehicleDynamic(vehicleDy, insertJSON);
            // When a record with the same code and number already exists, the new object built
            // above is never saved.
            checkExistAndUpdateOrInsert(vehicleDy);
            // 统一设置成功相应码与返回ID
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            response.setErrorMsg(ErrorType.SUCCESS.getName());
            // The billno comes from the newly built object, which got a fresh value in
            // dealCommonField. When an existing record was updated instead, this id does not
            // belong to any stored record.
            response.setMsgId(vehicleDy.getString("billno"));
        } catch (Exception e) {
            LOGGER.error("VehicleInvoiceAddServiceAddInvoiceFail:", e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(String.valueOf(e.getMessage()));
            // The failure path returns here, so the elapsed-time log is written only on success.
            return response;
        }
        long end = System.currentTimeMillis();
        LOGGER.info("VehicleInvoiceAddServiceTime:" + (end - start));
        return response;
    }


    /**
     * 将 items 数组第一条明细中的关键商品字段回填到请求顶层（若顶层为空）
     * 字段列表：goodsName, goodsCode, specModel, taxRate, taxAmount, detailAmount,
     *           zeroTaxRateFlag, specificBusType, unitPrice, unit, num
     * 已有非空值则保留调用方传入的值，不覆盖
     */
    private static void fillFromItemsIfEmpty(JSONObject insertJSON) {
        // Only items[0] is consulted, and values are read as strings. For example, a blank
        // top-level goodsName with items[0].goodsName "*A*B" becomes "*A*B", while a non-blank
        // top-level taxRate is kept as it is.
        JSONArray items = insertJSON.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            return;
        }
        JSONObject item0 = items.getJSONObject(0);
        if (item0 == null) {
            return;
        }
        for (String field : VEHICLE_ITEM_FIELDS) {
            if (StringUtils.isBlank(insertJSON.getString(field))) {
                String val = item0.getString(field);
                if (StringUtils.isNotBlank(val)) {
                    insertJSON.put(field, val);
                }
            }
        }
    }

    /**
     * 检查该发票是否存在
     * 存在则更新发票业务状态，反之新增
     *
     * @param vehicle 实体
     */
    private static void checkExistAndUpdateOrInsert(DynamicObject vehicle) {
        // An invoice is matched by invoicecode and invoiceno alone. If several records match, only
        // the first one loaded is examined.
        QFilter filter = new QFilter("invoicecode", "=", vehicle.getString("invoicecode"))
                .and("invoiceno", "=", vehicle.getString("invoiceno"));
        DynamicObject[] vehicleInvoices = BusinessDataServiceHelper.load("sim_vatinvoice_vehicles",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice_vehicles"), filter.toArray());
        if (vehicleInvoices.length > 0) {
            // For an existing invoice, only invoicestatus can change. Every other field from the
            // request is dropped, and nothing is saved when the statuses are equal.
            if (!Objects.equals(vehicleInvoices[0].getString("invoicestatus"), vehicle.getString("invoicestatus"))) {
                vehicleInvoices[0].set("invoicestatus", vehicle.getString("invoicestatus"));
                ImcSaveServiceHelper.save(vehicleInvoices[0]);
            }
        } else {
            SaveServiceHelper.save(new DynamicObject[]{vehicle});
        }
    }

    /**
     * 处理实体
     *
     * @param vehicle    实体
     * @param insertJSON 传入json
     */
    private static void dealWithVehicleDynamic(DynamicObject vehicle, JSONObject insertJSON) {
        // 二手车发票
        if ("84".equals(insertJSON.getString("invoiceType")) || "13".equals(insertJSON.getString("invoiceType"))) {
            // 公共字段
            dealCommonField(vehicle, insertJSON);
            // 特有字段
            dealUsedCarFiled(vehicle, insertJSON);
        } else {
            // 公共字段
            dealCommonField(vehicle, insertJSON);
            // 特有字段
            dealVehicleField(vehicle, insertJSON);
        }
    }

    /**
     * 补充机动车特有字段
     *
     * @param vehicle    实体
     * @param insertJSON 传入json
     */
    private static void dealVehicleField(DynamicObject vehicle, JSONObject insertJSON) {
        // This path is taken for any invoiceType other than 84 or 13, including 12 and 83. Here
        // the amount and the tax are read straight from the request, with totalTaxAmount stored as
        // totaltax.
        vehicle.set("limitepeople", insertJSON.getString("limitePeople"));
        vehicle.set("proxymark", insertJSON.getString("proxyMark"));
        vehicle.set("invoiceamount", insertJSON.getBigDecimal("invoiceAmount"));
        vehicle.set("overtaxcode", insertJSON.getString("overTaxCode"));
        vehicle.set("producingarea", insertJSON.getString("producingArea"));
        vehicle.set("taxauthoritycode", insertJSON.getString("taxAuthorityCode"));
        vehicle.set("importcertificate", insertJSON.getString("importCertificate"));
        vehicle.set("commodityinspectionnum", insertJSON.getString("commodityInspectionNum"));
        vehicle.set("enginenum", insertJSON.getString("engineNum"));
        vehicle.set("totalton", insertJSON.getString("totalTon"));
        vehicle.set("totaltax", insertJSON.getBigDecimal("totalTaxAmount"));
        vehicle.set("taxauthorityname", insertJSON.getString("taxAuthorityName"));
        vehicle.set("checkcode", insertJSON.getString("checkCode"));
        vehicle.set("jqbh", insertJSON.getString("machineNo"));
        vehicle.set("certificatenum", insertJSON.getString("certificateNum"));
        vehicle.set("producingname", insertJSON.getString("producingName"));
    }

    /**
     * 补充公共字段
     *
     * @param vehicle    实体
     * @param insertJSON 传入json
     */
    private static void dealCommonField(DynamicObject vehicle, JSONObject insertJSON) {
        // A star-prefixed name such as "*X*Y" gives vehicletype "Y", because indexOf starts at
        // position 1 and finds the second star. If the only star is at position 0, indexOf gives
        // -1 and the whole name is kept. A null goodsName becomes "null" through String.valueOf,
        // which has no star, so it is skipped. For used cars, a non-blank vehicleType in the
        // request later overwrites this value.
        String goodsName = insertJSON.getString("goodsName");
        if (String.valueOf(goodsName).contains("*")) {
            int index = goodsName.indexOf("*", 1);
            String vehicleType = goodsName.substring(index + 1);
            vehicle.set("vehicletype", vehicleType);
        }
        vehicle.set("saleraccount", insertJSON.getString("salerAccount"));
        // The status is mapped through matchStatus. checkExistAndUpdateOrInsert later compares
        // this mapped value with the stored status.
        vehicle.set("invoicestatus", InvoiceAddServiceImpl.matchStatus(insertJSON.getString("invoiceStatus")));
        vehicle.set("goodscode", insertJSON.getString("goodsCode"));
        vehicle.set("zerotaxmark", insertJSON.getString("zeroTaxRateFlag"));
        vehicle.set("zzstsgl", insertJSON.getString("vatException"));
        // When vatException is blank, taxpremark is "0" and preferentialPolicy is ignored.
        if (StringUtils.isBlank(insertJSON.getString("vatException"))) {
            vehicle.set("taxpremark", "0");
        } else {
            vehicle.set("taxpremark", insertJSON.getString("preferentialPolicy"));
        }
        vehicle.set("buyertaxno", insertJSON.getString("buyerTaxNo"));
        vehicle.set("buyername", insertJSON.getString("buyerName"));
        vehicle.set("saleraddress", insertJSON.getString("salerAddress"));
        vehicle.set("buyercardno", insertJSON.getString("buyerCardno"));
        vehicle.set("salertaxno", insertJSON.getString("salerTaxNo"));
        vehicle.set("salerbankname", insertJSON.getString("salerBankName"));
        vehicle.set("issuetype", insertJSON.getString("type"));
        vehicle.set("salername", insertJSON.getString("salerName"));
        vehicle.set("salerphone", insertJSON.getString("salerPhone"));
        vehicle.set("issuestatus", IssueStatusEnum.ok.getCode());
        vehicle.set("billsource", "1");
        vehicle.set("totalamount", insertJSON.getBigDecimal("totalAmount"));
        vehicle.set("invoiceno", insertJSON.getString("invoiceNo"));
        vehicle.set("invoicecode", insertJSON.getString("invoiceCode"));
        vehicle.set("remark", insertJSON.getString("remark"));
        vehicle.set("drawer", insertJSON.getString("drawer"));
        // The orgid key sets the value first, and a non-blank orgId then overrides it.
        vehicle.set("orgid", insertJSON.getString("orgid"));
        if (!StringUtils.isBlank(insertJSON.getString("orgId"))) {
            vehicle.set("orgid", insertJSON.getString("orgId"));
        }
        vehicle.set("vehicleidcode", insertJSON.getString("vehicleIdentificationCode"));
        vehicle.set("brandmodel", insertJSON.getString("brandModel"));
        // When brandModel is blank, specModel is used instead. specModel may itself have been
        // filled from items[0].
        if (StringUtils.isBlank(insertJSON.getString("brandModel"))) {
            vehicle.set("brandmodel", insertJSON.getString("specModel"));
        }
        vehicle.set("originalinvoicecode", insertJSON.getString("originalInvoiceCode"));
        vehicle.set("originalinvoiceno", insertJSON.getString("originalInvoiceNo"));
        // 设置billno
        vehicle.set("billno", "600_" + UUID.getBatchNumber() + "_0001");
        // 设置orderno
        vehicle.set("orderno", "vehicle" + "_" + UUID.next());
        // 设置  税率
        String taxRateStr = insertJSON.getString("taxRate");
        // Trailing zeros are stripped for the stored text; for example, "0.130" becomes "0.13" and
        // "0" stays "0". Only a value equal to 0.1 is stored with two places, as "0.10".
        BigDecimal taxRateDecimalValue = InvoiceAddServiceImpl.getBigDecimalVal(taxRateStr).stripTrailingZeros();
        String taxRate = taxRateDecimalValue.toPlainString();
        if (new BigDecimal("0.1").compareTo(taxRateDecimalValue) == 0) {
            taxRate = "0.10";
        }
        vehicle.set("taxrate", taxRate);
        // 设置 发票种类
        convertInvoiceType(vehicle, insertJSON);
        // 设置 电子票号码
        vehicle.set("alletaxinvoiceno", insertJSON.getString("etaxInvoiceNo"));
        // isUsedCarInvoice reads invoicetype, which convertInvoiceType has just set, so that
        // call must stay ahead of this branch. Used cars take their tax organisation at the end of
        // dealUsedCarFiled, once the issuer's tax number is set.
        if (!InvoiceUtils.isUsedCarInvoice(vehicle)) {
            IssueInvoiceService.updateTaxOrg(vehicle);
        }
        // 设置开票日期
        if (StringUtils.isNotBlank(insertJSON.getString("invoiceDate"))) {
            // 开票日期
            vehicle.set("issuetime", insertJSON.getDate("invoiceDate"));
        }
        // invalidDate must be in yyyy-MM-dd form, while invoiceDate is parsed by fastjson's
        // getDate.
        if (StringUtils.isNotBlank(insertJSON.getString("invalidDate"))) {
            // 失效日期
            Date invalidDate = DateUtils.stringToDate(insertJSON.getString("invalidDate"), "yyyy-MM-dd");
            vehicle.set("invaliddate", invalidDate);
        }
        // 写入入库时间
        vehicle.set("createtime", new Date());
    }

    /**
     * 二手车特有字段
     *
     * @param vehicle    实体
     * @param insertJSON 传入json
     */
    private static void dealUsedCarFiled(DynamicObject vehicle, JSONObject insertJSON) {
        // Auction fields are applied first and market fields second, so any non-blank market value
        // overwrites the auction value for the same target field.
        vehicle.set("licenseplatenumber", insertJSON.getString("licensePlateNumber"));
        vehicle.set("registernumber", insertJSON.getString("registrationNumber"));
        vehicle.set("vehicleadminname", insertJSON.getString("vehicleManagementName"));
        // 设置拍卖及市场
        // 如果拍卖不为空从拍卖上拿数据，市场为空，数据则是拍卖的
        if (StringUtils.isNotBlank(insertJSON.getString("auctionName"))) {
            vehicle.set("issuename", insertJSON.getString("auctionName"));
        }
        // issueway is "0" when the auction taxpayer id equals salerTaxNo and "1" otherwise. The
        // enterprise nature is set to "08".
        if (StringUtils.isNotBlank(insertJSON.getString("auctionTaxpayerId"))) {
            vehicle.set("issuetaxno", insertJSON.getString("auctionTaxpayerId"));
            // 开票方式取决于拍卖纳税人识别号是否与销货单位纳税人识别号一致
            if (Objects.equals(insertJSON.getString("auctionTaxpayerId"), insertJSON.getString("salerTaxNo"))) {
                vehicle.set("issueway", "0");
            } else {
                vehicle.set("issueway", "1");
            }
            // 二手车销售企业 市场为空则为拍卖
            vehicle.set("usedcarenterprisenature", "08");
        }
        if (StringUtils.isNotBlank(insertJSON.getString("auctionPhoneNumber"))) {
            vehicle.set("issuephone", insertJSON.getString("auctionPhoneNumber"));
        }
        if (StringUtils.isNotBlank(insertJSON.getString("auctionBankAccout"))) {
            vehicle.set("issuebankaccount", insertJSON.getString("auctionBankAccout"));
        }
        if (StringUtils.isNotBlank(insertJSON.getString("auctionAddress"))) {
            vehicle.set("issueaddress", insertJSON.getString("auctionAddress"));
        }
        // 如果市场不为空从市场上拿数据，即使拍卖数据不为空
        if (StringUtils.isNotBlank(insertJSON.getString("marketAddress"))) {
            vehicle.set("issueaddress", insertJSON.getString("marketAddress"));
        }
        if (StringUtils.isNotBlank(insertJSON.getString("marketPhoneNumber"))) {
            vehicle.set("issuephone", insertJSON.getString("marketPhoneNumber"));
        }
        if (StringUtils.isNotBlank(insertJSON.getString("marketBankAccout"))) {
            vehicle.set("issuebankaccount", insertJSON.getString("marketBankAccout"));
        }
        // A non-blank marketName forces issueway "0" and nature "07", whatever the auction fields
        // set.
        if (StringUtils.isNotBlank(insertJSON.getString("marketName"))) {
            vehicle.set("issuename", insertJSON.getString("marketName"));
            vehicle.set("issueway", "0");
            // 二手车销售企业 市场不为空 则为市场
            vehicle.set("usedcarenterprisenature", "07");
        }
        // issuetaxno is used below for the tax-organisation lookup. If neither auction nor market
        // id is given, it stays unset.
        if (StringUtils.isNotBlank(insertJSON.getString("marketTaxpayerId"))) {
            vehicle.set("issuetaxno", insertJSON.getString("marketTaxpayerId"));
        }

        vehicle.set("nation", insertJSON.getString("salerNation"));
        vehicle.set("cardtype", insertJSON.getString("salerCardType"));
        vehicle.set("buyercardtype", insertJSON.getString("buyerCardType"));
        vehicle.set("buyernation", insertJSON.getString("buyerNation"));
        // The invoice amount is copied from totalamount, which dealCommonField set, so the common
        // fields must be filled before this method runs.
        vehicle.set("invoiceamount", vehicle.getBigDecimal("totalamount"));
        // 根据传入的车辆类型判断是哪种车
        if (StringUtils.isNotBlank(insertJSON.getString("vehicleType"))) {
            vehicle.set("vehicletype", insertJSON.getString("vehicleType"));
        }
        vehicle.set("salerphone", insertJSON.getString("salerPhoneNumber"));
        vehicle.set("buyerphone", insertJSON.getString("buyerPhoneNumber"));
        vehicle.set("buyeraddr", insertJSON.getString("buyerAddress"));
        // 设置 销货单位税号对应开票单位主体 ，只对二手车有效
        // Any failure in the lookup is swallowed and taxorg stays unset.
        try {
            // Looks up the tax organisation whose unifiedsocialcode equals issuetaxno and stores
            // its org id as taxorg.
            QFilter qFilter = new QFilter("unifiedsocialcode","=",vehicle.getString("issuetaxno"));
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg","org",qFilter.toArray());
            if (taxMain != null) {
                vehicle.set("taxorg", DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org")));
            }
        } catch (Exception e) {
            // 可以忽略
        }
    }


    /**
     * 根据传入的发票类型设置发票种类
     *
     * @param vehicle    实体
     * @param insertJSON 传入json
     */
    private static void convertInvoiceType(DynamicObject vehicle, JSONObject insertJSON) {
        // 机动车发票
        if ("12".equals(insertJSON.getString("invoiceType"))) {
            // For invoiceType 12, the type is paper when etaxInvoiceNo is blank and
            // ALL_E_VEHICLE_NORMAL when it is present.
            if (StringUtils.isBlank(insertJSON.getString("etaxInvoiceNo"))) {
                vehicle.set("invoicetype", InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCode());
            }
            else {
                vehicle.set("invoicetype", InvoiceType.ALL_E_VEHICLE_NORMAL.getTypeCode());
            }
        }
        // Types 83 and 84 map to a single electronic code each, whether or not an etaxInvoiceNo is
        // given.
        if ("83".equals(insertJSON.getString("invoiceType"))) {
            vehicle.set("invoicetype", InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode());
        }
        // 二手车发票
        if ("13".equals(insertJSON.getString("invoiceType"))) {
            // For invoiceType 13 the branches are the reverse of those for 12: a present
            // etaxInvoiceNo gives ALL_E_PAPER_USED_CAR, and a blank one gives paper. Any
            // invoiceType outside 12, 13, 83 and 84 leaves invoicetype unset.
            if (StringUtils.isNotBlank(insertJSON.getString("etaxInvoiceNo"))) {
                vehicle.set("invoicetype", InvoiceType.ALL_E_PAPER_USED_CAR.getTypeCode());
            } else {
                vehicle.set("invoicetype", InvoiceType.PAPER_USED_CAR_INVOICE.getTypeCode());
            }
        }
        if ("84".equals(insertJSON.getString("invoiceType"))) {
            vehicle.set("invoicetype", InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getTypeCode());
        }
    }

}
