package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 收购发票上传请求（销售方为自然人，开具时购销方互换）
 */
public class ElectInvoiceUploadPurchaseRequest extends ElectInvoiceUploadRequest {
}
