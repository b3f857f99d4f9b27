/*
 * One attribute row for SKU choice: name, id and value_list, the text SkuAttributeAdapter splits
 * into tags.
 */
package com.zalnovio.cjlj.jifenbean;

public class Skuxianshibean {
    public String attribute_name;
    public String value_list;
    public String attribute_id;
}
