/*
 * Starts camera or gallery activities for a result and turns a chosen image into a reduced file
 * and a thumbnail. One shared instance holds a static Activity that every getInstance call
 * replaces, so later calls use the most recently passed activity. The camera call returns its
 * target path in advance, while a gallery result is resolved to a path through the media provider.
 * updateViewAfterCapture takes such a path, writes a copy 320 pixels wide, reloads it and shows an
 * 80dp square thumbnail.
 */
package com.android.cuncaoxin.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GetPicUtil {
	private static GetPicUtil mInstance = null;
	private static Activity mActivity = null;
	
	private GetPicUtil() {
		
	}
	
	public static GetPicUtil getInstance(Activity activity) {
		mActivity = activity;
		if(mInstance == null) {
			mInstance = new GetPicUtil();
		} 
		return mInstance;
	}
	
	/**
	 * Returns the path the camera is asked to write. The caller must keep it until the result
	 * arrives, because the file exists only after the camera app writes it. With no folder for
	 * the photo (e.g. storage not writable) it toasts, starts no camera and returns null.
	 */
	public String startCaptureFromCamera(){
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = FileUtil.getOutputMediaFileUri(FileUtil.MEDIA_TYPE_IMAGE);
		if (uri == null) {
			ToastUtil.show(mActivity, "无法保存照片");
			return null;
		}
		Log.i("YanZi", "takePicture, uri.toString() = " + uri.toString() + "uri.getPath()" + uri.getPath());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 0 marks the camera result; the gallery call uses 1.
		mActivity.startActivityForResult(intent, 0);
		return uri.getPath();
	}
	
	public void startCaptureFromGallery() {
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Decodes the whole file at full size; returns null when the file is missing or cannot be
	 * decoded.
	 */
	public Bitmap getBitmapByPath(String path){
		Bitmap bitmap = null;
		File f = new File(path);
		if(f.exists()){
			try (FileInputStream in = new FileInputStream(f)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * 从图库选择结果中解析出图片路径
	 * @param data 图库返回的intent
	 * @return 图片路径
	 */
	public String resolvePathAfterGallerySelect(Intent data) {
		 final Uri uri = data.getData();
		    
		 // Queries every column of the picked item; the path is read from the first row.
		 final Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
		 // 将光标移至开头 ， 这个很重要 ，不小心很容易引起越界
		 cursor.moveToFirst();
		 for(int i= 0 ; i< cursor.getColumnCount() ; i++ ){
			 Log.i("YanZi", i + "-" + cursor.getColumnName(i) + "-" + cursor.getString(i));
		 }
		    
		// Reads the file path column of the first row; the loop above only logs.
		final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

    /**
     * Every image that is found is re-saved as a new copy in the Temp folder, small ones included.
     * An empty or missing path gives "" rather than null.
     */
    public String checkImageSize(String imgPath) {
        if(imgPath == null || imgPath.equals("")) {
            return "";
        }

        File file = new File(imgPath);
        if(!file.exists()) {
            Log.i("YanZi", "fatal filepath = " + imgPath + "not exist!!!!!!");
            return "";
        }

        final int W = 320;
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        // ops is reused for the later full decodes, so they use RGB_565 at two bytes per pixel.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(file.getAbsolutePath(), ops);

        String dstPath = "";
        // Images under 320 wide are decoded at full size and re-saved without scaling.
        if(ops.outWidth < W) {
            ops.inJustDecodeBounds = false;
            final Bitmap b = BitmapFactory.decodeFile(imgPath, ops);
            dstPath = FileUtil.saveJpegToTemp(b);
            return dstPath;
        }
        // For example, a width of 700 falls in 640 to 1280, decodes at half size (350 wide), and
        // is then scaled to 320. Exactly 1280 also gets sample 2, because that branch is tested
        // first.
        if( ops.outWidth >= W && ops.outWidth < W*2) {
            ops.inSampleSize = 1;
        } else if (ops.outWidth >= W * 2 && ops.outWidth <= W * 4) {
            ops.inSampleSize = 2;
        } else if (ops.outWidth >= W * 4) {
            ops.inSampleSize = 4;
        }

        final float rate = (float)ops.outHeight/(float)ops.outWidth;

        ops.inJustDecodeBounds = false;
        final Bitmap bitmap1 = BitmapFactory.decodeFile(file.getAbsolutePath() , ops);
        final int H = (int)(rate * W);
        final Bitmap b = Bitmap.createScaledBitmap(bitmap1, W, H , false);
        dstPath = FileUtil.saveJpegToTemp(b);
        // Both bitmaps are recycled once saved, as only the file path leaves this method.
        if(!bitmap1.isRecycled()) {
            bitmap1.recycle();
        }
        
        if(!b.isRecycled()) {
            b.recycle();
        }
        
        return dstPath;
    }
	
	/**
	 * Returns the reduced temp path, or "" when checkImageSize found no file.
	 */
	public String updateViewAfterCapture(ImageView view , String tempPath) {
		final String path = checkImageSize(tempPath);
		final Bitmap srcScaledBitmap = getBitmapByPath(path);
		final Bitmap thum = ThumbnailUtils.extractThumbnail(srcScaledBitmap, UiUtil.dip2px(80), UiUtil.dip2px(80));
		view.setImageBitmap(thum);
		return path;
	}
	
}
