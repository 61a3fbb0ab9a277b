/*
 * Totals blue and red invoice counts, amounts and tax for one tax number and returns them as a
 * SummaryAmount. Three queries feed the same six running totals. The first takes ordinary invoices
 * where the number is the seller and the special type is outside the reverse set. The second takes
 * invoices where the number is the buyer and the special type is in that set. The third takes
 * vehicle invoices where the number is the seller. Each query is also combined with the caller's
 * summaryQfilter, so the caller decides the scope, such as a period.
 */
package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.sim.common.dto.summary.SummaryAmount;

public class SimLqptSummaryService {

    /**
     * Special types that are counted from the buyer side instead of the seller side. The first
     * query excludes them and the second takes only them, so a row of one of these types counts
     * only when the tax number is the buyer.
     */
    private static final String[] REVERSE_SPECIAL_TYPE = {"02","E33"};

    /**
     * 处理一个税号的数据
     *
     * @param epInfo
     * @param summaryQfilter
     * @return
     */
    public SummaryAmount summaryOneTaxNo(DynamicObject epInfo, QFilter summaryQfilter) {
        // Reads the tax number from the number field of epInfo; every query below matches on this
        // value.
        String taxNo = epInfo.getString("number");

        int blueNum = 0;
        int redNum = 0;
        BigDecimal blueAmount = BigDecimal.ZERO;
        BigDecimal blueTax = BigDecimal.ZERO;
        BigDecimal redAmount = BigDecimal.ZERO;
        BigDecimal redTax = BigDecimal.ZERO;

        // 普票
        QFilter qFilter = new QFilter("salertaxno", "=", taxNo)
                .and("specialtype", "not in", REVERSE_SPECIAL_TYPE);
        // The query key is the class's string form plus the tax number. The later queries add
        // suffixes so each DataSet gets its own key. Both filters in the array must hold for a row
        // to be returned.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                SimLqptSummaryService.class + taxNo
                , "sim_vatinvoice", String.join(",", "invoiceamount", "totaltax")
                , new QFilter[]{qFilter, summaryQfilter}
                , null
        )) {
            if (!dataSet.isEmpty()) {
                for (Row row : dataSet) {
                    // Each value is rounded to two places half-up before it is added, so the
                    // totals are sums of two-place values; for example, 100.005 becomes 100.01.
                    // Both columns must be non-null for setScale to be callable.
                    BigDecimal invoiceAmount = row.getBigDecimal("invoiceamount").setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalTax = row.getBigDecimal("totaltax").setScale(2, RoundingMode.HALF_UP);
                    // An amount of exactly zero falls into the red branch, so a zero-amount
                    // invoice raises redNum. Red amounts and taxes are added with their sign, so
                    // negative red rows leave redAmount and redTax negative.
                    if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {//蓝票
                        blueNum += 1;
                        blueAmount = blueAmount.add(invoiceAmount);
                        blueTax = blueTax.add(totalTax);
                    } else {
                        redNum += 1;
                        redAmount = redAmount.add(invoiceAmount);
                        redTax = redTax.add(totalTax);
                    }
                }
            }
        }
        // 普票-反向
        qFilter = new QFilter("buyertaxno", "=", taxNo)
                .and("specialtype", "in", REVERSE_SPECIAL_TYPE);
        // This is the reverse pass: the tax number must now be the buyer. Its rows go into the
        // same totals as the first pass.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                SimLqptSummaryService.class + taxNo + "reverse"
                , "sim_vatinvoice", String.join(",", "invoiceamount", "totaltax")
                , new QFilter[]{qFilter, summaryQfilter}
                , null
        )) {
            if (!dataSet.isEmpty()) {
                for (Row row : dataSet) {
                    BigDecimal invoiceAmount = row.getBigDecimal("invoiceamount").setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalTax = row.getBigDecimal("totaltax").setScale(2, RoundingMode.HALF_UP);
                    if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {//蓝票
                        blueNum += 1;
                        blueAmount = blueAmount.add(invoiceAmount);
                        blueTax = blueTax.add(totalTax);
                    } else {
                        redNum += 1;
                        redAmount = redAmount.add(invoiceAmount);
                        redTax = redTax.add(totalTax);
                    }
                }
            }
        }


        // 机动车发票
        QFilter vehicleSaleQFilter = new QFilter("salertaxno", "=", taxNo);
        // Vehicle invoices come from a separate table and are matched by seller only, with no
        // special-type condition.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                SimLqptSummaryService.class + taxNo + "vehiclesale"
                , "sim_vatinvoice_vehicles", String.join(",", "invoiceamount", "totaltax")
                , new QFilter[]{vehicleSaleQFilter, summaryQfilter}
                , null
        )) {
            if (!dataSet.isEmpty()) {
                for (Row row : dataSet) {
                    BigDecimal invoiceAmount = row.getBigDecimal("invoiceamount").setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalTax = row.getBigDecimal("totaltax").setScale(2, RoundingMode.HALF_UP);
                    if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {//蓝票
                        blueNum += 1;
                        blueAmount = blueAmount.add(invoiceAmount);
                        blueTax = blueTax.add(totalTax);
                    } else {
                        redNum += 1;
                        redAmount = redAmount.add(invoiceAmount);
                        redTax = redTax.add(totalTax);
                    }
                }
            }
        }

        // When no row matches in any query, both counts are 0 and all four sums are
        // BigDecimal.ZERO.
        SummaryAmount summaryAmount = new SummaryAmount();
        summaryAmount.setBlueNum(blueNum);
        summaryAmount.setBlueAmount(blueAmount);
        summaryAmount.setBlueTax(blueTax);
        summaryAmount.setRedNum(redNum);
        summaryAmount.setRedAmount(redAmount);
        summaryAmount.setRedTax(redTax);
        return summaryAmount;
    }
}
