package prinevik.bubblemaniac;

/**
 * Type of an unused field of main.
 */
public class Game {
}
