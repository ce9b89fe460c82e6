/*
 * Static entry points over one shared CardEngineBase instance: init and release pass straight to
 * that engine. recognizeCard runs the native recognizer on an image file and reports through the
 * callback. cropImage cuts a bottom-origin region out of an image file and saves it as JPEG. The
 * private helpers read image size, turn native positions into top-origin coordinates for the full
 * image, and trim an image in place using corners that ScannerEngine detects.
 */
package com.pelrofen.vpusixcard.sdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.pelrofen.icrecognizer.VpuTextRecognizer;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.vpusixcard.sdk.auth.CardEngineBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CardImageProcessor extends CardEngineBase {
	/**
	 * Created once when the class loads. Every static engine method delegates to it.
	 */
	private static CardImageProcessor processor = new CardImageProcessor();
	/**
	 * Written by adjustHeadRegion as the last measured image width and height.
	 */
	static int width;
	static int height;
	static long startTime = 0L;
	static long timeCost = 0L;
	private static boolean sInited = true;
	/**
	 * Expected long-to-short side ratio of the detected region. trimAndEnhanceCard rejects a
	 * region whose ratio differs from it by more than 0.2.
	 */
	private static final float ASPECT_RATIO = (float)1.5851852;
	
	
	public static int initEngine(Application application, String sdkInitKey, String version) {
        return processor.initSdk(application, sdkInitKey, version);
	}
    
    public static void releaseEngine() {
        processor.releaseSdk();
    }
    
    public static void cropImage(String imagePath, int[] pos, String cropImagePath) {
				    	          
    	// All four values must be positive, so a region at x=0 or y=0 is never cropped.
    	if(pos[0] >0 && pos[1]>0 && pos[2]>0 && pos[3]>0){
    		Bitmap sourcebitmap = null;
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            sourcebitmap = BitmapFactory.decodeFile(imagePath, options); 
            if(sourcebitmap != null){	           
	            bitmap = sourcebitmap;
	            try {	            	
	            	// pos[1] counts from the bottom. For example, image height 1000, pos[1]=100
	            	// and pos[3]=50 give a top row of 850. A region outside the bitmap throws, and
	            	// the catch below handles it.
	            	bitmap = Bitmap.createBitmap(sourcebitmap,pos[0], (sourcebitmap.getHeight() - pos[1] - pos[3]), pos[2], pos[3],new Matrix(),false );
	            	if(bitmap != null){
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(cropImagePath));
	            	}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
	                if(bitmap != null)
	                {
	                	// If createBitmap threw, bitmap still refers to the decoded source, so the
	                	// source is recycled instead.
	                	bitmap.recycle();
	                }
				}
            }
    	}
    }
    
    public static void recognizeCard(String imagePath, RecognizeCallback callback) {
    	if(callback == null){
			return;
		}    	
    	VpuTextRecognizer.ResultCard resultCard = new VpuTextRecognizer.ResultCard();
    	// Set to -1 first, so it stays -1 unless the native call writes it.
    	resultCard.cardType = -1;
    	
    	String result = VpuTextRecognizer.RecognizeCard(imagePath, resultCard);
    	if(result != null){    		
    		// The input imagePath is passed as the callback's cropImagePath. A null result always
    		// reports error code -1.
    		callback.onSuccess(result,imagePath);
    	}else{
    		callback.onError(-1);
    	}
    }

    /**
     * Copies in 1024-byte chunks. An IOException ends the copy without any report.
     */
    private static void copyFile(File oldpath, File newpath) {  
        try {
            FileInputStream inStream = new FileInputStream(oldpath);
            FileOutputStream fs = new FileOutputStream(newpath);
            byte[] buffer = new byte[1024];  
            int length;  
            while( (length = inStream.read(buffer)) != -1){  
                fs.write(buffer, 0, length);
            }
            inStream.close();
            fs.close();  
        } catch (IOException e) {  
        }   
    }
    
    /**
     * Positions are treated as coordinates in an image whose longest side is 1280. Each y is
     * flipped there and then every value is scaled up. For example, in a 2560x1440 image, scale=2
     * and the scaled height is 720. An item with y=100 and h=50 becomes y=570 and then 1140, with
     * h=100.
     */
    private static void scaleCardPositions(VpuTextRecognizer.ResultCard card,String imagePath){
		int[] imgSize = getImageSize(imagePath);
		if(imgSize != null){
	    	int img_width = imgSize[0];
			int img_height = imgSize[1];
			float maxSide = Math.max(img_height, img_width);
			float scale = maxSide / 1280;			
			// card.items must not be null.
			for(VpuTextRecognizer.ResultItem item:card.items){
				item.pLinePos[1] = (int)(((float)img_height)/scale)-item.pLinePos[1]-item.pLinePos[3];
				item.pLinePos[0] = (int)(item.pLinePos[0] * scale);
				item.pLinePos[1] = (int)(item.pLinePos[1] * scale);
				item.pLinePos[2] = (int)(item.pLinePos[2] * scale);
				item.pLinePos[3] = (int)(item.pLinePos[3] * scale);
			}
		}
	}
    
   private static void adjustHeadRegion(VpuTextRecognizer.ResultCard card,String imagePath){
	   int[] imgSize = getImageSize(imagePath);
	   if(imgSize != null){
		    height = imgSize[1];
		    width = imgSize[0];
	    	float maxSide = Math.max(height, width);
	    	Log.e("adjustHead HEAD:", card.headLeft + "," + card.headTop + "," + card.headWidth + "," + card.headHeight);
	    	Log.e("adjustHead","maxSide:" + maxSide + ",img_width:" + width + ",img_height:" + height);
	    	// If the head box runs past the image width, left/top and width/height are swapped.
	    	// The method then returns, with no flip and no expansion.
	    	if(card.headLeft + card.headWidth > width){
	        	int temp = card.headLeft;
	        	card.headLeft = card.headTop;
	        	card.headTop = temp;
	        	temp = card.headWidth;
	        	card.headWidth = card.headHeight;
	        	card.headHeight = temp;
	        	Log.e("adjustHead HEAD22:", card.headLeft + "," + card.headTop + "," + card.headWidth + "," + card.headHeight);
	    		return;
	    	}
	    	// scale is fixed at 1, so both branches only flip headTop from bottom-based to
	    	// top-based. For example, height 1000, top 100 and headHeight 200 give 700.
	    	if(maxSide > 1280){
	        	float scale = 1;
	        	card.headTop = height - card.headTop - card.headHeight;
	        	card.headLeft = (int) (card.headLeft * scale);
	        	card.headTop = (int) (card.headTop * scale);
	        	card.headWidth = (int) (card.headWidth * scale);
	        	card.headHeight = (int) (card.headHeight * scale);
	    	}
	    	else{
	        	card.headTop = height - card.headTop - card.headHeight;
	    	}
	        // A square box is widened. For example, left 50, top 300 and width 100 become left 40,
	        // width 120, height 144 and top 272 (300 - 144/5).
	        if(card.headWidth == card.headHeight){  //刚好相等，则拓展区域     	
	        	card.headLeft = card.headLeft - card.headWidth /10;
	        	card.headWidth = card.headWidth + card.headWidth /5;
	        	card.headHeight = card.headWidth + card.headWidth /5;
	        	card.headTop = card.headTop - card.headHeight /5 ;
	      	  
	        }
		}
    }
    
    private static int[] getImageSize(String url){
    	BitmapFactory.Options opts = new BitmapFactory.Options();  
        // Only the dimensions are decoded. When decoding fails, outWidth stays -1 and null is
        // returned.
        opts.inJustDecodeBounds = true;  
        opts.inSampleSize = 1;  
        BitmapFactory.decodeFile(url, opts); 
        if (opts.mCancel || opts.outWidth == -1  
                || opts.outHeight == -1) {  
            return null;
        }
        else{
        	return new int[]{opts.outWidth, opts.outHeight};
        }
    }
    
    /**
     * Decodes the file, detects four corners, checks the detected shape's aspect ratio, trims, and
     * writes the result back over the same path at quality 80.
     */
    private static void trimAndEnhanceCard(String path)
	{
    	Log.d("test1", "comint:" + path);
    	long startTime = System.currentTimeMillis();
        int[] corners = new int[8];
        int imageStruct = ScannerEngine.decodeImageS(path);
        Log.d("test1", "imageStruct " + imageStruct);
        // Codes from -4 to 0 stop the method before a thread context is made.
        if (!isValidResultCode(imageStruct)) {
            return;
        }
        int detectType = 0;
        int context = ScannerEngine.initThreadContext();
        // corners receives four x,y pairs. detectType 0 is passed as is.
        int detectSuccess = ScannerEngine.detectImageS(context, imageStruct, corners, detectType);
        Log.d("test1", "context " + context + ",ret:" + detectSuccess);
        if (detectSuccess < 1) {
            ScannerEngine.releaseImageS(imageStruct);
            ScannerEngine.destroyThreadContext(context);
            return;
        }
        // Width is the smaller of the two horizontal edge differences, and height is the smaller
        // of the two vertical ones. The signs are removed afterwards.
        float DetectWidth = Math.min((corners[2] - corners[0]), (corners[4] - corners[6]));
        float DetectHeight = Math.min((corners[5] - corners[3]), (corners[7] - corners[1]));
        if (DetectWidth < 0) {
            DetectWidth = -DetectWidth;
        }
        if (DetectHeight < 0) {
            DetectHeight = -DetectHeight;
        }
        // A near-zero height skips the ratio check, and the image is still trimmed.
        if (!(DetectHeight <= 0.001)) {
            float Detectd = DetectWidth / DetectHeight;
            // A wide shape is compared with ASPECT_RATIO and a tall one with its inverse. For
            // example, a ratio of 1.4 is within 0.2 and passes, while 1.3 is rejected.
            if ((float) Detectd > (float) 1.0) {
                if (Math.abs(ASPECT_RATIO - (float) Detectd) > 0.2) {
                    // Each early return after decoding releases both the image and the context.
                    ScannerEngine.releaseImageS(imageStruct);
                    ScannerEngine.destroyThreadContext(context);
                    return;
                }
            } else {
                if (Math.abs((1 / ASPECT_RATIO) - (float) Detectd) > 0.2) {
                    ScannerEngine.releaseImageS(imageStruct);
                    ScannerEngine.destroyThreadContext(context);
                    return;
                }
            }
        }
        ScannerEngine.trimImageS(context, imageStruct, corners);
        // Overwrites the input file.
        ScannerEngine.encodeImageS(imageStruct, path, 80);
        ScannerEngine.releaseImageS(imageStruct);
        ScannerEngine.destroyThreadContext(context);
		Log.d("XXXX", "trimAndEnhanceCard costTime=" + (System.currentTimeMillis() - startTime));
	}
    
    /**
     * getDir returns (creating if needed) the app's private "libs" directory. The result of delete
     * is ignored.
     */
    public static void deleteLibFile(Context context,String filename) {
			try {
				File local = context.getDir("libs", Context.MODE_PRIVATE);
				File file = new File(local, filename);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    /**
     * Accepts positive codes and codes of -5 or less.
     */
    private static boolean isValidResultCode(int code) {
        return (code > 0 || code <= -5);
    }    
}
