package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 金银首饰（E26、E27）发票上传请求
 */
public class ElectInvoiceUploadGoldSilverJewelryRequest extends ElectInvoiceUploadRequest {
}
