package mobi.alriro.brushcanvas;

import mobi.alriro.lib.resource.WBRes;

/**
 * A brush that DissolveBrushView paints with. The subclass decides how a stroke looks: a solid
 * colour, a glowing colour or stamped shape images.
 */
public class BrushRes extends WBRes {
}
