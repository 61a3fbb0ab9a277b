/*
 * Receives invoice data pushed as JSON, turns it into a BaseInvoice, and either creates the
 * matching sim_vatinvoice record or refreshes the status of the one already stored. addInvoice and
 * saveAwsInvoice both convert input through jsonToBaseInvoice, using buyer type '9' or '10'. They
 * find any stored copy through queryInvoice and getFilter, then go through fillInfoAndSave or
 * updateLocalInvoiceStatus, and red invoices also update the blue invoice they offset. A second
 * group of methods (addInvoiceFile, updateRpaFailReason and updateBatchSuccessSize) records file
 * links, failure reasons and success counts for batch downloads in sim_imp_rim_file.
 * updateHistoryExcuteStatus then rolls those logs up into the sim_his_inv_data_import header and
 * rows. The class keeps no instance state; everything shared lives in the database and the
 * platform cache.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.InvoiceStatus;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.utils.AllEleLqAddressSplitUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.imc.sim.common.utils.OriginalInvoiceSpiltUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 发票数据下载接口实现
 */
public class InvoiceAddServiceImpl implements InvoiceAddService {

    /**
     * 增值发票数据下载入口标志位
     */
    private static final String SYSTEM_SOURCE_INCOME_DOWNLOAD = "INCOME_DOWNLOAD";
    private static final Log LOGGER = LogFactory.getLog(InvoiceAddServiceImpl.class);
    /**
     * Raw inbound invoiceType code, compared before convertRIMInvoiceType runs. jsonToBaseInvoice
     * uses it to force special type '06'. fillInfoAndSave uses it to pick
     * updateBaseInvoiceInvoiceType over the generic base-type update.
     */
    private static final String TXF = "15";

    /**
     * 通行费国家标准票
     */
    private static final String TXF_ELE = "72";

    /**
     * 机动车
     */
    public static final String JDC = "12";

    /**
     * 机动车
     */
    public static final String JDC_ELE = "83";

    /**
     * 二手车
     */
    public static final String USED_CAR = "13";

    /**
     * 二手车国家标准发票
     */
    public static final String USED_CAR_ELE = "84";

    /**
     * Raw inbound invoice types that addInvoice hands straight to VehicleInvoiceAddService, before
     * any conversion, checks or transaction in this class.
     */
    private static final Set<String> vehicleBillInvoiceType = new HashSet<>(Arrays.asList(JDC, JDC_ELE, USED_CAR, USED_CAR_ELE));

