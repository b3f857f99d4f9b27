package com.zalnovio.cjlj.common;

public class GlobalData {
    /** The address last chosen for an order. */
    public static String addressId = "";
}
