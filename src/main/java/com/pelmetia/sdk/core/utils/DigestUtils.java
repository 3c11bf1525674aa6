/*
 * Hashes text with SHA-256 and formats the 32-byte result as 64 lowercase hex characters.
 */
package com.pelmetia.sdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * @return 字符串UTF-8字节的SHA-256，小写十六进制
     */
    public static String getSHA256(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff" and each byte yields exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // 每个Java平台都必须提供SHA-256
            throw new IllegalStateException(e);
        }
    }
}
