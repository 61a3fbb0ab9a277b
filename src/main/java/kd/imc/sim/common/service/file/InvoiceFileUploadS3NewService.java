/*
 * Uploads invoice file bytes to the cloud document store behind AwsFpyService and returns the
 * stored file URL together with an optional preview URL. It first reads client credentials from
 * the "dim_imc_config_fpy" config and exchanges them for an access token. A non-blank remoteUrl
 * updates the file already stored at that URL; otherwise a new file is uploaded. Any failure is
 * logged and yields a pair of empty strings.
 */
package kd.imc.sim.common.service.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.service.AwsFpyService;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * aws S3
 */
public class InvoiceFileUploadS3NewService  extends InvoiceFileUploadService {

    private static final Log log = LogFactory.getLog(InvoiceFileUploadS3NewService.class);

    @Override
    public Pair<String,String> upload(byte[] fileBytes, String localUrl, String orgTaxNo, String type, String fileName,boolean testFlag,String remoteUrl) {
        try {
            Map<String,String> awsConfigMap = ImcConfigUtil.getValue("dim_imc_config_fpy");
            
            // Each lookup tries the short key first, then the prefixed key, so either naming in
            // the config map is accepted.
            String clientId = ImcConfigUtil.getValue(awsConfigMap, new String[]{"clientid", "dim_imc_config_fpy_clientid"});
            String clientSecret = ImcConfigUtil.getValue(awsConfigMap, new String[]{"clientsecret", "dim_imc_config_fpy_clientsecret"});
            
            AwsFpyService awsFpyService = AwsFpyService.newInstance();
            String accessToken = awsFpyService.getAccessToken(clientId,clientSecret);

            HashMap<String, String> headers = new HashMap<>(4);
            headers.put("client-platform","common");
            
            String url;
            JSONObject uploadResult;
            
            // A caller that already holds the stored URL gets an in-place update instead of a
            // second copy.
            if(StringUtils.isNotBlank(remoteUrl)) {
            	url = awsFpyService.getBaseUrl()  + "/doc/file/operation/update"
            		  + "?access_token=" + accessToken
            		  + "&encry_type=GCM";

                Map<String, String> body = new HashMap<>(10);
                body.put("clientId",clientId);
                // This is a substring test, so a name like "x.pdf.bak" also requests a snapshot.
                if(fileName.contains(".pdf")) {
                	body.put("snapshotFlag","true");
                }
                body.put("appGroup","imc");
                body.put("url",remoteUrl);
                
                uploadResult = HttpUtil.uploadFile2S3(url, awsFpyService.getProxy(), new ByteArrayInputStream(fileBytes),
                		fileName, headers, body);
                
            }else {
            	url = awsFpyService.getBaseUrl()  + "/doc/api/file/upload"
      		  			+ "?access_token=" + accessToken
      		  			+ "&encry_type=GCM";
            	
            	// The false argument is passed straight through to HttpUtil.uploadZipFile.
            	uploadResult = HttpUtil.uploadZipFile(url, awsFpyService.getProxy(), new ByteArrayInputStream(fileBytes),
            			fileName, headers, clientId,false);
            }
            
            // The request address is logged only after the upload returns, and it is cut before
            // the token parameter so the token stays out of the log.
            if(log.isInfoEnabled()) {
                // 不记录 access_token
                log.info(String.format("上传S3开始，请求地址:[%s]", StringUtils.substringBefore(url, "?access_token=")));
            }
            
            // A response without a "data" object makes json null, and the next call throws into
            // the catch below.
            JSONObject json = uploadResult.getJSONObject("data");
            
            String snapShotUrl = "";
            JSONArray snapshotPreUrls = json.getJSONArray("snapshotUrlList");
            // Only the first snapshot URL is returned. When the list is absent or empty, the right
            // side stays "".
            if (snapshotPreUrls != null && !snapshotPreUrls.isEmpty()) {
                //预览下载地址
            	snapShotUrl = snapshotPreUrls.getString(0);
            }
            return Pair.of(json.getString("originalUrl") , snapShotUrl);
        } catch (Exception e) {
            log.error(String.format("上传S3失败，企业税号[%s]，发票数据[%s]", orgTaxNo,fileName), e);
        }

        // Failures are reported only through this empty pair, never as an exception.
        return Pair.of("","") ;
    }
}
