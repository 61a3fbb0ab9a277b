/*
 * Turns one invoice into its output files. The PDF and OFD makers both take their page content
 * from EInvoicePdfUtils.layout, so the two formats show the same boxes at the same places, and
 * each adds the watermark text to every page when one is set. The XML maker walks a separate XML
 * model by bean introspection. pdf2image renders a PDF into a JPG and returns whatever the upload
 * helper returns for it. Every method builds its output in memory.
 */
package kd.imc.bdm.file.fpy.service;

import java.awt.image.BufferedImage;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils.TextBox;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;
import org.ofdrw.layout.OFDDoc;
import org.ofdrw.layout.PageLayout;
import org.ofdrw.layout.VirtualPage;
import org.ofdrw.layout.element.Paragraph;
import org.ofdrw.layout.element.Position;
import org.ofdrw.layout.element.Span;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Makes an invoice's files: PDF, OFD, XML, and a JPG image of the PDF's first page.
 */
public class OutputFileService {

    /**
     * Converts layout points to the millimetres OFD works in: 25.4 mm per inch over 72 points per
     * inch, about 0.3528, so the 680 x 397 point page becomes about 239.9 x 140.05 mm.
     */
    private static final double MM_PER_POINT = 25.4 / 72;

    /** The invoice as a PDF: its fields and items, and the watermark when one is set. */
    public byte[] createPdf(FullDigitalEInvoice invoice) throws IOException {
        // Collects the font files that loadFont opens. They are closed in the finally block, after
        // the try-with-resources has saved and closed the document, because the embedded font is
        // read from them while the document is written.
        List<Closeable> fontFiles = new ArrayList<>();
        try (PDDocument doc = new PDDocument()) {
            PDFont font = EInvoicePdfUtils.loadFont(doc, fontFiles);
            for (List<TextBox> boxes : EInvoicePdfUtils.layout(invoice)) {
                PDPage page = new PDPage(new PDRectangle(EInvoicePdfUtils.PAGE_WIDTH, EInvoicePdfUtils.PAGE_HEIGHT));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    for (TextBox box : boxes) {
                        // Empty boxes come from empty cells and their single empty wrapped line;
                        // skipping them avoids empty text objects.
                        if (box.text.isEmpty()) {
                            continue;
                        }
                        cs.beginText();
                        cs.setFont(font, box.size);
                        // Layout y runs down from the top to the top of the line, while PDF y runs
                        // up from the bottom to the baseline, so the size is subtracted too: a box
                        // at y 53 with size 8 goes to 397 - 53 - 8 = 336.
                        cs.newLineAtOffset(box.x, EInvoicePdfUtils.PAGE_HEIGHT - box.y - box.size);
                        // showText throws on a character the font cannot encode, so printable
                        // first turns such characters into ? and one odd character cannot stop the
                        // whole file.
                        cs.showText(EInvoicePdfUtils.printable(font, box.text));
                        cs.endText();
                    }
                    // The watermark is drawn after the page text so it lies on top: grey at 25%
                    // opacity and 60 points, turned 20 degrees and starting a third of the way in
                    // from the left and bottom, about (226.7, 132.3).
                    if (invoice.getWaterMark() != null && !invoice.getWaterMark().isEmpty()) {
                        PDExtendedGraphicsState light = new PDExtendedGraphicsState();
                        light.setNonStrokingAlphaConstant(0.25f);
                        cs.setGraphicsStateParameters(light);
                        cs.setNonStrokingColor(0.6f, 0.6f, 0.6f);
                        cs.beginText();
                        cs.setFont(font, 60);
                        cs.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(20),
                                EInvoicePdfUtils.PAGE_WIDTH / 3, EInvoicePdfUtils.PAGE_HEIGHT / 3));
                        cs.showText(EInvoicePdfUtils.printable(font, invoice.getWaterMark()));
                        cs.endText();
                    }
                }
            }
            // The return value is taken before the finally block runs, and the saved bytes no
            // longer depend on the font files.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } finally {
            for (Closeable file : fontFiles) {
                file.close();
            }
        }
    }

    /** The invoice as an OFD, laid out as the PDF; text is kept as Unicode in a named font. */
    public byte[] createOfd(FullDigitalEInvoice invoice) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PageLayout pageLayout = new PageLayout(EInvoicePdfUtils.PAGE_WIDTH * MM_PER_POINT, EInvoicePdfUtils.PAGE_HEIGHT * MM_PER_POINT);
        // A zero margin makes OFD coordinates start at the page edge, as the layout's do.
        pageLayout.setMargin(0d);
        // Closing the OFDDoc is what writes the package into out, so the bytes are read only after
        // the try block.
        try (OFDDoc doc = new OFDDoc(out)) {
            doc.setDefaultPageLayout(pageLayout);
            for (List<TextBox> boxes : EInvoicePdfUtils.layout(invoice)) {
                VirtualPage page = new VirtualPage(pageLayout);
                for (TextBox box : boxes) {
                    if (!box.text.isEmpty()) {
                        // A null colour leaves the span's colour unset. OFD keeps a top-left
                        // origin like the layout, so x and y only need scaling to millimetres.
                        page.add(text(box.text, box.x, box.y, box.size, null));
                    }
                }
                if (invoice.getWaterMark() != null && !invoice.getWaterMark().isEmpty()) {
                    // The OFD watermark has the same size as the PDF one, placed a third of the
                    // way in from the left and the top, in light grey (200, 200, 200). It is
                    // neither turned nor made transparent.
                    page.add(text(invoice.getWaterMark(), EInvoicePdfUtils.PAGE_WIDTH / 3, EInvoicePdfUtils.PAGE_HEIGHT / 3, 60, new int[]{200, 200, 200}));
                }
                doc.addVPage(page);
            }
        }
        return out.toByteArray();
    }

    /**
     * Builds one absolutely placed paragraph per text box. Font size and coordinates are converted
     * from points to mm, so size 8 becomes about 2.82 mm. The width runs from x to the right page
     * edge, so text that layout has already wrapped gets the rest of the line instead of only its
     * cell width.
     */
    private static Paragraph text(String text, float x, float y, float size, int[] color) {
        Span span = new Span(text).setFontSize(size * MM_PER_POINT);
        if (color != null) {
            span.setColor(color[0], color[1], color[2]);
        }
        Paragraph p = new Paragraph().add(span);
        p.setPosition(Position.Absolute);
        p.setMargin(0d);
        p.setPadding(0d);
        p.setX(x * MM_PER_POINT);
        p.setY(y * MM_PER_POINT);
        p.setWidth((EInvoicePdfUtils.PAGE_WIDTH - x) * MM_PER_POINT);
        return p;
    }

    /**
     * The invoice XML: an EInvoice root holding one element per set property (named as the
     * property, capitalised), lists as repeated child elements.
     */
    public byte[] createXml(FullDigitalEInvoiceXml invoice) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("EInvoice");
        doc.appendChild(root);
        appendProperties(doc, root, invoice);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private static void appendProperties(Document doc, Element parent, Object bean) throws Exception {
        // Stopping introspection at Object leaves out getClass, which would otherwise appear as a
        // class property.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
            // A property without a getter has no value to write.
            if (pd.getReadMethod() == null) {
                continue;
            }
            Object value = pd.getReadMethod().invoke(bean);
            // A null property produces no element, but an empty collection still produces an empty
            // element.
            if (value == null) {
                continue;
            }
            // Introspector gives names with a lower-case first letter, such as
            // houseTitleCertificateNumber, which becomes the element HouseTitleCertificateNumber.
            String name = Character.toUpperCase(pd.getName().charAt(0)) + pd.getName().substring(1);
            Element element = doc.createElement(name);
            parent.appendChild(element);
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    // Each list entry is wrapped in an element named after its class, so a
                    // RealEstateLeaseItem in the list becomes a RealEstateLeaseItem element
                    // holding that item's own properties.
                    Element child = doc.createElement(item.getClass().getSimpleName());
                    element.appendChild(child);
                    appendValue(doc, child, item);
                }
            } else {
                appendValue(doc, element, value);
            }
        }
    }

    private static void appendValue(Document doc, Element element, Object value) throws Exception {
        // toPlainString keeps exponents out, so a BigDecimal of 1E+3 is written as 1000.
        if (value instanceof BigDecimal) {
            element.setTextContent(((BigDecimal) value).toPlainString());
        } else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Date || value instanceof Enum) {
            // Simple values are written with their toString, so a Date appears in Date.toString
            // form.
            element.setTextContent(String.valueOf(value));
        } else {
            // Any other object is treated as a nested bean and expanded recursively into child
            // elements.
            appendProperties(doc, element, value);
        }
    }

    /**
     * A JPG of the PDF's first page, stored as dir + fileName; answers the stored file's URL.
     */
    public String pdf2image(byte[] pdf, String dir, String fileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            // Only page 0 is rendered, at 150 DPI in RGB with no alpha, which JPEG cannot store.
            // The 680-point page width gives an image about 1417 pixels wide.
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(0, 150, ImageType.RGB);
            ImageIO.write(image, "jpg", out);
        }
        // The stored path joins dir and fileName with no separator, so dir must end with one.
        return FileUploadUtils.uploadBytes(dir + fileName, fileName, out.toByteArray());
    }
}
