/*
 * Stand-in for the mmserver upload server (makingUpload.do, memberUploadIcon.do) and for the media
 * host that HttpClientPostMethod posts to, which these machines lack.
 */
package com.mivinex.ott.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Answers a multipart POST on any path with plain text: each text field as name=value, and each
 * file as its field name, file name and byte count. Port as argument, 8080 by default.
 */
public class MmServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			StringBuilder text = new StringBuilder();
			int status = 200;
			try {
				RequestContext request = new RequestContext() {
					public String getCharacterEncoding() {
						return "UTF-8";
					}

					public int getContentLength() {
						return -1;
					}

					public String getContentType() {
						return exchange.getRequestHeaders().getFirst("Content-Type");
					}

					public InputStream getInputStream() {
						return exchange.getRequestBody();
					}
				};
				for (List<FileItem> items : new FileUpload(new DiskFileItemFactory()).parseParameterMap(request).values()) {
					for (FileItem item : items) {
						text.append(item.isFormField() ? item.getFieldName() + "=" + item.getString("UTF-8")
								: item.getFieldName() + " " + item.getName() + " " + item.getSize() + " bytes").append('\n');
					}
				}
			} catch (FileUploadException e) {
				status = 400;
				text.append(e.getMessage());
			}
			byte[] body = text.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("mmserver上传服务端口 " + port);
	}
}
