/*
 * Turns the SDK's request payloads into the byte body of a CCHttpPost. Form pairs become the
 * MakeParams string, a file path becomes the file's bytes, a JSON object becomes its text, and raw
 * bytes pass straight through. Each conversion runs in a static helper so it finishes before the
 * super call.
 */
package com.valnetec.sdkmodel.http;

import com.valnetec.android.http.CCHttpPost;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class CCSDKHttpPost extends CCHttpPost {
    
	// List<NameValuePair>  转为字节串
	private static byte[] getPost(List<NameValuePair> params) {
		// The string's bytes are taken in the platform charset.
		return CCHttpURLs.MakeParams(params).getBytes();
	}

	/**
	 * 根据文件路径 返回字节串
	 */
	private static byte[] getFilePost(String FilePath) {
		// Stays null when the path does not name an existing regular file or reading throws, so
		// the post body is then null.
		byte[] buffer = null;
		FileInputStream fis = null;
		try {
			File file = new File(FilePath);
			if (file != null && file.exists() && file.isFile()) {
				fis = new FileInputStream(file);
				byte[] readBytes = new byte[fis.available()];
				while (fis.read(readBytes) != -1) {
					;
				}
				buffer = readBytes;
			}
		} catch (Exception e) {
			e.toString();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return buffer;
	}

	private static byte[] getPost(JSONObject json) {
		// A null JSON object gives an empty body rather than the text "null".
		String jsonStr = "";
		if (json != null) {
			jsonStr = json.toString();
		}
		return jsonStr.getBytes();
	}
	
	// 表单提交
	public CCSDKHttpPost(String url, List<NameValuePair> params) {
		super(url, getPost(params));
	}

	// 文件提交
	public CCSDKHttpPost(String url, String FilePath) {
		super(url, getFilePost(FilePath));

	}
	
	// json提交
	public CCSDKHttpPost(String url, JSONObject json) {
		super(url, getPost(json));
	}

	// 字节串提交
	public CCSDKHttpPost(String url, byte[] postBytes) {
		super(url, postBytes);
	}

}
