package kd.imc.sim.common.constant.table;

/**
 * 发票临时文件表常量
 */
public class SimVatInvoiceTempFileConstants {

    /**表ID：发票临时文件表*/
    public static final String TABLEID = "sim_invoice_temp_file";

    /**文件名*/
    public static final String FILENAME = "filename";

    /**文件完整名*/
    public static final String FILEFULLNAME = "filefullname";

    /**创建时间*/
    public static final String CREATEDATE = "createdate";

    /**创建人*/
    public static final String CREATER = "creater";

    /**文件在服务器上的文件名*/
    public static final String ORDERNO = "orderno";

    /**文件大小*/
    public static final String FILESIZE = "filesize";
}
