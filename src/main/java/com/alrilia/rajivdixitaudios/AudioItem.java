/*
 * Plain data holder for one audio row: display text, a server path that the list prefixes with
 * serviceUrl, a share slug, a cover image URL and a liked flag that the adapter updates in place.
 */
package com.alrilia.rajivdixitaudios;

public class AudioItem {
    String title,path,duration,id,slug,imageUrl;
    Boolean liked;
    public AudioItem(String title,String path,String duration , String id , Boolean liked, String slug , String imageUrl){
        this.title=title;
        this.path=path;
        this.duration=duration;
        this.id=id;
        this.liked=liked;
        this.slug=slug;
        this.imageUrl=imageUrl;
    }
}
