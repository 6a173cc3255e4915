package com.google.gson.stream;

public final class JsonWriter100$Recoverable
  extends Exception
{
  private final int httpCode;
  
  /**
   * Creates one without a cause. Its status code reads as -1.
   */
  public JsonWriter100$Recoverable()
  {
    this(null, -1);
  }
  
  // Reads the HTTP status code carried by the given exception
  public static int access$100(JsonWriter100$Recoverable recoverable)
  {
    return recoverable.httpCode;
  }
  
  public JsonWriter100$Recoverable(Throwable cause, int httpCode)
  {
    super(cause);
    this.httpCode = httpCode;
  }
}
