/*
 * Wraps MMAPI players for three music tracks and eight sound effects, loaded from resources named
 * res0.mid to res2.mid and res0.wav to res7.wav. The constructor must run before any static
 * method, because it allocates the player arrays that the static play and stop calls index.
 * currentMusic and currentWav record the track and effect last started, and previousMusic keeps
 * the track that was replaced or stopped. Every method catches exceptions, prints them and returns
 * false, so callers only see a boolean.
 */
package com.raldania.circulate;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
   private static Player[] musicPlayers = null;
   private static Player[] wavPlayers = null;
   /**
    * -1 means no track is marked as playing.
    */
   public static int currentMusic = -1;
   public static int currentWav = -1;
   public static int previousMusic = -1;

   public SoundPlayer() {
      System.out.println("*** Sound() ***");
      musicPlayers = new Player[3];

      for(int i = 0; i < 3; ++i) {
         this.loadPlayer(i, 3);
      }

      wavPlayers = new Player[8];

      for(int i = 0; i < 8; ++i) {
         this.loadPlayer(i, 4);
      }

   }

   /**
    * Returns true when the track is started or already playing, and false for -1, for ids of 3 or
    * more, or on any exception.
    */
   public final boolean playMidi(int midiId, int loopCount) {
      if (midiId == -1) {
         return false;
      } else if (midiId >= 3) {
         return false;
      } else {
         try {
            // The loop count changes only when switching tracks, because MMAPI rejects
            // setLoopCount on a started player with IllegalStateException.
            if (currentMusic != midiId) {
               musicPlayers[midiId].setLoopCount(loopCount);
            }

            // 400 is Player.STARTED. A request for the track already running is a no-op; otherwise
            // the running track is stopped first so only one plays.
            if (currentMusic != -1 && musicPlayers[currentMusic].getState() == 400) {
               if (currentMusic == midiId) {
                  return true;
               }

               stopMidi(currentMusic);
            }

            // The fall-through is intended: UNREALIZED (100) is realized, prefetched and started,
            // REALIZED (200) is prefetched and started, and any other state is just started.
            switch(musicPlayers[midiId].getState()) {
            case 100:
               musicPlayers[midiId].realize();
            case 200:
               musicPlayers[midiId].prefetch();
            default:
               musicPlayers[midiId].start();
               // previousMusic is updated only when some track was current.
               if (currentMusic != -1) {
                  previousMusic = currentMusic;
               }

               currentMusic = midiId;
               return true;
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("EXCEPTION: Sound.playMidi(): ").append(e.toString()).toString());
            return false;
         }
      }
   }

   public static boolean stopMidi(int midiId) {
      if (midiId == -1) {
         return false;
      } else if (midiId >= 3) {
         return false;
      } else {
         try {
            // Only a STARTED player is stopped; otherwise the method returns false and leaves
            // currentMusic as it is.
            if (musicPlayers[midiId].getState() != 400) {
               return false;
            } else {
               if (midiId != -1) {
                  musicPlayers[midiId].stop();
               }

               // previousMusic takes whatever track was current, even if midiId names another one.
               previousMusic = currentMusic;
               currentMusic = -1;
               return true;
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("EXCEPTION: Sound.stopMidi(): ").append(e.toString()).toString());
            return false;
         }
      }
   }

   public static boolean playWav(int wavId, int loopCount) {
      if (wavId == -1) {
         return false;
      } else if (wavId >= 8) {
         return false;
      } else {
         try {
            if (currentWav != wavId) {
               // Each effect is set to play once.
               wavPlayers[wavId].setLoopCount(1);
            }

            // Effects never interrupt each other: while the last effect is still STARTED, the new
            // one is refused. A finished effect leaves the STARTED state on its own, so currentWav
            // need not be reset before the next one can play.
            if (currentWav != -1 && wavPlayers[currentWav].getState() == 400) {
               return false;
            } else {
               switch(wavPlayers[wavId].getState()) {
               case 100:
                  wavPlayers[wavId].realize();
               case 200:
                  wavPlayers[wavId].prefetch();
               default:
                  wavPlayers[wavId].start();
                  currentWav = wavId;
                  return true;
               }
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("EXCEPTION: Sound.playWav(): ").append(e.toString()).toString());
            return false;
         }
      }
   }

   public static boolean stopWav(int wavId) {
      if (wavId == -1) {
         return false;
      } else if (wavId >= 8) {
         return false;
      } else {
         try {
            // Same rule as stopMidi: only a STARTED effect is stopped, and only then is currentWav
            // cleared.
            if (wavPlayers[wavId].getState() != 400) {
               return false;
            } else {
               if (wavId != -1) {
                  wavPlayers[wavId].stop();
               }

               currentWav = -1;
               return true;
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("EXCEPTION: Sound.stopWav(): ").append(e.toString()).toString());
            return false;
         }
      }
   }

   /**
    * Type 3 loads a MIDI track and type 4 a WAV effect into slot index; for example, index 2 with
    * type 3 reads /res2.mid. On failure the slot stays null, so later play calls on it fail inside
    * their try block and return false.
    */
   private boolean loadPlayer(int index, int type) {
      switch(type) {
      case 3:
         try {
            musicPlayers[index] = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/res").append(index).append(".mid").toString()), "audio/midi");
            System.out.println(new StringBuffer().append("   Load res").append(index).append(".mid").toString());
         } catch (IOException e) {
            System.out.println(new StringBuffer().append("Can't load res").append(index).append(".mid").toString());
            return false;
         } catch (MediaException e) {
            System.out.println(new StringBuffer().append("Media problem with res").append(index).append(".mid").toString());
            return false;
         }
         break;
      case 4:
         try {
            wavPlayers[index] = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/res").append(index).append(".wav").toString()), "audio/x-wav");
            System.out.println(new StringBuffer().append("   Load res").append(index).append(".wav").toString());
         } catch (IOException e) {
            System.out.println(new StringBuffer().append("Can't load res").append(index).append(".wav").toString());
            return false;
         } catch (MediaException e) {
            System.out.println(new StringBuffer().append("Media problem with res").append(index).append(".wav").toString());
            return false;
         }
      }

      return true;
   }
}
