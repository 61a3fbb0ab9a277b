package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 稀土（E02）发票上传请求
 */
public class ElectInvoiceUploadRareEarthRequest extends ElectInvoiceUploadRequest {
}
