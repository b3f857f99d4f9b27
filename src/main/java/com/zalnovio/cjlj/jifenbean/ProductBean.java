/*
 * Record of an action with its symbol, num and inventory, all strings; Serializable so it can go
 * in an Intent or Bundle.
 */
package com.zalnovio.cjlj.jifenbean;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable {

    public String id;
    public String user_id;
    public String create_time;
    public String action;
    public String action_symbol;
    public String num;
    public String inventory;
    public String action_zh;

    /**
     * Element type is the enclosing class, so records can nest inside each other to any depth.
     */
    public List<ProductBean> list;

}
