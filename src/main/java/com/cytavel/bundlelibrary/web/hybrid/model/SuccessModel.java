/*
 * A plain bean with private fields, one getter and one setter each, and no checks or conversions.
 * Two nested beans hold the card rights and the helloB reward. Unset strings, the list and helloB
 * stay null, and the two flags stay false, so readers must treat a missing key as null or false.
 */
package com.cytavel.bundlelibrary.web.hybrid.model;

import java.util.List;

/**
 * What the page hands to showAppSuccessPage: the success page's texts and, when present, the ride
 * card rights and the helloB reward (days and price).
 */
public class SuccessModel {

    private String title;
    private String message;
    private String messageColor;
    private String buttonText;
    /**
     * Free text; nothing here limits which values it can take.
     */
    private String type;
    private String rideCardInfo;
    private boolean showZmmyLogo;
    private boolean elemeShowDraw;
    /**
     * The setter keeps the list it is given, and the getter returns that same list, so changes
     * through either reference are seen by both.
     */
    private List<RideCardRightsBean> rideCardRights;
    private HelloBBean helloB;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRideCardInfo() {
        return rideCardInfo;
    }

    public void setRideCardInfo(String rideCardInfo) {
        this.rideCardInfo = rideCardInfo;
    }

    public boolean isShowZmmyLogo() {
        return showZmmyLogo;
    }

    public void setShowZmmyLogo(boolean showZmmyLogo) {
        this.showZmmyLogo = showZmmyLogo;
    }

    public boolean isElemeShowDraw() {
        return elemeShowDraw;
    }

    public void setElemeShowDraw(boolean elemeShowDraw) {
        this.elemeShowDraw = elemeShowDraw;
    }

    public List<RideCardRightsBean> getRideCardRights() {
        return rideCardRights;
    }

    public void setRideCardRights(List<RideCardRightsBean> rideCardRights) {
        this.rideCardRights = rideCardRights;
    }

    public HelloBBean getHelloB() {
        return helloB;
    }

    public void setHelloB(HelloBBean helloB) {
        this.helloB = helloB;
    }

    /**
     * One right shown on the ride card: an icon reference and its text, both null until set.
     */
    public static class RideCardRightsBean {
        private String rightIcon;
        private String rightText;

        public String getRightIcon() {
            return rightIcon;
        }

        public void setRightIcon(String rightIcon) {
            this.rightIcon = rightIcon;
        }

        public String getRightText() {
            return rightText;
        }

        public void setRightText(String rightText) {
            this.rightText = rightText;
        }
    }

    /**
     * Days default to 0 and price to 0.0 when absent, which cannot be told apart from a real zero.
     */
    public static class HelloBBean {
        private int days;
        /**
         * This is a double, so amounts are not exact decimals; for example, 0.1 + 0.2 is not
         * exactly 0.3.
         */
        private double price;

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
