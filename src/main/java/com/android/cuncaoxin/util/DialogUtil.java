/*
 * Keeps dialog state in static fields that every caller shares: a title, button texts, three
 * edit-field strings and a type code from the constants below. Nothing belongs to an instance, so
 * a value set for one dialog stays until it is overwritten or cleared.
 */
package com.android.cuncaoxin.util;

public class DialogUtil {
	
	public static final int AddTeacher = 0; 		//添加老师
	public static final int Signature  = 1; 		//个性签名
	public static final int Kindergarten  = 2; 	//管理多园
	public static final int Notice = 3; 			//公告管理 
	public static final int AddQuestion = 4; 		//添加正确答案
	public static final int SetName = 5; 		//更改用户名
	
	public static String mTitle = "";
	public static String mEditStr = "";
	public static String mBtnPositiveText = "确定";
	public static String mBtnNegativeText = "取消";
	/**
	 * -1 means no type has been set yet; setDialogType stores any int it is given, not only the
	 * codes above.
	 */
	private static int mCurrType = -1;
	
	public static String mEditTwo = "";
	public static String mEditThree = "";
	
	public static void setTitle(String text) {
		mTitle = text;
	}
	
	public static void setEditStr(String text) {
		mEditStr = text;
	}
	
	public static String getEditStr() {
		return mEditStr;
	}
	
	public static void setEditTwo(String text) {
		mEditTwo = text;
	}
	
	public static String getEditTwo() {
		return mEditTwo;
	}
	
	public static void setEditThree(String text) {
		mEditThree = text;
	}
	
	public static String getEditThree() {
		return mEditThree;
	}
	
	public static void setDialogType(int type) {
		mCurrType = type;
	}
	
	public static int getDialogType() {
		return mCurrType;
	}

	/**
	 * Empties the title and the three edit strings but leaves the dialog type and both button
	 * texts unchanged.
	 */
	public void clear() {
		mEditTwo = "";
		mEditThree = "";
		mEditStr = "";
		mTitle = "";
	}

}