    /**
     * 连电、连金接口数据下载
     *
     * @param inputJson 入参
     * @return 响应信息
     */
    @Override
    public String addInvoice(JSONObject inputJson) {
        // Start time for the elapsed-time log, which is written only when the method reaches its
        // end; early returns and the rethrow path log no timing.
        long start = System.currentTimeMillis();
        MsgResponse response = new MsgResponse();
        LOGGER.info("InvoiceAddServiceImpladdInvoiceJSON:" + inputJson);

        String inputInvoiceType = inputJson.getString("invoiceType");
        // For vehicle types the response of VehicleInvoiceAddService is serialized and returned as
        // is. The total check, duplicate lookup, remark handling and push below never run for
        // them.
        if (vehicleBillInvoiceType.contains(inputInvoiceType)) {
            MsgResponse msgResponse = VehicleInvoiceAddService.VehicleInvoiceAddService(inputJson);
            return JSONObject.toJSONString(msgResponse);
        }
        try {
            // Buyer type '9' selects the branch of jsonToBaseInvoice that rewrites element lists
            // such as jzfwtdys and hwysfwtdysList into JSON keys that its all-electronic section
            // reads back. On this path the conversion never returns null; only the '10' path can.
            BaseInvoice baseInvoice = jsonToBaseInvoice(inputJson, "9");

            if (baseInvoice == null) {
                return JSONObject.toJSONString(MsgResponse.valueOfError(
                        ErrorType.FAIL.getCode(),
                        ResManager.loadKDString("发票转换为空。", "InvoiceAddServiceImpl_0", "imc-sim-common", new Object[]{})
                ));
            }
            if (CollectionUtils.isEmpty(baseInvoice.getInvoiceItemList())) {
                // An empty item list is accepted only for a zero invoiceamount with mapped status
                // '6' (source status '2' after matchStatus) on a paper type. Any other empty list
                // is rejected with the invoice code and number in the message.
                if (baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) == 0 && "6".equals(baseInvoice.getInvoicestatus()) && InvoiceUtils.isPaperInvoice(baseInvoice.getInvoicetype())) {
                    // 空白发票可入库
                } else {
                    return JSONObject.toJSONString(MsgResponse.valueOfError(
                            ErrorType.FAIL.getCode(),
                            String.format(ResManager.loadKDString("发票代码“%1$s”,号码“%2$s”发票明细不能为空。", "InvoiceAddServiceImpl_1", "imc-sim-common", new Object[]{}), baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno())
                    ));
                }
            }
            // checkBaseInvoice compares the header totalamount with the sum of item taxAmount
            // values by compareTo. A header of 226.00 with two items of 113.00 passes; 226.01 is
            // rejected with the returned message.
            String errorMsg = checkBaseInvoice(baseInvoice);
            if (StringUtils.isNotBlank(errorMsg)) {
                return JSONObject.toJSONString(MsgResponse.valueOfError(ErrorType.FAIL.getCode(), errorMsg));
            }
            String invoiceCode = baseInvoice.getInvoicecode();
            String invoiceNo = baseInvoice.getInvoiceno();
            String invoiceStatus = baseInvoice.getInvoicestatus();

            // 查询数据库发票
            DynamicObject[] queryInvoiceList = queryInvoice(invoiceCode, invoiceNo, baseInvoice.getInvoicetype());
            // Computed before setSpecialFields touches the stored record. False means a stored
            // buyer-type '9' record whose header total disagrees with its items. That record is
            // replaced by a fresh one below instead of being updated.
            boolean isDbInvSuccess = checkDbInvoiceSuccess(queryInvoiceList);
            // 连票连金数据下载处理专票数据
            setSpecialFields(queryInvoiceList, baseInvoice);
            DynamicObject saveInvoice;
            // 连电连票下载入库逻辑
            if (queryInvoiceList.length == 0 || !isDbInvSuccess) {
                // requiresNew gives the save, deletion, repair call and blue-invoice update their
                // own transaction. Any Throwable inside marks it for rollback and returns the
                // error JSON at once, so the remark update and the push further down are skipped.
                try (TXHandle tx = TX.requiresNew()) {
                    try {
                        // 填充信息，保存发票
                        saveInvoice = fillInfoAndSave(baseInvoice, inputInvoiceType);
                        // 落地成功，发票推送到宽表
                        WideInvoiceSevice.addInvoiceToWide(saveInvoice);
                        // The replacement is saved first so that its new id exists for the repair
                        // call inside deleteWrongDataAndWriteIssueAmount. That call then removes
                        // the stored record that failed the total check.
                        if (!isDbInvSuccess) {
                            deleteWrongDataAndWriteIssueAmount(saveInvoice, queryInvoiceList);
                        }
                        // 下载到的发票为红票时，更新蓝票的发票状态
                        saveBlueInvoiceStatus(saveInvoice);
                    } catch (Throwable e) {
                        LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
                        tx.markRollback();
                        response.setErrorCode(ErrorType.FAIL.getCode());
                        response.setErrorMsg(String.valueOf(e.getMessage()));
                        return JSONObject.toJSONString(response);
                    }
                }
            } else {
                // 更新本地发票状态为异常/重复不进行更新
                if (!String.valueOf(queryInvoiceList[0].getString("invoicestatus")).equals(invoiceStatus)) {
                    saveInvoice = updateLocalInvoiceStatus(baseInvoice);
                } else {
                    // With an unchanged status the stored record is reused. It includes any
                    // special-type rows filled by setSpecialFields, and it is written back after
                    // the tax org and write-off amounts are recomputed.
                    saveInvoice = queryInvoiceList[0];
                    //入库更新税号和已勾选金额
                    IssueInvoiceService.updateTaxOrg(saveInvoice);
                    IssueInvoiceService.updateWriteOffAmount(saveInvoice);
                    SaveServiceHelper.update(saveInvoice);
                }
            }

            // Runs for both the new-record and the existing-record branches. It only has an effect
            // for red invoices, whose incoming remark replaces the stored one.
            dealSetInvoiceRemarkMethod(saveInvoice, baseInvoice);
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            response.setErrorMsg(ErrorType.SUCCESS.getName());
            // msgId carries the stored orderno: a UUID set by fillInfoAndSave for new records, or
            // the value already on file for updated ones.
            response.setMsgId(saveInvoice.getString("orderno"));
            // 推送本地发票到ISMC
            ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(saveInvoice, false);
        } catch (MsgException e) {
            // MsgException carries its text in getErrorMsg, so it is read separately from the
            // generic getMessage used for other exceptions.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getErrorMsg(), e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(String.valueOf(e.getErrorMsg()));
        } catch (Exception e) {
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(String.valueOf(e.getMessage()));
        } catch (Throwable e) {
            // Errors that are not Exceptions are logged and rethrown. The caller then gets no
            // JSON, and the elapsed time is not logged.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(e.getMessage());
            throw e;
        }
        long end = System.currentTimeMillis();
        LOGGER.info("InvoiceAddServiceImplTime:" + (end - start));
        return JSONObject.toJSONString(response);
    }

    /**
     * Copies special-business rows from the incoming invoice onto the first stored record in
     * memory. It acts only when a stored record exists, the incoming specialtype is not '00', and
     * the stored specialtype is exactly '00', so a stored type is never overwritten. A collection
     * is cleared and rebuilt only when the matching incoming list is non-empty; an empty or null
     * list leaves the stored rows alone. Nothing is saved here.
     */
    private void setSpecialFields(DynamicObject[] queryInvoiceList, BaseInvoice baseInvoice) {
        //专票更新 非专票直接跳出
        if (queryInvoiceList.length == 0 || "00".equals(baseInvoice.getSpecialtype())) {
            return;
        }
        //已入库发票已有特殊业务类型时不更新
        if (!"00".equals(queryInvoiceList[0].getString("specialtype"))) {
            return;
        }
        DynamicObject invoice = queryInvoiceList[0];
        // Building fields are copied only for E03 with a non-blank building name, so an E03
        // invoice without one keeps its stored land tax number and addresses.
        if ("E03".equals(baseInvoice.getSpecialtype()) && StringUtils.isNotBlank(baseInvoice.getBuildingname())) {
            invoice.set("landtaxno", baseInvoice.getLandtaxno());
            invoice.set("crosscitysign", baseInvoice.getCrosscitysign());
            invoice.set("simpleaddress", baseInvoice.getSimpleaddress());
            invoice.set("detailaddress", baseInvoice.getDetailaddress());
            invoice.set("buildingname", baseInvoice.getBuildingname());
        }
        if ("E04".equals(baseInvoice.getSpecialtype())) {
            DynamicObjectCollection freightItems = invoice.getDynamicObjectCollection("freights");
            List<BillFreightItemVo> baseFreightItems = baseInvoice.getFreightItems();
            if (null != baseFreightItems && baseFreightItems.size() > 0) {
                // The stored freight rows are cleared and rebuilt from the beans. seq counts from
                // 0 here, whereas setSpecialSeq numbers the rows of new records from 1.
                freightItems.clear();

                int i = 0;
                for (BillFreightItemVo baseFreightItem : baseFreightItems) {
                    DynamicObject newFreightItem = freightItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(baseFreightItem, newFreightItem);
                    newFreightItem.set("seq", i++);
                }
            }
        }

        if ("E05".equals(baseInvoice.getSpecialtype())) {
            // E05 and E06 both write into the estatesales collection: sale rows come from
            // getEstateSaleItems, lease rows from getEstateLeaseItems.
            DynamicObjectCollection estateItems = invoice.getDynamicObjectCollection("estatesales");
            List<BillEstateSaleItemVo> estateSaleItems = baseInvoice.getEstateSaleItems();
            if (null != estateSaleItems && estateSaleItems.size() > 0) {
                estateItems.clear();
                for (BillEstateSaleItemVo estateSaleItem : estateSaleItems) {
                    DynamicObject newSaleItem = estateItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(estateSaleItem, newSaleItem);
                }
            }
        }

        if ("E06".equals(baseInvoice.getSpecialtype())) {
            DynamicObjectCollection estateItems = invoice.getDynamicObjectCollection("estatesales");
            List<BillEstateSaleItemVo> estateLeaseItems = baseInvoice.getEstateLeaseItems();
            if (null != estateLeaseItems && estateLeaseItems.size() > 0) {
                estateItems.clear();
                for (BillEstateSaleItemVo estateLeaseItem : estateLeaseItems) {
                    DynamicObject newLeaseItem = estateItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(estateLeaseItem, newLeaseItem);
                }
            }
        }

        if ("E07".equals(baseInvoice.getSpecialtype())) {
            // Each vehicle-and-vessel bean becomes one row; no seq is set on this path.
            DynamicObjectCollection vehicleVesselCollection = invoice.getDynamicObjectCollection("vehichevesselships");
            List<BillVehicheVesselShipVo> vehicheVesselShipList = baseInvoice.getVehicheVesselShipList();
            if (null != vehicheVesselShipList && vehicheVesselShipList.size() > 0) {
                vehicleVesselCollection.clear();
                for (BillVehicheVesselShipVo billVehicheVesselShipVo : vehicheVesselShipList) {
                    DynamicObject newvehicleVessel = vehicleVesselCollection.addNew();
                    DynamicObjectUtil.bean2DynamicObject(billVehicheVesselShipVo, newvehicleVessel);
                }
            }
        }

        if ("E09".equals(baseInvoice.getSpecialtype())) {
            // Traveler rows are rebuilt the same way, replacing all stored rows when the incoming
            // list has at least one entry.
            DynamicObjectCollection travelerItems = invoice.getDynamicObjectCollection("travelers");
            List<BillTravlerInfoVo> travelerList = baseInvoice.getTravelerList();
            if (null != travelerList && travelerList.size() > 0) {
                travelerItems.clear();
                for (BillTravlerInfoVo billTravlerInfoVo : travelerList) {
                    DynamicObject newTravelerItem = travelerItems.addNew();
                    DynamicObjectUtil.bean2DynamicObject(billTravlerInfoVo, newTravelerItem);
                }
            }
        }
    }

    /**
     * Removes the stored record that failed the total check and repairs amounts that depended on
     * it. Deletion uses the stored primary key, so the newly saved record, which has a different
     * id, is untouched. The repair service receives a list holding only the new record's id.
     */
    private void deleteWrongDataAndWriteIssueAmount(DynamicObject saveInvoice, DynamicObject[] queryInvoiceList) {
        QFilter idFilter = new QFilter("id", "=", queryInvoiceList[0].getPkValue());
        DeleteServiceHelper.delete("sim_vatinvoice", idFilter.toArray());
        List<Long> ids = new ArrayList<>(queryInvoiceList.length);
        ids.add(saveInvoice.getLong("id"));
        // 更新部分红冲确认单关联的蓝票明细
        DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", true), new QFilter[]{
                new QFilter("originalinvoicecode", "=", saveInvoice.getString("invoicecode"))
                        .and("originalinvoiceno", "=", saveInvoice.getString("invoiceno"))
                        .and("createtime", ">=", saveInvoice.getDate("issuetime"))
                        .and("issuestatus", "=", "0")
        });
        if (redConfirms.length > 0) {
            for (DynamicObject redConfirm : redConfirms) {
                DynamicObjectCollection items = redConfirm.getDynamicObjectCollection("items");
                for (DynamicObject item : items) {
                    item.set("originalinvoiceitemid", 0L);
                }
            }
            ImcSaveServiceHelper.save(redConfirms);
        }
        // Calls repairInvoiceRemainAmount in the sim service through the dispatcher, passing the
        // id list as its single argument. It runs even when no red confirmation bill matched.
        DispatchServiceHelper.invokeBizService("imc", "sim",
                "RedConfirmAndInvoiceRepairServiceImpl",
                "repairInvoiceRemainAmount", new Object[]{ids});
    }

    /**
     * 判定已入库到数据库发票是否成功：表头价税合计需等于明细价税合计之和。
     */
    private boolean checkDbInvoiceSuccess(DynamicObject[] queryInvoiceList) {
        // No stored record counts as consistent, so addInvoice's checks reduce to the plain
        // "nothing found" case.
        if (queryInvoiceList.length == 0) {
            return true;
        }
        DynamicObject invoice = queryInvoiceList[0];
        String buyerType = invoice.getString("buyertype");
        // Only records whose buyertype is '9' are checked; records from any other source always
        // pass.
        if (!"9".equals(buyerType)) {
            return true;
        }
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (DynamicObject item : items) {
            // Sums item taxamount, the per-item price-plus-tax total. Items of 56.50 and 56.50
            // give 113.00, which equals a header of 113.0 because compareTo ignores scale.
            totalAmount = totalAmount.add(item.getBigDecimal("taxamount"));
        }
        BigDecimal headTotalAmount = invoice.getBigDecimal("totalamount");
        return headTotalAmount.compareTo(totalAmount) == 0;
    }

    /**
     * Returns null when the invoice passes and a localized message otherwise. It iterates the item
     * list directly, so addInvoice reaches it only after its own empty-list test.
     */
    private String checkBaseInvoice(BaseInvoice baseInvoice) {
        String buyerType = baseInvoice.getBuyertype();

        BigDecimal totalamount = baseInvoice.getTotalamount();
        List<BaseInvoiceItem> list = baseInvoice.getInvoiceItemList();
        BigDecimal totalItemTaxAmount = BigDecimal.ZERO;
        for (BaseInvoiceItem baseInvoiceItem : list) {
            BigDecimal taxAmount = baseInvoiceItem.getTaxAmount();
            totalItemTaxAmount = totalItemTaxAmount.add(taxAmount);
        }
        if (totalamount.compareTo(totalItemTaxAmount) != 0) {
            return ResManager.loadKDString("进项下载数据明细“价税合计”不等于总的“价税合计”。", "InvoiceAddServiceImpl_2", "imc-sim-common", new Object[]{});
        }
        return null;
    }


    /**
     * 设置发票备注方法
     *
     */
    private void dealSetInvoiceRemarkMethod(DynamicObject invoiceObject, BaseInvoice baseInvoice) {

        // Only red invoices get their remark copied from the incoming bean and saved through
        // ImcSaveServiceHelper.update; blue invoices are left as they are.
        String issueType = baseInvoice.getIssuetype();
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
            invoiceObject.set("remark", baseInvoice.getRemark());
            ImcSaveServiceHelper.update(invoiceObject);
        }
    }

    @Override
    public boolean saveAwsInvoice(JSONObject inputJson) {
        // Returns true only when a record was created or its status differed. An equal status, a
        // null conversion (sgfp '18') or any caught Exception returns false. Unlike addInvoice
        // there is no header-versus-item check, no replacement of inconsistent records and no
        // transaction of its own.
        boolean saveSuccess = false;
        try {
            BaseInvoice baseInvoice = jsonToBaseInvoice(inputJson, "10");
            if (baseInvoice == null) {
                return saveSuccess;
            }
            DynamicObject saveInvoice;
            DynamicObject[] dbData = queryInvoice(baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno(), baseInvoice.getInvoicetype());
            if (dbData.length == 0) {
                // 填充信息，保存发票
                saveInvoice = fillInfoAndSave(baseInvoice, null);
                // 落地成功，发票推送到宽表
                WideInvoiceSevice.addInvoiceToWide(saveInvoice);
                // fillInfoAndSave always stamps buyertype '9' and the INCOME_DOWNLOAD source. Both
                // are therefore overwritten and saved a second time here, after the wide-table
                // push has already used the first values.
                saveInvoice.set("buyertype", "10");
                saveInvoice.set("systemsource", "AWS_SYNC");
                ImcSaveServiceHelper.update(saveInvoice);
                saveSuccess = true;
            } else {   // 更新本地发票状态为异常/重复不进行更新
                // Same rule as addInvoice: a differing status goes through
                // updateLocalInvoiceStatus, while an equal status leaves the stored record
                // untouched and the result false.
                if (!String.valueOf(dbData[0].getString("invoicestatus")).equals(baseInvoice.getInvoicestatus())) {
                    saveInvoice = updateLocalInvoiceStatus(baseInvoice);
                    saveSuccess = true;
                }
            }
        } catch (Exception e) {
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + e.getMessage(), e);
        }
        return saveSuccess;
    }

    /**
     * Maps the inbound JSON onto a BaseInvoice. The header fields come first, then branch-specific
     * extras chosen by buyerType: file links for '10', and for '9' element lists that are
     * rewritten back into invoiceJson under new keys. The all-electronic section reads those keys
     * into bean lists, the items are converted, and a final '10' pass fixes hsbz, deduction and
     * specialtype. The input object is mutated as a side effect. Null is returned only on the '10'
     * path when sgfp is '18'.
     */
    private BaseInvoice jsonToBaseInvoice(JSONObject invoiceJson, String buyerType) {
        String invoiceType = invoiceJson.getString("invoiceType");
        BaseInvoice baseInvoice = new BaseInvoice();
        // 1.处理发票主表信息
        baseInvoice.setInvoicecode(invoiceJson.getString("invoiceCode"));
        baseInvoice.setInvoiceno(invoiceJson.getString("invoiceNo"));
        baseInvoice.setSalername(invoiceJson.getString("salerName"));
        // 价税合计金额
        BigDecimal invoiceAmount = invoiceJson.getBigDecimal("invoiceAmount");
        baseInvoice.setInvoiceamount(invoiceAmount);
        // The remark is shortened by GBKUtils.cutGBKString with a limit of 230 before it is
        // stored; the full remark is still read from the JSON for original-invoice parsing below.
        baseInvoice.setRemark(GBKUtils.cutGBKString(invoiceJson.getString("remark"), 230));
        // The converted code becomes the bean's type. The raw code stays in the local invoiceType
        // and is what the TXF and TXF_ELE comparisons further down use.
        baseInvoice.setInvoicetype(convertRIMInvoiceType(invoiceJson.getString("invoiceType")));
        baseInvoice.setJqbh(invoiceJson.getString("machineNo"));
        baseInvoice.setPayee(invoiceJson.getString("payee"));
        baseInvoice.setSalertaxno(invoiceJson.getString("salerTaxNo"));
        // Defaults: taxedtype '0' here and hsbz '0' below. The '10' post-processing raises them to
        // '2' and '1' when any item had a deduction or was tax-inclusive.
        baseInvoice.setTaxedtype("0");
        baseInvoice.setBuyeraddr(invoiceJson.getString("buyerAddressPhone"));
        baseInvoice.setSalerbank(invoiceJson.getString("salerAccount"));
        baseInvoice.setBuyertaxno(invoiceJson.getString("buyerTaxNo"));
        baseInvoice.setDrawer(invoiceJson.getString("drawer"));
        baseInvoice.setReviewer(invoiceJson.getString("reviewer"));
        baseInvoice.setBuyername(invoiceJson.getString("buyerName"));
        baseInvoice.setCheckcode(invoiceJson.getString("checkCode"));
        baseInvoice.setOrgid(invoiceJson.getString("orgid"));
        baseInvoice.setHsbz("0");
        baseInvoice.setTotalamount(invoiceJson.getBigDecimal("totalAmount"));
        baseInvoice.setSaleraddr(invoiceJson.getString("salerAddressPhone"));
        baseInvoice.setBuyerbank(invoiceJson.getString("buyerAccount"));


        // matchStatus maps the source status before it is stored, so every status comparison
        // elsewhere in this class works on mapped values.
        baseInvoice.setInvoicestatus(matchStatus(invoiceJson.getString("invoiceStatus")));
        baseInvoice.setTotaltax(invoiceJson.getBigDecimal("totalTaxAmount"));
        baseInvoice.setIssuetime(invoiceJson.getDate("invoiceDate"));
        // 仅增值发票有密文区
        baseInvoice.setSkm(invoiceJson.getString("cipherArea"));
        baseInvoice.setIssuetype(invoiceJson.getString("type"));
        // When no type is sent it is derived from the sign of totalAmount: 100.00 gives the blue
        // type, while 0 or -100.00 gives the red type.
        if (StringUtils.isBlank(baseInvoice.getIssuetype())) {
            BigDecimal totalAmount = baseInvoice.getTotalamount();
            String typeCode = BigDecimalUtil.greaterZero(totalAmount) ? IssueType.BLUE_INVOICE.getTypeCode() : IssueType.RED_INVOICE.getTypeCode();
            baseInvoice.setIssuetype(typeCode);
        }
        baseInvoice.setAlletaxinvoiceno(invoiceJson.getString("etaxInvoiceNo"));
        // For red invoices the original code and number come from explicit fields when
        // originalInvoiceNo is present. Otherwise OriginalInvoiceSpiltUtil parses them from the
        // full remark.
        if ("1".equals(baseInvoice.getIssuetype())) {
            if (StringUtils.isNotBlank(invoiceJson.getString("originalInvoiceNo"))) {
                baseInvoice.setOriginalinvoicecode(invoiceJson.getString("originalInvoiceCode"));
                baseInvoice.setOriginalinvoiceno(invoiceJson.getString("originalInvoiceNo"));
            } else {
                Map<String, String> originalInvoice = OriginalInvoiceSpiltUtil.parseInvoiceInfo(invoiceJson.getString("remark"));
                baseInvoice.setOriginalinvoicecode(originalInvoice.get("originalInvoiceCode"));
                baseInvoice.setOriginalinvoiceno(originalInvoice.get("originalInvoiceNo"));
            }
        }

        String businessType = invoiceJson.getString("businessType");
        String specialType = "";

        if ("10".equals(buyerType)) {
            // 影像地址
            String fileUrl = invoiceJson.getString("kdorgpdfurl");
            // kdorgpdfurl is preferred for the file link, and pdfurl is used only when it is
            // blank.
            if (StringUtils.isBlank(fileUrl)) {
                fileUrl = invoiceJson.getString("pdfurl");
            }
            baseInvoice.setFileurl(fileUrl);
            baseInvoice.setSnapshoturl(invoiceJson.getString("snapshotUrl"));
            baseInvoice.setBuyeremail(invoiceJson.getString("buyerEmail"));
            baseInvoice.setBuyerphone(invoiceJson.getString("buyerMobilePhone"));

            // Special type is taken from businessType and then forced to E08 for the TXF_ELE raw
            // type. The whole value is replaced again by the '10' post-processing at the end.
            specialType = convertSpecialType(businessType);

            if (TXF_ELE.equals(invoiceJson.getString("invoiceType"))) {
                specialType = "E08";
            }
        }
        if ("9".equals(buyerType)) {
            // On the '9' path the special type comes from tdyslxDm, and each element list present
            // is converted into the key the all-electronic section reads.
            specialType = convertSpecialType(invoiceJson.getString("tdyslxDm"));

            // Both the jzfwtdys object and jzfwtdysList must be non-blank; only the first list
            // entry supplies the detailed address and building name.
            if (StringUtils.isNotBlank(invoiceJson.getString("jzfwtdys"))
                    && StringUtils.isNotBlank(invoiceJson.getString("jzfwtdysList"))) {
                String landTaxNo = invoiceJson.getJSONObject("jzfwtdys").getString("tdzzsxmbh");
                String crossCitySign = invoiceJson.getJSONObject("jzfwtdys").getString("kdsbz");
                // Cross-city sign 'Y' becomes '1'; any other value, including blank, becomes '0'.
                if (StringUtils.isNotBlank(crossCitySign) && "Y".equals(crossCitySign)) {
                    crossCitySign = "1";
                } else {
                    crossCitySign = "0";
                }
                JSONArray jzfwtdysList = invoiceJson.getJSONArray("jzfwtdysList");
                String detailaddress = "";
                String buildingName = "";
                if (CollectionUtils.isNotEmpty(jzfwtdysList)) {
                    detailaddress = jzfwtdysList.getJSONObject(0).getString("jzfwfsd");
                    buildingName = jzfwtdysList.getJSONObject(0).getString("jzxmmc");
                }
                // 拆分地址，取省市区
                Map<String, String> adrressMap = AllEleLqAddressSplitUtil.split(detailaddress);
                // The split province, city and area are joined and looked up by name in
                // bdm_admindivision. If the split gives P, C and A, the query name is P+C+A.
                String simpleaddress = adrressMap.get("province") + adrressMap.get("city") + adrressMap.get("area");
                // 系统中获取准确地址
                DynamicObject adminDivision = BusinessDataServiceHelper.loadSingleFromCache("bdm_admindivision", new QFilter[]{
                        new QFilter("name", "=", simpleaddress)
                });
                JSONObject buildInfo = new JSONObject();
                buildInfo.put("landTaxNo", landTaxNo);
                buildInfo.put("crossCitySign", crossCitySign);
                // When a division is found, its primary key is stored as simpleAddress and the
                // joined prefix is removed from the detailed address. Without a match, the full
                // address is kept and simpleAddress stays unset.
                if (null != adminDivision) {
                    buildInfo.put("simpleAddress", adminDivision.getPkValue());
                    buildInfo.put("detailAddress", detailaddress.replace(simpleaddress, ""));
                } else {
                    buildInfo.put("detailAddress", detailaddress);
                }
                buildInfo.put("buildingName", buildingName);
                // Stored back into the input JSON under buildInfo, which the all-electronic
                // section reads a few steps later.
                invoiceJson.put("buildInfo", buildInfo);
            }


            JSONArray hwysfwtdysList = invoiceJson.getJSONArray("hwysfwtdysList");
            if (CollectionUtils.isNotEmpty(hwysfwtdysList)) {
                JSONArray freightList = new JSONArray();
                for (int i = 0; i < hwysfwtdysList.size(); i++) {
                    JSONObject freight = new JSONObject();
                    // Freight rows are numbered from 1 in list order.
                    freight.put("seq", i + 1);
                    freight.put("startPlace", hwysfwtdysList.getJSONObject(i).getString("qyd"));
                    freight.put("endPlace", hwysfwtdysList.getJSONObject(i).getString("ddd"));
                    freight.put("transportType", hwysfwtdysList.getJSONObject(i).getString("ysgjzl"));
                    freight.put("licensePlate", hwysfwtdysList.getJSONObject(i).getString("ysgjph"));
                    freight.put("transportGoods", hwysfwtdysList.getJSONObject(i).getString("yshwmc"));
                    freightList.add(freight);
                }
                invoiceJson.put("freightList", freightList);
            }

            JSONArray bdcxsfwtdysList = invoiceJson.getJSONArray("bdcxsfwtdysList");
            if (CollectionUtils.isNotEmpty(bdcxsfwtdysList)) {
                JSONArray estateSaleInfoList = new JSONArray();
                for (int i = 0; i < bdcxsfwtdysList.size(); i++) {
                    JSONObject estateSaleInfo = new JSONObject();
                    estateSaleInfo.put("estateId", bdcxsfwtdysList.getJSONObject(i).getString("cqzsbh"));
                    estateSaleInfo.put("estateCode", bdcxsfwtdysList.getJSONObject(i).getString("bdcdwdm"));
                    estateSaleInfo.put("onLineContracteNo", bdcxsfwtdysList.getJSONObject(i).getString("wqhtbabh"));
                    // 获取省市县
                    Map<String, String> adrressMap = AllEleLqAddressSplitUtil.split(bdcxsfwtdysList.getJSONObject(i).getString("bdczldz"));
                    estateSaleInfo.put("provinceAdress", adrressMap.get("province"));
                    estateSaleInfo.put("cityAdreess", adrressMap.get("city"));
                    estateSaleInfo.put("detailAddress", adrressMap.get("detail"));
                    estateSaleInfo.put("crossCitySign", bdcxsfwtdysList.getJSONObject(i).getString("kdsbz"));
                    estateSaleInfo.put("landTaxNo", bdcxsfwtdysList.getJSONObject(i).getString("tdzzsxmbh"));
                    estateSaleInfo.put("approvedPrice", bdcxsfwtdysList.getJSONObject(i).getString("hdjsjg"));
                    estateSaleInfo.put("actualTurnover", bdcxsfwtdysList.getJSONObject(i).getString("sjcjhsje"));
                    estateSaleInfoList.add(estateSaleInfo);
                }
                invoiceJson.put("estateSaleInfoList", estateSaleInfoList);
            }
            JSONArray bdcjyzltdysList = invoiceJson.getJSONArray("bdcjyzltdysList");
            if (CollectionUtils.isNotEmpty(bdcjyzltdysList)) {
                JSONArray estateLeaseInfoList = new JSONArray();
                for (int i = 0; i < bdcjyzltdysList.size(); i++) {
                    JSONObject estateLeaseInfo = new JSONObject();
                    estateLeaseInfo.put("estateId", bdcjyzltdysList.getJSONObject(i).getString("cqzsbh"));
                    // 获取省市县
                    Map<String, String> adrressMap = AllEleLqAddressSplitUtil.split(bdcjyzltdysList.getJSONObject(i).getString("bdczldz"));
                    estateLeaseInfo.put("provinceAdress", adrressMap.get("province"));
                    estateLeaseInfo.put("cityAdreess", adrressMap.get("city"));
                    estateLeaseInfo.put("detailAddress", adrressMap.get("detail"));
                    estateLeaseInfo.put("startLeaseDate", bdcjyzltdysList.getJSONObject(i).getString("zlqq"));
                    estateLeaseInfo.put("endLeaseDate", bdcjyzltdysList.getJSONObject(i).getString("zlqz"));
                    estateLeaseInfo.put("crossCitySign", bdcjyzltdysList.getJSONObject(i).getString("kdsbz"));
                    estateLeaseInfoList.add(estateLeaseInfo);
                }
                invoiceJson.put("estateLeaseInfoList", estateLeaseInfoList);
            }

            JSONObject dsccstdys = invoiceJson.getJSONObject("dsccstdys");
            if (null != dsccstdys) {
                JSONArray vehicheVesselShipList = new JSONArray();
                JSONObject vehicleVesselTax = new JSONObject();
                vehicleVesselTax.put("policyNo", dsccstdys.getString("bxdh"));
                vehicleVesselTax.put("shipsNo", dsccstdys.getString("cphcbdjh"));
                vehicleVesselTax.put("periodDate", dsccstdys.getString("skssq"));
                vehicleVesselTax.put("vehicleCode", dsccstdys.getString("cjh"));
                vehicleVesselTax.put("vehicleVesselAmount", dsccstdys.getString("dsccsje"));
                vehicleVesselTax.put("vehicleLateAmount", dsccstdys.getString("znj"));
                vehicleVesselTax.put("vehicleTotalAmount", dsccstdys.getString("jehj"));
                vehicheVesselShipList.add(vehicleVesselTax);
                invoiceJson.put("vehicheVesselShipList", vehicheVesselShipList);
            }

            JSONArray txftdysList = invoiceJson.getJSONArray("txftdysList");
            if (CollectionUtils.isNotEmpty(txftdysList)) {
                // Toll entries are matched to items by index: entry i writes vehicle and date
                // fields into item i of the items array, which the item loop then reads.
                JSONArray items = invoiceJson.getJSONArray("items");
                for (int i = 0; i < txftdysList.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    item.put("vehPlate", txftdysList.getJSONObject(i).getString("cphm"));
                    item.put("vehicleTypeCode", txftdysList.getJSONObject(i).getString("cllxDm"));
                    item.put("vehicleTypeName", txftdysList.getJSONObject(i).getString("cllxmc"));
                    item.put("startDate", txftdysList.getJSONObject(i).getString("txrqq"));
                    item.put("endDate", txftdysList.getJSONObject(i).getString("txrqz"));
                }
            }

            // Traveler elements are renamed into the traveler, card, date, place, seat and
            // transport keys that BillTravlerInfoVo is parsed from.
            JSONArray lkysfwtdysList = invoiceJson.getJSONArray("lkysfwtdysList");
            if (CollectionUtils.isNotEmpty(lkysfwtdysList)) {
                JSONArray travelerList = new JSONArray();
                for (int i = 0; i < lkysfwtdysList.size(); i++) {
                    JSONObject traveler = new JSONObject();
                    traveler.put("traveler", lkysfwtdysList.getJSONObject(i).getString("cxr"));
                    traveler.put("cardType", lkysfwtdysList.getJSONObject(i).getString("cxrzjlxDm"));
                    traveler.put("cardNo", lkysfwtdysList.getJSONObject(i).getString("sfzjhm"));
                    traveler.put("travelDate", lkysfwtdysList.getJSONObject(i).getString("chuxrq"));
                    traveler.put("startPlace", lkysfwtdysList.getJSONObject(i).getString("cfd"));
                    traveler.put("endPlace", lkysfwtdysList.getJSONObject(i).getString("ddd"));
                    traveler.put("seatClass", lkysfwtdysList.getJSONObject(i).getString("zwdj"));
                    traveler.put("transportType", lkysfwtdysList.getJSONObject(i).getString("jtgjlxDm"));
                    travelerList.add(traveler);
                }
                invoiceJson.put("travelerList", travelerList);
            }
            // 购销方信息互换
            if ("E16".equals(specialType)) {
                baseInvoice.setSalername(invoiceJson.getString("buyerName"));
                baseInvoice.setSalertaxno(invoiceJson.getString("buyerTaxNo"));
                baseInvoice.setSalerbank(invoiceJson.getString("buyerAccount"));
                baseInvoice.setSaleraddr(invoiceJson.getString("buyerAddressPhone"));

                baseInvoice.setBuyertaxno(invoiceJson.getString("salerTaxNo"));
                baseInvoice.setBuyername(invoiceJson.getString("salerName"));
                baseInvoice.setBuyerbank(invoiceJson.getString("salerAccount"));
                baseInvoice.setBuyeraddr(invoiceJson.getString("salerAddressPhone"));
            }
        }
        // 业务类型 第一次赋值
        baseInvoice.setSpecialtype(specialType);

        // Only all-electronic types turn the rewritten arrays into bean lists. For other types,
        // any building, freight, estate, vessel or traveler data built above is left unread.
        if (InvoiceUtils.isAllEInvoice(baseInvoice.getInvoicetype())) { // 全电专的一些附加字段
            JSONObject buildInfo = invoiceJson.getJSONObject("buildInfo");
            if (null != buildInfo) {
                baseInvoice.setLandtaxno(buildInfo.getString("landTaxNo"));
                baseInvoice.setCrosscitysign(buildInfo.getString("crossCitySign"));
                baseInvoice.setSimpleaddress(buildInfo.getString("simpleAddress"));
                baseInvoice.setDetailaddress(buildInfo.getString("detailAddress"));
                baseInvoice.setBuildingname(buildInfo.getString("buildingName"));
            }

            JSONArray freightList = invoiceJson.getJSONArray("freightList");
            if (null != freightList) {
                List<BillFreightItemVo> freights = JSONObject.parseArray(freightList.toJSONString(), BillFreightItemVo.class);
                baseInvoice.setFreightItems(freights);
            }

            JSONArray estateSaleInfoList = invoiceJson.getJSONArray("estateSaleInfoList");
            if (null != estateSaleInfoList) {
                List<BillEstateSaleItemVo> estateSaleItems = JSONObject.parseArray(estateSaleInfoList.toJSONString(), BillEstateSaleItemVo.class);
                baseInvoice.setEstateSaleItems(estateSaleItems);
            }

            JSONArray estateList = invoiceJson.getJSONArray("estateLeaseInfoList");
            if (null != estateList) {
                List<BillEstateSaleItemVo> estateLeaseItems = JSONObject.parseArray(estateList.toJSONString(), BillEstateSaleItemVo.class);
                baseInvoice.setEstateLeaseItems(estateLeaseItems);
            }

            JSONArray vehicheVesselShipList = invoiceJson.getJSONArray("vehicheVesselShipList");
            if (null != vehicheVesselShipList) {
                List<BillVehicheVesselShipVo> vehicheVesselShips = JSONObject.parseArray(vehicheVesselShipList.toJSONString(), BillVehicheVesselShipVo.class);
                baseInvoice.setVehicheVesselShipList(vehicheVesselShips);
            }

            JSONArray travelerList = invoiceJson.getJSONArray("travelerList");
            if (null != travelerList) {
                List<BillTravlerInfoVo> travlers = JSONObject.parseArray(travelerList.toJSONString(), BillTravlerInfoVo.class);
                baseInvoice.setTravelerList(travlers);
            }
        }

        // The raw-code overrides run after the all-electronic section, so a TXF_ELE invoice ends
        // with E08 even when tdyslxDm mapped to something else.
        if (TXF.equals(invoiceType)) {
            baseInvoice.setSpecialtype("06");
        }
        if (TXF_ELE.equals(invoiceType)) {
            baseInvoice.setSpecialtype("E08");
        }

        boolean isHsbz = false;
        boolean isChae = false;
        BigDecimal duction = BigDecimal.ZERO;

        // Items whose name contains this sales-list marker are dropped unless they are the only
        // item.
        String listItemStr = "销货清单";
        if (StringUtils.isNotEmpty(invoiceJson.getString("items"))) {
            List<Map> items = JSONArray.parseArray(invoiceJson.getString("items"), Map.class);
            List<BaseInvoiceItem> baseInvoiceItems = new ArrayList<>(items.size());
            int seq = 0;
            int itemSize = items.size();
            // Decides how PriceHelper derives unit prices: true for all-electronic types, or when
            // AllEleAuthHelper.elePaperSetValue accepts the seller tax number and type.
            boolean isAllEle = InvoiceUtils.isAllEInvoice(baseInvoice.getInvoicetype()) ||
                    AllEleAuthHelper.elePaperSetValue(baseInvoice.getSalertaxno(), baseInvoice.getInvoicetype());
            for (Map item : items) {
                String goodsName = String.valueOf(item.get("goodsName"));
                // With three items, one of which names the sales list, that one is skipped and the
                // other two get seq 0 and 1. A single marker item is kept.
                if (goodsName.contains(listItemStr) && itemSize != 1) {
                    continue;
                }
                BaseInvoiceItem baseInvoiceItem = new BaseInvoiceItem();
                if ("10".equals(buyerType)) {
                    // Tax rates are normalized so that 0.1 always appears as 0.10. Input 0.100
                    // strips to 0.1 and becomes 0.10, while 0.130 strips to 0.13 and stays.
                    baseInvoiceItem.setTaxrate(getBigDecimalVal(item.get("taxRate")).stripTrailingZeros());
                    if (new BigDecimal("0.1").compareTo(baseInvoiceItem.getTaxrate()) == 0) {
                        baseInvoiceItem.setTaxrate(new BigDecimal("0.10"));
                    }
                    BigDecimal unitPrice = getBigDecimalVal(item.get("unitPrice"));
                    baseInvoiceItem.setUnitprice(unitPrice);
                    BigDecimal num = getBigDecimalVal(item.get("num"));
                    baseInvoiceItem.setNum(num);
                    BigDecimal detailAmount = getBigDecimalVal(item.get("detailAmount"));
                    baseInvoiceItem.setAmount(detailAmount);
                    BigDecimal tax = getBigDecimalVal(item.get("taxAmount"));
                    baseInvoiceItem.setTax(tax);
                    BigDecimal itemDuction = getBigDecimalVal(item.get("deduction"));

                    // Only positive deductions count. When several items carry one, the last
                    // positive value wins and becomes the header deduction.
                    if (BigDecimalUtil.greaterZero(itemDuction)) {
                        duction = itemDuction;
                        isChae = true;
                    }

                    // 是否含税 (1, "是", 0, "否")
                    int itemTaxFlag = (int) item.get("taxFlag");
                    baseInvoiceItem.setTaxflag(String.valueOf(item.get("taxFlag")));
                    // 如果是含税的
                    if (1 == itemTaxFlag) {
                        baseInvoiceItem.setTaxflag(String.valueOf(item.get("taxFlag")));
                        baseInvoiceItem.setTaxAmount(detailAmount);
                        baseInvoiceItem.setAmount(detailAmount.subtract(tax));
                        baseInvoiceItem.setTaxunitprice(unitPrice);
                        if (!MathUtils.isNullOrZero(num)) {
                            baseInvoiceItem.setUnitprice(PriceHelper.calcPriceOrNum(baseInvoiceItem.getAmount(), num, isAllEle));
                        }
                        isHsbz = true;
                    } else { // 不含税的
                        // Tax-exclusive example: detailAmount 100 and tax 13 give taxAmount 113.
                        // The inclusive unit price is derived only when num is neither null nor
                        // zero.
                        baseInvoiceItem.setTaxAmount(detailAmount.add(tax));
                        if (!MathUtils.isNullOrZero(num)) {
                            baseInvoiceItem.setTaxunitprice(PriceHelper.calcPriceOrNum(baseInvoiceItem.getTaxAmount(), num, isAllEle));
                        }
                    }
                    //通行费
                    if ("E08".equals(baseInvoice.getSpecialtype())) {
                        baseInvoiceItem.setVehplate((String) item.get("vehPlate"));
                        try {
                            if (StringUtils.isNotBlank(item.get("startDate"))) {
                                if (((String) item.get("startDate")).length() == 19) {
                                    baseInvoiceItem.setStartdate(DateUtils.stringToDate((String) item.get("startDate"), "yyyy-MM-dd HH:mm:ss"));
                                } else {
                                    baseInvoiceItem.setStartdate(DateUtils.stringToDate((String) item.get("startDate")));
                                }
                            }
                            if (StringUtils.isNotBlank(item.get("endDate"))) {
                                if (((String) item.get("endDate")).length() == 19) {
                                    baseInvoiceItem.setEnddate(DateUtils.stringToDate((String) item.get("endDate"), "yyyy-MM-dd HH:mm:ss"));
                                } else {
                                    baseInvoiceItem.setEnddate(DateUtils.stringToDate((String) item.get("endDate")));
                                }
                            }
                        } catch (Exception e) {
                            // 日期无法解析时忽略
                        }
                    }
                } else if ("9".equals(buyerType)) {
                    baseInvoiceItem.setUnitprice(getBigDecimalVal(item.get("unitPrice")));
                    // On the '9' path taxRate and num are cast to String, so they must arrive as
                    // JSON strings. Blank values fall back to 0, and taxflag is always '0' with
                    // taxAmount computed as amount plus tax.
                    baseInvoiceItem.setTaxrate(new BigDecimal(StringUtils.isNotEmpty((String) item.get("taxRate")) ? (String) item.get("taxRate") : "0").stripTrailingZeros());
                    if (new BigDecimal("0.1").compareTo(baseInvoiceItem.getTaxrate()) == 0) {
                        baseInvoiceItem.setTaxrate(new BigDecimal("0.10"));
                    }
                    baseInvoiceItem.setNum(new BigDecimal(StringUtils.isNotEmpty((String) item.get("num")) ? (String) item.get("num") : "0"));
                    baseInvoiceItem.setAmount(getBigDecimalVal(item.get("detailAmount")));
                    baseInvoiceItem.setTax(getBigDecimalVal(item.get("taxAmount")));
                    baseInvoiceItem.setTaxAmount(baseInvoiceItem.getAmount().add(baseInvoiceItem.getTax()));
                    baseInvoiceItem.setTaxflag("0");
                }

                baseInvoiceItem.setUnit((String) item.get("unit"));
                baseInvoiceItem.setGoodscode((String) item.get("goodsCode"));
                baseInvoiceItem.setSpecification((String) item.get("specModel"));
                baseInvoiceItem.setGoodsname((String) item.get("goodsName"));
                // seq counts only kept items, so skipped sales-list lines leave no gap.
                baseInvoiceItem.setSeq(String.valueOf(seq++));

                Object discountType = item.get("discountType");
                String discountTypeStr;
                // A missing discountType is stored as row type '0'; any other value is kept in its
                // string form.
                if (null == discountType) {
                    discountTypeStr = "0";
                } else {
                    discountTypeStr = String.valueOf(discountType);
                }
                baseInvoiceItem.setRowtype(discountTypeStr);
                //通行费
                if ("E08".equals(baseInvoice.getSpecialtype())) {
                    baseInvoiceItem.setVehplate((String) item.get("vehPlate"));
                    baseInvoiceItem.setVehicletypecode((String) item.get("vehicleTypeCode"));
                    baseInvoiceItem.setVehicletypename((String) item.get("vehicleTypeName"));
                    try {
                        if (StringUtils.isNotBlank(item.get("startDate"))) {
                            if (((String) item.get("startDate")).length() == 19) {
                                baseInvoiceItem.setStartdate(DateUtils.stringToDate((String) item.get("startDate"), "yyyy-MM-dd HH:mm:ss"));
                            } else {
                                baseInvoiceItem.setStartdate(DateUtils.stringToDate((String) item.get("startDate")));
                            }
                        }
                        if (StringUtils.isNotBlank(item.get("endDate"))) {
                            if (((String) item.get("endDate")).length() == 19) {
                                baseInvoiceItem.setEnddate(DateUtils.stringToDate((String) item.get("endDate"), "yyyy-MM-dd HH:mm:ss"));
                            } else {
                                baseInvoiceItem.setEnddate(DateUtils.stringToDate((String) item.get("endDate")));
                            }
                        }
                    } catch (Exception e) {
                        // 日期无法解析时忽略
                    }
                }
                baseInvoiceItems.add(baseInvoiceItem);
            }
            baseInvoice.setInvoiceItemList(baseInvoiceItems);
        }
        // 针对增值明细行的特殊处理
        if ("10".equals(buyerType)) {
            // 无业务编码
            specialType = "00";
            if (isHsbz) {
                baseInvoice.setHsbz("1");
            }
            if (isChae) {
                baseInvoice.setTaxedtype("2");
                baseInvoice.setDeduction(duction);
            }

            String qsbz = invoiceJson.getString("qsbz");
            String sgfp = invoiceJson.getString("sgfp");
            if (StringUtils.isNotBlank(qsbz) && "4".equals(qsbz)) {
                //成品油
                specialType = "08";
            }
            if (StringUtils.isNotBlank(sgfp) && "2".equals(sgfp)) {
                specialType = "02";
            }

            // sgfp '18' makes the method return null after all parsing. Callers treat that as
            // nothing to store: addInvoice answers with an error, saveAwsInvoice returns false.
            if (StringUtils.isNotBlank(sgfp) && "18".equals(sgfp)) {
                // 不需要入库
                return null;
            }
            baseInvoice.setSpecialtype(specialType);
        }
        return baseInvoice;
    }

    /**
     * Maps a two-digit business code to its E-prefixed special type, for example '04' to 'E04'.
     * Any code not listed, including null and blank, yields '00', which setSpecialFields treats as
     * having no special type.
     */
    private String convertSpecialType(String businessType) {
        if ("01".equals(businessType)) {
            return "E01";
        }
        if ("03".equals(businessType)) {
            return "E03";
        }
        if ("04".equals(businessType)) {
            return "E04";
        }
        if ("05".equals(businessType)) {
            return "E05";
        }
        if ("06".equals(businessType)) {
            return "E06";
        }
        if ("07".equals(businessType)) {
            return "E07";
        }
        if ("08".equals(businessType)) {
            return "E08";
        }
        if ("09".equals(businessType)) {
            return "E09";
        }
        if ("14".equals(businessType)) {
            return "E14";
        }
        if ("16".equals(businessType)) {
            return "E16";
        }
        if ("18".equals(businessType)) {
            return "E18";
        }
        if ("26".equals(businessType)) {
            return "E26";
        }
        if ("27".equals(businessType)) {
            return "E27";
        }
        return "00";
    }

    /**
     * Lenient conversion: null and blank strings give zero, a BigDecimal is returned as is, and
     * anything else is parsed from its string form. An Integer 5 gives 5, while 'abc' is logged
     * and gives zero instead of throwing.
     */
    public static BigDecimal getBigDecimalVal(Object val) {
        if (val == null) {
            return BigDecimal.ZERO;
        }
        if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        }
        if (val instanceof String) {
            if (StringUtils.isBlank(val)) {
                return BigDecimal.ZERO;
            }
        }
        try {
            return new BigDecimal(String.valueOf(val));
        } catch (Exception e) {
            LOGGER.error("转BigDecimal报错", e);
            return BigDecimal.ZERO;
        }
    }

    private static Date getDate(String dateStr) {
        // Parses compact yyyyMMdd dates and returns null for blank input instead of calling
        // DateUtils.
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        return DateUtils.stringToDate(dateStr, "yyyyMMdd");
    }

    /**
     * Maps a source status to the stored one: '0' stays '0', '2' becomes '6', '7' becomes '2', and
     * every other value, null included, becomes '3'.
     */
    public static String matchStatus(String invoiceStatus) {
        if ("0".equals(invoiceStatus)) {
            return invoiceStatus;
        }
        if ("2".equals(invoiceStatus)) {
            return "6";
        }
        if ("7".equals(invoiceStatus)) {
            return "2";
        }
        return "3";
    }

    /**
     * 转换发票类型
     */
    private static String convertRIMInvoiceType(String type) {
        // Unknown codes leave inputType null, and the invoice is then stored without a mapped
        // type.
        String inputType = null;
        // 普票或电票-对应普通发票
        // 1,普通发票;2,专用发票;3,机动车发票;4,二手车发票;5,电子普通发票;6，卷式发票;7,通行费发票;14,清单发票,15,海关增值税缴款专用缴款书
        // 200, 移动发票;201,定额发票
        // 026, 增值税电子普通发票 028, 增值税电子专用发票 004, 二手车统一发票 007, 机动车统一发票 006,二手车销售统一发票
        // 025,  增值税电子普通发票(通行费)
        switch (type) {
            case "1":
            case "15":
                inputType = "026";
                break;
            case "2":
                inputType = "028";
                break;
            case "12":
                inputType = "006";
                break;
            case "4":
                inputType = "004";
                break;
            case "5":
                inputType = "025";
                break;
            case "3":
                inputType = "007";
                break;
            case "26":
            case "72":
                inputType = InvoiceType.ALL_E_NORMAL.getTypeCode();
                break;
            case "27":
                inputType = InvoiceType.ALL_E_SPECIAL.getTypeCode();
                break;
            default:
                break;
        }
        return inputType;
    }

    /**
     * Loads every property of the matching sim_vatinvoice records. Callers use only index 0, so
     * when several records match, which one is treated as current depends on load order.
     */
    private DynamicObject[] queryInvoice(String invoiceCode, String invoiceNo, String invoiceType) {
        return BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                getFilter(invoiceCode, invoiceNo, invoiceType).toArray());
    }

    /**
     * 填充信息，保存至数据库
     *
     * @param baseInvoice 发票信息
     */
    @Override
    public DynamicObject fillInfoAndSave(BaseInvoice baseInvoice, String inputInvoiceType) {
        // Builds a new sim_vatinvoice from the bean and stamps fixed defaults: buyer type '9', the
        // download source, status flags, a fresh orderno and the current date. Derived data
        // follows in order: special row seq, removal of invalid items, remaining red amount,
        // discount, write-off amount and original blue code and number. The base invoice type is
        // set last because both ways of setting it work on the finished record. One record is
        // saved and returned.
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        DynamicObject invoice = DynamicObjectUtil.bean2DynamicObject(baseInvoice, object);
        invoice.set("buyertype", "9");
        // 连电下载数据标识位
        invoice.set("systemsource", SYSTEM_SOURCE_INCOME_DOWNLOAD);
        // 单据状态
        invoice.set("billstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());
        // 下载标志
        invoice.set("downloadflag", "0");
        // 打印标志
        invoice.set("printflag", "0");
        invoice.set("createtime", new Date());
        invoice.set("orderno", UUID.next());
        invoice.set("billdate", new Date());
        invoice.set("issuebillstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());
        invoice.set("ofdstatus", "0");
        // 增加默认值
        invoice.set("issuestatus", "0");
        invoice.set("pushstatus", "4");
        // ISMC 上传状态
        invoice.set("uploadismcstatus", "2");
        // 设置特殊业务明细的序号
        setSpecialSeq(invoice);
        // 过滤发票明细非法数据
        InvoiceUtils.filterOneInvoiceIllegalItems(invoice);
        //保存可红冲金额
        IssueInvoiceService.setBlueInvoiceRemainRedAmount(invoice);
        // 发票折扣信息
        IssueInvoiceService.updateDiscountInfo(invoice);
        //更新已核销金额
        IssueInvoiceService.updateWriteOffAmount(invoice);
        // Fills the original code and number from the remark only when jsonToBaseInvoice found no
        // original number.
        setOriBlueInvoiceData(baseInvoice, invoice);

        LOGGER.info("inputInvoiceType:" + inputInvoiceType);
        // Only the raw toll code TXF takes the cached lookup path. saveAwsInvoice passes null, so
        // it always uses IssueInvoiceService.updateBaseInvoiceType.
        if (TXF.equals(inputInvoiceType)) {
            LOGGER.info("通行费处理");
            updateBaseInvoiceInvoiceType(inputInvoiceType, invoice);
        } else {
            LOGGER.info("非通行费处理");
            IssueInvoiceService.updateBaseInvoiceType(invoice);
        }

        // Saves a one-element array and returns the saved object, which carries the new id that
        // deleteWrongDataAndWriteIssueAmount and the wide-table push rely on.
        return (DynamicObject) SaveServiceHelper.save(new DynamicObject[]{invoice})[0];
    }


    /**
     * Resolves the bd_invoicetype id whose number equals baseCode, cached per code under a fixed
     * key prefix so repeated tolls skip the query. Any failure, such as no matching type, is
     * swallowed and leaves baseinvoicetype unset, but updateTaxOrg still runs.
     */
    public void updateBaseInvoiceInvoiceType(String baseCode, DynamicObject invoice) {
        try {
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            invoice.set("baseinvoicetype", Long.parseLong(id));
            LOGGER.info("updateBaseInvoiceInvoiceTypeNew通行费设置发票类型");
        } catch (Exception e) {
            // 取不到发票类型时忽略
        }
        //更新入账税号
        IssueInvoiceService.updateTaxOrg(invoice);
    }

    private void setOriBlueInvoiceData(BaseInvoice baseInvoice, DynamicObject invoice) {
        // Runs only for red invoices with no original number yet. A remark without the marker
        // followed by a colon leaves both fields unchanged.
        if ("1".equals(baseInvoice.getIssuetype())) {
            if (StringUtils.isBlank(baseInvoice.getOriginalinvoiceno())) {
                String remark = baseInvoice.getRemark();
                int i = remark.indexOf("对应正数发票代码:");
                if (-1 == i) {
                    return;
                }
                int codeIndex = remark.indexOf("对应正数发票代码");
                // The +1 steps over the colon after the marker. For a remark with the marker, a
                // colon, then 1234567890 and a number label followed by 00012345, the code is
                // 1234567890. The second scan starts 10 characters later, skips the label and
                // returns 00012345.
                int startIndex = codeIndex + "对应正数发票代码".length() + 1;
                String invoiceCode = getNumStr(remark, startIndex);
                String invoiceNo = getNumStr(remark, startIndex + invoiceCode.length());
                invoice.set("originalinvoicecode", invoiceCode);
                invoice.set("originalinvoiceno", invoiceNo);
            }
        }
    }

    /**
     * Returns the first run of ASCII digits found from startIndex. It skips leading non-digits and
     * stops at the first non-digit after the run, at the end of the text, or after 100 characters.
     * No digits gives an empty string.
     */
    private static String getNumStr(String source, int startIndex) {
        StringBuilder resultBuilder = new StringBuilder();
        boolean isStart = false;
        int value;
        for (int i = 0; i < 100; i++) {
            if (source.length() <= startIndex) {
                break;
            }
            value = source.charAt(startIndex++);
            if ('0' <= value && value <= '9') {
                isStart = true;
                resultBuilder.append((char) value);
            } else {
                if (isStart) {
                    break;
                }
            }
        }
        return resultBuilder.toString();
    }

    @Override
    public DynamicObject updateLocalInvoiceStatus(BaseInvoice baseInvoice) {
        QFilter filter;
        // 更新本地发票状态
        filter = getFilter(baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno(), baseInvoice.getInvoicetype());
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
        // 本地开票时间为空或为零点时，更新为实际开票时间
        Date issueTime = invoice.getDate("issuetime");
        Date issueTimeNew = baseInvoice.getIssuetime();
        // The stored issue time is replaced only when it is null or exactly midnight and the
        // incoming time is neither. A date-only 00:00 value is thus refined, and a real time is
        // never overwritten.
        if (DateUtils.isNullOrStartOfDay(issueTime) && !DateUtils.isNullOrStartOfDay(issueTimeNew)) {
            invoice.set("issuetime", issueTimeNew);
        }

        if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
            if ("3".equals(baseInvoice.getInvoicestatus())) {
                invoice.set("invoicestatus", baseInvoice.getInvoicestatus());
            }
            // 根据柔性配置来确定部分红冲发票状态
            if ("2".equals(baseInvoice.getInvoicestatus()) && "1".equals(ImcConfigUtil.getValue("updatePartRed", "updatePartRed"))) {
                invoice.set("invoicestatus", baseInvoice.getInvoicestatus());
            }
        } else if ("6".equals(baseInvoice.getInvoicestatus())) {
            invoice.set("invoicestatus", baseInvoice.getInvoicestatus());
        }

        // 当发票状态为自开负发票状态为正常时，需要更新原发票状态
        if ("0".equals(baseInvoice.getInvoicestatus()) && StringUtils.isNotBlank(baseInvoice.getOriginalinvoiceno())) {
            QFilter redfilter = new QFilter("salertaxno", "=", baseInvoice.getSalertaxno()).
                    and("invoicecode", "=", baseInvoice.getOriginalinvoicecode())
                    .and("invoiceno", "=", baseInvoice.getOriginalinvoiceno());
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    "invoicestatus", redfilter.toArray());
            if (blueInvoice != null) {
                blueInvoice.set("invoicestatus", "3");
                SaveServiceHelper.update(blueInvoice);
            }
            invoice.set("invoicestatus", baseInvoice.getInvoicestatus());
        }
        IssueInvoiceService.updateTaxOrg(invoice);
        //更新入库已勾选金额
        IssueInvoiceService.updateWriteOffAmount(invoice);
        SaveServiceHelper.update(invoice);
        return invoice;
    }

    /**
     * 更新发票状态
     * 下载到的发票为红冲票时，更新蓝票的发票状态
     *
     * @param invoice 下载的发票
     */
    @Override
    public void saveBlueInvoiceStatus(DynamicObject invoice) {
        // 判断该条发票是否为正常发票
        if (InvoiceStatus.isNormalInvIncludePartRed(invoice.getString("invoicestatus")) &&
                IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
            // Runs only for red invoices whose status counts as normal, including partially red.
            // The original is looked up with the red invoice's own type, so all-electronic
            // originals match by number alone.
            QFilter allFilter = getFilter(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"), invoice.getString("invoicetype"));
            DynamicObject oriInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",", "invoicestatus", "totalamount"), allFilter.toArray());
            if (oriInvoice == null) {
                return;
            }
            // 账面金额
            BigDecimal redTotalAmount = invoice.getBigDecimal("totalamount");
            BigDecimal blueTotalAmount = oriInvoice.getBigDecimal("totalamount");
            // Only a full offset marks the original '3': red -113.00 against blue 113.00 does, red
            // -50.00 does not. The original is saved in either case, unchanged when partial.
            if (redTotalAmount.abs().compareTo(blueTotalAmount) == 0) {
                oriInvoice.set("invoicestatus", "3");
            }
            SaveServiceHelper.update(oriInvoice);
        }
    }

    /**
     * 根据invoiceType获取查询filter
     */
    private QFilter getFilter(String invoiceCode, String invoiceNo, String invoiceType) {
        QFilter filter;
        // All-electronic invoices are matched by number alone and all others by code plus number,
        // so every lookup in this class follows the same rule.
        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
            // 全电使用号码管控,不使用代码加号码
            filter = new QFilter("invoiceno", "=", invoiceNo);
        } else {
            filter = new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo);
        }
        return filter;
    }

    /**
     * Attaches file links to the invoice with the given number, then counts one more success on
     * the batch log and recomputes the import history status. An unknown invoice number returns
     * success without touching any batch log, and errors are returned as FAIL with the exception
     * message.
     */
    public JSONObject addInvoiceFile(JSONObject inputJson) {
        JSONObject result = new JSONObject();
        if (null == inputJson) {
            result.put("errorCode", ErrorType.EMPTY_PARAM.getCode());
            result.put("description", ErrorType.EMPTY_PARAM.getName());
            return result;
        }
        LOGGER.info("InvoiceAddFile.addInvoiceFileJson:" + inputJson);
        boolean isNeedAfterFileCreate = false;
        try {
            String rpaBatchNo = inputJson.getString("batchNo");
            String invoiceNo = inputJson.getString("invoiceNo");
            QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
            String fields = String.join(",", "ofdstatus", "snapshoturl", "fileurl", "xmlfileurl", "pdffileurl");
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", fields, filter.toArray());
            if (invoices.length == 0) {
                result.put("errorCode", ErrorType.SUCCESS.getCode());
                result.put("description", ErrorType.SUCCESS.getName());
                return result;
            }
            DynamicObject invoice = invoices[0];
            String xmlFile = inputJson.getString("xmlFile");
            String ofdFile = inputJson.getString("ofdFile");
            String pdfFile = inputJson.getString("pdfFile");
            String snapshotFile = inputJson.getString("snapshotFile");
            // Each link is filled only when the stored one is blank, so a link already on file is
            // never replaced by a later push.
            if (StringUtils.isBlank(invoice.getString("fileurl")) && StringUtils.isNotBlank(ofdFile)) {
                invoice.set("fileurl", ofdFile);
            }
            if (StringUtils.isBlank(invoice.getString("xmlfileurl")) && StringUtils.isNotBlank(xmlFile)) {
                invoice.set("xmlfileurl", xmlFile);
            }
            if (StringUtils.isBlank(invoice.getString("pdffileurl")) && StringUtils.isNotBlank(pdfFile)) {
                invoice.set("pdffileurl", pdfFile);
            }
            if (StringUtils.isBlank(invoice.getString("snapshoturl")) && StringUtils.isNotBlank(snapshotFile)) {
                invoice.set("snapshoturl", snapshotFile);
            }
            // 配置的文件类型都齐全时才标记文件已生成
            String fileTypes = ImcConfigUtil.getValue("InvoiceAddFile", "ofdStatusFileTypes");
            // With a configured list, ofdstatus becomes '1' only when every listed kind has a
            // link. The list is matched by substring, so 'pdf,ofd' requires both the PDF link and
            // fileurl. Without a list, fileurl alone decides.
            if (StringUtils.isNotBlank(fileTypes)) {
                boolean isContainsAll = true;
                if (fileTypes.contains("pdf") && StringUtils.isBlank(invoice.getString("pdffileurl"))) {
                    isContainsAll = false;
                }
                if (fileTypes.contains("ofd") && StringUtils.isBlank(invoice.getString("fileurl"))) {
                    isContainsAll = false;
                }
                if (fileTypes.contains("xml") && StringUtils.isBlank(invoice.getString("xmlfileurl"))) {
                    isContainsAll = false;
                }
                if (fileTypes.contains("jpg") && StringUtils.isBlank(invoice.getString("snapshoturl"))) {
                    isContainsAll = false;
                }
                if (isContainsAll) {
                    invoice.set("ofdstatus", "1");
                }
            } else {
                if (StringUtils.isNotBlank(invoice.getString("fileurl"))) {
                    invoice.set("ofdstatus", "1");
                }
            }
            // Saves every loaded record but sets files only on the first one.
            ImcSaveServiceHelper.save(invoices);

            /*
              更新导入的成功总条数和后台标记任务执行是否完成
             */
            QFilter filter1 = new QFilter("rpabatchno", "=", rpaBatchNo);
            DynamicObject[] logs = BusinessDataServiceHelper.load("sim_imp_rim_file",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), filter1.toArray());
            if (logs.length > 0) {
                // Each file push adds exactly one to rpasuccesssize. updateBatchSuccessSize later
                // overwrites this with the cumulative total it receives.
                logs[0].set("rpasuccesssize", logs[0].getInt("rpasuccesssize") + 1);
                ImcSaveServiceHelper.update(logs);
                String historyBillNo = logs[0].getString("impbatchno");

                DynamicObject[] historyObjs = BusinessDataServiceHelper.load("sim_his_inv_data_import",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_his_inv_data_import", true), new QFilter("billno", "=", historyBillNo).toArray());
                // 查找本次导入所有下载下来的发票
                QFilter allLogFilter = new QFilter("impbatchno", "=", historyBillNo);
                DynamicObject[] allImportLogs = BusinessDataServiceHelper.load("sim_imp_rim_file",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), allLogFilter.toArray());

                // Assumes the history bill named by impbatchno exists; a missing one throws here
                // and is reported as FAIL by the catch.
                updateHistoryExcuteStatus(historyObjs[0], allImportLogs);
                ImcSaveServiceHelper.save(historyObjs);
            }
            result.put("errorCode", ErrorType.SUCCESS.getCode());
            result.put("description", ErrorType.SUCCESS.getName());
        } catch (Exception e) {
            LOGGER.error("addInvoiceFileError:" + e.getMessage());
            // 记录日志
            result.put("errorCode", ErrorType.FAIL.getCode());
            result.put("description", e.getMessage());
        }
        return result;
    }

    /**
     * Appends failure reasons to the import history row whose detailtaskno matches the batch log
     * for batchNo. A batchNo with no log returns the success result set at the start; a null input
     * returns EMPTY_PARAM.
     */
    public JSONObject updateRpaFailReason(JSONObject inputJson) {
        JSONObject result = new JSONObject();
        LOGGER.info("InvoiceAddFile.updateRpaFailReason:" + inputJson);
        if (null == inputJson) {
            result.put("errorCode", ErrorType.EMPTY_PARAM.getCode());
            result.put("description", ErrorType.EMPTY_PARAM.getName());
            return result;
        }

        // 通过批次号查询到下载明细行对象，新增错误原因批次号对应到相关明细行中
        try {
            String lockKey = "InvoiceAddServiceImpl.updateRpaFileFailReason";
            // Opens a DLock on a fixed key and a new transaction around the read-modify-write of
            // the history row's reason list.
            try (DLock lock = DLock.create(lockKey)) {
                try (TXHandle h = TX.requiresNew()) {
                    result.put("errorCode", ErrorType.SUCCESS.getCode());
                    result.put("description", ErrorType.SUCCESS.getName());
                    String batchNo = inputJson.getString("batchNo");
                    //新增对象
                    JSONArray failReasons = inputJson.getJSONArray("failReasons");
                    JSONArray newJsonArray = new JSONArray();
                    // Each raw reason is wrapped as an object with a description key, the shape
                    // addItemFailReasons reads.
                    for (Object failReason : failReasons) {
                        JSONObject oneReason = new JSONObject();
                        oneReason.put("description", failReason);
                        newJsonArray.add(oneReason);
                    }
                    failReasons = newJsonArray;
                    //任务批次号对应到明细任务中的批次号
                    QFilter filter = new QFilter("rpabatchno", "=", batchNo);
                    DynamicObject[] importCountLogs = BusinessDataServiceHelper.load("sim_imp_rim_file",
                            PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), filter.toArray());
                    if (importCountLogs.length == 0) {
                        return result;
                    }

                    String historyBillNo = importCountLogs[0].getString("impbatchno");
                    String detailTaskNo = importCountLogs[0].getString("detailtaskno");
                    DynamicObject[] importLog = BusinessDataServiceHelper.load("sim_his_inv_data_import",
                            PropertieUtil.getAllPropertiesSplitByComma("sim_his_inv_data_import", true), new QFilter("billno", "=", historyBillNo).toArray());
                    if (importLog.length > 0) {
                        DynamicObjectCollection items = importLog[0].getDynamicObjectCollection("entryentity");

                        for (DynamicObject item : items) {
                            // 根据分录中的批次号查找失败明细
                            String detailBatchNo = item.getString("detailtaskno");
                            // Only the first row whose detailtaskno equals the log's is updated;
                            // the loop then stops.
                            if (!Objects.equals(detailTaskNo, detailBatchNo)) {
                                continue;
                            }
                            // 新增分录中字段原因
                            addItemFailReasons(failReasons, item);
                            break;
                        }
                    }

                    ImcSaveServiceHelper.update(importLog);
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // 记录日志
            result.put("errorCode", ErrorType.FAIL.getCode());
            result.put("description", e.getMessage());
        }
        return result;
    }

    /**
     * 将失败原因添加到detailfailreason_tag字段中
     *
     * @param failInvoices 失败原因
     * @param item 明细行
     */
    public Set<String> addItemFailReasons(JSONArray failInvoices, DynamicObject item) {
        // Merges new descriptions into the JSON array stored in detailfailreason_tag, dropping
        // duplicates through a HashSet, and marks the row failed.
        Set<String> currentQueryFailReason = new HashSet<>();
        if (null == failInvoices) {
            return currentQueryFailReason;
        }
        String oldFailReason = item.getString("detailfailreason_tag");
        HashSet<Object> allFailReason = new HashSet<>();
        if (StringUtils.isNotBlank(oldFailReason)) {
            JSONArray jsonArray = JSONObject.parseArray(oldFailReason);
            if (null != jsonArray) {
                allFailReason.addAll(jsonArray);
            }
        }
        for (Object failInvoice : failInvoices) {
            JSONObject json = (JSONObject) failInvoice;
            String description = json.getString("description");
            currentQueryFailReason.add(description);
            // The merge stops once the stored set holds more than 10 entries, so it keeps at most
            // 11. With 11 stored and three new reasons, the first new one is counted in the
            // returned set and the loop then breaks, so none are stored.
            if (allFailReason.size() > 10) {
                break;
            }
            allFailReason.add(description);
        }
        // Rewritten as a JSON array even when nothing new was added; HashSet order means the
        // stored order is not the arrival order.
        item.set("detailfailreason_tag", JSONObject.toJSONString(allFailReason));
        // 执行失败
        item.set("detailfailreason", ErrorType.FAIL.getName());
        return currentQueryFailReason;
    }

    /**
     * Records a cumulative success count for a batch log and marks its sub-batch finished. It then
     * recomputes the history status under the lock, with the same key and transaction pattern as
     * updateRpaFailReason.
     */
    public JSONObject updateBatchSuccessSize(JSONObject inputJson) {
        JSONObject result = new JSONObject();
        try {
            if (null == inputJson) {
                result.put("errorCode", ErrorType.EMPTY_PARAM.getCode());
                result.put("description", ErrorType.EMPTY_PARAM.getName());
                return result;
            }
            // 任务加锁，不允许并发处理导入任务
            String lockKey = "InvoiceAddServiceImpl.updateSimFileBatchSuccessSize";
            try (DLock lock = DLock.create(lockKey)) {
                try (TXHandle tx = TX.requiresNew()) {
                    LOGGER.info("InvoiceAddFile.updateBatchSuccessSizeParam:" + inputJson);
                    // 推送过来的为总的成功条数，所以这里要与上一次统计的张数进行判断
                    String batchNo = inputJson.getString("batchNo");
                    // successNum is the running total the sender has reached, not an increment, so
                    // it is compared with the stored total instead of added to it.
                    int successNum = inputJson.getInteger("successNum");
                    // 查询总批次数据进行本次导入总条数的更新
                    QFilter filter = new QFilter("rpabatchno", "=", batchNo);
                    DynamicObject[] importCountLogs = BusinessDataServiceHelper.load("sim_imp_rim_file",
                            PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), filter.toArray());
                    if (importCountLogs.length <= 0) {
                        result.put("errorCode", ErrorType.SUCCESS.getCode());
                        result.put("description", ErrorType.SUCCESS.getName());
                        return result;
                    }
                    // 获取已经统计过的张数
                    int oldSuccessSize = importCountLogs[0].getInt("rpasuccesssize");
                    // 获取本次导入的批次号
                    String importBatchNo = importCountLogs[0].getString("impbatchno");
                    // 获取业务子批次的任务号
                    String detailTaskNo = importCountLogs[0].getString("detailtaskno");
                    // 推送的总条数小于原有的总条数，这一条推送可以直接返回添加过程为成功
                    if (successNum < oldSuccessSize) {
                        result.put("errorCode", ErrorType.SUCCESS.getCode());
                        result.put("description", ErrorType.SUCCESS.getName());
                        return result;
                    }
                    // Setting finish and rowcomplete to '1' is what lets updateHistoryExcuteStatus
                    // treat this sub-batch as both finished and complete.
                    importCountLogs[0].set("rpasuccesssize", successNum);
                    // 流程执行完成
                    importCountLogs[0].set("finish", "1");
                    // 当前子批次是否执行完成
                    importCountLogs[0].set("rowcomplete", "1");

                    ImcSaveServiceHelper.update(importCountLogs);

                    // Waits up to 30000 ms for the lock before recomputing history. If the lock is
                    // not obtained, a FAIL message is returned, although the count saved above
                    // stays in the same transaction.
                    if (lock.tryLock(30000L)) {
                        // 更新前端下载历史对象的执行状态
                        DynamicObject[] historys = BusinessDataServiceHelper.load("sim_his_inv_data_import",
                                PropertieUtil.getAllPropertiesSplitByComma("sim_his_inv_data_import", true), new QFilter("billno", "=", importBatchNo).toArray());

                        if (historys.length > 0) {

                            // 查找本次导入所有下载下来的发票
                            QFilter allLogFilter = new QFilter("impbatchno", "=", importBatchNo);
                            DynamicObject[] allImportLogs = BusinessDataServiceHelper.load("sim_imp_rim_file",
                                    PropertieUtil.getAllPropertiesSplitByComma("sim_imp_rim_file", true), allLogFilter.toArray());

                            // Saves every batch log as well as the history, because
                            // isCurrentRowAllFinish writes row totals onto the history rows from
                            // these logs.
                            updateHistoryExcuteStatus(historys[0], allImportLogs);
                            // 保存各个单据
                            ImcSaveServiceHelper.save(allImportLogs);
                            ImcSaveServiceHelper.save(historys);
                        }
                        result.put("errorCode", ErrorType.SUCCESS.getCode());
                        result.put("description", ErrorType.SUCCESS.getName());
                        return result;
                    }
                    // Reached only when tryLock timed out, and reports that another request is
                    // writing counts.
                    result.put("errorCode", ErrorType.FAIL.getCode());
                    result.put("description", ResManager.loadKDString("有其他请求正在写入更新条数，未获取到锁导致失败", "InvoiceAddServiceImpl_3", "imc-sim-common", new Object[0]));
                    return result;
                }
            }
        } catch (Exception e) {
            LOGGER.error("updateBatchSuccessSizeError:" + e.getMessage(), e);
            result.put("errorCode", ErrorType.FAIL.getCode());
            result.put("description", e.getMessage());
        }
        return result;
    }

    /**
     * 更新导入头的执行信息，以及更新发票总数（错票也需要计入总数）
     *
     * @param dynamicObject 导入历史单据
     * @param allImportLogs 本次导入的所有下载记录
     */
    public void updateHistoryExcuteStatus(DynamicObject dynamicObject, DynamicObject[] allImportLogs) {
        // Recomputes each history row's totals and status from the batch logs, then derives the
        // header status. The helper order matters, because isCurrentRowAllFinish writes
        // detailtotalnum and detailsuccessnum that are read right after.
        DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("entryentity");

        boolean isAllSuccess = true;
        boolean isProcessing = false;
        boolean isAllFail = true;
        // 需要重新统计总张数，请求会重复
        int countTotalNum = 0;
        int countSuccessNum = 0;
        for (DynamicObject item : items) {
            String detailTaskNo = item.getString("detailtaskno");
            // 是否所有的子批次请求都执行完成
            boolean isAllInvokeRim = isCurrentRowAllFinish(item, allImportLogs, detailTaskNo);
            // 这一行是否请求报错
            boolean isInvokeFail = isCurrentRowInvokeFail(item, allImportLogs, detailTaskNo);
            // 当前行下载是否完成
            boolean currentRowComplete = isCurrentRowAllComplete(item, allImportLogs, detailTaskNo);

            // The header totals are rebuilt from scratch on every call, because pushes can repeat
            // and must not be counted twice.
            int totalNum = item.getInt("detailtotalnum");
            countTotalNum += totalNum;
            int successNum = item.getInt("detailsuccessnum");
            countSuccessNum += successNum;

            if (isAllInvokeRim) {
                // For a finished row the status is '4' when all invoices succeeded and no log
                // failed. It is '3' when some succeeded and the row is complete, '5' when complete
                // with none, and '2' otherwise. Example: 80 total and 80 success gives '4'; 80 and
                // 30 with rowcomplete '1' gives '3'.
                if (totalNum == successNum && !isInvokeFail) {
                    item.set("detailexecutionstatus", "4");
                } else if (successNum > 0 && currentRowComplete) {
                    item.set("detailexecutionstatus", "3");
                } else if (currentRowComplete) {
                    item.set("detailexecutionstatus", "5");
                } else {
                    item.set("detailexecutionstatus", "2");
                    isProcessing = true;
                }

                // Only finished rows update the all-success and all-fail flags, but any unfinished
                // row forces processing, so the header still reads '2'.
                isAllSuccess = isAllSuccess && "4".equals(item.getString("detailexecutionstatus"));
                isAllFail = isAllFail && "5".equals(item.getString("detailexecutionstatus"));
            } else {
                isProcessing = true;
            }
            // A fully successful row loses any earlier failure reasons.
            if ("4".equals(item.get("detailexecutionstatus"))) {
                item.set("detailfailreason", null);
                item.set("detailfailreason_tag", null);
            }
        }
        // Header priority is processing, then all success, then all failure, then mixed. Rows '4'
        // and '5' together give '3'. An empty row list leaves the flags at their start values and
        // gives '4'.
        if (isProcessing) {
            dynamicObject.set("executionstatus", "2");
        } else if (isAllSuccess) {
            dynamicObject.set("executionstatus", "4");
        } else if (isAllFail) {
            dynamicObject.set("executionstatus", "5");
        } else {
            dynamicObject.set("executionstatus", "3");
        }
        dynamicObject.set("totalnum", countTotalNum);
        dynamicObject.set("successnum", countSuccessNum);
    }

    /**
     * 这一行是否请求中存在错误
     */
    private boolean isCurrentRowInvokeFail(DynamicObject item, DynamicObject[] allImportLogs, String detailTaskNo) {
        // True when any log for this sub-batch has finish '2'. Logs for other sub-batches are
        // ignored.
        if (allImportLogs.length == 0) {
            return false;
        }
        for (DynamicObject allImportLog : allImportLogs) {
            // 获取子批次号
            String logDetailTaskNo = allImportLog.getString("detailtaskno");
            String finishStatus = allImportLog.getString("finish");
            if (Objects.equals(detailTaskNo, logDetailTaskNo) && "2".equals(finishStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 这一行下载是否完成，跟finish状态不同的是，完成并不意味着下载成功
     */
    private boolean isCurrentRowAllComplete(DynamicObject item, DynamicObject[] allImportLogs, String detailTaskNo) {
        // Starts true and turns false if any log for this sub-batch lacks rowcomplete '1', so a
        // sub-batch with no logs counts as complete.
        boolean isComplete = true;
        for (DynamicObject allImportLog : allImportLogs) {
            String logDetailTaskNo = allImportLog.getString("detailtaskno");
            String rowComplete = allImportLog.getString("rowcomplete");

            if (Objects.equals(detailTaskNo, logDetailTaskNo) && !"1".equals(rowComplete)) {
                isComplete = false;
            }
        }
        return isComplete;
    }

    /**
     * 这一行数据是否所有子批次请求都执行完成，同时汇总该行的总张数和成功张数
     */
    private boolean isCurrentRowAllFinish(DynamicObject item, DynamicObject[] allImportLogs, String detailTaskNo) {
        // Sums expected and successful counts over every log of this sub-batch and writes them
        // onto the row. It reports finished if at least one such log has finish '1' or '2'; no
        // logs at all returns false and leaves the row unchanged.
        if (allImportLogs.length == 0) {
            return false;
        }
        int rowTotalNum = 0;
        int rowTotalSuccessNum = 0;
        boolean isFinished = false;
        for (DynamicObject allImportLog : allImportLogs) {
            // 获取子批次号
            String logDetailTaskNo = allImportLog.getString("detailtaskno");
            String finishStatus = allImportLog.getString("finish");
            if (Objects.equals(detailTaskNo, logDetailTaskNo)) {
                if ("1".equals(finishStatus) || "2".equals(finishStatus)) {
                    isFinished = true;
                }
                rowTotalNum += allImportLog.getInt("beforerpasize");
                rowTotalSuccessNum += allImportLog.getInt("rpasuccesssize");
            }
        }
        // Success is capped at the total. Logs of 50/48 and 30/35 give 80 and 83, and the stored
        // success becomes 80.
        item.set("detailtotalnum", rowTotalNum);
        item.set("detailsuccessnum", rowTotalSuccessNum);

        // 成功张数不超过总张数
        if (rowTotalSuccessNum > rowTotalNum) {
            item.set("detailsuccessnum", rowTotalNum);
        }
        return isFinished;
    }

    /**
     * 设置特殊业务明细的序号
     */
    private void setSpecialSeq(DynamicObject invoice) {
        // Numbers the rows of the special collection chosen by specialtype from 1. A null
        // specialtype makes the switch throw, and the catch absorbs it along with any other error,
        // leaving the rows unnumbered.
        try {
            switch (invoice.getString("specialtype")) {
                case "E04":
                    DynamicObjectCollection freightItems = invoice.getDynamicObjectCollection("freights");
                    IntStream.range(0, freightItems.size()).forEach(i -> freightItems.get(i).set("seq",(i+1)));
                    break;
                case "E05":
                    DynamicObjectCollection estateItems = invoice.getDynamicObjectCollection("estatesales");
                    IntStream.range(0, estateItems.size()).forEach(i -> estateItems.get(i).set("seq", (i + 1)));
                    break;
                case "E06":
                    DynamicObjectCollection leaseItems = invoice.getDynamicObjectCollection("estatesales");
                    IntStream.range(0, leaseItems.size()).forEach(i -> leaseItems.get(i).set("seq",(i+1)));
                    break;
                case "E07":
                    DynamicObjectCollection vehicleVesselCollection = invoice.getDynamicObjectCollection("vehichevesselships");
                    IntStream.range(0, vehicleVesselCollection.size()).forEach(i -> vehicleVesselCollection.get(i).set("seq",(i+1)));
                    break;
                case "E09":
                    DynamicObjectCollection travelerItems = invoice.getDynamicObjectCollection("travelers");
                    IntStream.range(0, travelerItems.size()).forEach(i -> travelerItems.get(i).set("seq",(i+1)));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // 序号设置失败时忽略
        }
    }
}
