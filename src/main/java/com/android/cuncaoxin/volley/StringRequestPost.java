package com.android.cuncaoxin.volley;

import com.android.cuncaoxin.util.HttpUtil;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** Posts form params; the reply text goes to the listener. */
public class StringRequestPost extends StringRequest {

	private final Map<String, String> params;

	public StringRequestPost(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, HttpUtil.toServer(url), listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
