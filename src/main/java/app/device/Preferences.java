/*
 * Stores and reads the flashlight's settings as typed entries in one private SharedPreferences
 * file named "config", opened through the static prefs handle when the INSTANCE singleton is
 * built. Each setter writes one key with apply(). Each getter reads the same key back with a fixed
 * default, so a setter and its getter must keep the exact same key string.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltanor.flashlight.App;

public class Preferences {
    public static SharedPreferences prefs;
    /**
     * Built during class initialization, so App.appContext must already be set the first time any
     * code touches Preferences.
     */
    public static final Preferences INSTANCE = new Preferences();

    public Preferences() {
        prefs = App.appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void setBrightness(float value) {
        prefs.edit().putFloat("Brightness", value).apply();
    }


    public void setPower(int value) {
        prefs.edit().putInt("POWER", value).apply();
    }



    public void setTime(int value) {
        prefs.edit().putInt("time", value).apply();
    }

    public int getTime() {
        return prefs.getInt("time", 0);
    }

    public void setAutoOn(boolean value) {
        prefs.edit().putBoolean("automacon", value).apply();
    }

    public boolean isAutoOn() {
        return prefs.getBoolean("automacon", false);
    }

    public void setShake(boolean value) {
        prefs.edit().putBoolean("shake", value).apply();
    }

    public void setNotification(boolean value) {
        prefs.edit().putBoolean("nofication", value).apply();
    }
    public int getPower() {
        // Defaults to 30 when no level was saved; the power dialog seeds its seek bar from this
        // value.
        return prefs.getInt("POWER", 30);
    }


    public boolean isShake() {
        return prefs.getBoolean("shake", false);
    }

    public boolean isNotification() {
        return prefs.getBoolean("nofication", false);
    }

    public void setPowerSwitch(boolean powerSwitch) {
        prefs.edit().putBoolean("POWER_SWITCH", powerSwitch).apply();
    }

    public boolean isPowerSwitch() {
        return prefs.getBoolean("POWER_SWITCH", false);
    }

    public void setStayOn(boolean stayOn) {
        prefs.edit().putBoolean("stayon", stayOn).apply();
    }

    public boolean isStayOn() {
        return prefs.getBoolean("stayon", false);
    }

    public float getBrightness() {
        return prefs.getFloat("Brightness", 1f);
    }
    public void setSplashStart(boolean value) {
        prefs.edit().putBoolean("SplashStart", value).apply();
    }
    public boolean isSplashStart() {
        // Unlike the other flags, this one reads as true until it is explicitly set to false.
        return prefs.getBoolean("SplashStart", true);
    }

    public void setStroboscope(int position) {
        prefs.edit().putInt("Stroboscope", position).apply();
    }
    public int getStroboscope() {
        return prefs.getInt("Stroboscope", 0);
    }
}
