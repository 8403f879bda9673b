/*
 * Loads images into ImageView targets in two ways. The static loadImage overloads build a URI from
 * an address, a source type and an optional thumbnail size, then pass it to the inherited
 * Universal Image Loader singleton's displayImage. The private ImageLoadStorage decodes local
 * files, assets and drawables itself on a thread pool and keeps results in an in-memory LRU cache.
 * Both paths share the decode helpers, which read image bounds first and then pick an integer
 * sample size from the target view's size. The static block sets maxBitmapSize, and that size can
 * raise the sample size further.
 */
package com.bellebex.ultimatefram.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 责任： 使用开源框架universalImageLoader 和系统自身的图片加载机制 来管理图片的加载
 */
public class UltimateImageLoaderHelper extends ImageLoader {
  /**
   * the default image options
   */
  public static DisplayImageOptions OPTIONS_NORMAL;
  /**
   * Shared by every static loadImage call that passes no listener; its options are overwritten on
   * each such call, so an out-of-memory retry reuses the options of the most recent call.
   */
  private static final UltimateImageLoadingListener mImageLoadingListener;

  /**
   * the image options which need to manage,such as need cache
   */
  private static DisplayImageOptions mOptionsLoad;

  /**
   * the default thumbnail size
   */
  public enum THUMBNAIL {
    /**
     * Only used when the load type is HTTP, where it appends a "!100", "!300" or "!500" suffix to
     * a non-empty address.
     */
    T_500, T_300, T_100
  }

  /**
   * Show onscreen the id of the image load by source type
   */
  public static enum LoadType {
    HTTP, DRAWABLE, STORAGE, ASSETS, PROVIDER;
    /**
     * Linear search of the constants by position, returning null when nothing matches; valueOf(2)
     * gives STORAGE and valueOf(7) gives null.
     */
    public static LoadType valueOf(int ordinal) {
      LoadType beanStatus = null;
      for (LoadType BS : values()) {
        if (ordinal == BS.ordinal()) {
          beanStatus = BS;
          break;
        }
      }
      return beanStatus;
    }
  }

  /**
   * The lower bound of the maximum bitmap dimension
   */
  private static final int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
  /**
   * Square upper bound on decoded bitmap sides, set once in the static block and read by
   * considerMaxTextureSize.
   */
  private static ImageSize maxBitmapSize;

  static {
    // Get maximum size of OpenGL texture
    int[] maxTextureSize = new int[1];
    // The texture limit is written into element 0; the Math.max below keeps the bound at 2048 or
    // more whatever value comes back.
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    int widthl = Math.max(maxTextureSize[0], DEFAULT_MAX_BITMAP_DIMENSION);
    maxBitmapSize = new ImageSize(widthl, widthl);
    mImageLoadingListener = new UltimateImageLoadingListener();
  }

  /**
   * Lazily created singleton that decodes local images off the caller's thread. loadImage queues a
   * task in mTasks and posts a message to a looper thread started in init. That thread's handler
   * takes one task per message, submits it to the fixed pool, then takes a permit from
   * mPoolSemaphore, which the task returns when it ends. Results are cached under their address
   * and handed to MessageHandler with this instance as the listener.
   */
  private static class ImageLoadStorage implements Runnable, MessageHandler.MessageInfo.OnMessageListener {
    public static enum Type {
      FIFO, LIFO
    }

    private ExecutorService mThreadPool;
    private List<Runnable> mTasks;
    /**
     * Volatile so the double-checked locking in getInstance never returns a partly constructed
     * instance.
     */
    private static volatile ImageLoadStorage load;
    private Handler mPoolThreadHandler;
    /**
     * Starts with no permits; run releases one once mPoolThreadHandler exists, and addTask waits
     * for it if the handler is still null.
     */
    private volatile Semaphore mSemaphore = new Semaphore(0);
    /**
     * Holds one permit per pool thread and limits how far handleMessage can run ahead of finished
     * tasks.
     */
    private Semaphore mPoolSemaphore;
    private Type mType;
    /**
     * Keyed by the address object itself, so a path String and an Integer resource id are separate
     * entries.
     */
    private LruCache<Object, Bitmap> mCache;

