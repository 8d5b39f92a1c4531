package se.galvolin.rumble.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Avatar;

/**
 * AvatarView is the UI widget used to load and show Rumble user profile images.<br><br>
 * 
 * It implements several features:<br>
 * <ul>
 * <li>Load Facebook profile images on background;
 * <li>Load default Facebook image if FB profile image load fails;
 * <li>Load a set of finite alternative images in case of "non-Facebook" Users;
 * <li>Apply rounded corner and black border to the loaded image.
 * </ul>
 * The corner radius and the border are applied by creating a custom output Bitmap object internally. The output bitmap is created from the input bitmap with a "bitmap copy, resize and paste" approach using Android Canvas objects.<br><br>
 * 
 * Loaded images are cached in memory and on disc by the ImageLoader library.<br><br>
 */
public class AvatarView extends ImageView {
	
	/**
	 * The FBID placeholder in this Graph URL is replaced with the user's Facebook ID before
	 * loading.
	 */
	private static final String FB_PROFILE_PIC_URL = System.getProperty("rumble.facebook.graph", "https://graph.facebook.com") + "/FBID/picture?type=large";
	private static final String FB_PROFILE_PIC_ID = "FBID";
	
	/**
	 * Stores the millisecond time of the last cache clearing. It is read as 0 when absent, so the
	 * first check always passes.
	 */
	private static final String ME_AVATAR_CLEARED_DATE= "ME_AVATAR_LOADING_DATE";
	private static final long ME_AVATAR_MAX_DATE = 172800000L; // 2 x 24 hrs x 3600s x 1000ms
	
	/**
	 * This radius is in raw pixels and is not scaled by screen density.
	 */
	private static final float FB_AVATAR_CORNER_RADIUS = 7.0f; // px
	
	
	private static final String TAG = "AvatarView";

	private static boolean sImageLoaderInit = false;
	
	
	private static final int BORDER_COLOR = 0xFF000000;
	private static final int FB_AVATAR_BORDER_W = 1; // px
	
	/**
	 * Set whenever a new drawable is assigned, so the next onDraw rebuilds the rounded, bordered
	 * output. Cleared once mOutput is built.
	 */
	private boolean mShouldInitDrawable = false;
	private Bitmap mOutput = null;
	
