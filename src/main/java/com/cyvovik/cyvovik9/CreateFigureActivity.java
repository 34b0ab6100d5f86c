package com.cyvovik.cyvovik9;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Screen where the user draws a figure, optionally over a camera photo, and turns the drawing into
 * a new DragFigure for MainActivity's list.
 */
public class CreateFigureActivity extends Activity implements View.OnClickListener {

	// A new CreateFigureActivity is created on every visit, and it may be
	// re-created while open. The drawFigureView is static so that the drawing
	// survives a CreateFigureActivity onCreate; each onCreate moves it into its layout.
	public static DrawFigureView ms_draw_figure_view = null;
	
	// The color used for drawing the current path.
	public static int ms_path_color=Color.TRANSPARENT;
	
	// Supporting take and import photo
	public static File ms_capture_image_file;
    public static String ms_capture_dirpath = "image_capture";
    public static String ms_capture_filename = "image_capture.jpg";
	public static final int RETURN_PHOTO_CODE = 2000002;
	public static Bitmap ms_image_bitmap;
	
	/**
	 * The drawing view is built only while ms_draw_figure_view is null; later onCreate calls
	 * take the static view out of the previous layout and add it to the new one.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_figure);
		// After the process was killed while the camera was in front, the static is null again.
		if(savedInstanceState != null){
			ms_capture_image_file = (File)savedInstanceState.getSerializable("m_capture_image_file");
		}
		
		if(ms_draw_figure_view == null){
			ms_draw_figure_view =  new DrawFigureView(this);
			int dfv_id = R.id.draw_figure_view;
			ms_draw_figure_view.setId(dfv_id);
			ms_draw_figure_view.setBackgroundColor(0xFFDDDDDD);
		}
		else if(ms_draw_figure_view.getParent() != null){
			((ViewGroup)ms_draw_figure_view.getParent()).removeView(ms_draw_figure_view);
		}
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.create_figure_relative_layout_xx);
		
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		rl.addView(ms_draw_figure_view, rl_params);
		
		Button create_figure_new_figure_button = (Button)findViewById(R.id.create_figure_new_figure_button);
		
		Button create_figure_take_photo_button = (Button)findViewById(R.id.create_figure_take_photo_button);
		
		
		
		create_figure_new_figure_button.setOnClickListener(this);
		create_figure_take_photo_button.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle out_state){
		super.onSaveInstanceState(out_state);
		out_state.putSerializable("m_capture_image_file", ms_capture_image_file);
	}
	
	public void onResume(Bundle savedInstanceState){
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_create_figure, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		// The NEW FIGURE button turns the current drawing into a new DragFigure
		// 		and clears the FigurePath and AnnotationPaths.
		// The TAKE PHOTO button takes a photo to display behind the drawing.

		int view_id = view.getId();
		// The paths are read before clearPaths(), so the drawing is captured first and the canvas
		// is cleared even when nothing is saved.
		if( view_id == R.id.create_figure_new_figure_button ){
			StorablePath figure_path = ms_draw_figure_view.getFigurePath();
			ArrayList<StorablePath> annotation_paths = ms_draw_figure_view.getAnnotationPaths();
			ms_draw_figure_view.clearPaths();
			
			// An empty drawing only clears the canvas; no figure is made and the activity stays
			// open.
			if( figure_path == null && annotation_paths.size() == 0){
				return;
			}
			
			if( figure_path == null ){
				// We'll allow a zero-length path here provided there is at least one annotation path
				// So we'll substitute a small circle at (100,100)
				figure_path = new StorablePath();
				// A radius-1 circle gives ConnectedFigure3 a non-empty path when only annotations
				// were drawn.
				figure_path.addCircle(100, 100, 1, Path.Direction.CCW);
			}
			
			// Create our new drag_figure as a vector type
			createNewVectorTypeDragFigureFromPath(figure_path, annotation_paths);
			
			// This eliminates this Activity (and its views) from the stack
			finish();
		}
		if( view_id == R.id.create_figure_take_photo_button ){
			takePhotoAndDisplay();
			
		}
	}
	
	/**
	 * Burns the path into the current texture bitmap and keeps only the area the stroke encloses,
	 * as a bitmap figure.
	 */
	public void createNewBitmapTypeDragFigureFromPath(StorablePath figure_path){
		Region path_region = new Region();
		
		// We need to create a Region but we want it so large that it doesn't clip our path at all
		Region clip_region = new Region(0,0,ms_draw_figure_view.getWidth(),ms_draw_figure_view.getHeight());
		
		// The clip region is the view's bounds, so any part of the path outside the view is
		// dropped from the region.
		path_region.setPath(figure_path,clip_region);
		Rect path_bbox = path_region.getBounds();
		// Pads the bounds by 2 px on each side, e.g. (10,20,50,60) becomes (8,18,52,62), so the
		// stroke and a transparent border fit inside the crop.
		Rect padded_path_bbox = new Rect(
				path_bbox.left - 2, 
				path_bbox.top - 2, 
				path_bbox.right + 2, 
				path_bbox.bottom + 2);
		
		Bitmap bitmap = DraggableImageView.getBitmapOfCurrentTexture();
		Paint paint = new Paint();
		paint.setColor(ms_path_color);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);   // set the join to round instead of mitere
		paint.setStrokeCap(Paint.Cap.ROUND);		
		// SRC replaces destination pixels, alpha included, instead of blending. With the default
		// ms_path_color of Color.TRANSPARENT the stroke cuts a fully transparent line into the texture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setStrokeWidth(3f);		

