package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 机动车（E14）发票上传请求，车辆识别代号在明细行
 */
public class ElectInvoiceUploadVehicleSpecialRequest extends ElectInvoiceUploadRequest {
}
