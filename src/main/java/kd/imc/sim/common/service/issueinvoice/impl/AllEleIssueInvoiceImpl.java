/*
 * Turns a pending invoice entity into a request for the electronic invoice service platform, posts
 * it, and writes the result back onto the entity. issue first hands direct-channel sellers to
 * AllEleLqIssueInvoiceImpl. It then cuts or rejects over-long remark and specification text and
 * picks one of three builders: motor vehicle, used car, or the general static buildIssueInvoide,
 * which also accepts red confirm bill entities. The general builder runs a chain of static helpers
 * for red-confirm lookup, deductions, display flags, special business types, extra fields, address
 * splitting and coal data, and several of them load the matching blue invoice when the amount is
 * negative. Many helpers both fill the request and change the source entity, so the entity the
 * caller holds afterwards differs from the one it passed in.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.VatInvoice;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.table.AllEDeductionConstant;
import kd.imc.bdm.common.constant.table.BdmIssueInvSettingConstant;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.enums.AllEPrivilegeTypeEnum;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.IssueInvSettingHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.dto.allele.issue.AllEleCoalQualityRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateLeaseInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateSaleCoBuyerInfoReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateSaleInfoReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleExtraDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleInpatientMedicalInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueBuildInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueDeductionRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueFreightRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueItemRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueResponseDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueTravelerRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleOutpatientMedicalInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleTractorReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleUsedCarRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleVehicleReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleVehicleVesselTaxRequestDTO;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.service.InvoiceCheckService;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 数电票开票
 */
