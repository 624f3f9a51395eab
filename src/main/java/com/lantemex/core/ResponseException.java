package com.lantemex.core;

import java.io.IOException;

public final class ResponseException extends IOException {
  public ResponseException(String message) {
    super(message);
  }
}
