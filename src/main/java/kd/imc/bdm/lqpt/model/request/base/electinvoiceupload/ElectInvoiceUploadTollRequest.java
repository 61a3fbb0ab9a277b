package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 通行费（E08）发票上传请求，通行信息在明细行
 */
public class ElectInvoiceUploadTollRequest extends ElectInvoiceUploadRequest {
}
