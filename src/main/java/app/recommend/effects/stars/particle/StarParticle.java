package app.recommend.effects.stars.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Random;

/**
 * One falling, turning star of StarView.
 */
public class StarParticle {
    /**
     * Shared by every star.
     */
    public static final Random random = new Random();

    public float x;
    public float y;
    public int width;
    public int height;
    /**
     * Pixels a second.
     */
    public float speedY;
    public float rotation;
    /**
     * Degrees a second.
     */
    public float rotationSpeed;
    public boolean stationary;
    public Bitmap bitmap;

    /**
     * A star somewhere across the given width, above the top edge, falling at its own speed.
     */
    public static StarParticle create(int width, int resId, Context context) {
        StarParticle star = new StarParticle();
        star.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        star.width = star.bitmap.getWidth();
        star.height = star.bitmap.getHeight();
        // Math.max keeps the range at least 1 px when the bitmap is wider than the view, so x
        // stays at or above 0.
        star.x = random.nextFloat() * Math.max(width - star.width, 1);
        // Starts fully above the top, up to ten heights higher, so stars enter at different times.
        // A 20 px star starts between y = -220 and -20.
        star.y = -star.height - random.nextFloat() * star.height * 10;
        // Between 50 and 200 px a second.
        star.speedY = 50 + random.nextFloat() * 150;
        star.rotation = random.nextFloat() * 360;
        // Between -90 and 90 degrees a second, so stars turn either way.
        star.rotationSpeed = random.nextFloat() * 180 - 90;
        return star;
    }
}
