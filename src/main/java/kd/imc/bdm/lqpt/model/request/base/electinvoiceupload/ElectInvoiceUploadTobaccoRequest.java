package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 烟草（E18）发票上传请求
 */
public class ElectInvoiceUploadTobaccoRequest extends ElectInvoiceUploadRequest {
}
