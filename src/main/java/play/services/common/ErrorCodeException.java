/*
 * Checked exception that carries only an integer code, in a public final field.
 */
package play.services.common;

public final class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }
}
