package prinevik.bubblemaniac;

/**
 * Type of an unused field of MyImageView.
 */
public class AnimateDrawable {
}
