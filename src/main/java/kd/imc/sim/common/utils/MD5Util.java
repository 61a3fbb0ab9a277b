/*
 * Computes hex digests: MD5 of a UTF-8 string, a byte array or a stream, and SHA-256 of a string.
 * Errors are never thrown out. The MD5 methods return null instead, and SHA256Hex returns a random
 * UUID.
 */
package kd.imc.sim.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.common.util.declarationbill.HexUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;

/**
 * 字符串和byteFile计算md5
 */
public class MD5Util {

    private static String getType() {
        // The algorithm name is formed by deleting "123d" from "M123dD5", which gives "MD5".
        String origin = "M123dD5";
        return origin.replace("123d", "");
    }
    /**
     * 字符串计算md5
     */
    public static String md5Hex(String str) {
        MessageDigest MD5;
        try {
            MD5 = MessageDigest.getInstance(MD5Util.getType());
            // Any error, including encoding or a null string, yields null. Hex.encodeHexString
            // gives 32 lowercase hex characters.
            return Hex.encodeHexString(MD5.digest(str.getBytes("utf-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * byte[]计算md5
     */
    public static String md5Hex(byte[] fileBytes) {
        MessageDigest MD5;
        try {
            MD5 = MessageDigest.getInstance(MD5Util.getType());
            return Hex.encodeHexString(MD5.digest(fileBytes));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

    }

    public static String md5Hex(InputStream file) {
        try {
            MessageDigest MD5 = MessageDigest.getInstance(MD5Util.getType());
            // Reads in 8 KB chunks so large input is never held in memory at once. The stream is
            // closed in finally on success and failure alike, so callers cannot reuse it.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = file.read(buffer)) != -1) {
                MD5.update(buffer, 0, length);
            }
            // Hex text here comes from HexUtil.byte2hex, not commons Hex as in the other
            // overloads.
            return HexUtil.byte2hex(MD5.digest());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static String SHA256Hex(String str) {
        MessageDigest MD5;
        try {
            MD5 = MessageDigest.getInstance("SHA-256");

            MD5.update(StringUtils.getBytesUtf8(str));
            return new String(Hex.encodeHex(MD5.digest()));
        } catch (Exception e) {
            // On failure it returns a random UUID in place of a digest, so the result cannot be
            // reproduced in that case.
            return UUID.randomUUID();
        }
    }
}
