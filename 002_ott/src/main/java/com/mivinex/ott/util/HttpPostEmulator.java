/*
 * Writes a multipart/form-data body by hand onto an HttpURLConnection. Text fields come first,
 * then files, with each part opened by the random boundary and a closing boundary at the end. The
 * response body is read to the end and decoded as UTF-8.
 */
package com.mivinex.ott.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 模拟表单提交: one multipart/form-data POST over HttpURLConnection.
 */
public class HttpPostEmulator {

	/**
	 * Sends each pair as a text field and each file as a file part, and returns the response body.
	 * generalFormFields may be null.
	 */
	public String sendHttpPostRequest(String serverUrl, ArrayList<FormFieldKeyValuePair> generalFormFields,
			ArrayList<FileItem> filesToBeUploaded) throws Exception {
		// A fresh UUID serves as the boundary for each request.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (generalFormFields != null) {
			for (FormFieldKeyValuePair pair : generalFormFields) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getKey() + "\"\r\n\r\n"
						+ pair.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// Unlike generalFormFields, filesToBeUploaded must not be null.
		for (FileItem item : filesToBeUploaded) {
			File file = new File(item.getFileName());
			// Only the file's own name goes into filename, not its path, and every file is sent as
			// application/octet-stream.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + item.getFormFieldName()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			Files.copy(file.toPath(), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		// Closing the stream ends the request body, and the response is read after it.
		out.close();

		// For an error status HttpURLConnection throws here instead of returning the body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			response.write(buffer, 0, n);
		}
		in.close();
		return response.toString("UTF-8");
	}
}
