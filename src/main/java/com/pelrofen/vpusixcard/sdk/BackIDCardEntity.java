/*
 * Holds the back side of an ID card. issueAuthority, validity and trimCard have only getters and
 * package-private fields, so only code in this package can set them. The crop-path map and
 * regtimeString have setters as well.
 */
package com.pelrofen.vpusixcard.sdk;

import java.io.Serializable;
import java.util.Map;

public class BackIDCardEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 发证机关
	 */
	String issueAuthority;
	/**
	 * 有效期限
	 */
	String validity;
	String trimCard;
	/**
	 * The map is reachable both as a public field and through its getter and setter.
	 */
	public Map<Integer, String>  itemBackCropPathMap;
    String regtimeString;

	public String getRegtimeString() {
		return regtimeString;
	}

	public void setRegtimeString(String regtimeString) {
		this.regtimeString = regtimeString;
	}

	public Map<Integer, String> getItemBackCropPathMap() {
		return itemBackCropPathMap;
	}

	public void setItemBackCropPathMap(Map<Integer, String> itemBackCropPathMap) {
		this.itemBackCropPathMap = itemBackCropPathMap;
	}

	public String getIssueauthority() {
		return issueAuthority;
	}

	public String getValidity() {
		return validity;
	}

	public String getTrimCard() {
		return trimCard;
	}

}
