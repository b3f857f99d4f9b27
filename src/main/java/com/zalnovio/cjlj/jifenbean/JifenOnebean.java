/*
 * Plain string holder for one category: its id, name and image.
 */
package com.zalnovio.cjlj.jifenbean;

public class JifenOnebean {
    public String cat_id;
    public String cat_name;
    public String img;
}
