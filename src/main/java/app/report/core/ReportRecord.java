/*
 * Mutable holder for one report's payload bytes, a tag, a sent flag and a timestamp.
 */
package app.report.core;

public class ReportRecord {
   private byte[] data = null;
   private String tag = null;
   private boolean sent = false;
   /**
    * Stays 0 until setTimestamp is called.
    */
   private long timestamp;

   public byte[] getData() {
      return this.data;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public String getTag() {
      return this.tag;
   }

   public boolean isSent() {
      return this.sent;
   }

   public void setData(byte[] data) {
      this.data = data;
   }

   public void setSent(boolean sent) {
      this.sent = sent;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
