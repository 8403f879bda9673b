/*
 * Rounded image view that reads two XML attributes at construction: a display resource and the
 * name of a Drawable class to instantiate. The one-argument constructor skips this setup. Every
 * setImageResource call, including the one for the display attribute, goes through
 * UltimateImageLoaderHelper rather than setting the drawable directly.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.reflect.Constructor;

public class UltimateImageView extends RoundedImageView {

    public UltimateImageView(Context context) {
        super(context);
    }

    public UltimateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UltimateImageView);
        // An image already set through the superclass attributes wins; the display attribute is
        // then ignored and a warning is logged.
        if (null != getDrawable()) {
            UltimateLogger.w("Suggest use display attr!");
        } else {
            // Zero means no display resource was given.
            final int rid = a.getResourceId(R.styleable.UltimateImageView_display, 0);
            if (0 != rid) {
                // Calls the overridden setImageResource, so the resource is loaded through the
                // image loader.
                setImageResource(rid);
            }
        }

        // Instantiate the drawable class named in XML, passing the context if it has a constructor
        final String clazz = a.getString(R.styleable.UltimateImageView_drawableClass);
        if (null != clazz) {
            try {
                Class cls = Class.forName(clazz);
                Constructor[] constructors = cls.getDeclaredConstructors();
                // With no declared constructors, the class is created without arguments.
                if (UltimateUtils.isArrayEmpty(constructors)) {
                    setImageDrawable((Drawable) cls.newInstance());
                } else {
                    // Only the first declared constructor is tried, and it is always given the
                    // context, so it must take a single Context argument.
                    Constructor cons = constructors[0];
                    cons.setAccessible(true);
                    Object newInstance = cons.newInstance(getContext());
                    if (newInstance instanceof Drawable) {
                        setImageDrawable((Drawable) newInstance);
                    } else {
                        // An instance that is not a Drawable is logged and the image is left as it
                        // was.
                        UltimateLogger.w("Not match this drawable:" + newInstance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        a.recycle();
    }

    @Override public void setImageResource(int resId) {
        // Resources load through the helper's normal options with the DRAWABLE type.
        UltimateImageLoaderHelper.loadImageByNormalOption(resId, this, UltimateImageLoaderHelper.LoadType.DRAWABLE);
    }
}
