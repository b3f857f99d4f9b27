/*
 * Plain string holder for a category with its parent id, image, display flag and sort order.
 */
package com.zalnovio.cjlj.jifenbean;

public class Jifengoodsnextbean {
    public String cat_id;
    public String cat_name;
    public String parent_id;
    public String img;
    public String is_show;
    public String sort;
}
