/*
 * Builds the platform's red confirmation download request from a caller's query DTO and company
 * info, sends it through LqptService with a bounded retry, and maps the reply into an
 * AllEleResponseListDTO. downloadRedConfirmHeadFromLqWithErrorCode calls formatLqRequest first,
 * then retries, then converts each returned head item. queryRedConfirmDetailByLqWithErrorCode runs
 * the same retry on a detail request the caller has already built. Failures come back through
 * errcode and description, though the detail query has no catch around the send.
 */
package kd.imc.sim.common.helper.redconfirm;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.request.base.redconfirmdownload.RedConfirmDetailRequest;
import kd.imc.bdm.lqpt.model.request.base.redconfirmdownload.RedConfirmDownloadHeadRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDetailResponse;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDownloadHeadItem;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDownloadHeadResponse;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadResponseDTO;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;

import org.apache.commons.lang3.StringUtils;

/**
 * 红字确认单下载助手类，对接下载涉及到的参数处理
 *
 */
public class RedConfirmDownloadHelper {

    private static final Log logger = LogFactory.getLog(RedConfirmDownloadHelper.class);

    /**
     * 格式化下载乐企请求
     *
     * @param requestDTO 下载详细请求信息
     * @param saleInfo   企业信息
     * @return 乐企请求
     */
    public static RedConfirmDownloadHeadRequest formatLqRequest(AllEleRedConfirmDownLoadRequestDTO requestDTO, SaleInfo saleInfo) {
        RedConfirmDownloadHeadRequest lqRequest = new RedConfirmDownloadHeadRequest();
        // The requesting taxpayer is always the company from saleInfo, whichever side it plays in
        // the document.
        lqRequest.setNsrsbh(saleInfo.getSaleTaxNo());
        // 根据当前企业身份，填写对应购销信息
        if (StringUtils.equals(requestDTO.getIdentity(), "1")) {
            // Identity "1" puts the company in the gmf fields and the counterparty in the xsf
            // fields with yhjslx "1". Any other value, null included, takes the else branch, which
            // swaps them and sends yhjslx "0".
            lqRequest.setYhjslx("1");
            lqRequest.setGmfmc(saleInfo.getSaleName());
            lqRequest.setGmfnsrsbh(saleInfo.getSaleTaxNo());
            lqRequest.setXsfmc(requestDTO.getOtherSideName());
            lqRequest.setXsfnsrsbh(requestDTO.getOtherSideTaxNo());
        } else {
            lqRequest.setYhjslx("0");
            lqRequest.setXsfmc(saleInfo.getSaleName());
            lqRequest.setXsfnsrsbh(saleInfo.getSaleTaxNo());
            lqRequest.setGmfmc(requestDTO.getOtherSideName());
            lqRequest.setGmfnsrsbh(requestDTO.getOtherSideTaxNo());
        }
        lqRequest.setHzqrxxztDm(requestDTO.getRedConfirmBillStatus());
        // 开始时间
        if (StringUtils.isNotEmpty(requestDTO.getStartDate())) {
            // Empty or null dates leave lrrqq and lrrqz unset, so the range is open on that side.
            // Non-empty ones are normalised through DateUtils.handleDate.
            lqRequest.setLrrqq(DateUtils.handleDate(requestDTO.getStartDate()));
        }
        // 结束时间
        if (StringUtils.isNotEmpty(requestDTO.getEndDate())) {
            lqRequest.setLrrqz(DateUtils.handleDate(requestDTO.getEndDate()));
        }
        // 原蓝字发票代码
        lqRequest.setLzfpdm(requestDTO.getOriginalInvoiceCode());
        // 原蓝字发票号码
        lqRequest.setLzfphm(requestDTO.getOriginalInvoiceNo());
        // 对应税局红字确认单编号
        lqRequest.setHzfpxxqrdbh(requestDTO.getRedConfirmBillNo());
        // Page number and size are copied unchanged, with no default or bound applied here.
        lqRequest.setPageNumber(requestDTO.getPage());
        lqRequest.setPageSize(requestDTO.getPageSize());
        return lqRequest;
    }

