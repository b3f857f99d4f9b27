/*
 * One entry of a goods list, with ids, counters, prices and images all held as strings.
 */
package com.zalnovio.cjlj.jifenbean;

public class Jifengoodslistbean {
    public String goods_id;
    public String merchant_id;
    public String cat_id;
    public String clicknum;
    public String sales_volume;
    public String virtual_volume;
    public String goods_code;
    public String goods_name;
    public String price;
    public String old_price;
    public String inventory;
    public String img;
    public String tmp_img;
}
