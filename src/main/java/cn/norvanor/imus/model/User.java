/*
 * Serializable user profile: a numeric uid, the username and the display strings nickname, avatar
 * and mood, plus gender and product status. The user service caches these per username and
 * rewrites the profile fields from a property map.
 */
package cn.norvanor.imus.model;

import cn.norvanor.imus.util.Constants;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getSimpleUserInfo copies only username, nickname, avatar and mood, so its copy keeps this
	 * default uid and leaves gender and product status null.
	 */
	private long uid = Constants.AUTO_GENERATE_ID_LONG;
	private String username;
	private String nickname;
	private String avatar;
	private String mood;
	private String gender;
	private String productStatus;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}
}
