/*
 * Completes a SoundManager's name-to-sample mapping as each SoundPool load finishes, so a sound
 * can be played by name only after its load succeeds.
 */
package unnamed;

import android.media.SoundPool;
import android.util.Log;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
  private SoundManager manager = null;
  
  SoundLoadListener(SoundManager mgr) {
    manager = mgr;
  }
    
  @Override
  public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    if (status == 0) {
      String s = (String)manager.fileIdToName.get(String.valueOf(sampleId));
      manager.soundIdByName.put(s, String.valueOf(sampleId));
    } else {
      Log.e("hiho", "sound load error");
    }
  }
}
