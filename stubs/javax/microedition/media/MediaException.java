// Stands in for the phone's MIDP runtime: javax.microedition.media.MediaException.
package javax.microedition.media;

public class MediaException extends Exception {
    public MediaException(String reason) {
        super(reason);
    }
}
