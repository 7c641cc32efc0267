/*
 * Buffers key-value pairs in a process-wide singleton until flush hands them to the reporter's add
 * on a new background thread. Pairs with an empty key or value are dropped, and once disabled the
 * queue accepts nothing more. The thread takes items from the end, so they are sent newest first,
 * at most 200 per flush.
 */
package app.report.core;

import android.content.Context;
import android.text.TextUtils;

import app.report.ReporterClient;

import java.util.ArrayList;
import java.util.List;

public class ReportQueue
{
  private List<Item> pending = null;
  private boolean enabled = true;
  private static ReportQueue instance = null;
  
  private ReportQueue() {}
  
  public static synchronized ReportQueue getInstance()
  {
    if (instance == null) {
      instance = new ReportQueue();
    }
    return instance;
  }
  
  public synchronized void disable()
  {
    this.enabled = false;
  }
  
  public synchronized void add(String key, String value)
  {
    if (!this.enabled) {
      return;
    }
    if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value)))
    {
      if (this.pending == null) {
        this.pending = new ArrayList<>();
      }
      Item item = new Item(key, value);
      this.pending.add(item);
    }
  }
  
  public synchronized void flush()
  {
    if ((this.pending != null) && (!this.pending.isEmpty()))
    {
      Thread thread = new Thread()
      {
        public void run()
        {
          int i = 0;
          // With 250 pending items, this thread sends 200 and leaves 50 for a later flush.
          while (i < 200)
          {
            // Each take locks the queue separately, so add can run between sends.
            ReportQueue.Item item = ReportQueue.this.takeLast();
            if (item == null) {
              return;
            }
            i++;
            ReportQueue.this.send(item);
          }
        }
      };
      thread.setName("KInfocData:asyncReport");
      thread.start();
    }
  }
  
  private synchronized Item takeLast()
  {
    List<Item> pendingRef = this.pending;
    if (pendingRef == null)
    {
      // Finding nothing left disables the queue; nothing in this class sets enabled back to true,
      // so later adds are ignored.
      this.enabled = false;
      return null;
    }
    int size = pendingRef.size();
    if (size <= 0)
    {
      this.enabled = false;
      return null;
    }
    return pendingRef.remove(size - 1);
  }
  
  private void send(Item item)
  {
    if (item == null) {
      return;
    }
    if ((TextUtils.isEmpty(item.key)) || (TextUtils.isEmpty(item.value))) {
      return;
    }
    // Skips the item when no context has been stored in ReporterClient.
    Context context = ReporterClient.getInstance().getContext();
    if ((context == null) || (Reporter.createInstance(context) == null)) {
      return;
    }
    Reporter.createInstance(context).add(item.key, item.value);
  }
  
  private class Item
  {
    public String key;
    public String value;
    
    public Item(String key, String value)
    {
      this.key = key;
      this.value = value;
    }
  }
}
