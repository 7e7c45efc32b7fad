/*
 * Background task that posts a fixed student id through HttpUtil, only logs the reply, and returns
 * null to its caller.
 */
package com.android.cuncaoxin.volley;

import android.os.AsyncTask;
import android.util.Log;

import com.android.cuncaoxin.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class GetInfoTask extends AsyncTask<Void, Void, Void>{

	@Override
	protected Void doInBackground(Void... params) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("stu_id", "4");
		String returnStr = HttpUtil.doPost("http://203.0.113.10/student/getStuSimpleInfo_1.php",maps);
		Log.i("Tester", "result = " + returnStr);
		return null;
	}

}
