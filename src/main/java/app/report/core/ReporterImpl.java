package app.report.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.report.Flusher;
import app.report.ReporterClient;
import app.report.StringStore;
import cmcm.infoc.InfocManager;
import info.commonutils.StorageUtils;

/**
 * The reporter of this process. Each record is encoded by InfocManager with the public fields of
 * the config's getPublicData() and posted by HttpPoster, on a pool from ReportThreadFactory, to the
 * server ControlConfig picks for its topic from kctrl.dat. A record that fails is kept under the
 * cache dir and sent again at the next flush.
 */
public class ReporterImpl extends Reporter implements Flusher
{
  /**
   * Under the cache dir, one folder per topic, one file per kept record.
   */
  private static final String KEPT_DIR = "report";
  /**
   * The one-time report goes to this topic. ONCE_KEY stores the version that last sent it.
   */
  private static final String ONCE_TOPIC = "active";
  private static final String ONCE_KEY = "report_once_version";
  /**
   * Set once by create, under the class lock. It stays null until create gets a non-null context.
   */
  private static ReporterImpl instance;
  
  private final Context context;
  private final HttpPoster poster = new HttpPoster();
  private final FileStore fileStore;
  private final ScheduledThreadPoolExecutor executor;
  /**
   * Maps a topic to the records add holds for it. Every access locks on this map.
   */
  private final Map<String, List<String>> added = new HashMap<>();
  /**
   * Makes kept-file names unique when two records share a millisecond.
   */
  private final AtomicInteger sequence = new AtomicInteger();
  private ScheduledFuture<?> flushTask;
  
  private ReporterImpl(Context context)
  {
    this.context = context;
    this.fileStore = new FileStore(context);
    // One worker thread, so a scheduled flush and a flush() never run at the same time.
    this.executor = new ScheduledThreadPoolExecutor(1, new ReportThreadFactory(this));
    this.poster.setExecutor(this.executor);
    InfocManager.getInstance().init(context);
  }
  
  /**
   * One reporter per process; the records ReportQueue held until now are forwarded to it.
   */
  static synchronized Reporter create(Context context)
  {
    if (instance == null && context != null)
    {
      // The application context is kept, so the process-wide reporter does not hold on to an
      // activity.
      Context appContext = context.getApplicationContext();
      instance = new ReporterImpl(appContext != null ? appContext : context);
      // instance is assigned before the queue is flushed.
      ReportQueue.getInstance().flush();
    }
    return instance;
  }
  
  /**
   * Sends the one-time report unless the store says this version has sent it already.
   */
  static void reportOnce(Context context, String version)
  {
    ReporterImpl reporter = (ReporterImpl) create(context);
    if (reporter == null || TextUtils.isEmpty(version)) {
      return;
    }
    StringStore store = ReporterClient.getInstance().getStore();
    if (store != null && version.equals(store.get(ONCE_KEY, ""))) {
      return;
    }
    // post is true once the record is encoded and handed on, not once the server accepts it. The
    // version is stored even if the send fails later; the failed record is then kept and sent
    // again at a flush.
    if (reporter.post(ONCE_TOPIC, "version=" + version, null, false) && store != null) {
      store.put(ONCE_KEY, version);
    }
  }
  
  public void report(String topic, String data, boolean isDebug, Reporter.ResultCallback callback)
  {
    // send is false only when encoding fails. Any other result reaches the callback through
    // PostCallback.
    if (!send(topic, data, null, isDebug, callback) && callback != null) {
      callback.onResult(false);
    }
  }
  
  /**
   * data is one record of the topic's table, or null and dataList several; false when they do not
   * encode.
   */
  protected boolean post(String topic, String data, List<String> dataList, boolean isDebug)
  {
    return send(topic, data, dataList, isDebug, null);
  }
  
