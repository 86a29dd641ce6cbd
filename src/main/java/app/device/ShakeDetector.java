/*
 * Detects shakes from accelerometer samples and reports each one through onShakeListener. The
 * constructor registers this object at game rate when the device has an accelerometer.
 * onSensorChanged then compares each accepted sample with the previous one.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public OnShakeListener onShakeListener;
    public Context context;
    public float lastX, lastY, lastZ;
    public long lastTime;

    public ShakeDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastTime;
        // Samples under 50 ms apart are dropped, which also keeps timeInterval above zero for the
        // division below.
        if (timeInterval < 50) {
            return;
        }
        lastTime = currentTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // This is the change per millisecond, scaled by 10000. Deltas of 3, 4 and 0 over 50 ms
        // give 5 / 50 * 10000 = 1000, so a change of at least 25 within 50 ms is needed to reach
        // 5000. onShakeListener must be set before that happens.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= 5000.0D) {
           onShakeListener.onShake();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public interface OnShakeListener {
        void onShake();
    }
}
