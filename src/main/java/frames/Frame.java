package frames;

/** One frame handed to a channel. */
public class Frame {
}
