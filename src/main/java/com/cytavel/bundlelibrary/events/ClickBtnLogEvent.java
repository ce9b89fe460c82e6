/*
 * Mutable loggable event describing a button click. It holds the button and page, a category, an
 * ad source, a flag pair, an addition pair, five UTM campaign fields and four numbered attribute
 * type/value pairs, all as nullable strings. Callers create it through one of the constructors,
 * then fill the rest with plain setters or with the fluent methods that return the same instance
 * for chaining. equals, hashCode and toString all walk the same twenty-one fields in the same
 * order, so two events are equal exactly when every field matches, with null matching only null.
 */
package com.cytavel.bundlelibrary.events;

import com.cytavel.log.LoggableEvents;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * When Jackson reads JSON into this event, it ignores properties with no matching field instead of
 * failing, so extra keys do not break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ClickBtnLogEvent extends LoggableEvents {

    /**
     * Prints every field in declaration order. The five UTM fields are labelled in snake case
     * (utm_source and so on) while their getters are camel case, so searches over these strings
     * must use the printed labels.
     */
    @Override
    public String toString() {
        return "ClickBtnLogEvent(buttonName=" + getButtonName() + ", pageId=" + getPageId() + ", categoryId=" + getCategoryId() + ", adSource=" + getAdSource() + ", flagType=" + getFlagType() + ", flagValue=" + getFlagValue() + ", additionType=" + getAdditionType() + ", additionValue=" + getAdditionValue() + ", utm_source=" + getUtmSource() + ", utm_medium=" + getUtmMedium() + ", utm_content=" + getUtmContent() + ", utm_campaign=" + getUtmCampaign() + ", utm_term=" + getUtmTerm() + ", attributeType1=" + getAttributeType1() + ", attributeValue1=" + getAttributeValue1() + ", attributeType2=" + getAttributeType2() + ", attributeValue2=" + getAttributeValue2() + ", attributeType3=" + getAttributeType3() + ", attributeValue3=" + getAttributeValue3() + ", attributeType4=" + getAttributeType4() + ", attributeValue4=" + getAttributeValue4() + ")";
    }

    /**
     * Part of the symmetric-equality pattern: equals asks the other object whether it accepts this
     * one. Because the class is final, no subclass can override this, so it accepts any
     * ClickBtnLogEvent.
     */
    public boolean canEqual(Object other) {
        return other instanceof ClickBtnLogEvent;
    }

    /**
     * Checks identity, then type, then compares the fields one by one in declaration order,
     * returning false at the first mismatch; reaching the end means all twenty-one match. Only
     * fields declared here are compared, since super.equals is never called.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            // Identity shortcut: an event is always equal to itself, even when every field is
            // null.
            return true;
        } else if (!(o instanceof ClickBtnLogEvent)) {
            // A null argument fails instanceof, so equals(null) returns false here without reading
            // any field.
            return false;
        } else {
            ClickBtnLogEvent other = (ClickBtnLogEvent)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Each block below follows the same null-safe rule: if this side is null the other
                // must be null too, otherwise String.equals decides. Two nulls count as equal, and
                // a null never equals a set value.
                Object this$buttonName = getButtonName();
                Object other$buttonName = other.getButtonName();
                if (this$buttonName == null) {
                    if (other$buttonName != null) {
                        return false;
                    }
                } else if (!this$buttonName.equals(other$buttonName)) {
                    return false;
                }

                Object this$pageId = getPageId();
                Object other$pageId = other.getPageId();
                if (this$pageId == null) {
                    if (other$pageId != null) {
                        return false;
                    }
                } else if (!this$pageId.equals(other$pageId)) {
                    return false;
                }

                Object this$categoryId = getCategoryId();
                Object other$categoryId = other.getCategoryId();
                if (this$categoryId == null) {
                    if (other$categoryId != null) {
                        return false;
                    }
                } else if (!this$categoryId.equals(other$categoryId)) {
                    return false;
                }

                Object this$adSource = getAdSource();
                Object other$adSource = other.getAdSource();
                if (this$adSource == null) {
                    if (other$adSource != null) {
                        return false;
                    }
                } else if (!this$adSource.equals(other$adSource)) {
                    return false;
                }

                Object this$flagType = getFlagType();
                Object other$flagType = other.getFlagType();
                if (this$flagType == null) {
                    if (other$flagType != null) {
                        return false;
                    }
                } else if (!this$flagType.equals(other$flagType)) {
                    return false;
                }

                Object this$flagValue = getFlagValue();
                Object other$flagValue = other.getFlagValue();
                if (this$flagValue == null) {
                    if (other$flagValue != null) {
                        return false;
                    }
                } else if (!this$flagValue.equals(other$flagValue)) {
                    return false;
                }

                Object this$additionType = getAdditionType();
                Object other$additionType = other.getAdditionType();
                if (this$additionType == null) {
                    if (other$additionType != null) {
                        return false;
                    }
                } else if (!this$additionType.equals(other$additionType)) {
                    return false;
                }

                Object this$additionValue = getAdditionValue();
                Object other$additionValue = other.getAdditionValue();
                if (this$additionValue == null) {
                    if (other$additionValue != null) {
                        return false;
                    }
                } else if (!this$additionValue.equals(other$additionValue)) {
                    return false;
                }

                // UTM values are compared exactly, letter case included, because String.equals is
                // case-sensitive.
                Object this$utmSource = getUtmSource();
                Object other$utmSource = other.getUtmSource();
                if (this$utmSource == null) {
                    if (other$utmSource != null) {
                        return false;
                    }
                } else if (!this$utmSource.equals(other$utmSource)) {
                    return false;
                }

                Object this$utmMedium = getUtmMedium();
                Object other$utmMedium = other.getUtmMedium();
                if (this$utmMedium == null) {
                    if (other$utmMedium != null) {
                        return false;
                    }
                } else if (!this$utmMedium.equals(other$utmMedium)) {
                    return false;
                }

                Object this$utmContent = getUtmContent();
                Object other$utmContent = other.getUtmContent();
                if (this$utmContent == null) {
                    if (other$utmContent != null) {
                        return false;
                    }
                } else if (!this$utmContent.equals(other$utmContent)) {
                    return false;
                }

                Object this$utmCampaign = getUtmCampaign();
                Object other$utmCampaign = other.getUtmCampaign();
                if (this$utmCampaign == null) {
                    if (other$utmCampaign != null) {
                        return false;
                    }
                } else if (!this$utmCampaign.equals(other$utmCampaign)) {
                    return false;
                }

                Object this$utmTerm = getUtmTerm();
                Object other$utmTerm = other.getUtmTerm();
                if (this$utmTerm == null) {
                    if (other$utmTerm != null) {
                        return false;
                    }
                } else if (!this$utmTerm.equals(other$utmTerm)) {
                    return false;
                }

                // Attribute slots are compared by position, type 1 against type 1 and so on. The
                // same pair stored in slot 1 on one event and slot 2 on the other makes them
                // unequal.
                Object this$attributeType1 = getAttributeType1();
                Object other$attributeType1 = other.getAttributeType1();
                if (this$attributeType1 == null) {
                    if (other$attributeType1 != null) {
                        return false;
                    }
                } else if (!this$attributeType1.equals(other$attributeType1)) {
                    return false;
                }

                Object this$attributeValue1 = getAttributeValue1();
                Object other$attributeValue1 = other.getAttributeValue1();
                if (this$attributeValue1 == null) {
                    if (other$attributeValue1 != null) {
                        return false;
                    }
                } else if (!this$attributeValue1.equals(other$attributeValue1)) {
                    return false;
                }

                Object this$attributeType2 = getAttributeType2();
                Object other$attributeType2 = other.getAttributeType2();
                if (this$attributeType2 == null) {
                    if (other$attributeType2 != null) {
                        return false;
                    }
                } else if (!this$attributeType2.equals(other$attributeType2)) {
                    return false;
                }

                Object this$attributeValue2 = getAttributeValue2();
                Object other$attributeValue2 = other.getAttributeValue2();
                if (this$attributeValue2 == null) {
                    if (other$attributeValue2 != null) {
                        return false;
                    }
                } else if (!this$attributeValue2.equals(other$attributeValue2)) {
                    return false;
                }

                Object this$attributeType3 = getAttributeType3();
                Object other$attributeType3 = other.getAttributeType3();
                if (this$attributeType3 == null) {
                    if (other$attributeType3 != null) {
                        return false;
                    }
                } else if (!this$attributeType3.equals(other$attributeType3)) {
                    return false;
                }

                Object this$attributeValue3 = getAttributeValue3();
                Object other$attributeValue3 = other.getAttributeValue3();
                if (this$attributeValue3 == null) {
                    if (other$attributeValue3 != null) {
                        return false;
                    }
                } else if (!this$attributeValue3.equals(other$attributeValue3)) {
                    return false;
                }

                Object this$attributeType4 = getAttributeType4();
                Object other$attributeType4 = other.getAttributeType4();
                if (this$attributeType4 == null) {
                    if (other$attributeType4 != null) {
                        return false;
                    }
                } else if (!this$attributeType4.equals(other$attributeType4)) {
                    return false;
                }

                Object this$attributeValue4 = getAttributeValue4();
                Object other$attributeValue4 = other.getAttributeValue4();
                if (this$attributeValue4 == null) {
                    if (other$attributeValue4 != null) {
                        return false;
                    }
                } else if (!this$attributeValue4.equals(other$attributeValue4)) {
                    return false;
                }

                // Only reached when no field check has returned early.
                return true;
            }
        }
    }

    /**
     * Folds the fields in the same order as equals, computing result*59 plus each field's hash,
     * with null contributing 0, so equal events always hash alike. For example, buttonName "a"
     * (hash 97) gives 1*59+97 = 156, and a null pageId then gives 156*59 = 9204. The int
     * arithmetic wraps silently once the remaining fields push it past the int range.
     */
    @Override
    public int hashCode() {
        // Starting from 1 means an event with every field null still gets a hash: 1 multiplied by
        // 59 twenty-one times, wrapped to int.
        int result = 1;
        Object $buttonName = getButtonName();
        result = result * 59 + ($buttonName == null ? 0 : $buttonName.hashCode());
        Object $pageId = getPageId();
        result = result * 59 + ($pageId == null ? 0 : $pageId.hashCode());
        Object $categoryId = getCategoryId();
        result = result * 59 + ($categoryId == null ? 0 : $categoryId.hashCode());
        Object $adSource = getAdSource();
        result = result * 59 + ($adSource == null ? 0 : $adSource.hashCode());
        Object $flagType = getFlagType();
        result = result * 59 + ($flagType == null ? 0 : $flagType.hashCode());
        Object $flagValue = getFlagValue();
        result = result * 59 + ($flagValue == null ? 0 : $flagValue.hashCode());
        Object $additionType = getAdditionType();
        result = result * 59 + ($additionType == null ? 0 : $additionType.hashCode());
        Object $additionValue = getAdditionValue();
        result = result * 59 + ($additionValue == null ? 0 : $additionValue.hashCode());
        Object $utmSource = getUtmSource();
        result = result * 59 + ($utmSource == null ? 0 : $utmSource.hashCode());
        Object $utmMedium = getUtmMedium();
        result = result * 59 + ($utmMedium == null ? 0 : $utmMedium.hashCode());
        Object $utmContent = getUtmContent();
        result = result * 59 + ($utmContent == null ? 0 : $utmContent.hashCode());
        Object $utmCampaign = getUtmCampaign();
        result = result * 59 + ($utmCampaign == null ? 0 : $utmCampaign.hashCode());
        Object $utmTerm = getUtmTerm();
        result = result * 59 + ($utmTerm == null ? 0 : $utmTerm.hashCode());
        Object $attributeType1 = getAttributeType1();
        result = result * 59 + ($attributeType1 == null ? 0 : $attributeType1.hashCode());
        Object $attributeValue1 = getAttributeValue1();
        result = result * 59 + ($attributeValue1 == null ? 0 : $attributeValue1.hashCode());
        Object $attributeType2 = getAttributeType2();
        result = result * 59 + ($attributeType2 == null ? 0 : $attributeType2.hashCode());
        Object $attributeValue2 = getAttributeValue2();
        result = result * 59 + ($attributeValue2 == null ? 0 : $attributeValue2.hashCode());
        Object $attributeType3 = getAttributeType3();
        result = result * 59 + ($attributeType3 == null ? 0 : $attributeType3.hashCode());
        Object $attributeValue3 = getAttributeValue3();
        result = result * 59 + ($attributeValue3 == null ? 0 : $attributeValue3.hashCode());
        Object $attributeType4 = getAttributeType4();
        result = result * 59 + ($attributeType4 == null ? 0 : $attributeType4.hashCode());
        Object $attributeValue4 = getAttributeValue4();
        result = result * 59 + ($attributeValue4 == null ? 0 : $attributeValue4.hashCode());
        // Every field is mutable and takes part in the hash, so an event used as a HashMap key or
        // HashSet element must not change while stored, or lookups will miss it.
        return result;
    }

    /**
     * Button name and page id are the two values every constructor with arguments fills.
     */
    private String buttonName;
    private String pageId;
    /**
     * Category id is filled by the three- and five-argument constructors; otherwise it stays null
     * until setCategoryId is called.
     */
    private String categoryId;
    /**
     * 广告来源
     */
    private String adSource;
    /**
     * Flag type and value are normally written together through setFlag, though each also has its
     * own setter.
     */
    private String flagType;
    private String flagValue;
    /**
     * The addition pair is set together by setAddition or the five-argument constructor.
     * withAdditionType changes only the type and leaves the value as it was.
     */
    private String additionType;
    private String additionValue;
    /**
     * Campaign tracking fields. No constructor or fluent method sets them, so they are filled only
     * through their own setters.
     */
    private String utmSource;
    private String utmMedium;
    private String utmContent;
    private String utmCampaign;
    private String utmTerm;
    /**
     * Four numbered type/value slots; each pair is written together by the matching setAttributeN
     * method.
     */
    private String attributeType1;
    private String attributeValue1;
    private String attributeType2;
    private String attributeValue2;
    private String attributeType3;
    private String attributeValue3;
    private String attributeType4;
    private String attributeValue4;

    /**
     * Plain JavaBean accessors follow. Under Jackson's default naming, each maps its field to a
     * JSON property of the same name.
     */
    public String getButtonName() {
        return this.buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAdSource() {
        return this.adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getFlagType() {
        return this.flagType;
    }

    public void setFlagType(String flagType) {
        this.flagType = flagType;
    }

    public String getFlagValue() {
        return this.flagValue;
    }

    public void setFlagValue(String flagValue) {
        this.flagValue = flagValue;
    }

    public String getAdditionType() {
        return this.additionType;
    }

    public void setAdditionType(String additionType) {
        this.additionType = additionType;
    }

    public String getAdditionValue() {
        return this.additionValue;
    }

    public void setAdditionValue(String additionValue) {
        this.additionValue = additionValue;
    }

    /**
     * Under Jackson's default naming this getter maps to the property utmSource, not the
     * utm_source label that toString prints.
     */
    public String getUtmSource() {
        return this.utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public String getUtmMedium() {
        return this.utmMedium;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public String getUtmContent() {
        return this.utmContent;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public String getUtmCampaign() {
        return this.utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public String getUtmTerm() {
        return this.utmTerm;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public String getAttributeType1() {
        return this.attributeType1;
    }

    public void setAttributeType1(String attributeType1) {
        this.attributeType1 = attributeType1;
    }

    public String getAttributeValue1() {
        return this.attributeValue1;
    }

    public void setAttributeValue1(String attributeValue1) {
        this.attributeValue1 = attributeValue1;
    }

    public String getAttributeType2() {
        return this.attributeType2;
    }

    public void setAttributeType2(String attributeType2) {
        this.attributeType2 = attributeType2;
    }

    public String getAttributeValue2() {
        return this.attributeValue2;
    }

    public void setAttributeValue2(String attributeValue2) {
        this.attributeValue2 = attributeValue2;
    }

    public String getAttributeType3() {
        return this.attributeType3;
    }

    public void setAttributeType3(String attributeType3) {
        this.attributeType3 = attributeType3;
    }

    public String getAttributeValue3() {
        return this.attributeValue3;
    }

    public void setAttributeValue3(String attributeValue3) {
        this.attributeValue3 = attributeValue3;
    }

    public String getAttributeType4() {
        return this.attributeType4;
    }

    public void setAttributeType4(String attributeType4) {
        this.attributeType4 = attributeType4;
    }

    public String getAttributeValue4() {
        return this.attributeValue4;
    }

    public void setAttributeValue4(String attributeValue4) {
        this.attributeValue4 = attributeValue4;
    }

    /**
     * Leaves every field null. Jackson's default bean deserialization needs a no-argument
     * constructor to create the instance before it calls the setters.
     */
    public ClickBtnLogEvent() {
    }

    /**
     * Fluent counterpart of setAdSource: it makes the same assignment but returns this, so it can
     * be chained after a constructor.
     */
    public ClickBtnLogEvent withAdSource(String adSource) {
        this.adSource = adSource;
        return this;
    }

    /**
     * Minimal click: only button and page are set, and every other field stays null.
     */
    public ClickBtnLogEvent(String buttonName, String pageId) {
        this.buttonName = buttonName;
        this.pageId = pageId;
    }

    /**
     * Same as the two-argument form, plus the category.
     */
    public ClickBtnLogEvent(String buttonName, String pageId, String categoryId) {
        this.buttonName = buttonName;
        this.pageId = pageId;
        this.categoryId = categoryId;
    }

    /**
     * Sets the addition pair at construction, the same as the three-argument form followed by
     * setAddition.
     */
    public ClickBtnLogEvent(String buttonName, String pageId, String categoryId, String additionType, String additionValue) {
        this.buttonName = buttonName;
        this.pageId = pageId;
        this.categoryId = categoryId;
        this.additionType = additionType;
        this.additionValue = additionValue;
    }

    /**
     * Overwrites both addition fields at once, even with null, and returns this for chaining.
     * Calling it after the five-argument constructor replaces the values given there.
     */
    public ClickBtnLogEvent setAddition(String additionType, String additionValue) {
        this.additionType = additionType;
        this.additionValue = additionValue;
        return this;
    }

    /**
     * Changes only additionType; additionValue keeps whatever an earlier call or constructor set.
     */
    public ClickBtnLogEvent withAdditionType(String additionType) {
        this.additionType = additionType;
        return this;
    }

    /**
     * Writes type into flagType and value into flagValue and returns this, so it can follow
     * withAdSource or setAddition in one chain.
     */
    public ClickBtnLogEvent setFlag(String type, String value) {
        this.flagType = type;
        this.flagValue = value;
        return this;
    }

    /**
     * Writes both fields of slot 1. Unlike setFlag it returns void, so it must be the last call of
     * a chain or a separate statement. Slots 2 to 4 below work the same way on their own fields.
     */
    public void setAttribute1(String type, String value) {
        this.attributeType1 = type;
        this.attributeValue1 = value;
    }

    public void setAttribute2(String type, String value) {
        this.attributeType2 = type;
        this.attributeValue2 = value;
    }

    public void setAttribute3(String type, String value) {
        this.attributeType3 = type;
        this.attributeValue3 = value;
    }

    public void setAttribute4(String type, String value) {
        this.attributeType4 = type;
        this.attributeValue4 = value;
    }
}
