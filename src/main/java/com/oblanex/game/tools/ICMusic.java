/*
 * Keeps a fixed table of MMAPI Players, built from in-memory audio or 3GP video bytes, and plays,
 * stops, mutes and releases them by slot index. Loading by resource name maps the file suffix to a
 * type, pulls the bytes through ICResourceManager and fills the next slot. Playback calls then
 * look up the Player and its type in the parallel arrays midis and soundType. actualSound and
 * isActualSoundLooping track the sound started most recently, which stopSound, stopAllSound and
 * the hideNotify/showNotify pair use to pause and resume a looping track.
 */
package com.oblanex.game.tools;

import com.oblanex.game.GMRecordStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class ICMusic
{
    public final static int NO_SOUND = -1;

    public final static int SOUND_MIDI = 0;
    public final static int SOUND_AMR = 1;
    public final static int SOUND_MP3 = 2;
    public final static int SOUND_WAV = 3;
    public final static int VIDEO_3GP = 4;

    /**
     * Size of the parallel slot arrays. Slot 0 is never filled and loading stops once
     * lastSoundIndex reaches 15, so at most 15 players are held (slots 1 to 15).
     */
    private final static int MAX_ELEMENTS = 16;

    /**
     * Players by slot index, parallel to soundType; a slot is null when empty, unloaded or after a
     * failed load.
     */
    private Player[] midis;
    private boolean[] prefeched;
    private byte[] soundType;
    /**
     * Highest slot in use. It starts at 0 and is incremented before each store, which is why
     * returned indices begin at 1.
     */
    private int lastSoundIndex;
    /**
     * Slot of the sound started most recently, or NO_SOUND after a stop; stopSound does nothing
     * while this is NO_SOUND.
     */
    public int actualSound = NO_SOUND; 
    private boolean isActualSoundLooping = false;
    /**
     * Slot of a looping sound that hideNotify stopped, kept so showNotify can restart it.
     */
    private int lastSoundInterrupted = NO_SOUND;
    public String names[] = new String[MAX_ELEMENTS];
    public byte[] soundBytes = new byte[MAX_ELEMENTS];

    public ICMusic()
    {
        midis = new Player[MAX_ELEMENTS];
        prefeched = new boolean[MAX_ELEMENTS];
        soundType = new byte[MAX_ELEMENTS];
        lastSoundIndex = 0;
    }

    /**
     * Picks the type from the text after the first dot, so "intro.mid" gives "mid" and SOUND_MIDI;
     * a name with no dot is compared whole. An unmatched suffix leaves -1, which the byte overload
     * rejects in its default branch, so the call returns -1.
     */
    public int loadSound(String soundName)
    {
        int l_Pos = soundName.indexOf(".");
        String l_suffix = soundName.substring(l_Pos + 1);
        int l_SoundType = -1;
        if(l_suffix.toLowerCase().equals("mid"))
            l_SoundType = SOUND_MIDI;
        else
        if(l_suffix.toLowerCase().equals("amr"))
            l_SoundType = SOUND_AMR;
        else
        if(l_suffix.toLowerCase().equals("mp3"))
            l_SoundType = SOUND_MP3;
        else
        if(l_suffix.toLowerCase().equals("wav"))
            l_SoundType = SOUND_WAV;
        else
        if (l_suffix.toLowerCase().equals("3gp"))
            l_SoundType = VIDEO_3GP;
        // Returns the slot index, or -1 when getResource yields null for a missing file or the
        // player cannot be built.
        return loadSound(ICResourceManager.getInstance().getResource(soundName), l_SoundType);
    }
    /**
     * Claims the next slot, builds a Player of the given type from the bytes and returns the slot
     * index, or -1 on failure. A failure restores lastSoundIndex so the next load reuses the slot,
     * and the reason is written to msn.
     */
    public int loadSound(byte bytes[], int soundType)
    {
        int l_rval = -1;
        Player l_midi = null;
        if(bytes != null)
        {
            InputStream is = new ByteArrayInputStream(bytes);
            
        if(is == null)
        {
                msn  = "IS es nullo "+ lastSoundIndex;
                return NO_SOUND;
            }
            // At 15 the increment below would reach 16 and run past the arrays, so the load is
            // refused here.
            if(lastSoundIndex == MAX_ELEMENTS - 1)
            {
                msn  = "No free slot "+ lastSoundIndex;
                return NO_SOUND;
            }
            
            try {
                // The counter advances before the player is created; a load that fails gives the
                // slot back below.
                lastSoundIndex++;
                switch (soundType) {
                case SOUND_MIDI:
                    l_midi = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
                    msn  = msn +" MIDI ";
                    // MIDI players are realized at load time; AMR, MP3 and WAV stay unrealized
                    // unless the mixing branch below prefetches them.
                    l_midi.realize();
                    midis[lastSoundIndex]     = l_midi;
                    this.soundType[lastSoundIndex] = SOUND_MIDI;
                    break;
                case SOUND_AMR:
                    l_midi = javax.microedition.media.Manager.createPlayer(is, "audio/amr");

                    midis[lastSoundIndex]     = l_midi;
                    this.soundType[lastSoundIndex] = SOUND_AMR;
                    break;
                case SOUND_MP3:
                    l_midi = javax.microedition.media.Manager.createPlayer(is, "audio/mp3");

                    midis[lastSoundIndex]     = l_midi;
                    this.soundType[lastSoundIndex] = SOUND_MP3;
                    break;
                case SOUND_WAV:
                    l_midi = javax.microedition.media.Manager.createPlayer(is, "audio/x-wav");

                    midis[lastSoundIndex]     = l_midi;
                    this.soundType[lastSoundIndex] = SOUND_WAV;
                    msn  = msn +" WAV ";
                    break;
                case VIDEO_3GP:
                    l_midi = javax.microedition.media.Manager.createPlayer(is, "video/3gpp");
                    midis[lastSoundIndex]     = l_midi;
                    this.soundType[lastSoundIndex] = VIDEO_3GP;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown sound type "+ soundType);
                }
                
                // Prefetch at load only when the supports.mixing system property is "true";
                // otherwise acquiring resources is left to playSound, which prefetches before each
                // start.
                if(System.getProperty("supports.mixing").equals("true"))
                    l_midi.prefetch();

                // 3GP players are realized here because playSound, stopSound and unloadSound have
                // no case for VIDEO_3GP.
                if(soundType == VIDEO_3GP) {
                    l_midi.realize();
                }
                l_rval = lastSoundIndex;
            }
            catch(IllegalArgumentException ex) {
                msn ="..1.. "+ ex.getMessage();
                l_rval = -1;
            }
            catch(javax.microedition.media.MediaException ex1) {
                // The exception text is overwritten at once; msn instead receives every content
                // type the platform supports, each followed by a comma.
                msn  ="..2.. "+ ex1.getMessage();
                msn  ="";
                String[] s = javax.microedition.media.Manager.getSupportedContentTypes(null);
                for (int i = 0; i < s.length; i++) {
                     msn += s[i] +",";
				}
                l_rval = -1;
            }
            catch(java.io.IOException ex2) {
                msn = "..3.. "+ex2.getMessage();
                l_rval = -1;
            }
            catch(SecurityException ex3) {
                msn = "..4.. "+ ex3.getMessage();
                l_rval = -1;
            }
            // Undo the slot claim: close any partly built player, clear the slot, then decrement,
            // so after a failed first load lastSoundIndex is back to 0.
            if(l_rval == -1)
            {
                if(l_midi != null)
                    l_midi.close();
                midis[lastSoundIndex--] = null;
            }
        }
        else
        {
            msn  = "IS es nullo "+ lastSoundIndex;
        }
        return l_rval;
    } // loadSound
    /**
     * Static diagnostic text shared by all instances; loadSound overwrites or appends to it on
     * each outcome.
     */
    public static String msn ="";


    /**
     * A null slot, an out-of-range index or a missing VolumeControl throws inside the try and is
     * only printed.
     */
    public void mute(int soundIndex, boolean muted)
    {
        try {
            VolumeControl control =
            (VolumeControl)midis[soundIndex].getControl("VolumeControl");
            control.setMute(muted);
        }
        catch(Exception ex) {
            System.out.println("Error haciendo mute:"+ex.getMessage());
        }
    }

    public int lastSoundPlayed = -1;
    
    /**
     * Starts the slot's player if the saved settings enable sound and records it as the current
     * sound. Indices above lastSoundIndex and NO_SOUND are ignored, and a VIDEO_3GP slot matches
     * no case and is not started. Exceptions, including a null slot left by unloadSound, are
     * printed and the state fields stay unchanged.
     */
    public void playSound(int soundIndex, boolean repeat)
    {
        
        if(!GMRecordStore.getInstance().isSoundEnabled()) return;

        // No se puede cargar ningun sonidp, este error fue provocado por un mal llamado a
        // loadSound anteriormente.
        if(soundIndex > lastSoundIndex || soundIndex == NO_SOUND)
            return;

        try {
            switch (soundType[soundIndex]) {

            case SOUND_MIDI:
            case SOUND_AMR:
            case SOUND_MP3:
            case SOUND_WAV:
                    // prefetch already realizes a player, so the following realize returns at
                    // once; together they bring an unrealized player up to PREFETCHED before
                    // start.
                    midis[soundIndex].prefetch();
                    midis[soundIndex].realize();
                
                // A loop count of -1 repeats indefinitely; 1 plays once.
                midis[soundIndex].setLoopCount(repeat ? -1 : 1);
                
                midis[soundIndex].start();
                actualSound = soundIndex;
                lastSoundPlayed = soundIndex;
                isActualSoundLooping = repeat;
                break;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    } // playSound

    /**
     * Called when the game loses the screen: a looping current sound is stopped and remembered,
     * while a one-shot sound keeps playing and lastSoundInterrupted stays NO_SOUND.
     */
    public void hideNotify() {
        lastSoundInterrupted = NO_SOUND;
        if(actualSound != NO_SOUND) {
            if(isActualSoundLooping) {
                lastSoundInterrupted = actualSound;
                stopSound(actualSound);
            }
        }
    }

    /**
     * Restarts the remembered loop, looping again, and forgets it; if sound has since been
     * disabled, playSound returns early and the loop is not resumed later either.
     */
    public void showNotify() {
        if(lastSoundInterrupted != NO_SOUND) {
            playSound(lastSoundInterrupted, true);
            lastSoundInterrupted = NO_SOUND;
        }
    }
    /**
     * Returns early when no sound is current, and clears actualSound even when soundIndex is not
     * the slot started last.
     */
    public void stopSound(int soundIndex)
    {
        if(soundIndex > lastSoundIndex)
            return;
        
        if(actualSound == NO_SOUND)
            return;
            
        try {
            switch (soundType[soundIndex]) {
            case SOUND_MIDI:
            case SOUND_AMR:
            case SOUND_MP3:
            case SOUND_WAV:
                midis[soundIndex].stop();
                actualSound = NO_SOUND;
                isActualSoundLooping = false;
                break;
            }
        }
        catch(Exception ex) {
            System.out.println("ERROR: Al detener sonido..."+ex.getMessage());
        }
    } // stopSound

    /**
     * Stops every loaded audio player from slot 1 up, since slot 0 is never filled; a failing slot
     * is printed and the loop goes on.
     */
    public void stopAllSound()
    {
        for(int i=1; i<=lastSoundIndex;i++) {
            try {
                switch (soundType[i]) {
                case SOUND_MIDI:
                case SOUND_AMR:
                case SOUND_MP3:
                case SOUND_WAV:
                    midis[i].stop();
                    break;
                }
            }
            catch(Exception ex) {
                System.out.println("ERROR: Al detener sonido..."+ex.getMessage());
            }
        }
        actualSound = NO_SOUND;
        isActualSoundLooping = false;
    }

    /**
     * True only when the slot's player is in the STARTED state; a null slot or bad index lands in
     * the catch and gives false.
     */
    public boolean isSound(int soundID) {
        try {
            if (midis[soundID].getState() != Player.STARTED) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Releases the slot's player and nulls it. Only the highest slot lowers lastSoundIndex:
     * unloading slot 3 of 5 leaves the counter at 5, so that slot is not handed out again.
     */
    public void unloadSound(int soundIndex)
    {
        if(soundIndex > lastSoundIndex)
            return;
        // Only the last slot is given back to the next load.
        if(soundIndex == lastSoundIndex)
            lastSoundIndex--;
        
        try {
            switch (soundType[soundIndex]) {
            case SOUND_MIDI:
            case SOUND_AMR:
            case SOUND_MP3:
            case SOUND_WAV:
                midis[soundIndex].deallocate();
                midis[soundIndex].close();
                midis[soundIndex] = null;
                break;
            }
        }
        catch(Exception ex) {
            System.out.println("ERROR: Al descargar sonido..."+ex.getMessage());
        }
    } // unloadSound
    
    /**
     * The MMAPI clamps the level to 0..100; a player without VolumeControl is skipped and any
     * exception is ignored.
     */
    public void setVolume(int soundIndex, int level) {
        try {
            VolumeControl l_vc;
            if( (l_vc = (VolumeControl)midis[soundIndex].getControl("VolumeControl")) != null )
                l_vc.setLevel(level);
        }
        catch(Exception ex) {
        }

    } // setVolume

    /**
     * Builds a new, unrealized Player from the resource named in names[index], using the MIME type
     * of that slot's soundType. The player is not stored in midis, so the caller owns and must
     * close it. Returns null if reading or creation fails; a VIDEO_3GP slot gets an empty MIME
     * type.
     */
    public Player createPlayer(int index) {

        String l_mime;
        l_mime = "";
        Player l_midi = null;
        switch (soundType[index]) {
            case SOUND_MIDI:
			    l_mime = "audio/midi";
			    break;
			case SOUND_AMR:
			    l_mime = "audio/amr";
			    break;
			case SOUND_MP3:
			    l_mime = "audio/mp3";
			    break;
			case SOUND_WAV:
			    l_mime = "audio/x-wav";
			    break;
		}
		try {

			System.out.println("sound "+names[index]+" index:"+index);
            InputStream l_is = new ByteArrayInputStream(ICResourceManager.getInstance().getResource(names[index]));
			l_midi           = javax.microedition.media.Manager.createPlayer(l_is, l_mime);
		}
		catch(Exception ex) {
		    ex.printStackTrace();
		    l_midi = null;
		}
		return l_midi;

    } // createPlayer

}
