package mobi.alriro.brushcanvas;

/**
 * Paints a stroke as a glowing line: a wide blurred line of its colour under a light core.
 */
public class OuterGlowBrushRes extends BrushRes {
	private final int color;

	public OuterGlowBrushRes(String name, int color) {
		setName(name);
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