		// Canvas(Bitmap) needs a mutable bitmap.
		Canvas canvas = new Canvas( bitmap );
		canvas.drawPath( figure_path, paint );
		
		// Crop the bitmap and set the pixels reachable from its border,
		//		outside the drawn path, to transparent
		Bitmap new_figure_bitmap = cropBitmapSetExteriorTransparent(bitmap, padded_path_bbox);
		AppUtils.playTone(ToneGenerator.TONE_PROP_BEEP, AudioManager.STREAM_SYSTEM, 500);
		String dfid = DragFigure.generateDragFigureId();
		DragFigure drag_figure = new DragFigure(
				dfid,
				new_figure_bitmap,
				true,
				AppUtils.getCurrentLocale(),
				dfid, 
				dfid,
				new ArrayList<String[]>()
				);
		MainActivity.ms_the_main_activity.getDragFigures().add(drag_figure);
		RadioButton last_radio_button = CustomizeActivity.ms_the_customize_activity.refreshDragFigureListing();
		CustomizeActivity.ms_the_customize_activity.selectDragFigureForDisplay(last_radio_button);
	}
		
	/**
	 * Builds a vector figure from one connected path plus the annotation paths, registers it with
	 * MainActivity, saves it and shows it in the customize listing.
	 */
	public void createNewVectorTypeDragFigureFromPath(StorablePath figure_path, ArrayList<StorablePath> annotation_paths){
		
		String dfid = DragFigure.generateDragFigureId();
		
		// Create a connected_figure from figure_path
		ConnectedFigure3 figure_path_as_cf = new ConnectedFigure3(figure_path);
		ArrayList<ConnectedFigure3> connected_figures = new ArrayList<ConnectedFigure3>();
		connected_figures.add(figure_path_as_cf);
		
		DragFigure drag_figure = new DragFigure(
				dfid,
				connected_figures,
				annotation_paths,
				true,
				AppUtils.getCurrentLocale(),
				dfid,
				dfid,
				new ArrayList<String[]>()
				);
		
		// Add new DragFigure to MainActivity's drag figures
		MainActivity main_activity = MainActivity.ms_the_main_activity;
		ArrayList<DragFigure> drag_figures = main_activity.getDragFigures();
		drag_figures.add(drag_figure);

		// Save the new dragfigure persistently to app files
		boolean save_ok_p = drag_figure.saveDragFigureToAppFiles();
		// A failed save only plays a tone. The figure stays in the in-memory list, but the listing
		// is not refreshed.
		if( !save_ok_p){
			AppUtils.playTone(ToneGenerator.TONE_SUP_ERROR, AudioManager.STREAM_SYSTEM, 500);
		}
		else {
			// Display the new_figure in the returned DraggableImageView
			RadioButton last_radio_button = CustomizeActivity.ms_the_customize_activity
					.refreshDragFigureListing();
			// refreshDragFigureListing returns null when the list is empty.
			if (last_radio_button != null) {
				CustomizeActivity.ms_the_customize_activity
						.selectDragFigureForDisplay(last_radio_button);
			}
		}
	}
	
	/**
	 * Returns a copy of the pixels inside path_bbox plus a 1 px margin, with every opaque pixel
	 * connected to the border made transparent. Returns null when that area lies outside the
	 * bitmap.
	 */
	public static Bitmap cropBitmapSetExteriorTransparent(Bitmap bitmap, Rect path_bbox){
		// Given a bitmap just created by drawing scribbled lines onto it,
		// 		crop it down to its path's tight, (almost) surrounding bounding box
		// 		and then set all the border pixels transparent (color == 0x00000000).
		// 		Also, use a stack to chase any nontransparent pixels away from 
		//		any transparent pixels spreading in from the border.
		
		int region_width = path_bbox.width() + 2;
		// A bbox 44 px wide gives region_width 46, read from left-1 so the margin falls on both
		// sides.
		int region_height = path_bbox.height() + 2;
		Stack<Integer> stack = new Stack<Integer>();
		int stop_i;
		int i;
		
		int[] pixel_array = new int[region_width * region_height];
		Bitmap new_bitmap = null;
		try{
			// getPixels throws when the requested rectangle extends past the bitmap; that case
			// returns null.
			bitmap.getPixels(
					pixel_array,		// pixels[]
					0,					// offset into pixels[]
					region_width,		// stride
					path_bbox.left-1,	// x
					path_bbox.top-1,	// y
					region_width,
					region_height
					);
		}
		catch(Exception e){
			return new_bitmap;
		}

		// All row 0 pixels to transparent
		for(i=0, stop_i = region_width-1; i<stop_i; i++){
			pixel_array[i] = 0;
		}

		// all row 1 point pixels transparent & push onto stack
		for(i=region_width+1, stop_i=2*region_width-2; i<stop_i; i++){
			pixel_array[i] = 0;
			stack.push(i);
		}

		// All last row pixels transparent
		for(i=(region_height-1)*region_width, stop_i = region_height*region_width; i<stop_i; i++){
			pixel_array[i] = 0;
		}

		// all row -2 point pixels transparent & push onto stack
		for(i=(region_height-2)*region_width+1, stop_i=(region_height-2)*region_width+region_width-2; i<stop_i; i++){
			pixel_array[i] = 0;
			stack.push(i);
		}

		// all col 0 point pixels transparent
		for(i=1*region_width, stop_i=(region_height-1)*region_width; i<stop_i; i+=region_width){
			pixel_array[i] = 0;
		}

		// all col 1 point pixels transparent & push onto stack
		for(i=1*region_width+1, stop_i=(region_height-1)*region_width+1; i<stop_i; i+=region_width){
			pixel_array[i] = 0;
			stack.push(i);
		}

		// all last col point pixels transparent
		for(i=region_width-1, stop_i=region_height*region_width-2; i<stop_i; i+=region_width){
			pixel_array[i] = 0;
		}

		// more inner point pixels transparent & push onto stack
		for(i=region_width+2, stop_i=(region_height-1)*region_width-2; i<stop_i; i+=region_width){
			pixel_array[i] = 0;
			stack.push(i);
		}

		// pop points off stack, chasing nontransparent pixels out of interior
		while(!stack.empty()){
			int ipr;
			i = stack.pop();

			ipr = i - 1;
			if( (pixel_array[ipr] & 0xFF000000)!=0 ){
				// ipr is not transparent
				pixel_array[ipr] = 0;
				stack.push(ipr);
			}

			ipr = i + 1;
			if( (pixel_array[ipr] & 0xFF000000)!=0 ){
				// ipr is not transparent
				pixel_array[ipr] = 0;
				stack.push(ipr);
			}

			ipr = i - region_width;
			if( (pixel_array[ipr] & 0xFF000000)!=0 ){
				// ipr is not transparent
				pixel_array[ipr] = 0;
				stack.push(ipr);
			}

			ipr = i + region_width;
			if( (pixel_array[ipr] & 0xFF000000)!=0 ){
				// ipr is not transparent
				pixel_array[ipr] = 0;
				stack.push(ipr);
			}
		}

		// Then finally create the new bitmap
		new_bitmap = Bitmap.createBitmap(region_width, region_height, Bitmap.Config.ARGB_8888 );
		new_bitmap.setPixels(
				pixel_array,		// pixels[]
				0,					// offset into pixels[]
				region_width,		// stride
				0,	// x
				0,	//y
				region_width, // cols
				region_height	// rows
		);
		return new_bitmap;
	}
	
	public void takePhotoAndDisplay(){
		// Check if this device is capable of taking pictures
        boolean is_photo_intent_available = isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera activity on the device, only a tone is played.
        if (is_photo_intent_available == false){
        	AppUtils.playTone(ToneGenerator.TONE_SUP_ERROR, AudioManager.STREAM_SYSTEM, 200);
        }
        else{
        	// device is capable of taking pictures ... go ahead
    		this.dispatchTakePictureIntent(RETURN_PHOTO_CODE);

        }		
	}
	
	@Override
	public void onActivityResult(int request_code, int result_code, final Intent intent) {
		  // A cancelled camera leaves no new photo. The photo is read from ms_capture_image_file, not
		  // from the returned intent, once the drawing view is laid out: after a restart the result
		  // comes before the first layout, and the photo is scaled to the view's size.
		  if (request_code == RETURN_PHOTO_CODE && result_code == RESULT_OK) {
			  ms_draw_figure_view.post(new Runnable() {
				  public void run() { handleCameraPhoto(intent); }
			  });
		  }
	}

	/**
	 * Reads the small thumbnail a camera app places in the "data" extra when no output file is
	 * given.
	 */
	public void handleSmallCameraPhoto(Intent intent) {
		
		Bundle extras = intent.getExtras();
	    ms_image_bitmap = (Bitmap) extras.get("data");

	    AppUtils.playTone(ToneGenerator.TONE_PROP_BEEP, AudioManager.STREAM_SYSTEM, 200);
	    System.out.println("the bitmap (" +
	    		ms_image_bitmap.getWidth() + ", " +
	    		ms_image_bitmap.getHeight() + ")");
	    
	    ms_draw_figure_view.setBackgroundBitmap(ms_image_bitmap);
	}

	public void handleCameraPhoto(Intent intent) {
		
		// ms_capture_image_file is set by dispatchTakePictureIntent before the camera starts, and
		// kept in the saved instance state.
		String image_filepath = ms_capture_image_file.getPath();
		AppUtils.playTone(ToneGenerator.TONE_SUP_CONFIRM, AudioManager.STREAM_SYSTEM, 200);
		
		// Get the dimensions of the View
	    int view_width = ms_draw_figure_view.getWidth();
	    int view_height = ms_draw_figure_view.getHeight();
	    System.out.println("view_dim: (" + view_width + ", " + view_height + ")");

	    // Get the dimensions of the Bitmap
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    // In bounds-only mode decodeFile returns no bitmap and only fills outWidth and outHeight.
	    bmOptions.inJustDecodeBounds = true;

	    BitmapFactory.decodeFile(image_filepath, bmOptions);

	    int image_width = bmOptions.outWidth;
	    int image_height = bmOptions.outHeight;
	    System.out.println("image_dim: (" + image_width + ", " + image_height + ")");

	    if( image_width==0 || image_height==0 ){
	    	System.out.println( "image_dim has 0: (" + image_width + ", " + image_height + ")");
	    	return;
	    }
	    
	    // Determine how much to scale down the image
	    int view_scale_factor = Math.min(image_width/view_width, image_height/view_height);
	    System.out.println("choosing view_scale_factor " + view_scale_factor);
	    

	    // Decode the image file into a Bitmap sized to fill the View
	    bmOptions.inJustDecodeBounds = false;
	    bmOptions.inSampleSize = view_scale_factor;
	    bmOptions.inPurgeable = true;
	    
	    Bitmap bitmap_scaled_to_fit = BitmapFactory.decodeFile(image_filepath, bmOptions);
	    
	    // display in the ms_draw_figure_view
	    ms_draw_figure_view.setBackgroundBitmap(bitmap_scaled_to_fit);
	}


	public void dispatchTakePictureIntent(int actionCode) {

	    // Dir to save captured image file in, external or private as AppUtils.ms_external_sdcard says
	    File capture_dir = AppUtils.getAppFile(CreateFigureActivity.ms_capture_dirpath, AppUtils.ms_external_sdcard);
	    if (capture_dir.exists() == false) {
	    	// Create the directory
	    	capture_dir.mkdirs();
	    }
	    String capture_filepath = capture_dir.toString() + File.separator +
	    	CreateFigureActivity.ms_capture_filename;
	    File capture_file = new File(capture_filepath);
	    // Kept in a static field so handleCameraPhoto can find the file after the camera returns.
	    ms_capture_image_file = capture_file;

	    System.out.println("saving photo to "+capture_file.getPath());
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    Uri fileUri = Uri.fromFile(capture_file);
	    // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
	    // returning a thumbnail.
	    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	    this.startActivityForResult(takePictureIntent, actionCode);
	    
	    AppUtils.playTone(ToneGenerator.TONE_PROP_BEEP, AudioManager.STREAM_SYSTEM, 200);
	}

	/**
	 * True when at least one activity can handle the action as a default-category intent.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
	    Intent intent = new Intent(action);
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
}
