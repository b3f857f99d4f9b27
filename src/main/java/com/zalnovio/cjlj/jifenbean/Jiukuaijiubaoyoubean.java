/*
 * Flat holder for one promoted item record: seller and shop, item text and prices, commission and
 * coupon details, sales counts and media. Every field is a String, so money, counts and times need
 * parsing before any arithmetic or comparison, and a field that was never set simply stays null.
 */
package com.zalnovio.cjlj.jifenbean;

public class Jiukuaijiubaoyoubean {

    public String product_id;
    public String userid;
    public String sellernick;
    public String shopname;
    public String itemid;
    public String itemtitle;
    public String itemshorttitle;
    public String itemdesc;
    public String itemprice;
    public String itemsale;
    public String itemendprice;
    public String planlink;
    public String tkrates;
    public String starttime;
    public String end_time;
    public String tktype;
    public String tkmoney;
    public String couponendtime;
    public String couponstarttime;
    public String couponmoney;
    public String couponreceive2;
    public String couponurl;
    public String couponexplain;
    public String couponnum;
    public String couponsurplus;
    public String itemsale2;
    public String videoid;
    public String shoptype;
    public String todaysale;
    public String seller_name;
    public String fqcat;
    public String is_brand;
    public String report_status;
    public String guide_article;
    public String is_live;
    public String general_index;
    public String itempic_copy;
    public String cuntao;
    public String activity_type;
    public String discount;
    public String start_time;
    public String itempic;
}
