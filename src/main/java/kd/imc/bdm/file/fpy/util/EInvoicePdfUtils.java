/*
 * Turns an invoice into pages of positioned text, used alike by the PDF and OFD makers, and
 * prepares the PDF font. rows builds the printed lines as arrays of cell strings. layout splits
 * each row into equal columns, wraps each cell by the width rule, and starts a new page when a row
 * would cross the bottom margin. Text width is estimated without a font: a character above 0x2E7F
 * counts as a full em, others as half. loadFont and printable serve only the PDF side.
 */
package kd.imc.bdm.file.fpy.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.imc.bdm.file.fpy.enums.InvoiceTypeEnum;
import kd.imc.bdm.file.fpy.model.pdf.fedi.CargoTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.PassengerTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.UserCarInfo;
import kd.imc.bdm.file.fpy.model.pdf.fedi.VehicleCarInfo;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Lays out an invoice's printed content as positioned text, shared by the PDF and the OFD maker,
 * and loads the PDF font.
 */
public class EInvoicePdfUtils {

    /** Page size in points (240 mm x 140 mm). */
    public static final float PAGE_WIDTH = 680f;
    public static final float PAGE_HEIGHT = 397f;
    /**
     * Margin, sizes and line height are all in points; rows may use the band from y 28 to 397 - 28
     * = 369.
     */
    private static final float MARGIN = 28f;
    private static final float FONT_SIZE = 8f;
    private static final float LINE_HEIGHT = 11.5f;
    private static final float TITLE_SIZE = 15f;

    /**
     * CJK fonts tried for the PDF: first a font on the class path, then fonts a system package
     * installs. Without any, a Latin font is used and other characters print as "?".
     */
    private static final String CLASSPATH_FONT = "fonts/invoice-cjk.ttf";
    /**
     * Tried in this order; the first path that exists as a file is used.
     */
    private static final List<String> SYSTEM_FONTS = Arrays.asList(
            "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc",
            "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc",
            "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
            "/usr/share/fonts/truetype/arphic/uming.ttc");

    /** A piece of text placed on a page: x and y (top of the line) in points from the top left. */
    public static class TextBox {
        public final float x;
        public final float y;
        public final float size;
        public final String text;

