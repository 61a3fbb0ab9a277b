/*
 * Uploads an invoice file by handing it to a separately configured microservice rather than
 * sending the bytes itself. The constructor keeps a comma-separated call spec. upload splits that
 * spec and passes the local path, file type and file name in a map. It returns the service's
 * remote URL paired with null. If the spec has fewer than four segments or the call throws, it
 * returns a pair of two empty strings.
 */
package kd.imc.sim.common.service.file;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 发票文件上传服务
 */
public class InvoiceFileUploadOtherService extends InvoiceFileUploadService {

    private static final Log log = LogFactory.getLog(InvoiceFileUploadOtherService.class);

    private String service;

    public InvoiceFileUploadOtherService(String service) {
        this.service = service;
    }

    @Override
    public Pair<String,String> upload(byte[] fileBytes, String localUrl, String orgTaxNo, String type, String fileName,boolean testFlag,String remoteUrl) {
        try {
        	// 配置格式：逗号分隔的四段微服务调用参数
            String[] configVal = this.service.split(",");
            // Only the first four segments are used as the dispatch arguments, so a spec like
            // "a,b,c,d,e" still works; a three-segment spec skips the call entirely.
            if (configVal.length >= 4) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("filePath",localUrl);
                map.put("fileType",type);
                map.put("fileName",fileName);
                @SuppressWarnings("unchecked")
                Map<String,Object> result = (Map<String, Object>) DispatchServiceHelper.invokeService(configVal[0], configVal[1], configVal[2], configVal[3], map);
               // If the result map has no "remoteUrl" key, the left side is null rather than an
               // empty string.
               return Pair.of((String) result.get("remoteUrl"),null);
            }
        } catch (Exception e) {
             log.error(String.format("调用发票文件上传服务失败[%s]，企业税号[%s]，发票数据[%s]", this.service,orgTaxNo,fileName), e);
        }

        return Pair.of("","") ;
    }
}
