import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound keeps the volume and plays MIDI resources, closing each player when its sound ends.
 */
public final class Sound implements PlayerListener {
    // Volume 0..100, 0 is off
    private static int volume = 0;

    public static int getVolume () {
        return volume;
    }

    public static void setVolume (int get_volume) {
        volume = get_volume;
    }

    /**
     * Play a MIDI resource loops times at level percent of the volume.
     */
    public static void play (String resource, int loops, int level) {
        // At volume 0 no player is created at all.
        if (volume == 0) {
            return;
        }
        Player player = null;
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream(resource), "audio/midi");
            // A fresh listener per player closes it only at END_OF_MEDIA, so a player that never
            // ends stays open.
            player.addPlayerListener(new Sound());
            player.realize();
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // Integer percent of the volume. For example, volume 50 at level 80 gives 40.
                control.setLevel(volume * level / 100);
            }
            player.start();
        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
        }
    }

    /**
     * Close a player when its sound has played to the end.
     */
    public void playerUpdate (Player get_player, String get_event, Object get_data) {
        if (PlayerListener.END_OF_MEDIA.equals(get_event)) {
            get_player.close();
        }
    }
}// class Sound
