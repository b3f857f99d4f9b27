package com.zalnovio.cjlj.Hgridview;

/** One category cell of the paged category grid. */
public class GridCategory {
    public String name;
    public String img;
    public String catId;

    public GridCategory(String name, String img, String catId) {
        this.name = name;
        this.img = img;
        this.catId = catId;
    }
}
