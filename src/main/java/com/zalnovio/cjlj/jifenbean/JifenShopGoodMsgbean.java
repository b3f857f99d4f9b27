/*
 * Product details held entirely as strings, so price, inventory, postage and the is_sku flag must
 * be parsed by whoever uses them, and sku_arr is raw text as well. Serializable, so it can go in
 * an Intent or Bundle.
 */
package com.zalnovio.cjlj.jifenbean;

import java.io.Serializable;

public class JifenShopGoodMsgbean implements Serializable {
    public String cat_id;
    public String goods_id;
    public String goods_name;
    public String img;
    public String price;
    public String old_price;
    public String inventory;
    public String content;
    public String description;
    public String is_sku;
    public String clicknum;
    public String virtual_volume;
    public String sku_arr;
    public String sales_volume;
    public String tmp_img;
    public String goods_code;
    public String postage;
    public String merchant_id;

}
