/*
 * Holds one trade record as a mutable bean whose getters and setters read or assign each field
 * directly, with no checks or conversion. When Gson reads or writes this class, each JSON key
 * matches its field name. The one exception is code, which its annotation binds to the key
 * verifyCode. Being Serializable lets a TradeInfo go through Java serialization, which a
 * TradePageInfo holding a list of them also needs.
 */
package com.evnotix.selene.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TradeInfo implements Serializable {
	/**
	 * Fixed version stamp for Java serialization. Changing it makes data serialized under the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A key missing from the JSON leaves its field at the Java default: null for the String fields
	 * and 0 for the int, long and double fields.
	 */
	private String area;
    /**
     * Gson uses the key verifyCode for this field, so the wire name differs from the accessor
     * names. Renaming the Java field keeps the key. Removing the annotation would make Gson use
     * the key code instead.
     */
    @SerializedName("verifyCode")
    private String code;
    /**
     * Timestamps are kept as strings exactly as received. Nothing here parses them or checks their
     * format.
     */
    private String completeTime;
    /**
     * count, price and totalPrice are stored independently. No code here derives totalPrice from
     * price and count or checks that they agree.
     */
    private int count;
    private String createTime;
    private String customerAvatar;
    private String customerCellphone;
    private long customerId;
    private String customerName;
    private long id;
    private String payCode;
    /**
     * payStatus, payType and status are bare int codes. This class defines no named values or
     * range checks for them.
     */
    private int payStatus;
    private String payTime;
    private int payType;
    private String photo;
    private double price;
    private long productId;
    private String productName;
    private long sellerId;
    private int status;
    private String subhead;
    private double totalPrice;
    private String updateTime;

    public String getArea() {
        return this.area;
    }

    public String getCode() {
        return this.code;
    }

    public String getCompleteTime() {
        return this.completeTime;
    }

    public int getCount() {
        return this.count;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getCustomerAvatar() {
        return this.customerAvatar;
    }

    public String getCustomerCellphone() {
        return this.customerCellphone;
    }

    public long getCustomerId() {
        return this.customerId;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public long getId() {
        return this.id;
    }

    public String getPayCode() {
        return this.payCode;
    }

    public int getPayStatus() {
        return this.payStatus;
    }

    public String getPayTime() {
        return this.payTime;
    }

    public int getPayType() {
        return this.payType;
    }

    public String getPhoto() {
        return this.photo;
    }

    public double getPrice() {
        return this.price;
    }

    public long getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public long getSellerId() {
        return this.sellerId;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSubhead() {
        return this.subhead;
    }

    public double getTotalPrice() {
        return this.totalPrice;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Writes the same field that Gson maps to the JSON key verifyCode.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustomerAvatar(String customerAvatar) {
        this.customerAvatar = customerAvatar;
    }

    public void setCustomerCellphone(String customerCellphone) {
        this.customerCellphone = customerCellphone;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSellerId(long sellerId) {
        this.sellerId = sellerId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
