/*
 * Joins into one string the "w" value of the first "cw" entry of every element in a JSON object's
 * "ws" array.
 */
package app.speech;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResultParser {
	public static String parseWords(String json){
		StringBuffer ret= new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONArray jwsArray = new JSONObject(tokener).getJSONArray("ws");
						
			for (int i = 0; i < jwsArray.length(); i++) {
				JSONObject wsItem = jwsArray.getJSONObject(i);
				JSONArray items = wsItem.getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
			
		} catch (Exception e) {
			// On any failure the trace is printed and the words gathered so far are returned,
			// possibly none.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
