/*
 * Carries the taxpayer basic info reply, with jcxx holding the registration sequence number and
 * the risk taxpayer flag. toString serializes the whole object to JSON for display.
 */
package kd.imc.bdm.lqpt.model.response.base;

import com.alibaba.fastjson.JSON;

/**
 * 纳税人基本信息查询应答
 */
public class TaxpayerBaseResponse {

    /** 基础信息 */
    private Jcxx jcxx;

    /**
     * Uses fastjson. With its default settings null fields are left out, so a reply without jcxx
     * prints as {}.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public Jcxx getJcxx() {
        return jcxx;
    }

    public void setJcxx(Jcxx jcxx) {
        this.jcxx = jcxx;
    }

    /**
     * 纳税人基础信息
     */
    public static class Jcxx {

        /** 登记序号 */
        private String djxh;

        public String getDjxh() {
            return djxh;
        }

        public void setDjxh(String djxh) {
            this.djxh = djxh;
        }

        /** 风险纳税人标志（Y 是） */
        private String fxnsrbz;

        public String getFxnsrbz() {
            return fxnsrbz;
        }

        /**
         * A plain string. Only "Y" is documented as yes, so a check should compare with "Y" and
         * not test for non-empty.
         */
        public void setFxnsrbz(String fxnsrbz) {
            this.fxnsrbz = fxnsrbz;
        }
    }
}
