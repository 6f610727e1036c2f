package unnamed;

/**
 * Unchecked exception that carries a code string and any detail object along with its message.
 */
public final class CodedException extends RuntimeException {
  public final String code;
  public final Object detail;

  public CodedException(String code, String message, Object data) {
    super(message);
    this.code = code;
    this.detail = data;
  }
}
