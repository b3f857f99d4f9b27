/*
 * Cart line held as public string fields, plus ischeck, a checkbox state that starts false and is
 * kept separately from the string data. Serializable, so rows can be put in an Intent or Bundle.
 */
package com.zalnovio.cjlj.jifenbean;

import java.io.Serializable;

public class JifenGoodcartlistbean implements Serializable {
    public String id;
    public String goods_id;
    public String merchant_id;
    public String clicknum;
    public String sales_volume;
    public String virtual_volume;
    public String goods_name;
    public String goods_num;
    public String price;
    public String inventory;
    public String postage;
    public String goods_sku;
    public String sku_arr;
    public String img;
    public String tmp_img;
    public String user_id;
    public String old_price;
    public String sku_str;
    public boolean ischeck=false;
}
