/*
 * Reads routing settings for report topics from kctrl.dat, in the given directory or else the app
 * files directory. A topic's priority, defaulting to 2, picks a server key such as server2 in the
 * common section. When the file could not be opened, every getter returns the built-in defaults.
 */
package app.report.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.report.ReporterClient;
import info.commonutils.StorageUtils;

public class ControlConfig
{
  /**
   * Resolved once at class load, so ReporterClient must already hold a config before this class is
   * first used; the alternate URL is picked when the config is enabled.
   */
  private static final String defaultServer = ReporterClient.getInstance().getConfig().isEnabled() ? ReporterClient.getInstance().getConfig().getAlternateServerUrl() : ReporterClient.getInstance().getConfig().getServerUrl();
  public final int priority = 2;
  private final String fileName = "kctrl.dat";
  private ConfigFile store;
  
  boolean ready = false;
  
  public ControlConfig(Context context, String storeDir)
  {
    try
    {
      if (TextUtils.isEmpty(storeDir))
      {
        String dir = StorageUtils.getFilesDirPath(context);
        if (TextUtils.isEmpty(dir)) {
          // With no files directory, ready stays false and all getters return their defaults.
          return;
        }
        this.store = new ConfigFile(dir + File.separatorChar + this.fileName);
      }
      else
      {
        this.store = new ConfigFile(storeDir + File.separatorChar + this.fileName);
      }
      this.ready = true;
    }
    catch (IOException e)
    {
      this.ready = false;
      e.printStackTrace();
    }
  }
  
  public int getProduct()
  {
    if (this.ready) {
      return this.store.getInt("common", "product", 0);
    }
    return 0;
  }
  
  public int getPriority(String topic)
  {
    if (this.ready) {
      return this.store.getInt(topic, "priority", this.priority);
    }
    return this.priority;
  }
  
  public String getServer(int priority)
  {
    String serverName;
    if (this.ready)
    {
      String server = "server" + priority;
      serverName = this.store.getString("common", server, defaultServer);
    }
    else
    {
      serverName = defaultServer;
    }
    return serverName;
  }
  
  /**
   * isDebug is not consulted; for example, a topic whose section sets priority 3 resolves through
   * key server3.
   */
  public String getServerFor(String topic, boolean isDebug)
  {
    int pri = getPriority(topic);
    return getServer(pri);
  }
}
