/*
 * Reads small files into memory and writes byte arrays under the app cache directory while holding
 * an exclusive file lock. writeFile returns false when there is no cache directory or another
 * holder has the lock, and it rethrows I/O errors after closing the stream.
 */
package app.report.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import info.commonutils.IoUtils;
import info.commonutils.StorageUtils;
import lombok.SneakyThrows;

public class FileStore
{
  private Context context = null;
  
  public FileStore(Context context){
    this.context = context;
  }
  
  public static byte[] readFile(File file)  throws IOException {
    FileInputStream fileInputStream = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    try{
      fileInputStream = new FileInputStream(file);
      int available = fileInputStream.available();
      // The buffer size comes from available(), capped at 1024, and the loop below reads until end
      // of stream, so larger files are still read whole.
      if(available > 1024) {
        available = 1024;
      }
      // A file whose available() reports zero yields null rather than an empty array.
      if(available <= 0){
        return null;
      }
      byte[] buffer = new byte[available];
      byteArrayOutputStream = new ByteArrayOutputStream();
      while (true) {
        int read = fileInputStream.read(buffer);
        if (read == -1) {
          return byteArrayOutputStream.toByteArray();
        }
        byteArrayOutputStream.write(buffer, 0, read);
      }
    } finally {
      IoUtils.closeQuietly(byteArrayOutputStream);
      IoUtils.closeQuietly(fileInputStream);
    }
  }
  
  /**
   * Lets the checked IOException rethrown below leave the method without a throws clause.
   */
  @SneakyThrows
  public boolean writeFile(String path, String filename, byte[] bytes)
  {
    boolean ret = false;
    String dir = StorageUtils.getCacheDirPath(this.context);
    if (!TextUtils.isEmpty(dir))
    {
      // The path subdirectory is not created here, so FileOutputStream throws if it does not
      // exist.
      File file = new File(dir + File.separatorChar + path, filename);
      FileOutputStream output = null;
      try
      {
        output = new FileOutputStream(file);
        // tryLock returns null without blocking when the lock is held elsewhere, so the write is
        // skipped and false is returned.
        FileLock lock = output.getChannel().tryLock();
        if (lock != null)
        {
          output.write(bytes);
          try
          {
            lock.release();
          }
          catch (Throwable ignored) {}
          ret = true;
        }
      }
      catch (IOException e)
      {
        // an error while closing replaces the original one
        if (output != null) {
          output.close();
        }
        throw e;
      }
      catch (Throwable e)
      {
        if (output != null) {
          try
          {
            output.close();
          }
          catch (IOException ignored) {}
        }
        throw e;
      }
      if (output != null) {
        output.close();
      }
    }
    return ret;
  }
}