    private ImageLoadStorage(int mThreadCount, Type type) {
      init(mThreadCount, type);
    }

    /**
     * Only the first call's threadCount and type take effect; later calls return the existing
     * instance unchanged.
     */
    public static ImageLoadStorage getInstance(int threadCount, Type type) {
      if (load == null) {
        synchronized (ImageLoadStorage.class) {
          if (load == null) {
            load = new ImageLoadStorage(threadCount, type);
          }
        }
      }
      return load;
    }

    private void init(int mThreadCount, Type type) {
      // The looper thread is started before the pool and cache exist; it only uses them in
      // handleMessage, and no message can arrive before a task has been queued.
      new Thread(this).start();
      int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 获取最大值
      // The cache budget is one eighth of the VM's maximum heap in bytes; a 256 MB limit gives 32
      // MB, and sizeOf reports entries in the same unit.
      int cacheSize = maxMemory / 8;
      mCache = new LruCache<Object, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(Object data, Bitmap value) {
          // Bytes per row times rows, so the limit counts pixel memory rather than the number of
          // entries.
          return value.getRowBytes() * value.getHeight();
        }
      };
      mThreadPool = Executors.newFixedThreadPool(mThreadCount);
      mPoolSemaphore = new Semaphore(mThreadCount);
      // Synchronized because loadImage callers add tasks while the looper thread removes them.
      mTasks = Collections.synchronizedList(new LinkedList<Runnable>());
      mType = type == null ? Type.LIFO : type;
    }

