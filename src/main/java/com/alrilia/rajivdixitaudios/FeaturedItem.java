/*
 * Holds one featured card's values exactly as passed. Only name, category, duration and url have
 * getters, so the other fields are read directly as package-private fields. liked is a boxed
 * Boolean and so may be null.
 */
package com.alrilia.rajivdixitaudios;

public class FeaturedItem {
    String name,category,duration,url,key,shareId,imageUrl;
    Boolean liked;
    public FeaturedItem(String name,String category,String duration,String url,Boolean liked,String key,String shareId,String imageUrl){
        this.name=name;
        this.category=category;
        this.duration=duration;
        this.url=url;
        this.liked=liked;
        this.key=key;
        this.shareId=shareId;
        this.imageUrl=imageUrl;
    }
    public String getName(){ return name; }
    public String getCategory(){ return category; }
    public String getDuration(){ return duration; }
    public String getUrl(){ return url; }
}
