/*
 * Builds the parameter map a front-end control uses to preview an invoice as a PDF marked as a
 * test. getCustomControlParam turns invoice data into a FullDigitalEInvoice with a placeholder
 * number and the current time, renders it to PDF bytes, and passes them to buildPreviewResponse.
 * In Base64 mode the bytes are embedded in the map. Otherwise they are saved as a temp file,
 * recorded in sim_invoice_temp_file, and turned into viewer URLs by preview. The viewer kind
 * (default "0", WPS "2", OnlyOffice "3") comes from platform parameters, and where those
 * parameters are read depends on the major version of cosmic_bos stored in the metadata database.
 */
package kd.imc.sim.common.helper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.UrlServiceUtils;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.service.OutputFileService;
import kd.imc.sim.common.helper.allele.AllEleInvoiceFileHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 机制发票预览工具类
 */
public class FilePreviewHelper {

    private static final Log LOGGER = LogFactory.getLog(FilePreviewHelper.class);
    /**默认预览**/
    private static final String DEFAULT_VIEW = "0";

    /**wps预览**/
    private static final String WPS_VIEW = "2";

    /**onlyoffice预览 **/
    private static final String ONLYOFFICE_VIEW = "3";

    /**base64文档**/
    private static final String BASE64_VIEW = "99";

    /**
     * 电票预览
     */
    public Map<String,Object> getCustomControlParam(DynamicObject data) {
        // The file name is orderno plus ".pdf", for example "A1" gives "A1.pdf". It is also the
        // temp file name, so a second preview of the same order replaces the earlier file at the
        // same path.
        String fileName = data.getString("orderno") + ".pdf";
        return getCustomControlParam(data, fileName);
    }

    /**
     * Any exception in this method is logged and swallowed, so on failure the caller gets an empty
     * map instead of an exception.
     */
    private Map<String,Object> getCustomControlParam(DynamicObject data, String fileName) {
        Map<String, Object> map = new HashMap<>(10);

        try {

            // Enterprise info is looked up by orgid and is used only for the tax bureau code
            // below.
            DynamicObject epInfo = TaxUtils
                    .getEpInfoByOrg(DynamicObjectUtil.getDynamicObjectLongValue(data.get("orgid")));
            String saleTaxNo = data.getString("salertaxno");
            // 将发票的数据值填充到 数据采集的数据对象中
            DynamicObject acquisitionData = AllEleInvoiceFileHelper.getAcquisitionData(data, saleTaxNo);
            // A preview has no real invoice number or issue time yet, so a placeholder number and
            // the current time are filled in before the PDF model is built.
            acquisitionData.set("invoiceno", "00000000000000000000");
            acquisitionData.set("issuetime", new Date());

            // 生成参数
            FullDigitalEInvoice invoice = AllEleInvoiceFileHelper.createFullDigitalEInvoice(acquisitionData);
            // The test flag and the localized watermark mark the rendered document as a preview.
            invoice.setTest(true);

            invoice.setWaterMark(ResManager.loadKDString("预览", "FilePreviewHelper_1", "imc-sim-common"));

            // The tax bureau code is overridden only when the enterprise record has a non-empty
            // value; otherwise whatever createFullDigitalEInvoice set stays.
            String zgswskfjdm = epInfo.getString("zgswskfjdm");
            if (StringUtils.isNotEmpty(zgswskfjdm)) {
                invoice.setTaxBureauCode(zgswskfjdm);
            }
            // 生成pdf文档字节流
            OutputFileService service = new OutputFileService();
            byte[] buf = service.createPdf(invoice);
            // 构造参数
            buildPreviewResponse(map, buf, fileName);
        }catch (Exception e){
            String errorMessage = "发票预览失败" + e.getMessage();
            LOGGER.error(errorMessage, e);
        }

        return map;
    }

