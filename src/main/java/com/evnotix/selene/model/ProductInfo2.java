/*
 * Product list row used by the map search, related products and the my-products page. Every field
 * has a setter, so a caller can also build a row by hand, for example from a local draft, and flag
 * it with unRelease. Unset fields default to 0, 0.0, false or null.
 */
package com.evnotix.selene.model;

/**
 * A product list row; unRelease marks a local draft.
 */
public class ProductInfo2 {
    /**
     * Server id; a hand-built row keeps 0 until a caller sets one.
     */
    private long id;
    private String area;
    private String name;
    private String subhead;
    private String photo;
    /**
     * Coordinates for placing the row on a map; each is 0.0 when unset.
     */
    private double lat;
    private double lon;
    /**
     * Category id is an int, like CategoryInfo's id.
     */
    private int categoryId;
    private double price;
    private int collectCount;
    private boolean collected;
    private long ownerId;
    private String ownerAvatar;
    /**
     * Number of share posts attached to the product; 0 unless set.
     */
    private int sharePostCount;
    private int tradeCount;
    /**
     * Defaults to false, so a row counts as released unless a caller flags it.
     */
    private boolean unRelease;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public int getSharePostCount() {
        return sharePostCount;
    }

    public void setSharePostCount(int sharePostCount) {
        this.sharePostCount = sharePostCount;
    }

    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }

    public boolean isUnRelease() {
        return unRelease;
    }

    public void setUnRelease(boolean unRelease) {
        this.unRelease = unRelease;
    }
}
