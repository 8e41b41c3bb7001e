/*
 * Wraps Apache HttpClient for single GET and form POST calls that return the whole body as bytes,
 * and for streamed downloads that hand the open entity back to the caller. Each byte-returning
 * call builds its own client, either a default one or one from createSslClient. It sets the two
 * timeouts, sends through executeRequest, reads the body and shuts that client's connection
 * manager down. The download path instead configures a client the caller supplies, installs a
 * redirect handler that reports each followed URL, and reports content length and range support
 * through the callback. executeRequest applies the proxy, logs headers and rejects any status but
 * 200 and 206 for every path.
 */
package com.AlsaLia.net.engine;

import android.net.Proxy;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Created on first use by getSharedClient and then kept; no other method here reads it.
	 */
	private static HttpClient sharedClient = null;

	/**
	 * GET on a default client; both timeouts are in milliseconds, the unit HttpClient uses for
	 * these parameters.
	 */
	public static byte[] fetchBytesWithTimeout(HttpGet httpGet,
			int connectTimeout, int socketTimeout) throws Exception {
		return fetchBytes(httpGet, connectTimeout, socketTimeout, false);
	}

	public static byte[] fetchBytesSecure(HttpGet httpGet, int connectTimeout,
			int socketTimeout) throws Exception {
		return fetchBytes(httpGet, connectTimeout, socketTimeout, true);
	}

	/**
	 * Returns the full body, or null when the response has no entity. Every failure is logged and
	 * rethrown. That includes a status other than 200 or 206: executeRequest then returns null, so
	 * the getEntity call throws.
	 */
	public static byte[] fetchBytes(HttpGet httpGet, int connectTimeout,
			int socketTimeout, boolean useSsl) throws Exception {
		byte[] bytes = null;

		HttpEntity entity = null;

		HttpClient httpClient = null;
		if (!useSsl) {
			httpClient = new DefaultHttpClient();
		} else {
			httpClient = createSslClient();
		}

		try {
			// Set on this client's own params, and the client lives only for this call, so they
			// affect nothing else.
			httpClient.getParams().setIntParameter(
					"http.connection.timeout", connectTimeout);
			httpClient.getParams().setIntParameter( "http.socket.timeout", socketTimeout);

			HttpResponse response = executeRequest(httpClient, httpGet, null,
					true);

			entity = response.getEntity();
			

			if (entity != null) {
				bytes = EntityUtils.toByteArray(entity);
				LogUtil.debug(EngineConstants.LogTag,
						"successful to read " + bytes.length + " bytes from Server.");
			} else {
				LogUtil.error(EngineConstants.LogTag,
						"Have not get any data from the url response,url:"
								+ httpGet.getURI());
			}

		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag,
					"Exception when communicate to server,"
							+ httpGet.getURI() + " e:" + e.toString());
			e.printStackTrace();
			throw e;
		} finally {
			try {
				// The client was built for this call, so its connection manager is shut down on
				// every path. Errors while closing are only logged, so they never replace an
				// exception already being rethrown.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag,
						"Exception when close httpClient,e:" + e.toString());
				e.printStackTrace();
			}
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
					LogUtil.error(EngineConstants.LogTag,
							"Exception when close entity,e:"
									+ e.toString());
					e.printStackTrace();
				}
			}

		}

		return bytes;
	}

	public static byte[] fetchBytesDefault(HttpGet httpGet) throws Exception {

		// 10000 ms for both connecting and reading.
		return fetchBytesWithTimeout(httpGet, 10000, 10000);
	}

	public static byte[] fetchBytesDefaultSecure(HttpGet httpGet)
			throws Exception {

		return fetchBytesSecure(httpGet, 10000, 10000);
	}

	/**
	 * Use http url to get the stream of the file
	 */
	public static InputStream openStream(DefaultHttpClient client,
			HttpGet httpget, CallBackInterface callback) {
		// Null when requestEntity failed or got no entity; the caller owns both the returned
		// stream and the client.
		HttpEntity entity = requestEntity(client, httpget, callback);
		return HttpHelper.entityToStream(entity);
	}

	public static InputStream entityToStream(HttpEntity entity) {
		try {
			if (null != entity) {
				return entity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(EngineConstants.LogTag,
					"requestInputSteamByHttp error:" + e.toString());
		}
		return null;
	}

	/**
	 * Download a file from the server
	 */
	public static HttpEntity requestEntity(final DefaultHttpClient client,
			final HttpGet httpget, final CallBackInterface callback) {
		// Never throws: any failure is logged and null is returned. The entity comes back
		// unconsumed, so the caller must read it and release it, for example with closeEntity.
		HttpEntity entity = null;
		try {
			// These 60-second timeouts and the redirect handler below are set on the caller's
			// client, so they stay in force for its later requests.
			client.getParams().setIntParameter("http.connection.timeout", 60000);
			client.getParams().setIntParameter("http.socket.timeout", 60000);
			client.setRedirectHandler(new RedirectHandler() {

				@Override
				public boolean isRedirectRequested(HttpResponse httpresponse,
						HttpContext httpcontext) {
					boolean isRedirect = false;
					// Any response carrying a Location header is treated as a redirect, whatever
					// its status code. The callback receives the URL that is followed, a relative
					// value resolved as in getLocationURI (the raw value if that fails).
					if (httpresponse.getFirstHeader("Location") != null) {
						String location = httpresponse.getFirstHeader(
								"Location").getValue();
						String encodeLocation = location;
						try {
							encodeLocation = resolveLocation(httpresponse, httpcontext).toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (callback != null) {
							callback.RedirectUrlCallback(encodeLocation);
						}
						LogUtil.debug(EngineConstants.LogTag,
								"encode the redirect url,new url:"
										+ encodeLocation);
						isRedirect = true;
					}
					return isRedirect;
				}

				@Override
				public URI getLocationURI(HttpResponse httpresponse,
						HttpContext httpcontext) throws ProtocolException {

					URI newURI = null;
					try {

						// A failure is logged and null is returned instead of throwing
						// ProtocolException.
						newURI = resolveLocation(httpresponse, httpcontext);
					} catch (Exception e) {
						LogUtil.error(EngineConstants.LogTag,
								"Exception,when encode the redirect url,e:"
										+ e.toString());
						e.printStackTrace();
					}
					return newURI;
				}

			});

			// A null from executeRequest (rejected status or send failure) makes the next line
			// throw; the catch below handles that, and null is returned.
			HttpResponse response = executeRequest(client, httpget, null, true);
			entity = response.getEntity();

			// Report the file size to the callback
			if (callback != null) {
				// A 206 always counts as range support; otherwise any Accept-Ranges value but
				// "none" counts. E.g. a 200 with "Accept-Ranges: bytes" gives true, while a 200
				// with no such header gives false.
				boolean supportBreakPoint = true;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
					supportBreakPoint = true;
				} else if (response.getFirstHeader("Accept-Ranges") == null
						|| response.getFirstHeader("Accept-Ranges").getValue() == null
						|| response.getFirstHeader("Accept-Ranges").getValue()
								.equals("none")) {
					supportBreakPoint = false;
				}

				if (entity != null) {
					// getContentLength is negative when the server sent no length, and that value
					// is passed on unchanged.
					callback.FileSizeCallback(entity.getContentLength(),
							supportBreakPoint);
				} else {
					callback.FileSizeCallback(0L, supportBreakPoint);
					LogUtil.error(EngineConstants.LogTag,
							"The content from server size is 0");
				}
			}

		} catch (Exception e) {
			try {
				LogUtil.error(EngineConstants.LogTag,
						"Exception when communicate to server,"
								+ httpget.getURI() + "," + e.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();

		}
		return entity;
	}

	/**
	 * The Location of a redirect as an absolute URI: a relative one, as servers may send, is
	 * resolved against the request it answers (its target host and path).
	 */
	private static URI resolveLocation(HttpResponse response, HttpContext context) throws Exception {
		// Both attributes are set by the client while it executes the request that drew this
		// response.
		HttpRequest request = (HttpRequest) context.getAttribute("http.request");
		HttpHost target = (HttpHost) context.getAttribute("http.target_host");
		URI requestURI = URIUtils.rewriteURI(new URI(request.getRequestLine().getUri()), target);
		return URIUtils.resolve(requestURI, response.getFirstHeader("Location").getValue());
	}

	/**
	 * Returns the response only for status 200 or 206. For any other status it logs the body and
	 * returns null, and any exception also yields null. isHttpGet selects which of httpGet and
	 * httpPost is sent, so the other may be null.
	 */
	private static HttpResponse executeRequest(HttpClient httpClient,
			HttpGet httpGet, HttpPost httpPost, boolean isHttpGet) {
		HttpResponse response = null;
		try {
			LogUtil.debug(EngineConstants.LogTag, "submit to server. isHttpGet?" + isHttpGet);

			if (EngineUtil.isUsingCmwap()) {
				String originalUrl = null;
				if (isHttpGet) {
					originalUrl = httpGet.getURI().toURL().toString();
				} else {
					originalUrl = httpPost.getURI().toURL().toString();
				}
				LogUtil.debug(EngineConstants.LogTag, "using cmwap to connect to internet,prepare to set Proxy, originalUrl:" + originalUrl);

				// Host and port come from the Android system defaults. They are stored on the
				// client's params, so every later request on this client also goes through them.
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());

				LogUtil.debug(EngineConstants.LogTag, "ProxyHost:" + Proxy.getDefaultHost() + ",ProxyPort:" + Proxy.getDefaultPort());
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			}
			if (isHttpGet) {
				// Only GET requests have their request headers logged.
				printHeaders(httpGet, null, true);
			}
			if (isHttpGet) {
				response = httpClient.execute(httpGet);
			} else {
				response = httpClient.execute(httpPost);
			}
			StatusLine status = response.getStatusLine();
			// when breakpoint, then the status of response should be 206
			LogUtil.debug(EngineConstants.LogTag, "get response from server.read the status:"
					+ status.getStatusCode());
			if (status.getStatusCode() == HttpStatus.SC_OK || status.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				LogUtil.debug(EngineConstants.LogTag, "successful to get response from server");

			} else {

				String content = "Failed to fetch error content";
				try {
					// Decoded with the platform default charset, only for the log line; reading it
					// also consumes the entity.
					content = new String(EntityUtils.toByteArray(response.getEntity()));
				} catch (Exception e) {
					LogUtil.debug(EngineConstants.LogTag, "Failed to fetch error content.e:"
							+ e.toString());
					e.printStackTrace();
				}
				LogUtil.error(EngineConstants.LogTag, "Failed to submit! status code："
						+ status.getStatusCode() + ",content:" + content);
				return null;

			}

		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Failed to get Response after submit,"
					+ e.toString());
			e.printStackTrace();
		}
		// Reached after success or an exception; with a null response, printHeaders catches and
		// logs the failure itself.
		printHeaders(null, response, false);
		return response;
	}

	/**
	 * With isRequest true only request is read; with false only response is read. A null in the one used
	 * is caught and logged.
	 */
	public static void printHeaders(HttpGet request, HttpResponse response,
			boolean isRequest) {
		try {

			Header[] headers = null;
			if (isRequest) {
				LogUtil.debug(EngineConstants.LogTag, "Print headers for URL:" + request.getURI());
				headers = request.getAllHeaders();

			} else {
				headers = response.getAllHeaders();
			}

			for (int i = 0, len = headers.length; i < len; i++) {
				Header header = headers[i];
				LogUtil.debug(EngineConstants.LogTag, header.getName() + ":" + header.getValue());
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag,
					"Exception,when print headers parameters,e:" + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Form POST returning the full body, or null when there is no entity. Failures are logged and
	 * rethrown, and a rejected status shows up as the getEntity call throwing.
	 */
	public static byte[] postBytes(HttpPost httpPost,
			List<NameValuePair> nameValuePairs, int connectTimeout,
			int socketTimeout, boolean useSsl) throws Exception {
		byte[] bytes = null;

		HttpClient httpClient = null;
		if (!useSsl) {
			httpClient = new DefaultHttpClient();
		} else {

			httpClient = createSslClient();
		}

		try {
			httpClient.getParams().setIntParameter(
					"http.connection.timeout", connectTimeout);
			httpClient.getParams().setIntParameter(
					"http.socket.timeout", socketTimeout);

			// With null pairs the post is sent with whatever entity it already holds, and nothing
			// is logged.
			if (nameValuePairs != null) {
				// Name/value pairs are sent as an application/x-www-form-urlencoded body in UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
			}
			if (nameValuePairs != null) {
				LogUtil.debug(EngineConstants.LogTag, "Print HttpPost parameter...");
				for (int i = 0; i < nameValuePairs.size(); i++) {
					LogUtil.debug(EngineConstants.LogTag, nameValuePairs.get(i)
							.getName()
							+ " : "
							+ nameValuePairs.get(i).getValue());
				}
			}
			HttpResponse response = executeRequest(httpClient, null, httpPost,
					false);
			HttpEntity entity = response.getEntity();

			if (entity != null) {

				bytes = EntityUtils.toByteArray(entity);

				// Releases the connection before finally shuts the manager down.
				entity.consumeContent();

				LogUtil.debug(EngineConstants.LogTag,
						"successful to read " + bytes.length + " bytes from Server.");
			} else {
				LogUtil.error(EngineConstants.LogTag,
						"Have not get any data from the url response,url:"
								+ httpPost.getURI());
			}

		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag,
					"Exception when communicate to server," + httpPost.getURI());
			e.printStackTrace();
			throw e;
		} finally {
			try {
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag,
						"Exception when close httpClient,e:" + e.toString());
				e.printStackTrace();
			}
		}

		return bytes;
	}

	public static byte[] postBytesDefault(HttpPost httpPost,
			List<NameValuePair> nameValuePairs) throws Exception {

		return postBytes(httpPost, nameValuePairs, 10000, 10000, false);
	}

	public static byte[] postBytesSecure(HttpPost httpPost,
			List<NameValuePair> nameValuePairs) throws Exception {

		return postBytes(httpPost, nameValuePairs, 10000, 10000, true);
	}

	public static HttpClient getSharedClient() {
		if (sharedClient == null) {
			// Later calls return this same instance.
			sharedClient = new DefaultHttpClient();
		}
		return sharedClient;
	}

	public static void closeEntity(HttpEntity entity) {
		// consumeContent reads what is left of the body so its connection is released; null is
		// ignored and failures are only logged.
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag,
						"Exception in closing the HttpEntity object in NetWork,"
								+ e.toString());
				e.printStackTrace();
			}
		}
	}

	public byte[] loadUrl(String url) 
	{
		return null;
	}
	/**
	 * Builds a client over a pooled, thread-safe connection manager with the settings from
	 * createDefaultParams. It maps http to plain sockets on port 80 and https to the default SSL
	 * socket factory on port 443. No timeouts are set here; fetchBytes and postBytes add them.
	 */
	public static DefaultHttpClient createSslClient() {

		HttpParams params = createDefaultParams();

		// register https support
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		return new DefaultHttpClient(cm, params);
	}

	private static HttpParams createDefaultParams() {
		HttpParams params = new BasicHttpParams();

		// Skips the check that tests a pooled connection before reuse, trading that check for a
		// faster request.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		// socket buffer size
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Set Total connection pool, Maximum connection per host
		params.setParameter("http.conn-manager.max-total", 30);
		// Allows up to 30 pooled connections overall and 30 to any single route, so one host may
		// use the whole pool.
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		// Request bodies are sent without first waiting for a 100 Continue reply.
		params.setParameter("http.protocol.expect-continue", false);
		// HTTP protocol version
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		return params;
	}

}