    /**
     * 从乐企接口下载红字确认单，返回乐企错误码
     *
     * @param request 请求信息
     * @param saleInfo  企业信息
     * @return 红字确认单
     */
    public static AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> downloadRedConfirmHeadFromLqWithErrorCode(
            AllEleRedConfirmDownLoadRequestDTO request, SaleInfo saleInfo) {
        // The result starts as SUCCESS and is overwritten only on a failed reply or an exception,
        // so callers must check errcode rather than data alone.
        AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> responseListDTO = new AllEleResponseListDTO<>();
        responseListDTO.setErrcode(ErrorType.SUCCESS.getCode());
        RedConfirmDownloadHeadRequest lqRequest = formatLqRequest(request, saleInfo);

        // 获取接口，并调用下载红字确认单接口
        try {
            LqptResponse response = new LqptResponse();
            // The loop sends at most 15 times. A failed reply is retried after a 5000 ms sleep
            // only when its errcode is "69SE0009" or occurs in the bdm_lqpt retry_errcode config
            // value, and that value is reread on every attempt. Any other reply, success included,
            // ends the loop. The sleep also follows a 15th failure, so the worst case waits about
            // 75 s, and after the loop response holds the last reply.
            LqptService lqptService = new LqptService();
            // 重试最多15次，在调用成功、或次数截止时终止循环，两次间隔5s
            for (int i = 0; i < 15; i++) {
                try {
                    response = lqptService.send(lqRequest);
                    String lqptRetryErrcode = ImcConfigUtil.getValue("bdm_lqpt", "retry_errcode");
                    lqptRetryErrcode = null == lqptRetryErrcode ? "" : lqptRetryErrcode;
                    // contains is a substring test: with retry_errcode set to "A01,B02", errcode
                    // "A01" retries, and so would "01".
                    if (!response.success() && ("69SE0009".equals(response.getErrcode()) || lqptRetryErrcode.contains(response.getErrcode()))) {
                        // An interrupt during this sleep is swallowed, and the loop moves on to
                        // the next attempt.
                        Thread.sleep(5000);
                    } else {
                        break;
                    }
                } catch (InterruptedException ignored) {
                }
            }

            if (response.success()) {
                // The cast relies on LqptService returning a RedConfirmDownloadHeadResponse for
                // this request type. A ClassCastException would land in the outer catch.
                RedConfirmDownloadHeadResponse lqResponse = (RedConfirmDownloadHeadResponse) response.getData();
                logger.info("\u4e50\u4f01\u8fd4\u56de\u67e5\u8be2\u7684\u7ea2\u5b57\u786e\u8ba4\u5355\u4fe1\u606f\u4e3a\uff1a{}", JSON.toJSONString(lqResponse));
                List<RedConfirmDownloadHeadItem> lqList = lqResponse.getList();
                // A null or empty list still counts as success but yields an empty data list, with
                // page number, size and total left unset.
                if (lqList != null && !lqList.isEmpty()) {
                    List<AllEleRedConfirmDownLoadResponseDTO> downloadList = new ArrayList<>(lqList.size());
                    // 组装下载后返回的发票信息，遍历乐企返回的红字信息
                    lqList.forEach(head -> {
                        AllEleRedConfirmDownLoadResponseDTO downloadInvoice = new AllEleRedConfirmDownLoadResponseDTO();
                        // 销方信息
                        downloadInvoice.setSalerTaxNo(head.getXsfnsrsbh());
                        downloadInvoice.setSalerName(head.getXsfmc());
                        // 红字确认单信息
                        downloadInvoice.setGovRedConfirmBillUuid(head.getUuid());
                        downloadInvoice.setRedConfirmBillNo(head.getHzfpxxqrdbh());
                        downloadInvoice.setRedConfirmBillStatus(head.getHzqrxxztDm());
                        downloadInvoice.setEnterIdentity(head.getLrfsf());
                        // 关联蓝字发票信息
                        downloadInvoice.setRedInvoiceNo(head.getHzfphm());
                        downloadInvoice.setRedConfirmEnterDate(head.getLrrq());  //录入日期
                        downloadInvoice.setBlueInvoiceDate(head.getLzkprq());  //蓝字开票日期
                        downloadInvoice.setRedInvoiceDate(head.getHzkprq());  //红字开票日期
                        downloadInvoice.setConfirmDate(head.getQrrq());  //确认日期
                        //原蓝票特定要素类型
                        if (StringUtils.isNotBlank(head.getLzfpTdyslxDm())) {
                            // A blank lzfpTdyslxDm leaves both special type fields unset.
                            // Otherwise the platform code is translated through
                            // InvoiceSpecialTypeEnum, and the result is written as both the
                            // current and the original special type.
                            String specialType = InvoiceSpecialType.InvoiceSpecialTypeEnum.getCodeByLqCode(head.getLzfpTdyslxDm());
                            downloadInvoice.setSpecialType(specialType);
                            downloadInvoice.setOriginalSpecialType(specialType);
                        }
                        downloadList.add(downloadInvoice);
                    });
                    // Paging values come from the platform reply, not from the request.
                    responseListDTO.setPageNo(lqResponse.getPageNumber());
                    responseListDTO.setPageSize(lqResponse.getPageSize());
                    responseListDTO.setTotalElement(lqResponse.getTotal());
                    responseListDTO.setData(downloadList);
                } else {
                    responseListDTO.setData(new ArrayList<>(1));
                }
            } else {
                responseListDTO.setErrcode(response.getErrcode());
                responseListDTO.setDescription(response.getDescription());
            }
            return responseListDTO;
        } catch (Exception e) {
            // Any exception from building, sending, casting or mapping becomes
            // ApiErrCodeEnum.ERROR, with the exception message as the description.
            responseListDTO.setErrcode(ApiErrCodeEnum.ERROR.getCode());
            responseListDTO.setDescription(e.getMessage());
            return responseListDTO;
        }
    }


