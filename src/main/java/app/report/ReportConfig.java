/*
 * Supplies read-only reporting settings such as server URLs, size and timeout limits, and identity
 * values.
 */
package app.report;

public abstract interface ReportConfig
{
  public abstract String getAppKey();
  
  public abstract String getServerUrl();
  
  public abstract String getAlternateServerUrl();
  
  public abstract int getMaxSize();
  
  public abstract int getTimeout();
  
  public abstract String getPublicData();
  
  /**
   * ControlConfig takes the alternate server URL as its default when this returns true.
   */
  public abstract boolean isEnabled();
  
  public abstract int getClientType();
  
  public abstract int getProtocolVersion();
  
  public abstract String getPublicTableName();
}
