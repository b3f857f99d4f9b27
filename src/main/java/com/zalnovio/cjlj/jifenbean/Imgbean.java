/*
 * Plain string holder for an image entry: picture, link, title, display flag and sort order.
 */
package com.zalnovio.cjlj.jifenbean;

public class Imgbean {
    public String id;
    public String img;
    public String href;
    public String title;
    public String is_show;
    public String sort;
    public String createtime;
    public String cat_id;
}