    /**
     * 封装预览响应
     */
    public void buildPreviewResponse(Map<String, Object> map, byte[] buf, String fileName) {
        // Base64 mode returns early, so no temp file, no temp-file record and no URLs are
        // produced.
        if (handleBase64Preview(map, buf)){
            return;
        }
        // 以文件名存临时文件
        String path = FileUploadUtils.getInvoiceDir("simeinvtemp") + fileName;
        // 如果文件已经存在就先删除
        FileUploadUtils.delete(path);
        // 上传文件
        String localUrl = FileUploadUtils.uploadBytes(path, fileName, buf);
        // A blank URL means the upload failed. The method then throws before recording or
        // previewing. Inside getCustomControlParam that exception is caught and logged.
        if (StringUtils.isBlank(localUrl)) {
            throw new KDBizException(ResManager.loadKDString("发票预览文件失败。", "FilePreviewHelper_0", "imc-sim-common"));
        }
        // 记录临时文件
        addTempFilePrivewRecord(fileName, path, buf);
        // The preview keys are filled only after the temp file has been stored and recorded.
        preview(map, localUrl, fileName);
    }

    /**
     * 使用base64预览
     */
    public boolean isBase64Preview(){
        // Only the configured value "99" selects Base64. Any other value, or a missing value, uses
        // the temp-file path.
        return BASE64_VIEW.equals(ImcConfigUtil.getValue("tempInvoicePreview", "previewType"));
    }

    /**
     * 使用base64预览处理
     */
    public boolean handleBase64Preview(Map<String, Object> map, byte[] buf){
        if (isBase64Preview()){
            // previewType "99" tells the front end to read pdfBase64Str instead of URLs.
            map.put("previewType", BASE64_VIEW);
            map.put("pdfBase64Str", Base64.getEncoder().encodeToString(buf));
            return true;
        }
        return false;
    }



    /**
     * 预览
     * @param map
     * @param localUrl
     */
    public void preview(Map<String, Object> map, String localUrl, String fileName) {
        // 预览参数
        Map<String, Object> previewParam = getPreviewParam();
        // previewbuttongroup chooses the viewer. The default parameter map sets it to "0".
        String previewtype = (String)previewParam.get("previewbuttongroup");
        map.put("localUrl", localUrl);
        map.put("delayTime", getDelayTime());
        map.put("previewType", previewtype);
        map.put("downloadUrl", UrlServiceUtils.getDownloadUrl(localUrl));
        map.put("url", UrlServiceUtils.getPreviewUrl(localUrl));
        map.put("fileType", "pdf");
        map.put("contextPath", UrlService.getDomainContextUrl());
        // Only WPS ("2") and OnlyOffice ("3") get extra keys; any other value keeps just the
        // common keys above.
        if (WPS_VIEW.equals(previewtype)) {
            setWpsPreviewParam(map, previewParam);
        } else if (ONLYOFFICE_VIEW.equals(previewtype)) {
            setOnlyOfficePreviewParam(fileName, map, previewParam);
        }
    }

    /**
     * 延迟时间
     * @return
     */
    private int getDelayTime() {
        // A blank config value gives 0, and an unparseable value such as "abc" also gives 0
        // through the catch.
        try {
            String delayTimeStr = ImcConfigUtil.getValue("tempInvoicePreview", "delayTime");
            delayTimeStr = StringUtils.isBlank(delayTimeStr) ? "0" : delayTimeStr;
            return Integer.parseInt(delayTimeStr);
        } catch (Exception e){
            /* 默认 0 */
            return 0;
        }
    }

