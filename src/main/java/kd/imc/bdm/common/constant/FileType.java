/*
 * Four kinds of invoice file; getFileExtension gives the lowercase extension without a dot, e.g.
 * "pdf" for PDF.
 */
package kd.imc.bdm.common.constant;

/**
 * Kinds of invoice file; the extension is also the value stored in a file record's filetype.
 */
public enum FileType {
    XML("xml"), OFD("ofd"), PDF("pdf"), JPG("jpg");

    private final String fileExtension;

    FileType(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
