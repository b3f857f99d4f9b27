/*
 * Holds one option value, readable through the field or through getValue.
 */
package com.zalnovio.cjlj.jifenbean;

public class Selectbean {
    public String value;

    public String getValue() {
        return value;
    }
}
