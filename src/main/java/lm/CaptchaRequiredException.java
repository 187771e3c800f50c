/*
 * A checked exception, so callers must catch it or declare it.
 */
package lm;

/** Thrown when a host answers 429 and asks for a captcha before it serves more pages. */
public class CaptchaRequiredException extends Exception {
    public CaptchaRequiredException(String message) {
        super(message);
    }
}
