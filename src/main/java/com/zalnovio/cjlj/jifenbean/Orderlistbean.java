/*
 * One order line as the server sends it, with every field kept as a string. It holds the ids, the
 * goods and SKU, price, quantity and total, the image path, the status, a timestamp for each stage
 * from creation through refund, and the refund's reason, image, refusal reason and return tracking
 * number.
 */
package com.zalnovio.cjlj.jifenbean;

public class Orderlistbean {
    public String order_detail_id;
    public String order_id;
    public String order_num;
    public String merchant_id;
    public String user_id;
    public String goods_id;
    public String goods_name;
    public String sku;
    public String price;
    public String num;
    public String allprice;
    public String img;
    public String status;
    public String create_time;
    public String pay_time;
    public String deliver_time;
    public String finish_time;
    public String comment_time;
    public String refund_time;
    public String refund_success_time;
    public String refund_fail_time;
    public String refund_success_time2;
    public String drawback_reason;
    public String drawback_img;
    public String drawback_refuse_reason;
    public String refund_express_number;
}
