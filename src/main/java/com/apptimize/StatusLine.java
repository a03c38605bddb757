package com.apptimize;

import java.net.ProtocolException;

import lombok.SneakyThrows;

/** A parsed status line: a three-digit code and a reason phrase. */
public final class StatusLine {
  private static final String[] STRINGS = decode(new String[] {"", "", "", "", "", "", ""});

  /** Numeric status code. */
  public final int code;

  /** Status message; empty when the parsed line has none. */
  public final String reason;

  public StatusLine(final int code, final String reason) {
    this.code = code;
    this.reason = reason;
  }

  // Reverses the character masking applied to the string table.
  private static String[] decode(final String[] encoded) {
    final String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      final char[] chars = encoded[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ mask(j));
      }
      decoded[i] = new String(chars).intern();
    }
    return decoded;
  }

  private static int mask(final int index) {
    switch (index % 5) {
      case 0:
        return 103;
      case 1:
        return 53;
      case 2:
        return 7;
      case 3:
        return 49;
      default:
        return 85;
    }
  }

  /**
   * Parses a status line.
   * @return The parsed StatusLine, or null if {@code line} is null.
   */
  @SneakyThrows
  public static StatusLine parse(final String line) {
    if (line == null) return null;

    int codeStart;
    if (line.startsWith(STRINGS[5])) {
      if (line.length() < 9 || line.charAt(8) != ' ') {
        throw new ProtocolException(STRINGS[3] + line);
      }
      codeStart = 9;
    } else if (line.startsWith(STRINGS[2])) {
      codeStart = 4;
    } else {
      throw new ProtocolException(STRINGS[4] + line);
    }

    if (line.length() < codeStart + 3) {
      throw new ProtocolException(STRINGS[0] + line);
    }

    int code;
    try {
      code = Integer.parseInt(line.substring(codeStart, codeStart + 3));
    } catch (final NumberFormatException nfe) {
      throw new ProtocolException(STRINGS[1] + line);
    }

    String reason = "";
    if (line.length() > codeStart + 3) {
      if (line.charAt(codeStart + 3) != ' ') {
        throw new ProtocolException(STRINGS[6] + line);
      }
      reason = line.substring(codeStart + 4);
    }

    return new StatusLine(code, reason);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(code);
    if (reason != null) builder.append(' ').append(reason);
    return builder.toString();
  }
}
