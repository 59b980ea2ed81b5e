// Stands in for the phone's MIDP runtime: javax.microedition.media.control.VolumeControl.
package javax.microedition.media.control;

public interface VolumeControl {
    int setLevel(int level);
}
