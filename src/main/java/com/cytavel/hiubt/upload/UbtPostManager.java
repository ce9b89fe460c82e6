/*
 * Uploads buffered logs from a LogStore whenever the app process goes to the background, and once
 * 20 seconds after the first foreground. uploadLogs flushes the store, takes a chunk and encodes
 * it with UploadDataEncoder. The inner UbtUploader then optionally AES-encrypts the data and posts
 * it with OkHttp, and GzipInterceptor compresses the body on the way out. The shared uploading
 * flag is set at the start of each post and cleared on every finishing path, so new attempts are
 * skipped while one is in flight. A chunk is committed only when the server's JSON reply carries
 * code 200.
 */
package com.cytavel.hiubt.upload;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.cytavel.android.component.logger.core.LoggerManager;
import com.cytavel.hiubt.storage.LogChunk;
import com.cytavel.hiubt.storage.LogStore;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.UbtSetup;
import com.cytavel.hiubt.device.DeviceIdProvider;
import com.cytavel.hiubt.utils.AesCrypto;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * UBT日志上传类,管理日志上传的各项图监
 * 如上传成功
 * 删除本地日志等操作
 *
 */
public class UbtPostManager {
  private String tag = "UBTPostManager";
  private UbtUploader uploader;
  private LogStore logStore;
  private Context context;
  /**
   * Set by UbtUploader.post and cleared when its request finishes or is skipped; isUploading reads
   * it.
   */
  private AtomicBoolean uploading = new AtomicBoolean(false);

  /**
   * Only the first ON_START schedules the delayed upload.
   */
  private boolean firstLaunch = true;
  /**
   * Set by upload(); the delayed first-launch upload runs only if no upload has started before it
   * fires.
   */
  private boolean pendingUpload = false;
  /**
   * True from an ON_STOP until the next ON_START; volatile because it is written by lifecycle
   * callbacks and read elsewhere.
   */
  private volatile boolean inBackground = false;

  public UbtPostManager(Context context, String url, LogStore logStore) {
    this.context = context;
    this.uploader = new UbtUploader(url);
    this.logStore = logStore;
    // Registration errors are printed and swallowed, so construction still succeeds; explicit
    // upload calls then work without lifecycle triggers.
    try {
      registerLifecycleObserver();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void registerLifecycleObserver() {
    ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener() {
      @Override
      void onEnterForeground() {
        super.onEnterForeground();
        if (firstLaunch) {
          firstLaunch = false;
          // new Handler() binds to the calling thread's looper; ProcessLifecycleOwner delivers
          // events on the main thread, so the runnable runs there after 20000 ms.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!pendingUpload) {
                uploadLogs();
              }
            }
          }, 20000);
        }
        // inBackground is read before it is reset, so setup sees true when the app returns from
        // the background and false on the very first start.
        UbtSetup.setupWithFlags(UbtPostManager.this.context, DeviceIdProvider.isSupported(context),inBackground);
        inBackground = false;
      }

