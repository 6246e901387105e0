package com.ixtevan.bubbly.bean;

/**
 * One bubble type in the type dialog: its display name and the drawable id of its picture.
 */
public class BubbleTypeModelBean {

    /**
     * Name shown in the type dialog. imageId is a drawable resource id.
     */
    private String bubbleName;
    private int imageId;

    public String getBubbleName() {
        return bubbleName;
    }

    public void setBubbleName(String bubbleName) {
        this.bubbleName = bubbleName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
