package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

/**
 * Lengths of text as the tax systems count them: bytes in GBK, so a Chinese character counts 2.
 */
public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    public static int getGBKLength(String text) {
        return text == null ? 0 : text.getBytes(GBK).length;
    }
}
