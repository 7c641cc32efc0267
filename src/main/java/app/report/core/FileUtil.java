/*
 * Static helpers for creating one directory level and for deleting single files or whole directory
 * trees recursively.
 */
package app.report.core;

import java.io.File;

public class FileUtil
{
  public static File createDir(String dir)
  {
    File fileDir = new File(dir);
    // mkdir creates only the last path element and its result is ignored, so the File is returned
    // whether or not creation succeeded.
    fileDir.mkdir();
    return fileDir;
  }
  
  /**
   * Returns true only if at least one subdirectory was found, and false for a missing path or a
   * plain file.
   */
  public static boolean deleteChildren(String path)
  {
    boolean ret = false;
    File file = new File(path);
    if ((file.exists()) && (file.isDirectory()))
    {
      String[] children = file.list();
      for (int i = 0; i < children.length; i++)
      {
        File child;
        // Avoids a doubled separator when path already ends with one.
        if (path.endsWith(File.separator))
        {
          child = new File(path + children[i]);
        }
        else
        {
           child = new File(path + File.separator + children[i]);
        }
        if (child.isFile()) {
          child.delete();
        }
        if (child.isDirectory())
        {
          ret = true;
          deleteChildren(path + File.separatorChar + children[i]);
          // Each subdirectory is emptied first, so its own delete can succeed.
          deleteDir(path + File.separatorChar + children[i]);
        }
      }
      return ret;
    }
    return false;
  }
  
  public static boolean deleteFile(String fileName)
  {
    boolean ret = false;
    
    File file = new File(fileName);
    if ((file.isFile()) && (file.exists()))
    {
      file.delete();
      ret = true;
    }
    return ret;
  }
  
  public static void deleteDir(String path)
  {
    try
    {
      deleteChildren(path);
      new File(path).delete();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
