/*
 * Applies a font loaded from the app's assets, chosen either by a path attribute or by an index
 * into an attribute-supplied list of paths. The init hook reads the attributes, gives the path
 * attribute precedence and otherwise selects from the list. Both routes end in
 * processTypefaceInner, which opens the asset first and only then creates the Typeface.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;

import java.io.IOException;
import java.io.InputStream;

public class TypefaceTextView extends CompatTextView {


    /**
     * Asset paths from typefaceList; null when that attribute is absent.
     */
    private CharSequence[] typefaceArrays;
    /**
     * Last applied index; -1 so the first selection always invalidates.
     */
    private int mTypeSelect = -1;

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super.init(context, attrs, defStyleAttr, defStyleRes);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, defStyleAttr, defStyleRes);

        final int indexCount = array.getIndexCount();
        // Defaults to the first list entry.
        int typeSelect = 0;
        String typeModify = null;
        for (int i = 0; i < indexCount; i++) {

            int attrType = array.getIndex(i);
            if (attrType == R.styleable.TypefaceTextView_typefaceList) {
                typefaceArrays = array.getTextArray(attrType);
            } else if (attrType == R.styleable.TypefaceTextView_typefaceModify) {
                typeModify = array.getString(attrType);
            } else if (attrType == R.styleable.TypefaceTextView_typefaceSelect) {
                typeSelect = array.getInt(attrType, 0);
            }
        }
        array.recycle();
        if (typeModify != null) {
            // 优先使用外部修改的字体
            setTypefacePath(typeModify);

        } else {

            // Checked even when no list is given, so a negative index throws regardless.
            if (typeSelect < 0) {
                throw new IllegalArgumentException("The typefaceSelect num must > 0");
            }
            if (typefaceArrays != null) {

                setTypefaceSelect(typeSelect);
            }
        }
    }

    public void setTypefaceSelect(int select) {
        // Requires typefaceArrays to be set and select in range; otherwise the lookup throws.
        String path = typefaceArrays[select].toString();
        setTypefacePath(path);
        if (select != mTypeSelect) {
            mTypeSelect = select;
            invalidate();   // 刷新整个字体字形大小等

        }


    }


    public void setTypefacePath(String path) {

        processTypefaceInner(path);
    }

    private void processTypefaceInner(String path) {
        AssetManager am = getContext().getAssets();
        try {

            // Typeface.createFromAsset reads the file itself, so this stream is closed straight
            // away.
            InputStream stream = am.open(path);
            if (stream != null) {             // 检查路径是否存在
                stream.close();
                Typeface typeface = Typeface.createFromAsset(am, path);
                setTypeface(typeface);
            }

        } catch (IOException e) {
            // A missing path only prints the stack trace and leaves the current typeface in place.
            e.printStackTrace();
        }

    }
}
