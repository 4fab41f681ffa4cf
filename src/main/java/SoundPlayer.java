/*
 * Keeps one MMAPI Player per entry in the parallel file and type tables, indexed 0 to 2.
 * initSounds must run first to create, realize and prefetch each player. playSound starts a sound
 * only when sound is enabled. setVolume, stopSound and stopSounds act on the same players.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer{

    static String[] soundFiles = {"/intro.mid", "/horn.wav", "/kickPunch.wav"};
    static String[] soundTypes = {"audio/midi", "audio/x-wav", "audio/x-wav"};

    final static int soundNum = soundFiles.length;

    static Player soundPlayers[] = new Player[soundNum];
    public static InputStream iStreams[] = new InputStream[soundNum];


    public static  void initSounds(){
        for(int i = 0; i < soundNum; i++){
            try{
                // Absolute resource paths are read from the application archive.
                iStreams[i] = new Object().getClass().getResourceAsStream(soundFiles[i]);
                soundPlayers[i] = Manager.createPlayer(iStreams[i], soundTypes[i]);
                soundPlayers[i].realize();
                soundPlayers[i].prefetch();
            }catch(Exception e){
                System.out.println("SoundPlayer.InitialiseSounds() error = " + e);
            }
        }
    }

    public static void playSound(int i){
        try{
            if(GameCanvasScreen.soundEnabled && soundPlayers[i] != null){
                // A sound that is already playing is not restarted.
                if(soundPlayers[i].getState() != Player.STARTED){
                  soundPlayers[i].prefetch();
                  soundPlayers[i].start();
                }
            }
        }catch(MediaException me){
           System.out.println("SoundPlayer.playSound(int i) error = " + me);
        }
    }



    public static void setVolume (int level){
        try {
                for(int i = 0; i < soundNum; i++){
                    if(soundPlayers[i] != null){
                        // If any player has no volume control, the exception ends the loop for the
                        // rest of the players.
                        VolumeControl control = (VolumeControl)soundPlayers[i].getControl("VolumeControl");
                        control.setLevel(level);
                    }
                }
        }catch (Exception ex){
		System.out.println("SoundPlayer.setVolumeControl() error = " +ex);
	}
    }

    public static void stopSound(int i){
	try{
            // A null slot throws here, but the error is caught and printed, so stopSounds still
            // goes on to the next index.
            soundPlayers[i].stop();
	}catch(Exception e){
            System.out.println("SoundPlayer.stopSound() error = " +e);
	}
    }

    public static void stopSounds() {
	try{
            for (int i = 0; i < soundNum; i++){
               stopSound(i);
            }
	}catch(Exception e){
            System.out.println("SoundPlayer.stopSounds() error = " + e);
	}
    }


}
