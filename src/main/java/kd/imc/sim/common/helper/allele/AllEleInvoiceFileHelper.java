/*
 * Builds and stores the electronic files (XML, OFD, PDF and a JPG snapshot) for an issued
 * all-electronic invoice, and records one file row per type. addFileRecord is the entry point: it
 * holds a distributed lock, checks for existing rows, then calls one create method per type. For
 * the rpa channel a create method reuses URLs already on the invoice; for other channels it maps
 * an adjusted clone of the invoice into a FullDigitalEInvoice or FullDigitalEInvoiceXml bean,
 * renders bytes through OutputFileService, stores them locally and optionally uploads them
 * remotely. The create methods write URLs and status flags back onto both the invoice and its file
 * row, and the PDF step passes its snapshot URLs to the JPG step. The remaining helpers assemble
 * remarks, special-industry details, coal data and masked card numbers for those beans.
 */
package kd.imc.sim.common.helper.allele;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.FileType;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.SendMsgEmailService;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.ZipUtils;
import kd.imc.bdm.file.fpy.enums.InvoiceTypeEnum;
import kd.imc.bdm.file.fpy.enums.SpecialTypeEnum;
import kd.imc.bdm.file.fpy.enums.SpecificTaxationMethodEnum;
import kd.imc.bdm.file.fpy.model.pdf.fedi.CargoTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.PassengerTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.UserCarInfo;
import kd.imc.bdm.file.fpy.model.pdf.fedi.VehicleCarInfo;
import kd.imc.bdm.file.fpy.model.xml.ConstructionServicesItem;
import kd.imc.bdm.file.fpy.model.xml.EtaxInvoiceExtraInfo;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;
import kd.imc.bdm.file.fpy.model.xml.RealEstateLeaseItem;
import kd.imc.bdm.file.fpy.model.xml.RealEstateSalesItem;
import kd.imc.bdm.file.fpy.service.OutputFileService;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils;
import kd.imc.bdm.file.util.ErrorType;
import kd.imc.bdm.file.util.Handle;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.sim.common.enums.TransportTypeEnum;
import kd.imc.sim.common.enums.TravelerCardTypeEnum;
import kd.imc.sim.common.model.invoice.CoalTypeCodeEnum;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.service.file.InvoiceFileUploadService;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AllEleInvoiceFileHelper {
	
	private static final Log log = LogFactory.getLog(AllEleInvoiceFileHelper.class);
	/**
	 * Order matters: addFileRecord walks this array in order, and the PDF entry comes before the
	 * JPG entry, so the snapshot URLs returned by createPdf exist when createJpg runs.
	 */
	private static final String fileTypes[] = {FileType.XML.getFileExtension(), FileType.OFD.getFileExtension(),
			FileType.PDF.getFileExtension(), FileType.JPG.getFileExtension()};
	/**
	 * Suffix added to the buyer name for individual buyers; setBuyerNameByInvoice checks endsWith
	 * first, so the suffix is never added twice.
	 */
	public static final String personStr = "（个人）";
	
	/**
	 * 写入发票文件记录，并生成各类型文件
	 */
	public static void addFileRecord(DynamicObject invoice, String issueChannel) {
		// Declared outside the try so the finally block can release the lock; it is still null on
		// the early returns before locking, which is why the finally checks for null.
		DLock dLock = null;
		try {

			// 差额征税扣除额备注拼接
			boolean isAllEVehicleOrAllEUsedCar = InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"));
			// The deduction remark is built in its own try, so a failure here is only logged and
			// does not stop file generation; it also runs before the all-electronic type check, so
			// it can change the remark of an invoice for which no files are then created.
			try {
				// Applies only to invoices that are not vehicle or used-car types, have issue
				// source "13" and have the all_e_deduction taxed type.
				if (!isAllEVehicleOrAllEUsedCar &&
						"13".equals(invoice.getString("issuesource")) &&
						TaxedTypeEnum.all_e_deduction.getValue().equals(invoice.getString("taxedtype"))) {
					String remark = invoice.getString("remark");
					BigDecimal deduction = invoice.getBigDecimal("deduction");

					// substring(0, 3) keeps the first three characters, "扣除额", which are used to
					// detect a deduction note already in the remark, so a repeated call does not
					// prepend it again.
					String deductionDescription = "扣除额：%s。".substring(0, 3);
					// String.valueOf turns a null remark into the text "null", so contains can run
					// without a separate null check; the note is added only when
					// BigDecimalUtil.compareZero(deduction) is false.
					if (!(BigDecimalUtil.compareZero(deduction)) &&
							!(String.valueOf(remark).contains(deductionDescription))) {
						// Example: a deduction of 1234.5 becomes 1234.50 after scaling to two
						// places and 1234.5 after stripTrailingZeros, giving "扣除额：1234.5。". The
						// note goes first, followed by a line separator and the old remark when
						// that remark is not blank.
						String deducRemark = String.format("扣除额：%s。", deduction.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
						invoice.set("remark", deducRemark + (StringUtils.isBlank(remark) ? "" : System.lineSeparator() + remark));
					}
				}
			} catch (Exception e) {
				log.error("dealTaxedRemarkFail" + e.getMessage(), e);
			}

			// Files are generated only for all-electronic invoices and the all-electronic vehicle
			// and used-car types; any other invoice returns here before a lock is taken.
			if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) && !isAllEVehicleOrAllEUsedCar)
				return;
			if (log.isInfoEnabled())
				log.info(String.format("发票号码:[%s]新增文件记录", invoice.getString("invoiceno")));
			String invoiceNo = invoice.getString("invoiceno");
			Date issueTime = invoice.getDate("issuetime");
			// The lock key is the class's string form plus the invoice number, so concurrent calls
			// of this method for the same invoice number run one at a time, and the existence
			// check below cannot interleave with another such call.
			dLock = DLock.create(AllEleInvoiceFileHelper.class + invoice.getString("invoiceno"));
			dLock.lock();
			// Looks for file rows of any of the four types with this invoice number, issued within
			// one day either side of the issue time. If even one row exists, nothing is
			// regenerated.
			QFilter qFilter = new QFilter("issuetime", ">=", DateUtils.addDay(issueTime, -1))
					.and("issuetime", "<=", DateUtils.addDay(issueTime, +1))
					.and("filetype", "in", fileTypes)
					.and("invoiceno", "=", invoiceNo);
			DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file", String.join(",", "callbacktype", "localfilestatus", "remotefilestatus"), qFilter.toArray());
			if (files.length != 0)
				return;
			// Collects the rows so all four are saved in one call after every file type has been
			// processed.
			List<DynamicObject> records = new ArrayList<>(4);
			// pdf生成的快照地址，供jpg记录使用
			Pair<String, String> snapshotUrlPair = null;
			for (String fileType : fileTypes) {
				DynamicObject invoiceFile = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_file");
				invoiceFile.set("salertaxno", invoice.getString("salertaxno"));
				invoiceFile.set("orderno", invoice.getString("orderno"));
				invoiceFile.set("invoiceno", invoice.getString("invoiceno"));
				invoiceFile.set("invoiceid", invoice.getPkValue());
				invoiceFile.set("issuetime", invoice.get("issuetime"));
				invoiceFile.set("issuechannel", issueChannel);
				invoiceFile.set("filetype", fileType);
				invoiceFile.set("invoicetype", invoice.getString("invoicetype"));

				// Read on every loop pass. When the config value equals "notUploadS3", the row is
				// marked local and the create methods skip the remote upload; otherwise they
				// upload remotely and publish the remote URL on the invoice.
				String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
				if ("notUploadS3".equals(notUploadS3)) {
					invoiceFile.set("callbacktype", "local");
				} else {
					invoiceFile.set("callbacktype", "remote");
				}

				// The create methods read issuechannel and callbacktype from the row, so both must
				// be set before this switch.
				switch (fileType) {
					case "pdf":
						snapshotUrlPair = createPdf(invoice, invoiceFile);
						break;
					case "xml":
						createXml(invoice, invoiceFile);
						break;
					case "ofd":
						createOfd(invoice, invoiceFile);
						break;
					case "jpg":
						// Receives the pair returned by createPdf on an earlier pass; if the PDF
						// case had not run, the pair would be null and createJpg would leave the
						// JPG row without URLs.
						createJpg(invoice, invoiceFile, snapshotUrlPair);
						break;
					default:
						break;
				}
				records.add(invoiceFile);
			}

			// Rows are saved even when a create method set failure statuses, so a later call finds
			// them through the query above and does not regenerate them.
			ImcSaveServiceHelper.save(records);
			if (log.isInfoEnabled())
				log.info(String.format("发票号码:[%s]新增文件记录结束", invoice.getString("invoiceno")));
		} finally {
			// dLock is still null when the method returned before creating the lock.
			if (dLock != null)
				dLock.unlock();
		}
	}

	/**
	 * Fills the JPG row from the pair produced by createPdf. The key is the local image URL and
	 * the value the remote snapshot URL; each status is "1" when its URL is not blank and "-1"
	 * otherwise. For the rpa channel the remote status is forced to "-1", and in local mode the
	 * invoice snapshot URL is cleared.
	 */
	public static void createJpg(DynamicObject invoice, DynamicObject invoiceFile, Pair<String, String> snapshotUrlPair) {
		if (snapshotUrlPair != null) {
			String localFile = snapshotUrlPair.getKey();
			String remoteFile = snapshotUrlPair.getValue();
			invoiceFile.set("localfileurl", localFile);
			invoiceFile.set("localfilestatus", StringUtils.isNotBlank(localFile) ? "1" : "-1");
			invoiceFile.set("remotefileurl", remoteFile);
			invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(remoteFile) ? "1" : "-1");
			if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
				invoiceFile.set("remotefilestatus", "-1");
				if ("local".equals(invoiceFile.getString("callbacktype"))) {
					invoice.set("snapshoturl", "");
				}
			}
		}
	}

	/**
	 * For the rpa channel no OFD is rendered: the URL already on the invoice is copied to the row
	 * as the remote URL with status "-1" and, in local callback mode, removed from the invoice.
	 * Every other channel renders the file.
	 */
	public static void createOfd(DynamicObject invoice, DynamicObject invoiceFile) {
		if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
			invoiceFile.set("remotefileurl", invoice.getString("fileurl"));
			invoiceFile.set("remotefilestatus", "-1");
			if ("local".equals(invoiceFile.getString("callbacktype"))) {
				invoice.set("fileurl", "");
			}
		} else {
			createLqOrVirtualOfd(invoice, invoiceFile);
		}
	}
	/**
	 * Renders the OFD from the adjusted invoice and uploads it. The local URL always goes on the
	 * row; the invoice fileurl gets the remote URL in remote mode and the local URL otherwise. The
	 * invoice ofdstatus ends as "1" only when fileurl is not blank.
	 */
	private static void createLqOrVirtualOfd(DynamicObject invoice, DynamicObject invoiceFile) {
		try {
			DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
			DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
			String orgTaxNo = epBaseInfo.getString("number");
			String dir = FileUploadUtils.getInvoiceDir("simeinv");
			String ofdFileName = invoice.getString("invoiceno") + ".ofd";
			// Test rendering is used for the virtual channel and for lqpt when the enterprise is
			// in sandbox; only the sandbox case names the file after the order number instead of
			// the invoice number.
			boolean testFlag = false;
			if ("virtual".equals(invoiceFile.getString("issuechannel"))) {
				testFlag = true;
			} else if ("lqpt".equals(invoiceFile.getString("issuechannel")) && isLqptSandBox(epBaseInfo)) {
				ofdFileName = invoice.getString("orderno") + ".ofd";
				testFlag = true;
			}

			// Rendering works on the object returned by getAcquisitionData, where the buyer-name
			// and buyer/seller adjustments are applied.
			DynamicObject dataInvoice = getAcquisitionData(invoice,orgTaxNo);

			String zgswskfjdm = epInfo.getString("zgswskfjdm");
			OutputFileService outputFileService = new OutputFileService();
			FullDigitalEInvoice eInvoice = createFullDigitalEInvoice(dataInvoice);
			eInvoice.setTest(testFlag);
			if (StringUtils.isNotEmpty(zgswskfjdm)) {
				eInvoice.setTaxBureauCode(zgswskfjdm);
			}
			byte[] ofd = outputFileService.createOfd(eInvoice);
			// A null render marks both statuses "-1" and clears the invoice OFD URL and status
			// instead of uploading.
			if (ofd == null) {
				invoiceFile.set("localfilestatus", "-1");
				invoiceFile.set("remotefilestatus", "-1");
				invoice.set("ofdstatus", "0");
				invoice.set("fileurl", "");
				return;
			}
			String fileFullName = dir + ofdFileName;
			// With a non-default storage class, any file already at this path is deleted first, so
			// a regenerated OFD replaces an earlier one of the same name.
			if (!FileServiceFactory.isDefaultAttachmentFileStorageClass()) {
				FileUploadUtils.delete(fileFullName);
			}
			String ofdUrl = FileUploadUtils.uploadBytes(fileFullName, ofdFileName, ofd);
			invoiceFile.set("localfileurl", ofdUrl);
			invoiceFile.set("localfilestatus", "1");
			if ("remote".equals(invoiceFile.getString("callbacktype"))) {
				// The upload gets the bytes, the local URL and the row's current remote URL. The
				// key of the result is used as the remote URL, and a blank key gives remote status
				// "-1".
				Pair<String,String> urlPair = uploadS3(ofd, ofdUrl, orgTaxNo, "s3_ofd_upload",SendMsgEmailService.getFileName(invoice, ".ofd"), testFlag,invoiceFile.getString("remotefileurl"));
				invoiceFile.set("remotefileurl", urlPair.getKey());
				invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
				invoice.set("fileurl", urlPair.getKey());
			} else {
				invoiceFile.set("remotefilestatus", "-1");
				invoice.set("fileurl", ofdUrl);
			}
			invoice.set("ofdstatus", StringUtils.isNotBlank(invoice.getString("fileurl")) ? "1" : "0");
		} catch (KDBizException e) {
			// Error code A0420 from ErrorType is logged and both statuses are set to "1"; any
			// other business error sets both to "-1" without logging. In both cases ofdstatus and
			// fileurl on the invoice keep their earlier values.
			ErrorCode errorCode = e.getErrorCode();
			if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
				log.error(String.format("生成ofd失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
				invoiceFile.set("localfilestatus", "1");
				invoiceFile.set("remotefilestatus", "1");
			} else {
				invoiceFile.set("localfilestatus", "-1");
				invoiceFile.set("remotefilestatus", "-1");
			}
		} catch (Exception e) {
			// Any other failure is logged with the serialized invoice, and both statuses are set
			// to "-1".
			log.error(String.format("生成ofd失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
			invoiceFile.set("localfilestatus", "-1");
			invoiceFile.set("remotefilestatus", "-1");
		}
	}

	/**
	 * Sandbox applies only when the bdm_lqpt config has sxcsbz set to "1". The URL checked is the
	 * enterprise's leqiurl, or the config baseurl when that is blank, and sandbox means the URL
	 * contains "sandbox".
	 */
	private static boolean isLqptSandBox(DynamicObject epBaseInfo) {

		Map<String, String> lqptConfig = ImcConfigUtil.getValue("bdm_lqpt");
		if (!"1".equals(lqptConfig.get("sxcsbz"))) {
			return false;
		}
		String url = "";
		DynamicObject epBaseInfoObj = QueryServiceHelper.queryOne("bdm_enterprise_baseinfo", "leqiurl", new QFilter("id", "=", epBaseInfo.getPkValue()).toArray());
		if (epBaseInfoObj != null) {
			url = epBaseInfoObj.getString("leqiurl");
		}
		if (StringUtils.isBlank(url)) {
			url = lqptConfig.get("baseurl");
		}
		return url.contains("sandbox");
	}

	/**
	 * Returns the pair that createJpg uses. For rpa, the PDF URL already on the invoice becomes
	 * the row's remote URL with status "-1", and the pair is an empty local URL plus the invoice's
	 * current snapshot URL.
	 */
	public static Pair<String, String> createPdf(DynamicObject invoice, DynamicObject invoiceFile) {
		if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
			invoiceFile.set("remotefileurl", invoice.getString("pdffileurl"));
			invoiceFile.set("remotefilestatus", "-1");
			if ("local".equals(invoiceFile.getString("callbacktype"))) {
				invoice.set("pdffileurl", "");
			}
			return Pair.of("", invoice.getString("snapshoturl"));
		} else {
			return createLqOrVirtualPdf(invoice, invoiceFile, false);
		}
	}

	/**
	 * Same rpa handling as createOfd, but for xmlfileurl; other channels render the XML.
	 */
	public static void createXml(DynamicObject invoice, DynamicObject invoiceFile) {
		if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
			invoiceFile.set("remotefileurl", invoice.getString("xmlfileurl"));
			invoiceFile.set("remotefilestatus", "-1");
			if ("local".equals(invoiceFile.getString("callbacktype"))) {
				invoice.set("xmlfileurl", "");
			}
		} else {
			createLqOrVirtualXml(invoice, invoiceFile);
		}
	}

	/**
	 * Renders the XML from the adjusted invoice plus enterprise data. The raw XML is stored
	 * locally. In remote mode the XML is zipped under the same entry name, the zip is what gets
	 * uploaded, and xmlfileurl gets the remote URL; in local mode xmlfileurl gets the local URL.
	 */
	private static void createLqOrVirtualXml(DynamicObject invoice, DynamicObject invoiceFile) {
		try {
			DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
			DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
			String orgTaxNo = epBaseInfo.getString("number");
			String fileNamePre = invoice.getString("invoiceno");

			boolean testFlag = false;
			if ("virtual".equals(invoiceFile.getString("issuechannel"))) {
				testFlag = true;
			} else if ("lqpt".equals(invoiceFile.getString("issuechannel")) && isLqptSandBox(epBaseInfo)) {
				fileNamePre = invoice.getString("orderno");
				testFlag = true;
			}

			DynamicObject dataInvoice = getAcquisitionData(invoice,orgTaxNo);

			FullDigitalEInvoiceXml eInvoiceXml = createFullDigitalEInvoiceXml(dataInvoice, epInfo, orgTaxNo);
			eInvoiceXml.setTest(testFlag);
			String zgswskfjdm = epInfo.getString("zgswskfjdm");
			if (StringUtils.isNotEmpty(zgswskfjdm)) {
				eInvoiceXml.setTaxBureauCode(zgswskfjdm);
			}
			byte[] xml = new OutputFileService().createXml(eInvoiceXml);
			// A null render sets both statuses to "-1" and returns without touching xmlfileurl.
			if (xml == null) {
				invoiceFile.set("localfilestatus", "-1");
				invoiceFile.set("remotefilestatus", "-1");
				return;
			}
			String xmlFileName = fileNamePre + ".xml";
			String fileFullName = FileUploadUtils.getInvoiceDir("simeinv") + xmlFileName;
			if (!FileServiceFactory.isDefaultAttachmentFileStorageClass()) {
				FileUploadUtils.delete(fileFullName);
			}

			String fileUrl = FileUploadUtils.uploadBytes(fileFullName, xmlFileName, xml);
			invoiceFile.set("localfileurl", fileUrl);
			invoiceFile.set("localfilestatus", "1");
			if ("remote".equals(invoiceFile.getString("callbacktype"))) {
				byte[] zip = ZipUtils.compressFileDataToZIP(xml, fileNamePre + ".xml");
				// If zipping returns null, the remote status is "-1" and xmlfileurl is cleared,
				// even though the local XML was already stored.
				if (zip != null) {
					Pair<String,String> urlPair = uploadS3(zip, fileUrl, orgTaxNo, "s3_file_upload", SendMsgEmailService.getFileName(invoice, ".zip"), testFlag,invoiceFile.getString("remotefileurl"));
					invoiceFile.set("remotefileurl", urlPair.getKey());
					invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
					invoice.set("xmlfileurl", urlPair.getKey());
				} else {
					invoiceFile.set("remotefilestatus", "-1");
					invoice.set("xmlfileurl", "");
				}
			} else {
				invoiceFile.set("remotefilestatus", "-1");
				invoice.set("xmlfileurl", fileUrl);
			}
		} catch (KDBizException e) {
			// Same handling as the OFD path: A0420 is logged and sets both statuses to "1"; other
			// business errors set both to "-1".
			ErrorCode errorCode = e.getErrorCode();
			if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
				log.error(String.format("生成xml失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
				invoiceFile.set("localfilestatus", "1");
				invoiceFile.set("remotefilestatus", "1");

			} else {
				invoiceFile.set("localfilestatus", "-1");
				invoiceFile.set("remotefilestatus", "-1");
			}
		} catch (Exception e) {
			log.error(String.format("生成xml失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
			invoiceFile.set("localfilestatus", "-1");
			invoiceFile.set("remotefilestatus", "-1");
		}
	}

	/**
	 * Renders the PDF, stores it locally, converts it to a JPG snapshot and, in remote mode,
	 * uploads it. The returned pair is (local image URL, remote snapshot URL); in local mode the
	 * second element is "". The testFlag argument is only a starting value and is overwritten for
	 * the virtual channel and for sandbox lqpt.
	 */
	private static Pair<String, String> createLqOrVirtualPdf(DynamicObject invoice, DynamicObject invoiceFile, boolean testFlag) {
		try {
			DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
			DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
			String orgTaxNo = epBaseInfo.getString("number");
			String fileName = invoice.getString("invoiceno") + ".pdf";
			if ("virtual".equals(invoiceFile.getString("issuechannel"))) {
				testFlag = true;
			} else if ("lqpt".equals(invoiceFile.getString("issuechannel")) && isLqptSandBox(epBaseInfo)) {
				fileName = invoice.getString("orderno") + ".pdf";
				testFlag = true;
			}

			DynamicObject dataInvoice = getAcquisitionData(invoice,orgTaxNo);

			String zgswskfjdm = epInfo.getString("zgswskfjdm");
			OutputFileService outputFileService = new OutputFileService();
			FullDigitalEInvoice eInvoice = createFullDigitalEInvoice(dataInvoice);
			eInvoice.setTest(testFlag);
			if (StringUtils.isNotEmpty(zgswskfjdm)) {
				eInvoice.setTaxBureauCode(zgswskfjdm);
			}
			byte[] pdf = outputFileService.createPdf(eInvoice);
			// On a null render nothing is stored or flagged on this row, and an empty pair is
			// returned, so createJpg then gives the JPG row status "-1" for both URLs.
			if (pdf == null) {
				return Pair.of("", "");
			}
			String dir = FileUploadUtils.getInvoiceDir("simeinv");
			String fullUrlName = dir + fileName;
			if (!FileServiceFactory.isDefaultAttachmentFileStorageClass()) {
				FileUploadUtils.delete(fullUrlName);
			}
			String pdfUrl = FileUploadUtils.uploadBytes(fullUrlName, fileName, pdf);
			invoiceFile.set("localfileurl", pdfUrl);
			invoiceFile.set("localfilestatus", "1");
			// The snapshot is always named after the invoice number, even when the PDF itself uses
			// the order number in sandbox.
			String imageUrl = outputFileService.pdf2image(pdf, dir, invoice.getString("invoiceno") + ".jpg");
			invoice.set("snapshoturl", imageUrl);

			if ("remote".equals(invoiceFile.getString("callbacktype"))) {
				Pair<String,String> urlPair = uploadS3(pdf, pdfUrl, orgTaxNo, "s3_pdf_upload",SendMsgEmailService.getFileName(invoice, ".pdf"), testFlag,invoiceFile.getString("remotefileurl"));
				invoice.set("pdffileurl", urlPair.getKey());
				// In remote mode the invoice snapshot URL is replaced by the value from the upload
				// result, overwriting the local image URL set above.
				invoice.set("snapshoturl", urlPair.getValue());
				invoiceFile.set("remotefileurl", urlPair.getKey());
				invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
				return Pair.of(imageUrl, urlPair.getValue());
			} else {
				invoice.set("pdffileurl", pdfUrl);
				invoiceFile.set("remotefilestatus", "-1");
				return Pair.of(imageUrl, "");
			}
		} catch (KDBizException e) {
			ErrorCode errorCode = e.getErrorCode();
			if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
				log.error(String.format("生成pdf失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
				invoiceFile.set("localfilestatus", "1");
				invoiceFile.set("remotefilestatus", "1");

			} else {
				invoiceFile.set("localfilestatus", "-1");
				invoiceFile.set("remotefilestatus", "-1");
			}
			return Pair.of("", "");
		} catch (Exception e) {
			log.error(String.format("生成pdf失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
			return Pair.of("", "");
		}
	}

	/**
	 * Delegates to InvoiceFileUploadService. Callers use the key as the remote file URL and, for
	 * PDFs, the value as the remote snapshot URL.
	 */
	private static Pair<String, String> uploadS3(byte[] fileBytes, String localUrl, String orgTaxNo, String type, String fileName, boolean testFlag,String remoteUrl) {
		return InvoiceFileUploadService.newInstance().upload(fileBytes, localUrl, orgTaxNo, type, fileName, testFlag,remoteUrl);
	}

	/**
	 * Maps invoice fields into a FullDigitalEInvoice bean, then post-processes it. Vehicle and
	 * used-car invoices get only car info. All others get the assembled remark, estate sale unit
	 * and spec, E08 item details and item cleanup. The loops assume the bean's item list lines up
	 * index by index with the invoice's items collection.
	 */
	public static FullDigitalEInvoice createFullDigitalEInvoice(DynamicObject invoice) {

		FullDigitalEInvoice eInvoice = (FullDigitalEInvoice) DynamicObjectUtil.dynamicObject2Bean(FullDigitalEInvoice.class,invoice);
		boolean isCar = setCarInfo(invoice, eInvoice, null);
		if (!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))) {
			setRemark(eInvoice, invoice);
		}
		if (!isCar) {
			writeEstateSaleInfo(invoice, eInvoice);
			List<FullDigitalEInvoiceItem> itemList = eInvoice.getItemList();
			DynamicObjectCollection dynamicObjectCollection = invoice.getDynamicObjectCollection("items");
			// For special type "E08", each item takes its spec model from vehplate and its unit
			// from vehicletypename, and takes its start and end dates, when present, formatted as
			// yyyyMMdd.
			for (int i = 0; i < dynamicObjectCollection.size(); i++) {
				if ("E08".equals(invoice.getString("specialtype"))) {
					itemList.get(i).setSpecModel(dynamicObjectCollection.get(i).getString("vehplate"));
					itemList.get(i).setUnit(dynamicObjectCollection.get(i).getString("vehicletypename"));
					if (null != dynamicObjectCollection.get(i).getDate("startdate")) {
						itemList.get(i).setStartDate(DateUtils.format(dynamicObjectCollection.get(i).getDate("startdate"), "yyyyMMdd"));
					}
					if (null != dynamicObjectCollection.get(i).getDate("enddate")) {
						itemList.get(i).setEndDate(DateUtils.format(dynamicObjectCollection.get(i).getDate("enddate"), "yyyyMMdd"));
					}
				}
			}
			for (FullDigitalEInvoiceItem item : itemList) {
				// If either the unit price or the quantity is null or zero, both are cleared, so
				// the rendered line shows neither.
				if (MathUtils.isNullOrZero(item.getUnitPrice()) || MathUtils.isNullOrZero(item.getNum())) {
					item.setUnitPrice(null);
					item.setNum(null);
				}
				// Items of row type "1" lose their spec model and unit; the lease logic below
				// skips the same row type when matching estate entries to items.
				if ("1".equals(item.getRowType())) {
					item.setSpecModel("");
					item.setUnit("");
				}
			}

		}
		return eInvoice;

	}

	/**
	 * Maps the invoice into UserCarInfo and marks reverse issuance when issueway is "1". The
	 * trimmed issuer name, phone, address, tax number, bank and account fill the market fields for
	 * enterprise nature "07" or the auction fields for "08"; any other value fills neither.
	 */
	private static UserCarInfo getUserCarInfo(DynamicObject invoice) {

		UserCarInfo userCarInfo = (UserCarInfo) DynamicObjectUtil.dynamicObject2Bean(UserCarInfo.class,invoice);
		String issueWay = invoice.getString("issueway");
		if ("1".equals(issueWay)) {
			userCarInfo.setReverseIssuance(true);
		}
		String usedCarEnterpriseNature = invoice.getString("usedcarenterprisenature");
		String issueName = StringUtils.trimToEmpty(invoice.getString("issuename"));
		String issuePhone = StringUtils.trimToEmpty(invoice.getString("issuephone"));
		String issueAddress = StringUtils.trimToEmpty(invoice.getString("issueaddress"));
		String issueTaxNo = StringUtils.trimToEmpty(invoice.getString("issuetaxno"));
		String issueBankName = StringUtils.trimToEmpty(invoice.getString("issuebankname"));
		String issueBankAccount = StringUtils.trimToEmpty(invoice.getString("issuebankaccount"));
		if ("07".equals(usedCarEnterpriseNature)) {
			userCarInfo.setMarketName(issueName);
			userCarInfo.setMarketPhoneNumber(issuePhone);
			userCarInfo.setMarketAddress(issueAddress);
			userCarInfo.setMarketTaxpayerId(issueTaxNo);
			userCarInfo.setMarketBankName(issueBankName);
			userCarInfo.setMarketBankAccNum(issueBankAccount);
		} else if ("08".equals(usedCarEnterpriseNature)) {
			userCarInfo.setAuctionName(issueName);
			userCarInfo.setAuctionPhoneNumber(issuePhone);
			userCarInfo.setAuctionAddress(issueAddress);
			userCarInfo.setAuctionTaxpayerId(issueTaxNo);
			userCarInfo.setAuctionBankName(issueBankName);
			userCarInfo.setAuctionBankAccNum(issueBankAccount);
		}
		return userCarInfo;
	}

	/**
	 * For special type "E05", the i-th estate sale entry gives the i-th item its unit (saleunit)
	 * and spec model (saleestateid), so the item list needs at least as many rows as there are
	 * estate entries.
	 */
	private static void writeEstateSaleInfo(DynamicObject invoice, FullDigitalEInvoice eInvoice) {
		if ("E05".equals(invoice.getString("specialtype"))) {

			List<FullDigitalEInvoiceItem> itemList = eInvoice.getItemList();
			DynamicObjectCollection estatesales = invoice.getDynamicObjectCollection("estatesales");
			for (int i = 0; i < estatesales.size(); i++) {
				itemList.get(i).setUnit(estatesales.get(i).getString("saleunit"));
				itemList.get(i).setSpecModel(estatesales.get(i).getString("saleestateid"));
			}

		}
	}

	

	/**
	 * Clones the invoice through OrmUtils.clone and returns the clone, adjusted for rendering.
	 * Vehicle and used-car types, matched by base code or type code, are returned unadjusted.
	 * Ordinary and OTHER special types get the individual-buyer suffix; the purchase special types
	 * swap buyer and seller when the organisation is the seller.
	 */
	public static DynamicObject getAcquisitionData(DynamicObject invoice,String orgTaxNo) {

		DynamicObject dataInvoice = (DynamicObject) OrmUtils.clone(invoice, false, false);
		// 机动车、二手车发票不做处理
		String invoiceType = dataInvoice.getString("invoicetype");
		if (InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getBaseCode().equals(invoiceType) ||
				InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getBaseCode().equals(invoiceType) ||
				InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getTypeCode().equals(invoiceType) ||
				InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoiceType)
		) {
			return dataInvoice;
		}
		String specialTypeStr = dataInvoice.getString("specialtype");
		SpecialTypeEnum specialType = SpecialTypeEnum.getSpecialTypeByValue(specialTypeStr);

		if (SpecialTypeEnum.OTHER == specialType || SpecialTypeEnum.NOT_SPECIAL == specialType) {
			setBuyerNameByInvoice(dataInvoice);
		// 收购类发票由本方作为销方开具时，需要颠倒购销方
		} else if (SpecialTypeEnum.PURCHASE_OF_AGRICULTURAL_PRODUCTS == specialType
				|| SpecialTypeEnum.PURCHASE_OF_AGRICULTURAL_PRODUCTS_02 == specialType
				|| SpecialTypeEnum.ALL_ELE_E33 == specialType
				|| SpecialTypeEnum.SCRAP_PRODUCT_PURCHASE == specialType) {
			String salerTaxNo = dataInvoice.getString("salertaxno");
			String buyerTaxNo = dataInvoice.getString("buyertaxno");
			// Example: when orgTaxNo equals salertaxno and differs from buyertaxno, the clone's
			// sides are reversed. If the organisation is already the buyer, or orgTaxNo is empty,
			// nothing changes.
			if (StringUtils.isNotEmpty(orgTaxNo) && orgTaxNo.equals(salerTaxNo)
					&& !orgTaxNo.equals(buyerTaxNo)) {
				IssueInvoiceService.reverseBuyerSellerByPurchase(dataInvoice);
			}
		}
		return dataInvoice;
	}

	/**
	 * A buyer with property "1" and a non-empty name not already ending in the suffix gets "（个人）"
	 * appended; otherwise the name is written back unchanged.
	 */
	private static void setBuyerNameByInvoice(DynamicObject invoice) {
		String buyerName = invoice.getString("buyername");
		String buyerProperty = invoice.getString("buyerproperty");
		// 购方名称，根据buyerProperty加上 (个人)
		if ("1".equals(buyerProperty) && StringUtils.isNotEmpty(buyerName) && !buyerName.endsWith(personStr)) {
			buyerName += personStr;
		}
		invoice.set("buyername", buyerName);
	}

	/**
	 * @return 是否是机动车或二手车发票
	 */
	private static boolean setCarInfo(DynamicObject invoice,
									  FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml) {
		// The callers pass exactly one non-null bean; when fullDigitalEInvoice is null, the XML
		// bean is used throughout.
		boolean isNonXmlType = fullDigitalEInvoice != null;

		String invoiceType = isNonXmlType ? fullDigitalEInvoice.getInvoiceType() : fullDigitalEInvoiceXml.getInvoiceType();
		// The bean's invoice type is converted to its base code and written back onto the bean;
		// the car checks below compare against that base code.
		String invoiceTypeCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceType);
		executeForBothTypes(isNonXmlType, fullDigitalEInvoice, fullDigitalEInvoiceXml,
				obj -> obj.setInvoiceType(invoiceTypeCode),
				obj -> obj.setInvoiceType(invoiceTypeCode)
		);

		String vehicleEleCode = InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getBaseCode();
		String userCarEleCode = InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getBaseCode();
		// For the vehicle base code, VehicleCarInfo is mapped from the invoice, and vehiclename
		// overrides its vehicle type when that field exists and is not blank. Returning true makes
		// callers skip the non-car processing.
		if (vehicleEleCode.equals(invoiceTypeCode)) {
			VehicleCarInfo carInfo = (VehicleCarInfo) DynamicObjectUtil.dynamicObject2Bean(VehicleCarInfo.class,invoice);
			if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "vehiclename") && StringUtils.isNotBlank(invoice.getString("vehiclename"))) {
				carInfo.setVehicleType(invoice.getString("vehiclename"));
			}
			executeForBothTypes(isNonXmlType, fullDigitalEInvoice, fullDigitalEInvoiceXml,
					obj -> obj.setVehicleCar(carInfo),
					obj -> obj.setVehicleCar(carInfo)
			);
			return true;
		}
		if (userCarEleCode.equals(invoiceTypeCode)) {
			executeForBothTypes(isNonXmlType, fullDigitalEInvoice, fullDigitalEInvoiceXml,
					obj -> obj.setUserCar(getUserCarInfo(invoice)),
					obj -> obj.setUserCar(getUserCarInfo(invoice))
			);
			return true;
		}
		return false;
	}

	/**
	 * Runs nonXmlAction on the PDF/OFD bean or xmlAction on the XML bean, depending on the flag,
	 * so setCarInfo can call the same setter on whichever bean it was given.
	 */
	private static void executeForBothTypes(boolean isNonXmlType,
											FullDigitalEInvoice fullDigitalEInvoice,
											FullDigitalEInvoiceXml fullDigitalEInvoiceXml,
											Consumer<FullDigitalEInvoice> nonXmlAction,
											Consumer<FullDigitalEInvoiceXml> xmlAction) {
		if (isNonXmlType) {
			nonXmlAction.accept(fullDigitalEInvoice);
		} else {
			xmlAction.accept(fullDigitalEInvoiceXml);
		}
	}

	/**
	 * Maps the invoice into the XML bean and adds car info; all enterprise-based enrichment runs
	 * only when epInfo is not null. That enrichment covers taxpayer data, the specific taxation
	 * method for non-car invoices, credit grade, split address, phone and bank data, the agent
	 * name, special-industry items, deduction, original invoice and info codes, platform number,
	 * extra fields and coal data.
	 */
	private static FullDigitalEInvoiceXml createFullDigitalEInvoiceXml(DynamicObject invoice, DynamicObject epInfo, String orgTaxNo) {
		FullDigitalEInvoiceXml fullDigitalEInvoiceXml = (FullDigitalEInvoiceXml) DynamicObjectUtil.dynamicObject2Bean(FullDigitalEInvoiceXml.class,invoice);
		boolean isCar = setCarInfo(invoice, null, fullDigitalEInvoiceXml);
		if (epInfo != null) {
			fullDigitalEInvoiceXml.setTaxpayerType(epInfo.getString("nsrlx"));
			fullDigitalEInvoiceXml.setBusinessSectorType(epInfo.getString("qyhyxzdm"));
			fullDigitalEInvoiceXml.setConsumptionTaxpayerType(epInfo.getString("xfsnsrlxdm"));
			fullDigitalEInvoiceXml.setExportEnterpriseClassification(epInfo.getString("ckqyfldm"));

			if (!isCar) {
				fullDigitalEInvoiceXml.setSpecificTaxationMethod(getSpecificTaxationMethod(invoice));
			}

			DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
			if (epBaseInfo != null) {
				// Reloads the full enterprise base info record by primary key to read nsrxydj.
				epBaseInfo = BusinessDataServiceHelper.loadSingle(epBaseInfo.getPkValue(), "bdm_enterprise_baseinfo");
				if (epBaseInfo != null) {
					fullDigitalEInvoiceXml.setTaxpayerCreditGrade(epBaseInfo.getString("nsrxydj"));
				}
			}


			// When no separate phone is stored, saleraddr is treated as a combined
			// address-and-phone string and split; an empty string yields two empty values.
			if (StringUtils.isBlank(getDataStringByKey(invoice, "salertelno"))) {
				//拆分销方地址电话输出
				String sellerAdder = getDataStringByKey(invoice, "saleraddr");
				Pair<String, String> sellerAddressAndTelPair = getAddressAndTelPair(sellerAdder);
				fullDigitalEInvoiceXml.setSalerAddr(sellerAddressAndTelPair.getKey());
				fullDigitalEInvoiceXml.setSalerTelNum(sellerAddressAndTelPair.getValue());
			} else {
				fullDigitalEInvoiceXml.setSalerAddr(getDataStringByKey(invoice, "saleraddr"));
				fullDigitalEInvoiceXml.setSalerTelNum(getDataStringByKey(invoice, "salertelno"));
			}
			// In the same way, a blank account means salerbank holds the bank name and account
			// together, so it is split.
			if (StringUtils.isBlank(getDataStringByKey(invoice, "salerbankacc"))) {
				String sellerBank = getDataStringByKey(invoice, "salerbank");
				Pair<String, String> sellerBankPair = getBankInfoPair(sellerBank);
				fullDigitalEInvoiceXml.setSalerBankName(sellerBankPair.getKey());
				fullDigitalEInvoiceXml.setSalerBankAccNum(sellerBankPair.getValue());
			} else {
				fullDigitalEInvoiceXml.setSalerBankName(getDataStringByKey(invoice, "salerbank"));
				fullDigitalEInvoiceXml.setSalerBankAccNum(getDataStringByKey(invoice, "salerbankacc"));
			}

			if (StringUtils.isBlank(getDataStringByKey(invoice, "buyerbankacc"))) {
				String buyerBank = getDataStringByKey(invoice, "buyerbank");
				Pair<String, String> buyerBankPair = getBankInfoPair(buyerBank);
				fullDigitalEInvoiceXml.setBuyerBankName(buyerBankPair.getKey());
				fullDigitalEInvoiceXml.setBuyerBankAccNum(buyerBankPair.getValue());
			} else {
				fullDigitalEInvoiceXml.setBuyerBankName(getDataStringByKey(invoice, "buyerbank"));
				fullDigitalEInvoiceXml.setBuyerBankAccNum(getDataStringByKey(invoice, "buyerbankacc"));
			}

			if (StringUtils.isBlank(getDataStringByKey(invoice, "buyertelno"))) {
				//拆分购方地址电话
				String buyerAdder = getDataStringByKey(invoice, "buyeraddr");
				Pair<String, String> buyerAddressAndTelPair = getAddressAndTelPair(buyerAdder);
				fullDigitalEInvoiceXml.setBuyerAddr(buyerAddressAndTelPair.getKey());
				fullDigitalEInvoiceXml.setBuyerTelNum(buyerAddressAndTelPair.getValue());
			} else {
				fullDigitalEInvoiceXml.setBuyerAddr(getDataStringByKey(invoice, "buyeraddr"));
				fullDigitalEInvoiceXml.setBuyerTelNum(getDataStringByKey(invoice, "buyertelno"));
			}
			if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "operator")) {
				DynamicObject agent = invoice.getDynamicObject("operator");
				if (agent != null) {
					fullDigitalEInvoiceXml.setBuyerHandlingName(agent.getString("name"));
				}
			}
			// Called with no remark buffer, so special-industry data goes only into the XML bean's
			// structured fields, and the vessel-tax type adds nothing.
			setSpecialInfo(null, null, fullDigitalEInvoiceXml, invoice);
			String differenceTaxType = fullDigitalEInvoiceXml.getDifferenceTaxType();
			//差额征税时设置扣除额及含税销售额
			if (StringUtils.isNotEmpty(differenceTaxType)) {
				// The deduction is formatted by EInvoicePdfUtils.getPriceWithScale, and the sales
				// amount including tax is the invoice totalamount.
				String deduction = EInvoicePdfUtils.getPriceWithScale(invoice.getBigDecimal("deduction"));
				fullDigitalEInvoiceXml.setDeduction(deduction);
				fullDigitalEInvoiceXml.setSalesIncludingTax(invoice.getString("totalamount"));
			}
			fullDigitalEInvoiceXml.setOriginalInvoiceCode(getDataStringByKey(invoice, "originalEtaxInvoiceNo"));
			fullDigitalEInvoiceXml.setCreditNoteNumber(getDataStringByKey(invoice, "infocode"));

			//设置平台编号
			LqptService service = new LqptService();
			// The platform number comes from the lqpt enterprise configuration for the
			// organisation's tax number.
			LqEpConfig lqEpConfig = service.getLqEpConfig(orgTaxNo);
			fullDigitalEInvoiceXml.setPtbh(lqEpConfig.getSydwptbh());

			if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "extra")) {
				DynamicObjectCollection extraCollection = invoice.getDynamicObjectCollection("extra");
				if (extraCollection != null && !extraCollection.isEmpty()) {
					List<EtaxInvoiceExtraInfo> etaxInvoiceExtraInfos = new ArrayList<>(extraCollection.size());
					for (DynamicObject extra : extraCollection) {
						EtaxInvoiceExtraInfo etaxInvoiceExtraInfo = new EtaxInvoiceExtraInfo();
						etaxInvoiceExtraInfo.setExtraName(extra.getString("extrainfoname"));
						String extrainfotype = extra.getString("extrainfotype");
						// Extra-field types map "1" to number and "2" to date; anything else,
						// including null, maps to string.
						if ("1".equals(extrainfotype)) {
							extrainfotype = "number";
						} else if ("2".equals(extrainfotype)) {
							extrainfotype = "date";
						} else {
							extrainfotype = "string";
						}
						etaxInvoiceExtraInfo.setExtraType(extrainfotype);
						etaxInvoiceExtraInfo.setExtraValue(extra.getString("extrainfovalue"));
						etaxInvoiceExtraInfos.add(etaxInvoiceExtraInfo);
					}
					fullDigitalEInvoiceXml.setEtaxInvoiceExtraInfos(etaxInvoiceExtraInfos);
				}
			}

			// The XML bean is passed where a FullDigitalEInvoice is declared, so it is assignable
			// to that type; the coal type and quality strings land on the XML bean.
			assembleCoalQualityInfo(invoice, fullDigitalEInvoiceXml);

			String remark = fullDigitalEInvoiceXml.getRemark();
			// A coal quality string is put before the remark, joined by "，" when a remark exists
			// and by "。" otherwise.
			if (Handle.isNotEmpty(fullDigitalEInvoiceXml.getCoalQualityInfoStr())) {
				if (Handle.isNotEmpty(remark)) {
					remark = fullDigitalEInvoiceXml.getCoalQualityInfoStr() + "，" + remark;
				} else {
					remark = fullDigitalEInvoiceXml.getCoalQualityInfoStr() + "。" + remark;
				}
				fullDigitalEInvoiceXml.setRemark(remark);
			}
		}
		return fullDigitalEInvoiceXml;
	}

	/**
	 * 构建特定征税方式
	 * 算法：用逗号分隔,按字典排序
	 */
	private static String getSpecificTaxationMethod(DynamicObject invoice) {
		// Collects codes from the taxed type and from each item's zzstsgl text. Duplicate item
		// codes are skipped, and the result is sorted lexicographically and joined by commas, or
		// null when no code applies. Example: a deduction taxed type plus one zero-rate item gives
		// both codes in sorted order, separated by a single comma.
		List<String> list = new ArrayList<>(8);

		// 征收方式
		String taxedType = invoice.getString("taxedtype");
		if (TaxedTypeEnum.deduction(taxedType)) {
			list.add(SpecificTaxationMethodEnum.INCREMENTAL_INVOICE.getValue());
		}
		if (TaxedTypeEnum.subtract.getValue().equals(taxedType)) {
			list.add(SpecificTaxationMethodEnum.REDUCTION.getValue());
		}

		//明细计算
		DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
		if (items != null) {
			for (DynamicObject item : items) {
				String zzstsgl = item.getString("zzstsgl");
				if (StringUtils.isEmpty(zzstsgl)) {
					continue;
				}
				String itemSpecificTaxationMethod = null;
				// 不征税
				if (SpecificTaxationMethodEnum.NO_TAX.getMsg().equals(zzstsgl)) {
					itemSpecificTaxationMethod = SpecificTaxationMethodEnum.NO_TAX.getValue();
				}
				// 免税
				else if (SpecificTaxationMethodEnum.EXEMPT.getMsg().equals(zzstsgl)) {
					itemSpecificTaxationMethod = SpecificTaxationMethodEnum.EXEMPT.getValue();
				}
				// 简易征收
				else if (zzstsgl.contains("简易征收") && !zzstsgl.contains("减按")) {
					// Text containing "简易征收" counts as simplified taxation unless it also contains
					// "减按".
					itemSpecificTaxationMethod = SpecificTaxationMethodEnum.SIMPLIFIED_TAXATION.getValue();
				}
				// 零税率
				if (itemSpecificTaxationMethod == null) {
					BigDecimal taxRate = item.getBigDecimal("taxrate");
					if (BigDecimal.ZERO.compareTo(taxRate) == 0) {
						itemSpecificTaxationMethod = SpecificTaxationMethodEnum.ZERO_TAX_RATE.getValue();
					}
				}

				if (itemSpecificTaxationMethod != null) {
					if (!list.contains(itemSpecificTaxationMethod)) {
						list.add(itemSpecificTaxationMethod);
					}
				}
			}
		}
		String specificTaxationMethod = null;
		if (!list.isEmpty()) {
			specificTaxationMethod = list.stream().sorted().collect(Collectors.joining(","));
		}
		return specificTaxationMethod;
	}

	/**
	 * Builds the rendered remark in this order: red-invoice note, special-industry text, coal
	 * types, seller bank, seller address/phone, buyer bank, buyer address/phone, extra fields,
	 * coal quality, the bean's existing remark, then payee and reviewer. Used-car and vehicle
	 * types keep only the red-invoice note and the existing remark.
	 */
	private static void setRemark(FullDigitalEInvoice fullDigitalEInvoice, DynamicObject invoice) {

		StringBuffer remarkBuffer = new StringBuffer();
		//添加红冲信息
		if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
			remarkBuffer.append(getRedInvoiceRemark(invoice));
		}
		String invoiceType = fullDigitalEInvoice.getInvoiceType();
		//机动车、二手车发票只保留红冲信息和原备注
		if (InvoiceTypeEnum.USED_CAR_INVOICE.getValue().equals(invoiceType)
				|| InvoiceTypeEnum.CAR_VEHICLE_INVOICE.getValue().equals(invoiceType)) {
			String remark = fullDigitalEInvoice.getRemark();
			if (Handle.isNotEmpty(remark)) {
				remarkBuffer.append(remark);
			}
			fullDigitalEInvoice.setRemark(remarkBuffer.toString());
			return;
		}
		//添加特殊行业信息
		setSpecialInfo(remarkBuffer, fullDigitalEInvoice, null, invoice);
		//煤炭信息设置
		assembleCoalQualityInfo(invoice, fullDigitalEInvoice);
		// Coal types are followed by "；" and a line separator, so they sit on their own line.
		if (Handle.isNotEmpty(fullDigitalEInvoice.getCoalTypeStr())) {
			remarkBuffer.append(fullDigitalEInvoice.getCoalTypeStr()).append("；").append(System.lineSeparator());
		}
		//添加销方银行信息
		if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsalerbank"))) {
			// checkShowBank decides, for each of the four show flags, whether its block is
			// appended.
			setBankInfoToRemark(remarkBuffer, invoice.getString("salerbank"), invoice.getString("salerbankacc"), "销方");
		}
		//添加销方地址电话信息
		if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showsaleraddresstel"))) {
			setAddressInfoToRemark(remarkBuffer, invoice.getString("saleraddr"), invoice.getString("salertelno"), "销方");
		}
		//添加购方银行信息
		if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyerbank"))) {
			setBankInfoToRemark(remarkBuffer, invoice.getString("buyerbank"), invoice.getString("buyerbankacc"), "购方");
		}
		//添加购方地址电话信息
		if (AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("showbuyeraddresstel"))) {
			setAddressInfoToRemark(remarkBuffer, invoice.getString("buyeraddr"), invoice.getString("buyertelno"), "购方");
		}
		//添加其他自由信息
		StringBuilder extBuilder = assembleAdditionalRemark(invoice);

		// Read after setSpecialInfo, so remark text placed on the bean there, such as tractor
		// chassis and engine numbers, is included through this value.
		String remark = fullDigitalEInvoice.getRemark();
		if (Handle.isNotEmpty(fullDigitalEInvoice.getCoalQualityInfoStr())) {
			extBuilder = extBuilder.append(fullDigitalEInvoice.getCoalQualityInfoStr());
			if (Handle.isNotEmpty(remark)) {
				extBuilder.append("，");
			} else {
				extBuilder.append("。");
			}
		}

		if (Handle.isNotEmpty(remark)) {
			extBuilder.append(remark);
		}

		String payee = invoice.getString("payee");
		String reviewer = invoice.getString("reviewer");

		String personDate = getPersonData(payee, reviewer);
		// 是否换行标识
		if (Handle.isNotEmpty(personDate)) {
			// Example: with an existing remark and a payee, ";" and then a line separator come
			// before the payee part. With no remark but extra fields present, only the separator
			// is added. With nothing before it, the payee part starts directly.
			if (Handle.isNotEmpty(remark)) {
				extBuilder.append(";");
			}
			if (extBuilder.length() > 0) {
				extBuilder.append(System.lineSeparator());
			}
		}

		remarkBuffer.append(extBuilder);
		remarkBuffer.append(personDate);
		fullDigitalEInvoice.setRemark(remarkBuffer.toString());
		if (log.isInfoEnabled()) {
			log.info(String.format("发票的备注内容:{%s}", remarkBuffer.toString()));
		}
	}

	/**
	 * Each extra field becomes "name:value;" followed by four spaces, all on one line; an empty or
	 * null collection yields an empty builder.
	 */
	private static StringBuilder assembleAdditionalRemark(DynamicObject invoice) {
		DynamicObjectCollection extraCollection = invoice.getDynamicObjectCollection("extra");
		StringBuilder extBuilder = new StringBuilder();
		if (extraCollection != null && !extraCollection.isEmpty()) {
			for (DynamicObject extra : extraCollection) {
				extBuilder.append(String.format("%s:%s", extra.getString("extrainfoname"), extra.getString("extrainfovalue")));
				extBuilder.append(";" + "    ");
			}
		}
		return extBuilder;
	}

	/**
	 * Example with payee X and reviewer Y: "收款人:X;    复核人:Y;". Payee alone gives "收款人:X" with no
	 * trailing semicolon; reviewer alone gives "复核人:Y;".
	 */
	private static String getPersonData(String payee, String reviewer) {
		StringBuilder personData = new StringBuilder();
		if (Handle.isNotEmpty(payee)) {
			personData.append("收款人:").append(payee);
		}
		if (Handle.isNotEmpty(reviewer)) {
			String appendStr = Handle.isEmpty(payee) ? "" : ";" + "    ";
			personData.append(appendStr).append("复核人:")
					.append(reviewer).append(";");
		}
		return personData.toString();
	}


	/**
	 * Appends the original invoice number, original code and info code when each is present, then
	 * always ";" and a line separator, so a red invoice with none of them still adds a line
	 * holding only ";".
	 */
	private static StringBuilder getRedInvoiceRemark(DynamicObject invoice) {
		String originalInvoiceNo = invoice.getString("originalinvoiceno");
		String originalInvoiceCode = invoice.getString("originalinvoicecode");
		String infoCode = invoice.getString("infocode");
		StringBuilder redRemarkBuffer = new StringBuilder();
		if (Handle.isNotEmpty(originalInvoiceNo)) {
			redRemarkBuffer.append("被红冲蓝字发票号码:").append(originalInvoiceNo).append(' ');
		}
		if (Handle.isNotEmpty(originalInvoiceCode)) {
			redRemarkBuffer.append("被红冲蓝字发票代码:").append(originalInvoiceCode).append(' ');
		}
		if (Handle.isNotEmpty(infoCode)) {
			redRemarkBuffer.append("红字发票信息确认单编号:").append(infoCode);
		}

		redRemarkBuffer.append(';').append(System.lineSeparator());
		return redRemarkBuffer;
	}


	/**
	 * 设置银行信息
	 */
	public static void setBankInfoToRemark(StringBuffer remarkBuffer, String bankInfo, String bankAccount, String headStr) {

		// When no separate account is given, bankInfo is split into name and account, and missing
		// parts print as "-". The output is the head, "开户银行:name;", four spaces, "银行账号:account;"
		// and a line separator.
		String bankName = bankInfo;
		String bankNo = bankAccount;

		if (StringUtils.isBlank(bankAccount)) {
			Pair<String, String> bankInfoPair = getBankInfoPair(bankInfo);
			bankName = bankInfoPair.getKey();
			bankNo = bankInfoPair.getValue();
		}

		if (Handle.isEmpty(bankName)) {
			bankName = "-";
		}
		if (Handle.isEmpty(bankNo)) {
			bankNo = "-";
		}
		remarkBuffer.append(headStr).append("开户银行:").append(bankName).append(';').append("    ");
		remarkBuffer.append("银行账号:").append(bankNo).append(';').append(System.lineSeparator());

	}

	/**
	 * 设置地址电话信息
	 */
	public static void setAddressInfoToRemark(StringBuffer remarkBuffer, String addressInfo, String telInfo, String headStr) {

		// Splits the text only when the phone is blank and the address is not; missing parts print
		// as "-", in the same two-field layout as the bank line.
		String address = addressInfo;
		String tel = telInfo;
		//判断地址
		if (StringUtils.isBlank(telInfo) && StringUtils.isNotBlank(addressInfo)) {
			Pair<String, String> stringStringPair = AddressSplitHelper.splitAddressAndTel(addressInfo);
			address = stringStringPair.getKey();
			tel = stringStringPair.getValue();
		}

		if (StringUtils.isEmpty(address)) {
			address = "-";
		}
		if (StringUtils.isEmpty(tel)) {
			tel = "-";
		}

		remarkBuffer.append(headStr).append("地址:").append(address).append(';').append("    ");
		remarkBuffer.append("电话:").append(tel).append(';').append(System.lineSeparator());

	}

	/**
	 * Empty input returns two empty strings instead of calling the splitter.
	 */
	private static Pair<String, String> getBankInfoPair(String bankInfo) {
		Pair<String, String> bankPair;
		if (Handle.isNotEmpty(bankInfo)) {
			bankPair = AddressSplitHelper.splitBankAndName(bankInfo);
		} else {
			bankPair = Pair.of("", "");
		}
		return bankPair;
	}

	private static Pair<String, String> getAddressAndTelPair(String addressAndTel) {
		Pair<String, String> addressAndTelPair;
		if (Handle.isNotEmpty(addressAndTel)) {
			addressAndTelPair = AddressSplitHelper.splitAddressAndTel(addressAndTel);
		} else {
			addressAndTelPair = Pair.of("", "");
		}
		return addressAndTelPair;
	}

	/**
	 * The special type comes from whichever bean is non-null. The remark buffer is passed only on
	 * the PDF/OFD path, so remark text is added only there, while the XML-only structures are
	 * filled only for the XML bean. An empty or NOT_SPECIAL type does nothing, and unsupported
	 * types are logged.
	 */
	private static void setSpecialInfo(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEinvoice, FullDigitalEInvoiceXml fullDigitalEinvoiceXml, DynamicObject invoice) {
		String specialType = fullDigitalEinvoice != null ? fullDigitalEinvoice.getSpecialType() : fullDigitalEinvoiceXml.getSpecialType();
		if (Handle.isNotEmpty(specialType) && !SpecialTypeEnum.NOT_SPECIAL.getValue().equals(specialType)) {
			if (SpecialTypeEnum.CONSTRUCTION_SERVICE.getValue().equals(specialType)) {
				assembleBuildInfoItem(remarkBuffer, fullDigitalEinvoice, fullDigitalEinvoiceXml, invoice);
			} else if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE.getValue().equals(specialType)) {
				//生成货物运输服务明细
				List<CargoTransportItem> transportItems = assembleCargoTransportItem(invoice);
				//pdf和xml均需要设置值CargoTransportList
				if (fullDigitalEinvoice != null) {
					fullDigitalEinvoice.setCargoTransportList(transportItems);
				}
				if (fullDigitalEinvoiceXml != null) {
					fullDigitalEinvoiceXml.setCargoTransportList(transportItems);
				}
			} else if (SpecialTypeEnum.SALE_OF_REAL_ESTATE.getValue().equals(specialType)) {
				assembleStateSaleInfoItem(remarkBuffer, fullDigitalEinvoice, fullDigitalEinvoiceXml, invoice);
			} else if (SpecialTypeEnum.REAL_ESTATE_OPERATING_LEASE.getValue().equals(specialType)) {
				assembleEstateLeaseInfoItem(remarkBuffer, fullDigitalEinvoice, fullDigitalEinvoiceXml, invoice);
			} else if (SpecialTypeEnum.PASSENGER_TRANSPORT.getValue().equals(specialType)) {
				List<PassengerTransportItem> passengerTransportItems = assemblePassengerTransportInfoItem(invoice);
				//pdf和xml均需要设置值TravelerList
				if (fullDigitalEinvoice != null) {
					fullDigitalEinvoice.setTravelerList(passengerTransportItems);
				}

				if (fullDigitalEinvoiceXml != null) {
					fullDigitalEinvoiceXml.setTravelerList(passengerTransportItems);
				}
			} else if (SpecialTypeEnum.TRACTORS_AND_COMBINE_HARVESTERS.getValue().equals(specialType)) {
				assembleTractorInfo(fullDigitalEinvoice, fullDigitalEinvoiceXml, invoice);
			} else if (SpecialTypeEnum.VESSUESHIP.getValue().equals(specialType)) {
				// Vessel-tax details exist only as remark text, so nothing is added for the XML
				// bean.
				if (remarkBuffer != null) {
					assembleVessueShipInfo(remarkBuffer, invoice);
				}
			} else {
				log.info("不支持生成底账数据的特殊行业类型:{}", specialType);
			}
		}
	}

	/**
	 * Appends one line per row with policy, plate or registration number, period, frame number and
	 * three amounts rounded half-up to two places (12.345 becomes 12.35). Each row ends with "\n"
	 * rather than the system line separator.
	 */
	private static void assembleVessueShipInfo(StringBuffer remarkBuffer, DynamicObject invoice) {
		DynamicObjectCollection vessueShipCollection = invoice.getDynamicObjectCollection("vehichevesselships");
		for (DynamicObject vessueShipObject : vessueShipCollection) {
			remarkBuffer.append("保险单号:").append(vessueShipObject.getString("policyno")).append(";");
			remarkBuffer.append("车牌号/船舶登记号:").append(vessueShipObject.getString("shipsno")).append(";");
			remarkBuffer.append("税款所属期:").append(vessueShipObject.getString("perioddate")).append(";");
			remarkBuffer.append("车架号:").append(vessueShipObject.getString("vehiclecode")).append(";");
			BigDecimal vehiclevesselamount = vessueShipObject.getBigDecimal("vehiclevesselamount").setScale(2, RoundingMode.HALF_UP);
			remarkBuffer.append("代收车船税金额:").append(vehiclevesselamount).append(";");
			BigDecimal vehiclelateamount = vessueShipObject.getBigDecimal("vehiclelateamount").setScale(2, RoundingMode.HALF_UP);
			remarkBuffer.append("滞纳金金额:").append(vehiclelateamount).append(";");
			BigDecimal vehicletotalamount = vessueShipObject.getBigDecimal("vehicletotalamount").setScale(2, RoundingMode.HALF_UP);
			remarkBuffer.append("金额合计:").append(vehicletotalamount).append("\n");
		}
		log.info("拼接的备注内容:{}", remarkBuffer.toString());

	}

	/**
	 * Reads the building name, land tax number, cross-city flag ("是" or "否" via checkShowBank) and
	 * joined address. The PDF bean gets a remark line with the land tax number and flag; the XML
	 * bean gets a ConstructionServicesItem. Either way, the first item takes the building name as
	 * unit and the address as spec model.
	 */
	private static void assembleBuildInfoItem(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
		String buildingName = invoice.getString("buildingname");
		String landTaxNo = invoice.getString("landtaxno");
		String crossCitySign = AllEleIssueInvoiceImpl.checkShowBank(invoice.getString("crosscitysign")) ? "是" : "否";
		String realAddress = getRealAddress(invoice);

		StringBuilder remarkSb;
		List<FullDigitalEInvoiceItem> itemList = null;
		if (fullDigitalEInvoice != null) {
			itemList = fullDigitalEInvoice.getItemList();
			//pdf的特殊行业内容放在备注里
			remarkSb = new StringBuilder();
			remarkSb.append("土地增值税项目编号:");
			remarkSb.append(landTaxNo).append("; ").append("    ");
			remarkSb.append("跨地（市）标志:");
			remarkSb.append(crossCitySign).append(';').append(System.lineSeparator());
			remarkBuffer.append(remarkSb);
		}
		if (fullDigitalEInvoiceXml != null) {
			itemList = fullDigitalEInvoiceXml.getItemList();
			ConstructionServicesItem constructionServicesItem = new ConstructionServicesItem();
			constructionServicesItem.setOccurredSite(realAddress);
			constructionServicesItem.setItemName(buildingName);
			constructionServicesItem.setLandValueAddedTaxProjectNumber(invoice.getString("landtaxno"));
			constructionServicesItem.setCrossRegionIdentifier(crossCitySign);
			fullDigitalEInvoiceXml.setConstructionServicesItem(constructionServicesItem);
		}
		if (itemList != null && !itemList.isEmpty()) {
			FullDigitalEInvoiceItem buildInfoItem = itemList.get(0);
			buildInfoItem.setUnit(buildingName);
			buildInfoItem.setSpecModel(realAddress);
		}
	}

	/**
	 * Copies each freight row's places, goods, transport type and plate into a CargoTransportItem,
	 * keeping row order.
	 */
	private static List<CargoTransportItem> assembleCargoTransportItem(DynamicObject invoice) {
		DynamicObjectCollection freightList = invoice.getDynamicObjectCollection("freights");
		List<CargoTransportItem> cargoTransportItems = new ArrayList<>();
		freightList.forEach(itemDto -> {
			CargoTransportItem eInvoiceItem = new CargoTransportItem();
			eInvoiceItem.setStartPlace(itemDto.getString("startplace"));
			eInvoiceItem.setEndPlace(itemDto.getString("endplace"));
			eInvoiceItem.setTransportGoods(itemDto.getString("transportgoods"));
			eInvoiceItem.setTransportType(itemDto.getString("transporttype"));
			eInvoiceItem.setLicensePlate(itemDto.getString("licenseplate"));
			cargoTransportItems.add(eInvoiceItem);
		});
		return cargoTransportItems;
	}

	/**
	 * Reads lease entries from "estatesales". For each entry it builds remark text (PDF path) or a
	 * RealEstateLeaseItem (XML path), and writes the area unit and estate id onto the matching
	 * item. itemLine advances separately from i, so an item of row type "1" is skipped before
	 * matching.
	 */
	private static void assembleEstateLeaseInfoItem(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
		DynamicObjectCollection estateLeasesEntry = invoice.getDynamicObjectCollection("estatesales");
		List<RealEstateLeaseItem> realEstateLeasesItems = Lists.newArrayListWithCapacity(0);
		StringBuilder remarkSb;
		List<FullDigitalEInvoiceItem> itemList = null;
		if (estateLeasesEntry.size() > 0) {
			//明细中可能夹有折扣行，用itemLine跳过折扣行后对应到明细
			int itemLine = 0;
			for (int i = 0; i < estateLeasesEntry.size(); i++) {
				RealEstateLeaseItem realEstateLeasesItem = new RealEstateLeaseItem();
				String crossCitySign = AllEleIssueInvoiceImpl.checkShowBank(estateLeasesEntry.get(i).getString("salecrosscitysign")) ? "是" : "否";
				String realAddress = estateLeasesEntry.get(i).getString("saleprincename") + estateLeasesEntry.get(i).getString("salecityname") + estateLeasesEntry.get(i).getString("saledetailaddress");
				String estateId = estateLeasesEntry.get(i).getString("saleestateid");
				String areaUnit = estateLeasesEntry.get(i).getString("saleunit");
				// The goods code is read from the item at index i, not at itemLine.
				String goodsCode = invoice.getDynamicObjectCollection("items").get(i).getString("goodscode");
				String startLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leasestartdate"), "yyyy-MM-dd HH:mm");
				String endLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leaseenddate"), "yyyy-MM-dd HH:mm");
				// For goods code "3040502020200000000" the lease period keeps hours and minutes;
				// all other goods codes show the date only.
				if (!"3040502020200000000".equals(goodsCode)) {
					startLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leasestartdate"), "yyyy-MM-dd");
					endLeaseDate = DateUtils.format(estateLeasesEntry.get(i).getDate("leaseenddate"), "yyyy-MM-dd");
				} else {
					// An end time at " 00:00" is shown as " 23:59" on the same date, taking the
					// first ten characters as the date part.
					endLeaseDate = endLeaseDate.endsWith(" 00:00") ? endLeaseDate.substring(0, 10) + " 23:59" : endLeaseDate;
				}
				String startAndEndDate = startLeaseDate + ' ' + endLeaseDate;
				String carBrandNo = estateLeasesEntry.get(i).getString("carbrandno");
				if (remarkBuffer != null) {
					remarkSb = new StringBuilder();
					//多条时加序号
					if (estateLeasesEntry.size() > 1) {
						// Headers appear only when there are several entries: the first gets
						// "不动产信息：", and later ones carry their 1-based number, so the second gets
						// "不动产信息2：".
						if (i == 0) {
							remarkSb.append("不动产信息").append('：').append(System.lineSeparator());
						} else {
							remarkSb.append("不动产信息").append(i + 1).append('：').append(System.lineSeparator());
						}
					}

					remarkSb.append("不动产地址:");
					remarkSb.append(realAddress).append(';').append("    ");
					remarkSb.append("租赁期起止:");
					remarkSb.append(startAndEndDate).append(';').append("    ");
					remarkSb.append("跨地（市）标志:");
					remarkSb.append(crossCitySign).append(';');
					if (Handle.isNotEmpty(carBrandNo)) {
						remarkSb.append("车牌号:");
						remarkSb.append(carBrandNo).append(';').append(System.lineSeparator());
					} else {
						remarkSb.append(System.lineSeparator());
					}
					remarkBuffer.append(remarkSb);
				}
				if (fullDigitalEInvoice != null) {
					itemList = fullDigitalEInvoice.getItemList();
				}
				if (fullDigitalEInvoiceXml != null) {
					itemList = fullDigitalEInvoiceXml.getItemList();
					realEstateLeasesItem.setHouseTitleCertificateNumber(estateId);
					realEstateLeasesItem.setRealEstateAddress(realAddress);
					realEstateLeasesItem.setTheLeaseTermBeginsAndEnds(startAndEndDate);
					realEstateLeasesItem.setCrossRegionIdentifier(crossCitySign);
					realEstateLeasesItem.setCarBrandNo(carBrandNo);
					realEstateLeasesItems.add(realEstateLeasesItem);
				}
				if (itemList != null && !itemList.isEmpty()) {
					//防止下标越界
					try {
						// Example: items [normal, type "1", normal] with two entries. Entry 1 uses
						// item 0 and itemLine becomes 1; entry 2 finds type "1" at index 1, moves
						// to item 2 and uses it. Entries beyond the item count are left unmatched.
						if (itemList.size() > itemLine) {
							FullDigitalEInvoiceItem buildInfoItem = itemList.get(itemLine);
							if (StringUtils.isNotEmpty(buildInfoItem.getRowType()) && "1".equals(buildInfoItem.getRowType())) {
								itemLine++;
								buildInfoItem = itemList.get(itemLine);
							}
							buildInfoItem.setUnit(areaUnit);
							buildInfoItem.setSpecModel(estateId);
							itemLine++;
						}
					} catch (Exception e) {
					}

				}

			}
			if (fullDigitalEInvoiceXml != null) {
				fullDigitalEInvoiceXml.setRealEstateLeasesItems(realEstateLeasesItems);
			}
		}
	}

	/**
	 * For each estate sale entry, builds remark text (PDF path) or a RealEstateSalesItem plus
	 * co-buyer entries (XML path), and on the XML path writes the unit and estate id onto the item
	 * at the same index. Co-buyers are processed only when at least one estate sale entry exists.
	 */
	private static void assembleStateSaleInfoItem(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
		StringBuilder remarkSb;
		DynamicObjectCollection estateSalesEntry = invoice.getDynamicObjectCollection("estatesales");
		DynamicObjectCollection cobuyerEntry = invoice.getDynamicObjectCollection("cobuyers");
		List<RealEstateSalesItem> realEstateSalesItems = Lists.newArrayListWithCapacity(0);
		List<BillCoBuyerItemVo> coBuyerItems = Lists.newArrayListWithCapacity(0);
		List<FullDigitalEInvoiceItem> itemList = null;
		if (estateSalesEntry.size() > 0) {
			for (int i = 0; i < estateSalesEntry.size(); i++) {
				RealEstateSalesItem realEstateSalesItem = new RealEstateSalesItem();
				String estateCode = estateSalesEntry.get(i).getString("saleestatecode");
				String onlineContracteNo = estateSalesEntry.get(i).getString("onlinecontracteno");
				String crossCitySign = AllEleIssueInvoiceImpl.checkShowBank(estateSalesEntry.get(i).getString("salecrosscitysign")) ? "是" : "否";
				// 核定计税金额
				BigDecimal approvedPrice = estateSalesEntry.get(i).getBigDecimal("assessmenttaxamount");
				// 实际成交含税金额
				BigDecimal actualTurnover = estateSalesEntry.get(i).getBigDecimal("actualtotalamount");
				// Null or zero amounts print as "-"; other amounts are scaled to two places
				// half-up, so 1234.567 becomes "1234.57".
				String approvedPriceStr = MathUtils.isNullOrZero(approvedPrice) ? "-" : approvedPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
				String actualTurnoverStr = MathUtils.isNullOrZero(actualTurnover) ? "-" : actualTurnover.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
				String landTaxNo = estateSalesEntry.get(i).getString("salelandtaxno");
				String realAddress = estateSalesEntry.get(i).getString("saleprincename") + estateSalesEntry.get(i).getString("salecityname") + estateSalesEntry.get(i).getString("saledetailaddress");
				String estateId = estateSalesEntry.get(i).getString("saleestateid");
				String areaUnit = estateSalesEntry.get(i).getString("saleunit");
				if (remarkBuffer != null) {

					// The "-" substitutions happen only in the remark branch; on the XML path
					// remarkBuffer is null, so the XML item receives the original, possibly empty,
					// values.
					if (StringUtils.isEmpty(estateCode)) {
						estateCode = "-";
					}
					if (StringUtils.isEmpty(landTaxNo)) {
						landTaxNo = "-";
					}
					if (StringUtils.isEmpty(onlineContracteNo)) {
						onlineContracteNo = "-";
					}
					remarkSb = new StringBuilder();
					remarkSb.append("不动产信息").append(i + 1).append("：")
							.append(System.lineSeparator());
					remarkSb.append("不动产单元代码:");
					remarkSb.append(estateCode).append(';').append("    ");
					remarkSb.append("网签合同备案编号:");
					remarkSb.append(onlineContracteNo).append(';').append(System.lineSeparator());

					remarkSb.append("不动产地址:");
					remarkSb.append(realAddress).append(';').append("    ");
					remarkSb.append("跨地（市）标志:");
					remarkSb.append(crossCitySign).append(';').append(System.lineSeparator());
					remarkSb.append("土地增值税项目编号:");
					remarkSb.append(landTaxNo).append(';').append("    ");
					remarkSb.append("核定计税价格:");
					remarkSb.append(approvedPriceStr).append(';').append("    ");
					remarkSb.append("实际成交含税金额:");
					remarkSb.append(actualTurnoverStr).append(';').append(System.lineSeparator());
					remarkBuffer.append(remarkSb);
				}
				if (fullDigitalEInvoiceXml != null) {
					itemList = fullDigitalEInvoiceXml.getItemList();
					realEstateSalesItem.setHouseTitleCertificateNumber(estateId);
					realEstateSalesItem.setRealEstateAddress(realAddress);
					realEstateSalesItem.setRealEstateUnitNumber(estateCode);
					realEstateSalesItem.setActualTransactionAmountIncludingTax(actualTurnoverStr);
					realEstateSalesItem.setLandValueAddedTaxProjectNumber(landTaxNo);
					realEstateSalesItem.setCrossRegionIdentifier(crossCitySign);
					realEstateSalesItem.setApprovedTaxPrice(approvedPriceStr);
					realEstateSalesItems.add(realEstateSalesItem);
					itemList.get(i).setUnit(areaUnit);
					itemList.get(i).setSpecModel(estateId);
				}
			}
			for (int i = 0; i < cobuyerEntry.size(); i++) {
				if (remarkBuffer != null) {
					remarkSb = new StringBuilder();
					remarkSb.append("共同购买方:");
					remarkSb.append(cobuyerEntry.get(i).getString("cobuyer")).append(';').append("    ");
					remarkSb.append("证件类型:");
					// The card type code is turned into its name by
					// CoBuyerTypeEnum.formatNameByCode, for both the remark and the XML item.
					remarkSb.append(BillCoBuyerItemVo.CoBuyerTypeEnum.formatNameByCode(cobuyerEntry.get(i).getString("cobuyercardtype"))).append(';').append("    ");
					remarkSb.append("证件号码:");
					remarkSb.append(cobuyerEntry.get(i).getString("cobuyercardno")).append(';').append(System.lineSeparator());
					remarkBuffer.append(remarkSb);
				}
				if (fullDigitalEInvoiceXml != null) {
					BillCoBuyerItemVo coBuyerItem = new BillCoBuyerItemVo();
					coBuyerItem.setCardNo(cobuyerEntry.get(i).getString("cobuyercardno"));
					coBuyerItem.setCoBuyer(cobuyerEntry.get(i).getString("cobuyer"));
					coBuyerItem.setCardType(BillCoBuyerItemVo.CoBuyerTypeEnum.formatNameByCode(cobuyerEntry.get(i).getString("cobuyercardtype")));
					coBuyerItems.add(coBuyerItem);
				}
			}
			if (fullDigitalEInvoiceXml != null) {
				fullDigitalEInvoiceXml.setRealEstateSalesItems(realEstateSalesItems);
				fullDigitalEInvoiceXml.setCoBuyerItems(coBuyerItems);
				fullDigitalEInvoiceXml.setItemList(itemList);
			}
		}

	}

	/**
	 * 拼接行政区划名称与详细地址
	 */
	private static String getRealAddress(DynamicObject invoice) {
		// simpleaddress 可能是对象，也可能只是id
		Object simpleAddressObj = invoice.get("simpleaddress");
		// The result is the name from the simpleaddress reference (either an object, or an id
		// above zero loaded from the bdm_admindivision cache) followed by the trimmed
		// detailaddress; a missing reference leaves only the detail address.
		String simpleName = "";
		DynamicObject simpleAddress = null;
		if (simpleAddressObj instanceof DynamicObject) {
			simpleAddress = (DynamicObject) simpleAddressObj;
		} else {
			long simpleAddrId = DynamicObjectUtil.getDynamicObjectLongValue(simpleAddressObj);
			if (simpleAddrId > 0) {
				simpleAddress = BusinessDataServiceHelper.loadSingleFromCache(simpleAddrId, "bdm_admindivision", "name");
			}
		}
		if (simpleAddress != null) {
			simpleName = simpleAddress.getString("name");
		}

		return simpleName + StringUtils.trimToEmpty(invoice.getString("detailaddress"));
	}

	/**
	 * Converts each traveler row into a PassengerTransportItem: card and transport codes become
	 * descriptions, the travel date is formatted, the text seat class is preferred when not blank,
	 * and the card number is masked.
	 */
	private static List<PassengerTransportItem> assemblePassengerTransportInfoItem(DynamicObject invoice) {
		DynamicObjectCollection travelerList = invoice.getDynamicObjectCollection("travelers");
		List<PassengerTransportItem> travelerItems = new ArrayList<>();
		(travelerList).forEach(itemDto -> {
			PassengerTransportItem passengerTransportItem = new PassengerTransportItem();
			// 乘车人证件信息-证件种类
			passengerTransportItem.setCardType(TravelerCardTypeEnum.getDescByCode(itemDto.getString("travelercardtype")));
			// 交通工具类型
			passengerTransportItem.setTransportType(TransportTypeEnum.getDescByCode(itemDto.getString("travelertransporttype")));
			// 乘车人证件信息-乘车日期
			Date travel_date = itemDto.getDate("traveldate");
			passengerTransportItem.setTravelDate(DateUtils.format(travel_date));
			// 乘车人证件信息-乘车人姓名
			passengerTransportItem.setTraveler(itemDto.getString("traveler"));
			// 乘车人证件信息-座位
			if (StringUtils.isNotBlank(itemDto.getString("travelerseatclassstr"))) {
				passengerTransportItem.setSeatClass(itemDto.getString("travelerseatclassstr"));
			} else {
				passengerTransportItem.setSeatClass(itemDto.getString("travelerseatclass"));
			}
			// 乘车人证件信息-证件号码，做脱敏处理
			passengerTransportItem.setCardNo(desensitizeIdNumber(itemDto.getString("travelercardno")));
			// 乘车人证件信息-始发地
			passengerTransportItem.setStartPlace(itemDto.getString("travelerstartplace"));
			// 乘车人证件信息-终到地
			passengerTransportItem.setEndPlace(itemDto.getString("travelerendplace"));

			travelerItems.add(passengerTransportItem);
		});
		return travelerItems;
	}

	// 证件号码脱敏处理，中间部分使用*代替
	public static String desensitizeIdNumber(String idNumber) {
		// 检查身份证号码是否有效
		if (idNumber == null || idNumber.length() < 3) {
			// Null, or fewer than three characters, returns null, so such card numbers appear as
			// null in the output.
			return null;
		}

		// 定义脱敏规则
		Map<Integer, int[]> desensitizeRules = new HashMap<>();
		desensitizeRules.put(18, new int[]{6, 14, 8}); // 18位身份证号
		desensitizeRules.put(15, new int[]{4, 12, 8}); // 15位身份证号

		// 获取脱敏规则，如果号码长度不在预定义范围内，则使用默认规则
		int length = idNumber.length();
		// Example: 18 characters keep the first 6, mask 8 and keep the last 4; 15 characters keep
		// 4, mask 8 and keep 3. Any other length, say 10, uses 3 and 6: keep 3, mask 3, keep 4.
		int[] rules = desensitizeRules.getOrDefault(length, new int[]{length / 3, 2 * (length / 3), 8});

		// 应用脱敏规则
		return applyDesensitization(idNumber, rules);
	}

	private static String applyDesensitization(String idNumber, int[] rules) {
		int start = rules[0];
		int end = rules[1];
		// The mask is capped at 8 stars. When the hidden span is longer, the output is shorter
		// than the input, because the tail still starts at end.
		int maskLength = Math.min(rules[2], end - start);

		StringBuilder sb = new StringBuilder();
		// 添加前部分
		sb.append(idNumber, 0, start);
		// 添加脱敏部分
		for (int i = 0; i < maskLength; i++) {
			sb.append('*');
		}
		// 添加后部分
		sb.append(idNumber.substring(end));

		return sb.toString();
	}


	/**
	 * 拖拉机及联合收割机生成ofd、pdf,xml带有相应的发动机号码、底盘号码
	 */
	private static void assembleTractorInfo(FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
		// Each step puts its text before the PDF remark, so with both values the engine text comes
		// first, then the chassis text, then the earlier remark, each followed by ";" and four
		// spaces. The texts come from ResManager under their resource keys.
		if (fullDigitalEInvoice != null) {
			if (Handle.isNotEmpty(invoice.getString("chassisno"))) {
				String remark = String.format(ResManager.loadKDString("底盘号/机架号:%s", "AllEleInvoiceFileHelper_34", "imc-sim-common"),
						invoice.getString("chassisno") + ';' + "    " + fullDigitalEInvoice.getRemark());
				fullDigitalEInvoice.setRemark(remark);
			}
			if (Handle.isNotEmpty(invoice.getString("engineno"))) {
				String remark = String.format(ResManager.loadKDString("发动机型号:%s", "AllEleInvoiceFileHelper_35", "imc-sim-common"),
						invoice.getString("engineno") + ';' + "    " + fullDigitalEInvoice.getRemark());
				fullDigitalEInvoice.setRemark(remark);
			}
		}
		if (null != fullDigitalEInvoiceXml) {
			// Writes into the tractor item the XML bean already holds; both values may be null.
			fullDigitalEInvoiceXml.getTractorandHarvesterItem().setChassisCode(invoice.getString("chassisno"));
			fullDigitalEInvoiceXml.getTractorandHarvesterItem().setEngineCode(invoice.getString("engineno"));
		}

	}

	/**
	 * 生成煤炭种类及煤质信息:
	 * 1.非机动车、二手车发票
	 * 2.价税合计不为负数
	 * 3.煤炭明细金额合计大于等于1000万时输出煤质信息
	 */
	private static void assembleCoalQualityInfo(DynamicObject invoice, FullDigitalEInvoice fullDigitalEInvoice) {
		// Coal data is built only for invoices that are not vehicle or used-car types and whose
		// totalamount is not negative.
		if (InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype")))
			return;
		//是蓝票
		if (invoice.getBigDecimal("totalamount").compareTo(BigDecimal.ZERO) < 0) {
			return;
		}
		Set<String> coalTypeSet = new LinkedHashSet<>(1);
		BigDecimal totalCoalAmount = BigDecimal.ZERO;
		for (int i = 0; i < invoice.getDynamicObjectCollection("items").size(); i++) {
			DynamicObject detail = invoice.getDynamicObjectCollection("items").get(i);
			//煤碳信息获取
			if (CoalTypeCodeEnum.coalTypeGoodsCode.contains(detail.getString("goodscode")) && null != detail.getString("coaltypecode")
					&& null != CoalTypeCodeEnum.getDescByCode(detail.getString("coaltypecode"))) {
				// A line counts as coal when its goods code is in the coal set and its coal type
				// code maps to a description. The part of that description before the first "-"
				// goes into an insertion-ordered set, so a repeated type appears once, and the
				// line amount adds to the coal total.
				coalTypeSet.add(CoalTypeCodeEnum.getDescByCode(detail.getString("coaltypecode")).split("-")[0]);
				totalCoalAmount = totalCoalAmount.add(detail.getBigDecimal("amount"));
			}
		}
		// Example: types A, B, A give "A; B".
		if (!coalTypeSet.isEmpty()) {
			//以关键字;分割，最后一个不分割
			fullDigitalEInvoice.setCoalTypeStr(String.join("; ", coalTypeSet));
		}

		// The quality line is added when the coal line amounts sum to at least 10,000,000; it
		// fills heat, dry total sulfur and volatile matter from invoice fields.
		if (totalCoalAmount.compareTo(new BigDecimal("10000000")) >= 0) {
			fullDigitalEInvoice.setCoalQualityInfoStr(String.format("每千克煤炭发热量：%1$s千卡、干基全硫：%2$s%%、干燥无灰基挥发分：%3$s%%",
					invoice.getString("coalheat"), invoice.getString("totalsulfurindry"), invoice.getString("dryashfreevolatilematter")));
		}


	}

	@SdkDeprecated
	public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
		// Reads in 1024-byte chunks until read returns -1 and returns all the bytes; the stream is
		// not closed here.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, bytesRead);
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Returns "" when the invoice has no such field, so callers can use keys that exist only on
	 * some invoice types; an existing field may still return null.
	 */
	private static String getDataStringByKey(DynamicObject invoice, String key) {
		if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, key)) {
			return invoice.getString(key);
		} else {
			return "";
		}
	}

}
