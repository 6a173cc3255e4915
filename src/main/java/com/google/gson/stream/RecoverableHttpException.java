package com.google.gson.stream;

public final class RecoverableHttpException
  extends Exception
{
  private final int httpCode;
  
  /**
   * Creates one without a cause. Its status code reads as -1.
   */
  public RecoverableHttpException()
  {
    this(null, -1);
  }
  
  // Reads the HTTP status code carried by the given exception
  public static int httpCodeOf(RecoverableHttpException recoverable)
  {
    return recoverable.httpCode;
  }
  
  public RecoverableHttpException(Throwable cause, int httpCode)
  {
    super(cause);
    this.httpCode = httpCode;
  }
}