  /**
   * Holds the record until the next flush, which sends the records of one topic in one packet.
   */
  public void add(String topic, String data)
  {
    if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(data)) {
      return;
    }
    synchronized (this.added)
    {
      List<String> records = this.added.get(topic);
      if (records == null)
      {
        records = new ArrayList<>();
        this.added.put(topic, records);
      }
      records.add(data);
    }
  }
  
  /**
   * A flush runs every time minutes; 0 or less stops it.
   */
  public synchronized void setFlushInterval(long time)
  {
    if (this.flushTask != null) {
      // cancel(false) lets a flush that is already running finish.
      this.flushTask.cancel(false);
    }
    this.flushTask = null;
    if (time > 0) {
      // The first flush comes one interval after this call, not at once. For example, time 30
      // flushes after 30 minutes, then 30 minutes after each flush ends.
      this.flushTask = this.executor.scheduleWithFixedDelay(new Runnable()
      {
        public void run()
        {
          sendAddedAndKept();
        }
      }, time, time, TimeUnit.MINUTES);
    }
  }
  
  public void flush()
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        sendAddedAndKept();
      }
    });
  }
  
  private boolean send(String topic, String data, List<String> dataList, boolean isDebug, Reporter.ResultCallback callback)
  {
    ReportRecord record = new ReportRecord();
    try
    {
      // Any exception from the config or the encoder fails the record without keeping it, because
      // there are no encoded bytes to keep.
      String publicData = ReporterClient.getInstance().getConfig().getPublicData();
      record.setData(InfocManager.getInstance().encodeRecord(topic, data, dataList, publicData));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    record.setTag(topic);
    record.setTimestamp(System.currentTimeMillis());
    postRecord(record, isDebug, callback);
    return true;
  }
  
  /**
   * kctrl.dat is read for every post, so a changed file is followed at once. Without it nothing is
   * posted and the record is kept: the config's default servers are never called.
   */
  private void postRecord(ReportRecord record, boolean isDebug, Reporter.ResultCallback callback)
  {
    ControlConfig control = new ControlConfig(this.context, null);
    PostCallback postCallback = new PostCallback(callback);
    if (!control.ready)
    {
      // While kctrl.dat is missing, each flush reads the kept files, fails them here and writes
      // them back under new names.
      postCallback.onFailed(record);
      return;
    }
    this.poster.post(record, control.getServerFor(record.getTag(), isDebug), postCallback);
  }
  
  private void sendAddedAndKept()
  {
    Map<String, List<String>> batches;
    synchronized (this.added)
    {
      // The map is copied and cleared under the lock, so add does not wait for the posts. Records
      // added meanwhile wait for the next flush.
      batches = new HashMap<>(this.added);
      this.added.clear();
    }
    for (Map.Entry<String, List<String>> batch : batches.entrySet()) {
      // One packet per topic. If the batch does not encode, all its records are dropped, not kept.
      post(batch.getKey(), null, batch.getValue(), false);
    }
    
    // null when the folder does not exist yet, that is, when nothing was ever kept.
    File[] topics = new File(keptDirPath()).listFiles();
    if (topics == null) {
      return;
    }
    for (File topic : topics)
    {
      File[] files = topic.listFiles();
      if (files == null) {
        continue;
      }
      for (File file : files)
      {
        // The file goes before the post; a post that fails keeps the record again.
        byte[] data = null;
        try
        {
          data = FileStore.readFile(file);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        // The file is deleted even when it could not be read, so an unreadable record is dropped.
        FileUtil.deleteFile(file.getPath());
        if (data == null) {
          continue;
        }
        ReportRecord record = new ReportRecord();
        record.setTag(topic.getName());
        record.setData(data);
        // This is the time the file was written, not the encode time that starts its name.
        record.setTimestamp(file.lastModified());
        postRecord(record, false, null);
      }
    }
  }
  
  private String keptDirPath()
  {
    return StorageUtils.getCacheDirPath(this.context) + File.separatorChar + KEPT_DIR;
  }
  
  private void keep(ReportRecord record)
  {
    // With no cache dir or no tag, a failed record is not kept and is lost.
    if (TextUtils.isEmpty(StorageUtils.getCacheDirPath(this.context)) || TextUtils.isEmpty(record.getTag())) {
      return;
    }
    FileUtil.createDir(FileUtil.createDir(keptDirPath()).getPath() + File.separatorChar + record.getTag());
    try
    {
      // Encode time plus the sequence, e.g. "1700000000000_7".
      String name = record.getTimestamp() + "_" + this.sequence.incrementAndGet();
      this.fileStore.writeFile(KEPT_DIR + File.separatorChar + record.getTag(), name, record.getData());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Keeps the record when the post fails, and passes the result on.
   */
  private class PostCallback implements PosterCallbacks.Callback
  {
    private final Reporter.ResultCallback callback;
    
    PostCallback(Reporter.ResultCallback callback)
    {
      this.callback = callback;
    }
    
    public void onFailed(ReportRecord record)
    {
      keep(record);
      if (this.callback != null) {
        this.callback.onResult(false);
      }
    }
    
    public void onSent(long time, ReportRecord record)
    {
      record.setSent(true);
      if (this.callback != null) {
        this.callback.onResult(true);
      }
    }
  }
}