    /**
     * 通过乐企接口查询红字确认单具体详情
     *
     * @param request 请求信息
     * @return 红字确认单详情
     */
    public static AllEleResponseListDTO<RedConfirmDetailResponse> queryRedConfirmDetailByLqWithErrorCode(RedConfirmDetailRequest request) {
        LqptResponse response = new LqptResponse();
        LqptService lqptService = new LqptService();
        // The retry rule matches the head download: up to 15 sends, with a 5000 ms sleep only for
        // "69SE0009" or codes contained in retry_errcode, and each attempt logs the config value
        // and the outcome. An exception from send is not caught and leaves this method.
        for (int i = 0; i < 15; i++) {
            try {
                response = lqptService.send(request);
                String lqptRetryErrcode = ImcConfigUtil.getValue("bdm_lqpt", "retry_errcode");
                lqptRetryErrcode = null == lqptRetryErrcode ? "" : lqptRetryErrcode;
                logger.info("retry_errcode:" + lqptRetryErrcode + "response.success():" + response.success() + ";response.getErrcode():" + response.getErrcode());
                if (!response.success() && ("69SE0009".equals(response.getErrcode()) || lqptRetryErrcode.contains(response.getErrcode()))) {
                    Thread.sleep(5000);
                } else {
                    break;
                }
            } catch (InterruptedException ignored) {
            }
        }
        AllEleResponseListDTO<RedConfirmDetailResponse> responseListDTO = new AllEleResponseListDTO<>();
        responseListDTO.setErrcode(ErrorType.SUCCESS.getCode());
        // On success the single detail object is wrapped in a one-element list to fit the
        // list-shaped DTO, and a null data is added as is.
        if (response.success()) {
            RedConfirmDetailResponse data = (RedConfirmDetailResponse) response.getData();
            logger.info("\u4e50\u4f01\u8fd4\u56de\u67e5\u8be2\u7684\u7ea2\u5b57\u786e\u8ba4\u5355\u4fe1\u606f\u4e3a\uff1a{}", JSON.toJSONString(data));

            List<RedConfirmDetailResponse> detailResponses = new ArrayList<>(1);
            detailResponses.add(data);
            responseListDTO.setData(detailResponses);
            return responseListDTO;
        } else {
            // On failure data stays unset, and the platform errcode and description are returned
            // unchanged.
            responseListDTO.setErrcode(response.getErrcode());
            responseListDTO.setDescription(response.getDescription());
            return responseListDTO;
        }
    }

}
