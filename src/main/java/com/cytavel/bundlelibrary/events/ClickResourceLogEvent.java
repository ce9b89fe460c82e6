/*
 * Loggable event for a click on a resource, holding the category, the resource id and type, and
 * the clicked content's id and name as nullable strings. It is built with a constructor and then
 * the with-methods, each of which writes a field and returns the same instance for chaining; there
 * are no set-style setters. equals, hashCode and toString cover the five fields in one fixed
 * order.
 */
package com.cytavel.bundlelibrary.events;

import com.cytavel.log.LoggableEvents;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClickResourceLogEvent extends LoggableEvents {

    /**
     * Prints all five fields in declaration order, with null fields shown as the text null.
     */
    @Override
    public String toString() {
        return "ClickResourceLogEvent(categoryId=" + this.getCategoryId() + ", resourceId=" + this.getResourceId() + ", resourceType=" + this.getResourceType() + ", contentId=" + this.getContentId() + ", contentName=" + this.getContentName() + ")";
    }

    /**
     * The class is not final, so a subclass that adds fields can override this to refuse
     * comparison with plain instances and keep equals symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof ClickResourceLogEvent;
    }

    /**
     * Null-safe, field-by-field comparison in declaration order that returns false at the first
     * differing field. LoggableEvents state is not consulted, since super.equals is never called.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ClickResourceLogEvent)) {
            return false;
        } else {
            ClickResourceLogEvent other = (ClickResourceLogEvent)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$categoryId = this.getCategoryId();
                Object other$categoryId = other.getCategoryId();
                if (this$categoryId == null) {
                    if (other$categoryId != null) {
                        return false;
                    }
                } else if (!this$categoryId.equals(other$categoryId)) {
                    return false;
                }

                Object this$resourceId = this.getResourceId();
                Object other$resourceId = other.getResourceId();
                if (this$resourceId == null) {
                    if (other$resourceId != null) {
                        return false;
                    }
                } else if (!this$resourceId.equals(other$resourceId)) {
                    return false;
                }

                Object this$resourceType = this.getResourceType();
                Object other$resourceType = other.getResourceType();
                if (this$resourceType == null) {
                    if (other$resourceType != null) {
                        return false;
                    }
                } else if (!this$resourceType.equals(other$resourceType)) {
                    return false;
                }

                Object this$contentId = this.getContentId();
                Object other$contentId = other.getContentId();
                if (this$contentId == null) {
                    if (other$contentId != null) {
                        return false;
                    }
                } else if (!this$contentId.equals(other$contentId)) {
                    return false;
                }

                Object this$contentName = this.getContentName();
                Object other$contentName = other.getContentName();
                if (this$contentName == null) {
                    if (other$contentName != null) {
                        return false;
                    }
                } else if (!this$contentName.equals(other$contentName)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Uses the same field order as equals, multiplying by 59 and adding 0 for null. An event with
     * all five fields null hashes to 59^5 = 714924299, which still fits in an int.
     */
    @Override
    public int hashCode() {
        int result = 1;
        Object $categoryId = this.getCategoryId();
        result = result * 59 + ($categoryId == null ? 0 : $categoryId.hashCode());
        Object $resourceId = this.getResourceId();
        result = result * 59 + ($resourceId == null ? 0 : $resourceId.hashCode());
        Object $resourceType = this.getResourceType();
        result = result * 59 + ($resourceType == null ? 0 : $resourceType.hashCode());
        Object $contentId = this.getContentId();
        result = result * 59 + ($contentId == null ? 0 : $contentId.hashCode());
        Object $contentName = this.getContentName();
        result = result * 59 + ($contentName == null ? 0 : $contentName.hashCode());
        return result;
    }

    /**
     * These fields are written only by the constructors and the with-methods, so changing one
     * after creation means another with-call on the same instance.
     */
    private String categoryId;
    private String resourceId;
    private String resourceType;
    private String contentId;
    private String contentName;

    /**
     * Returns this rather than a copy, so chaining changes the event the chain starts from.
     */
    public ClickResourceLogEvent withCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public ClickResourceLogEvent withResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public ClickResourceLogEvent withResourceType(String resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    public String getResourceType() {
        return this.resourceType;
    }

    public ClickResourceLogEvent withContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public String getContentId() {
        return this.contentId;
    }

    public ClickResourceLogEvent withContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public String getContentName() {
        return this.contentName;
    }

    /**
     * Default constructor: all fields start null and are filled by the with-methods.
     */
    public ClickResourceLogEvent() {
    }

    /**
     * Sets the resource identity. Content id and name stay null until withContent or their own
     * with-methods are called.
     */
    public ClickResourceLogEvent(String categoryId, String resourceId, String resourceType) {
        this.categoryId = categoryId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }

    /**
     * Overwrites both content fields at once, even with null, and returns this.
     */
    public ClickResourceLogEvent withContent(String contentId, String contentName) {
        this.contentId = contentId;
        this.contentName = contentName;
        return this;
    }
}