    public void run() {
      // Gives this background thread its own looper so the Handler below is bound to it and not to
      // a caller's thread.
      Looper.prepare();
      mPoolThreadHandler = new Handler() {
        public void handleMessage(Message msg) {
          // Each message consumes exactly one task. With three pool threads, the first three
          // messages pass the acquire. The fourth submits its task and then blocks here until a
          // task releases a permit, which holds back every later message.
          mThreadPool.execute(getTask());
          try {
            mPoolSemaphore.acquire();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      };
      // Lets a caller waiting in addTask go on now that mPoolThreadHandler is set.
      mSemaphore.release();
      Looper.loop();
    }

    /**
     * The address is both cache key and view tag. Setting the tag before loading lets
     * onMessageFinish drop a result for a view that has since been given another address.
     */
    public void loadImage(final Object addrss, final ImageView v, final LoadType loadType) {
      if (v == null || UltimateUtils.isEmpty(addrss)) return;
      Bitmap bit = getBitmapFromCache(addrss);
      v.setTag(addrss);
      if (bit == null) {
        addTask(new Runnable() {
          public void run() {
            Bitmap bitmap = null;
            switch (loadType) {
              case STORAGE:
                // STORAGE expects a String file path, ASSETS a String asset path and DRAWABLE an
                // Integer resource id, as the casts require.
                String path = (String) addrss;
                bitmap = UltimateImageLoaderHelper.decodeFile(path, v);
                if (bitmap != null) {
                  // File bitmaps also go through ExternalFileHelper.rotateBitmapByDegree with
                  // their path before being cached.
                  bitmap = ExternalFileHelper.rotateBitmapByDegree(bitmap, path);
                }
                break;
              case ASSETS:
                bitmap = UltimateImageLoaderHelper.decodeAssets((String) addrss, v);
                break;
              case DRAWABLE:
                bitmap = UltimateImageLoaderHelper.decodeDrawable((Integer) addrss, v);
                break;
              default:
                // HTTP and PROVIDER end up here with a null bitmap, so nothing is cached or shown
                // for them.
                UltimateLogger.d("Temporary does not support this operation " + loadType.name());
                break;
            }
            // 缓存
            if (addrss != null && bitmap != null) {
              mCache.put(addrss, bitmap);
              MessageHandler.MessageInfo text = MessageHandler.MessageInfo.getMessageInfo(v, addrss, bitmap, ImageLoadStorage.this);
              MessageHandler.sendMessage(text, 1118481);
            }
            // Returns the permit taken in handleMessage whether or not a bitmap was produced.
            mPoolSemaphore.release();
          }
        });
      } else {
        // A cache hit is also routed through MessageHandler instead of being set on the view
        // directly.
        MessageHandler.MessageInfo text = MessageHandler.MessageInfo.getMessageInfo(v, addrss, bit, this);
        MessageHandler.sendMessage(text, 1118481);
      }
    }

    private void addTask(Runnable runnable) {
      // Only a call made before the looper thread has built its handler waits here, for the single
      // permit that run releases.
      if (mPoolThreadHandler == null)
        try {
          mSemaphore.acquire();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      mTasks.add(runnable);
      // Reached only when the wait was interrupted before the handler existed; the task then stays
      // queued until a later message takes it.
      if (mPoolThreadHandler == null) return;
      mPoolThreadHandler.sendEmptyMessage(0x17385);
    }

    private Bitmap getBitmapFromCache(Object uri) {
      return mCache.get(uri);
    }

    /**
     * Synchronized so the size read and the removal in LIFO mode see the same list. FIFO takes the
     * oldest queued task and LIFO the newest, so with LIFO the most recent request is decoded
     * first.
     */
    private synchronized Runnable getTask() {
      if (mType == Type.FIFO) {
        return mTasks.remove(0);
      } else if (mType == Type.LIFO) {
        return mTasks.remove(mTasks.size() - 1);
      }
      return null;
    }

    @Override
    public void onMessageFinish(MessageHandler.MessageInfo t, int messageId, int method) {
      ImageView imageView = (ImageView) t.getView();
      // The bitmap is set only while the view's tag still equals the address carried by the
      // message, so a view reused for another address does not show a stale image.
      if (imageView.getTag() != null && imageView.getTag().equals(t.getText())) {
        imageView.setImageBitmap((Bitmap) t.getTag());
      }
    }
  }

  /**
   * It will implement the method of after loading fail
   */
  private static final class UltimateImageLoadingListener implements ImageLoadingListener {

    /**
     * Options used by the out-of-memory retry, set by the static loadImage before each display
     * that uses this listener.
     */
    private DisplayImageOptions mOptions;

    public UltimateImageLoadingListener() {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      switch (failReason.getType()) {
        case IO_ERROR: // Connect Network Exception
          break;
        case DECODING_ERROR: // It can't resolute this image
          break;
        case NETWORK_DENIED: // Downloads are denied

          break;
        case OUT_OF_MEMORY: // out of memory, retry without the load type

          // The retry passes the already complete URI with no load type or thumbnail, so no prefix
          // or suffix is added again. It passes its own listener, so a second failure starts no
          // further retry.
          loadImage(imageUri, (ImageView) view, null, null, mOptions, new SimpleImageLoadingListener());
          break;
        case UNKNOWN:
          break;
      }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void setDisplayImageOptions(DisplayImageOptions mOptions) {
      this.mOptions = mOptions;
    }
  }

  /**
   * @param addrss
   * @param view
   * @param type
   * @Title: loadImageByNormalOption
   * @Description: Load image with the normal display options
   */
  public static void loadImageByNormalOption(Object addrss, ImageView view, LoadType type) {
    loadImage(addrss, view, type, OPTIONS_NORMAL);
  }

  public static void loadImageByNormalOption(Object addrss, ImageView view, LoadType type,
                                             ImageLoadingListener mListener) {
    loadImage(addrss, view, type, null, OPTIONS_NORMAL, mListener);
  }

  /**
   * @param address
   * @param imageView
   * @Title: loadImage
   * @Description: load image by address
   */
  public static void loadImage(Object address, ImageView imageView) {
    // HTTP adds no prefix, so the address is used as given.
    loadImage(address, imageView, LoadType.HTTP);
  }

  /**
   * @param address
   * @param imageView
   * @param thumbnail
   * @Title: loadImage
   * @Description: load image by address
   */
  public static void loadImage(Object address, ImageView imageView, THUMBNAIL thumbnail) {
    loadImage(address, imageView, LoadType.HTTP, thumbnail);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType) {
    loadImage(address, imageView, loadType, null, null, null, null);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               THUMBNAIL thumbnail) {
    loadImage(address, imageView, loadType, thumbnail, null, null, null);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               DisplayImageOptions options) {
    loadImage(address, imageView, loadType, null, options, null, null);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               THUMBNAIL thumbnail, ImageLoadingListener listener) {
    loadImage(address, imageView, loadType, thumbnail, listener, null);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail,
                               ImageLoadingListener listener, ImageLoadingProgressListener mProgressListener) {
    loadImage(address, imageView, loadType, thumbnail, null, listener, mProgressListener);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               THUMBNAIL thumbnail, DisplayImageOptions options) {
    loadImage(address, imageView, loadType, thumbnail, options, null, null);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener) {
    loadImage(address, imageView, loadType, thumbnail, options, listener, null);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingProgressListener mProgressListener) {
    loadImage(address, imageView, loadType, thumbnail, options, null, mProgressListener);
  }

  public static void loadImage(Object address, ImageView imageView, LoadType loadType,
                               THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener mProgressListener) {
    //init the params
    String protocol = null;
    String suffix = null;
    DisplayImageOptions mOptions = options;
    if (loadType != null) {
      switch (loadType) {
        //local storage
        case STORAGE:
          protocol = "file://";
          break;

        //assets protocol
        case ASSETS:
          protocol = "assets://";
          break;

        //drawable protocol
        case DRAWABLE:
          protocol = "drawable://";
          // Drawables always use OPTIONS_NORMAL, replacing any options the caller passed.
          mOptions = OPTIONS_NORMAL;
          break;

        //content provider
        case PROVIDER:
          protocol = "content://";
          break;
        default:
          if (thumbnail != null && !UltimateUtils.isEmpty(address)) {
            //default: network protocol
            switch (thumbnail) {

              case T_100:
                suffix = "!100";
                break;

              case T_300:
                suffix = "!300";
                break;

              case T_500:
                suffix = "!500";
                break;
            }
          }
          break;
      }
    }
    StringBuilder builder = new StringBuilder();
    if (protocol != null) builder.append(protocol);
    if (!UltimateUtils.isEmpty(address)) builder.append(address);
    if (suffix != null) builder.append(suffix);
    ImageLoadingListener tempListener = listener;
    if (listener == null) {
      // Hands this call's options to the shared listener so an out-of-memory retry reuses them.
      mImageLoadingListener.setDisplayImageOptions(mOptions);
      tempListener = mImageLoadingListener;
    }
    getInstance().displayImage(builder.toString(), imageView, mOptions, tempListener, mProgressListener);
  }

  /**
   * @return the mOptionsLoad
   */
  public static DisplayImageOptions getImageOptionsLoad() {
    return mOptionsLoad;
  }

  public static DisplayImageOptions.Builder getCloneImageOptionsLoad() {

    // Returns a new builder filled from mOptionsLoad, so callers change their own builder rather
    // than the shared options.
    return new DisplayImageOptions.Builder().cloneFrom(mOptionsLoad);
  }

  /**
   * @param cr
   * @param originalId
   * @return
   */
  @SuppressWarnings("deprecation")
  public static Bitmap getThumbnail(ContentResolver cr, long originalId) {
    // Fetches the MediaStore micro-size thumbnail for the media row with this id.
    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, originalId,
        MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
    return bitmap;
  }

  /**
   * @param videoPath
   * @return
   */
  public static Bitmap getThumbnail(String videoPath) {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    Bitmap b = null;
    try {
      mmr.setDataSource(videoPath);
      // getFrameAtTime with no argument lets the retriever choose the frame; a bad path makes
      // setDataSource throw, and the method then returns null.
      b = mmr.getFrameAtTime();
    } catch (RuntimeException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        // Runs on every path, including the early return in the catch.
        mmr.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return b;
  }

  /**
   * @param filePath
   * @param view
   * @return
   */
  public static Bitmap decodeFile(String filePath, ImageView view) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass fills only outWidth and outHeight without allocating pixels; the second pass
    // decodes for real with the sample size computed from them.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    options.inJustDecodeBounds = false;
    options.inSampleSize = calcSampleSize(view, options);
    return BitmapFactory.decodeFile(filePath, options);
  }

  /**
   * @param filePath
   * @param width
   * @param height
   * @return
   */
  public static Bitmap decodeFile(String filePath, int width, int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    options.inJustDecodeBounds = false;
    // Same two-pass decode as above, but sized against an explicit width and height instead of a
    // view.
    options.inSampleSize = calcSampleSize(options, width, height);
    return BitmapFactory.decodeFile(filePath, options);
  }

  /**
   * @param drawableId
   * @param view
   * @return
   */
  public static Bitmap decodeDrawable(int drawableId, ImageView view) {
    Resources r = view.getResources();
    TypedValue value = new TypedValue();
    // Opening with a TypedValue fills value.density with the resource's density; the stream itself
    // is closed unused.
    IoUtils.closeSilently(r.openRawResource(drawableId, value));
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    options.inTargetDensity = value.density;
    InputStream is = r.openRawResource(drawableId);
    try {
      BitmapFactory.decodeStream(is, null, options);
    } finally {
      IoUtils.closeSilently(is);
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = calcSampleSize(view, options);
    is = r.openRawResource(drawableId);
    try {
      return BitmapFactory.decodeStream(is, null, options);
    } finally {
      IoUtils.closeSilently(is);
    }
  }

  /**
   * @param path
   * @param view
   * @return
   */
  public static Bitmap decodeAssets(String path, ImageView view) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    InputStream is = null;
    try {
      is = view.getContext().getAssets().open(path);
      BitmapFactory.decodeStream(is, null, options);
    } catch (IOException e) {
      // A failed open here is only printed; the method still tries the full decode, which returns
      // null if its own open fails too.
      e.printStackTrace();
    } finally {
      IoUtils.closeSilently(is);
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = calcSampleSize(view, options);
    is = null;
    try {
      is = view.getContext().getAssets().open(path);
      return BitmapFactory.decodeStream(is, null, options);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeSilently(is);
    }
    return null;
  }

  /**
   * @param view
   * @return
   */
  private static ImageSize getImageViewSize(ImageView view) {
    // Screen pixels are passed as the maximum size that defineTargetSizeForView uses when the view
    // itself reports no usable size.
    DisplayMetrics dm = view.getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    return ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(view), new ImageSize(width,
        height));
  }

  /**
   * @param options
   * @return
   */
  public static int calcSampleSize(ImageView view, BitmapFactory.Options options) {
    final ImageSize size = getImageViewSize(view);
    return calcSampleSize(options, size.getWidth(), size.getHeight());
  }

  /**
   * @param options
   * @param reqWidth
   * @param reqHeight
   * @return
   */
  public static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // 源图片的宽度
    int width = options.outWidth;
    int height = options.outHeight;
    int inSampleSize = 1;

    // Downsamples only when both sides exceed the target. For a 4000x3000 image and a 1080x1920
    // target, the ratios are round(3.70) = 4 and round(1.56) = 2, so the sample size is 4.
    if (width > reqWidth && height > reqHeight) {
      // 计算出实际宽高和目标宽高的比率
      int widthRatio = Math.round((float) width / (float) reqWidth);
      int heightRatio = Math.round((float) height / (float) reqHeight);
      // 选择宽和高中最大的比率作为inSampleSize的值
      inSampleSize = Math.max(widthRatio, heightRatio);
    }

    // The result may be raised further so that neither side exceeds maxBitmapSize after division.
    return considerMaxTextureSize(width, height, inSampleSize);
  }

  private static int considerMaxTextureSize(int srcWidth, int srcHeight, int scale) {
    final int maxWidth = maxBitmapSize.getWidth();
    final int maxHeight = maxBitmapSize.getHeight();
    // Steps the scale up by one until both integer-divided sides fit. A 10000-pixel-wide image
    // with a 4096 bound and scale 1 ends at 3, since 10000/2 = 5000 is too large and 10000/3 =
    // 3333 fits.
    while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
      scale++;
    }
    return scale;
  }
}
