/*
 * Declares the bridge to the native recognition libraries, which the static block loads ("MNN"
 * first, then "vpuTextSdk") before any native method can run. A caller passes an image path and an
 * empty ResultCard to RecognizeCard, and the native side fills the card's items and scores.
 * ResultCard can then find a line's position by its text or its type, and it can re-order its
 * items by position. Each native method is static, so all callers share one engine.
 */
package com.pelrofen.icrecognizer;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VpuTextRecognizer {	 


	/**
	 * One recognized line. The comparator reads pLinePos[0] as x and pLinePos[1] as y, and the
	 * cropping code reads pLinePos[2] as width and pLinePos[3] as height.
	 */
	public static class ResultItem implements Serializable{
		/**
		 * 器件的种类
		 */
        public int pLineType;
        /**
         * 器件的种类
         */
        public String pLineTypeString;
        /**
         * 识别的结果
         */
        public String pLineText;
        /**
         * 对应器件的区域，四个值来表示
         */
        public int[] pLinePos = new int[4];
        
		@Override
		public String toString() {
			return "ResultItem [pLineType=" + pLineType + ", pLineTypeString="
					+ pLineTypeString + ", pLineText=" + pLineText
					+ ", pLinePos=" + Arrays.toString(pLinePos) + "]";
		}
    }
    
    public static class ResultCard implements Serializable{

		/**
         * 识别的器件
         */
		public ResultItem[] items;
		/**
		 * 识别器件的个数
		 */
		public int iLineNum;
		/**
		 * 识别的证件类型
		 */
		public int cardType;
	    /**
		 * 图像区域肖像的左上角x坐标
		 */
		public int headLeft;
		/**
		 * 图像区域肖像的左上角y坐标
		 */
		public int headTop;
		/**
		 * 图像区域肖像的宽度
		 */
		public int headWidth;
		/**
		 * 图像区域肖像的高度
		 */
		public int headHeight;
		/**
		 * 纠倾角度
		 */
		public int rotAngle;
		
		/** 
		 * 亮斑分数
		 */
		public float hotspotScore;
		/** 
		 * 模糊分数
		 */
		public float blurScore;
		/** 
		 * 灰度分数
		 */
		public float grayScore;
		/** 
		 * 阴影分数
		 */
		public float shadowScore;
		
		@Override
		public String toString() {
			return "ResultCard [items=" + Arrays.toString(items)
					+ ", iLineNum=" + iLineNum + ", cardType=" + cardType
					+ ", headWidth=" + headWidth + ", headHeight=" + headHeight
					+ ", headLeft=" + headLeft + ", headTop=" + headTop
					+ ", rotAngle=" + rotAngle + "]";
		}

		
		/**
		 * 根据文字行内容，获取文字行位置，拿不到数据则返回null
		 * @param theText 文字行内容
		 * @return 文字行位置
		 */
		public int[] getTheLinePos(String theText) {
        	// Stays null when theText is empty, when items is null or empty, or when no item's
        	// text matches.
        	int[] pos = null;
        	if (!TextUtils.isEmpty(theText) && !isEmptyObjects(items)) {
        		for (int i = 0; i < items.length; i++) {
        			// theText.equals is used, so an item whose pLineText is null never matches.
        			// The first match wins.
        			if(theText.equals(items[i].pLineText)) {
        				// The item's own array is returned, not a copy, so writes by the caller
        				// change the item.
        				pos = items[i].pLinePos;
        				break;
        			}
        		}
        	}
        	return pos;
        }
		
		/**
		 * 根据行类型，获取文字行位置，拿不到数据则返回null
		 * @param lineType 行类型
		 * @return 文字行位置
		 */
		public int[] getThePos(int lineType) {
        	int[] pos = null;
        	if(!isEmptyObjects(items)) {
        		for (int i = 0; i < items.length; i++) {
        			// Null entries are skipped. Only the first item with the matching type is
        			// used.
        			if(items[i] != null && items[i].pLineType == lineType) {
        				pos = items[i].pLinePos;
        				break;
        			}
        		}
        	}
        	return pos;
        }
		
		/**
		 * A ResultItem[] passed here becomes the varargs array itself, so this tests whether items
		 * is null or has length zero.
		 */
		private boolean isEmptyObjects(Object... objects) {
        	if (objects != null && objects.length > 0) {
        		return false;
        	}
        	return true;
        }
		
		/**
         * 按照Y轴为第一优先，X轴为第二优先进行升序排列
         */
        public void sortResultItem() {
        	// Items are copied into a list, sorted, and written back as a new array of the same
        	// length. Collections.sort is stable, so items with equal positions keep their earlier
        	// order.
        	if (this.items != null && this.items.length > 0) {
        		List<ResultItem> resultList = new ArrayList<ResultItem>();
        		for (ResultItem item : this.items) {
						resultList.add(item);
				}
        		Collections.sort(resultList, new ItemPositionComparator());
        		this.items = resultList.toArray(new ResultItem[this.items.length]);
        	}
        }
        
        private static final class ItemPositionComparator implements Comparator {

			@Override
			public int compare(Object o1, Object o2) {				
				// The raw Comparator casts both arguments, so anything other than a ResultItem
				// throws ClassCastException.
				return comparePositions((ResultItem)o1,(ResultItem)o2);
			}
			
			public int comparePositions(ResultItem o1, ResultItem o2) {
				int result = 0;
				int[] pos1 = o1.pLinePos;
				int[] pos2 = o2.pLinePos;
				// For example, with y equal at 5, (x=10) against (x=3) returns 1, so the item at
				// x=3 sorts first.
				if (pos1[1] > pos2[1]) {
					result = 1;
				} else if(pos1[1] == pos2[1]) {
					// When y is equal, x decides the order; equal x returns 0.
					if (pos1[0] > pos2[0]) {
						result = 1;
					} else if (pos1[0] < pos2[0]) {
						result = -1;
					}
				} else {
					result = -1;
				}
				return result;
			}
        	
        }

	}
    
    /**
     *  通过包名生成签名信息
     * @param context 所调用的activity
     * @param packageName 程序包名
     * @return 签名信息
     */
    public native static String GenerateSignature(Context context, String packageName, String appKey);

	/**
	 * 初始化调用
	 * @param context 所调用的activity
	 * @param license 所申请的license
	 * @return 初始化结果
	 */
	public native static int InitEngine(Context context,String license,String version,String appKey);
	
	/**
	 * Overload that takes no version and no appKey.
	 */
	public native static int InitEngine(Context context,String license);
	
	/**
     * 释放内存
     */
    public native static int ReleaseMemory();
    
    /**
     * 识别调用
     * @param path 输入所需识别的图象路径
     * @param resultCard 返回识别的结果
     * @return 返回识别结果，如果识别失败，则返回null
     */
    public native static String RecognizeCard(String path,ResultCard resultCard);

    /**
     * 获取程序版本号
     * @return 程序版本号
     */
	public native static int GetVersion();
    
    static{
    	// MNN is loaded before vpuTextSdk.
    	System.loadLibrary("MNN");
		System.loadLibrary("vpuTextSdk");
    }
}
