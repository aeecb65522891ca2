package mobi.alriro.squarequick.resource.res;

import org.json.JSONObject;

/**
 * One collage template: its cells as {"cells":[[left,top,right,bottom],...]}, fractions of the square.
 */
public class PuzzleRes {
	private final JSONObject jsonObject;

	public PuzzleRes(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
