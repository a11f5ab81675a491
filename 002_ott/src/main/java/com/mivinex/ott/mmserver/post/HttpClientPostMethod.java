/*
 * Starts two UploadPost threads, each posting a multipart form with three text fields, a local
 * video file and a local image file through UploadPost's HttpClient route.
 */
package com.mivinex.ott.mmserver.post;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpClientPostMethod {
	public static void main(String[] args) throws ClientProtocolException, IOException {
		UploadPost uploadPost;
		// i takes the values 0 and 1, so two uploads start and run at the same time, and main does
		// not wait for either.
		for (int i = 0; i <= 1; i++) {
			String uuid = UUID.randomUUID().toString().replaceAll("-", "");
			
			FileBody videoFile = new FileBody(new File("E:\\测试影片\\视频包\\视频包\\diyiji_360p.mp4"));
			FileBody imgFile = new FileBody(new File("E:\\测试影片\\视频包\\视频包\\140812113211802.jpg"));
			
			// A single StringBody holding a fresh 32-character hex UUID is reused for all three
			// text fields.
			StringBody stringBody = new StringBody(uuid);
			MultipartEntity entity = new MultipartEntity();

			entity.addPart("title", stringBody);
			entity.addPart("remark", stringBody);
			entity.addPart("memberCode", stringBody);

			entity.addPart("videoFile", videoFile);
			entity.addPart("imgFile", imgFile);

			// The host comes from the media.host system property, with a fallback when it is
			// unset. This constructor makes the thread take the makingUploadHttpClient route.
			uploadPost = new UploadPost(entity, "http://" + System.getProperty("media.host", "media-host.example") + "/cms/cmstemp/M3U8/如果我们在一起/1ruguowomenzaiyiqi.m3u8");
			uploadPost.start();
			
			System.err.println(i + "HttpClientPostMethod");
		}
	}
}
