package mobi.alriro.brushcanvas;

/**
 * Paints a stroke as a solid line of its colour.
 */
public class BaseBrushRes extends BrushRes {
	private final int color;

	public BaseBrushRes(String name, int color) {
		setName(name);
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
