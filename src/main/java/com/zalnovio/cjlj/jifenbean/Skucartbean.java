/*
 * One chosen SKU attribute: its name, id and value, as strings.
 */
package com.zalnovio.cjlj.jifenbean;

public class Skucartbean {
    public String attribute_name;
    public String attribute_id;
    public String value;
}
