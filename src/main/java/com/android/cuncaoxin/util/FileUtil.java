/*
 * Builds folder paths under the external storage root, writes bitmaps there as JPEG at quality
 * 100, and makes reduced copies of wide images. The two image-size checks first read only the
 * bounds, pick a sample size from the width, decode, and then scale to 480 pixels wide while
 * keeping the aspect ratio. They save the result through saveJpegWithTime or saveJpegToTemp. The
 * folder helpers create folders on demand and return the path string whether or not creation
 * worked. The save methods print IO errors and still return the name they meant to write.
 */
package com.android.cuncaoxin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	  
	private static final String TAG = "YanZi_FileUtil";

	/** Returns null when getOutputMediaFile gives no file. */
	public static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}
  
	/**
	 * Names the file with a yyyyMMdd_HHmmss stamp, so two calls in the same second get the same
	 * name. A type other than the two constants gives null.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android_district");
			Log.d(TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
		 } catch (Exception e) {
			 e.printStackTrace();
			 Log.d(TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		 }

		// Create a media file name
		 File mediaFile = null;
		 // An existing folder and a newly made one lead to the same naming; only a failed mkdirs
		 // leaves mediaFile null.
		 if (!mediaStorageDir.exists()) {
			 if (!mediaStorageDir.mkdirs()){
				 Log.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
			 } else {
				 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				 if (type == MEDIA_TYPE_IMAGE){
					 mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
				 } else if (type == MEDIA_TYPE_VIDEO) {
					 mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
				  }
			  }
		 } else {
			 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			 if(type == MEDIA_TYPE_IMAGE){
				 mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
			 } else if( type == MEDIA_TYPE_VIDEO) {
				 mediaFile= new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
			 }
		   }
		return mediaFile;
	}
	
	public static String initSavePath() {
		File dataPath = Environment.getExternalStorageDirectory();
		// mkdir creates one folder level only, and its result is ignored, so the path comes back
		// even if creation failed.
		String p = dataPath.getAbsolutePath() + "/CunCaoXin";
		File path = new File(p);
		if (!path.exists()) {
			path.mkdir();
		}
		return p;
	}
	
	public static String initSavePath(String dir_level1) {
		File dataPath = Environment.getExternalStorageDirectory();
		Log.i("YanZi", "dataPath = " + dataPath);
		// dir_level1 is appended as it stands, so it needs a leading slash; mkdirs also builds
		// missing parents, e.g. both levels of /CunCaoXin/Cache/Picture.
		String p = dataPath.getAbsolutePath() + dir_level1;
		File path = new File(p);
		if (!path.exists()) {
			path.mkdirs();
		}
		return p;
	}
	
	public static String saveJpeg(Bitmap bm) {
		// The fixed name temp.jpg means each call overwrites the file from the call before.
		final String jpegName = FileUtil.initSavePath() + "/" + "temp" + ".jpg";
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jpegName;
	}
	
	public static String saveJpegToTemp(Bitmap bm) {
		// The millisecond stamp gives a distinct name unless two saves fall in the same
		// millisecond.
		long dataTake = System.currentTimeMillis();
		final String jpegName = FileUtil.initSavePath("/CunCaoXin/Temp") + "/" + dataTake + ".jpg";
		
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jpegName;
	}
	public static String saveJpegWithTime(Bitmap bm) {
		long dataTake = System.currentTimeMillis();
		final String jpegName = FileUtil.initSavePath() + "/" + dataTake + ".jpg";
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jpegName;
	}
	
	public static String saveJpegToCache(Bitmap bm, String fileName) {
		// fileName is used as given, extension included.
		final String jpegName = FileUtil.getNativeCachePicturePath() + "/" + fileName;
		File f = new File(jpegName);
		if (!f.exists()) {
			f.delete();
		}
		
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jpegName;
	}
	
	public static String getNativeParentPath() {
		return initSavePath();
	}
	
	public static String getNativeCachePicturePath() {
		return initSavePath("/CunCaoXin/Cache/Picture");
	}
	
	public static Uri checkImageSize(Uri uri, boolean isFromGallery) {
		Uri dstUri = null;
		if(uri != null) {
			final int W = 480;
			File file = null;
			// A gallery URI becomes a File from its whole string; any other URI uses only its path
			// part.
			if(isFromGallery) {
				 file = new File(uri.toString());
			} else {
				 file = new File(uri.getPath());
			}
			
			BitmapFactory.Options ops = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			ops.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), ops);
			
			// Images under 480 pixels wide come back as the same URI, with no copy written.
			if(ops.outWidth < W) {
				return uri;
			}
			// Widths 480 to 959 keep sample size 1, widths 960 to 1799 decode at half size, and
			// 1800 or more at a quarter.
			if (ops.outWidth >= W * 2 && ops.outWidth < 1800) {
				ops.inSampleSize = 2;
			} else if (ops.outWidth >= 1800) {
				ops.inSampleSize = 4;
			}
			
			// The ratio comes from the full-size bounds. For example, 2000x1500 gives 0.75,
			// decodes at 500x375 with sample 4, and is then scaled to 480x360.
			final float rate = (float)ops.outHeight/(float)ops.outWidth; 
			
			ops.inJustDecodeBounds = false;
			final Bitmap bitmap1 = BitmapFactory.decodeFile(file.getAbsolutePath() , ops);
			final int H = (int)(rate * W);
			final Bitmap b = Bitmap.createScaledBitmap(bitmap1, W, H , false);
			
			String path = FileUtil.saveJpegWithTime(b);
			dstUri = Uri.fromFile(new File(path));
		}
		return dstUri;
	}
	
	/**
	 * Uses the same scaling as checkImageSize, but starts from a plain path, returns null for an
	 * empty or missing path, and writes the copy to the Temp folder.
	 */
	public static Uri checkImageSizeForGallery(String path) {
		Uri dstUri = null;
		
		if(path == null || path.equals("")) {
			return null;
		}
		
		File file = new File(path);
		if(!file.exists()) {
			return null;
		}
		
		final int W = 480;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		
		if(ops.outWidth < W) {
			dstUri = Uri.fromFile(new File(path));
			return dstUri;
		}
		if (ops.outWidth >= W * 2 && ops.outWidth < 1800) {
			ops.inSampleSize = 2;
		} else if (ops.outWidth >= 1800) {
			ops.inSampleSize = 4;
		}
		
		final float rate = (float)ops.outHeight/(float)ops.outWidth; 
		
		ops.inJustDecodeBounds = false;
		final Bitmap bitmap1 = BitmapFactory.decodeFile(path, ops);
		final int H = (int)(rate * W);
		final Bitmap b = Bitmap.createScaledBitmap(bitmap1, W, H , false);
		String path1 = FileUtil.saveJpegToTemp(b);
		dstUri = Uri.fromFile(new File(path1));
		return dstUri;
	}
	
	/**
	 * Returns false when nothing exists at path, otherwise the result of delete.
	 */
	public static boolean deleteFileByPath(final String path) {
		File f = new File(path);
		if(!f.exists()) {
			return false;
		}
		return f.delete();
	}

}
