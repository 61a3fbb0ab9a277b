/*
 * Response bean for a vehicle conformity certificate query, holding a list of certificate entries.
 * Each entry carries the certificate's UUID, the manufacture date, a Y/N flag for whether a
 * vehicle invoice may be issued, and the reason when it may not. The list starts empty, so reading
 * a response in which nothing was set needs no null check.
 */
package kd.imc.bdm.lqpt.model.response.base.vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * 机动车合格证信息查询应答
 */
public class QueryVehicleCertificateInfoResponse {

    /** 合格证信息，未返回时为空列表 */
    private List<VehicleCertificateInfo> clsbdhList = new ArrayList<>();

    /**
     * Returns the empty list the field starts with unless a setter has replaced it.
     */
    public List<VehicleCertificateInfo> getClsbdhList() {
        return clsbdhList;
    }

    /**
     * Replaces the list as given, so passing null here leaves null for later readers despite the
     * empty default.
     */
    public void setClsbdhList(List<VehicleCertificateInfo> clsbdhList) {
        this.clsbdhList = clsbdhList;
    }

    /**
     * 机动车合格证信息
     */
    public static class VehicleCertificateInfo {

        /** 机动车合格证车辆识别代号UUID */
        private String jdctzclsbdhuuid;

        /** 车辆制造日期 */
        private String clzzrq;

        /** 可开具机动车发票标志（Y/N） */
        private String kkjjdcfpbz;

        /** 不可开具机动车发票原因描述 */
        private String bkkjjdcfpyyms;

        public String getJdctzclsbdhuuid() {
            return jdctzclsbdhuuid;
        }

        public void setJdctzclsbdhuuid(String jdctzclsbdhuuid) {
            this.jdctzclsbdhuuid = jdctzclsbdhuuid;
        }

        public String getClzzrq() {
            return clzzrq;
        }

        public void setClzzrq(String clzzrq) {
            this.clzzrq = clzzrq;
        }

        /**
         * Returns the flag as text, Y or N, rather than a boolean, so callers compare strings, and
         * the reason is only meaningful when it is not Y.
         */
        public String getKkjjdcfpbz() {
            return kkjjdcfpbz;
        }

        public void setKkjjdcfpbz(String kkjjdcfpbz) {
            this.kkjjdcfpbz = kkjjdcfpbz;
        }

        public String getBkkjjdcfpyyms() {
            return bkkjjdcfpyyms;
        }

        public void setBkkjjdcfpyyms(String bkkjjdcfpyyms) {
            this.bkkjjdcfpyyms = bkkjjdcfpyyms;
        }
    }
}