	//Constructors
	public AvatarView(Context context)
    {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Set the default Facebook image immediately.
     */
    public void loadDefaultFBAvatar() {
    	
    	// This must be set so onDraw rebuilds mOutput from the new drawable instead of drawing the
    	// previous avatar.
    	mShouldInitDrawable = true;
    	
    	setImageResource(R.drawable.default_facebook_avatar);
    }
    
    /**
     * Load the avatar image associated to the given User. If the User has the 
     * Facebook mode enabled or the optional ignoreUserConfig flag is set, it calls
     * {@link #loadFBAvatar(String, Context)} method with the user's Facebook ID. Otherwise, 
     * the user's specific avatar is shown.
     * @param user Local user object
     * @param ignoreUserConfig Flag to ignore the user preference to perform the image load.
     * @param context Application context
     */
    public void loadUserAvatar(User user, Context context, boolean ignoreUserConfig) {

    	if(ignoreUserConfig || user.getUseFacebookImage()) {
    		loadFBAvatar(user.getFacebookId(), context);
    	} else {
    		// Load special avatar
    		setImageBitmap(Avatar.userSpecificAvatar(user.getAvatarId(), context));
    		// Special avatars are drawn unmodified by ImageView. Clearing mOutput stops onDraw
    		// from painting the last Facebook bitmap over them.
    		mOutput = null;
    		mShouldInitDrawable = false;
    	}

    }
    
    /**
     * Load the avatar image associated to the given User. If the User has the 
     * Facebook mode enabled, it calls
     * {@link #loadFBAvatar(String, Context)} method with the user's Facebook ID. Otherwise, 
     * the user's specific avatar is shown.
     * @param user Local user object
     * @param context Application context
     */
    public void loadUserAvatar(User user, Context context) {
    	
    	loadUserAvatar(user, context, false);

    }
    
    /**
     * Load a Facebook image associated to the Facebook ID given. It calls the Facebook Graph
     * API using the ImageLoader library which does this job on a background thread. 
     * It also applies bitmap caching in memory and disk.<br><br>
     * The onLoadingFailed callback, and onLoadingComplete without a bitmap, show the
     * default image set in loadDefaultFBAvatar(). A loaded bitmap triggers the internal
     * process to add the rounded corners and a black border.
     * @param facebookId Facebook ID
     * @param context Application context
     */
    public void loadFBAvatar(final String facebookId, final Context context) {
    	
    	// Any failure during setup or URL building, including a null facebookId in replace, falls
    	// back to the default image.
    	try {
	    	// Load default avatar
	    	loadDefaultFBAvatar();
	    	
	    	// Initialize image loader library
	    	initImageLoaderLibrary(context);
	    	
	    	// Async image load in order to replace the default FB avatar
	    	ImageLoader imageLoader = ImageLoader.getInstance();
	    	
	    	DisplayImageOptions options = new DisplayImageOptions.Builder()
	    			.cacheInMemory()
	    			.cacheOnDisc()
	    			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
	    	        .build();
	    	       
	    	// Every load of the same ID uses this exact string, so it also serves as the key to
	    	// the disc cache entry.
	    	final String finalUri = FB_PROFILE_PIC_URL.replace(FB_PROFILE_PIC_ID, facebookId);
	    	imageLoader.displayImage(finalUri, this, options, new ImageLoadingListener() {
	    		
	    	    @Override
	    	    public void onLoadingStarted(String imageUri, View view) {
	    	    }
	    	    
	    	    @Override
	    	    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    	    	loadDefaultFBAvatar();
	    	    }
	    	    
	    	    @Override
	    	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    	       if(loadedImage == null) {
	    	    	   loadDefaultFBAvatar();
	    	       } else {
	    	    	   
		    	       	// Reinitialize drawable
		   	    		mShouldInitDrawable = true;

		    	       // The flag is set before this call so that the redraw it triggers rebuilds
		    	       // mOutput from the loaded bitmap.
		    	       AvatarView.this.setImageBitmap(loadedImage);
		    	       
		    	       User storedUser = RumbleDataSource.getInstance().readUser();
		    	       
		    	       // Own avatar: clear its cached copy once it is old enough
		    	       if(storedUser!= null && storedUser.getFacebookId() != null && storedUser.getFacebookId().compareTo(facebookId) == 0) {

				    	       // Runs off the UI thread. It only clears the cached copy when the
				    	       // stored timestamp is more than two days old, so the next load
				    	       // fetches a fresh picture.
				    	       new RemoveMeAvatar(context, finalUri).execute();
		    	       }

	    	       }
	    	    }
	    	    
	    	    @Override
	    	    public void onLoadingCancelled(String imageUri, View view) {
	    	    }
	    	});
    	} catch (Exception e) {
    		loadDefaultFBAvatar();
    	}
    	
    }
    
    
    /**
     * Override onDraw event of the view and draws
     * immediately the target bitmap previously sized,
     * rounded and bordered.
     * @param canvas Current canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	// Non-bitmap drawables and an unmeasured view fall back to plain ImageView drawing. A 0
    	// size would make createBitmap throw.
    	if (!(getDrawable() instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return; 
        }
    	
    	try {
    	if(mShouldInitDrawable) { 
    	// Get actual drawed bitmap
        Bitmap fullSizeBitmap = ((BitmapDrawable)getDrawable()).getBitmap();

        // So should be the output.
        int paddingWidth = getMeasuredWidth() - this.getPaddingRight() - this.getPaddingLeft();
        int paddingHeight = getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom(); 
        
        // Take smallest side 
        final float edge = Math.min(fullSizeBitmap.getWidth(), fullSizeBitmap.getHeight());

        // defToScreenMatrix should take fullSizeBitmap (+ crop) and put it inside outputBounds
        final RectF defaultRect = new RectF(0, 0, edge, edge);
        // This centres the square crop on the longer side. For example, a 200x150 bitmap gives
        // edge 150 and offset (25, 0).
        defaultRect.offset((fullSizeBitmap.getWidth() - edge) / 2, (fullSizeBitmap.getHeight() - edge) / 2);

        
        final RectF screenRect = new RectF(0, 0, paddingWidth, paddingHeight);

        final Matrix defToScreenMatrix = new Matrix();
        // CENTER keeps the aspect ratio, so on a non-square content area the square is centred
        // with empty bands.
        defToScreenMatrix.setRectToRect(defaultRect, screenRect, Matrix.ScaleToFit.CENTER);
        
        // Create a bitmap that we can draw to, and a canvas to draw it.
        Bitmap output = Bitmap.createBitmap(paddingWidth, paddingHeight, Bitmap.Config.ARGB_8888);
        final Canvas outputCanvas = new Canvas(output);

        // Actually draw input bitmap
        outputCanvas.drawBitmap(fullSizeBitmap, defToScreenMatrix, null);
        

    	// The rounded image is 2 px smaller on each axis. getBorderedBitmap adds
    	// FB_AVATAR_BORDER_W on both sides, so the final size matches the content area: 100x100
    	// gives 98x98, then 100x100.
    	final Bitmap roundedBmp = getRoundedCornerBitmap(getContext(), output, (paddingWidth - 2), (paddingHeight - 2));
    	
    	mOutput = getBorderedBitmap(roundedBmp);
        
        mShouldInitDrawable = false;
        
    	}
    	
    	} catch(Exception e) {
    		
    		// If the rebuild throws, the default bitmap is drawn as it is; the flag is cleared so
    		// the redraw this causes does not try the rebuild again.
    		setImageBitmap(Avatar.getDefaultAvatar(this.getContext()));
    		mOutput = null;
    		mShouldInitDrawable = false;
    		
    	}
        
        
        // Draw output bitmap
        if(mOutput != null) {
        	 // mOutput only covers the content area, so it is placed at the padding offset.
        	 canvas.drawBitmap(mOutput, this.getPaddingLeft(), this.getPaddingTop(), null);
        } else {
        	 super.onDraw(canvas);
        }
       
       
        
    }
    
    
    /**
     * Build a border with the input bitmap. It just adds a new black border
     * of one pixel around it.
     * @param bmp input bitmap
     * @return bordered bitmap
     */
    private Bitmap getBorderedBitmap(Bitmap bmp) {
    	
    	Bitmap output = Bitmap.createBitmap(bmp.getWidth() + FB_AVATAR_BORDER_W*2, bmp.getHeight() + FB_AVATAR_BORDER_W*2, Bitmap.Config.ARGB_8888);
    	
    	// Assign canvas
    	Canvas canvas = new Canvas(output);
    	
    	// Create paint object
    	Paint paint = new Paint();
    	paint.setColor(BORDER_COLOR);
		
		// Set transparent initial area
		canvas.drawARGB(0, 0, 0, 0);
		
		// Create a rectangle with the dimensions of the original bitmap
		final Rect r1 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		// This shift of 1 px must equal FB_AVATAR_BORDER_W so the pasted bitmap sits exactly
		// inside the border.
		final Rect r2 = new Rect(r1);
		// Create a rectangle with the dimensions of the enlarged output.
		final Rect r3 = new Rect(0, 0, output.getWidth(), output.getHeight());

		// Shift the bitmap rectangle inside the border.
		r2.offset(FB_AVATAR_BORDER_W, FB_AVATAR_BORDER_W);
		
		// Scaling the radius by the squared size ratio makes the outer corner a little larger than
		// the inner 7 px corners. For example, 98 to 100 gives a ratio of 1.0204, a square of
		// 1.0412 and r of about 7.29.
		final double multiplierX = (double) output.getWidth() / bmp.getWidth();
		final float squaredMultiplierX = (float)Math.pow(multiplierX, 2);
		
		float r = FB_AVATAR_CORNER_RADIUS * squaredMultiplierX;

		// The whole output is filled black first. The bitmap's transparent corners then let this
		// black show through as a rounded border.
		canvas.drawRoundRect(new RectF(r3), r, r, paint);
		canvas.drawBitmap(bmp, r1, r2, paint);
    	
    	return output;
    	
    }
    
    /**
     * Return a w x h Bitmap drawn from the input bitmap with rounded
     * corners of a fixed pixel radius.
     * 
     * @param context
     * @param input
     * @param w
     * @param h
     * @return
     */
   private Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int w, int h) {
	   
		final Paint paint = new Paint();
		final Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		

		final Canvas canvas = new Canvas(output);
		
		// Set transparent initial area
		canvas.drawARGB(0, 0, 0, 0);

		// Create the rectangle for the rounded path
		final Rect rect = new Rect(0, 0, w, h);
		
		// Corner radius
		canvas.drawRoundRect(new RectF(rect), FB_AVATAR_CORNER_RADIUS, FB_AVATAR_CORNER_RADIUS, paint);
		// SRC_IN keeps input pixels only where the rounded rect was painted, so the corners
		// outside the radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect is used as source and destination, so the input is cropped rather than
		// scaled. The right and bottom strips beyond w x h are dropped.
		canvas.drawBitmap(input, rect, rect, paint);
		
		return output;
   }
   
   
   /**
    * Configures the ImageLoader library to the input Context
    * with a bitmap memory cache.
    * 
    * @param context Application context
    */
   private void initImageLoaderLibrary(Context context) {
	   
	   // The load process is only done once during the application exec
	   if(!sImageLoaderInit) {
		   
		   // 2 MB.
		   int memCacheSize = 2 * 1024 * 1024;
		   
		   ImageLoaderConfiguration imgLoaderConfig = new ImageLoaderConfiguration.Builder(context)
				    .memoryCacheExtraOptions(480, 800)
				    .threadPoolSize(3)
				    .threadPriority(Thread.NORM_PRIORITY - 1) // just below normal priority
				    .denyCacheImageMultipleSizesInMemory()
				    .memoryCache(new UsingFreqLimitedMemoryCache(memCacheSize)) // 2MB memory cache
				    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				    .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 20 * 1000))
				    .tasksProcessingOrder(QueueProcessingType.FIFO)
				    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				    .writeDebugLogs()
				    .build();
		   
		   	ImageLoader.getInstance().init(imgLoaderConfig);
		   
		   	// Set only after init succeeds, so a failed init is retried on the next load.
		   	sImageLoaderInit = true;
		   
	   }
	   
   }
   
   
   /**
    * AsyncTask class intended to remove the old saved "Me" avatar
    * after 2 days. Including the memory cache.
    */
   private class RemoveMeAvatar extends AsyncTask<Void, Void, Void> {

	   private Context context;
	   private String uri;
	   
	   public RemoveMeAvatar(Context c, String u) {
		   
		   this.context = c;
		   this.uri = u;
	   }
	
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
		    	   // Delete old "Me" avatar in the background
					SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					
					if (null != myPrefs)  {
						
						// A default of 0 means the cache has never been cleared, so the first run
						// clears immediately.
						long cleared = myPrefs.getLong(ME_AVATAR_CLEARED_DATE, 0);

						String memCacheKey = ImageLoader.getInstance().getLoadingUriForView(AvatarView.this);
						
						// Clearing is skipped while the view has no URI registered with the
						// loader.
						if(memCacheKey != null && ((System.currentTimeMillis() - cleared) > ME_AVATAR_MAX_DATE))  {
							
							ImageLoader.getInstance().getMemoryCache().remove(memCacheKey);
							ImageLoader.getInstance().getDiscCache().get(uri).delete();

							// The timestamp is written last, so if either removal throws, the next
							// load tries again.
							myPrefs.edit().putLong(ME_AVATAR_CLEARED_DATE, System.currentTimeMillis()).commit();
						
						}
						
					}
					
				} catch(Exception e) {
					Log.d(TAG, String.valueOf(e));
				}

				return null;
			
		}
	   
	   
   }

}