    /**
     * 设置 onlyoffice 预览参数
     * @param fileName
     * @param map
     * @param previewParam
     */
    private void setOnlyOfficePreviewParam(String fileName, Map<String, Object> map, Map<String, Object> previewParam) {
        // replace removes every ".pdf" in the name, so "A1.pdf" gives the key "A1".
        map.put("fileKey", fileName.replace(".pdf", ""));
        map.put("fileName", fileName);
        map.put("onlyofficeDeployDomain", previewParam.get("onlyofficedeployaddress"));
        // The first service address is preferred, and the second is used only when the first is
        // empty.
        String onlyofficeAccessDomain = (String)previewParam.get("onlyofficeserviceaddress1");
        if (StringUtils.isEmpty(onlyofficeAccessDomain)) {
            onlyofficeAccessDomain = (String)previewParam.get("onlyofficeserviceaddress2");
        }
        map.put("onlyofficeAccessDomain", onlyofficeAccessDomain);
        if (StringUtils.isNotBlank(onlyofficeAccessDomain)) {
            while (onlyofficeAccessDomain.endsWith("/")) {
                onlyofficeAccessDomain = onlyofficeAccessDomain.substring(0, onlyofficeAccessDomain.length() - 1);
            }
        }
        map.put("customjs", onlyofficeAccessDomain + "/web-apps/apps/api/documents/api.js");
    }

    /**
     * 增加临时文件预览记录
     * @param fileName
     * @param path
     * @param buf
     */
    public void addTempFilePrivewRecord(String fileName, String path, byte[] buf){

        // Records are keyed by full path. Because one file name always maps to the same path,
        // repeated previews keep a single record that holds the first date and size.
        if (!QueryServiceHelper.exists("sim_invoice_temp_file",
                new QFilter("filefullname", "=", path).toArray())) {
            /*记录临时文件*/
            DynamicObject file = BusinessDataServiceHelper.newDynamicObject("sim_invoice_temp_file");
            file.set("filename", fileName);
            file.set("filefullname", path);
            file.set("createdate", new Date());
            file.set("creater", RequestContext.get().getUserId());
            // filesize is the byte count of the PDF.
            file.set("filesize", buf.length);
            ImcSaveServiceHelper.save(file);
        }
    }

    /**
     * 获取预览类型参数
     * @return
     */
    private Map<String, Object> getPreviewParam() {
        // Rows are ordered by upgrade time, newest first, so the most recently upgraded version is
        // seen first.
        DataSet dataSet = DB.queryDataSet("queryCosmicBosVersion", DBRoute.meta,
                "select fversion from t_bas_industry_version where fproductnumber = 'cosmic_bos' order by fupgradetime desc");

        try(DataSet rows = dataSet) {
            // The loop returns at the first row with a non-blank version. Blank rows are skipped,
            // and with no usable row the default map is returned.
            for(Iterator iterator = rows.iterator(); iterator.hasNext(); ) {
                Row row = (Row)iterator.next();
                String version = row.getString("fversion");
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("查询到当前版本为：{}", version);
                }

                if (StringUtils.isNotBlank(version)) {
                    // The major number is compared with 5, so "6.0.1" leads to getPreviewType6 and
                    // "5.0" leads to getPreviewType5.
                    if ((new BigDecimal(getFirstVersion(version))).compareTo(new BigDecimal("5")) > 0) {
                        return this.getPreviewType6();
                    }
                    return this.getPreviewType5();
                }
            }
        }

