/*
 * One SKU variant of a goods item: its sku text, price, stock and image, all strings.
 */
package com.zalnovio.cjlj.jifenbean;

public class JifenShopGoodskulistbean {
    public String sku;
    public String price;
    public String inventory;
    public String img;
    public String goods_sku_id;
    public String goods_id;
}
