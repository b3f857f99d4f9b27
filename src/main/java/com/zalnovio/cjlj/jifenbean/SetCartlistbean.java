/*
 * Pairs a cart entry id with its goods count, both strings.
 */
package com.zalnovio.cjlj.jifenbean;

public class SetCartlistbean {
    public String shopcart_id;
    public String goods_num;
}