        /**
         * The constructor is package-private, so boxes are made only inside this package, here by
         * layout.
         */
        TextBox(float x, float y, float size, String text) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.text = text;
        }
    }

    /**
     * An amount with two decimals, rounded half-up; null gives "".
     */
    public static String getPriceWithScale(BigDecimal price) {
        // For example, 12.345 gives 12.35 and 5 gives 5.00.
        return price == null ? "" : price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The title printed at the top: the invoice kind, marked when the file is a test. */
    public static String getTitle(FullDigitalEInvoice invoice) {
        return InvoiceTypeEnum.getNameByValue(invoice.getInvoiceType()) + (invoice.isTest() ? "（测试）" : "");
    }

    /**
     * The invoice laid out on pages; each page is a list of text boxes, the first page starts with
     * the title.
     */
    public static List<List<TextBox>> layout(FullDigitalEInvoice invoice) {
        List<List<TextBox>> pages = new ArrayList<>();
        List<TextBox> page = new ArrayList<>();
        pages.add(page);
        String title = getTitle(invoice);
        // The title is centred using width(title) half-ems of TITLE_SIZE / 2 points each: a title
        // of 10 CJK characters is 20 units, or 150 points, so x = (680 - 150) / 2 = 265.
        page.add(new TextBox((PAGE_WIDTH - width(title) * TITLE_SIZE / 2) / 2, MARGIN, TITLE_SIZE, title));
        // Rows start 10 points below the title: 28 + 15 + 10 = 53.
        float y = MARGIN + TITLE_SIZE + 10;
        for (String[] row : rows(invoice)) {
            // Each row splits the 624 points inside the margins into equal columns, so rows with
            // different cell counts do not line up: 3 cells get 208 points each and 8 cells get
            // 78.
            float cellWidth = (PAGE_WIDTH - 2 * MARGIN) / row.length;
            // Units are half-ems at FONT_SIZE, 4 points each, less one: 208 / 4 - 1 = 51, and for
            // 78-point cells 19 - 1 = 18, which is 9 CJK characters.
            int units = (int) (cellWidth / (FONT_SIZE / 2)) - 1;
            List<List<String>> cells = new ArrayList<>();
            int lines = 1;
            for (String cell : row) {
                List<String> wrapped = wrap(cell, units);
                cells.add(wrapped);
                // The row is as tall as its tallest cell, and an empty cell still wraps to one
                // empty line.
                lines = Math.max(lines, wrapped.size());
            }
            // A row that would end below 369 moves whole to a new page starting at the top margin;
            // a row's lines are never split across pages.
            if (y + lines * LINE_HEIGHT > PAGE_HEIGHT - MARGIN) {
                page = new ArrayList<>();
                pages.add(page);
                y = MARGIN;
            }
            for (int c = 0; c < cells.size(); c++) {
                for (int l = 0; l < cells.get(c).size(); l++) {
                    // Each wrapped line gets its own box, left-aligned in its column.
                    page.add(new TextBox(MARGIN + c * cellWidth, y + l * LINE_HEIGHT, FONT_SIZE, cells.get(c).get(l)));
                }
            }
            y += lines * LINE_HEIGHT;
        }
        return pages;
    }

    /** The printed rows: header, parties, items, totals, special details, remark and drawer. */
    private static List<String[]> rows(FullDigitalEInvoice inv) {
        List<String[]> rows = new ArrayList<>();
        // The header, buyer and seller rows are always printed; a missing value leaves only its
        // label.
        rows.add(new String[]{"发票号码：" + text(inv.getInvoiceNo()), "开票日期：" + text(inv.getIssueTime()),
                "税务机关代码：" + text(inv.getTaxBureauCode())});
        rows.add(new String[]{"购买方名称：" + text(inv.getBuyerName()), "统一社会信用代码/纳税人识别号：" + text(inv.getBuyerTaxNo())});
        rows.add(new String[]{"销售方名称：" + text(inv.getSalerName()), "统一社会信用代码/纳税人识别号：" + text(inv.getSalerTaxNo())});
        VehicleCarInfo car = inv.getVehicleCar();
        // Vehicle rows appear only when the invoice has vehicle data.
        if (car != null) {
            rows.add(new String[]{"车辆类型：" + text(car.getVehicleType()), "厂牌型号：" + text(car.getBrandModel()), "产地：" + text(car.getOrigin())});
            rows.add(new String[]{"合格证号：" + text(car.getCertificateNo()), "发动机号码：" + text(car.getEngineNo()),
                    "车辆识别代号/车架号码：" + text(car.getVehicleIdCode())});
            rows.add(new String[]{"进口证明书号：" + text(car.getImportCertificateNo()), "商检单号：" + text(car.getInspectionNo()),
                    "吨位：" + text(car.getTonnage()), "限乘人数：" + text(car.getLimitedPeople())});
        }
        UserCarInfo used = inv.getUserCar();
        if (used != null) {
            // The fourth cell shows 反向开具 only for reverse issuance and is empty otherwise.
            rows.add(new String[]{"车牌照号：" + text(used.getLicensePlate()), "厂牌型号：" + text(used.getBrandModel()),
                    "车辆识别代号/车架号码：" + text(used.getVehicleIdCode()), used.isReverseIssuance() ? "反向开具" : ""});
            // The market row and the auction row are each chosen by whether their name is set.
            if (used.getMarketName() != null) {
                rows.add(new String[]{"二手车市场：" + used.getMarketName(), "纳税人识别号：" + text(used.getMarketTaxpayerId()),
                        "地址电话：" + text(used.getMarketAddress()) + " " + text(used.getMarketPhoneNumber())});
            }
            if (used.getAuctionName() != null) {
                rows.add(new String[]{"经营拍卖单位：" + used.getAuctionName(), "纳税人识别号：" + text(used.getAuctionTaxpayerId()),
                        "地址电话：" + text(used.getAuctionAddress()) + " " + text(used.getAuctionPhoneNumber())});
            }
        }
        // The item header is printed even when there are no items.
        rows.add(new String[]{"项目名称", "规格型号", "单位", "数量", "单价", "金额", "税率/征收率", "税额"});
        if (inv.getItemList() != null) {
            for (FullDigitalEInvoiceItem item : inv.getItemList()) {
                rows.add(new String[]{text(item.getGoodsName()), text(item.getSpecModel()), text(item.getUnit()),
                        number(item.getNum()), number(item.getUnitPrice()), getPriceWithScale(item.getAmount()),
                        rate(item.getTaxRate()), getPriceWithScale(item.getTax())});
            }
        }
        // The row has eight cells so that the amount and tax totals fall under the 金额 and 税额
        // columns.
        rows.add(new String[]{"合计", "", "", "", "", "¥" + getPriceWithScale(inv.getInvoiceAmount()), "",
                "¥" + getPriceWithScale(inv.getTotalTax())});
        rows.add(new String[]{"价税合计（小写）：¥" + getPriceWithScale(inv.getTotalAmount())});
        List<CargoTransportItem> cargo = inv.getCargoTransportList();
        // The cargo and traveller tables, with their headers, appear only when their list is
        // non-empty.
        if (cargo != null && !cargo.isEmpty()) {
            rows.add(new String[]{"运输工具种类", "运输工具牌号", "起运地", "到达地", "运输货物名称"});
            for (CargoTransportItem c : cargo) {
                rows.add(new String[]{text(c.getTransportType()), text(c.getLicensePlate()), text(c.getStartPlace()),
                        text(c.getEndPlace()), text(c.getTransportGoods())});
            }
        }
        List<PassengerTransportItem> travelers = inv.getTravelerList();
        if (travelers != null && !travelers.isEmpty()) {
            rows.add(new String[]{"出行人", "证件类型", "证件号码", "出行日期", "出发地", "到达地", "等级", "交通工具类型"});
            for (PassengerTransportItem t : travelers) {
                rows.add(new String[]{text(t.getTraveler()), text(t.getCardType()), text(t.getCardNo()), text(t.getTravelDate()),
                        text(t.getStartPlace()), text(t.getEndPlace()), text(t.getSeatClass()), text(t.getTransportType())});
            }
        }
        String remark = text(inv.getRemark());
        // A null remark gives one empty line, so the 备注： label is always printed. Both \r\n and \n
        // split lines, and each later line becomes its own full-width row without the label.
        String[] remarkLines = remark.split("\\r?\\n");
        for (int i = 0; i < remarkLines.length; i++) {
            rows.add(new String[]{(i == 0 ? "备注：" : "") + remarkLines[i]});
        }
        rows.add(new String[]{"开票人：" + text(inv.getDrawer())});
        return rows;
    }

    /** Width of a text in half-em units: a CJK character counts 2, others 1. */
    public static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += s.charAt(i) > 0x2E7F ? 2 : 1;
        }
        return w;
    }

    /**
     * Fills each line greedily up to units half-ems. The line-length check puts a character that
     * alone exceeds units on a line by itself instead of making an empty line, so units of zero or
     * less give one character per line. For example, with units 3 and ab中d, a and b fill 2, and 中
     * would make 4, so ab is closed; then 中 and d make 3, giving [ab, 中d]. The last line is always
     * added, so an empty string gives one empty line.
     */
    private static List<String> wrap(String s, int units) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int cw = s.charAt(i) > 0x2E7F ? 2 : 1;
            if (w + cw > units && line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
                w = 0;
            }
            line.append(s.charAt(i));
            w += cw;
        }
        lines.add(line.toString());
        return lines;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String number(BigDecimal n) {
        // Quantities and unit prices lose trailing zeros but never show an exponent: 2.500 gives
        // 2.5, and 100, which strips to 1E+2, still prints 100.
        return n == null ? "" : n.stripTrailingZeros().toPlainString();
    }

    private static String rate(BigDecimal rate) {
        if (rate == null) {
            return "";
        }
        // Rates are stored as fractions (0.13) or as percents (13).
        BigDecimal percent = rate.compareTo(BigDecimal.ONE) < 0 ? rate.movePointRight(2) : rate;
        return percent.stripTrailingZeros().toPlainString() + "%";
    }

    /**
     * The font for the PDF: a CJK font when one is found (the class path first, then the system),
     * else Helvetica. Font files opened here are added to toClose, to be closed after saving.
     */
    public static PDFont loadFont(PDDocument doc, List<Closeable> toClose) throws IOException {
        // The class-path font wins when present, and its stream is closed on leaving this block in
        // every case.
        try (InputStream in = EInvoicePdfUtils.class.getClassLoader().getResourceAsStream(CLASSPATH_FONT)) {
            if (in != null) {
                return PDType0Font.load(doc, in);
            }
        }
        for (String path : SYSTEM_FONTS) {
            File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            // A .ttc file holds several fonts; the first one in the collection is embedded as a
            // subset, and the collection stays open for that, so it is handed to toClose.
            if (path.endsWith(".ttc")) {
                TrueTypeCollection collection = new TrueTypeCollection(file);
                toClose.add(collection);
                List<TrueTypeFont> fonts = new ArrayList<>();
                collection.processAllFonts(fonts::add);
                return PDType0Font.load(doc, fonts.get(0), true);
            }
            // A .ttf file is loaded directly from the file.
            return PDType0Font.load(doc, file);
        }
        // The Standard 14 font needs no file, so this last fallback needs nothing installed.
        return new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    /** The text with each character the font cannot show replaced by "?". */
    public static String printable(PDFont font, String s) {
        // Works per code point, so a character outside the BMP becomes a single ?. A failed encode
        // of any kind counts as unprintable.
        StringBuilder sb = new StringBuilder(s.length());
        s.codePoints().forEach(cp -> {
            String ch = new String(Character.toChars(cp));
            try {
                font.encode(ch);
                sb.append(ch);
            } catch (Exception e) {
                sb.append('?');
            }
        });
        return sb.toString();
    }
}
