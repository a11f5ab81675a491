/*
 * Runs one multipart upload on its own thread by one of two routes, chosen by the constructor that
 * built it. One route posts a prebuilt HttpClient MultipartEntity with DefaultHttpClient; the
 * other hands field and file lists to HttpPostEmulator. run calls both upload methods in turn, but
 * each checks its own flag and inputs, so only the route the constructor set up sends anything.
 * Responses and errors are printed, not returned.
 */
package com.mivinex.ott.mmserver.post;

import com.mivinex.ott.util.FileItem;
import com.mivinex.ott.util.FormFieldKeyValuePair;
import com.mivinex.ott.util.HttpPostEmulator;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadPost extends Thread {
	private MultipartEntity entity;
	private boolean makingUploadHttpClient = false;

	private String httpPostUrl = null;

	private ArrayList<FormFieldKeyValuePair> pairList;
	private ArrayList<FileItem> fileItemList;
	private String httpURLConnectionUrl = null;
	
	public boolean makingUploadBool=false;
	
	/**
	 * Sets only the HttpClient flag; the list fields stay null, so makingUpload does nothing for
	 * this instance.
	 */
	public UploadPost(MultipartEntity entity, String httpPostUrl) {
		this.entity = entity;
		this.httpPostUrl = httpPostUrl;
		this.makingUploadHttpClient = true;
	}
	
	/**
	 * Sets only makingUploadBool; entity stays null, so makingUploadHttpClient does nothing for
	 * this instance.
	 */
	public UploadPost(ArrayList<FormFieldKeyValuePair> pairList,ArrayList<FileItem> fileItemList,String httpURLConnectionUrl) {
		this.pairList=pairList;
		this.fileItemList=fileItemList;
		this.makingUploadBool =true;
		this.httpURLConnectionUrl = httpURLConnectionUrl;
	}

	@Override
	public void run() {
		try {
			makingUpload();
			makingUploadHttpClient();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 发表电影或节目
	 */
	public void makingUpload() {
		// Needs a non-empty file list and a URL; pairList is not checked and is passed through as
		// is.
		if (this.fileItemList != null&& this.makingUploadBool 
				&& this.fileItemList.size()>0
				&&this.httpURLConnectionUrl !=null) {
			
			HttpPostEmulator hpe = new HttpPostEmulator();
			
			try {
				String response=hpe.sendHttpPostRequest(this.httpURLConnectionUrl, this.pairList, this.fileItemList);
				System.out.println("Response" + "from server is: " + response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用户更换头像
	 */
	public void memberUploadIcon() {
		// run never calls this method. It posts a fixed id field and a local image to the
		// memberUploadIcon endpoint on the mmserver host.
		String serverUrl = "http://" + System.getProperty("mmserver.host", "10.10.6.119:8080") + "//mmserver/upload/memberUploadIcon.do";
		ArrayList<FormFieldKeyValuePair> ffkvp = new ArrayList<FormFieldKeyValuePair>();

		ffkvp.add(new FormFieldKeyValuePair("id", "30"));

		ArrayList<FileItem> ufi = new ArrayList<FileItem>();
		ufi.add(new FileItem("imgfile",
				"E:\\测试影片\\视频包\\视频包\\140812113211802.jpg"));

		HttpPostEmulator hpe = new HttpPostEmulator();
		try {
			String response = hpe.sendHttpPostRequest(serverUrl, ffkvp, ufi);
			System.out.println("Response" + "from server is: " + response);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	public void makingUploadHttpClient() throws ClientProtocolException,
			IOException {
		if (this.makingUploadHttpClient && this.httpPostUrl != null
				&& this.entity != null) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost post = new HttpPost(this.httpPostUrl);
			post.setEntity(this.entity);
			try {
				HttpResponse response = httpclient.execute(post);

				// The response body is printed only for status 200; any other status is dropped
				// without output.
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					HttpEntity entitys = response.getEntity();
					if (entitys != null) {
						System.out.println(this.entity.getContentLength());
						System.out.println(EntityUtils.toString(entitys));
					}
				}
			} finally {
				// Shutting down the connection manager releases this call's client even when
				// execute throws; that IOException still propagates to run.
				httpclient.getConnectionManager().shutdown();
			}
		}

	}
}
