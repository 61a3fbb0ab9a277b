/*
 * Validates the extra data that each special invoice kind must carry before it is issued:
 * construction, real-estate sale and lease, freight, refined oil, tobacco, passenger transport,
 * vehicle-and-vessel tax collection, motor vehicles and tolls. Each public all-E method takes one
 * BaseInvoice and reads its header fields and detail lists. The shown checks stop at the first
 * rule broken, throwing MsgException or KDBizException with a message built from
 * InvoiceCheckService's error templates and a ResManager string. Presence, length, date-format and
 * date-order checks go to static helpers on InvoiceCheckService, while digit limits, numeric
 * parsing and item price and quantity rules are private helpers here. The class keeps only static
 * lookup sets and no per-call state; allETollCheck also writes to the bill's items while it checks
 * them.
 */
package kd.imc.sim.common.service;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.file.fpy.enums.SpecificTaxationMethodEnum;
import kd.imc.sim.common.enums.SeatClassTypeEnum;
import kd.imc.sim.common.enums.TransportTypeEnum;
import kd.imc.sim.common.enums.TravelerCardTypeEnum;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * 电子发票特种票专项校验
 *
 */
public class InvoiceAllESpecialCheckService {

    private static final Log LOGGER = LogFactory.getLog(InvoiceAllESpecialCheckService.class);

    /**
     * Exact names accepted for a freight row's transport type in allEFreightCheck. Matching is
     * whole-string, so a value with extra spaces or different wording fails. The set is public and
     * immutable, so callers can read it but not change it.
     */
    public static final Set<String> transportTypeSet = new ImmutableSet.Builder<String>()
            .add("铁路运输").add("公路运输").add("水路运输").add("航空运输").add("管道运输").add("其它运输工具")
            .build();

    /**
     * Keywords of which a detail address must contain at least one, read only by
     * checkDetailAddress. The per-row check in allEEstateListCheck tests the same eight characters
     * with an inline regex instead.
     */
    private static final Set<String> detailAddressSet = new ImmutableSet.Builder<String>()
            .add("街").add("路").add("村").add("乡").add("镇").add("道").add("巷").add("号")
            .build();

    /**
     * Tax classification codes accepted on toll invoice rows. In allETollCheck the code
     * 6010000000000000000 skips the pass-date checks but must carry the no-tax marker. This set
     * and the next are static and not final, so all instances share one content, and any code that
     * changes them affects every later check.
     */
    public static Set<String> tollGoodsCode = Sets.newHashSet("3040502020301000000", "3040502020399000000", "6010000000000000000");
    /**
     * Vehicle type codes accepted on toll rows, compared as exact two-character strings, so "1" is
     * rejected where "01" passes.
     */
    public static Set<String> tollVehicleTypeCode = Sets.newHashSet("00", "01", "02", "03");

    /**
     * 建筑服务
     *
     * @param bill
     */
    public void allEBuildCheck(BaseInvoice bill) {
        // 建筑服务发生地不能为空
        InvoiceCheckService.checkNull(bill.getSimpleaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“建筑服务发生地”不能为空。", "InvoiceAllESpecialCheckService_0", "imc-sim-common")));

        // 建筑服务发生地长度校验
        checkAddressLength(bill);

        // 跨地市标志不能为空
        InvoiceCheckService.checkNull(bill.getCrosscitysign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“跨地市标志”不能为空。", "InvoiceAllESpecialCheckService_1", "imc-sim-common")));

        // 跨地市标志要为0或者1
        if (!"0".equals(bill.getCrosscitysign()) && !"1".equals(bill.getCrosscitysign())) {
            // Only the exact strings "0" and "1" pass, so values such as "00" or " 1" are rejected
            // here. The steps after this only limit lengths: the project name to 80, the land
            // value-added tax number to 20 and the cross-region number to 100 characters. The
            // project name also gets a null check, but the two numbers do not.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("“跨地市标志”应为“0”或“1”。", "InvoiceAllESpecialCheckService_2", "imc-sim-common")));
        }

        // 建筑项目名称不能为空
        InvoiceCheckService.checkNull(bill.getBuildingname(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“建筑项目名称”不能为空。", "InvoiceAllESpecialCheckService_3", "imc-sim-common")));

        // 建筑项目名称长度校验
        InvoiceCheckService.checkStrLength(bill.getBuildingname(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("建筑项目名称", "InvoiceAllESpecialCheckService_4", "imc-sim-common")),
                80);

        // 土地增值税项目编号长度校验
        InvoiceCheckService.checkStrLength(bill.getLandtaxno(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("土地增值税项目编号", "InvoiceAllESpecialCheckService_5", "imc-sim-common")), 20);

        // 跨区域涉税事项报验管理编号长度校验
        InvoiceCheckService.checkStrLength(bill.getCrossCityTaxVerifyNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("跨区域涉税事项报验管理编号", "InvoiceAllESpecialCheckService_120", "imc-sim-common")),
                100);
    }

    /**
     * 详细地址校验
     *
     * @param detailAddress 详细地址
     * @return true 校验通过
     */
    @SdkDeprecated
    public static boolean checkDetailAddress(String detailAddress) {

        // A blank address (null, empty or whitespace only) counts as failing, so a caller that
        // throws on false also rejects a missing address.
        if (StringUtils.isBlank(detailAddress)) {
            return false;
        }
        // Returns on the first keyword found anywhere in the string. Set order changes only which
        // keyword matches first, not the result; an address containing 路 and none of the other
        // seven keywords still passes.
        for (String s : detailAddressSet) {
            if (detailAddress.contains(s)) {
                return true;
            }
        }
        // Reached only when none of the eight keywords occurs in the address.
        return false;
    }

    /**
     * 不动产销售
     *
     * @param bill
     */
    public void allEEstateCheck(BaseInvoice bill) {
        // 不动产地址不能为空
        InvoiceCheckService.checkNull(bill.getSimpleaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“不动产地址”不能为空。", "InvoiceAllESpecialCheckService_6", "imc-sim-common")));
        //不动产详细地址不能为空
        InvoiceCheckService.checkNull(bill.getDetailaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“不动产详细地址”不能为空。", "InvoiceAllESpecialCheckService_7", "imc-sim-common")));

        //不动产地址长度校验
        String detailAddress = checkAddressLength(bill);

        // 详细地址应包含“街”、“路”、“村”、“乡”、“镇”、“道”、“巷”、“号”等关键词之一
        if(!checkDetailAddress(detailAddress)){
            // Raised when the detail address returned by checkAddressLength contains none of the
            // eight keywords. Because checkDetailAddress returns false for blank text, a
            // whitespace-only detail address also ends here.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("详细地址应包含“街”、“路”、“村”、“乡”、“镇”、“道”、“巷”、“号”等关键词之一。", "InvoiceAllESpecialCheckService_14", "imc-sim-common")));

        }

        // 房屋产权证书/不动产权证号长度校验
        InvoiceCheckService.checkStrLength(bill.getEstateid(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("房屋产权证书/不动产权证号", "InvoiceAllESpecialCheckService_15", "imc-sim-common")), 40);

        // 跨地市标志不能为空
        InvoiceCheckService.checkNull(bill.getCrosscitysign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“跨地市标志”不能为空。", "InvoiceAllESpecialCheckService_1", "imc-sim-common")));

        // 跨地市标志要为0或者1
        if (!"0".equals(bill.getCrosscitysign()) && !"1".equals(bill.getCrosscitysign())) {
            // The bill-level cross-city flag follows the same exact "0"/"1" rule as in
            // allEBuildCheck.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("“跨地市标志”应为“0”或“1”。", "InvoiceAllESpecialCheckService_2", "imc-sim-common")));
        }

        // 面积单位不能为空
        InvoiceCheckService.checkNull(bill.getAreaunit(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                ResManager.loadKDString("“面积单位”不能为空。", "InvoiceAllESpecialCheckService_16", "imc-sim-common")));
        // This is exact membership in InvoiceCheckService.areaUnitSet, not a substring search, so
        // a unit with extra text around it fails.
        if (!InvoiceCheckService.areaUnitSet.contains(bill.getAreaunit())) {
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("面积单位应该包含“平方米”、“亩”、“㎡”、“平方千米”、“公顷”、“h㎡”、“k㎡”、“米”关键词。", "InvoiceAllESpecialCheckService_17", "imc-sim-common")));
        }

        // 不动产租赁
        if ("E06".equals(bill.getSpecialtype())) {
            // 房屋产权证书、不动产权证号 不能为空
            InvoiceCheckService.checkNull(bill.getEstateid(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("“房屋产权证书”、“不动产权证号”不能为空。", "InvoiceAllESpecialCheckService_18", "imc-sim-common")));
            // 租赁起止日期
            if (StringUtils.isBlank(bill.getEndleasedate()) || StringUtils.isBlank(bill.getStartleasedate())) {
                // For a lease (special type E06) the certificate number and both lease dates are
                // required as non-blank strings; this method does not check the dates' format or
                // order. Any other special type that reaches this method takes the sale branch
                // below.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("“租赁起止日期”不能为空。", "InvoiceAllESpecialCheckService_19", "imc-sim-common")));
            }
        } else {
            // 长度校验
            // 不动产单元代码/网签合同编码 长度校验
            InvoiceCheckService.checkStrLength(bill.getEstatecode(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("不动产单元代码/网签合同备案编号", "InvoiceAllESpecialCheckService_20", "imc-sim-common")), 28);
            // Sale branch: the unit code or contract filing number is capped at 28 characters and
            // the land value-added tax number at 20. Neither is required here.
            InvoiceCheckService.checkStrLength(bill.getLandtaxno(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("土地增值税项目编号", "InvoiceAllESpecialCheckService_5", "imc-sim-common")), 20);
            // 含稅金額、核定稅金不能小於0
            if (bill.getApprovedprice().compareTo(BigDecimal.ZERO) < 0) {
                // Approved price and actual turnover must be zero or more. compareTo is called on
                // them directly, so this branch needs both to be non-null on the bill.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("“核定计税价格”应大于等于0。", "InvoiceAllESpecialCheckService_21", "imc-sim-common")));
            }

            if (bill.getActualturnover().compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("实际成交“含税金额”应大于等于0。", "InvoiceAllESpecialCheckService_22", "imc-sim-common")));
            }

            // 金额校验
            checkAmountLength(bill.getApprovedprice(),
                    String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("核定计税价", "InvoiceAllESpecialCheckService_23", "imc-sim-common"))
            );

            // 金额整数位长度校验，整数位最多13位
            checkAmountLength(bill.getActualturnover(),
                    String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("实际成交含税金额", "InvoiceAllESpecialCheckService_24", "imc-sim-common"))
            );
        }

        // 不动产销售时，商品明细=》单价，数量必填
        checkItemNumAndPriceRequired(bill);
    }

