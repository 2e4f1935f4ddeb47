/*
 * Static registry filled in by the activity's onCreate and by the MIDlet; everything else reads
 * the activity, view and MIDlet through its getters, which return null until registration.
 */
package unnamed;

import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

/**
 * Where the runtime finds the running activity, its game view and the MIDlet.
 */
public final class AndroidHelper {
   private static AndroidBridgeActivity activity;
   private static View view;
   private static MidletBase midlet;

   private AndroidHelper() {
   }

   /**
    * Called by the activity in onCreate, before the MIDlet is built.
    */
   public static void register(AndroidBridgeActivity current, View gameView) {
      activity = current;
      view = gameView;
   }

   /**
    * Called by the MIDlet's constructor; the activity drives it through getMidlet().
    */
   public static void register(MidletBase current) {
      midlet = current;
   }

   /**
    * Scales the font's text size by the display density, so text keeps its size in dp.
    */
   public static void scaleToDensity(TextFont font) {
      // Needs the activity registered. Density 2.0 turns size 12 into 24; each call multiplies
      // again, so a font should be scaled once.
      float density = activity.getResources().getDisplayMetrics().density;
      font.getPaint().setTextSize(font.getPaint().getTextSize() * density);
   }

   public static AndroidBridgeActivity getActivity() {
      return activity;
   }

   public static View getView() {
      return view;
   }

   public static MidletBase getMidlet() {
      return midlet;
   }
}
