/*
 * After an invoice is issued through the RPA channel, fetches its generated files in the
 * background and stores them on the file server. invokeRpaFileDown filters the invoice and its
 * sim_vatinvoice_file records, waits, and calls rpaFileBatchDownload. That method locks on the
 * invoice number and queries remote file URLs by order number. downloadFile marks each file record
 * whose type has a URL, downloads and uploads it, unpacking XML that arrives compressed, and for
 * local callbacks writes the URL onto the in-memory invoice. invokeRpaFileDown then saves the file
 * records and copies the invoice's URL fields onto a freshly loaded sim_vatinvoice row.
 */
package kd.imc.sim.common.helper.allele;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.FileType;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.util.EncrypteUtil;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.lqpt.service.schedule.DownLoadXmlScheduleService;
import kd.imc.sim.common.dto.allele.AllEleQueryInvoiceRequestDTO;
import kd.imc.sim.common.dto.allele.AllEleUpdateInvoiceStatusRequestDTO;

import org.apache.commons.lang3.StringUtils;

/**
 * 数电rpa开票完成后即时下载发票文件
 */
public class RpaInvoiceFileHelper {

    private static final Log LOGGER = LogFactory.getLog(RpaInvoiceFileHelper.class);

    /**
     * 触发rpa的下载文件请求
     */
    public static void invokeRpaFileDown(DynamicObject invoice) {
        // All work runs on a shared pool thread, so the caller returns at once and any failure
        // only appears in the log from the catch below.
        ThreadPoolsHelper.checkAllEInvoiceFileThreadPool.execute(() -> {
            try {
                // Only invoices whose issuesource is 12 and that have an invoice number are
                // processed; others return without touching any data.
                if (!"12".equals(invoice.getString("issuesource"))) {
                    return;
                }
                String billNo = invoice.getString("invoiceno");
                if (StringUtils.isBlank(billNo)) {
                    return;
                }
                QFilter qFilter = new QFilter("invoiceno", "=", billNo);
                DynamicObject[] vatInvoiceFiles = BusinessDataServiceHelper.load(
                        "sim_vatinvoice_file",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice_file"),
                        qFilter.toArray());
                if (vatInvoiceFiles == null || vatInvoiceFiles.length == 0) {
                    return;
                }

                // The issuechannel of the first file record decides for the whole set. A value of
                // virtual stops here, and further down only rpa leads to a download.
                DynamicObject file = vatInvoiceFiles[0];
                if ("virtual".equals(file.getString("issuechannel"))){
                    return;
                }

                // The pause delays the remote query by five seconds and holds the pool thread for
                // that time.
                Thread.sleep(5000L);

                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("发票流水号[%s],号码[%s]开票完成后查询数电票文件生成状态",
                            invoice.getString("orderno"), invoice.getString("invoiceno")));
                }

                List<DynamicObject> invoiceFiles = Arrays.stream(vatInvoiceFiles).collect(Collectors.toList());
                AllEleQueryInvoiceRequestDTO allEleQueryInvoiceRequestDTO = new AllEleQueryInvoiceRequestDTO();
                if ("rpa".equals(invoiceFiles.get(0).getString("issuechannel"))) {
                    rpaFileBatchDownload(allEleQueryInvoiceRequestDTO, invoice, invoiceFiles);
                    // downloadFile changes the file records and the passed invoice only in memory,
                    // so these saves are what persist the results. The file records are saved even
                    // when the lock was not acquired or the query failed.
                    ImcSaveServiceHelper.update(vatInvoiceFiles);
                    //更新主表路径
                    DynamicObject updateInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                            String.join(",", "fileurl", "ofdstatus", "pdffileurl", "snapshoturl", "xmlfileurl"),
                            new QFilter("id", "=", invoice.getPkValue()).toArray());
                    // A fresh copy holding only the five URL and status fields is overwritten from
                    // the passed invoice, so no other field of the stored invoice is written back.
                    if (updateInvoice != null) {
                        String fileurl = invoice.getString("fileurl");
                        updateInvoice.set("fileurl", fileurl);
                        updateInvoice.set("ofdstatus", invoice.get("ofdstatus"));
                        updateInvoice.set("pdffileurl", invoice.getString("pdffileurl"));
                        updateInvoice.set("snapshoturl", invoice.getString("snapshoturl"));
                        updateInvoice.set("xmlfileurl", invoice.getString("xmlfileurl"));
                        ImcSaveServiceHelper.update(updateInvoice);
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is logged with the order and
                // invoice numbers and otherwise swallowed.
                LOGGER.error(String.format("发票流水号[%s],号码[%s]开票完成后查询数电票文件失败",
                        invoice.getString("orderno"), invoice.getString("invoiceno")), e);
            }
        });
    }

    /**
     * 批量检测并下载rpa的文件
     */
    public static void rpaFileBatchDownload(AllEleQueryInvoiceRequestDTO allEleQueryInvoiceRequestDTO, DynamicObject invoice, List<DynamicObject> invoiceFiles) {
        String invoiceno = invoice.getString("invoiceno");
        // The lock key is the invoice number plus a fixed suffix. tryLock does not wait, so when
        // the key is already held this call does nothing, and try-with-resources releases the lock
        // afterwards.
        try (DLock invoiceLock = DLock.create(invoiceno + "checkFileExists")) {
            if (invoiceLock.tryLock()) {
                allEleQueryInvoiceRequestDTO.setSerialNo(invoice.getString("orderno"));
                allEleQueryInvoiceRequestDTO.setRequest_path(AllEleInterfaceTypeEnum.QUERY_INVOICE_BY_ORDERNO.getRequestPath());
                // The query sends the order number as serial number and uses the seller tax number
                // for the call. The response data carries the remote URL for each file type.
                AllEleResponseDTO<AllEleUpdateInvoiceStatusRequestDTO> queryResponse = AllEleServiceHelper.
                        doPost(invoice.getString("salertaxno"), allEleQueryInvoiceRequestDTO, AllEleUpdateInvoiceStatusRequestDTO.class);

                if (queryResponse.getSuccess()) {
                    //初始化发票文件
                    downloadFile(queryResponse.getData(), invoice, invoiceFiles);
                }
            }
        }
    }

    /**
     * 批量下载rpa的文件
     */
    public static void downloadFile(AllEleUpdateInvoiceStatusRequestDTO data, DynamicObject invoice, List<DynamicObject> invoiceFiles) {
        // The response only decides whether a file of each type exists; the bytes are always read
        // from the record's own remotefileurl. For example, with a pdf URL present and no ofd URL,
        // the pdf and jpg records get remotefilestatus 1 and the ofd record is left unchanged.
        for (DynamicObject invoiceFile : invoiceFiles) {
            String fileExtension = invoiceFile.getString("filetype");
            boolean isCreate = false;
            // jpg records are keyed on the pdf URL. Any other unlisted type leaves isCreate false,
            // so that record is skipped.
            switch (fileExtension) {
                case "ofd":
                    isCreate = StringUtils.isNotBlank(data.getOfdUrl());
                    break;
                case "pdf":
                    isCreate = StringUtils.isNotBlank(data.getPdfUrl());
                    break;
                case "xml":
                    isCreate = StringUtils.isNotBlank(data.getXmlUrl());
                    break;
                case "jpg":
                    isCreate = StringUtils.isNotBlank(data.getPdfUrl());
                    break;
            }
            if (isCreate) {
                invoiceFile.set("remotefilestatus", "1");
                // 远程文件是否需要下载
                if (remoteFileNotDownload(invoiceFile)) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(String.format("发票号码[%s]rpa开票，配置为回调远程地址，不下载文件到文件服务器", invoiceFile.getString("invoiceno")));
                    }
                    continue;
                }
                InputStream is = null;
                try {
                    if (FileType.XML.getFileExtension().equals(fileExtension)) {
                        String xmlUrl = invoiceFile.getString("remotefileurl");
                        // An XML URL is fetched once to inspect its header and then fetched again
                        // for its content.
                        if (isZipFile(xmlUrl)) {
                            if (LOGGER.isInfoEnabled()) {
                                LOGGER.info(String.format("发票号码[%s]xml文件里面是zip啊", invoiceFile.getString("invoiceno")));
                            }
                            is = getXmlInputStream(invoiceFile);
                        } else {
                            is = DownLoadCenterHelper.getInputStream(invoiceFile.getString("remotefileurl"));
                        }
                    } else {
                        is = DownLoadCenterHelper.getInputStream(invoiceFile.getString("remotefileurl"));
                    }
                    // The stored name is the invoice number plus the extension under the simeinv
                    // invoice directory; for example, invoice 123 of type pdf is uploaded as
                    // 123.pdf.
                    String fileName = invoiceFile.getString("invoiceno") + "." + fileExtension;
                    String fileUrl = FileUploadUtils.upload(FileUploadUtils.getInvoiceDir("simeinv")
                            + fileName, fileName, is);
                    // A blank upload result leaves localfileurl and localfilestatus unchanged and
                    // sets no invoice field.
                    if (StringUtils.isNotBlank(fileUrl)) {
                        invoiceFile.set("localfileurl", fileUrl);
                        invoiceFile.set("localfilestatus", "1");
                        // 回调地址为本地时替换主表发票的文件路径
                        if ("local".equals(invoiceFile.getString("callbacktype"))) {
                            setInvocieFileUrl(fileExtension, fileUrl, invoice);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one file is logged and the loop continues with the next record.
                    LOGGER.error(String.format("从RPA下载文件失败，文件地址是%s", invoiceFile.getString("remotefileurl")), e.getMessage());
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 远程文件是否需要下载
     */
    public static boolean remoteFileNotDownload(DynamicObject invoiceFile) {
        // Returns true only when callbacktype is remote and the invoicefile_config setting
        // download2local is not 1. Any other callback type always leads to a download.
        if (!"remote".equals(invoiceFile.getString("callbacktype"))) {
            return false;
        }
        String download2local = ImcConfigUtil.getValue("invoicefile_config", "download2local");
        if ("1".equals(download2local)) {
            return false;
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("发票号码[%s]rpa开票，配置为回调远程地址，不下载文件到文件服务器", invoiceFile.getString("invoiceno")));
        }
        return true;
    }
    
    /**
     * Copies an uploaded URL into the invoice field for its extension, and ofd also sets ofdstatus
     * to 1. Unknown extensions change nothing.
     */
    public static void setInvocieFileUrl(String fileExtension, String fileUrl, DynamicObject invoice) {
        switch (fileExtension) {
            case "ofd":
                invoice.set("fileurl", fileUrl);
                invoice.set("ofdstatus", "1");
                break;
            case "pdf":
                invoice.set("pdffileurl", fileUrl);
                break;
            case "xml":
                invoice.set("xmlfileurl", fileUrl);
                break;
            case "jpg":
                invoice.set("snapshoturl", fileUrl);
                break;
        }
    }

    /**
     * 获取解压后xml的文件流
     */
    private static InputStream getXmlInputStream(DynamicObject invoiceFileObject) {
        // The whole remote file is read into memory and decompressed. The content under the first
        // key in the map's iteration order becomes the XML stream. The returned
        // ByteArrayInputStream does not depend on the download stream closed here.
        try (InputStream inputStream = DownLoadCenterHelper.getInputStream(invoiceFileObject.getString("remotefileurl"))) {
            byte[] bytes = AllEleInvoiceFileHelper.inputStreamToByteArray(inputStream);
            Map<String, byte[]> fileMap = new DownLoadXmlScheduleService().decompress(bytes);
            if (!CollectionUtils.isEmpty(fileMap)) {
                List<String> key = new ArrayList(fileMap.keySet());
                return new ByteArrayInputStream(fileMap.get(key.get(0)));
            }
        } catch (Exception e) {
            LOGGER.error("解压缩文件失败" + e.getMessage(), e);
        }
        // An empty map or any exception ends in a KDBizException. downloadFile's catch logs that
        // as a failed download for this file.
        throw new KDBizException(ResManager.loadKDString("未获取到发票文件，请稍后再试！", "SimVatInvoiceFileTask_0", "imc-sim-common"));
    }

    /**
     * 通过文件头十六进制判断是否为zip文件
     */
    private static boolean isZipFile(String fileName) {
        try (InputStream inputStream = DownLoadCenterHelper.getInputStream(fileName)) {
            // Up to 28 header bytes are read in a single call, and a short read leaves the rest of
            // the array as zeros.
            byte[] fileHeadByte = new byte[28];
            int size = inputStream.read(fileHeadByte, 0, 28);
            // An empty stream, a blank hex string or any exception all count as compressed, which
            // sends the file through getXmlInputStream.
            if (size == -1) {
                return true;
            }

            String xmlFileHead = EncrypteUtil.byte2hex(fileHeadByte);
            if (StringUtils.isBlank(xmlFileHead)) {
                return true;
            }
            // The header's hex string is upper-cased with a fixed locale and compared with the
            // prefix 504B0304, which this helper treats as the marker of a compressed file.
            return xmlFileHead.toUpperCase(Locale.ENGLISH).startsWith("504B0304");
        } catch (Exception e) {
            LOGGER.error("解压缩文件失败" + e.getMessage(), e);
            return true;
        }
    }

}
