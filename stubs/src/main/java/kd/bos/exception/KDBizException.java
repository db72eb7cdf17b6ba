/* Host stand-in: a business error; the host stops the current action and shows its message. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