    /**
     * 货物运输
     *
     * @param bill
     */
    public void allEFreightCheck(BaseInvoice bill) {
        // 特种票种为货物运输时，“货物运输明细”必填
        List<BillFreightItemVo> freightItemList = bill.getFreightItems();
        // Freight needs at least one transport row; CollectionUtils.isEmpty rejects both a null
        // list and an empty one.
        if (CollectionUtils.isEmpty(freightItemList)) {
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    ResManager.loadKDString("特种票种为货物运输时，“货物运输明细”不能为空。", "InvoiceAllESpecialCheckService_27", "imc-sim-common")));
        }
        // Rows are checked in list order, and the error reported is the first failing field of the
        // first failing row.
        for (int i = 0; i < freightItemList.size(); i++) {
            BillFreightItemVo billFreightItemVo = freightItemList.get(i);
            // One-based row number for messages, so the first list element is reported as row 1.
            int num = i + 1;

            // 起运地必填，长度应小于等于80
            InvoiceCheckService.checkNull(billFreightItemVo.getStartPlace(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“起运地”不能为空。", "InvoiceAllESpecialCheckService_28", "imc-sim-common"), num)));
            // Presence is checked before length, so an empty start place is reported as missing
            // rather than as too long; checkLen applies an 80-character limit.
            InvoiceCheckService.checkLen(billFreightItemVo.getStartPlace(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“起运地”字符数量应小于等于80。", "InvoiceAllESpecialCheckService_29", "imc-sim-common"), num)));

            // 到达地必填，长度应小于等于80
            InvoiceCheckService.checkNull(billFreightItemVo.getEndPlace(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“到达地”不能为空。", "InvoiceAllESpecialCheckService_30", "imc-sim-common"), num)));
            // The end place follows the same presence-then-80-character rule as the start place.
            InvoiceCheckService.checkLen(billFreightItemVo.getEndPlace(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“到达地”字符数量应小于等于80。", "InvoiceAllESpecialCheckService_31", "imc-sim-common"), num)));

            // 运输工具种类必填
            InvoiceCheckService.checkNull(billFreightItemVo.getTransportType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“运输工具种类”不能为空。", "InvoiceAllESpecialCheckService_32", "imc-sim-common"), num)));
            // 运输工具种类枚举值校验
            if (StringUtils.isNotBlank(billFreightItemVo.getTransportType())) {
                // The membership test is guarded by a non-blank check, so a blank type is left to
                // the presence check above. "铁路运输" passes, while a shortened form such as "铁路"
                // does not.
                if (!transportTypeSet.contains(billFreightItemVo.getTransportType())) {
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            String.format(ResManager.loadKDString("“货物运输明细”第%s行，“运输工具种类”应是“铁路运输”、“公路运输”、“水路运输”、“航空运输”、“管道运输”、“其它运输工具”中的一种。", "InvoiceAllESpecialCheckService_33", "imc-sim-common"), num)));
                }
            }
            // 运输工具牌号为必填，长度小于等于40
            InvoiceCheckService.checkNull(billFreightItemVo.getLicensePlate(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“运输工具牌号”不能为空。", "InvoiceAllESpecialCheckService_34", "imc-sim-common"), num)));
            // The plate number is limited to 40 characters, half the limit used for places and
            // goods name.
            InvoiceCheckService.checkLen(billFreightItemVo.getLicensePlate(), 40, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“运输工具牌号”字符数量应小于等于40。", "InvoiceAllESpecialCheckService_35", "imc-sim-common"), num)));
            //运输货物名称
            InvoiceCheckService.checkNull(billFreightItemVo.getTransportGoods(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“运输货物名称”不能为空。", "InvoiceAllESpecialCheckService_36", "imc-sim-common"), num)));
            // The goods name uses the same 80-character limit as the two places.
            InvoiceCheckService.checkLen(billFreightItemVo.getTransportGoods(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("货物运输明细第%s行，“运输货物名称”字符数量应小于等于80。", "InvoiceAllESpecialCheckService_37", "imc-sim-common"), num)));
        }
    }

    /**
     * 不动产销售-清单信息校验
     *
     * @param bill
     */
    public void allEEstateListCheck(BaseInvoice bill) {
        // A bill whose invoice amount is below zero skips every check in this method, including
        // the co-buyer and item price checks at the end; a zero amount is still validated. The
        // amount must be non-null because it is passed to compareTo.
        if (BigDecimal.ZERO.compareTo(bill.getInvoiceamount()) > 0){
            return;
        }
        // Counts item rows whose row type is not "1". Elsewhere in this class, rows of type "1"
        // are skipped as discount rows, and here they need no estate row of their own.
        int rowNumber = 0;
        // The special type decides below whether the sale (E05) or lease (E06) rules run for each
        // estate row.
        String specialtype = bill.getSpecialtype();

        for (int i = 0; i < bill.getInvoiceItemList().size(); i++) {
            BaseInvoiceItem item = bill.getInvoiceItemList().get(i);
            if (!"1".equals(item.getRowtype())) {
                rowNumber++;
            }
        }

        // Estate rows come from a separate list on the bill and are matched to item rows only by
        // count.
        List<BillEstateSaleItemVo> billEstateSaleItemVoList = bill.getEstateSaleItems();
        // Readable name of the special type, put into most messages below through the %1$s
        // placeholder.
        String description = InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialtype);
        // A null or empty estate list fails before the row-count comparison.
        if (CollectionUtils.isEmpty(billEstateSaleItemVoList)) {
            throw new MsgException(
                    String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            String.format(ResManager.loadKDString("特种票种为%1$s时，%1$s明细不能为空。", "InvoiceAllESpecialCheckService_91", "imc-sim-common"),description )));
        }

        // Each non-discount item row needs exactly one estate row. For example, three item rows of
        // type "0" plus one of type "1" give rowNumber 3, so the estate list must hold exactly
        // three entries. Only the counts are compared here, not positions or content.
        if (rowNumber != billEstateSaleItemVoList.size()) {
            throw new MsgException(
                    String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            String.format(ResManager.loadKDString("%1$s发票：商品明细行数不等于%1$s明细行数。", "InvoiceAllESpecialCheckService_90", "imc-sim-common"),
                                    description)));
        }

        // Per-row checks run in a fixed order and stop at the first failure; i + 1 is the row
        // number shown in messages.
        for (int i = 0; i < billEstateSaleItemVoList.size(); i++) {
            BillEstateSaleItemVo billEstateSaleItemVo = billEstateSaleItemVoList.get(i);

            // 不动产坐落地址（省）不能为空
            InvoiceCheckService.checkNull(billEstateSaleItemVo.getProvinceAdress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("%1$s明细第%2$s行，“不动产坐落地址（省）”不能为空。", "InvoiceAllESpecialCheckService_66", "imc-sim-common"),
                            description, i + 1)));

            // The province is capped at 20 characters after its presence check.
            InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getProvinceAdress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（省）", "InvoiceAllESpecialCheckService_92", "imc-sim-common"),
                            description, i + 1)), 20);

            // String.matches needs the whole value to fit one alternative. The province must
            // therefore end with 省, 自治区 or 特别行政区, or be exactly one of the four municipality
            // names. For example "北京市" passes, but "北京" fails, and so does a value with text after
            // 省.
            if (!billEstateSaleItemVo.getProvinceAdress().matches(".*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市")) {
                String s = ResManager.loadKDString("“%1$s”明细第%2$s行，“不动产坐落地址（省）”应以“省”、“自治区”、“特别行政区”、“北京市”、“天津市”、“上海市”、“重庆市”任意一个关键词结尾。", "InvoiceAllESpecialCheckService_96", "imc-sim-common");
                s = String.format(s, description, i + 1);
                // The message template is loaded first and then filled with the special type name
                // and row number.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), s));
            }

                // City length is checked before it is known whether a city is required. An empty
                // city is handled by the step below.
                InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getCityAdreess(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（市）", "InvoiceAllESpecialCheckService_93", "imc-sim-common"),
                                description, i + 1)), 20);

        // Only these three exact province names may leave the city empty. Every other province
        // needs a non-empty city, so a row with province 海南省 and no city fails here.
        if (!billEstateSaleItemVo.getProvinceAdress().matches("香港特别行政区|澳门特别行政区|台湾省")) {
            // 不动产坐落地址（市）不能为空
                if (StringUtils.isEmpty(billEstateSaleItemVo.getCityAdreess())) {
                    // The message states the rule as a whole instead of naming the row's province.
                    String s = ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（省）为“香港特别行政区”、“澳门特别行政区”、“台湾省”时，不动产坐落地址（市）可为空，其他情况不能为空。", "InvoiceAllESpecialCheckService_124", "imc-sim-common");
                    s = String.format(s, description, i + 1);
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), s));
                }

            }

            // 不动产坐落地址（市）校验
            if (StringUtils.isNotEmpty(billEstateSaleItemVo.getCityAdreess())) {
                // For these two provinces the allowed city endings also include 县. For any other
                // province, a city ending in 县 fails the pattern in the else branch.
                if ("海南省".equals(billEstateSaleItemVo.getProvinceAdress()) || "重庆市".equals(billEstateSaleItemVo.getProvinceAdress())) {
                    // As with the province, the whole city value must match one alternative. A
                    // city ending in 自治州 passes, while one ending in 州 alone does not.
                    if (!billEstateSaleItemVo.getCityAdreess().matches(".*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|")) {
                        String s = ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（市）应以“市”、“盟”、“自治州”、“地区”、“区”、“县”任意一个关键词结尾。", "InvoiceAllESpecialCheckService_125", "imc-sim-common");
                        s = String.format(s, description, i + 1);
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), s));
                    }
                } else {
                    // For any other province a non-empty city must end with 市区, 市, 盟, 自治州 or 区.
                    if (!billEstateSaleItemVo.getCityAdreess().matches(".*?市区|.*?市|.*?盟|.*?自治州|.*?区|")) {
                        String s = ResManager.loadKDString("“%1$s”明细第%2$s行，“不动产坐落地址（市）”应以“市”、“盟”、“自治州”、“地区”、“区”任意一个关键词结尾。", "InvoiceAllESpecialCheckService_97", "imc-sim-common");
                        s = String.format(s, description, i + 1);
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), s));
                    }

                }
            }
            // 不动产详细地址不能为空
            InvoiceCheckService.checkNull(billEstateSaleItemVo.getDetailAddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("%1$s明细第%2$s行，“不动产详细地址”不能为空。", "InvoiceAllESpecialCheckService_67", "imc-sim-common"),
                            description,i + 1)));

            // The detail address is limited to 80 characters on its own; the combined address
            // further down has a separate limit of 120.
            InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getDetailAddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产详细地址", "InvoiceAllESpecialCheckService_94", "imc-sim-common"),
                            description, i + 1)), 80);

            // The .* on both sides makes this a contains test, so the keyword may appear anywhere
            // in the detail address.
            if (!billEstateSaleItemVo.getDetailAddress().matches( "(?i).*(?:街|路|村|乡|镇|道|巷|号).*")) {
                String s = ResManager.loadKDString("“%1$s”明细第%2$s行，“不动产详细地址”包含“街”、“路”、“村”、“乡”、“镇”、“道”、“巷”、“号”等任意一个关键词。", "InvoiceAllESpecialCheckService_98", "imc-sim-common");
                s = String.format(s, description, i + 1);
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), s));
            }

            // Province and city are joined with no separator, and an empty or null city adds
            // nothing, so for a province-only row the address is just the province.
            String address = billEstateSaleItemVo.getProvinceAdress() + (StringUtils.isEmpty(billEstateSaleItemVo.getCityAdreess()) ? "" : billEstateSaleItemVo.getCityAdreess());
            // 验证省市区与基础资料匹配
            if (StringUtils.isNotEmpty(billEstateSaleItemVo.getProvinceAdress()) && StringUtils.isNotEmpty(billEstateSaleItemVo.getCityAdreess())){
                // Runs only when province and city are both present, and looks for a row in
                // bdm_admindivision whose name starts with the joined text. For example "广东省" and
                // "广州市" give the filter name like '广东省广州市%'.
                QFilter filter = new QFilter("name", "like", address + "%");
                DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache("bdm_admindivision", filter.toArray());
                // A null result means no administrative division name begins with the joined
                // province and city, and the row is rejected.
                if (dy == null) {
                    String s = ResManager.loadKDString("%1$s明细第%2$s行，未匹配到对应“省市区县”基础资料信息，请检查数据。", "InvoiceAllESpecialCheckService_95", "imc-sim-common");
                    s = String.format(s, description, i + 1);
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), s));

                }
            }

            // 详细地址校验
            int len = (address + billEstateSaleItemVo.getDetailAddress()).length();
            // The limit of 120 characters covers province, city and detail address together.
            if (len > 120){
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                                String.format(ResManager.loadKDString("%1$s明细第%2$s行，省市区县+具体地址字符长度应小于等于120。", "InvoiceAllESpecialCheckService_68", "imc-sim-common"),
                                        description, i + 1)));
            }

            // 房屋产权证书/不动产权证号
            InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getEstateId(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("“%1$s”明细第%2$s行，房屋产权证书/不动产权证号", "InvoiceAllESpecialCheckService_69", "imc-sim-common"),
                            description, i + 1)), 40);
            // 跨地市标志不能为空
            InvoiceCheckService.checkNull(billEstateSaleItemVo.getCrossCitySign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("%1$s明细第%2$s行，“跨地市标志”不能为空。", "InvoiceAllESpecialCheckService_70", "imc-sim-common"),
                            description, i + 1)));

            // 跨地市标志要为0或者1
            if (!"0".equals(billEstateSaleItemVo.getCrossCitySign()) && !"1".equals(billEstateSaleItemVo.getCrossCitySign())) {
                // The row-level cross-city flag follows the same exact "0"/"1" rule as the
                // bill-level flag.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        String.format(ResManager.loadKDString("%1$s明细第%2$s行，“跨地市标志”应为“0”或“1”。", "InvoiceAllESpecialCheckService_71", "imc-sim-common"),
                                description, i + 1)));
            }
            // 面积单位不能为空
            InvoiceCheckService.checkNull(billEstateSaleItemVo.getAreaunit(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                    String.format(ResManager.loadKDString("%1$s明细第%2$s行，“面积单位”不能为空。", "InvoiceAllESpecialCheckService_72", "imc-sim-common"),
                            description, i + 1)));

            // Area unit is again exact membership in InvoiceCheckService.areaUnitSet, checked
            // after its presence check.
            if (!InvoiceCheckService.areaUnitSet.contains(billEstateSaleItemVo.getAreaunit())) {
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        String.format(ResManager.loadKDString("“%1$s”明细第%2$s行，“面积单位”应该包含“平方米”、“亩”、“㎡”、“平方千米”、“公顷”、“h㎡”、“k㎡”、“米”关键词。", "InvoiceAllESpecialCheckService_73", "imc-sim-common"),
                                description, i + 1)));
            }

            // 不动产销售：不动产单元代码/网签合同备案编号非必填，长度校验
            if ("E05".equals(specialtype)) {
                // 不动产单元代码
                InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getEstateCode(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        String.format(ResManager.loadKDString("“不动产信息”明细第%s行，“不动产单元代码”", "InvoiceAllESpecialCheckService_74", "imc-sim-common"),
                                i + 1)), 28);
                // 网签合同备案编号
                InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getOnLineContracteNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        String.format(ResManager.loadKDString("“不动产信息”明细第%s行，“网签合同备案编号”", "InvoiceAllESpecialCheckService_75", "imc-sim-common"),
                                i + 1)), 28);
                // 土地增值税项目编号长度校验
                InvoiceCheckService.checkStrLength(billEstateSaleItemVo.getLandTaxNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        String.format(ResManager.loadKDString("“不动产信息”明细第%s行，“土地增值税项目编号”", "InvoiceAllESpecialCheckService_76", "imc-sim-common"),
                                i + 1)), 20);

                // In the sale branch the prices are optional. A null approved price or actual
                // turnover skips the sign check here, and it also skips the digit check because
                // the two-argument checkAmountLength returns early on null.
                if (null != billEstateSaleItemVo.getApprovedPrice()) {
                    // 核定计税价格不能小于0
                    if (billEstateSaleItemVo.getApprovedPrice().compareTo(BigDecimal.ZERO) < 0) {
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                                String.format(ResManager.loadKDString("“不动产信息”明细第%s行，“核定计税价格”应大于等于0。", "InvoiceAllESpecialCheckService_77", "imc-sim-common"),
                                        i + 1)));
                    }
                }

                // The same optional, non-negative rule applies to the actual turnover.
                if (null != billEstateSaleItemVo.getActualTurnover()) {
                    // 实际成交含税金额不能小于0
                    if (billEstateSaleItemVo.getActualTurnover().compareTo(BigDecimal.ZERO) < 0) {
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                                String.format(ResManager.loadKDString("“不动产信息”明细第%s行，实际成交“含税金额”应大于等于0。", "InvoiceAllESpecialCheckService_78", "imc-sim-common"),
                                        i + 1)));
                    }
                }

                // Integer parts are limited to 13 digits; fraction digits and the minus sign do
                // not count.
                checkAmountLength(billEstateSaleItemVo.getApprovedPrice(),
                        String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                                String.format(ResManager.loadKDString("“不动产信息”明细第%s行，“核定计税价”", "InvoiceAllESpecialCheckService_79", "imc-sim-common"),
                                        i + 1))
                );

                checkAmountLength(billEstateSaleItemVo.getActualTurnover(),
                        String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                                String.format(ResManager.loadKDString("“不动产信息”明细第%s行，“实际成交含税金额”", "InvoiceAllESpecialCheckService_80", "imc-sim-common"),
                                        i + 1))
                );
            }

            // 不动产租赁
            if ("E06".equals(specialtype)) {
                // 房屋产权证书、不动产权证号 不能为空
                InvoiceCheckService.checkNull(billEstateSaleItemVo.getEstateId(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("“房屋产权证书”、“不动产权证号”不能为空。", "InvoiceAllESpecialCheckService_18", "imc-sim-common")));
                // 租赁起止日期
                if (StringUtils.isBlank(billEstateSaleItemVo.getEndLeaseDate()) || StringUtils.isBlank(billEstateSaleItemVo.getStartLeaseDate())) {
                    // Lease rows (E06) need the certificate number and both lease dates. These
                    // messages carry no row number, so the text is the same whichever row fails.
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“租赁起止日期”不能为空。", "InvoiceAllESpecialCheckService_19", "imc-sim-common")));
                }
            }
        }

        // 不动产销售发票-共同购买标识
        if (StringUtils.isNotBlank(bill.getCoBuyerFlag()) && "E05".equals(bill.getSpecialtype())){
            // Co-buyer rules apply only to sale invoices (E05) with a non-blank flag; a blank flag
            // skips them all. The flag itself must be exactly "0" or "1".
            if (!"0".equals(bill.getCoBuyerFlag()) && !"1".equals(bill.getCoBuyerFlag())){
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("“不动产销售发票”的共同购买标志应为“0”或“1”。", "InvoiceAllESpecialCheckService_81", "imc-sim-common")));
            }
            // Flag "1" requires at least one co-buyer entry. With flag "0", the entries are never
            // checked.
            if ("1".equals(bill.getCoBuyerFlag()) && CollectionUtils.isEmpty(bill.getCoBuyerItems())){
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                        ResManager.loadKDString("“不动产销售发票”的共同购买标志为1时，共同购买方内容不能为空。", "InvoiceAllESpecialCheckService_82", "imc-sim-common")));
            }
            if ("1".equals(bill.getCoBuyerFlag())){
                // Each co-buyer row is checked for the presence of name, card type and card number
                // before their lengths (100, 3 and 20), so a missing field is reported before an
                // overlong one.
                for (int i = 0; i < bill.getCoBuyerItems().size(); i++) {
                    //共同购买方
                    InvoiceCheckService.checkNull(bill.getCoBuyerItems().get(i).getCoBuyer(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，“共同购买方”不能为空。", "InvoiceAllESpecialCheckService_86", "imc-sim-common",
                                    i + 1)));

                    // The name may hold only characters in the basic CJK range U+4E00 to U+9FA5
                    // and ASCII letters, and must have at least one. Spaces, digits and
                    // punctuation make it fail.
                    if (!bill.getCoBuyerItems().get(i).getCoBuyer().matches("[\\u4e00-\\u9fa5a-zA-Z]+")){
                        throw new MsgException(
                                String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                                        ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，共同购买方只能填写汉字、英文大小写。", "InvoiceAllESpecialCheckService_89", "imc-sim-common",
                                                i + 1)
                                ));
                    }
                    //证件类型
                    InvoiceCheckService.checkNull(bill.getCoBuyerItems().get(i).getCardType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，“证件类型”不能为空。", "InvoiceAllESpecialCheckService_87", "imc-sim-common",
                                    i + 1)));

                    //证件号码
                    InvoiceCheckService.checkNull(bill.getCoBuyerItems().get(i).getCardNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，“证件号码”不能为空。", "InvoiceAllESpecialCheckService_88", "imc-sim-common",
                                    i + 1)));

                    //共同购买方
                    InvoiceCheckService.checkStrLength(bill.getCoBuyerItems().get(i).getCoBuyer(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，“共同购买方”", "InvoiceAllESpecialCheckService_83", "imc-sim-common",
                                    i + 1)), 100);

                    //证件类型
                    InvoiceCheckService.checkStrLength(bill.getCoBuyerItems().get(i).getCardType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，“证件类型”", "InvoiceAllESpecialCheckService_84", "imc-sim-common",
                                    i + 1)), 3);

                    //证件号码
                    InvoiceCheckService.checkStrLength(bill.getCoBuyerItems().get(i).getCardNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("“不动产销售发票”的“共同购买方”明细第%s行，“证件号码”", "InvoiceAllESpecialCheckService_85", "imc-sim-common",
                                    i + 1)), 20);
                }
            }
        }

        // 不动产销售时，商品明细=》单价，数量必填
        checkItemNumAndPriceRequired(bill);
    }
    /**
     * Requires a unit price and a quantity on every item row except rows of type "1", using
     * BigDecimalUtil.compareZero to decide if a value counts as missing. allEEstateCheck and
     * allEEstateListCheck both end with this call, so it runs only after their other checks pass.
     */
    private void checkItemNumAndPriceRequired(BaseInvoice bill) {
        List<BaseInvoiceItem> items = bill.getInvoiceItemList();
        // The counter advances before the skip, so the reported number is the row's 1-based
        // position in the full list, discount rows included. With rows of types 0, 1, 0, a missing
        // price on the last row is reported as row 3.
        int i = 0;
        for (BaseInvoiceItem item : items) {
            i++;
            if ("1".equals(item.getRowtype())) {
                continue;
            }
            BigDecimal unitprice = item.getUnitprice();
            // Price is checked before quantity, so a row missing both is reported for its price.
            if (BigDecimalUtil.compareZero(unitprice)) {
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i,
                                ResManager.loadKDString("单价必填", "InvoiceAllESpecialCheckService_25", "imc-sim-common")));
            }
            BigDecimal num = item.getNum();
            // Quantity is checked through the same BigDecimalUtil.compareZero test as the price.
            if (BigDecimalUtil.compareZero(num)) {
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i,
                                ResManager.loadKDString("数量必填", "InvoiceAllESpecialCheckService_26", "imc-sim-common")));
            }
        }
    }

    /**
     * Limits the bill's simple address plus detail address to 120 characters, then returns the
     * detail address so allEEstateCheck can run its keyword check on the same value. Java string
     * concatenation turns a null part into the four characters "null". allEBuildCheck calls this
     * without first checking the detail address for null, so there a null detail address adds 4 to
     * the count. For example, a 30-character simple address with a 91-character detail address
     * totals 121 and fails.
     */
    private String checkAddressLength(BaseInvoice bill) {
        int len = (bill.getSimpleaddress() + bill.getDetailaddress()).length();
        if (len > 120) {
            throw new MsgException(
                    String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(),
                            ResManager.loadKDString("省市区县+具体地址字符长度应小于等于120。", "InvoiceAllESpecialCheckService_38", "imc-sim-common"))
            );
        }
        return bill.getDetailaddress();
    }

    /**
     * Limits the integer part of an amount to 13 digits. A null amount passes, which is what makes
     * the prices optional in allEEstateListCheck. The minus sign is removed before counting, so
     * the sign uses no digit.
     */
    private void checkAmountLength(BigDecimal amount, String name) {
        if (null == amount) {
            return;
        }
        // toPlainString avoids scientific notation, so 1E+14 is measured as its fifteen-digit
        // plain form.
        String inputValueStr = amount.toPlainString();
        String replacedStr = inputValueStr.replace("-", "");
        // Whole numbers are measured directly: -12345678901234 has 14 digits once the sign is
        // removed, and fails.
        if (!inputValueStr.contains(".") && replacedStr.length() > 13) {
            // Unlike the callers' other messages, this one is not wrapped in the bill error
            // template. It is filled with the field label passed in and the amount itself.
            throw new MsgException(String.format(ResManager.loadKDString("%1$s“%2$s”整数位超长，整数位最多13位。", "InvoiceAllESpecialCheckService_39", "imc-sim-common"), name,amount));
        }
        // Otherwise the part before the dot is measured. 1234567890123.45 has 13 integer digits
        // and passes; 12345678901234.5 has 14 and fails.
        String[] array = replacedStr.split("\\.");
        if (array[0].length() > 13) {
            throw new MsgException(String.format(ResManager.loadKDString("%1$s“%2$s”整数位超长，整数位最多13位。", "InvoiceAllESpecialCheckService_39", "imc-sim-common"), name,amount));
        }
    }

    /**
     * 校验价格长度
     *
     * @param amount 金额
     * @param msg    提示语
     * @param num    数字总长度
     */
    private void checkAmountLength(BigDecimal amount, String msg, int num) {
        // Unlike the two-argument overload, a null amount fails here, and the limit counts integer
        // and fraction digits together.
        if (amount == null) {
            throw new MsgException(msg);
        }
        // Trailing zeros are stripped first so they do not count: 1234567890.120 becomes
        // 1234567890.12 and then "123456789012", twelve characters against a limit of 13. A minus
        // sign is not removed, so it counts as one character.
        String inputValueStr = amount.stripTrailingZeros().toPlainString();
        inputValueStr = inputValueStr.replace(".", "");
        if (inputValueStr.length() > num) {
            throw new MsgException(msg);
        }
    }

    /**
     * 校验价格规则
     *
     * @param amount 金额
     * @param msg    提示语
     */
    private void checkAmountRule(BigDecimal amount, String msg) {
        // A null amount fails with the caller's message.
        if (amount == null) {
            throw new MsgException(msg);
        }
        // The amount's toString form is parsed as a double. Any exception from parsing is replaced
        // by the caller's message.
        try{
            Double.parseDouble(amount.toString());
        }catch (Exception e){
            throw new MsgException(msg);
        }
    }

    /**
     * 成品油
     *
     * @param bill 发票信息
     */
    public void allEOilCheck(BaseInvoice bill) {
        //销售方必须是成品油
        if (!InvoiceUtils.isAllEInvoice(bill.getInvoicetype()) &&
                !TaxUtils.isOilEnterpriseByTaxNo(bill.getSalertaxno()) &&
                "E01".equals(bill.getSpecialtype()))
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), ResManager.loadKDString("“销售方”是“成品油企业”，才能开具“成品油类明细发票”。请前往“发票云>基础资料>企业管理”中，配置相关“资质”。", "InvoiceAllESpecialCheckService_40", "imc-sim-common")));


        // The qualification check above throws only when all three conditions hold:
        // InvoiceUtils.isAllEInvoice is false for the invoice type, TaxUtils does not treat the
        // seller's tax number as an oil enterprise, and the special type is E01.
        List<BaseInvoiceItem> invoiceItems = bill.getInvoiceItemList();
        int i = 0;
        for (BaseInvoiceItem invoiceItem : invoiceItems) {
            // The counter rises before the skip, so messages give each row's 1-based position in
            // the full list.
            i++;
            //单行次是1,为折扣行,此行无需校验; 如果不是成品油,则此行无需校验
            if (StringUtils.equals(invoiceItem.getRowtype(), "1") ||
                    !"E01".equals(bill.getSpecialtype())) {
                // Rows of type "1" are skipped, and for a special type other than E01 every row is
                // skipped, so the loop then checks nothing.
                continue;
            }
            String xmdw = invoiceItem.getUnit();
            BigDecimal xmsl = invoiceItem.getNum();
            // 单位只能为“吨”或“升”
            if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)) {
                // The unit must be an exact element of GoodsInfoConstant.getOilUnit(); an empty
                // unit fails the same way as an unknown one.
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i, ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", "InvoiceAllESpecialCheckService_41", "imc-sim-common")));
            }
            // 数量不能为空或0
            if (null == xmsl || 0 == BigDecimal.valueOf(0).compareTo(xmsl)) {
                // Quantity fails when it is null or numerically zero. compareTo ignores scale, so
                // 0.000 counts as zero, while any other positive or negative value passes.
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i, ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"", "InvoiceAllESpecialCheckService_42", "imc-sim-common")));
            }
        }
    }

    /**
     * 烟类
     *
     * @param bill 烟类
     */
    public void allETobaccoCheck(BaseInvoice bill) {
        // Only a bill whose type is not all-E and whose seller TaxUtils does not list as a tobacco
        // enterprise is rejected; an all-E invoice passes whatever the lookup returns. The lookup
        // runs first, even for all-E invoices.
        boolean tobaccoEnterprise = TaxUtils.isTobaccoEnterprise(bill.getSalertaxno());
        // 不是全电发票且销售方不是卷烟企业
        if (!InvoiceUtils.isAllEInvoice(bill.getInvoicetype()) && !tobaccoEnterprise) {
            throw new MsgException(
                    String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), bill.getBillno(), ResManager.loadKDString("当前企业不具备卷烟资质，请前往“发票云>基础资料>企业管理”中，配置相关资质。", "InvoiceAllESpecialCheckService_43", "imc-sim-common"))
            );
        }
    }

    /**
     * 旅客运输
     *
     * @param bill
     */
    public void allETravlerCheck(BaseInvoice bill) {
        // A null item list skips the row-count rule entirely.
        List<BaseInvoiceItem> invoiceItemList = bill.getInvoiceItemList();
        if (invoiceItemList != null) {
            int count = 0;
            for (BaseInvoiceItem invoiceItem : invoiceItemList) {
                // Only rows of type "0" or "2" are counted. Type "1" rows do not count, so one
                // item row with discount rows alongside is accepted.
                if ("0".equals(invoiceItem.getRowtype()) || "2".equals(invoiceItem.getRowtype())) {
                    count++;
                }
            }
            if (count > 1) {
                // This message is not wrapped in the bill error template, so it does not carry the
                // bill number.
                throw new MsgException(ResManager.loadKDString("旅客运输特殊票种，只支持填写一行商品明细。","BillValidaterHelper_129","imc-sim-service"));
            }
        }

        // The traveler list may be null; dealCheckTravelerItemMethod returns at once for a null or
        // empty list, so a passenger invoice without traveler rows passes.
        List<BillTravlerInfoVo> travlerInfoList = bill.getTravelerList();

        // 旅客信息校验
        dealCheckTravelerItemMethod(bill.getBillno(), travlerInfoList);
    }

    /**
     * 处理旅客信息的必填项
     */
    public void dealCheckTravelerItemMethod(String billno, List<BillTravlerInfoVo> travlerInfoList) {
        // A null or empty list leaves nothing to check.
        if (travlerInfoList == null || travlerInfoList.size() == 0) {
            return;
        }

        // Counts rows whose eight traveler fields are all blank.
        int nullCount = 0;
        for (BillTravlerInfoVo billTravlerInfoVo : travlerInfoList) {

            String traveler = billTravlerInfoVo.getTraveler();
            String starPlace = billTravlerInfoVo.getStartPlace();
            String endPlace = billTravlerInfoVo.getEndPlace();
            String transportType = billTravlerInfoVo.getTransportType();

            String cardNo = billTravlerInfoVo.getCardNo();
            String cardType = billTravlerInfoVo.getCardType();
            String seatClass = billTravlerInfoVo.getSeatClass();
            String travelDate = billTravlerInfoVo.getTravelDate();

            String[] eles = new String[]{traveler, cardType, cardNo, travelDate, starPlace, endPlace, transportType, seatClass};
            int count = 0;
            for (String str : eles) {
                if (StringUtils.isBlank(str)) {
                    count++;
                }
            }
            // A row counts as empty only if all eight fields are blank.
            if (eles.length == count) {
                nullCount++;
            }
        }
        // 所有明细全部为空时不校验
        if (travlerInfoList.size() == nullCount && nullCount > 0) {
            // An all-blank list is accepted as if absent: two rows with every field blank give
            // nullCount 2, equal to the size, and return here. If even one row has data, every row
            // is validated below, so an all-blank row beside a filled one fails on its traveler.
            return;
        }

        // Bill-level template shared by all messages in the loop; each message is this template
        // filled with the bill number and the row's text.
        String templateErrorType = InvoiceCheckService.BILL_ERROR_TEMPLATE();
        for (int i = 0; i < travlerInfoList.size(); i++) {
            BillTravlerInfoVo billTravlerInfoVo = travlerInfoList.get(i);
            int num = i + 1;
            // 校验数据
            // 校验出行人非空
            String travlerError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行人”不能为空。", "InvoiceAllESpecialCheckService_44", "imc-sim-common"), num);
            // Each field is checked for presence first and then for length.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getTraveler(),
                    String.format(templateErrorType, billno, travlerError));
            // 校验出行人长度<=20
            String travlerLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行人”字符数量应小于等于20。", "InvoiceAllESpecialCheckService_45", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getTraveler(), 20,
                    String.format(templateErrorType, billno, travlerLenError));

            // 校验出行人证件类型非空
            String cardTypeError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行人证件类型”不能为空。", "InvoiceAllESpecialCheckService_46", "imc-sim-common"), num);
            // Card type and card number follow the same rule, each limited to 20 characters.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getCardType(),
                    String.format(templateErrorType, billno, cardTypeError));

            // 校验出行人证件类型长度<=20
            String cardTypeLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行人证件类型”字符数量应小于等于20。", "InvoiceAllESpecialCheckService_47", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getCardType(), 20,
                    String.format(templateErrorType, billno, cardTypeLenError));

            // 校验出行人证件号码非空
            String cardNoError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行人证件号码”不能为空。", "InvoiceAllESpecialCheckService_48", "imc-sim-common"), num);
            InvoiceCheckService.checkNull(billTravlerInfoVo.getCardNo(),
                    String.format(templateErrorType, billno, cardNoError));

            // 校验出行人证件号码长度<=20
            String cardNoLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行人证件号码”字符数量应小于等于20。", "InvoiceAllESpecialCheckService_49", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getCardNo(), 20,
                    String.format(templateErrorType, billno, cardNoLenError));

            // 校验出行日期非空
            String travelDateError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行日期”不能为空。", "InvoiceAllESpecialCheckService_50", "imc-sim-common"), num);
            // The travel date is kept as a string and limited to 40 characters; its format is not
            // checked here.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getTravelDate(),
                    String.format(templateErrorType, billno, travelDateError));

            // 校验出行日期长度<=40
            String travelDateLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出行日期”字符数量应小于等于40。", "InvoiceAllESpecialCheckService_51", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getTravelDate(), 40,
                    String.format(templateErrorType, billno, travelDateLenError));

            // 校验出发地非空
            String startPlaceError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出发地”不能为空。", "InvoiceAllESpecialCheckService_52", "imc-sim-common"), num);
            // Start place, end place and transport type are each limited to 80 characters.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getStartPlace(),
                    String.format(templateErrorType, billno, startPlaceError));

            // 校验出发地长度<=80
            String startPlaceLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“出发地”字符数量应小于等于80。", "InvoiceAllESpecialCheckService_53", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getStartPlace(), 80,
                    String.format(templateErrorType, billno, startPlaceLenError));

            // 校验到达地非空
            String endPlaceError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“到达地”不能为空。", "InvoiceAllESpecialCheckService_54", "imc-sim-common"), num);
            InvoiceCheckService.checkNull(billTravlerInfoVo.getEndPlace(),
                    String.format(templateErrorType, billno, endPlaceError));

            // 校验到达地长度<=80
            String endPlaceLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“到达地”字符数量应小于等于80。", "InvoiceAllESpecialCheckService_55", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getEndPlace(), 80,
                    String.format(templateErrorType, billno, endPlaceLenError));

            // 校验交通工具类型非空
            String transportTypeError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“交通工具类型”不能为空。", "InvoiceAllESpecialCheckService_56", "imc-sim-common"), num);
            InvoiceCheckService.checkNull(billTravlerInfoVo.getTransportType(),
                    String.format(templateErrorType, billno, transportTypeError));

            // 校验交通工具类型长度<=80
            String transportTypeLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“交通工具类型”字符数量应小于等于80。", "InvoiceAllESpecialCheckService_57", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billTravlerInfoVo.getTransportType(), 80,
                    String.format(templateErrorType, billno, transportTypeLenError));

            // 如果交通工具类型来源是：航空、铁路、水路，座位等级必填，长度<=20
            String transportType = billTravlerInfoVo.getTransportType();
            // Seat class is required only for the flight, train and ship codes of
            // TransportTypeEnum, limited to 20 characters. Other transport codes may leave it
            // empty.
            if (TransportTypeEnum.FLIGHT.getCode().equals(transportType)
                    || TransportTypeEnum.TRAIN.getCode().equals(transportType)
                    || TransportTypeEnum.SHIP.getCode().equals(transportType)) {
                // 校验等级非空
                String seatClassError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“等级”不能为空。", "InvoiceAllESpecialCheckService_58", "imc-sim-common"), num);
                InvoiceCheckService.checkNull(billTravlerInfoVo.getSeatClass(),
                        String.format(templateErrorType, billno, seatClassError));

                // 校验等级长度<=20
                String seatClassLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，“等级”字符数量应小于等于20。", "InvoiceAllESpecialCheckService_59", "imc-sim-common"), num);
                InvoiceCheckService.checkLen(billTravlerInfoVo.getSeatClass(), 20,
                        String.format(templateErrorType, billno, seatClassLenError));
            }

        }

        // The match checks run only after every row has passed the presence and length checks
        // above.
        dealCheckTravelerIsMatchMethod(travlerInfoList);

    }

    /**
     * 处理旅客运输验证证件类型和交通工具数据是否匹配
     *
     * @param travlerInfoList 旅客信息集合
     */
    public void dealCheckTravelerIsMatchMethod(List<BillTravlerInfoVo> travlerInfoList) {

        // The row counter reaches 1 on the first element. These messages carry no bill number.
        int num = 0;
        for (BillTravlerInfoVo bll : travlerInfoList) {
            String cardType = bll.getCardType();
            String transportType = bll.getTransportType();
            String seatClass = bll.getSeatClass();
            num++;
            // 证件类型
            TravelerCardTypeEnum carType = TravelerCardTypeEnum.getByCode(cardType);
            // The card type must resolve to a TravelerCardTypeEnum entry by code; an unknown code
            // gives null and fails here.
            if (carType == null) {
                String error = String.format(ResManager.loadKDString("第%s行的“证件类型”不存在。", "InvoiceOriginalFormPlugin_51", "imc-sim-formplugin"), num);
                throw new MsgException(error);
            }

            // 交通工具类型
            TransportTypeEnum transportTypeEnum = TransportTypeEnum.getByCode(transportType);
            // The transport type must likewise resolve to a TransportTypeEnum entry.
            if (transportTypeEnum == null) {
                String error = String.format(ResManager.loadKDString("第%s行的“交通类型”不存在。", "InvoiceOriginalFormPlugin_52", "imc-sim-formplugin"), num);
                throw new MsgException(error);
            }
            // For flight, train and ship, the seat class must be one of the names
            // SeatClassTypeEnum returns for that transport code, compared as exact strings. A
            // blank seat class fails before the lookup.
            if (TransportTypeEnum.FLIGHT.getCode().equals(transportType) || TransportTypeEnum.TRAIN.getCode().equals(transportType) || TransportTypeEnum.SHIP.getCode().equals(transportType)) {
                // 航空、铁路、水路
                if (StringUtils.isBlank(seatClass)) {
                    String error = String.format(ResManager.loadKDString("当前第%s行的座位等级为空。", "InvoiceOriginalFormPlugin_49", "imc-sim-formplugin"), num);
                    throw new MsgException(error);
                }
                List<String> seatClassNameList = SeatClassTypeEnum.getSeatClassNameByCode(transportType);
                if (!seatClassNameList.contains(seatClass)) {
                    String error = String.format(ResManager.loadKDString("当前第%s行的交通工具类与座位等级两者不匹配。", "InvoiceOriginalFormPlugin_50", "imc-sim-formplugin"), num);
                    throw new MsgException(error);
                }
            }

        }
    }

    /**
     * 代收车船税校验
     */
    public void allEVesselVehicheCheck(BaseInvoice invoice) {
        // 发票类型
        String invoiceType = invoice.getInvoicetype();
        // 发票种类只能开具“数电票（普通发票）”
        if (!InvoiceType.ALL_E_NORMAL.getTypeCode().equals(invoiceType)) {
            // Only the all-E normal invoice type passes; this failure throws KDBizException, not
            // the MsgException used by most checks here. Item units are checked next, before the
            // vessel rows, so a wrong unit is reported even when the vessel list is missing.
            throw new KDBizException(ResManager.loadKDString("“代收车船税”特殊票种只能开具“数电票（普通发票）”。", "BillValidaterHelper_131", "imc-sim-service"));
        }

        //商品明细校验
        dealCheckInvoiceItemMethod(invoice.getBillno(), invoice.getInvoiceItemList());

        //代收车船税明细校验
        dealCheckVesselVehicheItemMethod(invoice.getBillno(), invoice.getVehicheVesselShipList());
    }

    /**
     * 处理代收车船税商品明细校验
     *
     * @param billno          单据编号
     * @param invoiceItemList 商品明细
     */
    private void dealCheckInvoiceItemMethod(String billno, List<BaseInvoiceItem> invoiceItemList) {
        // A null or empty item list passes.
        if (invoiceItemList == null || invoiceItemList.size() == 0) {
            return;
        }
        for (BaseInvoiceItem invoiceItem : invoiceItemList) {
            //单位
            String dw = invoiceItem.getUnit();
            //单行次
            String rowtype = invoiceItem.getRowtype();
            // Only rows of type "0" and "2" are checked; rows of every other type are skipped.
            if (!"0".equals(rowtype) && !"2".equals(rowtype)){
                continue;
            }
            // The unit must equal 辆 exactly. A null unit fails too, because equals is called on
            // the literal.
            if (!"辆".equals(dw)) {
                //单位为空或者不为“辆”，提示错误信息
                throw new MsgException(String.format(ResManager.loadKDString("单据编号“%s”，单位栏应为“辆”。", "InvoiceAllESpecialCheckService_114", "imc-sim-common"), billno));
            }
        }
    }

    /**
     * 代收车船税明细校验
     *
     * @param vehicheVesselShipList 代收车船税明细信息
     */
    public void dealCheckVesselVehicheItemMethod(String billno, List<BillVehicheVesselShipVo> vehicheVesselShipList) {

        // A missing or empty vessel list fails with KDBizException.
        if (vehicheVesselShipList == null || vehicheVesselShipList.size() == 0) {
            // 代收车船税明细为必填项
            throw new KDBizException(String.format(ResManager.loadKDString("特殊票种类型为：“代收车船税”明细数据不能为空。", "BillValidaterHelper_134", "imc-sim-service"), billno));
        }

        // 代收车船税只支持一行明细
        if (vehicheVesselShipList.size() > 1) {
            // More than one row fails, so the loop below runs once at most.
            throw new MsgException(ResManager.loadKDString("代收车船税特定信息，只支持填写一行明细。", "BillValidaterHelper_130", "imc-sim-service"));
        }

        String templateErrorType = InvoiceCheckService.BILL_ERROR_TEMPLATE();
        for (int i = 0; i < vehicheVesselShipList.size(); i++) {
            BillVehicheVesselShipVo billVehicheVesselShipVo = vehicheVesselShipList.get(i);
            int num = i + 1;
            // 校验数据
            // 保险单号
            String policyNoError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“保险单号”不能为空。", "InvoiceAllESpecialCheckService_99", "imc-sim-common"), num);
            // Policy number and plate or ship registration number are each required and limited to
            // 40 characters.
            InvoiceCheckService.checkNull(billVehicheVesselShipVo.getPolicyNo(),
                    String.format(templateErrorType, billno, policyNoError));

            String policyNoLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“保险单号”字符数量字符数量应小于等于40。", "InvoiceAllESpecialCheckService_100", "imc-sim-common"), num);
            // 保险单号
            InvoiceCheckService.checkLen(billVehicheVesselShipVo.getPolicyNo(), 40,
                    String.format(templateErrorType, billno, policyNoLenError));

            // 车牌号/船舶登记号
            String shipsNoError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“车牌号/船舶登记号”不能为空", "InvoiceAllESpecialCheckService_101", "imc-sim-common"), num);
            InvoiceCheckService.checkNull(billVehicheVesselShipVo.getShipsNo(),
                    String.format(templateErrorType, billno, shipsNoError));
            // 车牌号/船舶登记号
            String shipsNoLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“车牌号/船舶登记号”字符数量应小于等于40。", "InvoiceAllESpecialCheckService_102", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billVehicheVesselShipVo.getShipsNo(), 40,
                    String.format(templateErrorType, billno, shipsNoLenError));

            // 税款所属期起始时间
            String periodStartDateError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“税款所属期起”不能为空。", "InvoiceAllESpecialCheckService_118", "imc-sim-common"), num);
            // Both period dates must be non-null before they are formatted below.
            if (billVehicheVesselShipVo.getPeriodStartDate() == null) {
                throw new MsgException(String.format(templateErrorType, billno, periodStartDateError));
            }

            // 税款所属期结束时间
            String periodEndDateError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“税款所属期止”不能为空。", "InvoiceAllESpecialCheckService_119", "imc-sim-common"), num);
            if (billVehicheVesselShipVo.getPeriodEndDate() == null) {
                throw new MsgException(String.format(templateErrorType, billno, periodEndDateError));
            }

            // The two dates are formatted as year-month and joined by one space in the pattern
            // "yyyy-MM yyyy-MM". The result goes to checkNull, checkFormat and checkComparedDate,
            // whose messages concern a missing value, the format, and an end that precedes the
            // start.
            String periodDate = DateUtils.format(billVehicheVesselShipVo.getPeriodStartDate(), "yyyy-MM") + " " + DateUtils.format(billVehicheVesselShipVo.getPeriodEndDate(), "yyyy-MM");

            // 税款所属期
            String periodDateError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“税款所属期”不能为空。", "InvoiceAllESpecialCheckService_103", "imc-sim-common"), num);
            // The literal space in the middle means this string is never empty.
            InvoiceCheckService.checkNull(periodDate,
                    String.format(templateErrorType, billno, periodDateError));
            // 税款所属期
            String periodDateLenError = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“税款所属期”格式不正确，正确的格式为“yyyy-MM+空格+yyyy-MM”。", "InvoiceAllESpecialCheckService_104", "imc-sim-common"), num);
            InvoiceCheckService.checkFormat(periodDate,
                    String.format(templateErrorType, billno, periodDateLenError));

            // 税款所属期
            String periodDateComparedError = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，税款所属期“结束日期”应晚于或等于“开始日期”。", "InvoiceAllESpecialCheckService_113", "imc-sim-common"), num);
            InvoiceCheckService.checkComparedDate(periodDate,
                    String.format(templateErrorType, billno, periodDateComparedError));

            // 车辆识别代码/车架号码
            String vehicelCodeError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“车辆识别代码/车架号码”不能为空。", "InvoiceAllESpecialCheckService_105", "imc-sim-common"), num);
            // The vehicle identification code is required and limited to 17 characters.
            InvoiceCheckService.checkNull(billVehicheVesselShipVo.getVehicleCode(),
                    String.format(templateErrorType, billno, vehicelCodeError));
            // 车辆识别代码/车架号码
            String vehicelCodeLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“车辆识别代码/车架号码”字符数量应小于等于17。", "InvoiceAllESpecialCheckService_106", "imc-sim-common"), num);
            InvoiceCheckService.checkLen(billVehicheVesselShipVo.getVehicleCode(), 17,
                    String.format(templateErrorType, billno, vehicelCodeLenError));

            // 代收车船税金额 校验空
            String vehicleVesselAmountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“代收车船税金额”不能为空。", "InvoiceAllESpecialCheckService_107", "imc-sim-common"), num);
            // Each of the three amounts goes through a presence check, a numeric check and a digit
            // count. The digit count uses the three-argument checkAmountLength with limit 13,
            // counting integer and fraction digits together.
            InvoiceCheckService.checkAmountNull(billVehicheVesselShipVo.getVehicleVesselAmount(),
                    String.format(templateErrorType, billno, vehicleVesselAmountError));

            // 代收车船税金额 校验数字规则
            String amountError = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“代收车船税金额”应是数字。", "InvoiceAllESpecialCheckService_115", "imc-sim-common"), num);
            checkAmountRule(billVehicheVesselShipVo.getVehicleVesselAmount(),
                    String.format(templateErrorType, billno, amountError));

            // 代收车船税金额 校验长度
            String vehicleVesselAmountLenError = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“代收车船税金额”位数小于等于13。", "InvoiceAllESpecialCheckService_108", "imc-sim-common"), num);
            // For example, 12345678901.23 gives 13 digits and passes, while 123456789012.34 gives
            // 14 and fails.
            checkAmountLength(billVehicheVesselShipVo.getVehicleVesselAmount(),
                    String.format(templateErrorType, billno, vehicleVesselAmountLenError), 13);

            // 滞纳金金额 校验空
            String vehicleLateAmountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“滞纳金金额”不能为空。", "InvoiceAllESpecialCheckService_109", "imc-sim-common"), num);
            InvoiceCheckService.checkAmountNull(billVehicheVesselShipVo.getVehicleLateAmount(),
                    String.format(templateErrorType, billno, vehicleLateAmountError));

            // 滞纳金金额 校验数字规则
            String amountError2 = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“滞纳金金额”应是数字。", "InvoiceAllESpecialCheckService_116", "imc-sim-common"), num);
            checkAmountRule(billVehicheVesselShipVo.getVehicleVesselAmount(),
                    String.format(templateErrorType, billno, amountError2));

            // 滞纳金金额 校验长度
            String vehicleLateAmountLenError = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“滞纳金金额”位数小于等于13。", "InvoiceAllESpecialCheckService_110", "imc-sim-common"), num);
            // The late-fee amount's digit count uses the same 13-digit rule.
            checkAmountLength(billVehicheVesselShipVo.getVehicleLateAmount(),
                    String.format(templateErrorType, billno, vehicleLateAmountLenError), 13
            );

            // 合计金额 校验空
            String totalAmountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，“合计金额”不能为空。", "InvoiceAllESpecialCheckService_111", "imc-sim-common"), num);
            InvoiceCheckService.checkAmountNull(billVehicheVesselShipVo.getVehicleTotalAmount(),
                    String.format(templateErrorType, billno, totalAmountError));

            // 合计 校验数字规则
            String amountError3 = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“合计金额”应是数字。", "InvoiceAllESpecialCheckService_117", "imc-sim-common"), num);
            checkAmountRule(billVehicheVesselShipVo.getVehicleVesselAmount(),
                    String.format(templateErrorType, billno, amountError3));

            // 合计 校验长度
            String totalAmountLenError = String.format(ResManager.loadKDString("“代收车船税”明细第%s行，“合计金额”位数小于等于13。", "InvoiceAllESpecialCheckService_112", "imc-sim-common"), num);
            // The total amount's digit count uses the same 13-digit rule.
            checkAmountLength(billVehicheVesselShipVo.getVehicleTotalAmount(),
                    String.format(templateErrorType, billno, totalAmountLenError), 13
            );
        }
    }

    /**
     * 机动车增值税发票校验
     */
    public void allEVehicleCheck(BaseInvoice bill) {

        // Only an invoice type that InvoiceUtils.isAllESpecialInvoice accepts may pass this check;
        // the message names only the bill number.
        if (!InvoiceUtils.isAllESpecialInvoice(bill.getInvoicetype())) {
            throw new MsgException(String.format(ResManager.loadKDString("单据编号“%1$s”只可开具“机动车增值税专用发票”。", "InvoiceAllESpecialCheckService_65", "imc-sim-common"), bill.getBillno()));
        }
        // Three TaxedTypeEnum types (deduction, all_e_deduction_full and all_e_deduction) are
        // rejected with the bill-push error code. Then two reduced types (subtract and
        // all_e_reduced_tax) are rejected, and any other taxed type passes.
        if (TaxedTypeEnum.deduction.getValue().equals(bill.getTaxedtype())
                || TaxedTypeEnum.all_e_deduction_full.getValue().equals(bill.getTaxedtype())
                || TaxedTypeEnum.all_e_deduction.getValue().equals(bill.getTaxedtype())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILL_ERROR.getCode(), ResManager.loadKDString("机动车增值税发票，不支持差额征税","InvoiceAllESpecialCheckService_910","imc-sim-common"));
        }
        if (TaxedTypeEnum.subtract.getValue().equals(bill.getTaxedtype())
                || TaxedTypeEnum.all_e_reduced_tax.getValue().equals(bill.getTaxedtype())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILL_ERROR.getCode(), ResManager.loadKDString("机动车增值税发票，不支持减按征税","InvoiceAllESpecialCheckService_911","imc-sim-common"));
        }
        List<BaseInvoiceItem> invoiceItems = bill.getInvoiceItemList();
        // The counter rises before the skip, so messages give each row's 1-based position in the
        // full list.
        int i = 0;
        // The issue type picks whether a row with a specification must have quantity 1 or -1.
        String issueType = bill.getIssuetype();
        for (BaseInvoiceItem invoiceItem : invoiceItems) {
            i++;
            //单行次是1,为折扣行,此行无需校验; 如果不是机动车,则此行无需校验
            if (StringUtils.equals(invoiceItem.getRowtype(), "1") ||
                    !"E14".equals(bill.getSpecialtype())) {
                // Rows of type "1" are skipped, and for a special type other than E14 every row is
                // skipped.
                continue;
            }
            String xmdw = invoiceItem.getUnit();
            //数量
            BigDecimal xmsl = invoiceItem.getNum();
            //单价
            BigDecimal xmdj = invoiceItem.getUnitprice();
            // 单位只能为“辆”
            if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getVehicleUnit()).contains(xmdw)) {
                // The unit must be an exact element of GoodsInfoConstant.getVehicleUnit().
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i, ResManager.loadKDString("请按要求填写\"单位\"。机动车只能使用“辆”！", "InvoiceAllESpecialCheckService_61", "imc-sim-common")));
            }
            //规格型号不为空时，按红蓝字校验数量
            String specification = invoiceItem.getSpecification();
            // With a specification present, quantity depends on the issue type. A blue invoice
            // needs exactly 1, and any other issue type needs exactly -1, tested as quantity + 1
            // == 0. compareTo ignores scale, so 1.00 and -1.0 pass.
            if (StringUtils.isNotEmpty(specification)){
                if (IssueType.BLUE_INVOICE.getTypeCode().equals(issueType)){
                    //数量只能为“1”
                    if (null == xmsl || xmsl.compareTo(BigDecimal.ONE) != 0){
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i,
                                ResManager.loadKDString("机动车规格型号不为空时，数量只能填写“1”", "InvoiceAllESpecialCheckService_912", "imc-sim-common")));
                    }
                } else {
                    //机动车红字时，数量只能为“-1”
                    if (null == xmsl || xmsl.add(BigDecimal.ONE).compareTo(BigDecimal.ZERO)!= 0) {
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i,
                                ResManager.loadKDString("机动车规格型号不为空时，数量只能填写“-1”", "InvoiceAllESpecialCheckService_914", "imc-sim-common")));
                    }
                }
                // 合计金额暂不校验
                invoiceItem.getAmount();
            }else {
                // 数量不能等于空或者数量等于0
                if (null == xmsl || xmsl.compareTo(BigDecimal.ZERO) == 0) {
                    // Without a specification, any non-zero whole quantity is allowed, negative
                    // values included.
                    throw new MsgException(
                            String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i, ResManager.loadKDString("请按要求填写\"数量\"。机动车增值税发票数量不能为空或者\"0\"", "InvoiceAllESpecialCheckService_62", "imc-sim-common")));
                }
                //数量不能有小数位
                if (xmsl.abs().stripTrailingZeros().scale() > 0) {
                    // Whole-number test: stripTrailingZeros drops zeros after the point, so 3.00
                    // has scale 0 and passes, while 2.50 becomes 2.5 with scale 1 and fails. abs()
                    // makes negative values behave the same way.
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i, ResManager.loadKDString("请按要求填写\"数量\"。机动车增值税发票数量必须为整数", "InvoiceAllESpecialCheckService_63", "imc-sim-common")));
                }
            }
            // 单价必须为正数
            if (null == xmdj || 0 <= BigDecimal.valueOf(0).compareTo(xmdj)) {
                // 0 <= 0.compareTo(price) holds when the price is zero or negative, so only a
                // strictly positive price passes. A null price is caught by the null test first.
                throw new MsgException(
                        String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), bill.getBillno(), i, ResManager.loadKDString("请按要求填写\"单价\"。机动车增值税发票单价必须为正数", "InvoiceAllESpecialCheckService_64", "imc-sim-common")));
            }

        }
    }

    /**
     * 通行费校验
     */
    public void allETollCheck(BaseInvoice bill) {
        List<BaseInvoiceItem> invoiceItemList = bill.getInvoiceItemList();
        // A null or empty item list ends the check without error, before the invoice-type test
        // below.
        if (invoiceItemList == null || invoiceItemList.size() == 0) {
            return;
        }

        String billNo = bill.getBillno();
        String templateErrorType = InvoiceCheckService.BILL_ERROR_TEMPLATE();
        // A toll bill may not be an all-E special invoice; the message carries only the bill
        // number.
        if (InvoiceUtils.isAllESpecialInvoice(bill.getInvoicetype())) {
            throw new MsgException(String.format(ResManager.loadKDString("单据编号“%1$s”为通行费，不可开具数电专票。", "InvoiceAllESpecialCheckService_135", "imc-sim-common"), bill.getBillno()));
        }
        for (int i = 0; i < invoiceItemList.size(); i++) {
            BaseInvoiceItem invoiceItem = invoiceItemList.get(i);

            // 清空数量，单价，含税单价，单位，规格型号
            invoiceItem.setNum(null);
            // Quantity, both unit prices, unit and specification are cleared on each item object
            // taken from the bill's list before that row is validated. When a row fails, that row
            // and all rows before it have already been cleared.
            invoiceItem.setTaxunitprice(null);
            invoiceItem.setUnitprice(null);
            invoiceItem.setUnit(null);
            invoiceItem.setSpecification(null);
            // 商品编码
            if (!tollGoodsCode.contains(invoiceItem.getGoodscode())) {
                // The goods code must be one of the three in tollGoodsCode; a null code fails too.
                throw new MsgException(String.format(ResManager.loadKDString("明细第%s行，通行费不支持该“税收分类编码”。", "InvoiceAllESpecialCheckService_128", "imc-sim-common"), i + 1));
            }
            // 车牌号码
            String vehplateError = String.format(ResManager.loadKDString("明细第%s行，“车牌号码”不能为空。", "InvoiceAllESpecialCheckService_126", "imc-sim-common"), i + 1);
            // The plate number is required and limited to 20 characters.
            InvoiceCheckService.checkNull(invoiceItem.getVehplate(),
                    String.format(templateErrorType, billNo, vehplateError));
            // 车牌号码长度
            String vehplateLenError = String.format(ResManager.loadKDString("明细第%s行，“车牌号码”", "InvoiceAllESpecialCheckService_127", "imc-sim-common"), i + 1);
            InvoiceCheckService.checkStrLength(invoiceItem.getVehplate(),
                    String.format(templateErrorType, billNo, vehplateLenError), 20);
            // 车辆类型代码
            String vehicletypecodeError = String.format(ResManager.loadKDString("明细第%s行，“车辆类型代码”不能为空。", "InvoiceAllESpecialCheckService_129", "imc-sim-common"), i + 1);
            // The vehicle type code is required and limited to 5 characters before its exact-value
            // check.
            InvoiceCheckService.checkNull(invoiceItem.getVehicletypecode(),
                    String.format(templateErrorType, billNo, vehicletypecodeError));
            // 车辆类型代码长度检验
            String vehicletypecodeLenError = String.format(ResManager.loadKDString("明细第%s行，“车辆类型代码”", "InvoiceAllESpecialCheckService_130", "imc-sim-common"), i + 1);
            InvoiceCheckService.checkStrLength(invoiceItem.getVehicletypecode(),
                    String.format(templateErrorType, billNo, vehicletypecodeLenError), 5);
            // 车辆类型代码枚举值
            if (!tollVehicleTypeCode.contains(invoiceItem.getVehicletypecode())) {
                // Because of this check, only "00" to "03" pass in the end, whatever the length
                // limit above allows.
                throw new MsgException(String.format(ResManager.loadKDString("明细第%s行，“车辆类型代码”错误。", "InvoiceAllESpecialCheckService_137", "imc-sim-common"), i + 1));
            }

            // 车辆类型名称
            String vehicletypenameError = String.format(ResManager.loadKDString("明细第%s行，“车辆类型名称”不能为空。", "InvoiceAllESpecialCheckService_131", "imc-sim-common"), i + 1);
            // The vehicle type name is required and limited to 40 characters.
            InvoiceCheckService.checkNull(invoiceItem.getVehicletypename(),
                    String.format(templateErrorType, billNo, vehicletypenameError));
            // 车辆类型名称长度检验
            String vehicletypenameLenError = String.format(ResManager.loadKDString("明细第%s行，“车辆类型名称”", "InvoiceAllESpecialCheckService_132", "imc-sim-common"), i + 1);
            InvoiceCheckService.checkStrLength(invoiceItem.getVehicletypename(),
                    String.format(templateErrorType, billNo, vehicletypenameLenError), 40);

            // Pass dates are required for the other two codes in tollGoodsCode but not for
            // 6010000000000000000. This branch and the next split on exactly the same goods-code
            // test.
            if (!"6010000000000000000".equals(invoiceItem.getGoodscode())) {
                // 通行日期起
                String startdateError = String.format(ResManager.loadKDString("明细第%s行，“通行日期起”不能为空。", "InvoiceAllESpecialCheckService_133", "imc-sim-common"), i + 1);
                // Only presence is checked; the order of the two dates is not.
                if (null == invoiceItem.getStartdate()) {
                    throw new MsgException(String.format(templateErrorType, billNo, startdateError));
                }
                // 通行日期止
                String enddateError = String.format(ResManager.loadKDString("明细第%s行，“通行日期止”不能为空。", "InvoiceAllESpecialCheckService_134", "imc-sim-common"), i + 1);
                if (null == invoiceItem.getEnddate()) {
                    throw new MsgException(String.format(templateErrorType, billNo, enddateError));
                }
            }
            if ("6010000000000000000".equals(invoiceItem.getGoodscode())) {
                // Rows with code 6010000000000000000 must have zzstsgl exactly equal to the
                // message text of SpecificTaxationMethodEnum.NO_TAX; a null value fails.
                if (!SpecificTaxationMethodEnum.NO_TAX.getMsg().equals(invoiceItem.getZzstsgl())) {
                    String zzstsgl = String.format(ResManager.loadKDString("数电通行费发票，明细第%s行，使用“6010000000000000000“预付卡销售和充值税收分类编码开具发票时，只能开具ETC卡充值的不征税发票。", "InvoiceAllESpecialCheckService_136", "imc-sim-common"), i + 1);
                    throw new MsgException(String.format(templateErrorType, billNo, zzstsgl));
                }
            }
        }

    }
}
