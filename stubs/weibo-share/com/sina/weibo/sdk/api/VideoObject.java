// Stand-in for the old Weibo share SDK's VideoObject (4.x, not served; core 11.11.1 dropped it): a video
// card on the served MediaObject, with its play URLs and length.
package com.sina.weibo.sdk.api;

public class VideoObject extends MediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
