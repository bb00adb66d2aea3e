/*
 * Holds one category's name, link and image link exactly as passed, and returns them unchanged
 * through its getters.
 */
package com.alrilia.rajivdixitaudios;

public class CategoryItem {
    String name,url,imageUrl;
    public CategoryItem(String name,String url,String imageUrl){
        this.name=name;
        this.url=url;
        this.imageUrl=imageUrl;
    }
    public String getName(){ return name; }
    public String getUrl(){ return url; }
    public String getImageUrl(){ return imageUrl; }
}
