/*
 * Builds a request that locks or unlocks vehicle certificates against one invoice. It carries the
 * business type and serial, invoice kind, number and date, the drawer and that person's identity
 * document, seller and buyer identities, the natural person fields used when the buyer is an
 * individual, and a list of per-vehicle detail lines. The constructor binds
 * VehicleCertificateLockUnlockResponse as the reply type. Every field starts null, and the class
 * checks none of them.
 */
package kd.imc.bdm.lqpt.model.request.base.vehicle;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.vehicle.VehicleCertificateLockUnlockResponse;

/**
 * 机动车合格证锁定/解锁请求
 */
public class VehicleCertificateLockUnlockRequest extends LqptRequest {

    /** 业务类型代码（锁定/解锁） */
    private String ywlxDm;

    /** 业务流水号 */
    private String ywlsh;

    /** 二维码ID（扫脸认证后重试时传入） */
    private String ewmid;

    /** 发票票种 */
    private String fppz;

    /** 发票号码 */
    private String fphm;

    /** 发票开票日期 */
    private String fpkprq;

    /** 开票人 */
    private String kpr;

    /** 开票人证件类型 */
    private String kprzjlx;

    /** 开票人证件号码 */
    private String kprzjhm;

    /** 销售方登记序号 */
    private String xsfdjxh;

    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;

    /** 销售方名称 */
    private String xsfmc;

    /** 购买方自然人标志 */
    private String gmfzrrbz;

    /** 购买方纳税人识别号 */
    private String gmfnsrsbh;

    /** 购买方名称 */
    private String gmfmc;

    /** 自然人证件类型代码 */
    private String zrrzjlxDm;

    /** 自然人证件号码 */
    private String zrrzjhm;

    /** 自然人国籍（地区）代码 */
    private String zrrgjDm;

    /** 发票明细 */
    private List<VehicleInvoiceDetail> fpmxList;

    public VehicleCertificateLockUnlockRequest() {
        super("LOCK_UNLOCK_VEHICLE_CERTIFICATE", VehicleCertificateLockUnlockResponse.class);
    }

    public String getYwlxDm() {
        return ywlxDm;
    }

    /**
     * The same request class serves both locking and unlocking. This code alone selects the
     * operation, so it must be set on every request.
     */
    public void setYwlxDm(String ywlxDm) {
        this.ywlxDm = ywlxDm;
    }

    public String getYwlsh() {
        return ywlsh;
    }

    /**
     * Stored as given. This class never generates a serial number.
     */
    public void setYwlsh(String ywlsh) {
        this.ywlsh = ywlsh;
    }

    public String getEwmid() {
        return ewmid;
    }

    /**
     * According to the field's own comment it is filled only on a retry, so a first attempt leaves
     * it null.
     */
    public void setEwmid(String ewmid) {
        this.ewmid = ewmid;
    }

    public String getFppz() {
        return fppz;
    }

    public void setFppz(String fppz) {
        this.fppz = fppz;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    /**
     * The invoice date is a plain String with no format annotation, unlike the Date fields of the
     * red confirmation request, so the caller supplies the final text.
     */
    public String getFpkprq() {
        return fpkprq;
    }

    public void setFpkprq(String fpkprq) {
        this.fpkprq = fpkprq;
    }

    public String getKpr() {
        return kpr;
    }

    public void setKpr(String kpr) {
        this.kpr = kpr;
    }

    public String getKprzjlx() {
        return kprzjlx;
    }

    public void setKprzjlx(String kprzjlx) {
        this.kprzjlx = kprzjlx;
    }

    public String getKprzjhm() {
        return kprzjhm;
    }

    public void setKprzjhm(String kprzjhm) {
        this.kprzjhm = kprzjhm;
    }

    public String getXsfdjxh() {
        return xsfdjxh;
    }

    public void setXsfdjxh(String xsfdjxh) {
        this.xsfdjxh = xsfdjxh;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getGmfzrrbz() {
        return gmfzrrbz;
    }

    /**
     * The buyer natural person flag decides which buyer fields matter: the tax number and name, or
     * the zrr identity fields below. Nothing here enforces that choice.
     */
    public void setGmfzrrbz(String gmfzrrbz) {
        this.gmfzrrbz = gmfzrrbz;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getZrrzjlxDm() {
        return zrrzjlxDm;
    }

    /**
     * This field, zrrzjhm and zrrgjDm describe an individual buyer and are set together. They are
     * independent of the drawer identity in kprzjlx and kprzjhm.
     */
    public void setZrrzjlxDm(String zrrzjlxDm) {
        this.zrrzjlxDm = zrrzjlxDm;
    }

    public String getZrrzjhm() {
        return zrrzjhm;
    }

    public void setZrrzjhm(String zrrzjhm) {
        this.zrrzjhm = zrrzjhm;
    }

    public String getZrrgjDm() {
        return zrrgjDm;
    }

    public void setZrrgjDm(String zrrgjDm) {
        this.zrrgjDm = zrrgjDm;
    }

    public List<VehicleInvoiceDetail> getFpmxList() {
        return fpmxList;
    }

    /**
     * One detail line per vehicle. The list reference is stored as given, and a null list stays
     * null.
     */
    public void setFpmxList(List<VehicleInvoiceDetail> fpmxList) {
        this.fpmxList = fpmxList;
    }

    /**
     * 机动车发票明细
     */
    public static class VehicleInvoiceDetail {

        /** 车辆识别代号 */
        private String clsbdh;

        /** 机动车合格证车辆识别代号UUID */
        private String jdctzclsbdhuuid;

        /** 单价 */
        private String dj;

        /** 不含税金额 */
        private String bhsje;

        public String getClsbdh() {
            return clsbdh;
        }

        /**
         * The same identification number that QueryVehicleCertificateInfoRequest looks up, held
         * here for each vehicle on the invoice.
         */
        public void setClsbdh(String clsbdh) {
            this.clsbdh = clsbdh;
        }

        public String getJdctzclsbdhuuid() {
            return jdctzclsbdhuuid;
        }

        /**
         * The UUID of the certificate's identification number record, kept beside clsbdh, which is
         * the plain number.
         */
        public void setJdctzclsbdhuuid(String jdctzclsbdhuuid) {
            this.jdctzclsbdhuuid = jdctzclsbdhuuid;
        }

        public String getDj() {
            return dj;
        }

        /**
         * The unit price is a String, not a BigDecimal, so the caller fixes its decimal text and
         * no arithmetic happens here.
         */
        public void setDj(String dj) {
            this.dj = dj;
        }

        public String getBhsje() {
            return bhsje;
        }

        /**
         * The amount excluding tax is also a String. This class never checks it against dj.
         */
        public void setBhsje(String bhsje) {
            this.bhsje = bhsje;
        }
    }
}
