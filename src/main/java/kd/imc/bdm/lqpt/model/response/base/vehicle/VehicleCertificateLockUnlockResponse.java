/*
 * Response bean for locking or unlocking a vehicle certificate, carrying any face-scan QR codes as
 * address-and-id pairs.
 */
package kd.imc.bdm.lqpt.model.response.base.vehicle;

import java.util.List;

/**
 * 机动车合格证锁定/解锁应答，需扫脸认证时带回二维码
 */
public class VehicleCertificateLockUnlockResponse {

    /** 扫脸认证二维码 */
    private List<QRCodeInfo> ewmList;

    /**
     * Returns null when no codes were set, since the field has no initial value, unlike the
     * certificate query list.
     */
    public List<QRCodeInfo> getEwmList() {
        return ewmList;
    }

    public void setEwmList(List<QRCodeInfo> ewmList) {
        this.ewmList = ewmList;
    }

    /**
     * 扫脸认证二维码
     */
    public static class QRCodeInfo {

        /** 二维码地址 */
        private String ewm;

        /** 二维码ID */
        private String ewmid;

        public String getEwm() {
            return ewm;
        }

        public void setEwm(String ewm) {
            this.ewm = ewm;
        }

        public String getEwmid() {
            return ewmid;
        }

        public void setEwmid(String ewmid) {
            this.ewmid = ewmid;
        }
    }
}
