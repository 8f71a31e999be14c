package app.download;

public class ArchiveException extends Exception {
    private String message=null;
    public ArchiveException(String message,Throwable cause){
        // Only the cause reaches super, so the inherited getMessage() returns the cause's text.
        super(cause);
        this.message=message;
    }
}
