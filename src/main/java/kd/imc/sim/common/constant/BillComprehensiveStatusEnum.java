/*
 * Declares the two-digit tax status codes of the new invoice kinds as interface constants. It also
 * groups the statuses accepted by the second negative-invoice page into an immutable set that
 * includes the empty string, so a blank status passes a membership check as well.
 */
package kd.imc.sim.common.constant;

import com.google.common.collect.ImmutableSet;

/**
 * Description: 新票面票种的税务状态
 */
public interface BillComprehensiveStatusEnum {
     /**
      * The values are strings, so the leading zero is part of the code: a set lookup for "1" would
      * not match STATUS_01.
      */
     String STATUS_00 = "00";
     String STATUS_11 = "11";
     String STATUS_12 = "12";
     String STATUS_01 = "01";
     String STATUS_02 = "02";
     String STATUS_08 = "08";
     String STATUS_09 = "09";
     String STATUS_21 = "21";
     String STATUS_22 = "22";
     String STATUS_23 = "23";
     String STATUS_24 = "24";
     String STATUS_31 = "31";
     String STATUS_32 = "32";
     String STATUS_33 = "33";
     String STATUS_34 = "34";
     String STATUS_35 = "35";
     String STATUS_36 = "36";
     String STATUS_37 = "37";
     String STATUS_38 = "38";
     String STATUS_39 = "39";
     String STATUS_40 = "40";
     String STATUS_41 = "41";
     String STATUS_42 = "42";
    //二次负数页面适用的状态（含空状态）
    ImmutableSet<String> SECOND_NEGATIVE_PAGE_STATUS = ImmutableSet.of("", STATUS_01, STATUS_32, STATUS_33, STATUS_34, STATUS_36, STATUS_39, STATUS_40, STATUS_41, STATUS_42);
}
