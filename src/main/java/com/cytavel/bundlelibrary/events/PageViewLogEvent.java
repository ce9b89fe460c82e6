/*
 * Holds one page-view log record as a bean. Lombok's @Data supplies its getters, setters, equals,
 * hashCode and toString, and Jackson skips unknown JSON properties when reading it. Callers pick a
 * constructor, then fill optional parts with the chainable with* methods or the setAttributeN
 * pairs. Any field left unset stays null.
 */
package com.cytavel.bundlelibrary.events;

import com.cytavel.log.LoggableEvents;
import lombok.Data;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 页面浏览日志
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageViewLogEvent extends LoggableEvents {

    //页面 ID
    private String pageId;
    //页面业务 ID
    private String categoryId;
    //广告频道
    private String adSource;
    private String residentDiff;
    //流量来源
    private String utm_source;
    //广告形式
    private String utm_medium;
    //广告内容
    private String utm_content;
    //广告的推广系列
    private String utm_campaign;
    //广告关键字标识
    private String utm_term;

    /**
     * Four numbered type/value slots. Each pair is meant to be filled together through the
     * matching setAttributeN method, though Lombok also generates a separate setter for every
     * single field.
     */
    private String attributeType1;
    private String attributeValue1;
    private String attributeType2;
    private String attributeValue2;
    private String attributeType3;
    private String attributeValue3;
    private String attributeType4;
    private String attributeValue4;

    //业务 flag
    private String flagType;
    private String flagValue;
    //附加字段
    private String additionType;
    private String additionValue;

    /**
     * Leaves every field null. Jackson uses a no-argument constructor by default to build the
     * object before setting properties from JSON.
     */
    public PageViewLogEvent() {
    }

    public PageViewLogEvent(String pageId, String categoryId) {
        this.pageId = pageId;
        this.categoryId = categoryId;
    }

    public PageViewLogEvent(String pageId) {
        this.pageId = pageId;
    }

    /**
     * 链式设置渠道
     */
    public PageViewLogEvent withAdSource(String adSource) {
        this.adSource = adSource;
        // Returning this lets calls chain, e.g. new
        // PageViewLogEvent(id).withAdSource(src).withFlag(t, v). The generated Lombok setters
        // return void and cannot be chained this way.
        return this;
    }

    /**
     * 链式设置flag
     */
    public PageViewLogEvent withFlag(String flagType, String flagValue) {
        this.flagType = flagType;
        this.flagValue = flagValue;
        return this;
    }

    /**
     * Returns void, unlike the with* methods, and overwrites both fields of slot 1 together.
     */
    public void setAttribute1(String attributeType1, String attributeValue1) {
        this.attributeType1 = attributeType1;
        this.attributeValue1 = attributeValue1;
    }

    public void setAttribute2(String attributeType2, String attributeValue2) {
        this.attributeType2 = attributeType2;
        this.attributeValue2 = attributeValue2;
    }

    public void setAttribute3(String attributeType3, String attributeValue3) {
        this.attributeType3 = attributeType3;
        this.attributeValue3 = attributeValue3;
    }

    public void setAttribute4(String attributeType4, String attributeValue4) {
        this.attributeType4 = attributeType4;
        this.attributeValue4 = attributeValue4;
    }
}
