/*
 * MappingFiles.readCache creates it with the failing file's path as the text and the underlying
 * error as the cause.
 */
package app.download;

public class MappingCacheException extends Exception {
    private String message=null;
    public MappingCacheException(String message,Throwable cause){
        // Only the cause reaches super, so the inherited getMessage() returns the cause's text.
        super(cause);
        this.message=message;
    }
}
