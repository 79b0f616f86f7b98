/*
 * Holds a user's profile as a mutable, serializable bean. Each getter and setter reads or assigns
 * its field with no validation or conversion.
 */
package com.evnotix.selene.model;

import java.io.Serializable;

public class User implements Serializable{
	/**
	 * Fixed version stamp for Java serialization. Altering it makes User data written under the
	 * old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String avatar;
    private String cellphone;
    private int cityId;
    private String cityName;
    /**
     * gender, openType, status and type are bare int codes. No allowed values are defined or
     * enforced here, and an unset code reads as 0.
     */
    private int gender;
    /**
     * id is a long while cityId is an int, so each keeps its own range.
     */
    private long id;
    private String loginName;
    private String name;
    /**
     * openId and openType are set independently, and setting one neither changes nor requires the
     * other.
     */
    private String openId;
    private int openType;
    private int status;
    private int type;

    public String getAvatar() {
        return this.avatar;
    }

    public String getCellphone() {
        return this.cellphone;
    }

    public int getCityId() {
        return this.cityId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public int getGender() {
        return this.gender;
    }

    public long getId() {
        return this.id;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public String getName() {
        return this.name;
    }

    public String getOpenId() {
        return this.openId;
    }

    public int getOpenType() {
        return this.openType;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
