/*
 * Plain holder of one shipping address, all strings including the is_default flag; Serializable so
 * it can be put in an Intent or Bundle.
 */
package com.zalnovio.cjlj.jifenbean;

import java.io.Serializable;

public class AddressBean implements Serializable {
    public String id;
    public String consignee;
    public String is_default;
    public String province;
    public String city;
    public String county;
    public String detail_address;
    public String contact_number;
    public String postcode;
    public String company;
    public String user_id;
}
