package com.cyvovik.cyvovik9;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragFigure {

	// INSTANCE VARIABLES AND RELATED METHODS **************************************************************************************************

	// there are two types of DragFigures, TYPE_BITMAP and TYPE_VECTOR.
	//   DragFigures of the TYPE_BITMAP are backed by Bitmaps.
	//	 DragFigures of the TYPE_VECTOR are backed by vectors.
	//
	// When a TYPE_BITMAP DragFigure is created, DragFigure.m_contour_cf3s and DragFigure.m_annotation_paths 
	//   are left null (and vice versa for m_bitmap in TYPE_VECTOR DragFigures).
	//
	// In a TYPE_VECTOR DragFigure, DragFigure.m_bitmap is initially null.
	//   When the bitmap appearance is needed, it is carved from the background image on the fly by DragFigure.getBitmap(),
	//		and this bitmap is stored in DragFigure.m_bitmap, which can be set to null again by nullifyBitmap() to free up memory.
	//
	
	public static final int TYPE_BITMAP = 1;
	public static final int TYPE_VECTOR = 2;
	/**
	 * Index 0 is null so that TYPE_BITMAP (1) and TYPE_VECTOR (2) can index this array directly to
	 * get their names.
	 */
	public static final String[] ms_type_name_strings = {null, "TYPE_BITMAP", "TYPE_VECTOR"};
    
	public Bitmap m_bitmap;
	public boolean m_enabled_p = true;
	public String m_dfid;
    
	public int m_type;
	public ArrayList<ConnectedFigure3> m_contour_cf3s;
	public ArrayList<StorablePath> m_annotation_paths;
	
	public HashMap<String, String> m_locales_full_title_hm;
	public HashMap<String, String> m_locales_abbrev_title_hm;
	public HashMap<String, ArrayList<String[]>> m_locales_wisecracks_hm;
	public String m_current_locale;
	public ArrayList<String[]> m_current_locale_wisecracks_al;
	public Stack<String> m_randomized_enabled_wisecrack_stack = new Stack<String>();
	public Random m_random = new Random();
	public boolean m_figure_modified_p;
	public boolean m_wisecracks_modified_p;
	
	
	/**
	 * TYPE_BITMAP figure for a single locale. The three locale maps are created fresh here, each
	 * with one entry keyed by initial_locale.
	 */
	public DragFigure(String dfid, Bitmap bitmap, boolean enabled_p, String initial_locale, String initial_locale_full_title, String initial_locale_abbrev_title, ArrayList<String[]> initial_locale_wisecracks_al) {
		m_type = TYPE_BITMAP;
		m_bitmap = bitmap;
		m_dfid = dfid;
		m_enabled_p = enabled_p;
		// All three maps share the same locale keys, so lookups by m_current_locale in the getters
		// line up.
		m_locales_full_title_hm = new HashMap<String, String>(); m_locales_full_title_hm.put(initial_locale, initial_locale_full_title);
		m_locales_abbrev_title_hm = new HashMap<String, String>(); m_locales_abbrev_title_hm.put(initial_locale, initial_locale_abbrev_title);
		m_locales_wisecracks_hm = new HashMap<String, ArrayList<String[]>>(); m_locales_wisecracks_hm.put(initial_locale, initial_locale_wisecracks_al);
		setCurrentLocale(initial_locale);
		// A new figure counts as modified, so its first save writes both the figure file and
		// wisecracks.json.
		m_figure_modified_p = true;
		m_wisecracks_modified_p = true;
	}	
	
	/**
	 * TYPE_BITMAP figure with several locales. The given maps are stored as passed, not copied, so
	 * later edits here change the caller's maps too. The current locale comes from AppUtils, not
	 * from the maps.
	 */
	public DragFigure(String dfid, Bitmap bitmap, boolean enabled_p, HashMap<String,String> locales_full_title_hm, HashMap<String,String> locales_abbrev_title_hm, HashMap<String,ArrayList<String[]>> locales_wisecracks_hm) {
		m_type = TYPE_BITMAP;
		m_bitmap = bitmap;
		m_dfid = dfid;
		m_enabled_p = enabled_p;
		m_locales_full_title_hm = locales_full_title_hm;
		m_locales_abbrev_title_hm = locales_abbrev_title_hm;
		m_locales_wisecracks_hm = locales_wisecracks_hm;
		// If this locale has no entry in the wisecracks map, setCurrentLocale adds an empty list
		// for it. Its titles stay absent, so getFullTitle and getAbbrevTitle return null.
		String current_locale = AppUtils.getCurrentLocale();
		setCurrentLocale(current_locale);	
		m_figure_modified_p = true;
		m_wisecracks_modified_p = true;
	}

	/**
	 * TYPE_VECTOR figure for a single locale. m_bitmap starts null and is carved later by
	 * getBitmap().
	 */
	public DragFigure(String dfid, ArrayList<ConnectedFigure3> contour_cf3s, ArrayList<StorablePath> annotation_paths, boolean enabled_p, String initial_locale, String initial_locale_full_title, String initial_locale_abbrev_title, ArrayList<String[]> initial_locale_wisecracks_al) {
		m_type = TYPE_VECTOR;
		m_contour_cf3s = contour_cf3s;
		m_annotation_paths = annotation_paths;
		m_dfid = dfid;
		m_enabled_p = enabled_p;
		m_locales_full_title_hm = new HashMap<String, String>(); m_locales_full_title_hm.put(initial_locale, initial_locale_full_title);
		m_locales_abbrev_title_hm = new HashMap<String, String>(); m_locales_abbrev_title_hm.put(initial_locale, initial_locale_abbrev_title);
		m_locales_wisecracks_hm = new HashMap<String, ArrayList<String[]>>(); m_locales_wisecracks_hm.put(initial_locale, initial_locale_wisecracks_al);
		setCurrentLocale(initial_locale);
		m_figure_modified_p = true;
		m_wisecracks_modified_p = true;
	}
	
	/**
	 * TYPE_VECTOR counterpart of the map-taking constructor. The maps are stored by reference, and
	 * the locale comes from AppUtils.
	 */
	public DragFigure(String dfid, ArrayList<ConnectedFigure3> contour_cf3s, ArrayList<StorablePath> annotation_paths, boolean enabled_p, HashMap<String,String> locales_full_title_hm, HashMap<String,String> locales_abbrev_title_hm, HashMap<String,ArrayList<String[]>> locales_wisecracks_hm) {
		m_type = TYPE_VECTOR;
		m_contour_cf3s = contour_cf3s;
		m_annotation_paths = annotation_paths;
		m_dfid = dfid;
		m_enabled_p = enabled_p;
		m_locales_full_title_hm = locales_full_title_hm;
		m_locales_abbrev_title_hm = locales_abbrev_title_hm;
		m_locales_wisecracks_hm = locales_wisecracks_hm;
		String current_locale = AppUtils.getCurrentLocale();
		setCurrentLocale(current_locale);	
		m_figure_modified_p = true;
		m_wisecracks_modified_p = true;
	}
	
	public static String ms_dfprefix = "SCDF_";  // DragFigure
	/**
	 * The id is the "SCDF_" prefix plus a date time string. readDragFiguresFromAppFiles only
	 * accepts directory names that contain this prefix.
	 */
	public static String generateDragFigureId() { return ms_dfprefix + AppUtils.getDateTimeString(false); }
	public String getId() { return m_dfid; }
	public String getFullTitle() { return m_locales_full_title_hm.get(m_current_locale); }
	public String getAbbrevTitle() { return m_locales_abbrev_title_hm.get(m_current_locale); }
	/**
	 * Replaces any existing entry for this locale in all three maps. It does not set the modified
	 * flags or change the current locale.
	 */
	public void addLocaleInfo(String locale, String full_title, String abbrev_title, ArrayList<String[]> locales_wisecracks_al) { 
		m_locales_full_title_hm.put(locale, full_title);
		m_locales_abbrev_title_hm.put(locale, abbrev_title);
		m_locales_wisecracks_hm.put(locale, locales_wisecracks_al);
	}
	public void setEnabledP(boolean val) { m_enabled_p = val; }
	public boolean getEnabledP() { return m_enabled_p; }	
	public int getType() { return m_type; }
	
	/**
	 * Sets both flags together. Setting them false makes the next save skip both files.
	 */
	public void setModified( boolean val ) { setFigureModified(val); setWisecracksModified(val); }
	public void setFigureModified( boolean val ) { m_figure_modified_p = val; }
	public void setWisecracksModified( boolean val ) { m_wisecracks_modified_p = val; }




	// CLASS VARIABLES AND RELATED METHODS **************************************************************************************************
	// The following methods and static variables specify, read and write DragFigures from/to the app's Drag Figure store.
	// The Drag Figure store is located at the base file path given by the static variable ms_drag_figures_base_filepath, by default "drag_figures".
	//   The original value is kept as ms_default_drag_figures_base_filepath.
	// Within the Drag Figure base store, each DragFigure's files are stored within a folder named for that DragFigure's dfid.
	//   The dfid begins with the prefix ms_dfprefix = "SCDF_", followed by a date time string.
	//   Entries within the base store that do not contain ms_dfprefix do not qualify as DragFigures and are ignored.
	// For each DragFigure, its data (titles and wisecracks per locale) is stored in JSON format in a file with the name given by 
	//   ms_default_df_wisecracks_filename (currently "wisecracks.json").
	// The figure itself is stored in a file named by ms_default_df_figure_filename ("figure" by default),
	//   with the extension ms_default_df_figure_png_extension (".png") for TYPE_BITMAP
	//   or ms_default_df_figure_vector_json_extension (".json") for TYPE_VECTOR.
	//   The png file stores the bitmap in png format.  The json file stores two arrays:
	//     "contour_cf3s" is the list of connected figures from which the bitmap can be carved out of the background image
	//	   "annotation_paths" is the list of paths painted onto that bitmap
	//
	// Whether files are read from and written to external storage or the app's private storage
	//    is controlled by a parameter called external_sdcard_p.
	
	
  // THE FOLLOWING VARIABLES SPECIFY THE FILE STORE WHERE DRAG FIGURES ARE READ AND WRITTEN

	public static String ms_default_drag_figures_base_filepath = "drag_figures";
	public static String ms_drag_figures_base_filepath = ms_default_drag_figures_base_filepath;
	public static String ms_default_df_figure_filename = "figure";
	public static final String str_TRUE = "true";
	public static final String str_FALSE = "false";
	
	public static String ms_default_df_wisecracks_filename = "wisecracks.json";
    public static String ms_default_df_figure_png_extension = ".png";
    public static String ms_default_df_figure_vector_json_extension = ".json";



	public static ArrayList<DragFigure> initializeDragFiguresFromAppFile() {
		return null;
	}
  
	
	public static DragFigure initializeDragFigureFromJSONObject() {
		DragFigure drag_figure = null;
		return drag_figure;
	}


	public static void setDragFiguresBaseFilepath( String val ) { ms_drag_figures_base_filepath = val; }	
	/**
	 * Returns how many figures reported success. It keeps going after a failure, so 3 figures with
	 * one failure give 2.
	 */
	public static int saveDragFiguresToAppFiles( Collection<DragFigure> drag_figures_al ) { 
		int count = 0;
		Iterator<DragFigure> df_iterator = drag_figures_al.iterator();
		while( df_iterator.hasNext() ) {
			DragFigure drag_figure = df_iterator.next();
			boolean ok_p = drag_figure.saveDragFigureToAppFiles();
			if ( ok_p ) { count++; }
		} 
		return count;
	}
	
	/**
	 * Each part is written only when its flag is set. The boolean result reflects only the
	 * wisecracks write; the figure write's outcome is not part of it.
	 */
	public boolean saveDragFigureToAppFiles() {
		// Both files share one directory, named by the dfid under the base path.
		String df_dirpath = ms_drag_figures_base_filepath + File.separator + m_dfid;
		if ( m_figure_modified_p ) {
			saveDragFigureFigureToAppFile( df_dirpath, ms_default_df_figure_filename );
		}
		if ( m_wisecracks_modified_p ) {
			JSONObject df_wisecracks_json_object = buildWisecracksJSONObject();
			String df_wisecracks_json_string = df_wisecracks_json_object.toString();
			try {
				AppUtils.writeStringToFile( df_dirpath, ms_default_df_wisecracks_filename, df_wisecracks_json_string, AppUtils.ms_external_sdcard);
			} catch(Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks the file extension from m_type: "figure.png" for bitmaps, "figure.json" for vectors.
	 */
	public void saveDragFigureFigureToAppFile( String df_dirpath, String df_figure_filename ) {	
		if ( m_type == TYPE_BITMAP ) {
			String final_figure_filename = df_figure_filename + ms_default_df_figure_png_extension;
			AppUtils.writeBitmapToPNGFile( m_bitmap, df_dirpath, final_figure_filename, AppUtils.ms_external_sdcard );
		}
		if ( m_type == TYPE_VECTOR ) {
			String final_figure_filename = df_figure_filename + ms_default_df_figure_vector_json_extension;
			writeDragFigureVectorsToFile( m_contour_cf3s, m_annotation_paths, df_dirpath, final_figure_filename, AppUtils.ms_external_sdcard );
		}
	}

	/**
	 * Writes a JSON object with two arrays, "contour_cf3s" and "annotation_paths", each holding
	 * one object per element from toJSONObject().
	 */
	public static boolean writeDragFigureVectorsToFile(ArrayList<ConnectedFigure3> contour_cf3s, ArrayList<StorablePath> annotation_paths, String df_dirpath, String df_figure_filename, boolean external_sdcard_p) {
		   String filepath = "unknown";
		   JSONObject vector_figure_json_object = new JSONObject();
		   JSONArray contour_cf3s_json_array = new JSONArray();
		   Iterator<ConnectedFigure3> contour_cf3_iterator = contour_cf3s.iterator();
		   while( contour_cf3_iterator.hasNext() ) {
			   ConnectedFigure3 cf3 = contour_cf3_iterator.next();
			   JSONObject cf3_json_object = cf3.toJSONObject();
			   contour_cf3s_json_array.put( cf3_json_object );
		   }
		   try {
			   vector_figure_json_object.put( "contour_cf3s", contour_cf3s_json_array );
			   JSONArray annotation_paths_json_array = new JSONArray();
			   Iterator<StorablePath> annotation_path_iterator = annotation_paths.iterator();
			   while( annotation_path_iterator.hasNext() ) {
				   StorablePath annotation_path = annotation_path_iterator.next();
				   JSONObject annotation_path_json_object = annotation_path.toJSONObject();
				   annotation_paths_json_array.put( annotation_path_json_object );
			   }
			   vector_figure_json_object.put( "annotation_paths", annotation_paths_json_array );
			   
			   FileOutputStream fos = null;
			   if ( external_sdcard_p ) {	
					// On external storage the directory is created under getExternalFilesDir if
					// missing, and likewise under getFilesDir on the private branch.
					File dir = new File(AppUtils.ms_context.getExternalFilesDir(null), df_dirpath);
					if (!dir.exists()) { dir.mkdirs(); }
					File file = new File(dir, df_figure_filename );
					fos = new FileOutputStream( file );
			   }
			   else {
				   filepath = df_dirpath + File.separator + df_figure_filename;
				   File dir = new File(AppUtils.ms_context.getFilesDir(), df_dirpath);
				   dir.mkdirs();
				   fos = new FileOutputStream( new File(dir, df_figure_filename) );
			   }		   
			   String vector_figure_json_object_string = vector_figure_json_object.toString();
			   // The JSON text is written through AppUtils.writeStringToFile with the same
			   // directory, name and storage flag.
			   AppUtils.writeStringToFile(df_dirpath, df_figure_filename, vector_figure_json_object_string, external_sdcard_p);
				fos.flush();
				fos.close();
		   } catch (JSONException je) { }
			catch (FileNotFoundException fnfe) {
				// Any file error is logged, plays a tone, and returns false. A JSONException is
				// caught without logging and still reaches return true.
				AppUtils.appendToErrorFile( "error in writeBitmapToPNGFile " + filepath, fnfe );
				AppUtils.playTone( ToneGenerator.TONE_SUP_ERROR, AudioManager.STREAM_SYSTEM, 500 );
				return false;
			} catch (IOException ioe) { 
				AppUtils.appendToErrorFile( "error in writeBitmapToPNGFile " + filepath, ioe );
				AppUtils.playTone( ToneGenerator.TONE_SUP_ERROR, AudioManager.STREAM_SYSTEM, 500 );
				return false;
			}	
		   return true;
	   }

	/**
	 * Produces { locale: { "full_title", "abbrev_title", "wisecracks": [ {"wisecrack", "enabled"}
	 * ] } }. Locales are taken from the wisecracks map, so a locale present only in the title maps
	 * is not written.
	 */
	public JSONObject buildWisecracksJSONObject() {
		JSONObject top_jo = new JSONObject();
		try {
			// iterate through locales in locales hashmaps
			Iterator<String> locale_iterator = m_locales_wisecracks_hm.keySet().iterator();
			while( locale_iterator.hasNext() ) {
				String locale = locale_iterator.next();
				JSONObject locale_jo = new JSONObject();
				String full_title = m_locales_full_title_hm.get(locale);
				locale_jo.put( "full_title", full_title );
				String abbrev_title = m_locales_abbrev_title_hm.get(locale);
				locale_jo.put( "abbrev_title", abbrev_title );
				JSONArray wisecracks_ja = new JSONArray();
				ArrayList<String[]> wisecrack_plus_enabled_al = m_locales_wisecracks_hm.get( locale );
				Iterator<String[]> wisecrack_plus_enabled_iterator = wisecrack_plus_enabled_al.iterator();
				while( wisecrack_plus_enabled_iterator.hasNext() ) {
					String[] wisecrack_plus_enabled = wisecrack_plus_enabled_iterator.next();
					String wisecrack = wisecrack_plus_enabled[0];
					String str_enabled_p = wisecrack_plus_enabled[1];
					JSONObject wisecrack_jo = new JSONObject();
					wisecrack_jo.put("wisecrack",wisecrack);
					// "enabled" is stored as the string "true" or "false", not as a JSON boolean,
					// matching the String[] pair held in memory.
					wisecrack_jo.put("enabled",str_enabled_p);
					wisecracks_ja.put(wisecrack_jo);
				}
				locale_jo.put("wisecracks",wisecracks_ja);
				top_jo.put(locale, locale_jo);	
			}
		} catch (JSONException e) { }
		return top_jo;
	}



	// this version could check that the files comprising each DragFigure all exist and are decodable and inflatable
	public static ArrayList<DragFigure> readDragFiguresFromAppFiles() {
		ArrayList<DragFigure> drag_figures = new ArrayList<DragFigure>();		
		File dfs_dir = AppUtils.getAppFile( ms_drag_figures_base_filepath, AppUtils.ms_external_sdcard );
		if ( dfs_dir.exists() == false ) { 
			AppUtils.appendToErrorFile( "readDragFiguresFromAppFiles difs_dir does not exist:" + dfs_dir );
		}
		else {
			String dfs_dirpath = dfs_dir.toString();
			String[] dfid_listing = dfs_dir.list();
			for( int i = 0; i < dfid_listing.length; i++ ) {
				String dfid = dfid_listing[i];
				// The prefix may appear anywhere in the name, not only at the start. Names without
				// it are logged and skipped.
				if ( dfid.indexOf(ms_dfprefix) < 0 ) {
					AppUtils.appendToErrorFile( "readDragFiguresFromAppFiles sees unqualified dfid " + dfid );
				}
				else {
					File df_dir = new File( dfs_dirpath + File.separator + dfid );
					if ( df_dir.isDirectory() == false ) {
						AppUtils.appendToErrorFile( "readDragFiguresFromAppFiles sees dfid is not a dir: " + dfid );
					}
					else {
						// Only the dfid is passed. The reader rebuilds the full path from
						// ms_drag_figures_base_filepath.
						DragFigure drag_figure = readDragFigureFromIdFilepath( dfid );
						if ( drag_figure == null ) {
							AppUtils.appendToErrorFile( "readDragFiguresFromAppFiles trying but failing to read from " + dfid );
						}
						else { drag_figures.add( drag_figure ); }
					}
				}
			}
		}
		return drag_figures;
	}


	/**
	 * Reads wisecracks.json first, because both figure types need it. If the text is missing or
	 * cannot be parsed, the result is null.
	 */
	public static DragFigure readDragFigureFromIdFilepath( String dfid ) {
		// first read the wisecracks json file shared by both DragFigure types
		String df_wisecracks_filepath = ms_drag_figures_base_filepath + File.separator + dfid + File.separator + ms_default_df_wisecracks_filename;
		String df_wisecracks_json_string = AppUtils.readStringFromFile( df_wisecracks_filepath, AppUtils.ms_external_sdcard );
		if ( df_wisecracks_json_string == null ) {
			AppUtils.appendToErrorFile( "readDragFigureFromIdFilepath failed to read df_wisecracks_json_string from " + df_wisecracks_filepath );
			return null;
		}
		JSONObject df_wisecracks_json_object;
		HashMap<String,String> locales_full_title_hm;
		HashMap<String,String> locales_abbrev_title_hm;
		HashMap<String,ArrayList<String[]>> locales_wisecracks_hm;
		try {
			// Fresh maps are filled by the parser and then handed to the constructor, which keeps
			// them.
			df_wisecracks_json_object = new JSONObject(df_wisecracks_json_string);
			locales_full_title_hm = new HashMap<String,String>(); 
			locales_abbrev_title_hm = new HashMap<String,String>();		
			locales_wisecracks_hm = new HashMap<String,ArrayList<String[]>>();
			boolean ok_p = parseJSONObjectToDragFigureStringDataAndWisecracks( df_wisecracks_json_object, locales_full_title_hm, locales_abbrev_title_hm, locales_wisecracks_hm );			
			if ( ok_p == false ) {
				AppUtils.appendToErrorFile( "readDragFigureFromIdFilepath failure to parse wisecracks from JSONObject " + df_wisecracks_json_object.toString() );
				return null; 
			}
		} catch ( Exception e ) {
			AppUtils.appendToErrorFile( "readDragFigureFromIdFilepath " + df_wisecracks_filepath + " got exception ", e );
			return null;
		}
		DragFigure drag_figure;
		// TYPE_BITMAP DragFigures have a bitmap
		String df_bitmap_figure_filepath = ms_drag_figures_base_filepath + File.separator + dfid + File.separator + ms_default_df_figure_filename + ms_default_df_figure_png_extension;
		File df_bitmap_figure_file = AppUtils.getAppFile( df_bitmap_figure_filepath, AppUtils.ms_external_sdcard );
		// A png file takes precedence. The vector json is only looked for when no "figure.png"
		// exists.
		if ( df_bitmap_figure_file.exists() ) {
			Bitmap df_bitmap = AppUtils.readBitmapFromFile( df_bitmap_figure_filepath, AppUtils.ms_external_sdcard );
			if ( df_bitmap == null ) {
				AppUtils.appendToErrorFile( "readDragFigureFromIdFilepath failed to read bitmap from " + df_bitmap_figure_filepath, null );
				return null;
			}
			AppUtils.appendToErrorFile( "succeeded in reading a bitmap from " + df_bitmap_figure_filepath );
			// at this point, have json string and bitmap
			drag_figure = new DragFigure(dfid, df_bitmap, true, locales_full_title_hm, locales_abbrev_title_hm, locales_wisecracks_hm);
		}
		// if the png bitmap file does not exist, try a TYPE_VECTOR DragFigure having a json figure file
		else {
			AppUtils.appendToErrorFile( " bitmap filepath does not exist " + df_bitmap_figure_filepath + " so trying vector" );
			String df_vector_figure_filepath = ms_drag_figures_base_filepath + File.separator + dfid + File.separator + ms_default_df_figure_filename + ms_default_df_figure_vector_json_extension;
			File df_vector_figure_file = AppUtils.getAppFile( df_vector_figure_filepath, AppUtils.ms_external_sdcard );
			if ( df_vector_figure_file.exists() == false ) {		
				AppUtils.appendToErrorFile( "readDragFigureFromIdFilepath sees neither a png nor json file for " + ms_drag_figures_base_filepath + File.separator + dfid + File.separator + ms_default_df_figure_filename + "\n bitmap_filepath: " + df_bitmap_figure_filepath + "\n vector_filepath: " + df_vector_figure_filepath );
				AppUtils.playTone( ToneGenerator.TONE_SUP_ERROR, AudioManager.STREAM_SYSTEM, 500 );
				return null;
			}
			drag_figure = readVectorDragFigureFromFile( dfid, df_vector_figure_filepath, AppUtils.ms_external_sdcard,locales_full_title_hm, locales_abbrev_title_hm, locales_wisecracks_hm );
		}
		return drag_figure;
	}

	/**
	 * Expects each top-level key to be a locale whose value holds "full_title", "abbrev_title" and
	 * a "wisecracks" array. Each array entry becomes a {wisecrack, enabled} String pair. The maps
	 * are filled in place.
	 */
	public static boolean parseJSONObjectToDragFigureStringDataAndWisecracks( JSONObject df_wisecracks_json_object, HashMap<String,String> locales_full_title_hm, HashMap<String,String> locales_abbrev_title_hm, HashMap<String,ArrayList<String[]>> locales_wisecracks_hm ) {
		try {
			Iterator<String> locale_iterator = df_wisecracks_json_object.keys();
			while( locale_iterator.hasNext() ){
				String locale = locale_iterator.next();
				JSONObject locale_jo = df_wisecracks_json_object.getJSONObject(locale);
				String full_title = (String)locale_jo.get("full_title");
				String abbrev_title = (String)locale_jo.get("abbrev_title");
				locales_full_title_hm.put(locale,full_title);
				locales_abbrev_title_hm.put(locale,abbrev_title);
				JSONArray wisecracks_ja = (JSONArray)locale_jo.get("wisecracks");
				int num_wisecracks = wisecracks_ja.length();
				ArrayList<String[]> wisecracks_plus_enabled_al = new ArrayList<String[]>();
				// Array order is kept, so wisecracks keep the order they were saved in.
				for( int wisecrack_i = 0; wisecrack_i < num_wisecracks; wisecrack_i++ ) {
					JSONObject wisecrack_jo = wisecracks_ja.getJSONObject(wisecrack_i);
					String wisecrack = (String)wisecrack_jo.get("wisecrack");
					String str_enabled_p = (String)wisecrack_jo.get("enabled");
					String[] wisecrack_plus_enabled = {wisecrack, str_enabled_p};
					wisecracks_plus_enabled_al.add(wisecrack_plus_enabled);
				}
				locales_wisecracks_hm.put(locale, wisecracks_plus_enabled_al);
			}
		} catch( JSONException je ) {
			System.out.println( je.toString() );
			return false;
		}
		return true;
	}


	/**
	 * Rebuilds the contours and annotation paths in file order. If the file holds bad JSON, this
	 * logs, plays a tone and returns null.
	 */
	public static DragFigure readVectorDragFigureFromFile( String dfid, String df_vector_figure_filepath, boolean external_sdcard_p, HashMap<String,String> locales_full_title_hm, HashMap<String,String> locales_abbrev_title_hm, HashMap<String,ArrayList<String[]>> locales_wisecracks_hm ) {
		String json_string = AppUtils.readStringFromFile(df_vector_figure_filepath, external_sdcard_p);
		ArrayList<ConnectedFigure3> cf3s;
		ArrayList<StorablePath> annotation_paths;
		try {
			JSONObject vector_figure_json_object = new JSONObject( json_string );
			cf3s = new ArrayList<ConnectedFigure3>();
			JSONArray contour_cf3s_json_array = vector_figure_json_object.getJSONArray( "contour_cf3s" );
			for(int i = 0; i < contour_cf3s_json_array.length(); i++) {
				JSONObject cf3_json_object = contour_cf3s_json_array.getJSONObject(i);
				ConnectedFigure3 cf3 = ConnectedFigure3.reconstructConnectedFigure3FromJSONObject(cf3_json_object);
				cf3s.add( cf3 );
			}
			JSONArray annotation_paths_json_array = vector_figure_json_object.getJSONArray( "annotation_paths" );
			annotation_paths = new ArrayList<StorablePath>();
			for(int i = 0; i < annotation_paths_json_array.length(); i++) {
				JSONObject annotation_path_json_object = annotation_paths_json_array.getJSONObject(i);
				StorablePath annotation_path = StorablePath.reconstructStorablePathFromJSONObject(annotation_path_json_object);
				annotation_paths.add( annotation_path );
			}
		} catch (JSONException e) {
			AppUtils.appendToErrorFile( "error in readVectorDragFigureFromFile " + df_vector_figure_filepath );
			AppUtils.playTone( ToneGenerator.TONE_SUP_ERROR, AudioManager.STREAM_SYSTEM, 500 );
			return null; 
		}
		
		// The bitmap is left null and is carved on the first getBitmap() call.
		DragFigure drag_figure = new DragFigure(dfid, cf3s, annotation_paths, true, locales_full_title_hm, locales_abbrev_title_hm, locales_wisecracks_hm);
		return drag_figure;
	}

	/**
	 * For TYPE_VECTOR, the bitmap is carved from DraggableImageView.ms_bg_bitmap on first use and
	 * then cached. After nullifyBitmap() it is rebuilt from the current background on the next
	 * call. TYPE_BITMAP figures return m_bitmap unchanged.
	 */
	public Bitmap getBitmap() {
		// lazy initialization of this particular portion of the dragfigure based on a vector
		if ( m_bitmap == null && m_type == TYPE_VECTOR ) {
			// carve the cf3 shape out of the bg image
			Bitmap bg_bitmap = DraggableImageView.ms_bg_bitmap;
			m_bitmap = ConnectedFigure3.carveConnectedFigure3sBitmap( m_contour_cf3s, bg_bitmap );
			// Annotations are painted after carving so that they lie on top of the carved pixels.
			paintPathsIntoBitmap( m_bitmap, m_annotation_paths );
		}
		return m_bitmap;
	}

	/**
	 * Draws every path onto the given bitmap in place as round-capped black strokes 3 pixels wide.
	 * An empty list leaves the bitmap unchanged.
	 */
	public static <T extends Path> void paintPathsIntoBitmap( Bitmap bitmap, ArrayList<T> stroke_paths ) {
		// Create a paint object, which we use for drawing
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth( 3.0f );
		Canvas canvas = new Canvas( bitmap );
		// Now draw each path onto the bitmap
		Iterator<T> path_iterator = stroke_paths.iterator();
		while(path_iterator.hasNext()) {
			T path = path_iterator.next();
			canvas.drawPath( path, paint );
		}
		return;
	}

	/**
	 * For TYPE_VECTOR this only frees memory, since getBitmap() can carve the bitmap again.
	 */
	public void nullifyBitmap( ) {
		m_bitmap = null;
	}

	/**
	 * Switching locale empties the random stack, so wisecracks from the previous locale are never
	 * served afterwards.
	 */
	public void setCurrentLocale(String locale) {
		m_current_locale = locale;
		m_current_locale_wisecracks_al = m_locales_wisecracks_hm.get(locale);
		m_randomized_enabled_wisecrack_stack.clear();
		// A locale with no list gets an empty one stored in the map. Later adds then persist, and
		// buildWisecracksJSONObject writes that locale.
		if ( m_current_locale_wisecracks_al == null ) {
			// add an empty ArrayList as the wisecracks value for this new locale
			m_current_locale_wisecracks_al = new ArrayList<String[]>();
			m_locales_wisecracks_hm.put(locale, m_current_locale_wisecracks_al);
		}
	}

	
	// the following methods work within the current locale
	public ArrayList<String[]> getCurrentLocaleWisecracks() {
		return m_current_locale_wisecracks_al;
	}

	/**
	 * New wisecracks start enabled. They are not pushed onto the random stack and only appear
	 * after the next reshuffle.
	 */
	public void addWisecrack(String wisecrack) {
		String[] wisecrack_plus_enabled_status = new String[] {wisecrack,str_TRUE};
		m_current_locale_wisecracks_al.add( wisecrack_plus_enabled_status );
		setWisecracksModified( true );
	}

	/**
	 * The array is stored as given. Element 1 must be "true" or "false" for
	 * reshuffleEnabledWisecracks and saving to treat it correctly.
	 */
	public void addWisecrack( String[] wisecrack_plus_enabled ) {
		m_current_locale_wisecracks_al.add( wisecrack_plus_enabled );
		setWisecracksModified( true );		
	}

	// the returned value will ordinarily be 0 or 1, since duplicates should not be allowed to occur this way, but the details could be tricky now that it's a set of string[]'s
	public int removeWisecrack(String target_wisecrack) {
		ArrayList<Integer> index_to_remove_al = new ArrayList<Integer>();
		for( int index = 0; index < m_current_locale_wisecracks_al.size(); index++ ) {
			String[] wisecrack_plus_enabled = m_current_locale_wisecracks_al.get(index);
			String wisecrack = wisecrack_plus_enabled[0];
			if ( wisecrack.equals( target_wisecrack ) ) {
				index_to_remove_al.add(index);
			}
		}
		// remove from the highest index down so earlier removals don't shift later indices
		Collections.reverse( index_to_remove_al );
		// i is an int, so remove(int) deletes by position. Matches at indices 1 and 4 are removed
		// as 4 then 1.
		for( int ith = 0; ith < index_to_remove_al.size(); ith++ ) { 
			int i = index_to_remove_al.get(ith);
			m_current_locale_wisecracks_al.remove(i);
		}
		m_randomized_enabled_wisecrack_stack.remove( target_wisecrack );
		// The modified flag is set even when nothing matched, and then 0 is returned.
		setWisecracksModified( true );
		return index_to_remove_al.size();
	}

	// can a wisecrack be changed to discard all of its html formatting of pcdata text ?
	public boolean changeWisecrackText(String target_wisecrack, String new_wisecrack_text) {
		boolean found_p = false;
		ArrayList<Integer> index_to_remove_al = new ArrayList<Integer>();
		// Only the first matching entry is renamed. The random stack may still hold the old text
		// until the next reshuffle.
		for( int index = 0; index < m_current_locale_wisecracks_al.size(); index++ ) {
			String[] wisecrack_plus_enabled = m_current_locale_wisecracks_al.get(index);
			String wisecrack = wisecrack_plus_enabled[0];
			if ( wisecrack.equals( target_wisecrack ) ) {
				wisecrack_plus_enabled[0] = new_wisecrack_text;
				found_p = true;
				break;
			}
		}
		if ( found_p ) {
			setWisecracksModified( true );
		}
		return found_p;
	}

	// look for the target wisecrack to change its status
	public void setWisecrackEnabledStatus(String target_wisecrack, String new_enabled_status) {
		// Only the exact strings "true" and "false" are accepted. Anything else is printed and
		// ignored.
		if ( (new_enabled_status.equals(str_TRUE)) || (new_enabled_status.equals(str_FALSE)) ) {
			Iterator<String[]> wisecrack_plus_enabled_iterator = m_current_locale_wisecracks_al.iterator();
			while( wisecrack_plus_enabled_iterator.hasNext() ) {
				String[] wisecrack_plus_enabled = wisecrack_plus_enabled_iterator.next();
				String wisecrack = wisecrack_plus_enabled[0];
				// Every entry with the same text gets the new status, not just the first.
				if ( wisecrack.equals( target_wisecrack ) ) {
					if ( !wisecrack_plus_enabled[1].equals( new_enabled_status ) ) {
						setWisecracksModified( true );
					}
					wisecrack_plus_enabled[1] = new_enabled_status;
				}
			}
			if ( new_enabled_status.equals(str_TRUE)) {
				// add to stack
				if ( m_randomized_enabled_wisecrack_stack.contains( target_wisecrack ) == false ) {
					m_randomized_enabled_wisecrack_stack.add( target_wisecrack );
				}
			} else {
				// remove from stack
				m_randomized_enabled_wisecrack_stack.remove( target_wisecrack );
			}
		} else {
			System.out.println( "DragFigure.setWisecrackEnabledStatus is being passed an invalid new_enabled_status " + new_enabled_status );
		}
	}

	public String chooseRandomEnabledWisecrack() {
		// An empty stack is refilled from the enabled wisecracks. If none are enabled, the empty
		// string is returned.
		if ( m_randomized_enabled_wisecrack_stack.size() == 0 ) { 
			reshuffleEnabledWisecracks();
			if ( m_randomized_enabled_wisecrack_stack.size() == 0 ) {
				return ""; 
			}
		}
		// Each refill serves every enabled wisecrack exactly once before any repeats.
		String chosen_wisecrack = m_randomized_enabled_wisecrack_stack.pop();
		return chosen_wisecrack;
	}

	/**
	 * Builds a random order of the currently enabled wisecracks. Entries whose element 1 is not
	 * "true" are left out.
	 */
	public void reshuffleEnabledWisecracks() {
		m_randomized_enabled_wisecrack_stack.clear();
		ArrayList<String> wisecrack_al = new ArrayList<String>();
		Iterator<String[]> wisecrack_plus_enabled_iterator = m_current_locale_wisecracks_al.iterator();
		while( wisecrack_plus_enabled_iterator.hasNext() ) {
			String[] wisecrack_plus_enabled = wisecrack_plus_enabled_iterator.next();
			if ( wisecrack_plus_enabled[1].equals( DragFigure.str_TRUE )) {
				String wisecrack = wisecrack_plus_enabled[0];
				wisecrack_al.add( wisecrack );
			}
		}
		while( wisecrack_al.size() > 0 ) {
			// This draws without replacement. With ["a","b","c"], picking index 1 pushes "b" and
			// leaves ["a","c"], so each wisecrack is pushed once, in random order.
			int i = m_random.nextInt( wisecrack_al.size() );
			String wisecrack = wisecrack_al.get(i);
			m_randomized_enabled_wisecrack_stack.push(wisecrack);
			wisecrack_al.remove(i);	
		}
		return;
	}

}
