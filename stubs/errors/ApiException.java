// Stand-in for Play services' failed-request exception.
package errors;

public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
