package com.cyvovik.cyvovik9;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

//A StorablePath is a Path that keeps track of its move_to coordinates and its line_to destination coordinates.
//These are stored in a list of instances of either the ActionMove and ActionLine classes.

public class StorablePath extends Path {
	/**
	 * Records every moveTo and lineTo in order, so the path can be written to JSON and rebuilt
	 * later. Other Path methods, such as quadTo, are not recorded.
	 */
	public ArrayList<PathAction> m_action_list = new ArrayList<PathAction>();
	public boolean m_selected_p = false;

	//Marks this path as "selected".
	public void setSelected(boolean val) {
		m_selected_p = val;
	}
	//Tells whether this path has been marked as "selected".
	public boolean getIsSelected() {
		return m_selected_p;
	}
	//These overriding methods maintain the ActionList as well as the path itself.
	public void moveTo(float x, float y) {
		// Appending before calling super keeps the list in the same order as the drawn segments.
		m_action_list.add(new ActionMove(x, y));
		super.moveTo(x, y);
	}
	
	public void lineTo(float x, float y) {
		m_action_list.add(new ActionLine(x, y));
		super.lineTo(x, y);
	}
	
	//---------------------- Support JSON Externalization and Internalization --------------------------
	
	public static final String ACTION_TYPE = "aT";
	public static final String ACTION_LIST = "action_list";
	public static final String MOVE_TO = "mT";
	public static final String LINE_TO = "lT";
	
	/**
	 * Produces {"action_list":[{"aT":"mT","x":..,"y":..}, ...]}; an empty path gives an empty
	 * array. The put never fails with a JSONArray value, so the catch is empty.
	 */
	public JSONObject toJSONObject() {
		JSONArray action_json_array = new JSONArray();
        for (Iterator<PathAction> al_iterator = m_action_list.iterator(); al_iterator.hasNext(); ) {
			PathAction path_action = al_iterator.next();
			JSONObject action_json_object = path_action.getActionJSONObject();
			action_json_array.put(action_json_object);
        }
        JSONObject toplevel_json_object = new JSONObject();
        try {
            toplevel_json_object.put(ACTION_LIST, action_json_array);
        } catch (Exception e) {
        }
        return toplevel_json_object;
	}
	
	public static StorablePath reconstructStorablePathFromJSONObject(JSONObject json_object) {
		StorablePath storable_path = new StorablePath();
		ArrayList<PathAction> action_list = storable_path.m_action_list;
		try {
			// If parsing fails at any point, the actions read so far are kept and the rest are
			// dropped. Entries with an unknown "aT" are skipped.
			JSONArray action_json_array = json_object.getJSONArray(ACTION_LIST);
			int length = action_json_array.length();
			for (int i = 0; i < length; i++) {
				JSONObject action_json_object = (JSONObject)action_json_array.get(i);
				String action_type = (String)action_json_object.get(ACTION_TYPE);
				if (action_type.equals(MOVE_TO)) {
					float x = (float)action_json_object.getDouble("x");
					float y = (float)action_json_object.getDouble("y");
					PathAction path_action = new ActionMove(x, y);
					action_list.add(path_action);
				}
				if (action_type.equals(LINE_TO)) {
					float x = (float)action_json_object.getDouble("x");
					float y = (float)action_json_object.getDouble("y");
					PathAction path_action = new ActionLine(x, y);
					action_list.add(path_action);
				}				
			}
		} catch (Exception e) {		
		}
		//At this point, apply the action_list to an ordinary Path, using super.lineTo() and super.moveTo().
		storable_path.drawPathFromActionList();
		return storable_path;
	}
	
	public void drawPathFromActionList() {
        for (Iterator<PathAction> al_iterator = m_action_list.iterator(); al_iterator.hasNext(); ) {
			PathAction path_action = al_iterator.next();
			if (path_action.getType().equals(PathAction.PathActionType.MOVE_TO)) {
				// Uses the Path methods directly; the overrides would append each action to the
				// list being iterated and cause a ConcurrentModificationException.
				super.moveTo(path_action.getX(), path_action.getY());
			} else if (path_action.getType().equals(PathAction.PathActionType.LINE_TO)) {
				super.lineTo(path_action.getX(), path_action.getY());
			}
        }
	}

	// Interface PathAction together with its two supported classes, ActionLine and ActionMove.
	// ActionLine and ActionMove store the destination of the respective action on this path.
    public interface PathAction {
        public enum PathActionType {
                LINE_TO, MOVE_TO
        }
        public PathActionType getType();
        //Returns the string type of the action, like "mT" or "lT".
        public String getActionTypeString();
        public float getX();  // X (absolute) coordinate of this location
        public float getY();  // Y (absolute) coordinate of this location
        //Returns the JSONObject for either a moveTo or a lineTo action.
		public JSONObject getActionJSONObject();
    }

    public static class ActionLine implements PathAction, Serializable {
		/**
		 * The two action classes use different serialVersionUIDs, so Java serialization keeps them
		 * distinct.
		 */
		private static final long serialVersionUID = 8307137961494172589L;

		public float x;  // X (absolute) coordinate of this location
        public float y;  // Y (absolute) coordinate of this location
        public ActionLine(float x, float y) {
                this.x = x;
                this.y = y;
        }
        public PathActionType getType() {
                return PathActionType.LINE_TO;
        }
        public String getActionTypeString() {
            return LINE_TO;
        }
        public JSONObject getActionJSONObject() {
			JSONObject json_object = new JSONObject();
			try {
				json_object.put(ACTION_TYPE, LINE_TO);
				// A float is stored as a JSON number and read back with getDouble, so the
				// coordinate returns as the same float.
				json_object.put("x", x);
				json_object.put("y", y);
			} catch (Exception e) {
			}
			return json_object;
        }
        public float getX() {
                return x;
        }
        public float getY() {
                return y;
        }
    }

    public static class ActionMove implements PathAction, Serializable {
		private static final long serialVersionUID = 8307137961494172588L;

		public float x;  // X (absolute) coordinate of this location
        public float y;  // Y (absolute) coordinate of this location
        public ActionMove(float x, float y) {
                this.x = x;
                this.y = y;
        }
        public PathActionType getType() {
                return PathActionType.MOVE_TO;
        }
        public String getActionTypeString() {
            return MOVE_TO;
        }
        public JSONObject getActionJSONObject() {
			JSONObject json_object = new JSONObject();
			try {
				json_object.put(ACTION_TYPE, MOVE_TO);
				json_object.put("x", x);
				json_object.put("y", y);
			} catch (Exception e) {
			}
			return json_object;
        }
        public float getX() {
                return x;
        }
        public float getY() {
                return y;
        }
    }
}
