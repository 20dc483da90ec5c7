package prinevik.bubblemaniac;

/**
 * Holds the current level (1..5) of the running game. No screen.
 */
public class Level_Select {
	public static int level = 1;
}