        return createDefaultPreviewParam();
    }

    /**
     * The default map holds only previewbuttongroup "0", so preview adds only the common keys.
     */
    private Map<String,Object> createDefaultPreviewParam() {
        Map<String,Object> params = new HashMap<>(4);
        params.put("previewbuttongroup",DEFAULT_VIEW);
        return params;
    }


    /**
     * 获取旧版本的预览参数
     * @return
     */
    private Map<String, Object> getPreviewType5() {
        try {
            // The public parameter previewconfig is parsed as JSON. An empty value falls through
            // to the default map.
            Object setStr = SystemParamServiceHelper.loadPublicParameterFromCache("previewconfig");
            if (!ObjectUtils.isEmpty(setStr)) {
                Map<String, Object> params = (Map)SerializationUtils.fromJsonString(setStr.toString(), Map.class);
                String previewType = (String)params.getOrDefault("previewtype", DEFAULT_VIEW);
                // previewtype is copied to previewbuttongroup so that preview reads the same key
                // for both version paths. For WPS, the dotted app keys are renamed.
                params.put("previewbuttongroup", previewType);
                if (WPS_VIEW.equals(previewType)) {
                    params.put("wpsAppId", params.remove("wps.appid"));
                    params.put("wpsAppSecret", params.remove("wps.appsecret"));
                }

                return params;
            }
        } catch (Throwable e) {
            LOGGER.error("获取5.0预览参数失败，" + e.getMessage(), e);
        }

        return createDefaultPreviewParam();
    }

    /**
     * 获取新版本的预览参数
     * @return
     */
    private Map<String, Object> getPreviewType6() {
        try {
            // The method is looked up by name at run time. If it is absent or fails, the Throwable
            // handler returns the default map.
            Method method = SystemParamServiceHelper.class.getMethod("loadPublicParametersFromCache", String.class);
            return (Map)method.invoke(SystemParamServiceHelper.class.newInstance(), "bos_fileserverconfig");
        } catch (Throwable e) {
            LOGGER.error("获取6.0预览参数失败，" + e.getMessage(), e);
            return this.createDefaultPreviewParam();
        }
    }

    /**
     * 获取主版本号
     * @param version
     * @return
     */
    private String getFirstVersion(String version) {
        // Only the part before the first dot is kept. A string made only of dots splits into an
        // empty array, and then the input is returned unchanged.
        if (StringUtils.isNotEmpty(version)) {
            String[] split = version.split("\\.");
            if (split.length >= 1) {
                version = split[0];
            }
        }

        return version;
    }

    /**
     * 新增wps预览参数
     * @param map
     * @param previewParam
     */
    private void setWpsPreviewParam(Map<String, Object> map, Map<String, Object> previewParam) {
        // wpsappid1 is the default app id. When the parsing group is "2", the id comes from
        // apppackage1 instead, and wpsv3serveraddress in previewParam is overwritten so that
        // wpsDomain below picks up the file service address.
        String wpsAppId = (String)previewParam.get("wpsappid1");
        String previewparsingbuttongroup = (String)previewParam.get("previewparsingbuttongroup");
        if ("2".equals(previewparsingbuttongroup)) {
            wpsAppId = (String)previewParam.get("apppackage1");
            previewParam.put("wpsv3serveraddress", previewParam.get("wpsfileserviceaddress1"));
        }

        map.put("wpsAppId", wpsAppId);
        map.put("accountId", RequestContext.get().getAccountId());
        // Token type "211" is used for ids that start with "SX" or are 16 characters long.
        // Otherwise parsing group "1" gives "21", any other non-blank group gives "22", and a
        // blank group sets no token type.
        if (StringUtils.isNotBlank(wpsAppId) && (wpsAppId.startsWith("SX") || wpsAppId.length() == 16)) {
            map.put("wpsTokenType", "211");
        } else {
            String wpsPreViewType = (String)previewParam.get("previewparsingbuttongroup");
            if (StringUtils.isNotBlank(wpsPreViewType)) {
                if (wpsPreViewType.equals("1")) {
                    map.put("wpsTokenType", "21");
                } else {
                    map.put("wpsTokenType", "22");
                }
            }
        }

        map.put("wpsDomain", previewParam.get("wpsv3serveraddress"));
        String customJs = ImcConfigUtil.getValue("tempInvoicePreview", "wpsCustomJs");
        if (StringUtils.isBlank(customJs)){
            customJs = RequestContext.get().getClientFullContextPath();
            if (customJs.endsWith("/")) {
                customJs = customJs.substring(0, customJs.length() - 1);
            }
            customJs = customJs + "/kingdee/imc/common/web-office-sdk-v1.1.19.umd.js";
        }

        map.put("customjs", customJs);
    }
}
