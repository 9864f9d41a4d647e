/*
 * A local album folder with an id, a name, a cover path and its list of photos.
 */
package cn.alvarel.alvarel2cv3.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:本地相册目录
 */
public class PhotoDirectory {

    private String id;
    private String name;
    private String coverPath;
    /**
     * Starts as an empty ArrayList so photos can be added without a null check; setPhotos stores
     * the caller's list itself, which is then shared.
     */
    private List<Photo> photos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }
}
