/*
 * Issues a digital VAT invoice through the 乐企 platform by turning an invoice DynamicObject into an
 * ElectInvoiceUploadRequest and uploading it. issue() runs the whole flow. It first asks the
 * platform whether a red invoice was already issued against its confirmation bill, then trims or
 * rejects long red remarks and validates the special type, drawer, tax rates and tax codes. It
 * then builds the request, reserves an invoice number, saves the number and issue time, locks a
 * vehicle certificate where needed, and uploads. Many builder helpers also write derived values
 * back onto the invoice object, so the invoice is mutated as the request is built.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.constant.table.AllEDeductionConstant;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.model.request.base.DeductionInvoiceQueryRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUpladDeducItemNew;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadBuildRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateLeaseRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateSaleRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadFarmProduceSaleRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadFreightRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadGoldPayInfo;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadGoldRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadGoldSilverJewelryRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadItem;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadOilRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadPurchaseRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRareEarthRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTobaccoRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTollRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTractorHarvesterRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTravellerTransportationRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadVehicleSaleRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadVehicleSpecialRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadVehicleVesselRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadBuildInfo;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleCoPurchaser;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleNew;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadFreight;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadTractorHarvester;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadTravellerTransportation;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadVehicleVessel;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadAddition;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadEstateLease;
import kd.imc.bdm.lqpt.model.request.base.redconfirmdownload.RedConfirmDetailRequest;
import kd.imc.bdm.lqpt.model.request.base.vehicle.VehicleCertificateLockUnlockRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.DeductionInvoiceQueryResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResponse;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDetailResponse;
import kd.imc.bdm.lqpt.model.response.base.vehicle.QueryVehicleCertificateInfoResponse;
import kd.imc.bdm.lqpt.model.response.base.vehicle.VehicleCertificateLockUnlockResponse;
import kd.imc.bdm.lqpt.service.ElectInvoiceUploadService;
import kd.imc.bdm.lqpt.service.InvoiceNoService;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.bdm.lqpt.service.TaxpayerService;
import kd.imc.sim.common.helper.redconfirm.RedConfirmDownloadHelper;
import kd.imc.sim.common.helper.vehicle.AllEVehicleHelper;
import kd.imc.sim.common.model.invoice.CoalTypeCodeEnum;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.AllEleLqAddressSplitUtil;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 乐企数电票开票
 */
