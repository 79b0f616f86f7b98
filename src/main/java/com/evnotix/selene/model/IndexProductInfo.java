/*
 * Carries the fields of both row kinds in one flat object, so which fields a row fills varies; the
 * type field tells the two kinds apart.
 */
package com.evnotix.selene.model;

/**
 * A home feed row: a product (type 2) or a topic banner (any other type).
 */
public class IndexProductInfo {
    private long id;
    private int type;
    private String title;
    private String subhead;
    private String picture;
    private String area;
    private String name;
    /**
     * Price is a double, so the number of decimals shown depends on how the value is formatted for
     * display.
     */
    private double price;
    private String photo;
    private String ownerAvatar;
    /**
     * The favourite count and flag are the only mutable fields. Whoever toggles collected must
     * keep collectCount in step with it, for example moving it from 5 to 6 when favouriting.
     */
    private int collectCount;
    private boolean collected;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getPicture() {
        return picture;
    }

    public String getArea() {
        return area;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getPhoto() {
        return photo;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
