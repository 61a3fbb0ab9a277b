package kd.imc.bdm.common.constant.allele;

/**
 * 电子税局登录方式，与登录检测应答的 loginType 比较
 */
public class AllEleLonType {

    /** 免密登录 */
    public static final Integer AUTO_LOGIN = 1;
}
