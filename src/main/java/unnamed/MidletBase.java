/*
 * Base for an app written against a MIDlet-style lifecycle on Android. Subclasses implement start,
 * pause and destroy. Attributes come from a map that getAttribute loads from AndroidBridgeActivity
 * on first use, unless setAttributes supplied one earlier. exitApp and openUrl act on the activity
 * that AndroidHelper holds, and do nothing when there is none.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class MidletBase {
   private Map attributes;

   public abstract void destroyApp(boolean unconditional);

   public abstract void startApp();

   public abstract void pauseApp();

   public MidletBase() {
      // Registers with AndroidHelper before any attribute is read.
      AndroidHelper.register(this);
      // Runs before any setAttributes call, so getAttribute falls back to
      // AndroidBridgeActivity.loadAttributes().
      MediaCache.setupCacheDir(this.getAttribute("MIDlet-Name"), this.getAttribute("MIDlet-Version"));
   }

   public final void setAttributes(Map attributes) {
      // Replaces any map already loaded by getAttribute.
      this.attributes = attributes;
   }

   public final String getAttribute(String key) {
      // A null key throws before the map is touched.
      if(key == null) {
         throw new NullPointerException("The key must not be null");
      } else {
         if(this.attributes == null) {
            this.attributes = AndroidBridgeActivity.loadAttributes();
         }

         return (String)this.attributes.get(key);
      }
   }

   public final void exitApp() {
      // Finishes the activity if one is registered; otherwise returns quietly.
      Activity activity = AndroidHelper.getActivity();
      if(activity != null) {
         activity.finish();
      }

   }

   public final boolean openUrl(String url) {
      // Starts an ACTION_VIEW intent for the parsed URL when an activity is registered; the method
      // returns false in both cases.
      Activity activity = AndroidHelper.getActivity();
      if(activity != null) {
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         activity.startActivity(intent);
      }

      return false;
   }
}
