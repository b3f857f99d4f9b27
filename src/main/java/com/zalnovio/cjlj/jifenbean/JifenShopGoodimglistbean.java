/*
 * Plain string holder for one product image with its title and id.
 */
package com.zalnovio.cjlj.jifenbean;

public class JifenShopGoodimglistbean {
    public String title;
    public String img;
    public String goods_img_id;
}
