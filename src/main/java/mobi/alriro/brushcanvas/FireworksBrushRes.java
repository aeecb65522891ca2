package mobi.alriro.brushcanvas;

/**
 * A brush family that no manager lists yet. BrushSelectAdapter would show its icon.
 */
public class FireworksBrushRes extends BrushRes {
}
