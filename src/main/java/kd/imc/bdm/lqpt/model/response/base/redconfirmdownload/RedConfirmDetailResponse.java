/*
 * Response bean for one red confirmation's detail, holding only the red invoice's number and issue
 * date as the platform's text; both stay null until set.
 */
package kd.imc.bdm.lqpt.model.response.base.redconfirmdownload;

/**
 * 红字确认单明细查询应答
 */
public class RedConfirmDetailResponse {

    /** 红字发票号码，已开具红票时有值 */
    private String hzfphm;

    /** 红字发票开票日期 */
    private String hzkprq;

    public String getHzfphm() {
        return hzfphm;
    }

    public void setHzfphm(String hzfphm) {
        this.hzfphm = hzfphm;
    }

    public String getHzkprq() {
        return hzkprq;
    }

    public void setHzkprq(String hzkprq) {
        this.hzkprq = hzkprq;
    }
}
