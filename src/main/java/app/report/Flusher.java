/*
 * Declares a single no-argument flush operation for implementations to supply.
 */
package app.report;

public abstract interface Flusher
{
  public abstract void flush();
}
