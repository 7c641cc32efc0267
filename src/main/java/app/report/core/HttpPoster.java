/*
 * Sends a record's bytes as a text/plain HTTP POST on a background thread, using the set executor
 * or else a new thread for each post. All tasks share one OkHttp client with 60-second connect and
 * read timeouts. A post counts as sent only when the response is successful and its body parses to
 * a result of 1. The callback then gets the server time; otherwise onFailed is called.
 */
package app.report.core;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpPoster implements PosterCallbacks
{
  private ThreadPoolExecutor executor;
  
  public void setExecutor(ThreadPoolExecutor executor)
  {
    this.executor = executor;
  }
  
  public void post(ReportRecord record, String url, PosterCallbacks.Callback callback)
  {
    // Without an executor, each post starts its own unpooled thread.
    if (this.executor == null)
    {
      new Thread(new PostTask(record, url, callback), "KHttpPoster:post").start();
      return;
    }
    this.executor.execute(new PostTask(record, url, callback));
  }
  
  private static class PostTask implements Runnable
  {
    private static OkHttpClient client;
    private final PosterCallbacks.Callback callback;
    private final String url;
    private final ReportRecord record;
    
    static
    {
      initClient();
    }
    
    private static synchronized void initClient()
    {
      client = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).build();
    }
    
    private PostTask(ReportRecord record, String url, PosterCallbacks.Callback callback)
    {
      this.url = url;
      this.record = record;
      this.callback = callback;
    }
    
    public synchronized void run()
    {
      PostResult result = null;
      boolean success = false;
      try
      {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), this.record.getData());
        
        Request request = new Request.Builder().url(this.url).post(body).build();
        Response response = null;
        try
        {
          response = client.newCall(request).execute();
          if (response.isSuccessful())
          {
            result = PostResult.parse(response.body().string());
            success = (result != null) && (result.result == 1);
          }
        }
        finally
        {
          if (response != null) {
            try
            {
              response.close();
            }
            catch (Throwable ignored) {}
          }
        }
      }
      catch (Throwable e) {}
      if (this.callback != null) {
        try
        {
          if (success) {
            this.callback.onSent(result.time, this.record);
          } else {
            this.callback.onFailed(this.record);
          }
        }
        catch (Throwable e) {}
      }
    }
  }
  
  public static class PostResult
  {
    public long time = 0L;
    public int result = 0;
    
    /**
     * Expects CRLF-separated lines "[common]", "result=<int>", "time=<long>"; for example
     * "[common]\r\nresult=1\r\ntime=1700" gives result 1 and time 1700.
     */
    static PostResult parse(String src)
    {
      try
      {
        if (TextUtils.isEmpty(src)) {
          return null;
        }
      }
      catch (Exception e) {}
      String[] lines = src.split("\r\n");
      PostResult ret = new PostResult();
      // Fewer than three lines gives a default object with result 0, which the caller treats as
      // failure.
      if ((lines == null) || (lines.length < 3)) {
        return ret;
      }
      // A wrong header or a missing result key gives null.
      if ((!lines[0].equals("[common]")) || (!lines[1].startsWith("result="))) {
        return null;
      }
      String resultStr = lines[1].substring("result=".length()).trim();
      try
      {
        // A non-numeric value leaves the default 0 and parsing continues.
        ret.result = Integer.parseInt(resultStr);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      if (!lines[2].startsWith("time=")) {
        return null;
      }
      resultStr = lines[2].substring("time=".length()).trim();
      try
      {
        ret.time = Long.parseLong(resultStr);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      return ret;
    }
  }
}
