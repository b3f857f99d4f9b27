package com.zalnovio.cjlj.bean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/** Signs requests: the server checks the same sign with the same secret. */
public class PddClient {
    public static final String data_type = "JSON";
    public static final String version = "V1";
    private static final String SECRET = "zalnovio-cjlj-draw-key";

    /** Upper-case hex MD5 of the secret, every key and value in ascending key order, and the secret. */
    public static String getSign1(Map<String, String> params) {
        StringBuilder text = new StringBuilder(SECRET);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
