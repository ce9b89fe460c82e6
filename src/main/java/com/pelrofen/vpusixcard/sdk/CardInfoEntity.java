/*
 * Bundles recognized document fields with four image-quality scores. The scores and medicalType
 * are public fields that also have getters and setters. The text items are private and reached
 * only through accessors. regtimeString is package-private, so code in the same package can also
 * set it directly.
 */
package com.pelrofen.vpusixcard.sdk;

import java.io.Serializable;

public class CardInfoEntity implements Serializable{
	/**
	 * 模糊分数（清晰度）
	 */
	public float blurScore;
	/**
	 * 亮斑分数
	 */
	public float hotspotScore;
	/**
	 * 灰度分数
	 */
	public float grayScore;
	/**
	 * 阴影分数
	 */
	public float shadowScore;
	
	/**
	 * Package-private, so it is readable both directly within the package and through its
	 * accessors.
	 */
	String regtimeString;
    /**
     * 检验码
     */
	private String itemCheckCode;
	
	/**
     * 票据代码
     */
	private String itemBillCode;
	
	/**
     * 票据号码
     */
	private String itemBillNumber;
    /**
     * 开票日期
     */
	private String itemInvoiceDate;
	/**
     * 二维码识别结果
     */
	private String itemQrCode;
	
	/**
     * 省份
     */
	private String itemProvince;
	
	
	
	public String getRegtimeString() {
		return regtimeString;
	}

	public void setRegtimeString(String regtimeString) {
		this.regtimeString = regtimeString;
	}

	/**
	 * Refers to medicalType, which is declared further down; Java allows a field to be used before
	 * its declaration inside methods.
	 */
	public int getMedicalType() {
		return medicalType;
	}

	public void setMedicalType(int medicalType) {
		this.medicalType = medicalType;
	}

	public float getBlurScore() {
		return blurScore;
	}

	public void setBlurScore(float blurScore) {
		this.blurScore = blurScore;
	}

	public float getHotspotScore() {
		return hotspotScore;
	}

	public void setHotspotScore(float hotspotScore) {
		this.hotspotScore = hotspotScore;
	}

	public float getGrayScore() {
		return grayScore;
	}

	public void setGrayScore(float grayScore) {
		this.grayScore = grayScore;
	}

	public float getShadowScore() {
		return shadowScore;
	}

	public void setShadowScore(float shadowScore) {
		this.shadowScore = shadowScore;
	}

	/**
	 * 医疗证件种类
	 */
	public int medicalType;


	public String getItemBillCode() {
		return itemBillCode;
	}

	public void setItemBillCode(String itemBillCode) {
		this.itemBillCode = itemBillCode;
	}

	public String getItemBillNumber() {
		return itemBillNumber;
	}

	public void setItemBillNumber(String itemBillNumber) {
		this.itemBillNumber = itemBillNumber;
	}


	public String getItemCheckCode() {
		return itemCheckCode;
	}

	public void setItemCheckCode(String itemCheckCode) {
		this.itemCheckCode = itemCheckCode;
	}

	public String getItemInvoiceDate() {
		return itemInvoiceDate;
	}

	public void setItemInvoiceDate(String itemInvoiceDate) {
		this.itemInvoiceDate = itemInvoiceDate;
	}

	public String getItemProvince() {
		return itemProvince;
	}

	public void setItemProvince(String itemProvince) {
		this.itemProvince = itemProvince;
	}

	public String getItemQrCode() {
		return itemQrCode;
	}

	public void setItemQrCode(String itemQrCode) {
		this.itemQrCode = itemQrCode;
	}

}
