/*
 * Declares a string key-value store whose lookup falls back to a supplied default.
 */
package app.report;

public abstract interface StringStore
{
  public abstract String get(String key, String defaultValue);
  
  public abstract void put(String key, String value);
}
