/*
 * Pairs an attribute id with one value, both held as strings.
 */
package com.zalnovio.cjlj.jifenbean;

public class Itemhh {
    public String value;
    public String attribute_id;
}
