/*
 * Settings for one map circle: centre, radius, hex stroke and fill colours, stroke width,
 * dotted-line type and z-index.
 */
package com.cytavel.fmap.protocol.map.beans.circle;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;

public class MopedMapCircleParams {

  public String id;
  public String tag;
  public MopedMapPointBean center;
  public double radius;//半径
  public String strokeColor; //边线颜色，用16进制表示，如果数字长度为9，前两位数没透明度,例如透明红色可表达为 0x55D07ABD
  public String fillColor;//填充颜色，用16进制表示，如果数字长度为9，前两位数没透明度,例如透明红色可表达为 0x55D07ABD
  public float strokeWidth;//边线宽度
  public float zIndex;
  public int strokeDottedLineType;

}
