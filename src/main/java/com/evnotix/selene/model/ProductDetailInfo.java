/*
 * Full product record with setters for almost every field, so the same object can be filled from a
 * reply or built up field by field as a draft. pageUrl and ownerName have getters only, so a
 * record built locally leaves them null.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * A product with all its details; also a local draft.
 */
public class ProductDetailInfo {
    /**
     * Server id; a record that is not yet released has whatever id the caller sets, 0 by default.
     */
    private long id;
    private String area;
    private String name;
    private String subhead;
    private String slogan;
    private String telephone;
    private String address;
    /**
     * Latitude and longitude; both default to 0.0 when never set.
     */
    private double lat;
    private double lon;
    private String experienceProjects;
    private String tips;
    private String pageUrl;
    /**
     * Kept as given rather than copied, so later edits to the caller's list show up here.
     */
    private List<String> photos;
    /**
     * Price is a double, while inventory and trade count are whole numbers starting at 0.
     */
    private double price;
    private int inventory;
    /**
     * Category ids are ints, like CategoryInfo's id, while product and owner ids are longs.
     */
    private int categoryId;
    private long ownerId;
    private String ownerName;
    private String ownerAvatar;
    /**
     * The favourite count and whether the current user has favourited; both are mutable so that
     * they can be changed together.
     */
    private int collectCount;
    private boolean collected;
    /**
     * Shelf status is a plain int code whose values are not defined in this class.
     */
    private int shelfStatus;
    private int tradeCount;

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

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getExperienceProjects() {
        return experienceProjects;
    }

    public void setExperienceProjects(String experienceProjects) {
        this.experienceProjects = experienceProjects;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this record.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Owner name has no setter, unlike the owner's id and avatar.
     */
    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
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

    public int getShelfStatus() {
        return shelfStatus;
    }

    public void setShelfStatus(int shelfStatus) {
        this.shelfStatus = shelfStatus;
    }

    public int getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }
}
