package com.valrorio.meridian.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.ColorFilterGenerator;
import com.valrorio.meridian.util.Strings;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An animated loading spinner view.
 * <p>
 * CUSTOM XML ATTRIBUTES<br>
 * <table border="2">
 * <tr><th>Attribute</th><th>Type</th><th>Notes</th></tr>
 * <tr><td>text</td><td>string</td><td>The text to be displayed beneath the animated icon.</td></tr>
 * <tr><td>tintColor</td><td>color</td><td>The color to use for the animated icon.</td></tr>
 * <tr><td>inverted</td><td>boolean</td><td>True if this loader will be shown on a dark background. (Same as {@link #setInverse(boolean)}.) Affects the color of the text.</td></tr>
 * <tr><td>backgroundEnabled</td><td>boolean</td><td>True to draw a background behind the text and animated icon.</td></tr>
 * </table>
 * </p>
 * <p>
 * Example usage:
 * <pre>
 * {@code
 *  <com.valrorio.meridian.views.MeridianLoader
 *          android:layout_width="match_parent"
 *          android:layout_height="match_parent"
 *          app:text="Loading..."/>
 * }
 * </pre>
 * For optimal performance, call {@link #dispose()} during any life cycle events where the spinner is not visible (e.g. onPause, onDetachedFromWindow).
 * Additionally, {@link #runAnimation(boolean)} can be used to pause and resume the animation if the spinner is still on screen but the activity is in the background,
 * but remember to re-enable the animation with true when the activity returns to the foreground (e.g. onResume) or the animation will be stopped.
 * </p>
 * @see {@link android.widget.ProgressBar}
 */
public class MeridianLoader extends RelativeLayout {

    public static final int DEFAULT_TINT_COLOR = Color.parseColor("#FF2E7CBE");
    public AnimatedVectorDrawableCompat animatedDrawable;
    public AppCompatImageView imageView;
    public boolean inverted;
    public TextView textView;
    public String text;
    public boolean backgroundEnabled;
    public int tintColor;

    /**
     * Read by the loop callback. While this is false, a finished pass is not restarted.
     */
    public boolean animationRunning;

    public MeridianLoader(Context context) {
        super(context);
        init(context, null);
    }

    public MeridianLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MeridianLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The layout must be inflated before the views are looked up. attrs is null for the
     * one-argument constructor, in which case every attribute takes its default. The TypedArray is
     * recycled once all values are read.
     */
    public final void init(Context context, AttributeSet attrs) {
        RelativeLayout.inflate(context, R.layout.mr_loader_view, this);
        imageView = (AppCompatImageView)findViewById(R.id.mr_loader_image_view);
        textView = (TextView)findViewById(R.id.mr_loader_text_view);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MeridianLoader);
        this.inverted = ta.getBoolean(R.styleable.MeridianLoader_inverted, false);
        this.tintColor = ta.getColor(R.styleable.MeridianLoader_tintColor, DEFAULT_TINT_COLOR);
        this.text = ta.getString(R.styleable.MeridianLoader_text);
        this.backgroundEnabled = ta.getBoolean(R.styleable.MeridianLoader_backgroundEnabled, false);
        ta.recycle();

        updateLoader();
    }

    /**
     * Rebuilds the text, the background and a fresh drawable entirely from the fields. For this
     * reason, the setters call it only when a value actually changes.
     */
    public final void updateLoader() {
        // set text
        if (Strings.isNullOrEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
            if (inverted) {
                textView.setTextAppearance(R.style.TextAppearance_AppCompat_Small_Inverse);
            } else {
                textView.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
            }
        }

        if (backgroundEnabled) {
            if (inverted) {
                setBackground(getContext().getDrawable(R.drawable.mr_loading_spinner_inverse_bg));
            } else {
                setBackground(getContext().getDrawable(R.drawable.mr_loading_spinner_bg));
            }
        } else {
            setBackground(null);
        }

        // no animation on hammerhead devices
        boolean hammerhead = Build.DEVICE != null && Build.DEVICE.equalsIgnoreCase("hammerhead");
        if (!hammerhead) {
            Context context = getContext();
            int drawableRes = (inverted) ? R.drawable.mr_loading_spinner_inverse : R.drawable.mr_loading_spinner;
            // load animation
            AnimatedVectorDrawableCompat animated = AnimatedVectorDrawableCompat.create(context, drawableRes);
            // The static fallback is tinted against a different reference colour from the animated
            // drawable.
            if (animated == null) {
                // loading animation failed, fall back to static drawable
                Drawable loaderDrawable = getContext().getDrawable(R.drawable.mr_ic_loader);
                applyTint(loaderDrawable, tintColor, inverted, false);
                imageView.setImageDrawable(loaderDrawable);
            } else {
                // updateLoader can run again on any setter change. The previous drawable is
                // stopped here so the replaced one does not keep running alongside the new one.
                if (animatedDrawable != null) {
                    // clear existing callback
                    animatedDrawable.clearAnimationCallbacks();
                    animatedDrawable.stop();
                }
                // apply tint
                applyTint(animated, tintColor, inverted, true);
                final AnimatedVectorDrawableCompat animatedFinal = animated;
                // register callback for animation loop
                animated.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (animationRunning) {
                            animatedFinal.start();
                        }
                    }
                });
                animatedDrawable = animated;
                // set animation
                imageView.setImageDrawable(animated);
                // start animation
                animated.start();
                animationRunning = true;
            }
        } else {
            Drawable loaderDrawable = getContext().getDrawable(R.drawable.mr_ic_loader);
            applyTint(loaderDrawable, tintColor, inverted, false);
            imageView.setImageDrawable(loaderDrawable);
        }
    }

    /**
     * Does nothing for a null drawable. mutate() keeps the colour filter off other drawables that
     * share the same constant state.
     */
    public static void applyTint(Drawable drawable, int tintColor, boolean inverted, boolean animation) {
        if (drawable != null) {
            // mutate
            drawable.mutate();
            // convert from rgb to hsv
            float[] tintHsl = new float[3];
            Color.colorToHSV(tintColor, tintHsl);
            // default tint (convert from rgb to hsv)
            float[] defaultHsl = new float[3];
            if (animation) {
                if (inverted) {
                    Color.colorToHSV(Color.argb(255, 255, 245, 245), defaultHsl);
                } else {
                    Color.colorToHSV(Color.argb(255, 52, 0, 0), defaultHsl);
                }
            } else {
                Color.colorToHSV(Color.argb(255, 112, 182, 240), defaultHsl);
            }
            // define color matrix and apply to drawable
            ColorMatrix cm = new ColorMatrix();
            // The icon takes the tint's saturation and is hue-rotated by the tint's hue minus the
            // reference hue. Brightness moves by the value difference on a 0–100 scale, so a value
            // of 0.75 against 0.5 gives +25.
            cm.setSaturation(tintHsl[1]);
            ColorFilterGenerator.adjustHue(cm, tintHsl[0] - defaultHsl[0]);
            ColorFilterGenerator.adjustBrightness(cm, (tintHsl[2] - defaultHsl[2]) * 100f);
            drawable.setColorFilter(new ColorMatrixColorFilter(cm));
        }
    }

    /**
     * Call when this view is to be disposed (e.g. during life cycle events)
     */
    public void dispose() {
        // Stops the animation and clears the loop callback. A later runAnimation(true)
        // registers the loop callback again and restarts the animation.
        if (animatedDrawable != null) {
            animatedDrawable.clearAnimationCallbacks();
            animationRunning = false;
            animatedDrawable.stop();
        }
    }

    /**
     * Run or stop the animation. Useful for optimizing performance when the spinner should be visible but the activity is in the background.
     * @param run Whether to run the animation
     */
    public void runAnimation(boolean run) {
        // Has no effect when the static fallback is shown, because no animated drawable exists.
        // The running check prevents a second start on an animation that is already running.
        if (animatedDrawable != null) {
            if (run) {
                if (!animationRunning) {
                    animationRunning = true;
                    final AnimatedVectorDrawableCompat loopDrawable = animatedDrawable;
                    loopDrawable.clearAnimationCallbacks();
                    loopDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            if (animationRunning) {
                                loopDrawable.start();
                            }
                        }
                    });
                    loopDrawable.start();
                }
            } else {
                animationRunning = false;
                animatedDrawable.stop();
            }
        }
    }

    /**
     * Enable the background, visible or not.
     * @param enabled boolean value
     */
    public void setEnableBackground(boolean enabled) {
        if (backgroundEnabled != enabled) {
            backgroundEnabled = enabled;
            updateLoader();
        }
    }

    /**
     * Set this loader to inverse, for use on a dark background. Equivalent to {@code inverted} attribute.
     * @param inverse boolean value
     */
    public void setInverse(boolean inverse) {
        if (inverted != inverse) {
            inverted = inverse;
            updateLoader();
        }

    }

    /**
     * Set the text to be displayed beneath the animation loader.
     * @param t text to display.
     */
    public void setText(String t) {
        // Compares null-safely and rebuilds only on a real change. An empty string is stored and
        // hides the text view in the same way null does.
        if (t != null) {
            if (!t.equals(text)) {
                text = t;
                updateLoader();
            }
        } else {
            if (text != null) {
                text = null;
                updateLoader();
            }
        }
    }

    /**
     * Set the tint color for the animated icon.
     * @param color int color
     */
    public void setTintColor(int color) {
        if (tintColor != color) {
            tintColor = color;
            updateLoader();
        }
    }

}
