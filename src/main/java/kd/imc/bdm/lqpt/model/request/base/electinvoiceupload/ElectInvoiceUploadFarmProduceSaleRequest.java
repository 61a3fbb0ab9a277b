package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 农产品（E12）发票上传请求
 */
public class ElectInvoiceUploadFarmProduceSaleRequest extends ElectInvoiceUploadRequest {
}
