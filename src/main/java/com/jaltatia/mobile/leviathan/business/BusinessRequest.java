/*
 * Holds one HTTP request's session id, url, method, params, headers and upload files in
 * package-private fields set by BusinessAsyncLoader; toString prints every field.
 */
package com.jaltatia.mobile.leviathan.business;

import com.jaltatia.mobile.leviathan.entity.UploadEntity;

import java.util.List;
import java.util.Map;

public class BusinessRequest {
	String sessionId, url, method;
	Map<String, String> params, headers;
	List<UploadEntity> files;

	@Override
	public String toString() {
		return "BusinessRequest [sessionId=" + sessionId + ", url=" + url
				+ ", method=" + method + ", params=" + params + ", headers="
				+ headers + ", files=" + files + "]";
	}
}
