package com.mivinex.ott.util;

/**
 * 上传文件: a file part of a multipart form; fileName is the path of the file to send.
 */
public class FileItem {
	private String formFieldName;
	private String fileName;

	public FileItem(String formFieldName, String fileName) {
		this.formFieldName = formFieldName;
		this.fileName = fileName;
	}

	public String getFormFieldName() {
		return formFieldName;
	}

	public String getFileName() {
		return fileName;
	}
}
