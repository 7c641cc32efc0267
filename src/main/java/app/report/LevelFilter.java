/*
 * Declares one check reporting whether a given integer level flag is enabled.
 */
package app.report;

public abstract interface LevelFilter
{
  public abstract boolean isLevelEnabled(int levelFlag);
}
