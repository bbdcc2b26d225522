/*
 * Declares a contract whose five single-letter method groups each take a message with trailing
 * arguments, a Throwable, or both, and return an int. It also declares a readable and settable
 * integer level, a conversion of a level to a String, and two boolean enabled checks.
 */
package com.zallavo.protect.utils.logging;

public interface LnInterface {
  int e(Object messages, Object... args);
  int e(Throwable logThrowable);

  int w(Object messages, Object... args);
  int w(Throwable logThrowable);

  int i(Object messages, Object... args);
  int i(Throwable logThrowable);

  int d(Object messages, Object... args);
  int d(Throwable logThrowable);

  int v(Object messages, Object... args);
  int v(Throwable logThrowable);

  int e(Throwable logThrowable, Object messages, Object... args);
  int v(Throwable logThrowable, Object messages, Object[] args);
  int w(Throwable logThrowable, Object messages, Object... args);
  int i(Throwable logThrowable, Object messages, Object... args);
  int d(Throwable logThrowable, Object messages, Object... args);

  int getLoggingLevel();
  void setLoggingLevel(int level);

  String logLevelToString(int loglevel);
  boolean isVerboseEnabled();
  boolean isDebugEnabled();
}
