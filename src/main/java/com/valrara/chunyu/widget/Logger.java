/*
 * Declares a logging contract in which each call takes a tag and either one message or a variable
 * list of arguments. Only the verbose, debug, info and warn levels offer the argument-list form;
 * every other level takes a single message.
 */
package com.valrara.chunyu.widget;

public abstract interface Logger
{
  public abstract void logVerbose(String tag, String message);

  /**
   * A call with exactly one String argument after the tag selects the String overload, since it is
   * more specific than the varargs one.
   */
  public abstract void logVerbose(String tag, Object... args);

  public abstract void logDebug(String tag, String message);

  public abstract void logDebug(String tag, Object... args);

  public abstract void logInfo(String tag, String message);

  public abstract void logInfo(String tag, Object... args);

  public abstract void logWarn(String tag, String message);

  public abstract void logWarn(String tag, Object... args);

  public abstract void logError(String tag, String message);

  public abstract void logFatal(String tag, String message);

  public abstract void logTrace(String tag, String message);

  public abstract void logNotice(String tag, String message);

  public abstract void logAlert(String tag, String message);

  public abstract void logEmergency(String tag, String message);

  public abstract void logCritical(String tag, String message);

  public abstract void logSevere(String tag, String message);

  public abstract void logFailure(String tag, String message);

  public abstract void logException(String tag, String message);
}
