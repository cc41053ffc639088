package com.prisavo.wae.jsobject.Net;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prisavo.tools.DataCacher;
import com.prisavo.tools.data.PropertyContentProviderUtil;
import com.prisavo.view.ProgressView;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient extends WaeAbstractJsObject {
    private static final String TAG = "wae";
    /**
     * Because this is true, log() always writes to the debug log.
     */
    private static final boolean DEBUG = true;
    /** starts the result of a GET that the server did not answer with 200 */
    private static final String RESPONSE_CODE_IS = "Response Code is ";

    /**
     * Per-URL store of the last good bodies; it is also the source for getCacheData.
     */
    private DataCacher mDataCacher = null;
    private Thread mJsThread = null;
    /**
     * Created lazily by getWithSyncByGlobalCache on first use.
     */
    PropertyContentProviderUtil propertyContentProviderUtil = null;

    @Override
    protected void init() {
        mDataCacher = DataCacher.getDataCacher(view.activity);
        mJsThread = view.jsObjectHelper.jsThread;
    }

    private void log(String content) {
        if (DEBUG) {
            Log.d(TAG, content);
        }
    }

    /**
     * Seconds; getWithSyncInner multiplies by 1000, so 20 becomes a 20000 ms connect timeout.
     * start and getResponseHeaders do not apply either timeout.
     */
    private int mConnectionTimeOut = 20;
    private int mReadTimeOut = 30;
    private String mEncoding = "UTF-8";

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.mConnectionTimeOut = connectionTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.mReadTimeOut = readTimeOut;
    }

    public void setEncoding(String mEncoding) {
        this.mEncoding = mEncoding;
    }
    
    /**
     * When true, the four-argument getWithSync returns any cached body immediately instead of
     * waiting for the network.
     */
    private boolean returnCacheData = false;
    
    public void setReturnCacheData(boolean returnCacheData) {
        this.returnCacheData = returnCacheData;
    }

    /**
     * Blocks the calling thread until the status line arrives. Only a 200 reads the body on the
     * pool and posts "complete". Any other code just disconnects and is returned with no message,
     * and a bad URL or I/O error returns -1.
     */
    public int start(final String url) {
        try {
            URL requestUrl = new URL(url);
            final HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("GET");
            final int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                view.activity.application.threadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        try {
                            inputStream = conn.getInputStream();
                            String result = IOUtils.toString(inputStream);
                            sendMessage(view, objectId, null, url, responseCode, result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendMessage(view, objectId, null, url, responseCode, "");
                        } finally {
                            if(inputStream != null){
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                conn.disconnect();
            }
            return responseCode;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Resolves through the deprecated overloads to the four-argument form with the current
     * connection timeout, read timeout and encoding.
     */
    public String getWithSync(final String url) {
        return getWithSync(url, mConnectionTimeOut);
    }

    public String getWithSync(final String url, final int timeout, final int readTimeOut,
            final String encoding) {
        String cacheData = null;
        // On a cache hit the refresh runs with isRelease false, so it updates the cache silently
        // and posts no message.
        if(returnCacheData && (cacheData = mDataCacher.getCacheData(url)) != null){
            Log.d(TAG, "getWithSync with cache data");
            view.activity.application.threadPool.execute(new Runnable(){

                @Override
                public void run() {
                    getWithSyncInner(url, timeout, readTimeOut, encoding, false);
                }
            });
            return cacheData;
        }
        show();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                syncResult = getWithSyncInner(url, timeout, readTimeOut, encoding, false);
                // The flag is set under the same lock the caller waits on, so a worker that
                // finishes before the caller reaches wait() is seen through the flag rather than a
                // missed notify.
                synchronized (mJsThread) {
                    isGetWithSyncInnerComplete = true;
                    mJsThread.notify();
                }
            }

        };
        view.activity.application.threadPool.execute(runnable);
        // 等待后台线程完成请求
        synchronized (mJsThread) {
            try {
                if (!isGetWithSyncInnerComplete) {
                    mJsThread.wait();
                }
                // Reset so the next synchronous call starts by waiting again.
                isGetWithSyncInnerComplete = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // syncResult is read only after the wait, once the worker has stored it.
        hide();
        return syncResult;
    }

    /**
     * Hand-off state between the pooled worker and the waiting caller; there is one pair per
     * instance.
     */
    private boolean isGetWithSyncInnerComplete = false;
    private String syncResult = null;

    /**
     * 同步方法
     */
    @Deprecated
    public String getWithSync(String url, int timeout) {
        return getWithSync(url, timeout, mEncoding);
    }

    /**
     * 同步方法
     */
    @Deprecated
    public String getWithSync(String url, int timeout, String encoding) {
        return getWithSync(url, timeout, mReadTimeOut, encoding);
    }

    public void getWithAsync(final String url) {
        getWithAsync(url, mConnectionTimeOut);
    }

    /**
     * The body reaches the script only through the "complete" message, because isRelease is true.
     */
    public void getWithAsync(final String url, final int timeout, final int readTimeOut,
            final String enconding) {
        log("getWithAsync");
        view.activity.application.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                getWithSyncInner(url, timeout, readTimeOut, enconding, true);
            }
        });
    }

    public void getWithAsync2(final String url) {
        log("getWithAsync");
        getWithAsync2(url, mConnectionTimeOut, mReadTimeOut, mEncoding);
    }

    /**
     * The worker only fills the cache; afterwards a "complete" with code 200 and an empty body is
     * posted whatever the fetch gave, so the body must be read back through getCacheData.
     */
    public void getWithAsync2(final String url, final int timeout, final int readTimeOut,
            final String enconding) {
        log("getWithAsync");
        view.activity.application.threadPool.execute(new Runnable() {

            @Override
            public void run() {
                getWithSyncInner(url, timeout, readTimeOut, enconding, false);
                sendMessage(view, objectId, null, url, HttpURLConnection.HTTP_OK, "");
            }
        });
    }

    @Deprecated
    public void getWithAsync(String url, int timeout) {
        getWithAsync(url, timeout, mEncoding);
    }

    @Deprecated
    public void getWithAsync(String url, int timeout, String enconding) {
        log("getWithAsync");
        getWithAsync(url, timeout, mReadTimeOut, enconding);
    }

    public void clearCacheData(String url) {
        // a blank body is error data, so the url's entry goes with the others
        mDataCacher.addCacheData(url, "");
        mDataCacher.clearErrorCacheData();
    }

    /**
     * Returns null when the URL has no entry.
     */
    public String getCacheData(String url) {
        String cacheData = null;
        if ((cacheData = mDataCacher.getCacheData(url)) == null) {
        }else{
            Log.d(TAG, "getWithSync with cache data");
        }
        return cacheData;
    }

    /**
     * Ignores returnCacheData. A hit returns the cached body and refreshes it in the background
     * with the default settings, while a miss falls back to the blocking getWithSync.
     */
    public String getWithSyncByCache(final String url) {
        String cacheData = mDataCacher.getCacheData(url);
        String result;
        if (cacheData != null) {
            Log.d(TAG, "getWithSync with cache data");
            result = cacheData;
            view.activity.application.threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    getWithSyncInner(url, mConnectionTimeOut, mReadTimeOut, mEncoding, false);
                }
            });
        } else {
            result = getWithSync(url);
            Log.d("Test", "getWithSyncByCache finished");
        }
        return result;
    }

    /**
     * Uses a second, property-backed cache keyed by the URL-encoded URL, apart from DataCacher. On
     * a miss the fetch runs on the calling thread itself, with the overlay shown.
     */
    public String getWithSyncByGlobalCache(final String url) {
        String result = null;
        if (propertyContentProviderUtil == null) {
            propertyContentProviderUtil = PropertyContentProviderUtil
                    .getPropertyContentProviderUtil(view.activity);
        }
        try {
            final String endcodeKey = URLEncoder.encode(url, "UTF-8");
            result = propertyContentProviderUtil.getString(endcodeKey);
            if (result != null) {
                Log.d(TAG, "getWithSync with global cache data");
                view.activity.application.threadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        String result = getWithSyncInner(url, mConnectionTimeOut, mReadTimeOut,
                                mEncoding, false);
                        // Only real bodies are stored: null, blank or status markers such as
                        // "Response Code is 404" leave the earlier entry in place.
                        if (result == null || result.trim().length() == 0
                                || result.startsWith(RESPONSE_CODE_IS)) {

                        } else {
                            propertyContentProviderUtil.putString(endcodeKey, result);
                        }
                    }

                });
            } else {
                show();
                result = getWithSyncInner(url, mConnectionTimeOut, mReadTimeOut, mEncoding, false);
                if (result == null || result.trim().length() == 0
                        || result.startsWith(RESPONSE_CODE_IS)) {

                } else {
                    propertyContentProviderUtil.putString(endcodeKey, result);
                }
                hide();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the body on success, "" when reading fails, or "Response Code is N" for a non-200
     * http reply, and caches only successes. With isRelease true the message is sent from each
     * finally: asset and file failures report 400, and an http failure before any status line
     * reports 0.
     */
    private String getWithSyncInner(final String url, final int connectTimeout,
            final int readTimeout, final String encoding, boolean isRelease) {
        String result = "";
        int responseCode = 0;
        InputStream inputStream = null;
        try {
            if (url.startsWith("file:///android_asset/")) {
                String tempUrl = url.substring("file:///android_asset/".length());
                responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                try {
                    inputStream = view.activity.getAssets().open(tempUrl);
                    result = IOUtils.toString(inputStream, encoding);
                    mDataCacher.addCacheData(url, result);
                    responseCode = HttpURLConnection.HTTP_OK;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (isRelease) {
                        sendMessage(view, objectId, null, url, responseCode, result);
                    }
                    IOUtils.closeQuietly(inputStream);
                }
                return result;
            } else if (url.startsWith("file://")) {
                responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                try {
                    // URI.create needs a valid absolute URI. A malformed one throws
                    // IllegalArgumentException, which skips the IOException catch, still sends the
                    // message in finally, and is then logged by the outer catch, so "" is
                    // returned.
                    result = FileUtils.readFileToString(new File(URI.create(url)), encoding);
                    mDataCacher.addCacheData(url, result);
                    responseCode = HttpURLConnection.HTTP_OK;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (isRelease) {
                        sendMessage(view, objectId, null, url, responseCode, result);
                    }
                }
                return result;
            }
            try {
                URL requestUrl = new URL(url);
                log("URL-->" + url);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setConnectTimeout(connectTimeout * 1000);
                conn.setReadTimeout(readTimeout * 1000);
                conn.setRequestMethod("GET");
                responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    // With a null or blank encoding the stream is decoded by IOUtils without a
                    // charset.
                    if (encoding != null && encoding.trim().length() > 0) {
                        result = IOUtils.toString(inputStream, encoding);
                    } else {
                        result = IOUtils.toString(inputStream);
                    }
                    System.out.println(url + "\n" + result);
                    mDataCacher.addCacheData(url, result);
                } else {
                    // getWithSyncByGlobalCache checks for this prefix to keep error replies out of
                    // its cache.
                    result = RESPONSE_CODE_IS + responseCode;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so async callers hear back even when the connection or read
                // throws.
                if (isRelease) {
                    sendMessage(view, objectId, null, url, responseCode, result);
                }
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null eventType becomes "complete" and null content becomes "". With no extra arguments,
     * Java passes args as an empty array rather than null, so the calls in this class take the
     * second branch.
     */
    private static void sendMessage(WaeWebView view, int id, String eventType, String url,
            int responseCode, String content, Object... args) {
        if (eventType == null) {
            eventType = "complete";
        }
        if (content == null) {
            content = "";
        }
        if (args == null) {
            MessageManager.sendMessage(view, id, eventType, url, responseCode, content);
        } else {
            MessageManager.sendMessage(view, id, eventType, url, responseCode, content, args);
        }
    }

    /**
     * Uses Apache DefaultHttpClient instead of HttpURLConnection. It has no status check, no
     * timeouts from the fields and no caching, so an error page body is returned like any other,
     * and null means no entity or a read failure.
     */
    public String get(String url) {
        HttpEntity httpEntity = getHttpEntity(url);
        if (httpEntity == null) {
            return null;
        }
        String result;
        try {
            result = IOUtils.toString(httpEntity.getContent());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpEntity != null) {
                try {
                    // Releases the entity's stream once the text has been read or reading failed.
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Any exception, including a malformed URL or a network error, yields null.
     */
    private HttpEntity getHttpEntity(String url) {
        HttpEntity httpEntity = null;
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            HttpResponse httpresponse = httpclient.execute(httpget);
            httpEntity = httpresponse.getEntity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpEntity;
    }

    @Deprecated
    public void getCurrentPageUrl() {
        // Runs on the UI thread, where the web view's URL is read, and posts it as a
        // "GetCurrentPageUrl" message.
        view.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MessageManager.sendMessage(view, objectId, "GetCurrentPageUrl",
                        view.getUrl());
            }
        });
    }

    /**
     * @param url
     * @param functionName
     *            回调函数名，以 { arguments : [data] } 形式调用
     */
    @Deprecated
    public void getDataAsyncByCallBack(final String url, final String functionName) {
        log("getWithAsync");
        view.activity.application.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // data may be "" or "Response Code is N" rather than a body; it is passed as the
                // single element of the arguments array.
                String data = getWithSyncInner(url, mConnectionTimeOut, mReadTimeOut, mEncoding,
                        false);
                if (view != null) {
                    System.out.println("functionName :" + functionName);
                    System.out.println("data:" + data);
                    view.execScriptLineAsync(functionName + "({ arguments : "
                            + MessageManager.toJson(new String[] {
                                data
                            }) + " })");
                }
            }
        });
    }

    /**
     * Returns a JSON object mapping each header name to its first value, or "" on error.
     * getResponseCode is what sends the request.
     */
    public String getResponseHeaders(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == -1) {
                Log.w(TAG, "getResponseHeaders response code is -1 !");
            }
            Map<String, List<String>> headFields = conn.getHeaderFields();
            JSONObject jsonObject = new JSONObject();
            if (headFields == null) {
                return "";
            }
            for (Map.Entry<String, List<String>> headFieldEntry : headFields.entrySet()) {
                try {
                    String name = headFieldEntry.getKey();
                    // The status line comes back under a null key and is left out.
                    if(name == null){
                        continue;
                    }
                    // For repeated headers such as Set-Cookie, only the first value is kept.
                    jsonObject.put(headFieldEntry.getKey(), headFieldEntry.getValue().get(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println(jsonObject.toString());
            return jsonObject.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private View progressView = null;

    /**
     * Fetched again on each call. The listener consumes every touch, so the overlay blocks input
     * to the views beneath it.
     */
    private View getProgressViewInner() {
        progressView = ProgressView.getProgressView(view.activity, HttpClient.class);
        progressView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        System.out.println("HttpClient" + progressView);
        return progressView;
    }

    /**
     * Posted to the UI thread, so the overlay appears after this returns, not before the request
     * starts.
     */
    private void show() {
        System.out.println("httpclient show ");
        view.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.activity.show(getProgressViewInner(), true);
            }
        });

    }

    private void hide() {
        System.out.println("httpclient hide ");
        view.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.activity.hide(getProgressViewInner());
            }
        });
    }
    
    @Override
    public void destory() {
        // Persists the cached bodies before the base class tears the object down.
        DataCacher.getDataCacher(view.activity).saveCacheData();
        super.destory();
    }
    
    @Override
    protected void finalize() throws Throwable {
        Log.d("devuser", "release HttpClient");
        super.finalize();
    }

}