public class AllEleIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

    /**
     * Config type that ImcConfigUtil resolves with keys of the form goods code, "|", deduction
     * item; it is read only in setDedutionList to find a deduction item code.
     */
    private static final String DEDUCTION_ITEM_CODE_CONFIG_TYPE = "DEDUCTION_ITEM_CODE_MAP";

    /**
     * The entity is accepted when any of four checks matches: all-electronic invoice type,
     * electronic-paper flag, all-electronic vehicle type, or used-car type. Evaluation stops at
     * the first match.
     */
    @Override
    public boolean support(DynamicObject invoice) {
        return InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))
                || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))
                || InvoiceUtils.isAllEVehicleInv(invoice.getString("invoicetype"))
                || InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype"));
    }

    /**
     * Runs one issuance in this order: channel routing, the pre-assigned number guard, length
     * handling, issuesource, request building, the combined-org recheck, the post, the
     * privilege-name rewrite, and result mapping. A successful post returns SUBMITED rather than a
     * final success code.
     */
    @Override
    public MsgResponse issue(DynamicObject invoice) {
        String invoiceType = invoice.getString("invoicetype");
        // Both routing branches need the seller tax number to be on the direct channel. The first
        // takes every type except vehicle and used-car invoices. The second also routes
        // ALL_E_VEHICLE_NORMAL_ELE there, so other vehicle types and all used-car invoices
        // continue to the platform path below.
        if (EnterpriseHelper.isDirectLqptChannel(invoice.getString("salertaxno"))
                && !InvoiceUtils.isVehicleInvoice(invoiceType)
                && !InvoiceUtils.isUsedCarInvoice(invoiceType)) {
            //乐企平台专数电开具
            return new AllEleLqIssueInvoiceImpl().issue(invoice);
        } else if (EnterpriseHelper.isDirectLqptChannel(invoice.getString("salertaxno"))
                && InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoiceType)){
            //专数电开具-机动车类型
            return new AllEleLqIssueInvoiceImpl().issue(invoice);
        }
        //(约束1：带预赋码的发票，不能使用电子底账开具)
        if (StringUtils.isNotBlank(invoice.getString("invoiceno")) && "13".equals(invoice.getString("issuesource"))) {
            // This guard runs before anything is changed, so a rejected entity keeps its original
            // remark, specification and issuesource.
            return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("当前“待开发票”已使用“乐企通道”进行“发票预赋码”，不能切换使用“电子发票服务平台”进行开具。", "AllEleIssueInvoiceImpl_0", "imc-sim-common", new Object[]{}));
        }

        //2.1 备注长度超过200，根据切割备注组织开关进行（自动切割 or 开票限制），超过200，一刀切。
        String remark = invoice.getString("remark");
        // String.valueOf turns a null remark into the four-character text "null", so a null remark
        // never reaches the cut-or-check branch. Only text longer than 200 characters does.
        if (String.valueOf(remark).length() > 200) {
            // The org switch chooses between cutting the text to 200 characters with cutRemarkChar
            // and passing it to checkLen, which checks it against the 200 limit with the standard
            // length message.
            boolean isCutRemark = InvoiceUtils.isCutRemark(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
            if (isCutRemark) {
                //切割备注
                remark = InvoiceUtils.cutRemarkChar(remark, 200);
            } else {
                //开票限制
                InvoiceCheckService.checkLen(remark, 200, String.format(InvoiceCheckService.LEN_ERR_MSG_TEMPLATE, "备注", 200));
            }
            // The builders read the remark from the entity through bean mapping, not from this
            // local variable, so the write-back is what gets the cut text into the request.
            invoice.set("remark", remark);
        }

        //2.2 规格型号，根据切割规格型号组织开关进行（自动切割 or 开票限制），超过40，一刀切
        if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            DynamicObjectCollection itemObjectCollection = invoice.getDynamicObjectCollection("items");
            boolean iscutSpec = InvoiceUtils.isCutSpecification(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
            for (int rowIndex = 0; rowIndex < itemObjectCollection.size(); rowIndex++) {
                DynamicObject item = itemObjectCollection.get(rowIndex);
                String spec = item.getString("specification");
                // A specification of, say, 41 characters is cut to 40 when the org allows cutting.
                // Otherwise the whole issue fails with a MsgException at the first over-long row.
                if (StringUtils.isNotBlank(spec) && String.valueOf(spec).length() > 40) {
                    if (iscutSpec) {
                        item.set("specification", InvoiceUtils.cutSpecificationChar(spec, 40));
                    } else {
                        throw new MsgException(String.format(InvoiceCheckService.LEN_ERR_MSG_TEMPLATE, "规格型号", 40));
                    }
                }
            }

        }
        // Set before the request is built and before the response is handled. A successful
        // combined-org post later replaces it with "14".
        invoice.set("issuesource", "12");//发票来源-电子底账
        AllEleIssueRequestDTO eleIssue;
        // The vehicle check comes first, so a type matching both the vehicle and used-car helpers
        // would be built as a vehicle request.
        if (InvoiceUtils.isAllEVehicleInv(invoiceType)) {
            eleIssue = buildVehicleIssueRequestDto(invoice);
            if (null == eleIssue) {
                return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("转换rpa开票对象异常", "AllEleIssueInvoiceImpl_17", "imc-sim-common", new Object[]{}));
            }
        } else if (InvoiceUtils.isUsedCarInvoice(invoiceType)) {  // 二手车开票
            eleIssue = buildUsedCarIssueRequestDto(invoice);
            if (null == eleIssue) {
                return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("转换rpa开票对象异常", "AllEleIssueInvoiceImpl_17", "imc-sim-common", new Object[]{}));
            }
        } else {
            // All other types, including ordinary all-electronic and electronic-paper invoices,
            // use the shared static builder, which reads items, extras and special-type data from
            // the entity.
            eleIssue = buildIssueInvoide(invoice);
        }

        //乐企组织开票前重做一次校验
        long org = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        // For combined orgs, the base rule check runs again on the entity as it now stands, after
        // cutting and builder side effects. The request is marked with channel "2", which later
        // decides how the response is stored.
        if (EnterpriseHelper.isLeqiCombineOrg(org)) {
            InvoiceCheckService.checkBaseRule(invoice);
            eleIssue.setChannelType("2");
        }
        // The full request is logged as JSON before the post, keyed by order number, and only when
        // info logging is on.
        if (log.isInfoEnabled()) {
            log.info(String.format("数电票流水号[%s]开票请求数据[%s]", invoice.getString("orderno"), JSONObject.toJSONString(eleIssue)));
        }
        String taxNo = invoice.getString("salertaxno");
        // Used-car requests are posted under the issuing party's tax number, matching the seller
        // fields the used-car builder took from the issue* fields. All other types post under
        // salertaxno.
        if (InvoiceUtils.isUsedCarInvoice(invoiceType)) taxNo = invoice.getString("issuetaxno");  // 二手车以开票方税号请求
        AllEleResponseDTO<AllEleIssueResponseDTO> response = AllEleServiceHelper.doPost(taxNo, eleIssue, AllEleIssueResponseDTO.class);
        if (log.isInfoEnabled()) {
            log.info(String.format("数电票流水号[%s]开票返回数据[%s]", invoice.getString("orderno"), JSONObject.toJSONString(response)));
        }
        // This runs whether or not the post succeeded, and after the request was serialized. The
        // request therefore carried the privilege code, while the entity ends up holding its
        // display name.
        warpAllEPrivilegeType(invoice);
        if (response.getSuccess()) {
            MsgResponse msgResponse = new MsgResponse();
            // A successful response is reported as SUBMITED, and the response's serial number is
            // stored as govorderno.
            msgResponse.setErrorCode(ErrorType.SUBMITED.getCode());
            invoice.set("govorderno", response.getData().getSerialNo());
            String issueChannel = "rpa";
            // For channel "2", the batch number replaces the serial number as govorderno, the
            // source becomes "14", and warpResponseData gets "lq_combine" instead of "rpa".
            if ("2".equals(eleIssue.getChannelType())) {
                invoice.set("issuesource", "14");
                invoice.set("govorderno", response.getData().getBatchNo());
                issueChannel = "lq_combine";
            }
            warpResponseData(invoice, msgResponse, issueChannel);
            return msgResponse;
        } else {
            // Platform failures pass through as the response's errcode and description. The entity
            // still carries every change made above, including cut text and privilege names.
            return MsgResponse.valueOfError(response.getErrcode(), response.getDescription());
        }
    }

    /**
     * @param invoice 开具对象
     * @return 构造二手车开票请求对象
     */
    private AllEleIssueRequestDTO buildUsedCarIssueRequestDto(DynamicObject invoice) {
        // Both beans are filled from the same entity by field mapping. The header bean then has
        // its used-car list, item line and seller fields overwritten below, so values set later in
        // this method replace mapped ones.
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueRequestDTO.class, invoice);
        AllEleUsedCarRequestDTO usedCarInfo = DynamicObjectUtil.dynamicObject2Bean(AllEleUsedCarRequestDTO.class, invoice);
        // 卖家个人的信息
        String salerProperty = invoice.getString("salerproperty");
        // Seller property "1" marks a personal seller. Only then are nationality, ID type and ID
        // number copied, with salertaxno used as the ID number. A missing nation record gives an
        // empty nationality rather than null.
        if ("1".equals(salerProperty)) {
            DynamicObject nation = invoice.getDynamicObject("nation");
            String nationality = "";
            if (null != nation) { // 有可能为空
                nationality = nation.getString("number");
            }
            usedCarInfo.setSellerPersonalNationality(nationality);
            usedCarInfo.setSellerPersonalIdType(invoice.getString("cardtype"));
            usedCarInfo.setSellerPersonalIdCard(invoice.getString("salertaxno"));
        }
        // 买家个人的信息 issueway '0'为常规开票, 1为二手车差额
        if ("0".equals(invoice.getString("issueway"))) {
            // Buyer personal details are sent only when issueway is "0". For issueway "1" they are
            // skipped even when buyerproperty is "1".
            String buyerProperty = invoice.getString("buyerproperty");
            if ("1".equals(buyerProperty)) {
                DynamicObject nation = invoice.getDynamicObject("buyernation");
                String nationality = "";
                if (null != nation) {
                    nationality = nation.getString("number");
                }
                usedCarInfo.setPersonalNationality(nationality);
                usedCarInfo.setPersonalIdType(invoice.getString("buyercardtype"));
                usedCarInfo.setPersonalIdCard(invoice.getString("buyertaxno"));
            }
        }
        // 填充公共部分
        issueInvoice.setCardType("");
        issueInvoice.setBuyerFixedTelephone(invoice.getString("buyerphone"));
        // The list is attached to the request before its single element is added. Because the
        // request holds this same list instance, the element added afterwards is still sent.
        ArrayList<AllEleUsedCarRequestDTO> usedCarList = new ArrayList<>();
        issueInvoice.setUsedCar(usedCarList);
        // 填充个人的信息
        usedCarList.add(usedCarInfo);
        issueInvoice.setAccount(invoice.getString("account"));
        // Tax flag 0 is set on every request built in this file, in all three builders.
        issueInvoice.setTaxFlag(0);
        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        // 全电票为"84"，纸票为"13"
        if (InvoiceUtils.isAllEPapperUsedCarInvoice(invoice.getString("invoicetype"))) {
            // Paper used-car invoices send type "13" with paper type 2. The electronic branch
            // sends "84" and leaves paperInvoiceType at whatever the bean mapping produced.
            issueInvoice.setPaperInvoiceType(2);
            issueInvoice.setInvoiceType("13");
        } else {
            issueInvoice.setInvoiceType("84");
        }
        // Buyer property "1" gives "Y", and "0" or "2" give "N". A blank value or any other value
        // leaves the flag as mapped. The seller flag below follows the same rule.
        String buyerProperty = invoice.getString("buyerproperty");
        if (StringUtils.isNotBlank(buyerProperty)) {
            if ("1".equalsIgnoreCase(buyerProperty)) {
                issueInvoice.setNaturalPersonFlag("Y");
            } else if ("0".equalsIgnoreCase(buyerProperty) || "2".equalsIgnoreCase(buyerProperty)) {
                issueInvoice.setNaturalPersonFlag("N");
            }
        }
        if (StringUtils.isNotBlank(salerProperty)) {
            if ("1".equalsIgnoreCase(salerProperty)) {
                issueInvoice.setSalerNaturalPersonFlag("Y");
            } else if ("0".equalsIgnoreCase(salerProperty) || "2".equalsIgnoreCase(salerProperty)) {
                issueInvoice.setSalerNaturalPersonFlag("N");
            }
        }
        // businessType!!!!!!!  51:二手车正常代开票   52:二手车差额征税代开票（不用显示金额和代开票人） 必须正确填写
        if ("1".equals(invoice.getString("issueway"))) issueInvoice.setBusinessType("52");
        else issueInvoice.setBusinessType("51");
        // 设置发票 退票属性
        issueInvoice.setType(Integer.parseInt(invoice.getString("issuetype")));
        issueInvoice.setInvoiceCopyType("");
        // ！！！销售方字段
        issueInvoice.setSalerName(invoice.getString("issuename"));
        // Seller identity here comes from the issue* fields, not the saler* ones, so the request
        // names the issuing party; salertaxno was already used above as a personal seller's ID
        // number.
        issueInvoice.setSalerTaxNo(invoice.getString("issuetaxno"));
        issueInvoice.setSalerCardName(invoice.getString("issuebankname"));  // 销开户账名称
        issueInvoice.setSalerCardNumber(invoice.getString("issuebankaccount")); //销开户账号
        issueInvoice.setSalerAddress(invoice.getString("issueaddress")); // 销售方真实地址
        issueInvoice.setSalerPhone(invoice.getString("issuephone")); // 销售方真实电话
        // Red used-car invoices carry the confirm bill number from infocode and the original
        // invoice code and number. fillRedConfirmNumber then resolves that bill number, and it
        // does so only when invoiceamount is negative.
        if ("1".equals(invoice.getString("issuetype"))) {
            issueInvoice.setRedConfirmBillNo(invoice.getString("infocode"));
            issueInvoice.setOriginalInvoiceNo(invoice.getString("originalinvoiceno"));
            issueInvoice.setOriginalInvoiceCode(invoice.getString("originalinvoicecode"));
            fillRedConfirmNumber(invoice, issueInvoice);
        }
        // 处理明细信息
        List<AllEleIssueItemRequestDTO> items = new ArrayList<>();
        // Exactly one item line is sent, built from header fields rather than from an items
        // collection.
        issueInvoice.setItems(items);
        AllEleIssueItemRequestDTO item = new AllEleIssueItemRequestDTO();
        items.add(item);
        // 增加税收分类编码
        String goodsCode = invoice.getString("goodscode");
        // A goods code with no tax class record aborts the build with KDBizException. Otherwise
        // the record's simple name forms the goods name: simple name "A" and vehicle type "B" give
        // "*A*B".
        DynamicObject taxClassCode = TaxClassCodeCheckHelper.geTaxCode(goodsCode);
        if (null == taxClassCode) {
            throw new KDBizException(String.format(ResManager.loadKDString("未查询到：%s的税收分类编码。", "AllEleIssueInvoiceImpl_15", "imc-sim-common", new Object[]{}), goodsCode));
        }
        String simpleName = taxClassCode.getString("simplename");
        String goodsName = "*" + simpleName + "*" + invoice.getString("vehicletype");
        item.setGoodsName(goodsName);
        item.setDiscountType("0");
        item.setGoodsCode(invoice.getString("goodscode"));

        item.setDetailAmount(invoice.getBigDecimal("invoiceamount"));
        item.setTaxAmount(invoice.getBigDecimal("totalamount"));
        item.setTaxAmount(invoice.getBigDecimal("totaltax"));
        item.setTaxRate(new BigDecimal(invoice.getString("taxrate"))); // 关键 需要转一下
        // A blank taxpremark becomes "0", so the preferential policy is never sent blank.
        String preferentialPolicy = StringUtils.isBlank(invoice.getString("taxpremark")) ? "0" : invoice.getString("taxpremark");
        item.setPreferentialPolicy(preferentialPolicy);
        item.setVatException(invoice.getString("zzstsgl"));
        item.setSpecModel(invoice.getString("vehicleidcode")); // --- 关键 车辆识别代码填这里
        // 返回请求数据
        return issueInvoice;
    }


    /**
     * Builds a single-item motor-vehicle request from header fields. It mirrors the used-car
     * builder but uses business type "14", saler* seller fields, invoice type "12" or "83", and a
     * buyer-side natural-person block.
     */
    private AllEleIssueRequestDTO buildVehicleIssueRequestDto(DynamicObject invoice) {
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueRequestDTO.class, invoice);
        AllEleVehicleReqeustDTO vehicleInfo = DynamicObjectUtil.dynamicObject2Bean(AllEleVehicleReqeustDTO.class, invoice);
        issueInvoice.setMotorVehicle(vehicleInfo);

        // When config sim_vatinvoice_vehicles/nameOvrrideType is "1", a non-blank vehiclename
        // replaces the vehicle type set by bean mapping. Any other config value keeps the mapped
        // type.
        if ("1".equals(ImcConfigUtil.getValue("sim_vatinvoice_vehicles", "nameOvrrideType")) && StringUtils.isNotBlank(invoice.getString("vehiclename"))) {
            vehicleInfo.setVehicleType(invoice.getString("vehiclename"));
        }

        // 处理日期
        if (invoice.getDate("mfgImportDate") != null) {
            // The date is formatted only when present, so a missing manufacture or import date
            // leaves whatever the mapping produced.
            vehicleInfo.setManufactureOrImportDate(DateUtils.format(invoice.getDate("mfgImportDate"), "yyyy-MM-dd"));
        }

        issueInvoice.setAccount(invoice.getString("account"));
        issueInvoice.setTaxFlag(0);
        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());

        // The mapped copy type is kept only for paper vehicle invoices, which also get paper type
        // 2 and type "12". Electronic ones clear it and send "83".
        issueInvoice.setInvoiceCopyType(invoice.getString("invoicecopytype"));
        if (InvoiceUtils.isAllEPaperVehicleInvoice(invoice.getString("invoicetype"))) {
            issueInvoice.setPaperInvoiceType(2);
            issueInvoice.setInvoiceType("12");
        } else {
            issueInvoice.setInvoiceCopyType("");
            issueInvoice.setInvoiceType("83");
        }

        // 业务来源
        issueInvoice.setBusinessType("14");
        // Integer.parseInt needs issuetype to hold digits. A blank or non-numeric value throws
        // NumberFormatException and the build stops here.
        issueInvoice.setType(Integer.parseInt(invoice.getString("issuetype")));

        // 字段映射
        issueInvoice.setCardType(invoice.getString("buyercardtype"));
        issueInvoice.setBuyerFixedTelephone(invoice.getString("buyerphone"));
        issueInvoice.setSalerCardName(invoice.getString("salerbankname"));
        issueInvoice.setSalerCardNumber(invoice.getString("saleraccount"));
        issueInvoice.setSalerAddress(invoice.getString("saleraddress"));
        issueInvoice.setSalerPhone(invoice.getString("salerphone"));
        // Red vehicle invoices carry the confirm bill number and the original invoice. The confirm
        // bill is then looked up only if invoiceamount is negative, and a missing bill aborts with
        // MsgException.
        if ("1".equals(invoice.getString("issuetype"))) {
            issueInvoice.setRedConfirmBillNo(invoice.getString("infocode"));
            issueInvoice.setOriginalInvoiceNo(invoice.getString("originalinvoiceno"));
            issueInvoice.setOriginalInvoiceCode(invoice.getString("originalinvoicecode"));
            fillRedConfirmNumber(invoice, issueInvoice);
        }

        // 受票方
        String buyerProperty = invoice.getString("buyerproperty");
        // Natural-person buyers get recipientphone as the fixed telephone, replacing the
        // buyerphone set a few lines earlier. Nationality, card type and ID number are sent only
        // for the electronic form, not for paper.
        if (StringUtils.isNotBlank(buyerProperty) && "1".equalsIgnoreCase(buyerProperty)) { // 自然人
            issueInvoice.setNaturalPersonFlag("Y");
            // 处理自然人信息

            issueInvoice.setBuyerFixedTelephone(invoice.getString("recipientphone")); // 对方手机号

            if (!InvoiceUtils.isAllEPaperVehicleInvoice(invoice.getString("invoicetype"))) {
                DynamicObject nation = invoice.getDynamicObject("buyernation");
                String nationality = "";
                if (null != nation) {
                    nationality = nation.getString("number");
                }
                issueInvoice.setNaturalPersonCountryCode(nationality);
                issueInvoice.setCardType(invoice.getString("buyercardtype"));
                issueInvoice.setNaturalPersonIdCard(invoice.getString("buyertaxno"));
            }
        } else {
            // Any buyerproperty other than "1", including blank, gives "N" here. The general and
            // used-car builders instead leave the flag unset for unknown values.
            issueInvoice.setNaturalPersonFlag("N");
        }

        // 处理明细信息
        List<AllEleIssueItemRequestDTO> items = new ArrayList<>();
        issueInvoice.setItems(items);
        AllEleIssueItemRequestDTO item = new AllEleIssueItemRequestDTO();
        items.add(item);
        // 增加税收分类编码
        String goodsCode = invoice.getString("goodscode");
        DynamicObject taxClassCode = TaxClassCodeCheckHelper.geTaxCode(goodsCode);
        if (null == taxClassCode) {
            throw new KDBizException(String.format(ResManager.loadKDString("未查询到：%s的税收分类编码。", "AllEleIssueInvoiceImpl_15", "imc-sim-common", new Object[]{}), goodsCode));
        }
        String simpleName = taxClassCode.getString("simplename");
        // The goods name combines the tax class simple name with vehiclename: simple name "A" and
        // vehicle name "C" give "*A*C".
        String goodsName = "*" + simpleName + "*" + invoice.getString("vehiclename");
        item.setGoodsName(goodsName);
        item.setDiscountType("0");
        item.setGoodsCode(invoice.getString("goodscode"));

        item.setDetailAmount(invoice.getBigDecimal("invoiceamount"));
        item.setTaxAmount(invoice.getBigDecimal("totalamount"));
        item.setTaxAmount(invoice.getBigDecimal("totaltax"));
        item.setTaxRate(new BigDecimal(invoice.getString("taxrate")));

        String preferentialPolicy = StringUtils.isBlank(invoice.getString("taxpremark")) ? "0" : invoice.getString("taxpremark");
        item.setPreferentialPolicy(preferentialPolicy);
        item.setVatException(invoice.getString("zzstsgl"));

        item.setSpecModel(invoice.getString("vehicleidcode"));
        // Red vehicle invoices number their single line "1". Blue ones leave the line number at
        // its default.
        if ("1".equals(invoice.getString("issuetype"))) {
            item.setLineNumber("1");
        }
        return issueInvoice;
    }

    /**
     * Replaces the privilege code in zzstsgl with the display name from AllEPrivilegeTypeEnum.
     * This is done on each item for ordinary invoices and on the header for vehicle and used-car
     * invoices, the same places each builder read it from. Codes with no name are left as they
     * are.
     */
    private void warpAllEPrivilegeType(DynamicObject invoice) {
        if (!InvoiceUtils.isAllEVehicleInv(invoice.getString("invoicetype")) && !InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype"))) {
            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            for (DynamicObject item : items) {
                if (StringUtils.isNotEmpty(item.getString("zzstsgl"))) {
                    String name = AllEPrivilegeTypeEnum.getName(item.getString("zzstsgl"));
                    if (StringUtils.isNotEmpty(name)) {
                        item.set("zzstsgl", name);
                    }
                }
            }
        } else {
            String zzstsgl = invoice.getString("zzstsgl");
            if (StringUtils.isNotEmpty(zzstsgl)) {
                String name = AllEPrivilegeTypeEnum.getName(zzstsgl);
                if (StringUtils.isNotEmpty(name)) {
                    invoice.set("zzstsgl", name);
                }
            }
        }
    }


    /**
     * 将底层发票实体转换为接口入参对象
     *
     * @param invoice 底层invoice
     * @return 发票接口入参
     */
    public static AllEleIssueRequestDTO buildIssueInvoide(DynamicObject invoice) {
        // Two entity types are handled here. sim_vatinvoice gets agent, red-confirm, buyer,
        // deduction, display-flag and price-limit handling. sim_red_confirm_bill gets only the
        // applicant seller swap. Any other type skips both blocks.
        boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueRequestDTO.class, invoice);
        boolean isRedInvoice = "sim_red_confirm_bill".equals(invoice.getDataEntityType().getName());
        // For a red confirm bill raised by applicant "3", the seller tax number and name come from
        // the party fields instead of the mapped seller fields.
        if (isRedInvoice) {
            String applicant = invoice.getString("applicant");
            if ("3".equals(applicant)) {
                issueInvoice.setSalerTaxNo(invoice.getString("partytaxno"));
                issueInvoice.setSalerName(invoice.getString("partyname"));
            }
        }
        // 指定开票账号
        issueInvoice.setAccount(invoice.getString("account"));
        // 可由票池分配
        String optionAccountList = CacheHelper.get("accountList_" + invoice.getString("orderno"));
        // A cached account list, keyed by "accountList_" plus the order number, is sent with rule
        // "003". Without a cache entry, only the fixed account set just above is sent.
        if (!StringUtils.isBlank(optionAccountList)) {
            issueInvoice.setOptionAccountList(optionAccountList);
            issueInvoice.setMultAccountRuleId("003");
        }
        issueInvoice.setTaxFlag(0);
        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        // 原发票开票日期
        issueInvoice.setOriginalInvoiceDate(DateUtils.format(invoice.getDate("originalissuetime"), "yyyy-MM-dd HH:mm:ss"));
        // Stays null for red invoices and for non-invoice entities. The unit-price length check
        // below runs only for blue sim_vatinvoice entities, which is exactly when this setting is
        // loaded.
        DynamicObject issueInvSetting = null;
        // Within this block, setDedutionList must run before the item loop below, because the
        // first item copies the total deduction it recomputes.
        if (isInvoice) {
            //经手人
            DynamicObject agent = invoice.getDynamicObject("operator");
            if (null != agent) {
                issueInvoice.setAgentUser(agent.getString("name"));
                issueInvoice.setAgentCardType(agent.getString("certificatetype"));
                issueInvoice.setAgentCardNo(agent.getString("certificatenumber"));
                issueInvoice.setAgentCountry(agent.getString("county"));
                issueInvoice.setAgentTaxNo(agent.getString("taxno"));
            }
            //红票
            fillRedConfirmNumber(invoice, issueInvoice);
            //受票方
            String buyerProperty = invoice.getString("buyerproperty");
            if (StringUtils.isNotBlank(buyerProperty)) {
                if ("1".equalsIgnoreCase(buyerProperty)) {
                    issueInvoice.setNaturalPersonFlag("Y");
                } else if ("0".equalsIgnoreCase(buyerProperty) || "2".equalsIgnoreCase(buyerProperty)) {
                    issueInvoice.setNaturalPersonFlag("N");
                }
            }
            //设置差异化扣除项
            setDedutionList(invoice, issueInvoice);
            //设置是否开具全电发票售卖方银行信息或地址电话
            setShowBankInfo(invoice, issueInvoice);
            //查询开票参数设置，仅限蓝票
            if (invoice.getInt("issuetype") == 0) {
                // The price-length setting is loaded by org only for blue invoices (issuetype 0).
                // The item loop uses it to decide whether an over-long unit price is cut or
                // rejected.
                issueInvSetting = IssueInvSettingHelper.getIssueInvSetting(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
            }
            //增加是否代开
            if ("1".equals(invoice.getString("agencytaxrefundflag"))) {
                // Flag "1" on the entity becomes code "01" in the request. Any other value leaves
                // the mapped value.
                issueInvoice.setAgencyTaxRefundFlag("01");
            }
        }
        // Only business types recognised by allEleSpecialType get special-type data. Any other
        // mapped value is blanked, so an unrecognised business type is never sent.
        if (InvoiceSpecialType.allEleSpecialType(issueInvoice.getBusinessType())) {
            // 填充特定类型业务数据
            buildSpecialType(invoice, issueInvoice);
        } else {
            issueInvoice.setBusinessType("");
        }
        //处理扩展字段
        buildExtraInfo(invoice, issueInvoice);
        //把空的地址替换成拆分开的
        replaceAddrAndBank(issueInvoice);
        //处理煤炭信息
        buildCoalQualityInfo(invoice, issueInvoice);
        //处理原发票类型
        String originalInvoiceType = InvoiceType.getBaseCodeByInvoiceTypeCode(invoice.getString("originalinvoicetype"));
        // An original invoice type with no base-code mapping leaves the mapped value in place. The
        // current invoice type below is always replaced, even by null.
        if (null != originalInvoiceType) {
            issueInvoice.setOriginalInvoiceType(originalInvoiceType);
        }
        issueInvoice.setInvoiceType(InvoiceType.getBaseCodeByInvoiceTypeCode(invoice.getString("invoicetype")));
        issueInvoice.setInventoryFlag("0");
        issueInvoice.setPurchaseFlag("0");
        String invoiceType = invoice.getString("invoicetype");
        // Only the two paper types count as paper and send 2. Every other type sends 1.
        boolean isElePaper = InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)
                || InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType);
        issueInvoice.setPaperInvoiceType(isElePaper ? 2 : 1);
        DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
        // The inventory project name is the first item's goods name, so the entity must hold at
        // least one item row; an empty collection makes get(0) throw.
        issueInvoice.setInventoryProjectName(invoiceItems.get(0).getString("goodsname"));
        //处理明细行
        List<AllEleIssueItemRequestDTO> items = new ArrayList<>(invoiceItems.size());
        for (int i = 0; i < invoiceItems.size(); i++) {
            DynamicObject invoiceItem = invoiceItems.get(i);
            AllEleIssueItemRequestDTO item = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueItemRequestDTO.class, invoiceItem);
            //第一行处理差异化扣除
            if (isInvoice && i == 0 && !MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
                item.setDeduction(issueInvoice.getTotalDeduction());
            }
            //0.015设置
            if (("0.015").equals(invoiceItem.getString("taxrate"))) {
                item.setTaxRate(new BigDecimal("0.015"));
            }
            // 被折扣行取下一行的折扣金额
            if ("2".equals(invoiceItem.getString("rowtype")) && i == invoiceItems.size() - 1) {//最后一行不能为被折扣行
                // A discounted row (type "2") in last place has no following discount row. Its
                // type is reset to "0" on the entity and no discount amount is set.
                invoiceItem.set("rowtype", "0");
            } else if ("2".equals(invoiceItem.getString("rowtype"))) {
                // Otherwise the next row's amount becomes this row's discount with its sign
                // removed: a next-row amount of -10.00 is sent as 10.00.
                BigDecimal discountAmount = invoiceItems.get(i + 1).getBigDecimal("amount");
                discountAmount = discountAmount.compareTo(BigDecimal.ZERO) < 0 ? discountAmount.negate() : discountAmount;  // 负数处理
                item.setDiscountAmount(discountAmount);
            }
            BigDecimal num = invoiceItem.getBigDecimal("num");
            // A null or zero quantity sends both unit price and quantity as empty strings and
            // skips the length rule.
            if (MathUtils.isNullOrZero(num)) {
                item.setUnitPrice("");
                item.setNum("");
            } else {
                //单价超长时按开票参数设置截取或报错
                if (isInvoice && invoice.getInt("issuetype") == 0 && invoiceItem.getBigDecimal("unitprice").
                        stripTrailingZeros().toPlainString().length() > 16) {
                    // The length counts every character of the plain form, including the decimal
                    // point: 12345678.123456789 has 18 characters, over 16. The issue fails unless
                    // the setting is TO_LONG_SPLIT. With that setting, or with no setting found,
                    // PriceHelper shortens the price.
                    if (null != issueInvSetting && !BdmIssueInvSettingConstant.FieldToLongValueEnum.TO_LONG_SPLIT.getValue().equals(issueInvSetting.getString("pricetolong"))) {
                        throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("第%s行明细单价长度超限。使用电子税局开票时，单价最长16位（含小数点），整数位最多12位，精度最多13位。可请往“基础资料>开票参数设置>开票其他设置”中设置为超长自动截取。", "AllEleIssueInvoiceImpl_1", "imc-sim-common", new Object[]{}), i + 1));
                    } else {
                        item.setUnitPrice(PriceHelper.getValue(invoiceItem.getBigDecimal("unitprice"), Boolean.FALSE).stripTrailingZeros().toPlainString());
                        // The shortened price is written back to the item entity, so the stored
                        // invoice matches what was sent.
                        invoiceItem.set("unitprice", item.getUnitPrice());
                    }
                } else {
                    // Trailing zeros are stripped and toPlainString avoids exponent form, so
                    // 12.5000 is sent as "12.5" and 1E+3 as "1000".
                    item.setUnitPrice(invoiceItem.getBigDecimal("unitprice").stripTrailingZeros().toPlainString());
                }
                // The quantity gets the same treatment: 3.000 becomes "3".
                item.setNum(num.stripTrailingZeros().toPlainString());
            }

            //特定业务明细字段处理
            rewriteSpecialItem(invoice, item);

            // rewriteSpecialItem has already run on this item by now. Its blanking of quantity,
            // price, spec and unit for E03, E05 and E06 overrides the values set just above.
            items.add(item);
        }
        issueInvoice.setItems(items);
        return issueInvoice;
    }

    /**
     * 红冲信息
     */
    private static void fillRedConfirmNumber(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // Only negative-amount invoices look up the confirm bill, and the lookup uses the number
        // already on the request, so callers must set redConfirmBillNo first. A missing bill
        // aborts with MsgException. A found bill supplies its government UUID and its upload time
        // as "yyyy-MM-dd HH:mm:ss".
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            QFilter qFilter = new QFilter("number", "=", issueInvoice.getRedConfirmBillNo());
            DynamicObject redConfirmBill = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                    String.join(",", "govuuid", "uploaddate"), qFilter.toArray());
            if (redConfirmBill == null) {
                throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("“红字确认单”不存在。", "AllEleIssueInvoiceImpl_18", "imc-sim-common", new Object[]{}));
            }
            issueInvoice.setGovRedConfirmBillUuid(redConfirmBill.getString("govuuid"));
            issueInvoice.setRedConfirmEnterDate(DateUtils.format(redConfirmBill.getDate("uploaddate"), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 扩展字段
     */
    private static void buildExtraInfo(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // Extra fields come from one of three places: the blue invoice for a red confirm bill, the
        // entity's own extras, or the blue invoice's extras for a red invoice that has none of its
        // own. Every early return leaves extraList unset on the request.
        DynamicObjectCollection extraItems;
        // 如果为红票的扩展字段从对应的蓝票中取
        if ("sim_red_confirm_bill".equals(invoice.getDataEntityType().getName())) {
            if (StringUtils.isBlank(invoice.getString("originalinvoiceno"))) {
                return;
            }
            QFilter filter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"));
            DynamicObject blueInv = null;
            // When the code and number filter matches several invoices, only the first loaded one
            // is used.
            DynamicObject[] blueInvs = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
            if (blueInvs.length > 0) {
                blueInv = blueInvs[0];
            }
            if (null == blueInv) {
                return;
            }
            if (null == blueInv.getDynamicObjectCollection("extra") || blueInv.getDynamicObjectCollection("extra").size() == 0) {
                return;
            }
            extraItems = blueInv.getDynamicObjectCollection("extra");
        } else {
            // The entity's own extras are used as they are when present, even on a red invoice.
            extraItems = invoice.getDynamicObjectCollection("extra");
            // A blue invoice with no extras stops here. Only red ones with an original invoice
            // number go on to look up the blue invoice.
            if (null == extraItems || extraItems.size() == 0) {
                // 如果未填写且是红冲，则从蓝票信息中复制
                if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
                    return;
                }
                if (StringUtils.isBlank(invoice.getString("originalinvoiceno"))) {
                    return;
                }
                QFilter filter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"));
                DynamicObject blueInv = null;
                DynamicObject[] blueInvs = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
                if (blueInvs.length > 0) {
                    blueInv = blueInvs[0];
                }
                if (null == blueInv) {
                    return;
                }
                if (null == blueInv.getDynamicObjectCollection("extra") || blueInv.getDynamicObjectCollection("extra").size() == 0) {
                    return;
                }
                extraItems = blueInv.getDynamicObjectCollection("extra");
                // copyBlueExtraItems gets the red entity and the blue invoice's rows before those
                // rows are converted into request objects below.
                copyBlueExtraItems(invoice, extraItems);
            }
        }

        ArrayList<AllEleExtraDTO> extraList = new ArrayList<>();
        issueInvoice.setExtraList(extraList);
        for (DynamicObject extraItem : extraItems) {
            AllEleExtraDTO extraDTO = DynamicObjectUtil.dynamicObject2Bean(AllEleExtraDTO.class, extraItem);
            // Each row is mapped to a request object and its type code is translated to a name
            // before it is added.
            convertExtraInfoType(extraDTO);
            extraList.add(extraDTO);
        }

    }

    /**
     * Maps numeric extra type codes to names: "0" to "string", "1" to "number", "2" to "date".
     * Other values, including names already set, pass through. The checks are separate ifs, but a
     * translated name never matches a later code.
     */
    private static void convertExtraInfoType(AllEleExtraDTO extraDTO) {
        if ("0".equals(extraDTO.getExtraType())) {
            extraDTO.setExtraType("string");
        }
        if ("2".equals(extraDTO.getExtraType())) {
            extraDTO.setExtraType("date");
        }
        if ("1".equals(extraDTO.getExtraType())) {
            extraDTO.setExtraType("number");
        }
    }

    /**
     * Each of the four display flags follows the same rule. A non-empty entity value is judged by
     * checkShowBank, and an empty one falls back to the org's bdm parameter. The result is written
     * back to the entity as "Y" or "N" and copied to the request, so a later run reads the entity
     * value instead of the parameter.
     */
    private static void setShowBankInfo(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        boolean showBuyerBank = StringUtils.isNotEmpty(invoice.getString("showbuyerbank")) ?
                checkShowBank(invoice.getString("showbuyerbank")) :
                SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showbuyerbank");
        if (showBuyerBank) {
            invoice.set("showbuyerbank", "Y");
            issueInvoice.setShowBuyerCard("Y");
        } else {
            invoice.set("showbuyerbank", "N");
            issueInvoice.setShowBuyerCard("N");
        }

        boolean showSalerBank = StringUtils.isNotEmpty(invoice.getString("showsalerbank")) ?
                checkShowBank(invoice.getString("showsalerbank")) :
                SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showsalerbank");
        if (showSalerBank) {
            invoice.set("showsalerbank", "Y");
            issueInvoice.setShowSalerCard("Y");
        } else {
            invoice.set("showsalerbank", "N");
            issueInvoice.setShowSalerCard("N");
        }

        boolean showBuyerAddressTel = StringUtils.isNotEmpty(invoice.getString("showbuyeraddresstel")) ?
                checkShowBank(invoice.getString("showbuyeraddresstel")) :
                SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showbuyeraddresstel");
        if (showBuyerAddressTel) {
            invoice.set("showbuyeraddresstel", "Y");
            issueInvoice.setShowBuyerAddressTel("Y");
        } else {
            invoice.set("showbuyeraddresstel", "N");
            issueInvoice.setShowBuyerAddressTel("N");
        }

        boolean showSalerAddressTel = StringUtils.isNotEmpty(invoice.getString("showsaleraddresstel")) ?
                checkShowBank(invoice.getString("showsaleraddresstel")) :
                SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "showsaleraddresstel");
        if (showSalerAddressTel) {
            invoice.set("showsaleraddresstel", "Y");
            issueInvoice.setShowSalerAddressTel("Y");
        } else {
            invoice.set("showsaleraddresstel", "N");
            issueInvoice.setShowSalerAddressTel("N");
        }
    }

    /**
     * True for "true" or "Y" in any letter case, or for exactly "1". Values such as "yes", "0" or
     * "N" give false.
     */
    public static boolean checkShowBank(String showBank) {
        return "true".equalsIgnoreCase(showBank) || "Y".equalsIgnoreCase(showBank) || "1".equals(showBank);
    }

    private static void setDedutionList(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        //开具动作不用写入单据字段，故只用重置备注
        if (!MathUtils.isNullOrZero(issueInvoice.getTotalDeduction())) {
            // The deduction note is rebuilt from the mapped total. For a total of 1234.5, setScale
            // gives 1234.50 and stripping gives 1234.5, so "扣除额：1234.5。" is removed from the
            // request remark along with the first line separator.
            String deductionRemark = String.format("扣除额：%s。", issueInvoice.getTotalDeduction().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            issueInvoice.setRemark(issueInvoice.getRemark().replaceAll(deductionRemark, "").replaceFirst(System.lineSeparator(), ""));
        }
        // Negative invoices send no deduction list and return before the total is touched, so the
        // mapped total stays on the request.
        if (issueInvoice.getInvoiceAmount().compareTo(BigDecimal.ZERO) < 0) {
            issueInvoice.setDeductionList(null);
            return;
        }
        DynamicObjectCollection deductions;
        // Any type other than all_e_deduction clears the list and zeroes the total. Only
        // all_e_deduction_full keeps its difference tax type; every other type is blanked.
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(issueInvoice.getDifferenceTaxType())) {
            issueInvoice.setDeductionList(null);
            if (!TaxedTypeEnum.all_e_deduction_full.getValue().equals(issueInvoice.getDifferenceTaxType())) {
                issueInvoice.setDifferenceTaxType("");
            }
            issueInvoice.setTotalDeduction(BigDecimal.ZERO);
            return;
        }
        deductions = invoice.getDynamicObjectCollection("deductions");
        List<AllEleIssueDeductionRequestDTO> deductionList = new ArrayList<>(deductions.size());
        BigDecimal sumDeduction = BigDecimal.ZERO;
        // Each row is mapped, its date formatted and its evidence type translated, then its
        // deduction is added to a running sum that replaces the mapped total. For example, rows of
        // 100 and 50.5 give 150.5.
        for (DynamicObject deductionItem : deductions) {
            AllEleIssueDeductionRequestDTO deductionRequest = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueDeductionRequestDTO.class, deductionItem);
            deductionRequest.setInvoiceDate(DateUtils.format(deductionItem.getDate("invoicedate")));
            transEvidenceType(deductionRequest, deductionItem);
            deductionList.add(deductionRequest);
            sumDeduction = sumDeduction.add(deductionRequest.getDeduction());
        }
        issueInvoice.setDeductionList(deductionList);
        issueInvoice.setTotalDeduction(sumDeduction);

        //差异化扣除专票设置扣除项目编码
        String deductionItem = invoice.getString("deductionitem");
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // The item code lookup uses the first item's goods code and the deduction item joined by
        // "|". When no config value is found, the code is left unset.
        if (StringUtils.isNotBlank(deductionItem) && items != null && !items.isEmpty()) {
            String spbm = items.get(0).getString("goodscode");
            String sbcode = ImcConfigUtil.getValue(DEDUCTION_ITEM_CODE_CONFIG_TYPE, spbm + "|" + deductionItem);
            if (StringUtils.isNotBlank(sbcode)) {
                issueInvoice.setDeductionItemCode(sbcode);
            }
        }
    }

    private static void transEvidenceType(AllEleIssueDeductionRequestDTO deductionRequest, DynamicObject deductionItem) {
        //凭证类型为数电票时按被扣除发票的类型转换，其余按映射表转换
        if ("01".equals(deductionRequest.getEvidenceType())) {
            // Evidence type "01" is resolved by looking up the deducted invoice by number alone,
            // with an empty code. ALL_E_NORMAL gives "11" and any other type gives "10". A blank
            // number or no match throws MsgException.
            String invoiceNo = deductionRequest.getEtaxInvoiceNo();
            String evidenceType = null;
            if (StringUtils.isNotBlank(invoiceNo)) {
                DynamicObject deducInvoice = QueryServiceHelper.queryOne("sim_vatinvoice", "invoicetype"
                        , InvoiceQueryUtil.getInvoiceByCodeAndNo("", invoiceNo).toArray());
                if (deducInvoice != null) {
                    evidenceType = InvoiceType.ALL_E_NORMAL.getTypeCode().equals(deducInvoice.getString("invoicetype")) ? "11" : "10";
                }
            }
            if (evidenceType == null) {
                throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("凭证类型中“数电票”为无效的枚举值，请重新选择。", "AllEleIssueInvoiceImpl_19", "imc-sim-common", new Object[]{}));
            }
            deductionRequest.setEvidenceType(evidenceType);
            return;
        }
        // Other evidence types are translated through ALL_E_DEDUCTION_MAP. Codes with no entry are
        // kept as they are.
        String evidenceType = AllEDeductionConstant.ALL_E_DEDUCTION_MAP.get(deductionRequest.getEvidenceType());
        if (evidenceType != null) {
            deductionRequest.setEvidenceType(evidenceType);
        }
    }

    /**
     * Each pair is split only when its second part is blank. For example, a blank seller phone
     * makes splitAddressAndTel split the seller address, and its key and value replace the address
     * and phone. Bank name and account are handled the same way, and the buyer's pairs likewise.
     */
    private static void replaceAddrAndBank(AllEleIssueRequestDTO issueInvoice) {
        //地址电话分割
        if (StringUtils.isBlank(issueInvoice.getSalerPhone())) {
            Pair<String, String> salerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getSalerAddress());
            issueInvoice.setSalerAddress(salerAddressAndTel.getKey());
            issueInvoice.setSalerPhone(salerAddressAndTel.getValue());
        }

        //银行信息分割
        if (StringUtils.isBlank(issueInvoice.getSalerCardNumber())) {
            Pair<String, String> salerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getSalerCardName());
            issueInvoice.setSalerCardName(salerBankAndName.getKey());
            issueInvoice.setSalerCardNumber(salerBankAndName.getValue());
        }

        //地址电话分割
        if (StringUtils.isBlank(issueInvoice.getBuyerFixedTelephone())) {
            Pair<String, String> buyerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getBuyerAddress());
            issueInvoice.setBuyerAddress(buyerAddressAndTel.getKey());
            issueInvoice.setBuyerFixedTelephone(buyerAddressAndTel.getValue());
        }

        //银行信息分割
        if (StringUtils.isBlank(issueInvoice.getBuyerCardNumber())) {
            Pair<String, String> buyerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getBuyerCardName());
            issueInvoice.setBuyerCardName(buyerBankAndName.getKey());
            issueInvoice.setBuyerCardNumber(buyerBankAndName.getValue());
        }
    }

    /**
     * Dispatches on specialtype to attach the matching data block. The business type loses its
     * first character before the switch, and some cases then replace it with an lq code. Unknown
     * types still lose the character but attach nothing.
     */
    private static void buildSpecialType(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        String specialType = invoice.getString("specialtype");
        DynamicObject simpleAddressObj = invoice.getDynamicObject("simpleaddress");
        // A missing simple-address record gives an empty string. This value is used by the E03 and
        // E06 cases.
        String simpleAddress = simpleAddressObj == null ? "" : simpleAddressObj.getString("name");
        issueInvoice.setBusinessType(issueInvoice.getBusinessType().substring(1));
        switch (specialType) {
            case "E03": //建筑服务
                AllEleIssueBuildInfoRequestDTO build = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueBuildInfoRequestDTO.class, invoice);
                build.setSimpleAddress(simpleAddress);
                issueInvoice.setBuildInfo(build);
                break;
            case "E05": //销售不动产
                buildSpecialTypeEsateSale(invoice, issueInvoice);
                break;
            case "E06": //不动产经营租赁
                buildSpecialTypeEsateLease(invoice, issueInvoice, simpleAddress);
                break;
            case "E04": //货物运输服务
                // Freight rows are mapped one-to-one with no changes.
                DynamicObjectCollection freights = invoice.getDynamicObjectCollection("freights");
                List<AllEleIssueFreightRequestDTO> freightList = new ArrayList<>();
                for (DynamicObject freight : freights) {
                    freightList.add(DynamicObjectUtil.dynamicObject2Bean(AllEleIssueFreightRequestDTO.class, freight));
                }
                issueInvoice.setFreightList(freightList);
                break;
            case "02":
                issueInvoice.setBusinessType(InvoiceSpecialType.InvoiceSpecialTypeEnum.PURCHASE.getLqCode());
                break;
            case "E09": //旅客运输服务
                // Travel dates are formatted per row. For transport types other than "1", "2" and
                // "7", a blank seat class is filled from the free-text travelerseatclassstr when
                // that holds a value.
                DynamicObjectCollection travelers = invoice.getDynamicObjectCollection("travelers");
                List<AllEleIssueTravelerRequestDTO> travelerList = new ArrayList<>();
                for (DynamicObject traveler : travelers) {
                    AllEleIssueTravelerRequestDTO travellerRequestDTO = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueTravelerRequestDTO.class, traveler);
                    travellerRequestDTO.setTravelDate(DateUtils.format(traveler.getDate("traveldate"), "yyyy-MM-dd"));
                    // 除去铁路和公共交通的所有交通方式的客运服务 的席别必填
                    if (!("1".equals(traveler.getString("travelertransporttype")) || "2".equals(traveler.getString("travelertransporttype"))
                            || "7".equals(traveler.getString("travelertransporttype"))) && StringUtils.isBlank(traveler.getString("travelerseatclass"))
                            && StringUtils.isNotBlank(traveler.getString("travelerseatclassstr"))) {
                        travellerRequestDTO.setSeatClass(traveler.getString("travelerseatclassstr"));
                    }
                    travelerList.add(travellerRequestDTO);
                }
                issueInvoice.setTravelerList(travelerList);
                break;
            case "E14": //机动车发票
                issueInvoice.setBusinessType(InvoiceSpecialType.InvoiceSpecialTypeEnum.ALL_ELE_VEHICLE.getLqCode());
                break;
            case "E07"://代收车船税
                // The request remark is replaced outright by the generated vehicle and vessel
                // text, so the entity remark and the 200-character handling done in issue do not
                // reach the request for E07.
                AllEleVehicleVesselTaxRequestDTO vehicleVesselTax = createVehicleVesselTaxMethod(invoice);
                issueInvoice.setVehicleVesselTax(vehicleVesselTax);
                String remarkContent = createVehicleVesselRemarkMethod(vehicleVesselTax);
                issueInvoice.setRemark(remarkContent);
                break;
            case "E24": //废旧物资
                // For red sim_vatinvoice entities, the scrap sale type is copied from the blue
                // invoice onto the entity before being sent. Other entity types send no scrap sale
                // type.
                if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
                    if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                        DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "scrapsaletype",
                                InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno")).toArray());
                        if (null != blueInvoice) {
                            invoice.set("scrapsaletype", blueInvoice.getString("scrapsaletype"));
                        }
                    }
                    issueInvoice.setBfSaleType(invoice.getString("scrapsaletype"));
                }
                break;
            case "E13": //拖拉机和联合收割机
                // Tractor data is sent only for sim_vatinvoice entities. Red ones take the
                // registration, engine and chassis numbers from the blue invoice and leave them
                // null if it is not found; blue ones use their own fields.
                issueInvoice.setBusinessType(InvoiceSpecialType.InvoiceSpecialTypeEnum.TRACTOR_HARVESTER.getLqCode());
                if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
                    AllEleTractorReqeustDTO tractorDto = new AllEleTractorReqeustDTO();
                    if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                        QFilter blueFilter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno"));
                        DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",",
                                "forregister", "engineno", "chassisno"), blueFilter.toArray());
                        if (blueInvoice != null) {
                            tractorDto.setForRegister(blueInvoice.getString("forregister"));
                            tractorDto.setEngineNo(blueInvoice.getString("engineno"));
                            tractorDto.setChassisNo(blueInvoice.getString("chassisno"));
                        }
                    } else {
                        tractorDto.setForRegister(invoice.getString("forregister"));
                        tractorDto.setEngineNo(invoice.getString("engineno"));
                        tractorDto.setChassisNo(invoice.getString("chassisno"));
                    }
                    issueInvoice.setTractorInfo(tractorDto);
                }
                break;
            case "E10": //住院医疗服务
                buildInpatientMedicalService(invoice, issueInvoice);
                break;
            case "E11": //门诊医疗服务
                buildOutpatientMedicalService(invoice, issueInvoice);
                break;
            default:
                break;
        }
    }

    /**
     * E10-住院医疗类型-构建实体
     *
     * @param invoice      发票dyn
     * @param issueInvoice 开票实体参数
     */
    private static void buildInpatientMedicalService(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        //仅发票单据
        if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            // A red invoice first has the blue invoice's inpatient fields copied onto the entity,
            // so the bean mapping and the charges loop below read blue values.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",",
                        VatInvoice.InpatientFields), InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                        invoice.getString("originalinvoiceno")).toArray());
                if (null != blueInvoice) {
                    DynamicObjectUtil.copyDynamicObject(blueInvoice, invoice);
                }
            }
            AllEleInpatientMedicalInfoRequestDTO dto = DynamicObjectUtil.dynamicObject2Bean(AllEleInpatientMedicalInfoRequestDTO.class, invoice);
            dto.setHospitalizationStartDate(DateUtils.format(invoice.getDate("hospitalizationstartdate"), "yyyy-MM-dd"));
            dto.setHospitalizationEndDate(DateUtils.format(invoice.getDate("hospitalizationenddate"), "yyyy-MM-dd"));
            DynamicObjectCollection charges = invoice.getDynamicObjectCollection("inpatientcharges");
            // DTO charge i takes the tax flag of entity charge i, parsed to an Integer. A blank
            // flag becomes null.
            if (dto.getInpatientCharges() != null && charges != null) {
                for (int i = 0; i < dto.getInpatientCharges().size(); i++) {
                    String taxFlagStr = charges.get(i).getString("medicaltaxflag");
                    dto.getInpatientCharges().get(i).setTaxFlag(StringUtils.isNotBlank(taxFlagStr) ?
                            Integer.valueOf(Integer.parseInt(taxFlagStr)) : null);
                }
            }
            issueInvoice.setInpatientMedicalService(dto);
        }
    }

    /**
     * E11-门诊医疗类型-构建实体
     *
     * @param invoice      发票dyn
     * @param issueInvoice 开票实体参数
     */
    private static void buildOutpatientMedicalService(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        //仅发票单据
        if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            // A red invoice first has the blue invoice's outpatient fields copied onto the entity,
            // so the mapping and visit time below read blue values.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",",
                        VatInvoice.OutpatientFields), InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                        invoice.getString("originalinvoiceno")).toArray());
                if (null != blueInvoice) {
                    DynamicObjectUtil.copyDynamicObject(blueInvoice, invoice);
                }
            }
            AllEleOutpatientMedicalInfoRequestDTO dto = DynamicObjectUtil.dynamicObject2Bean(AllEleOutpatientMedicalInfoRequestDTO.class, invoice);
            dto.setOutpatientVisitTime(DateUtils.format(invoice.getDate("outpatientvisittime"), "yyyy-MM-dd HH:mm:ss"));
            issueInvoice.setOutpatientMedicalService(dto);
        }
    }

    /**
     * 代收车船税生成备注方法
     */
    private static String createVehicleVesselRemarkMethod(AllEleVehicleVesselTaxRequestDTO vehicleVesselTax) {
        // Builds seven labelled lines, each ending in "\n". A null DTO value appears as the text
        // "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("保险单号:").append(vehicleVesselTax.getInsuranceNo()).append("\n");
        stringBuilder.append("车牌号/船舶登记号:").append(vehicleVesselTax.getRegisterNo()).append("\n");
        stringBuilder.append("税款所属期:").append(vehicleVesselTax.getTaxPeriod()).append("\n");
        stringBuilder.append("车架号:").append(vehicleVesselTax.getIdentifyNo()).append("\n");
        stringBuilder.append("代收车船税金额:").append(vehicleVesselTax.getAmount()).append("\n");
        stringBuilder.append("滞纳金金额:").append(vehicleVesselTax.getLateFeeAmount()).append("\n");
        stringBuilder.append("金额合计:").append(vehicleVesselTax.getTotalAmount()).append("\n");
        return stringBuilder.toString();
    }

    /**
     * 代收车船税属性赋值方法
     */
    private static AllEleVehicleVesselTaxRequestDTO createVehicleVesselTaxMethod(DynamicObject invoice) {
        // A missing or empty collection gives an empty DTO. When there are several rows, each one
        // overwrites the same fields, so the last row's values are sent.
        DynamicObjectCollection dynamicObjectCollection = invoice.getDynamicObjectCollection("vehichevesselships");
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
            return new AllEleVehicleVesselTaxRequestDTO();
        }
        AllEleVehicleVesselTaxRequestDTO vehicleVesselTax = new AllEleVehicleVesselTaxRequestDTO();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            vehicleVesselTax.setInsuranceNo(dynamicObject.getString("policyno"));
            vehicleVesselTax.setRegisterNo(dynamicObject.getString("shipsno"));
            vehicleVesselTax.setTaxPeriod(dynamicObject.getString("perioddate"));
            BigDecimal vehiclevesselamount = dynamicObject.getBigDecimal("vehiclevesselamount");
            String amount;
            if (vehiclevesselamount == null) {
                amount = BigDecimal.ZERO.toString();
            } else {
                amount = vehiclevesselamount.toString();
            }
            // A null amount counts as zero, and every amount is rounded half-up to two places:
            // 123.455 becomes "123.46" and null becomes "0.00". The late fee and total below are
            // handled the same way.
            vehicleVesselTax.setAmount(new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toString());
            BigDecimal vehiclelateamount = dynamicObject.getBigDecimal("vehiclelateamount");
            String lateFeeAmount;
            if (vehiclelateamount == null) {
                lateFeeAmount = BigDecimal.ZERO.toString();
            } else {
                lateFeeAmount = vehiclelateamount.toString();
            }
            vehicleVesselTax.setLateFeeAmount(new BigDecimal(lateFeeAmount).setScale(2, RoundingMode.HALF_UP).toString());
            BigDecimal vehicletotalamount = dynamicObject.getBigDecimal("vehicletotalamount");
            String totalAmount;
            if (vehicletotalamount == null) {
                totalAmount = BigDecimal.ZERO.toString();
            } else {
                totalAmount = vehicletotalamount.toString();
            }
            vehicleVesselTax.setTotalAmount(new BigDecimal(totalAmount).setScale(2, RoundingMode.HALF_UP).toString());
            //车辆识别代码
            vehicleVesselTax.setIdentifyNo(dynamicObject.getString("vehiclecode"));
        }
        return vehicleVesselTax;
    }

    /**
     * Runs for every item. E03 blanks quantity, unit price, spec and unit; E05 and E06 blank only
     * spec and unit; every other type is left alone.
     */
    private static void rewriteSpecialItem(DynamicObject invoice, AllEleIssueItemRequestDTO item) {
        String specialType = invoice.getString("specialtype");
        switch (specialType) {
            case "E03": //建筑服务
                item.setNum("");
                item.setUnitPrice("");
                item.setSpecModel(""); //规格型号
                item.setUnit("");
                break;
            case "E05": //销售不动产
                item.setSpecModel(""); //规格型号
                item.setUnit("");
                break;
            case "E06": //不动产经营租赁
                item.setSpecModel(""); //规格型号
                item.setUnit("");
                break;
            default:
                break;
        }
    }

    /**
     * 处理E05销售不动产业务的数据
     *
     * @param invoice      发票
     * @param issueInvoice 请求dto
     */
    private static void buildSpecialTypeEsateSale(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // Each of the three inputs defaults to an empty collection or "0" when the entity type
        // lacks the field, so entities without estate-sale fields can still pass through.
        DynamicObjectCollection estatesales = new DynamicObjectCollection();
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "estatesales")) {
            estatesales = invoice.getDynamicObjectCollection("estatesales");
        }
        String coBuyerFlag = "0";
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "cobuyerflag")) {
            coBuyerFlag = invoice.getString("cobuyerflag");
        }
        DynamicObjectCollection cobuyers = new DynamicObjectCollection();
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "cobuyers")) {
            cobuyers = invoice.getDynamicObjectCollection("cobuyers");
        }
        List<AllEleEstateSaleInfoReqeustDTO> estateSaleInfoList = new ArrayList<>(estatesales.size());
        // For a red invoice, the blue invoice is loaded with all its properties. If the red one
        // has no sale rows, the blue rows, flag and co-buyers are used, and on sim_vatinvoice they
        // are also copied into the red entity's own collections.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno")).toArray());
            //获取蓝票信息
            if (CollectionUtils.isEmpty(estatesales)) {
                estatesales = blueInvoice.getDynamicObjectCollection("estatesales");
                coBuyerFlag = blueInvoice.getString("cobuyerflag");
                cobuyers = blueInvoice.getDynamicObjectCollection("cobuyers");
                boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
                if (isInvoice) {
                    DynamicObjectCollection redEstateSales = invoice.getDynamicObjectCollection("estatesales");
                    DynamicObjectCollection redCoBuyers = invoice.getDynamicObjectCollection("cobuyers");
                    for (DynamicObject estatesale : estatesales) {
                        DynamicObject dynamicObject = redEstateSales.addNew();
                        dynamicObject.set("saleestatecode", estatesale.get("saleestatecode"));
                        dynamicObject.set("onlinecontracteno", estatesale.get("onlinecontracteno"));
                        dynamicObject.set("saleestateid", estatesale.get("saleestateid"));
                        dynamicObject.set("saleprincename", estatesale.get("saleprincename"));
                        dynamicObject.set("salecityname", estatesale.get("salecityname"));
                        dynamicObject.set("saledetailaddress", estatesale.get("saledetailaddress"));
                        dynamicObject.set("salecrosscitysign", estatesale.get("salecrosscitysign"));
                        dynamicObject.set("saleunit", estatesale.get("saleunit"));
                        dynamicObject.set("salelandtaxno", estatesale.get("salelandtaxno"));
                        try {
                            dynamicObject.set("assessmenttaxamount", estatesale.get("assessmenttaxamount")); //是在表单模型里新增的数字字段，防止被覆盖前未刷模型报错
                            dynamicObject.set("actualtotalamount", estatesale.get("actualtotalamount")); //是在表单模型里新增的数字字段
                        } catch (Exception ignored) {
                        }
                    }

                    for (DynamicObject cobuyer : cobuyers) {
                        DynamicObject dynamicObject = redCoBuyers.addNew();
                        dynamicObject.set("cobuyer", cobuyer.get("cobuyer"));
                        dynamicObject.set("cobuyercardno", cobuyer.get("cobuyercardno"));
                        dynamicObject.set("cobuyercardtype", cobuyer.get("cobuyercardtype"));
                    }
                    invoice.set("cobuyerflag", coBuyerFlag);
                }

            }

            // If the blue invoice has no sale rows either, one row is built from the blue header
            // fields. Its province comes from the red entity's simple address, and its city and
            // contract number are empty.
            if (CollectionUtils.isEmpty(estatesales)) {
                DynamicObject estatesaleDynamicObject = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice").getDynamicObjectCollection("estatesales").addNew();
                estatesaleDynamicObject.set("saleestatecode", blueInvoice.getString("estatecode"));
                estatesaleDynamicObject.set("onlinecontracteno", "");
                estatesaleDynamicObject.set("saleestateid", blueInvoice.getString("estateid"));
                DynamicObject blueSimpleAddressObj = invoice.getDynamicObject("simpleaddress");
                String blueSimpleAddress = blueSimpleAddressObj == null ? "" : blueSimpleAddressObj.getString("name");
                estatesaleDynamicObject.set("saleprincename", blueSimpleAddress);
                estatesaleDynamicObject.set("salecityname", "");
                estatesaleDynamicObject.set("saledetailaddress", blueInvoice.getString("detailaddress"));
                estatesaleDynamicObject.set("salecrosscitysign", blueInvoice.getString("crosscitysign"));
                estatesaleDynamicObject.set("saleunit", blueInvoice.getString("areaunit"));
                estatesaleDynamicObject.set("salelandtaxno", blueInvoice.getString("landtaxno"));
                estatesaleDynamicObject.set("assessmenttaxamount", blueInvoice.getString("approvedprice"));
                estatesaleDynamicObject.set("actualtotalamount", blueInvoice.getString("actualturnover"));
                estatesales.add(estatesaleDynamicObject);
            }

        }

        for (int i = 0; i < estatesales.size(); i++) {
            AllEleEstateSaleInfoReqeustDTO estateSale = DynamicObjectUtil.dynamicObject2Bean(AllEleEstateSaleInfoReqeustDTO.class, estatesales.get(i));
            // The simple address joins the province and city names with nothing between them; a
            // null part appears as "null".
            estateSale.setSimpleAddress(estatesales.get(i).getString("saleprincename") + estatesales.get(i).getString("salecityname"));
            // When the estate code is empty, the online contract number is sent as the estate code
            // instead.
            if (StringUtils.isEmpty(estatesales.get(i).getString("saleestatecode"))) {
                estateSale.setEstateCode(estatesales.get(i).getString("onlinecontracteno"));
            }
            // A zero or null turnover is sent as null, and so is a zero or null approved price.
            if (MathUtils.isNullOrZero(estateSale.getActualTurnover())) {
                estateSale.setActualTurnover(null);
            }
            if (MathUtils.isNullOrZero(estateSale.getApprovedPrice())) {
                estateSale.setApprovedPrice(null);
            }
            estateSaleInfoList.add(estateSale);
        }
        issueInvoice.setEstateSaleInfoList(estateSaleInfoList);
        //共同购买方标识为1时填充共同购买方
        if (StringUtils.isNotEmpty(coBuyerFlag) && "1".equals(coBuyerFlag)) {
            issueInvoice.setEstateSaleCoFlag("Y");
            List<AllEleEstateSaleCoBuyerInfoReqeustDTO> coPurchasers = new ArrayList<>(cobuyers.size());
            for (int i = 0; i < cobuyers.size(); i++) {
                AllEleEstateSaleCoBuyerInfoReqeustDTO coPurchaser = DynamicObjectUtil.dynamicObject2Bean(AllEleEstateSaleCoBuyerInfoReqeustDTO.class, cobuyers.get(i));
                coPurchasers.add(coPurchaser);
            }
            issueInvoice.setEstateSaleCoBuyer(coPurchasers);
        } else {
            issueInvoice.setEstateSaleCoFlag("N");
            issueInvoice.setEstateSaleCoBuyer(null);
        }
    }

    /**
     * 处理E06不动产经营租赁业务的数据
     *
     * @param invoice       发票
     * @param issueInvoice  请求dto
     * @param simpleAddress 不动产地址
     */
    private static void buildSpecialTypeEsateLease(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice, String simpleAddress) {
        DynamicObjectCollection estateleases = new DynamicObjectCollection();
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "estatesales")) {
            estateleases = invoice.getDynamicObjectCollection("estatesales");
        }
        //按明细商品编码确定租赁日期格式
        DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
        // The goods code of item row i decides the date format of lease row i. The one listed code
        // gives minute precision; every other code gives day precision.
        Map<Integer, String> dateFormat = Maps.newHashMapWithExpectedSize(invoiceItems.size());
        for (int i = 0; i < invoiceItems.size(); i++) {
            if ("3040502020200000000".equals(invoiceItems.get(i).getString("goodscode"))) {
                dateFormat.put(i, "yyyy-MM-dd HH:mm");
            } else {
                dateFormat.put(i, "yyyy-MM-dd");
            }
        }
        //金额小于零从对应蓝票中获取
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            // For a red sim_vatinvoice with no lease rows of its own, the blue rows are used and
            // copied into the red entity. Red entities of other types keep their own rows.
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"), invoice.getString("originalinvoiceno")).toArray());
            //标记是否为发票单据
            boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
            //获取蓝票信息
            if (CollectionUtils.isEmpty(estateleases) && isInvoice) {
                estateleases = blueInvoice.getDynamicObjectCollection("estatesales");
                DynamicObjectCollection redEstateSales = invoice.getDynamicObjectCollection("estatesales");
                for (int i = 0; i < estateleases.size(); i++) {
                    DynamicObject dynamicObject = redEstateSales.addNew();
                    dynamicObject.set("saleestateid", estateleases.get(i).get("saleestateid"));
                    dynamicObject.set("saleprincename", estateleases.get(i).get("saleprincename"));
                    dynamicObject.set("salecityname", estateleases.get(i).get("salecityname"));
                    dynamicObject.set("saledetailaddress", estateleases.get(i).get("saledetailaddress"));
                    dynamicObject.set("salecrosscitysign", estateleases.get(i).get("salecrosscitysign"));
                    dynamicObject.set("saleunit", estateleases.get(i).get("saleunit"));
                    dynamicObject.set("leasestartdate", estateleases.get(i).get("leasestartdate"));
                    dynamicObject.set("leaseenddate", estateleases.get(i).get("leaseenddate"));
                    dynamicObject.set("carbrandno", estateleases.get(i).get("carbrandno"));
                }
            }
        }

        // With no lease rows, a single lease is built from header fields, using compact yyyyMMdd
        // dates and the simple address passed in.
        if (CollectionUtils.isEmpty(estateleases)) {
            AllEleEstateLeaseInfoRequestDTO estateLease = DynamicObjectUtil.dynamicObject2Bean(AllEleEstateLeaseInfoRequestDTO.class, invoice);
            estateLease.setSimpleAddress(simpleAddress);
            estateLease.setStartLeaseDate(DateUtils.format(invoice.getDate("startleasedate"), "yyyyMMdd"));
            estateLease.setEndLeaseDate(DateUtils.format(invoice.getDate("endleasedate"), "yyyyMMdd"));
            issueInvoice.setEstateLeaseInfo(estateLease);
        } else {
            List<AllEleEstateLeaseInfoRequestDTO> estateLeaseList = new ArrayList<>(estateleases.size());
            for (int i = 0; i < estateleases.size(); i++) {
                // Row fields are mapped onto the request names: the address joins province and
                // city, and the ID, unit, cross-city sign and plate number come from the sale*
                // columns.
                AllEleEstateLeaseInfoRequestDTO estateLease = DynamicObjectUtil.dynamicObject2Bean(AllEleEstateLeaseInfoRequestDTO.class, estateleases.get(i));
                estateLease.setSimpleAddress(estateleases.get(i).getString("saleprincename") + estateleases.get(i).getString("salecityname"));
                estateLease.setDetailAddress(estateleases.get(i).getString("saledetailaddress"));
                estateLease.setEstateId(estateleases.get(i).getString("saleestateid"));
                estateLease.setAreaUnit(estateleases.get(i).getString("saleunit"));
                estateLease.setCrossCitySign(estateleases.get(i).getString("salecrosscitysign"));
                estateLease.setCarBrandNo(estateleases.get(i).getString("carbrandno"));
                estateLease.setStartLeaseDate(DateUtils.format(estateleases.get(i).getDate("leasestartdate"), dateFormat.get(i)));
                String endLeaseDate = DateUtils.format(estateleases.get(i).getDate("leaseenddate"), dateFormat.get(i));
                // For minute-precision rows, an end time of exactly 00:00 becomes 23:59 on the
                // same day, keeping the first ten characters. Any other time is unchanged.
                if (dateFormat.get(i).equals("yyyy-MM-dd HH:mm")) {
                    endLeaseDate = endLeaseDate.endsWith(" 00:00") ? endLeaseDate.substring(0, 10) + " 23:59" : endLeaseDate;
                }
                estateLease.setEndLeaseDate(endLeaseDate);
                estateLeaseList.add(estateLease);
            }
            issueInvoice.setEstateLeaseList(estateLeaseList);
        }
    }

    /**
     * 设置煤炭信息
     */
    private static void buildCoalQualityInfo(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // Coal quality data is always mapped from the entity and attached, for every type and
        // entity that reaches the general builder.
        AllEleCoalQualityRequestDTO coalQuality = DynamicObjectUtil.dynamicObject2Bean(AllEleCoalQualityRequestDTO.class, invoice);
        issueInvoice.setCoalQuality(coalQuality);
    }
}
