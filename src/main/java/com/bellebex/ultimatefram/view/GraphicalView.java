/*
 * Abstract base for views drawn in software: each constructor path switches the layer type to
 * LAYER_TYPE_SOFTWARE, then calls the subclass's init once, and the final onDraw hands the canvas
 * to render. init runs inside the superclass constructor, before the subclass's field
 * initializers, so those initializers overwrite values init assigns.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class GraphicalView extends View {

  public GraphicalView(Context context) {
    this(context, null);
  }

  public GraphicalView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GraphicalView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    disableHardwareAccelerated();
    init(context, attrs, defStyleAttr, 0);
  }

  public GraphicalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    disableHardwareAccelerated();
    init(context, attrs, defStyleAttr, defStyleRes);
  }

  protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes);

  @Override protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    render(canvas);
  }

  protected abstract void render(Canvas canvas);

  protected void disableHardwareAccelerated() {
    if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

}