public class AllEleLqIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

	private static final Log LOG = LogFactory.getLog(AllEleLqIssueInvoiceImpl.class);
	/**
	 * Maps a VAT special-management name, as stored on the invoice or an item row, to the
	 * platform's preferential-policy code. A lookup with a name that is not a key, including null
	 * or blank, returns null, and that null is then written into the request field. The map is
	 * immutable, and building it fails on a duplicate key.
	 */
	public static final Map<String, String> PRIVILEGE_TYPE_MAP = new ImmutableMap.Builder<String, String>()
			// 增值税特殊管理名称 -> 乐企优惠政策标识代码
			.put("简易征收", "01").put("稀土产品", "02").put("免税", "03").put("不征税", "04")
			.put("先征后退", "05").put("100%先征后退", "06").put("50%先征后退", "07").put("按3%简易征收", "08")
			.put("按5%简易征收", "09").put("按5%简易征收减按1.5%计征", "10").put("即征即退30%", "11").put("即征即退50%", "12")
			.put("即征即退70%", "13").put("即征即退100%", "14").put("超税负3%即征即退", "15").put("超税负8%即征即退", "16")
			.put("超税负12%即征即退", "17").put("超税负6%即征即退", "18").put("按3%简易征收减按1.5%计征", "20").build();

	/**
	 * Answers false for every invoice, whatever its content.
	 */
	@Override
	public boolean support(DynamicObject invoice) {
		return false;
	}

	@Override
	public MsgResponse issue(DynamicObject invoice) {
		// Sets the issue source before any other step; checkRedInvoiceIsIssue may overwrite it
		// when it finds a red invoice outside this system's pre-assigned number ranges.
		invoice.set("issuesource", "13");

		// 如果是红票，则先查询确认单编号查询开具状态
		MsgResponse reponse = checkRedInvoiceIsIssue(invoice);
		// SUCCESS here means the platform already holds a red invoice for this confirmation bill,
		// and the check has already written its number and time onto the invoice, so nothing is
		// built or uploaded. Every other code, including errors swallowed inside the check, falls
		// through to normal issuing.
		if (ErrorType.SUCCESS.getCode().equals(reponse.getErrorCode())) {
			return reponse;
		}
		// 红票备注超长时截取或报错
		dealCutRedInvoiceRemarkMethod(invoice);

		// Throws for an unsupported special type or a blank drawer. The taxpayer record it returns
		// (epInfo) supplies the tax office code, taxpayer kind and registration number used by the
		// builders and the certificate lock.
		DynamicObject epInfo = checkLqInvoice(invoice);

		// The certificate info found here is kept for lockVehicleCertificate, which uses it to
		// decide whether to send the vehicle identification uuid.
		QueryVehicleCertificateInfoResponse.VehicleCertificateInfo vehicleInfo = new AllEVehicleHelper()
				.checkVehicleSpecial(invoice, epInfo);

		// 未关闭校验时，校验税率和税收分类编码是否可用
		if (!"1".equals(ImcConfigUtil.getValue("bdm_lqpt", "taxcheck"))
				&& "sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
			// Validation only runs when config key taxcheck is not "1" and the entity is
			// sim_vatinvoice. Blue means a strictly positive total, so a zero or negative total
			// still gets its tax rates checked but never its tax codes.
			boolean isBlueInvoice = invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0;
			// Validity windows are compared against midnight of today, so a start or end date
			// equal to today passes both the after() and before() tests.
			Date today = DateUtils.trunc(new Date());

			// 查询税率信息
			DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
			// Both lookup maps are loaded once before the row loop, so each row check is a map
			// lookup instead of a query; tax rates are keyed by the seller's tax number, tax codes
			// only by the codes present on the rows.
			Map<BigDecimal, DynamicObject> taxRateMap = availableTaxRate(invoice.getString("salertaxno"));
			Map<String, DynamicObject> taxCodeMap = availableTaxCode(items);

			for (int i = 0; i < items.size(); i++) {
				DynamicObject item = items.get(i);
				if (isBlueInvoice) {
					// 只校验蓝票
					checkTaxCode(invoice, taxCodeMap, item, i, today);
				}
				// The zero-based loop index is passed so the thrown messages can report 1-based
				// row numbers.
				checkTaxRate(taxRateMap, item, i, today);
			}
		}

		// Starts as SUBMITED; warpResponseData later completes this same object for both the
		// re-pull path and the fresh upload path.
		MsgResponse msgResponse = new MsgResponse();
		msgResponse.setErrorCode(ErrorType.SUBMITED.getCode());

		String invoiceNo = invoice.getString("invoiceno");
		// 数电票已经调用过开票了，只需要重新拉取发票信息即可
		if (StringUtils.isNotBlank(invoiceNo)) {
			// A non-blank number means an earlier call already reserved a number. If an
			// async-issue record exists for the order number, that upload went through and only
			// the result is re-pulled. Without such a record the code goes on and uploads again
			// with the number already held.
			boolean isExists = QueryServiceHelper.exists("sim_async_issue_invoice",
					new QFilter("orderno", "=", invoice.getString("orderno")).toArray());

			if (isExists) {
				warpResponseData(invoice, msgResponse, "lqpt");
				return msgResponse;
			}
		}

		// Stays true only when a new number is drawn in this call; reusing an existing number sets
		// it to false before it is handed to uploadInvoiceData.
		boolean subSxed = true;
		ElectInvoiceUploadRequest eleIssue;
		// Only the vehicle-sale invoice type uses the dedicated builder; every other type,
		// including the E14 special vehicle type, goes through buildIssueInvoide.
		if (InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoice.getString("invoicetype"))) {
			eleIssue = buildVehicleSaleIssueInvoide(invoice, epInfo);
		} else {
			eleIssue = buildIssueInvoide(invoice, epInfo);
		}

		// For the purchase and E33 element codes, buildSpecialType has already swapped buyer and
		// seller in the request, so the issuing party sits in the buyer fields; its tax number is
		// the one the invoice number is reserved under.
		String taxNo = InvoiceSpecialType.InvoiceSpecialTypeEnum.PURCHASE.getLqCode().equals(eleIssue.getTdys())
				|| InvoiceSpecialType.InvoiceSpecialTypeEnum.ALL_ELE_E33.getLqCode().equals(eleIssue.getTdys())
						? eleIssue.getGmfnsrsbh()
						: eleIssue.getXsfnsrsbh();

		InvoiceNoService invoiceNoService = new InvoiceNoService();
		if (StringUtils.isBlank(invoiceNo)) {
			// 获取发票号码
			invoiceNo = invoiceNoService.getInvoiceNo(taxNo, eleIssue.getKprq(), invoice.getString("specialtype"));
			if (StringUtils.isBlank(invoiceNo)) {
				return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("未获取到“发票号码”，请稍后再试。", "AllEleLqIssueInvoiceImpl_2", "imc-sim-common", new Object[0]));
			}
		} else {
			subSxed = false;
			LOG.info("乐企发票上传发票号码已在待开，非第一次上传,发票号码为 " + invoiceNo);
		}
		eleIssue.setFphm(invoiceNo);

		LOG.info(String.format("乐企发票上传 开票时间: %s 发票号码: %s",
				DateUtils.format(eleIssue.getKprq(), "yyyy-MM-dd HH:mm:ss"), eleIssue.getFphm()));
		// 设置开票时间
		invoice.set("issuetime", eleIssue.getKprq());
		if (DynamicObjectUtil.getDynamicObjectLongValue(invoice.getPkValue()) != 0) {
			if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
				DynamicObject updateInvoice = BusinessDataServiceHelper
						.newDynamicObject("sim_vatinvoice");
				updateInvoice.set("id", invoice.getPkValue());
				updateInvoice.set("issuetime", eleIssue.getKprq());
				updateInvoice.set("invoiceno", eleIssue.getFphm());
				SaveServiceHelper.update(updateInvoice);
			}
			if ("sim_vatinvoice_vehicles".equals(invoice.getDataEntityType().getName())) {
				DynamicObject updateInvoice = BusinessDataServiceHelper
						.newDynamicObject("sim_vatinvoice_vehicles");
				updateInvoice.set("id", invoice.getPkValue());
				updateInvoice.set("issuetime", eleIssue.getKprq());
				updateInvoice.set("invoiceno", eleIssue.getFphm());
				SaveServiceHelper.update(updateInvoice);
			}
		} else {
			invoice.set("invoiceno", eleIssue.getFphm());
		}

		MsgResponse msgException;
		// The lock must happen after the number and issue time are set because its request copies
		// both. A non-null result is a failure or a face-verification prompt and stops the call
		// before upload.
		if ((msgException = lockVehicleCertificate(invoice, eleIssue, msgResponse, vehicleInfo, epInfo)) != null) {
			return msgException;
		}

		// On failure the platform's own code and description are returned, while the number and
		// issue time saved above remain on the invoice.
		LqptResponse lqptResponse = new ElectInvoiceUploadService().uploadInvoiceData(eleIssue, subSxed);
		if (!lqptResponse.success()) {
			LOG.info(String.format("乐企发票上传失败，发票流水号是[%s]，发票号码是[%s]", eleIssue.getOrderNo(), eleIssue.getFphm()));
			return MsgResponse.valueOfError(lqptResponse.getErrcode(), lqptResponse.getDescription());
		}
		// The platform's acceptance serial number (sllsh) is kept as govorderno and the invoice
		// number is echoed back in the response data as JSON.
		ElectInvoiceUploadResponse response = (ElectInvoiceUploadResponse) lqptResponse.getData();
		JSONObject json = new JSONObject();
		json.put("invoiceno", eleIssue.getFphm());
		msgResponse.setRespData(json.toJSONString());

		invoice.set("invoiceno", eleIssue.getFphm());
		invoice.set("govorderno", response.getSllsh());
		warpResponseData(invoice, msgResponse, "lqpt");
		return msgResponse;

	}

	/**
	 * 按红字确认单查询乐企，判断该红票是否已经开具；已开具时回写发票号码和开票时间
	 *
	 * @param invoice 发票，非红票则忽略
	 * @return 开票状态
	 */
	private MsgResponse checkRedInvoiceIsIssue(final DynamicObject invoice) {
		// Starts as FAIL, so every early exit (blue invoice, no uuid, platform error, empty data,
		// no red number) tells issue() to carry on with normal issuing; only the full path below
		// switches to SUCCESS.
		final MsgResponse msgResponse = new MsgResponse();
		msgResponse.setErrorCode(ErrorType.FAIL.getCode());
		try {
			// Only non-positive totals are checked; a positive total returns at once.
			if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
				return msgResponse;
			}
			// Purchase-type invoices are issued from the buyer side, so the buyer's tax number is
			// used both for the platform query and for the number service calls below.
			final String taxNo = InvoiceSpecialType.isPurchaseType(invoice.getString("specialtype"))
					? invoice.getString("buyertaxno")
					: invoice.getString("salertaxno");

			// The confirmation bill uuid comes from the invoice or, failing that, from the local
			// confirmation bill found by its number (infocode). Without either the platform cannot
			// be asked and normal issuing goes ahead.
			String govUuid = invoice.getString("govuuid");
			if (StringUtils.isBlank(govUuid)) {
				if (StringUtils.isBlank(invoice.getString("infocode"))) {
					return msgResponse;
				}

				final QFilter qFilter = new QFilter("number", "=", invoice.getString("infocode"));
				final DynamicObject redConfirmBill = QueryServiceHelper.queryOne("sim_red_confirm_bill",
						String.join(",", "govuuid"), qFilter.toArray());
				if (redConfirmBill == null || StringUtils.isBlank(redConfirmBill.getString("govuuid"))) {
					return msgResponse;
				}
				govUuid = redConfirmBill.getString("govuuid");
			}

			final RedConfirmDetailRequest lqDetailRequest = new RedConfirmDetailRequest();
			lqDetailRequest.setXsfnsrsbh(taxNo);
			lqDetailRequest.setUuid(govUuid);
			lqDetailRequest.setHzqrdbh(invoice.getString("infocode"));
			lqDetailRequest.setNsrsbh(taxNo);
			final AllEleResponseListDTO<RedConfirmDetailResponse> response = RedConfirmDownloadHelper
					.queryRedConfirmDetailByLqWithErrorCode(lqDetailRequest);
			if (!response.getSuccess()) {
				return msgResponse;
			}

			final List<RedConfirmDetailResponse> data = response.getData();
			if (CollectionUtils.isEmpty(data)) {
				return msgResponse;
			}

			// Only the first detail record is read; a blank red invoice number on it means the
			// confirmation bill has not been used to issue a red invoice yet.
			final RedConfirmDetailResponse detailResponse = data.get(0);
			if (StringUtils.isBlank(detailResponse.getHzfphm())) {
				return msgResponse;
			}

			msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
			msgResponse.setMsgId("lq" + ErrorType.SUCCESS.getCode());
			final String redInvoiceNo = detailResponse.getHzfphm();

			// 已开具处理一：红票号码不在本系统预赋码范围内时，标记为其他渠道开具
			final QFilter qFilter = new QFilter("nsrsbh", "=", taxNo).and("fpqshm", "<=", redInvoiceNo).and("fpzzhm",
					">=", redInvoiceNo);
			// The red number is compared as a string between each pre-assigned range's start and
			// end numbers for this tax number, which orders correctly for numbers of equal length.
			// When no range contains it, the issue source is switched to 12.
			if (!QueryServiceHelper.exists("bdm_lqpt_yfm", qFilter.toArray())) {
				invoice.set("issuesource", "12");
			}

			// 已开具处理二：更新单据状态
			final String oldInvoiceNo = invoice.getString("invoiceno");
			invoice.set("invoiceno", redInvoiceNo);
			invoice.set("issuetime", DateUtils.handleDate(detailResponse.getHzkprq()));

			// 已开具处理三：原已分配的发票号码与实际不一致时，释放原号码
			final InvoiceNoService invoiceNoService = new InvoiceNoService();
			// Example: an earlier attempt reserved number A but the platform shows red number B; A
			// is sent back to the pool and B is marked consumed. When both are the same, only the
			// consume call runs.
			if (StringUtils.isNotBlank(oldInvoiceNo)
					&& !redInvoiceNo.equals(oldInvoiceNo)) {
				invoiceNoService.sendBack(taxNo, oldInvoiceNo);
			}

			// 已开具处理四：消耗红票号码
			invoiceNoService.invoiceSuccess(taxNo, redInvoiceNo);
		} catch (final Exception e) {
			// Any exception is logged and swallowed; the response is returned with whatever code
			// it held when the exception occurred.
			LOG.error(String.format("根据确认单编号查询乐企是否开具异常，异常信息:[%s]", e.getMessage()), e);
		}

		return msgResponse;
	}

	/**
	 * Applies only to non-vehicle red invoices (issuetype "1") with a non-blank remark. The limit
	 * is 382 characters when the original invoice is a digital type and 377 otherwise. The
	 * org-level cut setting chooses between truncating and throwing. Example: a 400-character
	 * remark on a red invoice against a digital original keeps its first 382 characters and is
	 * saved when cutting is on; with cutting off a MsgException stops issuing before any platform
	 * call.
	 */
	private void dealCutRedInvoiceRemarkMethod(DynamicObject invoice) {
		if (InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoice.getString("invoicetype"))) {
			return;
		}
		String remark = invoice.getString("remark");
		if (StringUtils.isBlank(remark)) {
			return;
		}
		String issueType = invoice.getString("issuetype");
		// 只处理红票
		if ("1".equals(issueType)) {
			String originalInvoiceType = invoice.getString("originalinvoicetype");
			// 组织
			long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
			// Read once and reused for both the digital and non-digital original branches.
			boolean isCutRemark = InvoiceUtils.isCutRemark(orgId);
			if (InvoiceUtils.isAllEInvoice(originalInvoiceType)) {
				if (isCutRemark) {
					if (remark.length() > 382) {
						remark = remark.substring(0, 382);
						invoice.set("remark", remark);
						log.info("dealCutRedInvoiceRemarkMethod, billNo:{}, issueType:{}, remark:{}",
								invoice.getString("billno"), issueType, remark);
						// The cut remark is saved at once, so the stored bill matches what is
						// uploaded even if a later step fails.
						ImcSaveServiceHelper.update(invoice);
					}
				} else {
					if (remark.length() > 382) {
						String errorMsg = String.format(ResManager.loadKDString("红票自定义“备注”（不含原蓝票号码、红字确认单编号)的字符数应小于等于%s个。",
								"AllEleLqIssueInvoiceImpl_14", "imc-sim-common", new Object[0]), 382);
						throw new MsgException(errorMsg);
					}
				}
			} else {
				if (isCutRemark) {
					if (remark.length() > 377) {
						remark = remark.substring(0, 377);
						invoice.set("remark", remark);
						log.info("dealCutRedInvoiceRemarkMethod, billNo:{}, issueType:{}, remark:{}",
								invoice.getString("billno"), issueType, remark);
						ImcSaveServiceHelper.update(invoice);
					}
				} else {
					if (remark.length() > 377) {
						String errorMsg = String.format(ResManager.loadKDString("红票自定义“备注”（不含原蓝票号码、原蓝票代码、红字确认单编号）字符数应小于等于%s。",
								"AllEleLqIssueInvoiceImpl_15", "imc-sim-common", new Object[0]), 377);
						throw new MsgException(errorMsg);
					}
				}
			}
		}
	}

	/**
	 * 校验特殊票种和开票人，并判断是否风险户
	 *
	 * @return 纳税人信息
	 */
	private DynamicObject checkLqInvoice(DynamicObject invoice) {
		// A blank special type or "00" is treated as ordinary; any other value must be one of the
		// recognised digital special types or issuing stops.
		String specialType = invoice.getString("specialtype");
		if (StringUtils.isNotBlank(specialType) && !"00".equals(specialType)
				&& !InvoiceSpecialType.allEleSpecialType(specialType)) {
			throw new KDBizException(ResManager.loadKDString("暂不支持该特殊行业数电票开具。", "AllEleLqIssueInvoiceImpl_0", "imc-sim-common", new Object[0]));
		}

		String sellerTaxNo = invoice.getString("salertaxno");
		// 判断是否风险户
		DynamicObject epInfo = new TaxpayerService().isRiskTaxPayer(sellerTaxNo);

		// 开票人不能为空
		if (StringUtils.isBlank(invoice.getString("drawer"))) {
			throw new KDBizException(ResManager.loadKDString("“开票人”不能为空。", "AllEleLqIssueInvoiceImpl_1", "imc-sim-common", new Object[0]));
		}
		return epInfo;
	}

	/**
	 * 构建机动车销售统一发票开票报文
	 *
	 * @return 数电-乐企开票报文
	 */
	private ElectInvoiceUploadRequest buildVehicleSaleIssueInvoide(DynamicObject invoice, DynamicObject epInfo) {
		// 复制发票信息
		Date date = invoice.getDate("issuetime");
		// A missing issue time is filled with the current time with milliseconds cleared. It is
		// set on the invoice before the bean copy so the copied request carries it, and issue()
		// later writes the same value back.
		if (date == null) {
			Calendar calendar = Calendar.getInstance();
			// 毫秒转为0
			calendar.set(Calendar.MILLISECOND, 0);
			invoice.set("issuetime", calendar.getTime());
		}

		// Copies matching invoice fields into the vehicle-sale request bean; the setters that
		// follow overwrite or fill the fields the copy cannot supply.
		ElectInvoiceUploadVehicleSaleRequest issueInvoice = DynamicObjectUtil
				.dynamicObject2Bean(ElectInvoiceUploadVehicleSaleRequest.class, invoice);
		issueInvoice.setNsrsbh(invoice.getString("salertaxno"));
		// Replaces the system invoice type code copied onto the request with the platform's code
		// for that type.
		issueInvoice.setFppz(InvoiceType.getLqptCodeByTypeCode(issueInvoice.getFppz()));
		issueInvoice.setKprzjlx(invoice.getString("drawercardtype"));
		issueInvoice.setKprzjhm(invoice.getString("account"));
		issueInvoice.setQyDm(epInfo.getString("zgswskfjdm"));

		// 购方自然人标志
		String buyerProperty = invoice.getString("buyerproperty");
		// Here a blank buyerproperty counts as a natural person, unlike setBuyerPerson, where
		// blank means not a natural person. Non-person buyers have every personal id, nationality
		// and phone field cleared.
		if (!StringUtils.isBlank(buyerProperty) && !"1".equals(buyerProperty)) {
			issueInvoice.setGmfzrrbz("N");
			issueInvoice.setZrrzjlxDm(null);
			issueInvoice.setZrrzjhm(null);
			issueInvoice.setZrrgjDm(null);
			issueInvoice.setGmfdh(null);
		} else {
			issueInvoice.setGmfzrrbz("Y");
			issueInvoice.setZrrzjhm(invoice.getString("buyertaxno"));
			issueInvoice.setGmfnsrsbh(invoice.getString("buyertaxno"));
			issueInvoice.setZrrzjlxDm(invoice.getString("buyercardtype"));
			// buyernation is dereferenced without a null check, so a natural-person buyer needs it
			// filled. The buyer tax number doubles as the personal id number.
			issueInvoice.setZrrgjDm(invoice.getDynamicObject("buyernation").getString("number"));
			if (StringUtils.isNotBlank(invoice.getString("buyerphone"))) {
				issueInvoice.setGmfdh(invoice.getString("buyerphone"));
			} else {
				// 购方没有录入电话时取收票人电话
				issueInvoice.setGmfdh(invoice.getString("recipientphone"));
			}
		}
		issueInvoice.setXsfdz(invoice.getString("saleraddress"));
		issueInvoice.setXsfdh(invoice.getString("salerphone"));
		issueInvoice.setXsfkhh(invoice.getString("salerbankname"));
		issueInvoice.setXsfzh(invoice.getString("saleraccount"));

		// 优惠政策标识
		issueInvoice.setYhzcbs(PRIVILEGE_TYPE_MAP.get(invoice.getString("zzstsgl")));

		// 商品和服务税收分类合并编码
		String sphfwssflhbbm = issueInvoice.getSphfwssflhbbm();
		// The merged tax code is used to fetch the category short name, and the goods name is
		// built as *short*vehicle type. Example: short name 汽车 and type 轿车 give *汽车*轿车; when
		// either part is blank the copied goods name stays.
		if (StringUtils.isNotBlank(sphfwssflhbbm)) {
			DynamicObject taxCodeObj = QueryServiceHelper.queryOne("er_taxclasscode", "simplename",
					new QFilter("mergecode", "=", sphfwssflhbbm).toArray());
			if (taxCodeObj != null) {
				String spfwjc = taxCodeObj.getString("simplename");
				issueInvoice.setSpfwjc(spfwjc);
				String cllx = issueInvoice.getCllx();
				if (StringUtils.isNotBlank(spfwjc) && StringUtils.isNotBlank(cllx)) {
					String hwhyslwfwmc = "*" + spfwjc + "*" + cllx;
					issueInvoice.setHwhyslwfwmc(hwhyslwfwmc);
				}
			}
		}

		// 制造或进口日期
		if (null != invoice.getDate("mfgImportDate")) {
			issueInvoice.setZzhjkrq(DateUtils.format(invoice.getDate("mfgImportDate"), "yyyy-MM-dd"));
		}

		issueInvoice.setSkyhmc("");
		issueInvoice.setSkyhzh("");
		// 结算方式
		issueInvoice.setJsfs("01");

		// 应税行为发生地
		issueInvoice.setYsxwfsd("");

		// 红字
		if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
			// For red invoices the original number is sent. A number shorter than 20 characters is
			// prefixed with the original code (code followed by number); a 20-character digital
			// number is not set here.
			String originalInvoiceNo = invoice.getString("originalinvoiceno");
			if (StringUtils.isNotBlank(originalInvoiceNo) && originalInvoiceNo.length() < 20) {
				issueInvoice.setDylzfphm(invoice.getString("originalinvoicecode") + originalInvoiceNo);
			}

			// 未传红字确认单uuid时，按确认单编号查询
			if (StringUtils.isBlank(issueInvoice.getHzqrduuid())) {
				QFilter qFilter = new QFilter("number", "=", issueInvoice.getHzqrxxdbh());
				DynamicObject redConfirmBill = QueryServiceHelper.queryOne("sim_red_confirm_bill",
						String.join(",", "govuuid"), qFilter.toArray());
				if (redConfirmBill != null) {
					issueInvoice.setHzqrduuid(redConfirmBill.getString("govuuid"));
				}
			}
		}

		// The address values come from configuration when set, otherwise from the local host; see
		// getIp and getMacAddress.
		issueInvoice.setIp(getIp());
		issueInvoice.setMacdz(getMacAddress());

		issueInvoice.setCpuid("");
		issueInvoice.setZbxlh("");
		issueInvoice.setFpkjfsDm("5");
		return issueInvoice;
	}

	/**
	 * 构建数电发票开具报文
	 *
	 * @return 数电-乐企开票报文
	 */
	private ElectInvoiceUploadRequest buildIssueInvoide(DynamicObject invoice, DynamicObject epInfo) {
		// 复制发票信息
		Date date = invoice.getDate("issuetime");
		// Same defaulting as in the vehicle builder: current time, milliseconds cleared, written
		// onto the invoice before the copy.
		if (date == null) {
			Calendar calendar = Calendar.getInstance();
			// 毫秒转为0
			calendar.set(Calendar.MILLISECOND, 0);
			invoice.set("issuetime", calendar.getTime());
		}

		// Picks the request subclass from the special type (gold types first) and copies the
		// invoice into it, so the special-element setters below can cast to that subclass.
		ElectInvoiceUploadRequest issueInvoice = getIssueInvoice(invoice);
		// 开票方式
		issueInvoice.setFpkjfsDm("5");
		issueInvoice.setNsrsbh(invoice.getString("salertaxno"));
		issueInvoice.setCkywsyzcDm(invoice.getString("applypolicy"));
		LOG.info("applyPolicy:" + invoice.getString("applypolicy"));
		issueInvoice.setFppz(InvoiceType.getLqptCodeByTypeCode(issueInvoice.getFppz()));
		// Relies on hjje already being copied from the invoice, because the blue/red decision
		// inside setBuyerPerson reads it.
		setBuyerPerson(issueInvoice, invoice);
		issueInvoice.setQyDm(epInfo.getString("zgswskfjdm"));

		// Full deduction maps to "01" and partial deduction to "02". setDedutionList may later
		// replace this value for red invoices with the blue invoice's type.
		String taxedType = invoice.getString("taxedtype");
		// 差额征税类型
		if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)) {
			issueInvoice.setCezslxDm("01");
		} else if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)) {
			issueInvoice.setCezslxDm("02");
		} else {
			issueInvoice.setCezslxDm("");
		}

		issueInvoice.setZzsjzjtDm("");

		// Runs before any later step reads phone or account fields, so those fields already hold
		// the parts split out of the address and bank strings.
		replaceAddrAndBank(issueInvoice);

		buildCoalQualityInfo(invoice, issueInvoice);

		DynamicObject agent = invoice.getDynamicObject("operator");
		if (agent != null) {
			issueInvoice.setGmfjbr(agent.getString("name"));
			issueInvoice.setJbrsfzhm(agent.getString("certificatenumber"));
			issueInvoice.setGmfjbrlxdh("");
		}

		issueInvoice.setSkyhmc("");
		issueInvoice.setSkyhzh("");

		// 结算方式
		issueInvoice.setJsfs("01");
		// 应税行为发生地
		issueInvoice.setYsxwfsd("");
		// 开票人证件信息置空
		issueInvoice.setKprzjhm("");
		issueInvoice.setKprzjlx("");

		// 红字
		if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
			String originalInvoiceNo = invoice.getString("originalinvoiceno");
			if (StringUtils.isNotBlank(originalInvoiceNo) && originalInvoiceNo.length() < 20) {
				issueInvoice.setDylzfphm(invoice.getString("originalinvoicecode") + originalInvoiceNo);
			}
		}

		issueInvoice.setIp(getIp());
		issueInvoice.setMacdz(getMacAddress());

		issueInvoice.setCpuid("");
		issueInvoice.setZbxlh("");

		boolean goodsNameIsSame = false; // 原蓝票与红票的货物名称是否相同
		// A red request must carry a confirmation bill number. The bill's goodsnamesame flag ("Y"
		// gives true) decides how replaceXmmc builds item names; a missing bill leaves the flag
		// false and the uuid as copied.
		if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) < 0) {
			// 开红票
			if (StringUtils.isBlank(issueInvoice.getHzqrxxdbh())) {
				throw new KDBizException(ResManager.loadKDString("开具负数数电发票时，红字确认单编号不能为空。",
						"AllEleLqIssueInvoiceImpl_13", "imc-sim-common", new Object[0]));
			}
			QFilter qFilter = new QFilter("number", "=", issueInvoice.getHzqrxxdbh());
			DynamicObject redConfirmBill = QueryServiceHelper.queryOne("sim_red_confirm_bill",
					String.join(",", "govuuid", "goodsnamesame"), qFilter.toArray());
			if (redConfirmBill != null) {
				goodsNameIsSame = "Y".equals(redConfirmBill.getString("goodsnamesame"));
				if (StringUtils.isBlank(issueInvoice.getHzqrduuid())) {
					issueInvoice.setHzqrduuid(redConfirmBill.getString("govuuid"));
				}
			}
		}

		// 明细赋值序号
		List<ElectInvoiceUploadItem> fpmxList = issueInvoice.getFpmxList();
		// Rows get 1-based sequence numbers. Blue rows drop the matching blue-row number. A zero
		// unit price or zero quantity clears both fields; for example, a unit price of "0.00" sets
		// both price and quantity to null.
		for (int i = 0; i < fpmxList.size(); i++) {
			ElectInvoiceUploadItem item = fpmxList.get(i);
			item.setMxxh(i + 1);
			if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) > 0) {
				// 蓝票不传对应蓝字发票明细序号
				item.setDylzfpmxxh(null);
			}
			if (StringUtils.isNotBlank(item.getDj()) && BigDecimal.ZERO.compareTo(new BigDecimal(item.getDj())) == 0) {
				item.setDj(null);
				item.setSl(null);
			}
			if (StringUtils.isNotBlank(item.getSl()) && BigDecimal.ZERO.compareTo(new BigDecimal(item.getSl())) == 0) {
				item.setDj(null);
				item.setSl(null);
			}
			// The deduction amount only goes on the first row. Full deduction sends 0; partial
			// deduction sends the invoice's non-zero deduction rounded half-up to 2 places, for
			// example 1234.565 becomes 1234.57.
			if (i == 0) {
				if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)) {
					item.setKce(BigDecimal.ZERO);
				} else if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)
						&& !MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
					item.setKce(invoice.getBigDecimal("deduction").setScale(2, BigDecimal.ROUND_HALF_UP));
				}
			}

			replaceXmmc(item, goodsNameIsSame);
			// 发票行性质前补0
			item.setFphxz('0' + item.getFphxz());

			if (StringUtils.isNotBlank(item.getYhzcbs())) {
				// Names not found in PRIVILEGE_TYPE_MAP become null here.
				item.setYhzcbs(PRIVILEGE_TYPE_MAP.get(item.getYhzcbs()));
			}
			// The vehicle identification field on each row is filled from the row's
			// specification/model field.
			item.setClsbdh(item.getGgxh());
		}

		// 收购发票类型代码
		issueInvoice.setSgfplxDm("");

		// 特定要素
		if (InvoiceSpecialType.allEleSpecialType(issueInvoice.getTdys())) {
			buildSpecialType(invoice, issueInvoice);
		} else {
			issueInvoice.setTdys("");
		}

		// Runs after the row loop, because for red invoices it overwrites the first row's
		// deduction amount with the negated blue value.
		setDedutionList(invoice, issueInvoice, epInfo);

		setShowBankInfo(invoice, issueInvoice);

		// 红字发票未传附加要素时，取原蓝票的附加要素
		if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))
				&& CollectionUtils.isEmpty(issueInvoice.getFjysList())
				&& StringUtils.isNotBlank(invoice.getString("originalinvoiceno"))) {
			// 查询原票
			QFilter filter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"),
					invoice.getString("originalinvoiceno"));
			// A red invoice without additional elements, but with an original number, takes them
			// from the blue invoice: the rows are copied onto the invoice entity and also mapped
			// into a new fjysList on the request.
			DynamicObject blueInv = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
					PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
			if (null != blueInv && blueInv.getDynamicObjectCollection("extra").size() > 0) {
				DynamicObjectCollection extraItems = blueInv.getDynamicObjectCollection("extra");
				// 红字发票-复制原蓝票附件要素
				copyBlueExtraItems(invoice, extraItems);
				List<ElectInvoiceUploadAddition> fjysList = new ArrayList<>();
				issueInvoice.setFjysList(fjysList);
				for (DynamicObject extraItem : extraItems) {
					ElectInvoiceUploadAddition extraDTO = DynamicObjectUtil
							.dynamicObject2Bean(ElectInvoiceUploadAddition.class, extraItem);
					fjysList.add(extraDTO);
				}
			}
		}

		List<ElectInvoiceUploadAddition> fjysList = issueInvoice.getFjysList();
		if (null != fjysList && fjysList.size() > 0) {
			for (ElectInvoiceUploadAddition addition : fjysList) {
				// Each element's type code is converted to the platform's type name before upload.
				convertExtraInfoType(addition);
			}
		}

		// For E14 the drawer's id type and number are restored after being blanked above, because
		// the vehicle certificate lock copies them from the request.
		if ("E14".equals(invoice.getString("specialtype"))) {
			issueInvoice.setKprzjlx(invoice.getString("cardtype"));
			issueInvoice.setKprzjhm(invoice.getString("account"));
		}

		return issueInvoice;
	}

	/**
	 * With a configured JSON rule, the element type is replaced by the rule's value for that key,
	 * and a type missing from the rule becomes null. Without a rule, "0", "1" and "2" become
	 * string, number and date, and any other value is left unchanged. The config is read again for
	 * every element.
	 */
	private static void convertExtraInfoType(final ElectInvoiceUploadAddition extraDTO) {
		final String convertStr = ImcConfigUtil.getValue("convertExtraInfoType", "convertRule");
		if (StringUtils.isNotBlank(convertStr)) {
			JSONObject convertRule = JSONObject.parseObject(convertStr);
			String fjyslx = extraDTO.getFjyslx();
			String fjyslxTarget = convertRule.getString(fjyslx);
			extraDTO.setFjyslx(fjyslxTarget);
			return;
		}

		if ("0".equals(extraDTO.getFjyslx())) {
			extraDTO.setFjyslx("string");
		}
		if ("2".equals(extraDTO.getFjyslx())) {
			extraDTO.setFjyslx("date");
		}
		if ("1".equals(extraDTO.getFjyslx())) {
			extraDTO.setFjyslx("number");
		}
	}

	/**
	 * A configured ip always wins; otherwise the local host address is used, and any exception
	 * yields the loopback address.
	 */
	private String getIp() {
		try {
			String ip = ImcConfigUtil.getValue("bdm_lqpt", "ip");
			if (StringUtils.isNotBlank(ip)) {
				return ip;
			}
			InetAddress localhost = InetAddress.getLocalHost();
			return localhost.getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/**
	 * A configured MAC address always wins. Otherwise the hardware address of the interface bound
	 * to the local host address is formatted as lowercase two-digit hex bytes joined by '-', for
	 * example bytes 0x0A and 0xFF give 0a-ff. Any exception, including a missing interface or
	 * hardware address, returns the fixed fallback text.
	 */
	private String getMacAddress() {
		try {
			String macAddress = ImcConfigUtil.getValue("bdm_lqpt", "mac");
			if (StringUtils.isNotBlank(macAddress)) {
				return macAddress;
			}
			InetAddress ia = InetAddress.getLocalHost();
			byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				if (i != 0) {
					sb.append('-');
				}
				// Masking with 0xff stops sign extension, so byte -1 gives ff rather than
				// ffffffff.
				int temp = mac[i] & 0xff;
				String str = Integer.toHexString(temp);
				if (str.length() == 1) {
					sb.append('0').append(str);
				} else {
					sb.append(str);
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return "unknow";
		}
	}

	/**
	 * Purchase types are skipped entirely. A blank or non-"1" buyerproperty gives N. Otherwise the
	 * flag is Y, except that a purchase request object is forced back to N. A blue invoice gets
	 * the personal suffix on the buyer name. A red invoice gets it only when the original is a
	 * digital type or the original number has 20 characters; when both original fields are blank
	 * nothing is changed.
	 */
	private void setBuyerPerson(ElectInvoiceUploadRequest issueInvoice, final DynamicObject invoice) {
		// 收购发票没有购方自然人标志字段（仅销方）
		if (InvoiceSpecialType.isPurchaseType(invoice.getString("specialtype"))) {
			return;
		}

		// 购方自然人标志
		String buyerProperty = invoice.getString("buyerproperty");
		if (StringUtils.isBlank(buyerProperty) || !"1".equals(buyerProperty)) {
			// N:不开通本标志位
			issueInvoice.setGmfzrrbz("N");
		} else {
			// Y:开通本标志位
			issueInvoice.setGmfzrrbz("Y");
			// 收购发票购方不是自然人
			if (issueInvoice instanceof ElectInvoiceUploadPurchaseRequest) {
				issueInvoice.setGmfzrrbz("N");
			}
			// 开蓝票
			if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) > 0) {
				setPersonStr(issueInvoice, invoice);
				return;
			}

			// 开红票

			String originalInvoiceNo = invoice.getString("originalinvoiceno");
			String originalInvoiceType = invoice.getString("originalinvoicetype");

			// 原发票号码和原发票类型都为空时不处理购方名称
			if (StringUtils.isBlank(originalInvoiceNo) && StringUtils.isBlank(originalInvoiceType)) {
				return;
			}

			// 原发票是数电票
			if (StringUtils.isNotBlank(originalInvoiceType)
					&& InvoiceUtils.isAllEInvoice(originalInvoiceType)) {
				setPersonStr(issueInvoice, invoice);
				return;
			}

			// 原发票号码为20位
			if (StringUtils.isNotBlank(originalInvoiceNo) && originalInvoiceNo.length() == 20) {
				setPersonStr(issueInvoice, invoice);
			}
		}
	}

	/**
	 * 购方名称末尾补充（个人），并回写到单据
	 */
	private void setPersonStr(ElectInvoiceUploadRequest issueInvoice, DynamicObject invoice) {
		// The suffix is added unless the name already ends with the full-width form. Full-width
		// and half-width occurrences elsewhere are removed first, so ABC(个人) becomes ABC（个人） and
		// （个人）ABC becomes ABC（个人）. The new name is also written back to the invoice's buyername.
		if (StringUtils.isNotBlank(issueInvoice.getGmfmc()) && !issueInvoice.getGmfmc().endsWith("（个人）")) {
			String gmfmc = issueInvoice.getGmfmc().replaceAll("（个人）", "");
			gmfmc = gmfmc.replaceAll("\\(个人\\)", "") + "（个人）";
			issueInvoice.setGmfmc(gmfmc);
			invoice.set("buyername", gmfmc);
		}
	}

	/**
	 * A blank short name is filled from the tax-code cache, whose result is dereferenced directly.
	 * A short name starting with '*' loses its first and last characters, so *软件* becomes 软件. With
	 * the same-name flag the goods name is rebuilt as *short*project name. Otherwise, a goods name
	 * already starting with *short* has the remainder copied into the project name, and any other
	 * goods name is prefixed, so 开发服务 becomes *软件*开发服务.
	 */
	private void replaceXmmc(ElectInvoiceUploadItem item, boolean goodsNameIsSame) {
		// 商品分类简称为空时，按税收分类编码取简称；带*号时去掉首尾*号
		if (StringUtils.isBlank(item.getSpfwjc())) {
			if (StringUtils.isNotBlank(item.getSphfwssflhbbm())) {
				DynamicObject taxCode = TaxClassCodeCheckHelper.geTaxCode(item.getSphfwssflhbbm());
				item.setSpfwjc(taxCode.getString("simplename"));
			}
		} else {
			String spfwjc = item.getSpfwjc();
			if (spfwjc.startsWith("*")) {
				item.setSpfwjc(spfwjc.substring(1, spfwjc.length() - 1));
			}
		}

		// 货物名称与原蓝票一致时，规则是 *简称*项目名称
		// 否则货物名称规则是 *简称*商品名称
		if (goodsNameIsSame) {
			if (StringUtils.isNotBlank(item.getSpfwjc())) {
				item.setHwhyslwfwmc('*' + item.getSpfwjc() + '*' + item.getXmmc());
			}
		} else {
			if (StringUtils.isNotBlank(item.getSpfwjc())) {
				String goodsName = item.getHwhyslwfwmc();
				String simpleGoodsName = item.getSpfwjc().startsWith("*") ? item.getSpfwjc()
						: ('*' + item.getSpfwjc() + '*');
				if (goodsName.startsWith(simpleGoodsName)) {
					// Pattern.quote is needed because the prefix contains '*', which replaceFirst
					// would otherwise read as a regex quantifier.
					item.setXmmc(goodsName.replaceFirst(Pattern.quote(simpleGoodsName), ""));
				} else {
					item.setHwhyslwfwmc(String.format("*%s*%s", item.getSpfwjc(), goodsName));
				}
			}
		}
	}

	/**
	 * For a red invoice the deduction list is cleared and the blue invoice is loaded by code and
	 * number. For a full or partial deduction blue invoice, the deduction type is copied and the
	 * first row gets the negated, rounded blue deduction, for example 500.005 becomes -500.01. A
	 * missing blue invoice returns at once, leaving the type set earlier.
	 */
	private void setDedutionList(final DynamicObject invoice, final ElectInvoiceUploadRequest issueInvoice,
			DynamicObject epInfo) {
		// 红票的差额征税信息取原蓝票
		if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) < 0) {
			issueInvoice.setCekcList(null);
			DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
					String.join(",", "deduction", "taxedtype", "invoicetype", "abolishreason"),
					InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
							invoice.getString("originalinvoiceno")).toArray());
			if (blueInvoice == null) {
				return;
			}
			String taxedType = blueInvoice.getString("taxedtype");
			if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)
					|| TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)) {
				issueInvoice.setCezslxDm(taxedType);
				// 首行扣除额取原蓝票扣除额的相反数
				((ElectInvoiceUploadItem) issueInvoice.getFpmxList().get(0))
						.setKce(blueInvoice.getBigDecimal("deduction").setScale(2, BigDecimal.ROUND_HALF_UP).negate());

				// 差额开票的数电红票，项目代码按配置重新匹配或沿用原蓝票
				if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)
						&& InvoiceUtils.isAllEInvoice((blueInvoice.getString("invoicetype")))) {
					// For partial-deduction digital blue invoices, config deduction_red "1"
					// rebuilds the project code. Otherwise the blue invoice's abolishreason is
					// reused when it starts with KC; blue invoices store their project code in
					// that field, as the blue path below shows.
					if ("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "deduction_red"))) {
						issueInvoice.setXmDm(buildXmDm(invoice, epInfo));
					} else {
						String xmDm = blueInvoice.getString("abolishreason");
						if (StringUtils.isNotBlank(xmDm) && xmDm.startsWith("KC")) {
							issueInvoice.setXmDm(blueInvoice.getString("abolishreason"));
						}
					}
				}

			} else {
				issueInvoice.setCezslxDm("");
			}

			return;
		}

		// A blue invoice sends a deduction list only for the partial deduction type; every other
		// type clears the list.
		if (!TaxedTypeEnum.all_e_deduction.getValue().equals(issueInvoice.getCezslxDm())) {
			issueInvoice.setCekcList(null);
			return;
		}

		// 获取差额扣除，设置到发票上
		DynamicObjectCollection deductions = invoice.getDynamicObjectCollection("deductions");
		List<ElectInvoiceUpladDeducItemNew> deductionList = new ArrayList<>(deductions.size());
		// Each deduction row becomes a request item with a 1-based sequence number, a formatted
		// issue date and a translated voucher type and number.
		for (int i = 0; i < deductions.size(); i++) {
			DynamicObject deductionItem = deductions.get(i);
			ElectInvoiceUpladDeducItemNew deductionRequest = DynamicObjectUtil
					.dynamicObject2Bean(ElectInvoiceUpladDeducItemNew.class, deductionItem);
			deductionRequest.setXh(i + 1);
			deductionRequest.setKjrq(DateUtils.format(deductionItem.getDate("invoicedate")));
			transEvidenceTypeAndCodeNo(issueInvoice, deductionRequest, deductionItem);
			deductionList.add(deductionRequest);
		}
		// 项目代码，回写到单据
		issueInvoice.setXmDm(buildXmDm(invoice, epInfo));

		// The project code is stored in abolishreason so that a later red invoice can read it back
		// from the blue invoice.
		invoice.set("abolishreason", issueInvoice.getXmDm());
		issueInvoice.setCekcList(deductionList);
	}

	/**
	 * Types "01", "13" and "14" take the voucher number from etaxinvoiceno, and "01" is then
	 * narrowed to "10" or "11". Other types are first translated through ALL_E_DEDUCTION_MAP when
	 * a mapping exists. Then 15, 12, 16, 05 and 06 use evidenceno, 10 and 11 use etaxinvoiceno
	 * falling back to deductioninvoiceno, and anything else sends an empty number.
	 */
	private static void transEvidenceTypeAndCodeNo(final ElectInvoiceUploadRequest issueInvoice,
			final ElectInvoiceUpladDeducItemNew deductionRequest, final DynamicObject deductionItem) {
		if ("01".equals(deductionRequest.getCepzlxDm()) || "13".equals(deductionRequest.getCepzlxDm())
				|| "14".equals(deductionRequest.getCepzlxDm())) {
			deductionRequest.setCepzhm(deductionItem.getString("etaxinvoiceno"));

			if ("01".equals(deductionRequest.getCepzlxDm())) {
				String invoiceNo = deductionItem.getString("etaxinvoiceno");
				String evidenceType = null;
				if (StringUtils.isNotBlank(invoiceNo)) {
					// 本系统有该发票时按票种判断，否则查询乐企
					DynamicObject deducInvoice = QueryServiceHelper.queryOne("sim_vatinvoice", "invoicetype",
							InvoiceQueryUtil.getInvoiceByCodeAndNo("", invoiceNo).toArray());
					// A locally stored invoice decides by its type: the ALL_E_NORMAL type gives
					// "11" and every other type gives "10". An invoice not stored locally is
					// looked up on the platform, where fppzDm "01" gives "10" and any other
					// non-blank value gives "11".
					if (deducInvoice != null) {
						evidenceType = InvoiceType.ALL_E_NORMAL.getTypeCode().equals(deducInvoice.getString("invoicetype")) ? "11"
								: "10";
					} else {
						final DeductionInvoiceQueryRequest request = new DeductionInvoiceQueryRequest();
						request.setNsrsbh(issueInvoice.getNsrsbh());
						request.setFphm(invoiceNo);
						request.setKjrq(deductionRequest.getKjrq());
						// Both the taxpayer and buyer fields carry the issuing tax number, so the
						// platform is asked about invoices received by this taxpayer.
						request.setGmfnsrsbh(issueInvoice.getNsrsbh());

						final LqptResponse lqptResponse = new LqptService().send(request);
						if (lqptResponse.success()) {
							final DeductionInvoiceQueryResponse response = (DeductionInvoiceQueryResponse) lqptResponse
									.getData();
							if (response != null && StringUtils.isNotBlank(response.getFppzDm())) {
								evidenceType = "01".equals(response.getFppzDm()) ? "10" : "11";
							}
						}
					}
				}

				// A blank number, a failed query or a response without a type all leave the type
				// unresolved, and issuing stops.
				if (evidenceType == null) {
					throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("凭证类型中“数电票”为无效的枚举值，请重新选择。",
							"AllEleIssueInvoiceImpl_19", "imc-sim-common", new Object[0]));
				}

				deductionRequest.setCepzlxDm(evidenceType);
			}
		} else {
			String evidenceType = AllEDeductionConstant.ALL_E_DEDUCTION_MAP.get(deductionRequest.getCepzlxDm());
			if (evidenceType != null) {
				deductionRequest.setCepzlxDm(evidenceType);
			}

			if ("15".equals(deductionRequest.getCepzlxDm()) || "12".equals(deductionRequest.getCepzlxDm())
					|| "16".equals(deductionRequest.getCepzlxDm()) || "05".equals(deductionRequest.getCepzlxDm())
					|| "06".equals(deductionRequest.getCepzlxDm())) {
				deductionRequest.setCepzhm(deductionItem.getString("evidenceno"));
			} else if ("10".equals(deductionRequest.getCepzlxDm()) || "11".equals(deductionRequest.getCepzlxDm())) {
				String etaxInvoiceNo = deductionItem.getString("etaxinvoiceno");
				if (StringUtils.isBlank(etaxInvoiceNo)) {
					etaxInvoiceNo = deductionItem.getString("deductioninvoiceno");
				}
				deductionRequest.setCepzhm(etaxInvoiceNo);
			} else {
				deductionRequest.setCepzhm("");
			}
		}
	}

	/**
	 * Only sim_vatinvoice bills are handled. Each of the four display flags uses the invoice's own
	 * value when it is non-empty (parsed by checkShowBank), otherwise the org's bdm parameter. The
	 * result is normalised to Y or N on both the invoice and the request, so the stored bill
	 * always ends up with an explicit value.
	 */
	private void setShowBankInfo(final DynamicObject invoice, final ElectInvoiceUploadRequest issueInvoice) {
		boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
		if (!isInvoice) {
			return;
		}

		// 购方 银行账号
		boolean showBuyerBank = StringUtils.isNotEmpty(invoice.getString("showbuyerbank"))
				? AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyerbank"))
				: SystemParameterHelper
						.getBdmParameterBoolean(
								DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
								"showbuyerbank");

		if (showBuyerBank) {
			invoice.set("showbuyerbank", "Y");
			// 是否展示购方银行账号标签
			issueInvoice.setSfzsgmfyhzhbq("Y");
		} else {
			invoice.set("showbuyerbank", "N");
			// 是否展示购方银行账号标签
			issueInvoice.setSfzsgmfyhzhbq("N");
		}

		// 销方 银行账号
		boolean showSalerBank = StringUtils.isNotEmpty(invoice.getString("showsalerbank"))
				? AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsalerbank"))
				: SystemParameterHelper
						.getBdmParameterBoolean(
								DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
								"showsalerbank");

		if (showSalerBank) {
			invoice.set("showsalerbank", "Y");
			// 是否展示销方银行账号标签
			issueInvoice.setSfzsxsfyhzhbq("Y");
		} else {
			invoice.set("showsalerbank", "N");
			// 是否展示销方银行账号标签
			issueInvoice.setSfzsxsfyhzhbq("N");
		}

		// 购方 地址电话
		boolean showBuyerAddressTel = StringUtils
				.isNotEmpty(invoice.getString("showbuyeraddresstel"))
						? AllEleIssueInvoiceImpl
								.checkShowBank(invoice.getString("showbuyeraddresstel"))
						: SystemParameterHelper.getBdmParameterBoolean(
								DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
								"showbuyeraddresstel");
		if (showBuyerAddressTel) {
			invoice.set("showbuyeraddresstel", "Y");
			// 是否展示购方地址电话
			issueInvoice.setSfzsgmfdzdh("Y");
		} else {
			invoice.set("showbuyeraddresstel", "N");
			// 是否展示购方地址电话
			issueInvoice.setSfzsgmfdzdh("N");
		}

		// 销方 地址电话
		boolean showSalerAddressTel = StringUtils
				.isNotEmpty(invoice.getString("showsaleraddresstel"))
						? AllEleIssueInvoiceImpl
								.checkShowBank(invoice.getString("showsaleraddresstel"))
						: SystemParameterHelper.getBdmParameterBoolean(
								DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
								"showsaleraddresstel");
		if (showSalerAddressTel) {
			invoice.set("showsaleraddresstel", "Y");
			issueInvoice.setSfzsxsfdzdh("Y");
		} else {
			invoice.set("showsaleraddresstel", "N");
			// 是否展示销方地址电话
			issueInvoice.setSfzsxsfdzdh("N");
		}

	}

	/**
	 * 按特定业务类型构建开票报文对象
	 *
	 * @return 数电-乐企开票报文
	 */
	private ElectInvoiceUploadRequest getIssueInvoice(DynamicObject invoice) {
		// Gold special types are checked first and return their own request; every other type is
		// dispatched on the special type string, and unmatched values use the plain request class.
		ElectInvoiceUploadGoldRequest goldRequest = getElectInvoiceUploadGoldRequest(invoice);
		if (goldRequest != null) {
			return goldRequest;
		}

		switch (invoice.getString("specialtype")) {
			case "E03":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadBuildRequest.class, invoice);
			case "E06":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateLeaseRequest.class, invoice);
			case "E05":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateSaleRequest.class, invoice);
			case "E04":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadFreightRequest.class, invoice);
			case "E01":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadOilRequest.class, invoice);
			case "E18":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTobaccoRequest.class, invoice);
			case "02":
				ElectInvoiceUploadPurchaseRequest request = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadPurchaseRequest.class, invoice);
				// For purchase invoices the seller side is the natural person, so the seller flag
				// is Y and the buyer flag is cleared.
				request.setXsfzrrbz("Y");
				request.setGmfzrrbz(null);
				// 蓝票时销售方自然人国籍（地区）不能为空
				if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
					DynamicObject nation = invoice.getDynamicObject("nation");
					if (null == nation) {
						String cardType = invoice.getString("cardtype");
						String buyerTaxNo = invoice.getString("buyertaxno");
						nation = InvoiceUtils.getNation(cardType, buyerTaxNo);
						if (null != nation) {
							request.setXsfzrrgjDm(nation.getString("number"));
						}
						throw new KDBizException(ResManager.loadKDString("收购票销售方自然人国籍（地区）信息不能为空。",
								"AllEleLqIssueInvoiceImpl_16", "imc-sim-common", new Object[0]));
					} else {
						request.setXsfzrrgjDm(nation.getString("number"));
					}
				}
				return request;
			case "E07":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadVehicleVesselRequest.class, invoice);
			case "E09":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTravellerTransportationRequest.class, invoice);
			// 农产品开具 E12
			case "E12":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadFarmProduceSaleRequest.class, invoice);
			case "E02":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadRareEarthRequest.class, invoice);
			case "E14":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadVehicleSpecialRequest.class, invoice);
			case "E08":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTollRequest.class, invoice);
			case "E26":
				// E26 and E27 share one request class.
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadGoldSilverJewelryRequest.class, invoice);
			case "E27":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadGoldSilverJewelryRequest.class, invoice);
			case "E13":
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTractorHarvesterRequest.class, invoice);
			default:
				return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadRequest.class, invoice);
		}
	}

	/**
	 * Returns null for non-gold types, which lets getIssueInvoice fall through to its switch.
	 * Payment rows become payment-info entries with trade number and channel, and the issuing mode
	 * code is fixed to "01".
	 */
	private static ElectInvoiceUploadGoldRequest getElectInvoiceUploadGoldRequest(DynamicObject invoice) {
		if (InvoiceSpecialType.isGoldSpecialType(invoice.getString("specialtype"))) {
			ElectInvoiceUploadGoldRequest request = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadGoldRequest.class, invoice);
			List<ElectInvoiceUploadGoldPayInfo> zfxxList = new ArrayList<>(4);
			DynamicObjectCollection goldPayList = invoice.getDynamicObjectCollection("goldpayentity");
			for (DynamicObject payItem : goldPayList) {
				ElectInvoiceUploadGoldPayInfo goldPayInfo = new ElectInvoiceUploadGoldPayInfo();
				goldPayInfo.setJydh(payItem.getString("tradeno"));
				goldPayInfo.setZfqdDm(payItem.getString("paychannel"));
				zfxxList.add(goldPayInfo);
			}
			request.setZfxxList(zfxxList);
			// 乐企开票模式代码
			request.setLqkpmsDm("01");

			if ("E33".equals(invoice.getString("specialtype"))) {
				request.setGmfzrrbz(null);
			}
			// A natural-person buyerproperty ("1") fills the seller-side person fields for E33,
			// where the sides are later swapped, and the buyer-side person fields for other gold
			// types; both use cardtype, buyertaxno and nation.
			if ("1".equals(invoice.getString("buyerproperty"))) {
				String cardType = invoice.getString("cardtype");
				DynamicObject nation = invoice.getDynamicObject("nation");
				if ("E33".equals(invoice.getString("specialtype"))) {
					request.setXsfzrrbz("Y");
					request.setXsfzrrzjlxDm(cardType);
					request.setXsfzrrzjhm(invoice.getString("buyertaxno"));
					if (null == nation) {
						nation = InvoiceUtils.getNation(cardType, invoice.getString("buyertaxno"));
						if (null != nation) {
							request.setXsfzrrgjDm(nation.getString("number"));
						}
						throw new KDBizException(ResManager.loadKDString("收购票销售方自然人国籍（地区）信息不能为空。", "AllEleLqIssueInvoiceImpl_16", "imc-sim-common", new Object[0]));
					} else {
						request.setXsfzrrgjDm(nation.getString("number"));
					}
				} else {
					request.setGmfzrrbz("Y");
					request.setZrrzjlxDm(cardType);
					request.setZrrzjhm(invoice.getString("buyertaxno"));
					if (null == nation) {
						nation = InvoiceUtils.getNation(cardType, invoice.getString("buyertaxno"));
						if (null != nation) {
							request.setZrrgjDm(nation.getString("number"));
						}
						throw new KDBizException(ResManager.loadKDString("收购票销售方自然人国籍（地区）信息不能为空。", "AllEleLqIssueInvoiceImpl_16", "imc-sim-common", new Object[0]));
					} else {
						request.setZrrgjDm(nation.getString("number"));
					}

				}

			}

			return request;
		}

		return null;
	}

	/**
	 * Swaps name, tax number, address, phone, bank and account between buyer and seller. The buyer
	 * values are saved first because the first six setters overwrite them.
	 */
	private void reverseBuyer(final ElectInvoiceUploadRequest invoice) {
		String buyerName = invoice.getGmfmc();
		String buyerTaxNo = invoice.getGmfnsrsbh();
		String buyerAddr = invoice.getGmfdz();
		String buyerTel = invoice.getGmfdh();
		String buyerBank = invoice.getGmfkhh();
		String buyerBankNumber = invoice.getGmfzh();

		invoice.setGmfmc(invoice.getXsfmc());
		invoice.setGmfnsrsbh(invoice.getXsfnsrsbh());
		invoice.setGmfdz(invoice.getXsfdz());
		invoice.setGmfdh(invoice.getXsfdh());
		invoice.setGmfkhh(invoice.getXsfkhh());
		invoice.setGmfzh(invoice.getXsfzh());

		invoice.setXsfmc(buyerName);
		invoice.setXsfnsrsbh(buyerTaxNo);
		invoice.setXsfdz(buyerAddr);
		invoice.setXsfdh(buyerTel);
		invoice.setXsfkhh(buyerBank);
		invoice.setXsfzh(buyerBankNumber);

	}

	/**
	 * The element code is converted to the platform code first, which is the code issue() later
	 * compares. The address is the region name plus detailaddress, or empty when no region is set.
	 * Cross-city "1" gives Y and anything else N, and a blank property certificate number becomes
	 * 无. firstItem reads row 0, so at least one row is needed.
	 */
	private void buildSpecialType(DynamicObject invoice, ElectInvoiceUploadRequest issueInvoice) {
		issueInvoice.setTdys(InvoiceSpecialType.InvoiceSpecialTypeEnum.getLqCodeBySpecialType(issueInvoice.getTdys()));
		DynamicObject simpleAddressObj = invoice.getDynamicObject("simpleaddress");
		String address = simpleAddressObj == null ? "" : simpleAddressObj.getString("name") + invoice.getString("detailaddress");

		//地址信息
		Map<String, String> adrressMap = AllEleLqAddressSplitUtil.split(address);
		log.info("详细地址{}提取省市为{}", address, JSONObject.toJSONString(adrressMap));
		String provinceName = adrressMap.get("province"), cityName = adrressMap.get("city"),
				detailAddress = simpleAddressObj == null ? "" : adrressMap.get("detail") + invoice.getString("detailaddress");

		// 是否跨地市
		String kdsbz = "1".equals(invoice.getString("crosscitysign")) ? "Y" : "N";
		String cqzsbh = StringUtils.isBlank(invoice.getString("estateid")) ? "无" : invoice.getString("estateid");
		// 特定要素信息
		ElectInvoiceUploadItem firstItem = issueInvoice.getFpmxList().get(0);
		String specialType = invoice.getString("specialtype");
		switch (specialType) {
			case "E03": // E03 建筑服务
				ElecInvoiceUploadBuildInfo build = new ElecInvoiceUploadBuildInfo();
				// 跨地市标志
				build.setKdsbz(kdsbz);
				build.setTdzzsxmbh(invoice.getString("landtaxno"));
				// Only a cross-city (Y) building service sends the cross-region verification
				// number; N sends an empty value.
				if ("N".equals(kdsbz)) {
					// 非跨地市时传空
					build.setKqysssxbyglbh("");
				} else {
					build.setKqysssxbyglbh(invoice.getString("crosscitytaxverifyno"));
				}
				((ElectInvoiceUploadBuildRequest) issueInvoice).setJzfwtdys(build);

				firstItem.setJzfwfsd(address);
				firstItem.setJzxmmc(invoice.getString("buildingname"));
				break;
			case "E05": // E05 不动产销售
				buildSpecialTypeEsateSale(invoice, issueInvoice, firstItem, address, provinceName, cityName, detailAddress, kdsbz, cqzsbh);
				break;
			case "E06": // E06 不动产经营租赁
				buildSpecialTypeEsateLease(invoice, issueInvoice, firstItem, address, provinceName, cityName, detailAddress, kdsbz, cqzsbh);
				break;
			case "E04": // 货物运输服务
				DynamicObjectCollection freights = invoice.getDynamicObjectCollection("freights");
				List<ElecInvoiceUploadFreight> freightList = new ArrayList<>(freights.size());
				// Freight rows are copied in order with 1-based sequence numbers.
				for (int i = 0; i < freights.size(); i++) {
					DynamicObject freight = freights.get(i);
					ElecInvoiceUploadFreight elecInvoiceUploadFreight = DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadFreight.class, freight);
					elecInvoiceUploadFreight.setYsmxxh(i + 1);
					freightList.add(elecInvoiceUploadFreight);
				}

				((ElectInvoiceUploadFreightRequest) issueInvoice).setYsmxList(freightList);

				break;
			case "02": // 收购发票互换购方销方
				reverseBuyer(issueInvoice);
				// 收购发票类型代码传01
				issueInvoice.setSgfplxDm("01");
				break;
			case "E33":
				// 互换购方销方
				reverseBuyer(issueInvoice);
				break;
			case "E07": // 车船税
				ElecInvoiceUploadVehicleVessel vehicleVessel = new ElecInvoiceUploadVehicleVessel();
				DynamicObjectCollection vehicleVesselCollection = invoice.getDynamicObjectCollection("vehichevesselships");
				createVehicleVesselMethod(vehicleVessel, vehicleVesselCollection);
				((ElectInvoiceUploadVehicleVesselRequest) issueInvoice).setDsccstdys(vehicleVessel);
				break;
			case "E09": // 旅客运输服务
				DynamicObjectCollection travelers = invoice.getDynamicObjectCollection("travelers");
				List<ElecInvoiceUploadTravellerTransportation> travellerTransportationList = new ArrayList<>(travelers.size());
				int index = 1; // 计数器，记录当前有效数据的顺序
				// Rows with a blank traveler are skipped and numbering counts only kept rows, so
				// rows A, blank, B are numbered 1 and 2.
				for (int i = 0; i < travelers.size(); i++) {
					DynamicObject traveler = travelers.get(i);
					// 跳过出行人为空的行
					if (StringUtils.isBlank(traveler.getString("traveler"))) {
						continue;
					}
					ElecInvoiceUploadTravellerTransportation travellerTransportation = DynamicObjectUtil
							.dynamicObject2Bean(ElecInvoiceUploadTravellerTransportation.class, traveler);
					travellerTransportation.setChuxrq(DateUtils
							.format(travelers.get(i).getDate("traveldate"), "yyyy-MM-dd"));
					travellerTransportation.setCxrxh(index);
					index++;
					travellerTransportationList.add(travellerTransportation);
				}
				((ElectInvoiceUploadTravellerTransportationRequest) issueInvoice).setCxrxxList(travellerTransportationList);
				break;

			case "E08":// 通行费
				List<ElectInvoiceUploadItem> fpmxList = issueInvoice.getFpmxList();
				DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
				// Walks invoice rows by index and assumes the request rows are in the same order
				// and at least as many. Price, quantity, unit and spec are cleared, plate and
				// vehicle type are copied, and start and end times are sent with seconds when
				// present.
				for (int i = 0; i < items.size(); i++) {
					fpmxList.get(i).setDj(null);
					fpmxList.get(i).setSl(null);
					fpmxList.get(i).setDw(null);
					fpmxList.get(i).setGgxh(null);
					fpmxList.get(i).setCphm(items.get(i).getString("vehplate"));
					fpmxList.get(i).setCllxDm(items.get(i).getString("vehicletypecode"));
					fpmxList.get(i).setCllxmc(items.get(i).getString("vehicletypename"));
					if (null != items.get(i).getDate("startdate")) {
						fpmxList.get(i).setTxrqq(DateUtils.format(items.get(i).getDate("startdate"), "yyyy-MM-dd HH:mm:ss"));
					}
					if (null != items.get(i).getDate("enddate")) {
						fpmxList.get(i).setTxrqz(DateUtils.format(items.get(i).getDate("enddate"), "yyyy-MM-dd HH:mm:ss"));
					}
				}
				break;

			case "E13":
				ElecInvoiceUploadTractorHarvester tractorHarvester = new ElecInvoiceUploadTractorHarvester();
				// A red invoice takes engine and chassis numbers from the blue invoice and writes
				// them back onto the red one; no blue invoice leaves both unset. A blue invoice
				// uses its own fields.
				if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
					// 查询原单
					QFilter blueFilter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"),
							invoice.getString("originalinvoiceno"));
					DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",", "engineno", "chassisno"), blueFilter.toArray());
					if (blueInvoice != null) {
						tractorHarvester.setFdjhm(blueInvoice.getString("engineno"));
						tractorHarvester.setDph(blueInvoice.getString("chassisno"));
						invoice.set("engineno", blueInvoice.getString("engineno"));
						invoice.set("chassisno", blueInvoice.getString("chassisno"));
					}
				} else {
					tractorHarvester.setFdjhm(invoice.getString("engineno"));
					tractorHarvester.setDph(invoice.getString("chassisno"));
				}
				((ElectInvoiceUploadTractorHarvesterRequest) issueInvoice).setTljhlhsgjtdys(tractorHarvester);
				break;
			default:
				break;
		}
	}

	/**
	 * Fills a single element object, so each row overwrites the previous one and only the last
	 * row's values are sent. The three amounts are rounded half-up to 2 places.
	 */
	private void createVehicleVesselMethod(ElecInvoiceUploadVehicleVessel vehicleVessel, DynamicObjectCollection vehicleVesselCollection) {
		if (CollectionUtils.isNotEmpty(vehicleVesselCollection)) {
			for (DynamicObject dynamicObject : vehicleVesselCollection) {
				vehicleVessel.setBxdh(dynamicObject.getString("policyno"));
				vehicleVessel.setCphcbdjh(dynamicObject.getString("shipsno"));
				vehicleVessel.setSkssq(dynamicObject.getString("perioddate"));
				vehicleVessel.setDsccsje(dynamicObject.getBigDecimal("vehiclevesselamount").setScale(2, RoundingMode.HALF_UP));
				vehicleVessel.setZnj(dynamicObject.getBigDecimal("vehiclelateamount").setScale(2, RoundingMode.HALF_UP));
				vehicleVessel.setJehj(dynamicObject.getBigDecimal("vehicletotalamount").setScale(2, RoundingMode.HALF_UP));
				vehicleVessel.setCjh(dynamicObject.getString("vehiclecode"));
			}
		}

	}

	/**
	 * 电话或账号为空时，从地址、开户行中拆分出电话、账号
	 *
	 * @param issueInvoice 开票对象
	 */
	private static void replaceAddrAndBank(ElectInvoiceUploadRequest issueInvoice) {
		// Each of the four pairs is handled on its own: when the phone or account is blank it is
		// split out of the address or bank string, and both halves of the Pair replace the request
		// fields.
		if (StringUtils.isBlank(issueInvoice.getXsfdh())) {
			Pair<String, String> salerAddressAndTel = AddressSplitHelper
					.splitAddressAndTel(issueInvoice.getXsfdz());
			issueInvoice.setXsfdz(salerAddressAndTel.getKey());
			issueInvoice.setXsfdh(salerAddressAndTel.getValue());
		}

		if (StringUtils.isBlank(issueInvoice.getXsfzh())) {
			Pair<String, String> salerBankAndName = AddressSplitHelper
					.splitBankAndName(issueInvoice.getXsfkhh());
			issueInvoice.setXsfkhh(salerBankAndName.getKey());
			issueInvoice.setXsfzh(salerBankAndName.getValue());
		}

		if (StringUtils.isBlank(issueInvoice.getGmfdh())) {
			Pair<String, String> buyerAddressAndTel = AddressSplitHelper
					.splitAddressAndTel(issueInvoice.getGmfdz());
			issueInvoice.setGmfdz(buyerAddressAndTel.getKey());
			issueInvoice.setGmfdh(buyerAddressAndTel.getValue());
		}

		if (StringUtils.isBlank(issueInvoice.getGmfzh())) {
			Pair<String, String> buyerBankAndName = AddressSplitHelper
					.splitBankAndName(issueInvoice.getGmfkhh());
			issueInvoice.setGmfkhh(buyerBankAndName.getKey());
			issueInvoice.setGmfzh(buyerBankAndName.getValue());
		}
	}

	/**
	 * Only blank, "00", E03 and E05 special types get a project code; E03 always gets KC0204.
	 * Other types are matched on the first row's goods code and the taxpayer kind, where nsrlx "1"
	 * is general and "2" small. A null epInfo counts as neither kind, and no rows gives an empty
	 * code.
	 */
	private String buildXmDm(final DynamicObject invoice, final DynamicObject epInfo) {
		final String specialType = invoice.getString("specialtype");
		// 仅普通发票、建筑服务E03、不动产销售E05需要项目代码
		final boolean needXmDm = StringUtils.isBlank(specialType)
				|| "00".equals(specialType)
				|| "E03".equals(specialType)
				|| "E05".equals(specialType);
		if (!needXmDm) {
			return "";
		}

		// 建筑服务KC0204
		if ("E03".equals(specialType)) {
			return "KC0204";
		}

		// 判空商品行
		final DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
		if (CollectionUtils.isEmpty(items)) {
			return "";
		}

		final String itemGoodsCode = items.get(0).getString("goodscode");
		final String nsrlx = epInfo != null ? epInfo.getString("nsrlx") : "";
		final boolean isGeneral = "1".equals(nsrlx);
		final boolean isSmall = "2".equals(nsrlx);

		if ("E05".equals(specialType)) {
			// 不动产销售
			return matchXmDmForEstateSale(itemGoodsCode, isGeneral, isSmall);
		}

		return matchXmDmForNormal(itemGoodsCode, isGeneral, isSmall);
	}

	/**
	 * 根据商品编码与纳税人类型，匹配乐企项目代码
	 */
	private static String matchXmDmForNormal(final String goodsCode, final boolean isGeneral,
											 final boolean isSmall) {
		// Exact string match on the full goods code. Some groups need a general taxpayer and
		// return empty otherwise, and one group returns KC0207 for general and KC0208 for small
		// taxpayers. Example: a code in that last group with nsrlx "2" gives KC0208; any unlisted
		// code gives an empty string.
		if (StringUtils.isBlank(goodsCode)) {
			return "";
		}

		switch (goodsCode) {
			case "3060401000000000000":
			case "3060402000000000000":
			case "3060403000000000000":
			case "3060499000000000000":
				return "KC0101";

			case "3040403010000000000":
			case "3040403020000000000":
				return isGeneral ? "KC0102" : "";

			case "3010301010100000000":
			case "3010301010200000000":
				return "KC0103";

			case "3070201030100000000":
			case "3070201039900000000":
				return "KC0106";

			case "3040501010000000000":
			case "3040501030000000000":
			case "3040501990000000000":
			case "3060109010000000000":
			case "3060109020000000000":
			case "3060109990000000000":
				return "KC0203";

			case "3040803010000000000":
			case "3040804000000000000":
				return isGeneral ? "KC0205" : "";

			case "3070301000000000000":
				return "KC0206";

			// 按纳税人类型区分
			case "4050101000000000000":
			case "4050199000000000000":
				if (isGeneral) {
					return "KC0207";
				}
				if (isSmall) {
					return "KC0208";
				}
				return "";

			default:
				return "";
		}
	}

	/**
	 * 根据商品编码与纳税人类型，匹配乐企不动产销售项目代码
	 */
	private static String matchXmDmForEstateSale(final String goodsCode, final boolean isGeneral,
												 final boolean isSmall) {
		// One group of goods codes depends on taxpayer kind (small gives KC0209, general gives
		// KC0210, neither gives empty); two codes always give KC0211; anything else is empty.
		if (StringUtils.isBlank(goodsCode)) {
			return "";
		}

		switch (goodsCode) {
			case "5010102000000000000":
			case "5010103000000000000":
			case "5010199000000000000":
			case "5010202000000000000":
			case "5010299000000000000":
			case "5019900000000000000":
			case "5020000000000000000":
			case "5030000000000000000":
				if (isSmall) {
					return "KC0209";
				}
				if (isGeneral) {
					return "KC0210";
				}
				return "";
			case "5010101000000000000":
			case "5010201000000000000":
				return "KC0211";
			default:
				return "";
		}
	}

	/**
	 * Keys are rates with trailing zeros stripped and then re-parsed, because BigDecimal equality
	 * is scale-sensitive; 0.130 and 0.13 therefore share one key. Duplicate rates keep the first
	 * record.
	 */
	private Map<BigDecimal, DynamicObject> availableTaxRate(final String taxNo) {
		final DynamicObjectCollection availableTaxRateList = QueryServiceHelper.query("bdm_lqpt_sl",
				"slzsl, cszt, yxqq, yxqz, tyrq", new QFilter("nsrsbh", "=", taxNo).toArray());

		return availableTaxRateList.stream()
				.collect(Collectors.toMap(k -> new BigDecimal(
						k.getBigDecimal("slzsl").stripTrailingZeros().toPlainString()), v -> v, (v1, v2) -> v1));
	}

	// 校验税率是否可用、是否停用及有效期
	private void checkTaxRate(Map<BigDecimal, DynamicObject> taxRateMap, final DynamicObject item, final int index,
							  final Date today) {
		// A blank rate throws. The rate is normalised the same way as the map keys, and the 1%
		// rate skips every check. Any other rate must exist, must not have cszt "1", and must be
		// inside its start, end and disable dates. Example: an end date of yesterday fails, while
		// an end date of today passes because today is truncated.
		final String taxRateStr = item.getString("taxrate");
		if (StringUtils.isBlank(taxRateStr)) {
			throw new KDBizException(String.format(ResManager.loadKDString("第“%1$s”行：税率“%2$s”不能为空。", "AllEleLqIssueInvoiceImpl_3", "imc-sim-common", new Object[0]),
					index + 1, taxRateStr));
		}

		final BigDecimal taxRate = new BigDecimal(
				new BigDecimal(taxRateStr).stripTrailingZeros().toPlainString());
		if (taxRate.compareTo(TaxRate.ONE_PERCENT.getNumValue()) != 0) {
			final DynamicObject taxRateObj = taxRateMap.get(taxRate);
			if (taxRateObj == null) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("第%1$s行：税率“%2$s”不能用。", "AllEleLqIssueInvoiceImpl_4", "imc-sim-common", new Object[0]), index + 1, taxRate));
			}

			if ("1".equals(taxRateObj.getString("cszt"))) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("第%1$s行：税率“%2$s”已停用。", "AllEleLqIssueInvoiceImpl_5", "imc-sim-common", new Object[0]), index + 1, taxRate));
			}

			final Date startTime = taxRateObj.getDate("yxqq"), endTime = taxRateObj.getDate("yxqz"),
					disableTime = taxRateObj.getDate("tyrq");
			if ((startTime != null && startTime.after(today)) || (endTime != null && endTime.before(today))
					|| (disableTime != null && disableTime.before(today))) {
				throw new KDBizException(String.format(ResManager.loadKDString("第%1$s行：税率“%2$s”不在有效期内，不能“开票”。", "AllEleLqIssueInvoiceImpl_6", "imc-sim-common", new Object[0]),
						index + 1, taxRate));
			}
		}
	}

	/**
	 * The distinct codes from all rows are fetched in one IN query; duplicate codes keep the first
	 * record.
	 */
	private Map<String, DynamicObject> availableTaxCode(DynamicObjectCollection items) {
		final Set<String> taxCodeSet = new HashSet<>(items.size());
		for (final DynamicObject item : items) {
			taxCodeSet.add(item.getString("goodscode"));
		}

		final DynamicObjectCollection taxCodeList = QueryServiceHelper.query("bdm_lqpt_spbm",
				"number, sfhzx, qyrq, tyrq, tdyslxdm", new QFilter("number", "in", taxCodeSet).toArray());

		return taxCodeList.stream()
				.collect(Collectors.toMap(k -> k.getString("number"), v -> v, (v1, v2) -> v1));
	}

	private void checkTaxCode(final DynamicObject invoice, Map<String, DynamicObject> taxCodeMap,
			final DynamicObject item, final int index, final Date today) {
		// 无税收分类编码的“详见销货清单”行不校验
		String taxCode = item.getString("goodscode");
		// Rows with no tax code whose goods name contains 详见销货清单 are not checked; every other row
		// needs a code present in the map.
		if (StringUtils.isBlank(taxCode) && item.getString("goodsname").contains("详见销货清单")) {
			return;
		}
		final DynamicObject taxCodeObj = taxCodeMap.get(taxCode);
		if (taxCodeObj == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("第%1$s行：税收分类编码“%2$s”不存在。", "AllEleLqIssueInvoiceImpl_7", "imc-sim-common", new Object[0]),
					index + 1, taxCode));
		}

		// A code flagged as a summary item (sfhzx "Y") cannot be invoiced, and the enable and
		// disable dates must bracket today.
		if ("Y".equals(taxCodeObj.getString("sfhzx"))) {
			throw new KDBizException(String.format(ResManager.loadKDString("第%1$s行：税收分类编码“%2$s”为“汇总项”，不能“开票”。", "AllEleLqIssueInvoiceImpl_8", "imc-sim-common", new Object[0]),
					index + 1, taxCode));
		}

		final Date enableTime = taxCodeObj.getDate("qyrq"), disableTime = taxCodeObj.getDate("tyrq");
		if ((enableTime != null && enableTime.after(today)) || (disableTime != null && disableTime.before(today))) {
			throw new KDBizException(String.format(ResManager.loadKDString("第%1$s行：税收分类编码“%2$s”不在“有效期”内，不能“开票”。",
					"AllEleLqIssueInvoiceImpl_9", "imc-sim-common", new Object[0]), index + 1, taxCode));
		}

		final String specialType = invoice.getString("specialtype");

		// “02”收购农产品，特定要素标签必须是 11 --农产品
		if ("02".equals(specialType)) {
			final String tdyslxdm = taxCodeObj.getString("tdyslxdm");
			if (!"11".equals(tdyslxdm)) {
				throw new KDBizException(String.format(
						ResManager.loadKDString(
								"第%1$s行税收分类编码“%2$s”有误，开具“农产品收购发票”时，应使用特定要素标签归类为“11（农产品）”的税收分类编码，当前税收分类编码特定要素标签分类为“%3$s”。",
								"AllEleLqIssueInvoiceImpl_10", "imc-sim-common", new Object[0]),
						index + 1, taxCode, tdyslxdm));
			}
		}
	}

	/**
	 * 不动产销售发票 特定要素信息构造
	 *
	 * @param invoice       发票实体
	 * @param issueInvoice  乐企请求实体
	 * @param firstItem     发票明细行第一行
	 * @param address       详细地址
	 * @param provinceName  地址_省
	 * @param cityName      地址_市
	 * @param detailAddress 地址_详细地址
	 * @param kdsbz         跨地市标志，由发票信息传入赋值
	 * @param cqzsbh        产权证书编号，由发票信息传入赋值
	 */
	private static void buildSpecialTypeEsateSale(final DynamicObject invoice,
			final ElectInvoiceUploadRequest issueInvoice, final ElectInvoiceUploadItem firstItem,
			final String address, final String provinceName, final String cityName,
			final String detailAddress, final String kdsbz, final String cqzsbh) {
		// A red invoice replaces the estate rows, co-buyer flag and co-buyers with the blue
		// invoice's. With no rows, one is built from header fields: a red invoice gets only the
		// full address, a blue one gets province, city and detail. Each row gets a 1-based number,
		// a Y/N cross-city flag from "1"/"0", and null in place of zero assessed or actual
		// amounts.
		DynamicObjectCollection estatesales = invoice.getDynamicObjectCollection("estatesales");
		String coBuyerFlag = invoice.getString("cobuyerflag");
		DynamicObjectCollection cobuyers = invoice.getDynamicObjectCollection("cobuyers");
		// 红票取原蓝票的不动产信息
		if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
			// 获取蓝票单据
			DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
					PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
					InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
							invoice.getString("originalinvoiceno")).toArray());
			if (blueInvoice != null) {
				estatesales = blueInvoice.getDynamicObjectCollection("estatesales");
				coBuyerFlag = blueInvoice.getString("cobuyerflag");
				cobuyers = blueInvoice.getDynamicObjectCollection("cobuyers");
			}
		}
		// 计量单位
		firstItem.setDw(invoice.getString("areaunit"));
		// 设置待上传的不动产子表
		if (CollectionUtils.isEmpty(estatesales)) {
			DynamicObject dynamicObject = estatesales.addNew();
			dynamicObject.set("saleestatecode", invoice.getString("estatecode"));
			dynamicObject.set("onlinecontracteno", "");
			if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
				// 负票只传详细地址
				dynamicObject.set("saledetailaddress", address);
			} else {
				dynamicObject.set("saleprincename", provinceName);
				dynamicObject.set("salecityname", cityName);
				dynamicObject.set("saledetailaddress", detailAddress);
			}
			dynamicObject.set("salelandtaxno", invoice.getString("landtaxno"));
			dynamicObject.set("salecrosscitysign", kdsbz);
			dynamicObject.set("assessmenttaxamount", invoice.getBigDecimal("approvedprice"));
			dynamicObject.set("actualtotalamount", invoice.getBigDecimal("actualturnover"));
			dynamicObject.set("saleestateid", cqzsbh);
		}

		List<ElecInvoiceUploadEstateSaleNew> estateSales = new ArrayList<>(estatesales.size());
		for (int i = 0; i < estatesales.size(); i++) {
			ElecInvoiceUploadEstateSaleNew estateSaleNew = DynamicObjectUtil
					.dynamicObject2Bean(ElecInvoiceUploadEstateSaleNew.class, estatesales.get(i));

			if ("1".equals(estatesales.get(i).getString("salecrosscitysign"))) {
				estateSaleNew.setKdsbz("Y");
			}
			if ("0".equals(estatesales.get(i).getString("salecrosscitysign"))) {
				estateSaleNew.setKdsbz("N");
			}

			if (MathUtils.isNullOrZero(estateSaleNew.getHdjsjg())) {
				estateSaleNew.setHdjsjg(null);
			}
			if (MathUtils.isNullOrZero(estateSaleNew.getSjcjhsje())) {
				estateSaleNew.setSjcjhsje(null);
			}
			estateSaleNew.setXh(i + 1);
			estateSales.add(estateSaleNew);
		}

		// 多方共同购买
		if (StringUtils.isNotEmpty(coBuyerFlag) && "1".equals(coBuyerFlag)) {
			((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setDfgtgmbz("Y");
			List<ElecInvoiceUploadEstateSaleCoPurchaser> coPurchasers = new ArrayList<>(cobuyers.size());
			for (int i = 0; i < cobuyers.size(); i++) {
				ElecInvoiceUploadEstateSaleCoPurchaser coPurchaser = DynamicObjectUtil
						.dynamicObject2Bean(ElecInvoiceUploadEstateSaleCoPurchaser.class, cobuyers.get(i));
				coPurchasers.add(coPurchaser);
			}
			((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setGtgmfList(coPurchasers);
		} else {
			((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setDfgtgmbz("N");
			((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setGtgmfList(null);
		}

		List<ElectInvoiceUploadItem> items = issueInvoice.getFpmxList();
		// Every item row whose line type is not "01" consumes the next estate row for its unit.
		// For example, line types 00, 01, 00 use estate rows 0 and 1 for items 0 and 2, so there
		// must be at least as many estate rows as such items.
		int estateXh = 0;
		// 开票明细计量单位
		for (int i = 0; i < items.size(); i++) {
			if (!"01".equals(items.get(i).getFphxz())) {
				if (StringUtils.isNotEmpty(estatesales.get(estateXh).getString("saleunit"))) {
					items.get(i).setDw(estatesales.get(estateXh).getString("saleunit"));
				}
				estateXh++;
			}
		}
		((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setBdcxstdys(estateSales);
		// Marks the bill as built in this request format; the lease builder reads this flag from
		// the blue invoice when it handles a red one.
		invoice.set("lqversion", "1");
	}

	/**
	 * 不动产经营租赁 特定要素信息构造
	 *
	 * @param invoice       发票实体
	 * @param issueInvoice  乐企请求实体
	 * @param firstItem     发票明细行第一行
	 * @param address       详细地址
	 * @param provinceName  地址_省
	 * @param cityName      地址_市
	 * @param detailAddress 地址_详细地址
	 * @param kdsbz         跨地市标志，由发票信息传入赋值
	 * @param cqzsbh        产权证书编号，由发票信息传入赋值
	 */
	private static void buildSpecialTypeEsateLease(final DynamicObject invoice,
			final ElectInvoiceUploadRequest issueInvoice, final ElectInvoiceUploadItem firstItem,
			final String address, final String provinceName, final String cityName,
			final String detailAddress, final String kdsbz, final String cqzsbh) {
		// The date format for lease row i is the one chosen for invoice item row i, so lease rows
		// are expected to line up with item rows.
		DynamicObjectCollection estateLeases = invoice.getDynamicObjectCollection("estatesales");
		DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
		// 商品编码 3040502020200000000 的租赁期精确到分钟，其他按天
		String lqVersion = invoice.getString("lqversion");
		Map<Integer, String> dateFormat = Maps.newHashMapWithExpectedSize(invoiceItems.size());
		for (int i = 0; i < invoiceItems.size(); i++) {
			if ("3040502020200000000".equals(invoiceItems.get(i).getString("goodscode"))) {
				dateFormat.put(i, "yyyy-MM-dd HH:mm");
			} else {
				dateFormat.put(i, "yyyy-MM-dd");
			}
		}
		// 红票取原蓝票的不动产信息
		if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
			// 获取蓝票单据
			DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
					PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
					InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
							invoice.getString("originalinvoiceno")).toArray());
			// For a red invoice the version flag is taken from the blue invoice when found. The
			// blue invoice's lease rows are copied into the red bill only for sim_vatinvoice bills
			// that have none of their own, and estateLeases then points at the blue collection.
			lqVersion = blueInvoice == null ? lqVersion : blueInvoice.getString("lqversion");
			boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
			// 仅发票单据复制原蓝票的不动产信息
			if (blueInvoice != null && CollectionUtils.isEmpty(estateLeases) && isInvoice) {
				estateLeases = blueInvoice.getDynamicObjectCollection("estatesales");
				DynamicObjectCollection redEstateLeases = invoice.getDynamicObjectCollection("estatesales");
				for (int i = 0; i < estateLeases.size(); i++) {
					DynamicObject dynamicObject = redEstateLeases.addNew();
					dynamicObject.set("saleestateid", estateLeases.get(i).get("saleestateid"));
					dynamicObject.set("saleprincename", estateLeases.get(i).get("saleprincename"));
					dynamicObject.set("salecityname", estateLeases.get(i).get("salecityname"));
					dynamicObject.set("saledetailaddress", estateLeases.get(i).get("saledetailaddress"));
					dynamicObject.set("salecrosscitysign", estateLeases.get(i).get("salecrosscitysign"));
					dynamicObject.set("saleunit", estateLeases.get(i).get("saleunit"));
					dynamicObject.set("leasestartdate", estateLeases.get(i).get("leasestartdate"));
					dynamicObject.set("leaseenddate", estateLeases.get(i).get("leaseenddate"));
					dynamicObject.set("carbrandno", estateLeases.get(i).get("carbrandno"));
				}
			}
		}
		// 设置待上传的不动产子表
		if (CollectionUtils.isEmpty(estateLeases)) {
			DynamicObject leaseDynamicObject = estateLeases.addNew();
			leaseDynamicObject.set("saleestateid", invoice.getString("estatecode"));

			// 负票只传详细地址
			if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
				leaseDynamicObject.set("saledetailaddress", address);
			} else {
				leaseDynamicObject.set("saleprincename", provinceName);
				leaseDynamicObject.set("salecityname", cityName);
				leaseDynamicObject.set("saledetailaddress", detailAddress);
			}
			leaseDynamicObject.set("salecrosscitysign", kdsbz);
			leaseDynamicObject.set("saleestateid", cqzsbh);
			leaseDynamicObject.set("saleunit", invoice.getString("areaunit"));

			// 租赁起始时间
			leaseDynamicObject.set("leasestartdate", invoice.getDate("startleasedate"));
			// 租赁结束时间
			leaseDynamicObject.set("leaseenddate", invoice.getDate("endleasedate"));
		}
		// The first row's unit is taken from the first lease row; the loop at the end then sets
		// units on the other non-"01" rows.
		firstItem.setDw(estateLeases.get(0).getString("saleunit"));

		List<ElectInvoiceUploadEstateLease> lqEstateLeases = new ArrayList<>(estateLeases.size());
		for (int i = 0; i < estateLeases.size(); i++) {
			ElectInvoiceUploadEstateLease estateLease = DynamicObjectUtil
					.dynamicObject2Bean(ElectInvoiceUploadEstateLease.class, estateLeases.get(i));

			// 无乐企版本标记的红票只传详细地址
			if (StringUtils.isEmpty(lqVersion) && invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
				estateLease.setBdczldzXxdz(address);
			} else {
				estateLease.setBdczldzS(estateLeases.get(i).getString("saleprincename"));
				estateLease.setBdczldzS1(estateLeases.get(i).getString("salecityname"));
				estateLease.setBdczldzXxdz(estateLeases.get(i).getString("saledetailaddress"));
			}

			// 租赁期起止，中间用单个空格隔开
			String endLeaseDate = DateUtils.format(estateLeases.get(i).getDate("leaseenddate"),
					dateFormat.get(i));
			// With minute precision an end ending in 00:00 is moved to 23:59 of the same day, so
			// "D 00:00" becomes "D 23:59". The period is then sent as start, a single space, and
			// end.
			if (dateFormat.get(i).equals("yyyy-MM-dd HH:mm")) {
				endLeaseDate = endLeaseDate.endsWith(" 00:00") ? endLeaseDate.substring(0, 10) + " 23:59" : endLeaseDate;
			}
			estateLease.setZlqqz(DateUtils.format(estateLeases.get(i).getDate("leasestartdate"),
					dateFormat.get(i)) + " " + endLeaseDate);
			estateLease.setKdsbz("1".equals(
					estateLeases.get(i).getString("salecrosscitysign")) ? "Y" : "N");
			estateLease.setCqzsbh(
					StringUtils.isBlank(estateLeases.get(i).getString("saleestateid")) ? "无"
							: estateLeases.get(i).getString("saleestateid"));
			// 车牌号
			if (StringUtils.isEmpty(estateLeases.get(i).getString("carbrandno"))) {
				estateLease.setCph(null);
			} else {
				// Plates are stored comma-separated and sent as a list, so A1,B2 becomes [A1, B2].
				List<String> cphes = new ArrayList<>(Arrays.asList(estateLeases.get(i).getString("carbrandno").split(",")));
				estateLease.setCph(cphes);
			}
			estateLease.setXh(i + 1);
			lqEstateLeases.add(estateLease);
		}

		((ElectInvoiceUploadEstateLeaseRequest) issueInvoice).setBdcjyzltdys(lqEstateLeases);
		List<ElectInvoiceUploadItem> items = issueInvoice.getFpmxList();
		int leaseXh = 0;
		// Same row pairing as in the sale builder: each non-"01" item row consumes the next lease
		// row's unit.
		for (int i = 0; i < items.size(); i++) {
			if (!"01".equals(items.get(i).getFphxz())) {
				if (StringUtils.isNotEmpty(estateLeases.get(leaseXh).getString("saleunit"))) {
					items.get(i).setDw(estateLeases.get(leaseXh).getString("saleunit"));
				}
				leaseXh++;
			}
		}
		invoice.set("lqversion", "1");
	}

	/**
	 * 煤炭品质信息
	 */
	private static void buildCoalQualityInfo(DynamicObject invoice, final ElectInvoiceUploadRequest issueInvoice) {
		// 红票不传煤炭品质信息
		if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) < 0) {
			return;
		}
		// Red invoices send no coal quality data. Rows whose goods code is in the coal code set
		// add their amount to the total, and the coal type is set on the request row with the same
		// index unless rowtype is "1".
		BigDecimal totalCoalAmount = BigDecimal.ZERO;
		for (int i = 0; i < invoice.getDynamicObjectCollection("items").size(); i++) {
			DynamicObject detail = invoice.getDynamicObjectCollection("items").get(i);
			if (CoalTypeCodeEnum.coalTypeGoodsCode.contains(detail.getString("goodscode"))) {
				totalCoalAmount = totalCoalAmount.add(detail.getBigDecimal("amount"));
				if (!"1".equals(detail.getString("rowtype"))) {
					issueInvoice.getFpmxList().get(i).setMtzl(detail.getString("coaltypecode"));
				}
			}
		}
		// 煤炭金额合计达到1000万时需要填写煤炭品质信息
		if (totalCoalAmount.compareTo(new BigDecimal("10000000")) >= 0) {
			String coalQualtyInfoStr = String.format("每千克煤炭发热量：%1$s千卡、干基全硫：%2$s%%、干燥无灰基挥发分：%3$s%%",
					invoice.getString("coalheat"), invoice.getString("totalsulfurindry"),
					invoice.getString("dryashfreevolatilematter"));
			issueInvoice.setMtpzxx(coalQualtyInfoStr);

			boolean isCutRemark = InvoiceUtils.isCutRemark(
					DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));

			final String remark = invoice.getString("remark");
			int remarkLength = coalQualtyInfoStr.length() + 1 + remark.length();
			if (!isCutRemark && remarkLength > 450) {
				String errorMsg = String.format(
						ResManager.loadKDString(
								"煤炭品质信息字段长度+1+企业传入备注字符数应小于等于%s。",
								"AllEleLqIssueInvoiceImpl_17", "imc-sim-common", new Object[0]),
						450);
				throw new MsgException(errorMsg);
			} else if (isCutRemark) {
				if (remarkLength > 450) {
					invoice.set("remark", remark.substring(0, 449 - coalQualtyInfoStr.length()));
					ImcSaveServiceHelper.update(invoice);
				}
			}
		}

	}

	/**
	 * 机动车发票开具时锁定机动车合格证
	 *
	 * @param invoice     单据信息
	 * @param eleIssue    开票报文
	 * @param msgResponse 返回体
	 */
	private MsgResponse lockVehicleCertificate(final DynamicObject invoice, final ElectInvoiceUploadRequest eleIssue,
			final MsgResponse msgResponse,
			final QueryVehicleCertificateInfoResponse.VehicleCertificateInfo vehicleInfo, DynamicObject epInfo) {
		// A MsgException from the request becomes an error response. A non-null JSON means the
		// platform wants face verification: the response gets code 9898, a message with the QR
		// address and the masked drawer name, and the JSON as data. Null lets issue() continue to
		// upload.
		JSONObject jsonObject;
		try {
			jsonObject = lockVehicleCertificateRequest(invoice, eleIssue, vehicleInfo, epInfo);
		} catch (MsgException msgException) {
			return MsgResponse.valueOfError(msgException.getErrorCode(), msgException.getErrorMsg());
		}
		if (jsonObject != null) {
			String erm = jsonObject.getString("ewm");
			String drawer = maskName(invoice.getString("drawer"));
			msgResponse.setErrorCode("9898");
			msgResponse.setErrorMsg(String.format(ResManager.loadKDString("机动车合格证锁定失败，请用浏览器打开该地址：%1$s，由%2$s完成扫脸认证",
					"AllEleLqIssueInvoiceImpl_18", "imc-sim-common", new Object[0]), erm, drawer));
			msgResponse.setRespData(jsonObject.toJSONString());
			return msgResponse;
		}
		return null;
	}

	private JSONObject lockVehicleCertificateRequest(DynamicObject invoice, final ElectInvoiceUploadRequest eleIssue,
			final QueryVehicleCertificateInfoResponse.VehicleCertificateInfo vehicleInfo, DynamicObject epInfo) {
		// Only E14 or vehicle-sale invoices lock a certificate. Red invoices, an E14 invoice
		// without rows, and a blank vehicle identification code all return null, so issuing
		// continues without a lock.
		if (!"E14".equals(invoice.getString("specialtype"))
				&& !InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoice.getString("invoicetype"))) {
			return null;
		}
		// 只有开蓝票才锁定机动车合格证
		if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
			return null;
		}

		// 车辆识别代号
		String vehicleCode = null;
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

		VehicleCertificateLockUnlockRequest request = new VehicleCertificateLockUnlockRequest();
		// 01:锁定
		request.setYwlxDm("01");
		LqEpConfig config = getLqptService().getLqEpConfig(invoice.getString("salertaxno"));
		String uuid = String.valueOf(UUID.randomUUID());
		// The business serial is the two platform numbers from the taxpayer's config followed by
		// 32 characters of UUID text. A UUID string has 36 characters, so doubling it and taking
		// the first 32 gives the same result as taking the first 32 of one, hyphens included.
		String ywlsh = config.getSydwptbh() + config.getJrdwptbh() + (uuid + uuid).substring(0, 32);
		request.setYwlsh(ywlsh);
		request.setFppz(eleIssue.getFppz());
		request.setFphm(eleIssue.getFphm());
		request.setFpkprq(DateUtils.format(eleIssue.getKprq(), "yyyy-MM-dd HH:mm:ss"));
		request.setKpr(eleIssue.getKpr());
		request.setKprzjhm(eleIssue.getKprzjhm());
		request.setKprzjlx(eleIssue.getKprzjlx());
		request.setGmfzrrbz(eleIssue.getGmfzrrbz());
		request.setGmfnsrsbh(eleIssue.getGmfnsrsbh());
		request.setGmfmc(eleIssue.getGmfmc());
		if ("Y".equals(eleIssue.getGmfzrrbz())) {
		}
		request.setXsfdjxh(epInfo.getString("djxh"));
		request.setXsfnsrsbh(eleIssue.getXsfnsrsbh());
		request.setNsrsbh(invoice.getString("salertaxno"));
		request.setXsfmc(eleIssue.getXsfmc());
		AllEVehicleHelper allEVehicleHelper = new AllEVehicleHelper();

		List<VehicleCertificateLockUnlockRequest.VehicleInvoiceDetail> detailList = new ArrayList<>();
		VehicleCertificateLockUnlockRequest.VehicleInvoiceDetail detail = new VehicleCertificateLockUnlockRequest.VehicleInvoiceDetail();
		detail.setClsbdh(vehicleCode);
		// 按车辆制造日期决定是否传车辆识别代号uuid
		if (vehicleInfo != null && StringUtils.isNotBlank(vehicleInfo.getJdctzclsbdhuuid())
				&& allEVehicleHelper.shouldIncludeVehicleUuid(vehicleInfo.getClzzrq())) {
			detail.setJdctzclsbdhuuid(vehicleInfo.getJdctzclsbdhuuid());
		}
		// For E14 the price and amount come from the first item row; for vehicle sales both come
		// from the total. All are plain strings without trailing zeros, so 100.00 becomes 100.
		// Natural-person buyer ids are copied only for vehicle sales, through the vehicle-sale
		// request class.
		if ("E14".equals(invoice.getString("specialtype"))) {
			DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
			DynamicObject item = items.get(0);
			detail.setDj(item.getBigDecimal("unitprice").stripTrailingZeros().toPlainString());
			detail.setBhsje(item.getBigDecimal("amount").stripTrailingZeros().toPlainString());
		} else {
			// 购方自然人信息
			if ("Y".equals(eleIssue.getGmfzrrbz())) {
				ElectInvoiceUploadVehicleSaleRequest saleEleIssue = (ElectInvoiceUploadVehicleSaleRequest) eleIssue;
				request.setZrrzjlxDm(saleEleIssue.getZrrzjlxDm());
				request.setZrrzjhm(saleEleIssue.getZrrzjhm());
				request.setZrrgjDm(saleEleIssue.getZrrgjDm());
			}
			detail.setDj(eleIssue.getHjje().stripTrailingZeros().toPlainString());
			detail.setBhsje(eleIssue.getHjje().stripTrailingZeros().toPlainString());
		}
		detailList.add(detail);
		request.setFpmxList(detailList);

		LOG.info("机动车合格证锁定解锁请求: " + JSON.toJSONString(request));

		LqptResponse response = getLqptService().send(request);
		// Success returns null. A failure with QR codes returns the first code and its id; a
		// failure without any throws a MsgException carrying the platform's description.
		if (response.success()) {
			return null;
		} else {
			VehicleCertificateLockUnlockResponse responseData = (VehicleCertificateLockUnlockResponse) response
					.getData();
			if (responseData == null || CollectionUtils.isEmpty(responseData.getEwmList())) {
				if (response.isBusinessFail()) {
					throw new MsgException(response.getDescription());
				}
				throw new MsgException(response.getDescription());
			}

			VehicleCertificateLockUnlockResponse.QRCodeInfo qrCodeInfo = responseData.getEwmList().get(0);
			JSONObject json = new JSONObject();
			json.put("ewm", qrCodeInfo.getEwm());
			json.put("ewmid", qrCodeInfo.getEwmid());
			return json;
		}

	}

	/**
	 * Keeps the first and last characters and puts a single asterisk between them whatever the
	 * length: ABC becomes A*C, ABCDE becomes A*E. A one-character name is returned trimmed and
	 * unchanged, and a blank one becomes empty.
	 */
	private String maskName(String name) {
		if (StringUtils.isBlank(name)) {
			return "";
		}
		String s = name.trim();
		if (s.length() <= 1) {
			return s;
		}
		return s.charAt(0) + "*" + s.charAt(s.length() - 1);
	}

	/**
	 * Creates a new service instance on every call; it is protected, so a subclass may override
	 * it.
	 */
	protected LqptService getLqptService() {
		return new LqptService();
	}
}
