package mobi.alriro.lib.collage.create;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a template, {"cells":[[left,top,right,bottom],...]} in fractions of the square, and has
 * the builder make one cell for each rectangle, in order.
 */
public class LayoutFactory {

	public void buildLayouts(JSONObject json, DefaultLayoutBuilder builder) {
		builder.reset();
		try {
			JSONArray cells = json.getJSONArray("cells");
			for (int i = 0; i < cells.length(); i++) {
				JSONArray c = cells.getJSONArray(i);
				builder.addImageLayout(new RectF((float) c.getDouble(0), (float) c.getDouble(1),
						(float) c.getDouble(2), (float) c.getDouble(3)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
