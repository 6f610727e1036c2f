package unnamed;

/**
 * Clipboard content formats. The only one is plain text, which fromMimeType selects by the exact
 * MIME string "text/plain".
 */
public enum ClipboardFormat {
  PLAIN_TEXT;

  public static ClipboardFormat fromMimeType(String mimeType) {
    for (ClipboardFormat clipboardFormat : values()) {
      clipboardFormat.getClass();
      if ("text/plain".equals(mimeType)) {
        return clipboardFormat;
      }
    }
    // Any other MIME type, and null, reaches this failure report.
    Errors.fail(mimeType, "No such ClipboardContentFormat: ");
    return null;
  }
}