      @Override
      void onEnterBackground() {
        super.onEnterBackground();
        inBackground = true;
        // Each move to the background triggers an upload attempt, subject to the checks in
        // uploadLogs.
        uploadLogs();
      }
    });
  }

  /**
   * Runs one upload cycle and stops early when uploading is switched off, a post is in flight, or
   * the chunk is empty. The store is flushed before the chunk is read so that pending entries are
   * included.
   */
  private void uploadLogs() {
    //关闭了上传开关,退出
    if (!HiUbtManager.getInstance().isEnabled()) {
      return;
    }
    logStore.flush();
    final LogChunk chunk = logStore.getChunk(-1);
    final int count=chunk.countEntries();

    // 如果正在上传,返回
    if (isUploading()) {
      return;
    }
    if (count <= 0) {
      return;
    }
    // An oversized request encodes to an empty array; post reports that as immediate success, so
    // the chunk is committed without being sent.
    byte[] data = UploadDataEncoder.encode(chunk);
    if (HiUbtManager.getInstance().isBizDebugEnabled()) {
      LoggerManager.d("UBTLog","开始上传:日志数量"+count);
    }
    upload(data, new UploadCallback() {
      @Override
      public void onSuccess() {
        if (HiUbtManager.getInstance().isBizDebugEnabled()) {
          LoggerManager.d("ubt_dev","上传成功，删除chunk");
        }
        // On failure nothing is committed and nothing is retried here.
        chunk.commit();
      }

      @Override
      public void onFailure(int code) {
        if (HiUbtManager.getInstance().isBizDebugEnabled()) {
          LoggerManager.d("ubt_dev","上传失败");
        }
      }
    });
  }

  /**
   * Public entry that bypasses the enabled and in-flight checks of uploadLogs. It sets
   * pendingUpload, which stops the delayed first-launch upload if that has not run yet.
   */
  public void upload(byte[] data, UploadCallback callback) {
    pendingUpload = true;
    uploader.post(data, callback);
  }

  /**
   * 获取上传状态
   */
  public boolean isUploading() {
    return uploading.get();
  }

  /**
   * Results of a network call arrive on an OkHttp callback thread. Empty data gets onSuccess
   * synchronously on the caller's thread.
   */
  public interface UploadCallback {
    void onSuccess();

    void onFailure(int code);
  }

  private class UbtUploader {
    private final MediaType mediaType = MediaType.parse("application/protobuf");
    private OkHttpClient client;
    private String url;

    public UbtUploader(String url) {
      this.url = url;
    }

    public void post(byte[] data, final UploadCallback callback) {
      // The flag is set before the empty-data check and cleared again on every exit path.
      uploading.set(true);
      if (data == null || data.length == 0) {
        callback.onSuccess();
        uploading.set(false);
        return;
      }
      String targetUrl = url;
      RequestBody requestBody;
      // With isUploadEnabled true, the body is AES-encrypted then Base64 text. If encryption
      // throws, or the switch is off, raw protobuf bytes are sent and "chaos=true" in the URL
      // becomes "chaos=false".
      if (HiUbtManager.getInstance().isUploadEnabled()) {
        try {
          String base64Str = AesCrypto.encryptToBase64(data, "REPLACE_WITH_KEY");
          requestBody = RequestBody.create(mediaType, base64Str);
        } catch (Throwable error) {
          targetUrl=targetUrl.replace("chaos=true","chaos=false");
          requestBody = RequestBody.create(mediaType, data);
        }
      }else {
        targetUrl=targetUrl.replace("chaos=true","chaos=false");
        requestBody = RequestBody.create(mediaType, data);
      }
      // The gzip Content-Encoding is declared here, while GzipInterceptor on the client does the
      // actual compression.
      Request request = new Request.Builder()
              .url(targetUrl)
              .post(requestBody)
              .header("connection", "keep-alive")
              .header("Content-Type", "application/protobuf")
              .header("Accept-Charset", "utf-8")
              .header("Content-Encoding", "gzip")
              .header("Is-Content-Encoded", "true")
              .build();

      getClient().newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          // Transport failures such as no connection or a timeout report the fixed code -1001
          // instead of a server code; the flag is cleared after the callback.
          callback.onFailure(-1001);
          if (HiUbtManager.getInstance().isBizDebugEnabled()) {
            LoggerManager.w("UBTLog","数据上传失败");
            e.printStackTrace();
          }
          uploading.set(false);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // Examples: HTTP 200 with body {"code":200} gives onSuccess, HTTP 200 with {"code":500}
          // gives onFailure(500). HTTP 404, a body that is not JSON, or a missing "code" field
          // gives onFailure(0).
          int code = 0;
          boolean ok = false;
          if (response.isSuccessful() && response.body() != null) {
            try {
              String content = response.body().string();
              JSONObject jsonObject = new JSONObject(content);
              code = jsonObject.optInt("code");
              ok = code == 200;
            } catch (Exception e) {
              if (HiUbtManager.getInstance().isBizDebugEnabled()) {
                LoggerManager.e("UBTLog","ubt日志上传失败");
                e.printStackTrace();
              }
            }
          }
          if (ok) {
            callback.onSuccess();
          } else {
            callback.onFailure(code);
          }
          uploading.set(false);
        }
      });
    }

    /**
     * Lazily builds one client that all uploads share, with 10-second connect, read and write
     * timeouts. It is synchronized so that two concurrent first calls cannot build two clients.
     */
    private synchronized Call.Factory getClient() {
      if (client == null) {
        // 再初始化
        client = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(new GzipInterceptor())
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
      }
      return client;
    }
  }

  /**
   * This interceptor compresses the HTTP request body.
   */
  static class GzipInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      // Requests without a body pass through unchanged. Otherwise the body is swapped for a
      // wrapper that gzip-compresses its bytes as they are written.
      Request originalRequest = chain.request();
      if (originalRequest.body() == null) {
        return chain.proceed(originalRequest);
      } else {
        Request compressedRequest = originalRequest.newBuilder()
                .method(originalRequest.method(), gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
      }
    }

    private RequestBody gzip(final RequestBody body) {
      return new RequestBody() {
        @Override
        public MediaType contentType() {
          return body.contentType();
        }

        // An unknown length makes OkHttp send the body chunked, with no Content-Length header.
        @Override
        public long contentLength() {
          return -1; // We don't know the compressed length in advance!
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
          BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
          body.writeTo(gzipSink);
          // Closing the gzip sink writes the gzip trailer; without it the server would receive an
          // incomplete stream.
          gzipSink.close();
        }
      };
    }
  }
}
