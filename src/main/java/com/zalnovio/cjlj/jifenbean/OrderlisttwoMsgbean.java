/*
 * Order header fields as strings: consignee and contact details, payment method, express number,
 * total price and logistics.
 */
package com.zalnovio.cjlj.jifenbean;

public class OrderlisttwoMsgbean {
    public String order_id;
    public String consignee;
    public String remark;
    public String detail;
    public String contact_number;
    public String postcode;
    public String pay_method;
    public String express_number;
    public String user_id;
    public String allprice;
    public String order_num;
    public String address;
    public String company;
    public String logistics;
    public String title;
}
