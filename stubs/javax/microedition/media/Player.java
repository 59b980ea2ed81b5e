// Stands in for the phone's MIDP runtime: javax.microedition.media.Player.
package javax.microedition.media;

public interface Player {
    void realize() throws MediaException;

    void setLoopCount(int count);

    Object getControl(String controlType);

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();
}
