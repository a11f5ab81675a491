/*
 * Starts 101 UploadPost threads, each sending three text fields plus an image file and a video
 * file through HttpPostEmulator by way of UploadPost.makingUpload.
 */
package com.mivinex.ott.mmserver.post;

import com.mivinex.ott.util.FileItem;
import com.mivinex.ott.util.FormFieldKeyValuePair;

import java.util.ArrayList;
import java.util.UUID;

public class PostRequestEmulator {

	public static void main(String[] args) {
		UploadPost upload;
		// Bounds 0 to 100 inclusive give 101 threads, all started back to back without waiting for
		// any to finish.
		for (int i = 0; i <= 100; i++) {
			String uuid = UUID.randomUUID().toString().replaceAll("-", "");
			
			ArrayList<FormFieldKeyValuePair> ffkvp=new ArrayList<FormFieldKeyValuePair>();
			ffkvp.add(new FormFieldKeyValuePair("title", uuid));
			ffkvp.add(new FormFieldKeyValuePair("remark", uuid));
			ffkvp.add(new FormFieldKeyValuePair("memberCode", uuid));
			
			ArrayList<FileItem> ufi=new ArrayList<FileItem>();
			ufi.add(new FileItem("imgfile", 
					"E:\\测试影片\\视频包\\视频包\\140812113211802.jpg"));
			
			
			ufi.add(new FileItem("videoFile", 
					"E:\\测试影片\\视频包\\视频包\\diyiji_360p.mp4"));
			
			
			// The host comes from mmserver.host, with a fallback. This constructor sets
			// makingUploadBool, so run takes the makingUpload route.
			upload = new UploadPost(ffkvp,ufi,"http://" + System.getProperty("mmserver.host", "10.10.6.119:8080") + "//mmserver/upload/makingUpload.do");
			upload.start();
			
			System.err.println(i + "PostRequestEmulator");
		}

	}

}
